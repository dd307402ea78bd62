/*
 * Content provider over one table that DBHelper creates in mcd.db. URIs match either the
 * collection (LISTS) or a single row by numeric id (LIST_ID), and getSelection and
 * getSelectionArgs fold that row id into every delete, update and query. Inserts are accepted only
 * on the collection URI. Each successful write notifies the lists URI, and query cursors watch the
 * URI they were asked for.
 */
package com.rennobex.mc.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Serves McD's lists table, the cache of the loaded lists (a blob value per list name), from its
 * own SQLite file.
 */
public class McDProvider extends ContentProvider {

	private static final String TAG = McDProvider.class.getSimpleName();

	private static final int LISTS = 1;
	private static final int LIST_ID = 2;

	private static final String DATABASE_NAME = "mcd.db";
	private static final int DATABASE_VERSION = 1;

	private static final UriMatcher sUriMatcher;

	private DBHelper mDBHelper;

	static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Columns: an autoincrement _id, the list name as text and the list value as a blob.
			db.execSQL("create table if not exists " + McD.Lists.TABLE_NAME + "("
					+ McD.Lists._ID + " integer primary key autoincrement, "
					+ McD.Lists.COLUMN_NAME_LIST_NAME + " text, "
					+ McD.Lists.COLUMN_NAME_VALUE + " blob" + ") ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The cache is reloaded from the server, so old rows are dropped.
			db.execSQL("DROP TABLE IF EXISTS " + McD.Lists.TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; SQLiteOpenHelper opens or creates the file on the first
		// getWritableDatabase or getReadableDatabase call.
		mDBHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case LISTS:
			return McD.Lists.CONTENT_TYPE;
		case LIST_ID:
			return McD.Lists.CONTENT_ITEM_TYPE;
		default:
			throw new IllegalArgumentException(TAG + ": Unknown URI - " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sUriMatcher.match(uri) != LISTS) {
			throw new IllegalArgumentException(TAG + ": Unknown URI - " + uri);
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		long rowId = db.insert(McD.Lists.TABLE_NAME, null, values);
		// SQLiteDatabase.insert returns -1 on failure, and autoincrement ids start at 1, so any
		// value at or below 0 means no row was written.
		if (rowId <= 0) {
			throw new SQLException(TAG + ": Failed to insert row into " + uri);
		}
		getContext().getContentResolver().notifyChange(McD.Lists.CONTENT_URI, null);
		return ContentUris.withAppendedId(McD.Lists.CONTENT_URI, rowId);
	}

	/**
	 * For lists/#, ANDs "_id = ?" onto the caller's selection.
	 */
	private static String getSelection(Uri uri, String selection) {
		switch (sUriMatcher.match(uri)) {
		case LISTS:
			return selection;
		case LIST_ID:
			// Example: selection "x = ?" with args {"a"} on lists/7 is wrapped as "(x = ?)" and
			// ANDed with the id test, the args becoming {"a", "7"}; the brackets stop an OR in the
			// caller's text from bypassing the id test.
			return TextUtils.isEmpty(selection) ? McD.Lists._ID + " = ?" : "(" + selection
					+ ") AND " + McD.Lists._ID + " = ?";
		default:
			throw new IllegalArgumentException(TAG + ": Unknown URI - " + uri);
		}
	}

	/**
	 * For lists/#, appends the id of the uri to the caller's arguments.
	 */
	private static String[] getSelectionArgs(Uri uri, String[] selectionArgs) {
		if (sUriMatcher.match(uri) != LIST_ID) {
			return selectionArgs;
		}
		// Null args count as empty, so lists/7 with no selection yields just {"7"}, matching the
		// lone placeholder that getSelection returns.
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[n + 1];
		if (n > 0) {
			System.arraycopy(selectionArgs, 0, args, 0, n);
		}
		args[n] = uri.getPathSegments().get(McD.Lists.ID_PATH_POSITION);
		return args;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDBHelper.getWritableDatabase().delete(McD.Lists.TABLE_NAME,
				getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
		// There is no notification when nothing matched, so observers do not reload after a no-op.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(McD.Lists.CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDBHelper.getWritableDatabase().update(McD.Lists.TABLE_NAME, values,
				getSelection(uri, selection), getSelectionArgs(uri, selectionArgs));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(McD.Lists.CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(McD.Lists.TABLE_NAME);
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = McD.Lists.DEFAULT_SORT_ORDER;
		}
		Cursor c = qb.query(mDBHelper.getReadableDatabase(), projection,
				getSelection(uri, selection), getSelectionArgs(uri, selectionArgs), null, null,
				sortOrder);
		// The cursor watches the exact URI queried, while the writes above notify the lists URI.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(McD.AUTHORITY, McD.Lists.PATH, LISTS);
		// # matches one numeric segment only, so lists/abc is unknown and every method throws
		// IllegalArgumentException for it.
		sUriMatcher.addURI(McD.AUTHORITY, McD.Lists.PATH + "/#", LIST_ID);
	}

}
