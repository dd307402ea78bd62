package com.rennobex.mc.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.rennobex.mc.httpnew.HttpRequestManager;
import com.rennobex.mc.httpnew.HttpResult;
import com.rennobex.mc.provider.McContent;
import com.rennobex.mc.utils.PhotoThumnail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ImageLoaderService extends IntentService {

    // Static identifier.
    private static final String TAG = ImageLoaderService.class.getName();

    /**
     * Service operations.
     */

    // Add new part url in DB.
    static final int GET_IMAGE = 1;

    /**
     * Removes the stored row before loading, so the image is fetched again without an etag and
     * under a newly inserted row id.
     */
    static final int RELOAD_IMAGE = 2;

    // Clear cashe operation.
    static final int CLEAR_CACHE = 10;

    // Operation to clear cache from expired images.
    static final int FLUSH_CACHE = 11;

    /**
     * Extra parameters.
     */
    // Operation id.
    static final String EXTRA_VERB = "VERB";

    // Image part url.
    static final String EXTRA_IMAGE_WEB_PART_URL = "PART_URL";

    // Scaled type.
    static final String EXTRA_SCALE_TYPE = "SCALE_TYPE";

    // Height to scale image.
    static final String EXTRA_HEIGHT = "HEIGHT";

    // Width to scale image.
    static final String EXTRA_WIDTH = "WIDTH";

    /**
     * An interface for parsing HttpResult.
     * 
     */
    private interface ResultParser {
        /**
         * Called only for a result without errors; failure statuses are set by parseResult
         * instead.
         */
        public void parseResult(HttpResult result);
    }

    /**
     * A helper class for image loading work.
     * 
     */
    static class LoadingImage {
        /**
         * Row _id, also used as the file name in the external cache dir; flushCashe deletes files
         * whose name matches no _id.
         */
        String imageId;
        /**
         * Sent for a conditional request; null means an unconditional download.
         */
        String etag;
    }

    public ImageLoaderService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle params = intent.getExtras();
        // A missing verb reads as 0 and ends in the default branch, which throws.
        int verb = params.getInt(EXTRA_VERB);
        switch (verb) {
            case GET_IMAGE:
                getImage(params.getString(EXTRA_IMAGE_WEB_PART_URL), //
                        params.getInt(EXTRA_SCALE_TYPE, 0), //
                        params.getInt(EXTRA_WIDTH, 0), //
                        params.getInt(EXTRA_HEIGHT, 0)//
                );
                break;
            case RELOAD_IMAGE:
                // Deleting first makes isImageLoaded insert a fresh row with status 1, so the
                // stale expiry and etag are never reused.
                deleteImageRow(params.getString(EXTRA_IMAGE_WEB_PART_URL));
                getImage(params.getString(EXTRA_IMAGE_WEB_PART_URL), //
                        params.getInt(EXTRA_SCALE_TYPE, 0), //
                        params.getInt(EXTRA_WIDTH, 0), //
                        params.getInt(EXTRA_HEIGHT, 0)//
                );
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

    private void deleteImageRow(String partUrl) {
        getContentResolver().delete(McContent.Image.CONTENT_URI, "part_url=?", new String[] { partUrl });
    }

    /**
     * Method to get image from DB or from server. If image not exist in DB and
     * it is not loaded yet from server, method will load it from server also
     * update info in DB.
     * 
     * @param partUrl - part url of downloading image.
     * @param scaleType - type of scaling result image.
     * @param width - width to scale to.
     * @param height - height to scale to.
     */
    private void getImage(final String partUrl, final int scaleType, final int width, final int height) {
        LoadingImage loadingImage = new LoadingImage();
        // True means nothing to do: the row is in progress (status 1) or loaded and not yet
        // expired (status 2). False means the row is now marked status 1 and this call must load
        // it.
        if (!isImageLoaded(partUrl, loadingImage)) {
            // Save image in app cache
            final File imageFile = new File(getExternalCacheDir() + File.separator + loadingImage.imageId);

            HttpResult result = HttpRequestManager.getImage(partUrl, imageFile, loadingImage.etag);

            // Scale if needed.
            if (scaleType != ImageLoaderManager.SCALE_TYPE_NONE) {
                // Runs before the result is checked; scale type 0 keeps the downloaded file
                // unchanged.
                scaleImage(imageFile, scaleType, width, height);
            }

            parseResult(result, partUrl, new ResultParser() {
                @Override
                public void parseResult(HttpResult result) {
                    // Status 2 means loaded; the path, new etag and expiry come from the response.
                    updateImageStatus(partUrl, McContent.STATUS_DONE, imageFile.getAbsolutePath(), result);
                }
            });
        }
    }

    /**
     * Scale image depend to type.
     * 
     * @param file - image file.
     * @param scaleType - type of scale.
     * @param width - width to scale to.
     * @param height - height to scale to.
     */
    private void scaleImage(final File file, final int scaleType, final int width, final int height) {
        // 1 is promotion, 2 is smoothie; any other nonzero type leaves the file as is.
        if (scaleType == ImageLoaderManager.SCALE_TYPE_PROMOTION) {
            scaleImagePromotion(file, width, height);
        } else if (scaleType == ImageLoaderManager.SCALE_TYPE_SMOOTHIE) {
            scaleImageSmoothie(file, width, height);
        }
    }

    /**
     * Scale image for smoothie impl.
     * 
     * @param file - image file.
     * @param width
     * @param height
     */
    private void scaleImageSmoothie(final File file, int width, int height) {
        System.gc();
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

        // decodeFile gives null for a missing or undecodable file, which is then left untouched.
        if (bitmap != null) {
            // Scale.
            if (bitmap.getHeight() == height) {
                // If images's heights are equal, only recycle.
                bitmap.recycle();
            } else {
                // Resize default img by height.
                float scale = (float) bitmap.getHeight() / height;
                // Output height is the requested height and width shrinks by the height ratio,
                // e.g. a 600 px tall image, height 200 and width 300 give 3 and a 100x200 result.
                Bitmap resizedbitmap = Bitmap
                        .createScaledBitmap(bitmap, (int) (width / scale), height, true);
                bitmap.recycle();

                if (resizedbitmap != null) {
                    FileOutputStream fOut = null;
                    try {
                        fOut = new FileOutputStream(file);
                        // PNG is lossless, so compress ignores the quality value 85.
                        resizedbitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                        fOut.flush();
                        fOut.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            fOut.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Scale image for promotion impl.
     * 
     * @param file - image file.
     * @param width - width to scale to.
     * @param height - height to scale to.
     */
    private void scaleImagePromotion(final File file, int width, int height) {
        System.gc();
        Bitmap bitmap = PhotoThumnail.decodeSampledBitmap(file.getAbsolutePath(), width, height);
        if (bitmap != null) {
            // E.g. width 480 and height 800 give 1.667; a 600x1200 bitmap then gets
            // newBitmapHeight 1000.
            float screenAspectRatio = ((float) height) / width;

            // Truncating image.
            int newBitmapHeight = (int) (bitmap.getWidth() * screenAspectRatio);

            // Crops only when the target shape is shorter than the image, keeping the top rows; a
            // zero height is skipped since createBitmap needs a positive height.
            if (newBitmapHeight != 0 && newBitmapHeight < bitmap.getHeight()) {
                Bitmap cutBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        newBitmapHeight);
                bitmap.recycle();
                bitmap = cutBitmap;
            }

            int imgH = bitmap.getHeight();
            int imgW = bitmap.getWidth();

            float scale;
            // The ratio is taken on the shorter side: a 600x1000 crop with width 480 gives 1.25
            // and scales to 480x800.
            if (imgW < imgH) {
                scale = (float) imgW / width;
            } else {
                scale = (float) imgH / height;
            }
            // Only downscales; an image already within the target stays at its size.
            if (scale > 1.0f) {
                Bitmap resizedbitmap = Bitmap.createScaledBitmap(bitmap, (int) (imgW / scale),
                        (int) (imgH / scale), true);
                bitmap.recycle();
                bitmap = resizedbitmap;
            }

            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                fOut.flush();
                fOut.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    fOut.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Recycled whether or not writing the file succeeded.
            bitmap.recycle();
        }
    }

    /**
     * Check is image stored in db.
     * 
     * @param partUrl - the part url of image.
     * @param loadingImage
     * @return is image loaded.
     */
    private boolean isImageLoaded(final String partUrl, final LoadingImage loadingImage) {
        Cursor cursor = getContentResolver().query(McContent.Image.CONTENT_URI, null,
                "part_url=?", new String[] { partUrl }, null);
        boolean ret = false;
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            // Status 1 is in progress, 2 loaded, 3 failed; 0 and 3 are loaded again.
            if (status == McContent.STATUS_LOADING) {
                // Loading is already in progress.
                ret = true;
            } else if (status == McContent.STATUS_DONE) {
                // Get image's id in local db.
                loadingImage.imageId = String.valueOf(cursor.getLong(cursor
                        .getColumnIndex("_id")));
                // Get etag if there is of the cursor.
                String etag = cursor.getString(cursor.getColumnIndex("etag"));
                // Get expire date of the cursor.
                long expires = cursor.getLong(cursor.getColumnIndex("expires"));
                // expires is in epoch milliseconds; the 0 written when no result is passed always
                // counts as expired, so such rows are checked again on the next request.
                if (expires > System.currentTimeMillis()) {
                    ret = true;
                } else {
                    // Keep etag for a conditional request.
                    loadingImage.etag = etag;
                    // Set image status as in progress.
                    updateImageStatus(partUrl, McContent.STATUS_LOADING);
                }
            } else if (status == McContent.STATUS_NOT_LOAD || status == McContent.STATUS_ERROR) {
                // Set image status as in progress.
                updateImageStatus(partUrl, McContent.STATUS_LOADING);
                loadingImage.imageId = String.valueOf(cursor.getLong(cursor
                        .getColumnIndex("_id")));
                loadingImage.etag = null;
            }

        } else {
            // Adding part of image we are doing loading.
            ContentValues values = new ContentValues();
            values.put("status", McContent.STATUS_LOADING);
            values.put("part_url", partUrl);
            final Uri uri = getContentResolver().insert(McContent.Image.CONTENT_URI, values);
            // The last segment of the inserted row's URI is its id, used as the cache file name.
            loadingImage.imageId = uri.getLastPathSegment();
            loadingImage.etag = null;
        }
        cursor.close();
        return ret;
    }

    /**
     * Passes a successful result to the parser, otherwise updates the image
     * status depending on the response code.
     * 
     * @param result
     * @param partUrl
     * @param resultParser
     */
    private void parseResult(HttpResult result, String partUrl, ResultParser resultParser) {
        // 404 and 304 both mark the row loaded with expiry 0 and keep its path and etag; any other
        // error marks it failed for a later retry.
        if (!result.hasErrors()) {
            resultParser.parseResult(result);
        } else {
            int responseCode = result.getHttpResponseCode();
            if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                Log.e(TAG, result.getErrorMessage());
                updateImageStatus(partUrl, McContent.STATUS_DONE);
            } else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                updateImageStatus(partUrl, McContent.STATUS_DONE);
            } else {
                Log.e(TAG, result.getErrorMessage());
                updateImageStatus(partUrl, McContent.STATUS_ERROR);
            }
        }
    }

    /**
     * Set new status for image.
     * 
     * @param partUrl - the part url of image.
     * @param status - new status.
     */
    private void updateImageStatus(String partUrl, int status) {
        // A null result writes expires 0 and leaves the path and etag columns unchanged.
        updateImageStatus(partUrl, status, null, null);
    }

    /**
     * Update image curso in DB.
     * 
     * @param partUrl - the part url of image.
     * @param status - new status.
     * @param filePath - the image path on storage.
     * @param result - http result object.
     */
    private void updateImageStatus(String partUrl, int status, String filePath,
            HttpResult result) {
        String etag = null;
        long expires = 0;
        if (result != null) {
            etag = result.getEtag();
            expires = result.getExpires();
        }
        ContentValues values = new ContentValues();
        values.put("status", status);

        // Empty path and etag are not written, so stored values survive; expires is always
        // overwritten.
        if (!TextUtils.isEmpty(filePath)) {
            values.put("path", filePath);
        }
        if (!TextUtils.isEmpty(etag)) {
            values.put("etag", etag);
        }
        values.put("expires", expires);
        getContentResolver().update(McContent.Image.CONTENT_URI, values, "part_url=?",
                new String[] { partUrl });
    }

    /**
     * Clear cashe.
     */
    private void clearCashe() {
        Log.d(TAG, "Clear cache");
        // Every image row goes first, then every file in the external cache dir.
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
        // Drops every row not in status 2, including rows still marked in progress.
        getContentResolver().delete(McContent.Image.CONTENT_URI, selection, selectionArgs);

        File cacheDir = getExternalCacheDir();
        if (cacheDir != null) {
            for (File file : cacheDir.listFiles()) {
                // One query per file; a file named after no remaining row id is deleted, which
                // takes files of the rows just removed.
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
