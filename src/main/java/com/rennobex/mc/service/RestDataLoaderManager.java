/*
 * Builds an Intent aimed at RestDataLoaderService, stores an operation verb and its arguments as
 * extras, and starts the service. The service reads the verb and runs the matching work on its own
 * worker thread, so these calls return at once and give no result back.
 */
package com.rennobex.mc.service;

import android.content.Context;
import android.content.Intent;

/**
 * 
 * Helper class for retrieving JSON objects.
 * 
 */
public class RestDataLoaderManager {
    // Static identifier.
    private static final String TAG = RestDataLoaderManager.class.getSimpleName();

    // Loads part url.
    private static final String LOADER_PART_URL = "PART_URL";

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private RestDataLoaderManager() {
    }

    /**
     * Returns the intent for the restaurant data service.
     * 
     * @param context - the app context.
     * @return intent to work with {@link RestDataLoaderService}.
     */
    private static Intent getServiceIntent(Context context) {
        return new Intent(context, RestDataLoaderService.class);
    }

    /**
     * The service contacts the server only when no restaurant row with this item_id exists yet;
     * otherwise nothing changes.
     */
    public static void getRestaurantItem(Context context, final String itemId) {
        Intent intent = getServiceIntent(context);
        intent.putExtra(RestDataLoaderService.EXTRA_VERB, RestDataLoaderService.GET_RESTAURANT_ITEM);
        intent.putExtra(RestDataLoaderService.EXTRA_RESTAURANT_ITEM_ID, itemId);
        context.startService(intent);
    }

    /**
     * The service stores the distance in meters from this point to each restaurant row in its
     * distance column.
     */
    public static void recalculateDistance(Context context, double curLat, double curLng) {
        Intent intent = getServiceIntent(context);
        intent.putExtra(RestDataLoaderService.EXTRA_VERB,
                RestDataLoaderService.CALCULATE_DISTANCE);
        intent.putExtra(RestDataLoaderService.EXTRA_CUR_LAT, curLat);
        intent.putExtra(RestDataLoaderService.EXTRA_CUR_LNG, curLng);
        context.startService(intent);
    }
    
    /**
     * The service writes is_favorite as 1 or 0 on the rows matching item_id, and adds no row when
     * none match.
     */
    public static void setRestaurantItemFavorite(Context context, String itemId, boolean isSet) {
        Intent intent = getServiceIntent(context);
        intent.putExtra(RestDataLoaderService.EXTRA_VERB, RestDataLoaderService.SET_FAVORITE);
        intent.putExtra(RestDataLoaderService.EXTRA_RESTAURANT_ITEM_ID, itemId);
        intent.putExtra(RestDataLoaderService.EXTRA_IS_SET, isSet);
        context.startService(intent);
    }

}
