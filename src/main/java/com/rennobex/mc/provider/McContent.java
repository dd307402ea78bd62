/*
 * Defines the contract of the content provider at AUTHORITY: URIs, MIME types, table names and
 * column names for an image table and a restaurants table. It also defines four integer codes for
 * a loading status. McProvider builds its UriMatcher and its CREATE TABLE statements from these
 * constants. Changing a PATH or a column name here therefore changes both the URIs the provider
 * accepts and the schema it creates.
 */
package com.rennobex.mc.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds only constants, and the private constructor prevents instances.
 */
public final class McContent {

	private McContent() {
	}

	private static final String SCHEME = "content://";
	public static final String AUTHORITY = "com.rennobex.mc.content";

	/**
	 * Load states in order: not loaded, loading, done, error. The status column has no default in
	 * the DDL, so a row inserted without it holds null rather than STATUS_NOT_LOAD.
	 */
	public static final int STATUS_NOT_LOAD = 0;
	public static final int STATUS_LOADING = 1;
	public static final int STATUS_DONE = 2;
	public static final int STATUS_ERROR = 3;	
	
	/**
	 * Columns for stored images. BaseColumns supplies _ID, the autoincrement primary key that
	 * image/# URIs address.
	 */
	public static final class Image implements BaseColumns {

		private Image() {
		}

		/**
		 * Serves both as the URI path segment and as TABLE_NAME, so renaming it also renames the
		 * table.
		 */
		public static final String PATH = "image";

		/*
		 * A content:// style uri to the authority for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ "/" + PATH);

		/*
		 * The MIME type of CONTENT_URI providing a directory of images.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + PATH;

		/*
		 * The MIME type of a CONTENT_URI sub-directory of a single images.
		 */
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + PATH;

		/*
		 * The name of the table.
		 */
		public static final String TABLE_NAME = PATH;

		public static final String COLUMN_PART_URL = "part_url";

		public static final String COLUMN_ETAG = "etag";

		public static final String COLUMN_EXPIRES = "expires";

		/*
		 * The name of the image local path.
		 */

		public static final String COLUMN_PATH = "path";
		
		/*
		 * The image loading status.
		 */
		
		public static final String COLUMN_STATUS = "status";

		/*
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "";

		/**
		 * Index of the id among the URI path segments. For image/7 the segments are image and 7,
		 * so position 1 holds 7.
		 */
		public static final int ID_PATH_POSITION = 1;

		/**
		 * Base for single-image URIs; an id is appended to it.
		 */
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + "/" + PATH + "/");

		/**
		 * In UriMatcher, # matches one numeric segment, which is the form McProvider registers for
		 * single rows.
		 */
		public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME
				+ AUTHORITY + "/" + PATH + "/#");

	}

	/**
	 * Contract for the restaurants table. Unlike Image, its URI path and its table name are
	 * different strings.
	 */
	public static final class Restaurants implements BaseColumns {

		private Restaurants() {
		}

		/**
		 * Content URIs must use this exact spelling; the database table itself is named by
		 * TABLE_NAME.
		 */
		public static final String PATH = "restaraunt";

		/*
		 * A content:// style uri to the authority for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ "/" + PATH);

		/*
		 * The MIME type of CONTENT_URI providing a directory of restaurants.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + PATH;

		/*
		 * The MIME type of a CONTENT_URI sub-directory of a single restaurant.
		 */
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + PATH;

		/*
		 * The name of the table.
		 */
		public static final String TABLE_NAME = "restaurants";

		public static final String COLUMN_ITEM_ID = "item_id";

		public static final String COLUMN_STORE_ID = "store_id";

		/*
		 * The name of restaurant
		 */
		public static final String COLUMN_NAME = "name";
		
		/*
		 * The street of restaurant
		 */
		public static final String COLUMN_STREET = "street";
		
		public static final String COLUMN_TOWN = "town";

		public static final String COLUMN_COUNTY_ID = "county_id";

		public static final String COLUMN_PHONE = "phone";
	
		public static final String COLUMN_LATITUDE = "latitude";
		public static final String COLUMN_LONGITUDE = "longitude";
		/**
		 * Each weekday has three columns: an hour column, which the DDL types as text, and an open
		 * minute and a close minute column, both typed integer.
		 */
		public static final String COLUMN_MON_HOUR = "mon_hour";
		public static final String COLUMN_MON_OPEN_MINUTE = "mon_open_minute";
		public static final String COLUMN_MON_CLOSE_MINUTE = "mon_close_minute";
		public static final String COLUMN_TUE_HOUR = "tue_hour";
		public static final String COLUMN_TUE_OPEN_MINUTE = "tue_open_minute";
		public static final String COLUMN_TUE_CLOSE_MINUTE = "tue_close_minute";
		public static final String COLUMN_WED_HOUR = "wed_hour";
		public static final String COLUMN_WED_OPEN_MINUTE = "wed_open_minute";
		public static final String COLUMN_WED_CLOSE_MINUTE = "wed_close_minute";
		public static final String COLUMN_THU_HOUR = "thu_hour";
		public static final String COLUMN_THU_OPEN_MINUTE = "thu_open_minute";
		public static final String COLUMN_THU_CLOSE_MINUTE = "thu_close_minute";
		public static final String COLUMN_FRI_HOUR = "fri_hour";
		public static final String COLUMN_FRI_OPEN_MINUTE = "fri_open_minute";
		public static final String COLUMN_FRI_CLOSE_MINUTE = "fri_close_minute";
		public static final String COLUMN_SAT_HOUR = "sat_hour";
		public static final String COLUMN_SAT_OPEN_MINUTE = "sat_open_minute";
		public static final String COLUMN_SAT_CLOSE_MINUTE = "sat_close_minute";
		public static final String COLUMN_SUN_HOUR = "sun_hour";
		public static final String COLUMN_SUN_OPEN_MINUTE = "sun_open_minute";
		public static final String COLUMN_SUN_CLOSE_MINUTE = "sun_close_minute";
		/**
		 * The DDL stores these feature flags as integer columns.
		 */
		public static final String COLUMN_WIFI = "wifi";
		public static final String COLUMN_CASHLESS = "cashless";
		public static final String COLUMN_DRIVE_THRU = "drive_thru";
		public static final String COLUMN_BABY_CHANGING = "baby_Changing";
		public static final String COLUMN_ACCESSIBILITY = "accessibility";
		public static final String COLUMN_PLAY_PLACE = "play_place";
		public static final String COLUMN_MC_CAFE = "mc_CAFE";
		public static final String COLUMN_IS_FAVORITE = "is_favorite";
		public static final String COLUMN_DISTANCE = "distance";
		public static final String COLUMN_CREATED = "created";
		public static final String COLUMN_MODIFIED = "modified";

		public static final String DEFAULT_SORT_ORDER = "";

		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + "/" + PATH + "/");

		public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME
				+ AUTHORITY + "/" + PATH + "/#");

		/**
		 * Index of the id segment, as in Image: for restaraunt/3 it is 3.
		 */
		public static final int ID_PATH_POSITION = 1;

	}

}
