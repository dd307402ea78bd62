/*
 * Serves an image table and a restaurants table from the SQLite database mc.db through the
 * ContentProvider API. The static UriMatcher maps each table's path to a whole-table code and
 * path/# to a single-row code. insert accepts only whole-table URIs. delete, update and query turn
 * a single-row URI into an extra _id condition through getLastSelection, then share the
 * whole-table branch. Writes notify observers of the table's CONTENT_URI, while query cursors
 * watch the URI they were asked for. DBHelper creates both tables; when the version changes it
 * drops them, recreates them and clears the image cache.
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

import com.rennobex.mc.service.ImageLoaderManager;

public class McProvider extends ContentProvider {

	private static final String TAG = McProvider.class.getSimpleName();

	/**
	 * Match codes returned by sUriMatcher. Each *_ID code is the single-row form of the code
	 * before it.
	 */
	private static final int IMAGE = 1;
	private static final int IMAGE_ID = 2;
	private static final int RESTAURANT = 3;
	private static final int RESTAURANT_ID = 4;

	private static final String DATABASE_NAME = "mc.db";
	/**
	 * Raising this number runs onUpgrade, which discards every stored row in both tables.
	 */
	private static final int DATABASE_VERSION = 17;

	private static final UriMatcher sUriMatcher;

	/**
	 * Created in onCreate. SQLiteOpenHelper opens the database file only on the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	private DBHelper mDBHelper;

	static class DBHelper extends SQLiteOpenHelper {
		/**
		 * Kept so that onUpgrade can pass it to ImageLoaderManager.clearCache.
		 */
		private Context context;

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// "if not exists" makes this a no-op when the table is already there. status and
			// expires are integers; the other image columns are text defaulting to null.
			db.execSQL("create table if not exists "
					+ McContent.Image.TABLE_NAME
					+ "("
					+ McContent.Image._ID
					+ " integer primary key autoincrement, "
					+ McContent.Image.COLUMN_STATUS
					+ " integer"
					+ ", "
					+ McContent.Image.COLUMN_PART_URL
					+ " text default null"
					+ ", "
					+ McContent.Image.COLUMN_ETAG
					+ " text default null"
					+ ", "
					+ McContent.Image.COLUMN_EXPIRES
					+ " integer"
					+ ", "
					+ McContent.Image.COLUMN_PATH
					+ " text default null"
					+ ") ");

			// latitude, longitude and distance are real. The day hour columns and the name and
			// address columns are text. Minutes, feature flags, is_favorite and created are
			// integers.
			db.execSQL("create table if not exists "
					+ McContent.Restaurants.TABLE_NAME
					+ "("
					+ McContent.Restaurants._ID
					+ " integer primary key autoincrement, "
					+ McContent.Restaurants.COLUMN_ITEM_ID
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_STORE_ID
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_NAME
					+ " text default null"
					+ ", "
					+ McContent.Restaurants.COLUMN_STREET
					+ " text default null"
					+ ", "
					+ McContent.Restaurants.COLUMN_TOWN
					+ " text default null"
					+ ", "
					+ McContent.Restaurants.COLUMN_COUNTY_ID
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_PHONE
					+ " text default null"
					+ ", "
					+ McContent.Restaurants.COLUMN_LATITUDE
					+ " real"
					+ ", "
					+ McContent.Restaurants.COLUMN_LONGITUDE
					+ " real"
					+ ", "
					+ McContent.Restaurants.COLUMN_MON_HOUR
					+ " text default null"
					+ ", "
					+ McContent.Restaurants.COLUMN_MON_OPEN_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_MON_CLOSE_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_TUE_HOUR
					+ " text default null"
					+ ", "
					+ McContent.Restaurants.COLUMN_TUE_OPEN_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_TUE_CLOSE_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_WED_HOUR
					+ " text default null"
					+ ", "
					+ McContent.Restaurants.COLUMN_WED_OPEN_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_WED_CLOSE_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_THU_HOUR
					+ " text default null"
					+ ", "
					+ McContent.Restaurants.COLUMN_THU_OPEN_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_THU_CLOSE_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_FRI_HOUR
					+ " text default null"
					+ ", "
					+ McContent.Restaurants.COLUMN_FRI_OPEN_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_FRI_CLOSE_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_SAT_HOUR
					+ " text default null"
					+ ", "
					+ McContent.Restaurants.COLUMN_SAT_OPEN_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_SAT_CLOSE_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_SUN_HOUR
					+ " text default null"
					+ ", "
					+ McContent.Restaurants.COLUMN_SUN_OPEN_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_SUN_CLOSE_MINUTE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_WIFI
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_CASHLESS
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_DRIVE_THRU
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_BABY_CHANGING
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_ACCESSIBILITY
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_PLAY_PLACE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_IS_FAVORITE
					+ " integer"
					+ ", "
					+ McContent.Restaurants.COLUMN_DISTANCE
					+ " real"
					+ ", "
					+ McContent.Restaurants.COLUMN_CREATED
					+ " integer"
					+ ") ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Both tables are dropped whatever the old version was, so an upgrade keeps no rows;
			// onCreate then rebuilds the current schema.
			db.execSQL("DROP TABLE IF EXISTS " + McContent.Image.TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS "
					+ McContent.Restaurants.TABLE_NAME);
			onCreate(db);
			//We need clear old data from cache
			ImageLoaderManager.clearCache(context);
		}
	}

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start; no database work happens here.
		mDBHelper = new DBHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, including those the matcher accepts.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Null values are rejected before matching; an empty ContentValues object is still passed
		// on to SQLite.
		if (values == null) {
			throw new IllegalArgumentException(TAG
					+ ": empty ContentValues for Uri - " + uri);
		}
		String entityTable;
		Uri entityUri;
		// Only whole-table URIs are accepted here. An id URI such as image/5 falls into default
		// and throws.
		switch (sUriMatcher.match(uri)) {
		case IMAGE:
			entityTable = McContent.Image.TABLE_NAME;
			entityUri = McContent.Image.CONTENT_URI;
			break;
		case RESTAURANT:
			entityTable = McContent.Restaurants.TABLE_NAME;
			entityUri = McContent.Restaurants.CONTENT_URI;
			break;
		default:
			throw new IllegalArgumentException(TAG + ": Unknown URI - " + uri);
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// db.insert returns the new row id, or -1 on failure. Autoincrement ids start at 1, so a
		// value above 0 means success.
		long insertedRowId = db.insert(entityTable, null, values);

		if (insertedRowId > 0) {
			getContext().getContentResolver().notifyChange(entityUri, null);
		} else {
			throw new SQLException(TAG + ": Failed to insert row into " + uri);
		}

		// For row 12 this returns .../image/12, the form that IMAGE_ID matches.
		Uri contentUri = ContentUris.withAppendedId(entityUri, insertedRowId);
		return contentUri;
	}

	/**
	 * ANDs an id condition onto the caller's selection, e.g. "status = ?" with image/5 gives
	 * "(status = ?) AND _id = 5"; the parentheses keep an OR of the selection within that id.
	 * The "#" pattern means the last segment is always digits.
	 */
	private String getLastSelection(String selection, Uri uri, String idField) {
		final String IdConditional = idField + " = "
				+ uri.getLastPathSegment();
		if (!TextUtils.isEmpty(selection)) {
			selection = "(" + selection + ") AND " + IdConditional;
		} else {
			selection = IdConditional;
		}
		return selection;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String entityTable;
		Uri entityUri;

		// IMAGE_ID and RESTAURANT_ID have no break. After narrowing the selection they fall
		// through to the whole-table case, which picks the table and the URI to notify.
		switch (sUriMatcher.match(uri)) {
		case IMAGE_ID:
			selection = getLastSelection(selection, uri, McContent.Image._ID);
		case IMAGE:
			entityTable = McContent.Image.TABLE_NAME;
			entityUri = McContent.Image.CONTENT_URI;
			break;
		case RESTAURANT_ID:
			selection = getLastSelection(selection, uri,
					McContent.Restaurants._ID);
		case RESTAURANT:
			entityTable = McContent.Restaurants.TABLE_NAME;
			entityUri = McContent.Restaurants.CONTENT_URI;
			break;
		default:
			throw new IllegalArgumentException(TAG + ": Unknown URI - " + uri);
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// A null selection on a whole-table URI deletes every row; count is the number of rows
		// removed.
		int count = db.delete(entityTable, selection, selectionArgs);

		// Observers are told only when rows were actually removed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(entityUri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String entityTable;
		Uri entityUri;

		switch (sUriMatcher.match(uri)) {
		case IMAGE_ID:
			selection = getLastSelection(selection, uri, McContent.Image._ID);
		case IMAGE:
			entityTable = McContent.Image.TABLE_NAME;
			entityUri = McContent.Image.CONTENT_URI;
			break;
		case RESTAURANT_ID:
			selection = getLastSelection(selection, uri,
					McContent.Restaurants._ID);
		case RESTAURANT:
			entityTable = McContent.Restaurants.TABLE_NAME;
			entityUri = McContent.Restaurants.CONTENT_URI;
			break;
		default:
			throw new IllegalArgumentException(TAG + ": Unknown URI - " + uri);
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		int count = db.update(entityTable, values, selection, selectionArgs);

		// A count of zero is thrown as an SQLException, so updating a missing id is an error for
		// the caller, whereas delete simply returns 0.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(entityUri, null);
		} else {
			throw new SQLException(TAG + ": Failed to update data for Uri "
					+ uri);
		}
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The builder only needs the table name, because selection already carries any id
		// condition.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor c;
		switch (sUriMatcher.match(uri)) {
		case IMAGE_ID:
			selection = getLastSelection(selection, uri, McContent.Image._ID);
		case IMAGE:
			qb.setTables(McContent.Image.TABLE_NAME);
			break;
		case RESTAURANT_ID:
			selection = getLastSelection(selection, uri,
					McContent.Restaurants._ID);
		case RESTAURANT:
			qb.setTables(McContent.Restaurants.TABLE_NAME);
			break;
		default:
			throw new IllegalArgumentException(TAG + ": Unknown URI - " + uri);
		}
		// Get the database and run the query
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		// No groupBy or having is used. DEFAULT_SORT_ORDER is not substituted for a null
		// sortOrder, so the order is then left to SQLite.
		c = qb.query(db, projection, selection, selectionArgs, null, null,
				sortOrder);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		// The caller owns the returned cursor and must close it.
		return c;
	}

	static {
		// With NO_MATCH, an unregistered URI yields -1, which reaches each switch's default and
		// throws.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(McContent.AUTHORITY, McContent.Image.PATH, IMAGE);
		// Because # needs digits, image/abc matches neither image entry.
		sUriMatcher.addURI(McContent.AUTHORITY, McContent.Image.PATH + "/#",
				IMAGE_ID);
		sUriMatcher.addURI(McContent.AUTHORITY,
				McContent.Restaurants.PATH, RESTAURANT);
		sUriMatcher.addURI(McContent.AUTHORITY,
				McContent.Restaurants.PATH + "/#", RESTAURANT_ID);
	}

}
