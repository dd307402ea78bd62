package com.rennobex.mc.service;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.rennobex.mc.httpnew.HttpJsonResult;
import com.rennobex.mc.httpnew.HttpRequestManager;
import com.rennobex.mc.provider.McContent;
import com.rennobex.mc.restaurant.RestaurantItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class RestDataLoaderService extends IntentService {

    // Static identifier.
    private static final String TAG = RestDataLoaderService.class.getName();

    // Web server base address.
    private static final String WEB_SERVER_ADDRESS = "https://app.example/";

    /**
     * Service operations.
     */

    // Add new part url in DB.
    static final int GET_RESTAURANT_ITEM = 1;

    // Recalculate distance for all restaurants in the DB.
    static final int CALCULATE_DISTANCE = 2;
    
    /**
     * Writes is_favorite for the rows whose item_id matches.
     */
    static final int SET_FAVORITE = 3;

    // Clear cashe operation.
    static final int CLEAR_CACHE = 10;

    // Operation to clear cache from expired images.
    static final int FLUSH_CACHE = 11;

    /**
     * Extra parameters.
     */
    // Operation id.
    static final String EXTRA_VERB = "VERB";

    // Restaurant item id.
    static final String EXTRA_RESTAURANT_ITEM_ID = "RESTAURANT_ITEM_ID";

    // Current latitude.
    static final String EXTRA_CUR_LAT = "LAT";

    // Current longitude.
    static final String EXTRA_CUR_LNG = "LNG";
    
    /**
     * Read with getBoolean, so a missing value means false and clears the favorite.
     */
    static final String EXTRA_IS_SET = "IS_SET";

    /**
     * An interface for parsing HttpResult.
     * 
     */
    private interface ResultParser {
        public void parseResult(HttpJsonResult result);
    }

    /**
     * A helper class for image loading work.
     * 
     */
    static class LoadingImage {
        String imageId;
        String etag;
    }

    // Thread immutable object.
    private static Gson gson = new GsonBuilder().create();

    public RestDataLoaderService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle params = intent.getExtras();
        // A missing verb reads as 0 and ends in the default branch, which throws.
        int verb = params.getInt(EXTRA_VERB);
        switch (verb) {
            case GET_RESTAURANT_ITEM:
                getRestaurantItem(params.getString(EXTRA_RESTAURANT_ITEM_ID));
                break;
            case SET_FAVORITE:
                setRestaurantItemFavorite(params.getString(EXTRA_RESTAURANT_ITEM_ID), params.getBoolean(EXTRA_IS_SET));
                break;
            case CALCULATE_DISTANCE:
                // Missing coordinates read as 0.0.
                calculateDistance(params.getDouble(EXTRA_CUR_LAT), params.getDouble(EXTRA_CUR_LNG));
                break;
            case CLEAR_CACHE:
                clearCashe();
                break;
            case FLUSH_CACHE:
                flushCashe();
                break;

            default:
                throw new IllegalArgumentException("Bad verb");
        }
    }

    /**
     * An SQLException is only logged; an item_id with no row changes nothing.
     */
    private void setRestaurantItemFavorite(String itemId, boolean isSet) {
        try {
            ContentValues cv = new ContentValues();
            int value = isSet ? 1 : 0;
            cv.put("is_favorite", value);
            getContentResolver().update(McContent.Restaurants.CONTENT_URI, cv,
                    "item_id=?", new String[] { itemId });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the distance from current coordinate to other of each restaurant in
     * meters.
     * 
     * @param currentLat - the current latitude.
     * @param currentLng - the current longitude.
     * 
     */
    private void calculateDistance(double currentLat, double currentLng) {
        // distanceBetween puts the distance in meters in results[0]; the array is reused for every
        // row.
        float[] results = new float[1];
        Cursor c = getContentResolver().query(McContent.Restaurants.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            double lat = c.getDouble(c.getColumnIndex("latitude"));
            double lng = c.getDouble(c.getColumnIndex("longitude"));
            long id = c.getLong(c.getColumnIndex("_id"));

            Location.distanceBetween(currentLat, currentLng, lat, lng, results);
            float distance = results[0];

            ContentValues values = new ContentValues();
            values.put("distance", distance);
            // Updates each row through its id URI, one write per restaurant.
            getContentResolver().update(
                    ContentUris.withAppendedId(McContent.Restaurants.CONTENT_URI, id), values,
                    null, null);
        }
        c.close();
    }

    private void deleteImageRow(String partUrl) {
        getContentResolver().delete(McContent.Image.CONTENT_URI, "part_url=?", new String[] { partUrl });
    }

    /**
     * Method to get RestaurantItem from DB or from server. If RestaurantItem not
     * exist in DB and it is not loaded yet from server, method will load it from
     * server also update info in DB.
     * 
     * @param itemId - itemId of downloading RestaurantItem.
     */
    private void getRestaurantItem(final String itemId) {
        // Any stored row for this item_id counts as loaded, so the item is never fetched again
        // while it exists.
        if (!isRestaurantItemLoaded(itemId)) {
            String url = WEB_SERVER_ADDRESS + "/restaurant/get/" + itemId;
            HttpJsonResult result = HttpRequestManager.getJson(url);

            parseResult(result, new ResultParser() {

                @Override
                public void parseResult(HttpJsonResult result) {
                    String json = result.getJsonString();
                    RestaurantItem obj = gson.fromJson(json, RestaurantItem.class);
                    ContentValues values = obj.getContentValues();
                    // Inserts a new row; reached only when no row had this item_id at the check.
                    getContentResolver().insert(McContent.Restaurants.CONTENT_URI, values);

                }
            });
        }
    }

    /**
     * Check is RestaurantItem stored in db.
     * 
     * @param itemId - the itemId of RestaurantItem.
     * @return is item loaded.
     */
    private boolean isRestaurantItemLoaded(final String itemId) {
        Cursor cursor = getContentResolver().query(McContent.Restaurants.CONTENT_URI, null,
                "item_id=?", new String[] { itemId }, null);
        boolean ret = false;
        if (cursor.moveToFirst()) {
            ret = true;
        }
        cursor.close();
        return ret;
    }

    /**
     * Passes a successful result to the parser, otherwise logs the error.
     * 
     * @param result
     * @param resultParser
     */
    private void parseResult(HttpJsonResult result, ResultParser resultParser) {
        // Failures are only logged and nothing is stored, so the next call requests the item
        // again.
        if (!result.hasErrors()) {
            resultParser.parseResult(result);
        } else {
            result.getHttpResponseCode();
            Log.e(TAG, result.getErrorMessage());
        }
    }

    /**
     * Clear cashe.
     */
    private void clearCashe() {
        Log.d(TAG, "Clear cache");
        // Same effect as the image service: every image row goes, then every file in the external
        // cache dir.
        getContentResolver().delete(McContent.Image.CONTENT_URI, null, null);

        // Remove all cashe data from SD.
        File cacheDir = getExternalCacheDir();
        if (cacheDir != null) {
            for (File file : cacheDir.listFiles()) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Remove not loaded images from DB and files without DB rows.
     */
    private void flushCashe() {
        // Remove all not using files from SD and DB.
        String selection = "status!=?";
        String[] selectionArgs = new String[] { String.valueOf(McContent.STATUS_DONE) };
        // Drops every image row not in status 2, then files named after no remaining row id.
        getContentResolver().delete(McContent.Image.CONTENT_URI, selection, selectionArgs);

        File cacheDir = getExternalCacheDir();
        if (cacheDir != null) {
            for (File file : cacheDir.listFiles()) {
                Cursor cursor = getContentResolver().query(McContent.Image.CONTENT_URI,
                        new String[] { "_id" }, "_id=?",
                        new String[] { file.getName() }, null);
                if (!cursor.moveToFirst()) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
                cursor.close();
            }
        }
    }

}
