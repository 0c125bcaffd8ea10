/*
 * Gives the company table's columns, its list and single-row content URIs and its MIME types, all
 * built from the provider authority and the table name. The final class has a private constructor,
 * so it serves only as a constants holder.
 */
package com.sellara.Provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.sellara.MicroSiteProvider;

public final class CompanyTable implements BaseColumns
{

    public static final String TABLE_NAME = "company";

    public static final String COL_NAME = "name";
    public static final String COL_DESC = "description";
    public static final String COL_SPLASH = "splash";
    public static final String COL_RATING = "rating";
    public static final String COL_TYPE = "type";    
    public static final String COL_SOURCE = "source";
    public static final String COL_ICON = "icon";    
    public static final String COL_SITE = "site_url";    
    /**
     * Uses the same column name as CategoryPicTable.COL_CATEGORY_ID.
     */
    public static final String COL_CATEGORY_ID = "category_id";

    /**
     * Sorts by the BaseColumns _ID column in ascending order.
     */
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
    
    public static final Uri CONTENT_URI = Uri.parse("content://" +
            MicroSiteProvider.AUTHORITY + "/" + TABLE_NAME);
    
    public static final Uri CONTENT_ID_URI_BASE = Uri
            .parse("content://" + MicroSiteProvider.AUTHORITY + "/" + TABLE_NAME + "/");
    
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd."
            + MicroSiteProvider.AUTHORITY + "." + TABLE_NAME;
    
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd."
            + MicroSiteProvider.AUTHORITY + "." + TABLE_NAME;
    
    private CompanyTable()
    {
    }
}
