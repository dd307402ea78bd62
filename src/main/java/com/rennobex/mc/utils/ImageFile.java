package com.rennobex.mc.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.rennobex.mc.provider.McContent;
import com.rennobex.mc.service.ImageLoaderManager;

import java.io.File;

/**
 * Reads a row of the image table (McContent.Image) as ImageLoaderService writes it and reports
 * the image to the screen that asked for it.
 */
public class ImageFile {

	/**
	 * Receives the outcome of an image load.
	 */
	public interface OnImageLoad {
		/**
		 * @param path the local file of the loaded image
		 */
		public void onImageCorrectlyLoad(String path);

		public void onImageError();
	}

	private ImageFile() {
	}

	/**
	 * Checks the cursor's current image row. A loaded row whose file exists calls
	 * onImageCorrectlyLoad and returns the path; a failed row, or a loaded one without a file,
	 * calls onImageError. A row still loading returns null and waits: the loader delivers again
	 * when the service updates the row. A loaded row whose file was removed is loaded again
	 * when a loader watches it. The callback and the loader may be null (a plain check).
	 * 
	 * @return the image path, or null when the image is not ready
	 */
	public static String checkAndLoadImage(Context context, Cursor cursor, OnImageLoad onImageLoad,
			Loader<Cursor> loader) {
		int status = cursor.getInt(cursor.getColumnIndex(McContent.Image.COLUMN_STATUS));
		String path = cursor.getString(cursor.getColumnIndex(McContent.Image.COLUMN_PATH));
		if (status == McContent.STATUS_DONE) {
			if (!TextUtils.isEmpty(path) && new File(path).exists()) {
				if (onImageLoad != null) {
					onImageLoad.onImageCorrectlyLoad(path);
				}
				stopWatching(loader);
				return path;
			}
			if (!TextUtils.isEmpty(path)) {
				// The file is gone from the cache: the service loads it again into a new row.
				if (loader != null) {
					String partUrl = cursor.getString(cursor.getColumnIndex(McContent.Image.COLUMN_PART_URL));
					ImageLoaderManager.reloadImage(context, partUrl);
				}
				return null;
			}
			// Loaded without a file (the server had no image).
			onError(onImageLoad, loader);
		} else if (status == McContent.STATUS_ERROR) {
			onError(onImageLoad, loader);
		}
		return null;
	}

	private static void onError(OnImageLoad onImageLoad, Loader<Cursor> loader) {
		if (onImageLoad != null) {
			onImageLoad.onImageError();
		}
		stopWatching(loader);
	}

	/**
	 * The outcome is final: later changes of other image rows must not report it again.
	 */
	private static void stopWatching(Loader<Cursor> loader) {
		if (loader != null) {
			loader.stopLoading();
		}
	}
}
