/*
 * Two-pass decode: read the bounds only, pick a power-of-two sample size, then decode for real.
 */
package com.rennobex.mc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes large images at a reduced size.
 */
public class PhotoThumnail {

	private PhotoThumnail() {
	}

	/**
	 * Decodes the file, subsampled by the largest power of two that keeps both sides at least
	 * the requested size.
	 * 
	 * @return the bitmap, or null when the file does not decode
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			// Example: 2000x1500 asked at 500x500 halves to 1000x750; sample 1 passes, at 2 the
			// height 375 falls below 500, so sample 2 gives a 1000x750 bitmap. Non-positive sizes
			// keep sample 1.
			while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
