/*
 * Defines the recommended table's column names, plus the content URIs and MIME types that callers
 * use to reach it through the provider. V1 deletes from CONTENT_URI, filtering on COL_SOURCE.
 */
package com.sellara.Provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.sellara.MicroSiteProvider;

/**
 * Column definition of recommended table
 *
 */
public final class RecommendedTable implements BaseColumns
{

    public static final String TABLE_NAME = "recommended";

    public static final String COL_NAME = "name";
    public static final String COL_DESC = "description";
    public static final String COL_RATING = "rating";
    public static final String COL_TYPE = "type";
    /**
     * V1 compares this column against an ordinal of MicroSite.Source, so it holds an integer.
     */
    public static final String COL_SOURCE = "source";
    public static final String COL_ICON = "icon";
    public static final String COL_SITE = "site_url";

    /**
     * Orders rows by _id ascending.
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
    
    private RecommendedTable()
    {
    }
}
