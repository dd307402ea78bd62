package com.rennobex.mc.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.rennobex.mc.provider.McContent;
import com.rennobex.mc.utils.ImageFile;

/**
 * Class to call a service to load an image. Also functions which help the
 * service.
 */
public class ImageLoaderManager {

    /**
     * Bundle key that carries partUrl from loadImage to onCreateLoader.
     */
    private static final String LOADER_PART_URL = "PART_URL";
    /**
     * No scale.
     */
    public static final int SCALE_TYPE_NONE = 0;
    /**
     * Promotion images.
     */
    public static final int SCALE_TYPE_PROMOTION = 1;
    /**
     * Smoothie images.
     */
    public static final int SCALE_TYPE_SMOOTHIE = 2;

    private ImageLoaderManager() {
    }

    /**
     * Prepare an Intent to call an ImageLoaderService.
     * 
     * @param context  a Context of the application package implementing this
     *            class.
     * @return an Intent object.
     */
    private static Intent getServiceIntent(Context context) {
        return new Intent(context, ImageLoaderService.class);
    }

    /**
     * Get an image without scaling.
     * 
     * @param context  a Context of the application package implementing this
     *            class.
     * @param partUrl a string which is part of a picture url.
     */
    public static void getImage(Context context, String partUrl) {
        getImage(context, partUrl, SCALE_TYPE_NONE, 0, 0);
    }

    /**
     * Get an image with a special scale.
     * 
     * @param context  a Context of the application package implementing this
     *            class.
     * @param partUrl a string which is part of a picture url.
     * @param scaleType an image type. There are only {@link #SCALE_TYPE_NONE},
     *            {@link #SCALE_TYPE_PROMOTION} or {@link #SCALE_TYPE_SMOOTHIE}.
     * @param height result image height in pixels
     * @param width result image width in pixels
     */
    public static void getImage(Context context, String partUrl, int scaleType, int width,
                                int height) {

        Intent intent = getServiceIntent(context);
        // Verb 1 is the load request. loadImage and checkIfModify send the same verb with the same
        // set of extras.
        intent.putExtra("VERB", ImageLoaderService.GET_IMAGE);
        intent.putExtra("PART_URL", partUrl);
        intent.putExtra("SCALE_TYPE", scaleType);
        intent.putExtra("WIDTH", width);
        intent.putExtra("HEIGHT", height);
        context.startService(intent);
    }

    /**
     * Ask the image service to reload an image.
     * @param context - {@link Context}
     * @param partUrl - partial url of an image
     */
    public static void reloadImage(Context context, String partUrl) {
        Intent intent = getServiceIntent(context);
        // Verb 2 asks for a reload and sends only PART_URL.
        intent.putExtra("VERB", ImageLoaderService.RELOAD_IMAGE);
        intent.putExtra("PART_URL", partUrl);
        context.startService(intent);
    }

    /**
     * Ask the image service to clear the image cache.
     * 
     * @param context  a Context of the application package implementing this
     *            class.
     */
    public static void clearCache(Context context) {
        Intent intent = getServiceIntent(context);
        // Verbs 10 and 11 carry no other extras.
        intent.putExtra("VERB", ImageLoaderService.CLEAR_CACHE);
        context.startService(intent);
    }

    /**
     * Send a flush request to the image service.
     * 
     * @param context - {@link Context}
     */
    public static void flushCache(Context context) {
        Intent intent = getServiceIntent(context);
        intent.putExtra("VERB", ImageLoaderService.FLUSH_CACHE);
        context.startService(intent);
    }

    /**
     * Request an image from the service and watch the Image table for it.
     * When the row is found, the callback 'onImageLoad' is handed to
     * {@link ImageFile#checkAndLoadImage}.
     * 
     * @param context  a Context of the application package implementing this
     *            class.
     * @param partUrl a string which is part of a picture url.
     * @param loaderManager the LoaderManager of the calling screen
     * @param loaderId id of the loader
     * @param onImageLoad Interface to receive a notification when image is
     *            loaded.
     */
    public static void loadImage(Context context, String partUrl, LoaderManager loaderManager,
            int loaderId, ImageFile.OnImageLoad onImageLoad) {
        loadImage(context, partUrl, loaderManager, loaderId, onImageLoad, SCALE_TYPE_NONE, 0, 0);
    }

    /**
     * Request an image from the service and watch the Image table for it.
     * When the row is found, the callback 'onImageLoad' is handed to
     * {@link ImageFile#checkAndLoadImage}. Allows to choose scale type.
     * 
     * @param context  a Context of the application package implementing this
     *            class.
     * @param partUrl a string which is part of a picture url.
     * @param loaderManager the LoaderManager of the calling screen
     * @param loaderId id of the loader
     * @param onImageLoad Interface to receive a notification when image is
     *            loaded.
     * @param scaleType an image type. There are only {@link #SCALE_TYPE_NONE},
     *            {@link #SCALE_TYPE_PROMOTION} or {@link #SCALE_TYPE_SMOOTHIE}.
     * @param height result image height in pixels
     * @param width result image width in pixels
     */
    public static void loadImage(Context context, String partUrl, LoaderManager loaderManager,
            int loaderId, final ImageFile.OnImageLoad onImageLoad, int scaleType, int width, int height) {
        // Use the application Context for the service and the loader.
        final Context appContext = context.getApplicationContext();
        // Captured so that both callbacks reject a loader created under any other id.
        final int imageLoaderId = loaderId;
        Intent intent = getServiceIntent(appContext);
        intent.putExtra("VERB", ImageLoaderService.GET_IMAGE);
        intent.putExtra("PART_URL", partUrl);
        intent.putExtra("SCALE_TYPE", scaleType);
        intent.putExtra("WIDTH", width);
        intent.putExtra("HEIGHT", height);
        // The service request is started before the loader is set up. An image already in the
        // table arrives with the first load; otherwise the loader must run again once the row is
        // written.
        appContext.startService(intent);

        // Prepare an argument for a callback.
        Bundle args = new Bundle();
        args.putString(LOADER_PART_URL, partUrl);
        // initLoader reuses an existing loader with this id and ignores the new args. Each partUrl
        // therefore needs its own loaderId while that loader lives.
        loaderManager.initLoader(loaderId, args, new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
                // Prepare a loader.
                if (id != imageLoaderId) {
                    throw new IllegalArgumentException("Bad loader id " + id);
                }
                // Matches Image rows on part_url, which is bound as a selection argument rather
                // than spliced into the SQL.
                return new CursorLoader(appContext, McContent.Image.CONTENT_URI, null,
                        "part_url=?", new String[] {
                            bundle.getString(LOADER_PART_URL)
                        },
                        null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // Hand the found image row to the receiver.
                int id = loader.getId();
                if (id != imageLoaderId) {
                    throw new IllegalArgumentException("Bad loader id " + id);
                }
                // An empty cursor is ignored. CursorLoader delivers again when the Image URI
                // reports a change, which is how a newly written row gets picked up.
                if (cursor.moveToFirst()) {
                    ImageFile.checkAndLoadImage(appContext, cursor, onImageLoad, loader);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // ignore
            }
        });
    }

    /**
     * Check if a loaded image exists in DB.
     * @param context
     * @param partUrl
     * @return result of {@link ImageFile#checkAndLoadImage} or null
     */
    public static String isImageInDB(Context context, String partUrl) {
        // Returns null when there is no ContentResolver, no matching row, or a status other than
        // 2.
        String fileName = null;
        if (context.getContentResolver() != null) {
            Cursor cursor = context.getContentResolver().query(McContent.Image.CONTENT_URI,
                    null,
                    "part_url=?", new String[] {partUrl},
                    null);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                // Only rows with status 2 go to checkAndLoadImage, which is called with no
                // callback and no loader.
                if (status == McContent.STATUS_DONE) {
                    fileName = ImageFile.checkAndLoadImage(context, cursor, null, null);
                    // A found image still triggers an unscaled load request, so the service can
                    // look for a newer version.
                    checkIfModify(context, partUrl);
                }
            }
            cursor.close();
        }
        return fileName;
    }

    /**
     * Check for image update.
     *
     * @param context - {@link Context}
     * @param partUrl - partial url of an image
     */
    private static void checkIfModify(Context context, String partUrl) {
        // Same extras as getImage(context, partUrl): no scaling, and zero width and height.
        Intent intent = getServiceIntent(context);
        intent.putExtra("VERB", ImageLoaderService.GET_IMAGE);
        intent.putExtra("PART_URL", partUrl);
        intent.putExtra("SCALE_TYPE", SCALE_TYPE_NONE);
        intent.putExtra("WIDTH", 0);
        intent.putExtra("HEIGHT", 0);
        context.startService(intent);
    }
}
