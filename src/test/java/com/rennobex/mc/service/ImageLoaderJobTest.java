/*
 * Checks ImageLoaderManager's smoothie scaling: the test asks for an image, waits until its
 * McContent.Image row reaches the status path() looks for, then decodes the stored file to read
 * its size.
 */
package com.rennobex.mc.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rennobex.mc.Jobs;
import com.rennobex.mc.provider.McContent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Images fetched and scaled by the image service.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderJobTest {

	@BeforeClass
	public static void server() throws Exception {
		Jobs.server();
	}

	/** The stored file of a loaded image, else null. */
	private static String path(Context c, String partUrl) {
		// Matches the row by part_url through a bound parameter and by status 2, so a row with any
		// other status, or no row, gives null.
		Cursor cursor = c.getContentResolver().query(McContent.Image.CONTENT_URI, null, "part_url=? AND status=2",
				new String[] { partUrl }, null);
		String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("path")) : null;
		cursor.close();
		return path;
	}

	@Test
	public void aSmoothieImageShorterThanAskedIsScaledUpToTheHeight() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// The stand-in's placeholder is 64 x 64 px.
		ImageLoaderManager.getImage(app, "/assets/img/smoothie.png", ImageLoaderManager.SCALE_TYPE_SMOOTHIE, 96, 128);
		Jobs.waitFor(() -> path(app, "/assets/img/smoothie.png") != null);
		Bitmap b = BitmapFactory.decodeFile(path(app, "/assets/img/smoothie.png"));
		// The 64 px source height is scaled by 2 to the asked 128; the expected width 192 is twice
		// the asked 96, not twice the source 64.
		assertEquals(128, b.getHeight());
		assertEquals(192, b.getWidth());
	}
}
