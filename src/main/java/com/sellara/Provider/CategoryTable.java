/*
 * Holds the column names, content URIs and MIME types for the category table. It also has a second
 * list URI built from the category_a table name.
 */
package com.sellara.Provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.sellara.MicroSiteProvider;

public class CategoryTable implements BaseColumns {

	public static final String TABLE_NAME = "category";
	public static final String TABLE_NAME_A = "category_a";

	public static final String COL_NAME = "name";

	public static final String COL_ICON = "icon";

	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ MicroSiteProvider.AUTHORITY + "/" + TABLE_NAME);
	/**
	 * Uses the category_a path rather than the category path that CONTENT_URI uses.
	 */
	public static final Uri CONTENT_URI_ONE = Uri.parse("content://"
			+ MicroSiteProvider.AUTHORITY + "/" + TABLE_NAME_A);


	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://"
			+ MicroSiteProvider.AUTHORITY + "/" + TABLE_NAME + "/");

	/**
	 * The list and single-row MIME types follow the Android cursor dir and item pattern, keyed by
	 * the authority and the table name.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
			+ MicroSiteProvider.AUTHORITY + "." + TABLE_NAME;

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
			+ MicroSiteProvider.AUTHORITY + "." + TABLE_NAME;

	private CategoryTable() {
	}
}
