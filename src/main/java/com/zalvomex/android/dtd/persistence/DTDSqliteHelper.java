/*
 * Opens the database file named in DatabaseContract, creates the smil and property tables on first
 * use, and on a version change drops both tables and builds them again, so all stored rows are
 * lost. getInstance hands out one shared helper.
 */
package com.zalvomex.android.dtd.persistence;

import static com.zalvomex.android.dtd.persistence.DatabaseContract.DATABASE_NAME;
import static com.zalvomex.android.dtd.persistence.DatabaseContract.DATABASE_VERSION;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvomex.android.dtd.persistence.DatabaseContract.PropertyEntry;
import com.zalvomex.android.dtd.persistence.DatabaseContract.SmilEntry;

public class DTDSqliteHelper extends SQLiteOpenHelper {
	
	private static DTDSqliteHelper mInstance;
	
	/**
	 * Synchronized so that concurrent first calls create a single helper; the context given on
	 * later calls is ignored.
	 */
	public static synchronized DTDSqliteHelper getInstance(Context context){
		if(mInstance == null){
			mInstance = new DTDSqliteHelper(context);
		}
		return mInstance;
	}
	
	public DTDSqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public String getDatabaseName(){
		return DATABASE_NAME;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id is assigned automatically, SMIL text is required, and the local path is UNIQUE
		// but nullable, and SQLite allows many NULLs in a UNIQUE column, so many rows may still
		// lack a path.
		String CREATE_SMIL_TABLE = "CREATE TABLE " 
				+ SmilEntry.TABLE_NAME + " ( " 
				+ SmilEntry.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SmilEntry.COLUMN_NAME_SMILDATA + " TEXT NOT NULL, "
				+ SmilEntry.COLUMN_NAME_LOCALSMILPATH + " TEXT UNIQUE"
				+ " );";
		db.execSQL(CREATE_SMIL_TABLE);
		
		// SQLite gives the STRING type numeric affinity, so a stored value such as "007" may be
		// kept as the number 7 and read back as "7".
		String CREATE_PROPERTY_TABLE = "CREATE TABLE " 
				+ PropertyEntry.TABLE_NAME + " ( " 
				+ PropertyEntry.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PropertyEntry.COLUMN_NAME_PROPERTY_NAME + " STRING NOT NULL, "
				+ PropertyEntry.COLUMN_NAME_PROPERTY_VALUE + " STRING NOT NULL"
				+ " );";
		db.execSQL(CREATE_PROPERTY_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops both tables whatever the old and new versions are, then rebuilds them empty
		// through onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + SmilEntry.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + PropertyEntry.TABLE_NAME);
		onCreate(db);
	}

}
