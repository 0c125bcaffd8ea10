/*
 * Creates and opens the download.db SQLite file through one lazily built shared helper, defining a
 * filedown table that maps a url to an integer position.
 */
package com.dalretra.mdm.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "download.db";
	private static final int VERSION = 2;
	private static DBOpenHelper mDBOpenHelper = null;

	private DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}
	
	public static DBOpenHelper getInstance(Context context){
		if(mDBOpenHelper==null){
			// Only the first call's context builds the helper; contexts passed on later calls are
			// ignored.
			mDBOpenHelper = new DBOpenHelper(context);
		}
		return mDBOpenHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS filedown(id integer primary key autoincrement," +
				"url varchar(100)," + "position integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops every stored row before recreating the empty table.
		db.execSQL("DROP TABLE IF EXISTS filedown");
		onCreate(db);
	}
}
