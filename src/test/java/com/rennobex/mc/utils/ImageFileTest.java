/*
 * Checks ImageFile.checkAndLoadImage on a one-row cursor for each image status, recording which
 * OnImageLoad callback runs and what the call returns.
 */
package com.rennobex.mc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.MatrixCursor;

import com.rennobex.mc.provider.McContent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * checkAndLoadImage on the three states of an image row.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFileTest {

	/**
	 * JUnit makes a new instance for each test, so each test starts with no calls recorded.
	 */
	private final StringBuilder calls = new StringBuilder();

	private String check(int status, String path) {
		MatrixCursor c = new MatrixCursor(new String[] { McContent.Image.COLUMN_STATUS,
				McContent.Image.COLUMN_PATH });
		c.addRow(new Object[] { status, path });
		// The cursor is positioned on its only row before the call reads it.
		c.moveToFirst();
		return ImageFile.checkAndLoadImage(RuntimeEnvironment.getApplication(), c,
				new ImageFile.OnImageLoad() {
					@Override
					public void onImageCorrectlyLoad(String p) {
						calls.append("loaded ").append(p);
					}

					@Override
					public void onImageError() {
						calls.append("error");
					}
				}, null);
	}

	@Test
	public void loadedRowGivesItsFile() throws Exception {
		// A real temporary file, so the path stored in the row names a file that exists.
		File f = File.createTempFile("img", ".png");
		assertEquals(f.getPath(), check(McContent.STATUS_DONE, f.getPath()));
		assertEquals("loaded " + f.getPath(), calls.toString());
	}

	@Test
	public void failedRowReportsAnError() {
		assertNull(check(McContent.STATUS_ERROR, null));
		assertEquals("error", calls.toString());
	}

	@Test
	public void loadingRowWaits() {
		assertNull(check(McContent.STATUS_LOADING, null));
		// A row still loading returns null and calls neither callback, leaving the record empty.
		assertEquals("", calls.toString());
	}
}
