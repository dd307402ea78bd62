/*
 * Stores and reads named binary values in the lists table of the McD contract through the
 * ContentResolver. insertInBD looks the name up first: it updates the matching row by its id, or
 * inserts a new row. Writes through it therefore keep one row per name. getFromBD returns the
 * value blob of the first matching row, or null. clearCache deletes all rows.
 */
package com.rennobex.mc.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ProviderManager {

	/**
	 * Returns null when no row has this name, or when the query returns no cursor.
	 */
	public static byte[] getFromBD(Context c, String nameList) {
		byte[] result = null;
		final String selection = McD.Lists.COLUMN_NAME_LIST_NAME + " = ? ";
		final String[] selectionArgs = { nameList };
		Cursor cursor = c.getContentResolver().query(McD.Lists.CONTENT_URI,
				null, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int col = cursor.getColumnIndex(McD.Lists.COLUMN_NAME_VALUE);
				result = cursor.getBlob(col);
			}
			cursor.close();
		}
		return result;
	}

	public static void insertInBD(Context c, String nameList, byte[] value) {
		final String selection = McD.Lists.COLUMN_NAME_LIST_NAME + " = ? ";
		final String[] selectionArgs = { nameList };
		Cursor cursor = c.getContentResolver().query(McD.Lists.CONTENT_URI,
				null, selection, selectionArgs, null);
		// With a null cursor nothing is written.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int col = cursor.getColumnIndex(McD.Lists._ID);
				int rowId = cursor.getInt(col);
				// Only the first matching row is updated; the name is written again along with the
				// value.
				updateInBD(c, rowId, nameList, value);
			} else {
				addInBD(c, nameList, value);
			}
			cursor.close();
		}

	}

	private static void addInBD(Context c, String nameList, byte[] value) {
		final ContentValues cValues = new ContentValues();
		cValues.put(McD.Lists.COLUMN_NAME_LIST_NAME, nameList);
		cValues.put(McD.Lists.COLUMN_NAME_VALUE, value);
		c.getContentResolver().insert(McD.Lists.CONTENT_URI, cValues);
	}

	private static void updateInBD(Context c, int id, String nameList,
			byte[] value) {
		final ContentValues cValues = new ContentValues();
		cValues.put(McD.Lists.COLUMN_NAME_LIST_NAME, nameList);
		cValues.put(McD.Lists.COLUMN_NAME_VALUE, value);

		// Targets the row through its id URI, e.g. lists/3, with no extra selection.
		final Uri uri = ContentUris.withAppendedId(McD.Lists.CONTENT_URI, id);

		c.getContentResolver().update(uri, cValues, null, null);
	}

	/**
	 * Remove all objects from DB
	 */
	public static void clearCache(Context c) {
		// Null selection and arguments remove every row in the lists table.
		c.getContentResolver().delete(McD.Lists.CONTENT_URI, null, null);
	}

}
