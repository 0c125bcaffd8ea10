/*
 * Gathers the names shared by the SQLite helper and the data store: the database file and version,
 * and the table and column names of the smil and property tables.
 */
package com.zalvomex.android.dtd.persistence;

public final class DatabaseContract {
	
	/**
	 * Raising this makes DTDSqliteHelper.onUpgrade drop and recreate both tables, deleting every
	 * stored row.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "dtd.db";
	
    /* Inner class that defines the table contents */
    public static abstract class SmilEntry {
        public static final String TABLE_NAME = "dtd_smil";
        public static final String COLUMN_NAME_SMILDATA = "smil_data";
        public static final String COLUMN_NAME_ID = "_id";
        /**
         * DTDDataStore stores both a plain path and a token in this column, reading it as a token
         * in querySmilToken.
         */
        public static final String COLUMN_NAME_LOCALSMILPATH = "local_smil_path";
    }
    
    /*Inner class that defines the table contents*/
    public static abstract class PropertyEntry{
    	public static final String TABLE_NAME = "dtd_property";
        public static final String COLUMN_NAME_ID = "_id";
        public static final String COLUMN_NAME_PROPERTY_NAME = "property_name";
        public static final String COLUMN_NAME_PROPERTY_VALUE = "property_value";
    }
}
