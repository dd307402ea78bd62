/*
 * Static check of one image row: its status and path columns decide whether the caller gets a path
 * and onImageCorrectlyLoad, gets onImageError, or gets nothing while the row is still pending.
 */
package com.rennobex.mc.utils;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.rennobex.mc.provider.McContent;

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

	/**
	 * No instances: only the static check is used.
	 */
	private ImageFile() {
	}

	/**
	 * Checks the cursor's current image row. A loaded row whose file exists calls
	 * onImageCorrectlyLoad and returns the path; a failed row, or a loaded one without a file,
	 * calls onImageError. A row still loading returns null and waits: the loader delivers again
	 * when the service updates the row. The callback and the loader may be null (a plain check).
	 * 
	 * @return the image path, or null when the image is not ready
	 */
	public static String checkAndLoadImage(Context context, Cursor cursor, OnImageLoad onImageLoad,
			Loader<Cursor> loader) {
		int status = cursor.getInt(cursor.getColumnIndex(McContent.Image.COLUMN_STATUS));
		String path = cursor.getString(cursor.getColumnIndex(McContent.Image.COLUMN_PATH));
		// All three must hold: status done, a non-empty path, and the file still on disk; a file
		// deleted later turns a done row into an error.
		if (status == McContent.STATUS_DONE && !TextUtils.isEmpty(path) && new File(path).exists()) {
			if (onImageLoad != null) {
				onImageLoad.onImageCorrectlyLoad(path);
			}
			return path;
		}
		// Any status other than done or error returns null silently, with or without a callback.
		if ((status == McContent.STATUS_DONE || status == McContent.STATUS_ERROR) && onImageLoad != null) {
			onImageLoad.onImageError();
		}
		return null;
	}
}
