package com.rennobex.mc.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for a name/value list table under its own authority, separate from McContent.AUTHORITY.
 */
public class McD {

	public static final String AUTHORITY = "com.rennobex.mc";

	private McD() {
	}

	/**
	 * One row holds one blob value under a list name, and ProviderManager reads and writes it.
	 */
	public static final class Lists implements BaseColumns {

		private Lists() {
		}

		static final String PATH = "lists";

		public static final String SCHEME = "content://";

		/*
		 * A content:// style uri to the authority for this table
		 */
		public static final Uri CONTENT_URI = Uri
				.parse(SCHEME + AUTHORITY + "/" + PATH);

		/*
		 * The MIME type of CONTENT_URI providing a directory of lists.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/" + PATH;

		/*
		 * The MIME type of a CONTENT_URI sub-directory of a single list.
		 */
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/" + PATH;

		/*
		 * The name of the table.
		 */
		public static final String TABLE_NAME = "lists";

		/*
		 * The name of the list.
		 */
		public static final String COLUMN_NAME_LIST_NAME = "list_name";

		/*
		 * The name of the value.
		 */
		public static final String COLUMN_NAME_VALUE = "value";

		/*
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "list_name ASC";

		/**
		 * Index of the id in getPathSegments(), e.g. lists/7 gives "7".
		 */
		public static final int ID_PATH_POSITION = 1;

		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + "/" + PATH + "/");

		public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME
				+ AUTHORITY + "/" + PATH + "/#");

	}

}
