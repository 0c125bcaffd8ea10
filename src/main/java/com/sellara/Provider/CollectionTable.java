/*
 * Names the collect table's columns and builds the content URIs and MIME types that provider
 * callers use for it. The class carries only constants.
 */
package com.sellara.Provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.sellara.MicroSiteProvider;

public class CollectionTable implements BaseColumns {
	/**
	 * The table name
	 */
	public static final String TABLE_NAME = "collect";

	/**
	 * The title column
	 */
	public static final String COL_TITLE = "title";

	/**
	 * The url column
	 */
	public static final String COL_URL = "url";

	/**
	 * The default sort order of this table
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ MicroSiteProvider.AUTHORITY + "/" + TABLE_NAME);

	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"
			+ MicroSiteProvider.AUTHORITY + "/" + TABLE_NAME + "/");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
			+ MicroSiteProvider.AUTHORITY + "." + TABLE_NAME;

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
			+ MicroSiteProvider.AUTHORITY + "." + TABLE_NAME;

	/**
	 * Private, so the constants holder cannot be instantiated.
	 */
	private CollectionTable() {
	}

}
