/*
 * Stores saved pages as url and title rows in a SQLite table named collect, created on first open
 * and left unchanged on upgrade. Each public method opens the database through
 * getReadableDatabase, keeps it in mDatabase and runs raw SQL with bound arguments. Inserts and
 * deletes then re-read the whole table, and that result is only logged.
 */
package com.sellara.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CollectDatabase extends SQLiteOpenHelper {
	private static final String PATH = "collect.db";
	SQLiteDatabase mDatabase;

	Context context;

	public CollectDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key column is id, not BaseColumns _id, and the insert below leaves it out so that
		// SQLite assigns it for the integer primary key.
		db.execSQL("create table collect (id integer primary key,url vchar(511),title vchar(127));");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private static final String DATABASSE_TABLE = "collect";

	/**
	 * Does not check for an existing row first, so saving the same url twice stores two rows.
	 */
	public void insertCollectData(String url, String title) {
		mDatabase = getReadableDatabase();
		Object[] bindArgs = { url, title };
		mDatabase.execSQL(
				"insert into collect (url,title) values(?,?)", bindArgs);
		selectCollect();

	}

	public void deleteCollectDate(String url) {
		mDatabase = getReadableDatabase();
		String DELETE_DATE = "delete from collect  where url = ?;";
		// Removes every row whose url matches, so duplicates all go at once.
		mDatabase.execSQL(DELETE_DATE, new Object[] { String.valueOf(url) });
		selectCollect();

	}

	public boolean selectCollectDate(String url) {
		String SELECT_IT = "select * from collect  where url = ?;";
		mDatabase = getReadableDatabase();
		Cursor mCursor = mDatabase.rawQuery(SELECT_IT, new String[] { String.valueOf(url) });
		mCursor.moveToFirst();
		// True when at least one row has this url.
		boolean found = !mCursor.isAfterLast() ? true : false;
		mCursor.close();
		return found;

	}

	public List<collectInfo> selectCollect() {
		List<collectInfo> info = new ArrayList<collectInfo>();

		mDatabase = getReadableDatabase();
		String SELECT_IT = "select * from collect ;";
		Cursor mCursor = mDatabase.rawQuery(SELECT_IT, null);
		mCursor.moveToFirst();
		// Walks the rows in cursor order, building one collectInfo per row.
		while (!mCursor.isAfterLast()) {
			collectInfo cinfo = new collectInfo();
			cinfo.setUrl(""
					+ mCursor.getString(mCursor.getColumnIndex("url")));
			cinfo.setTitle(mCursor.getString(mCursor.getColumnIndex("title")));
			info.add(cinfo);
			mCursor.moveToNext();
		} 
		mCursor.close();
		Log.i("test", info.toString() + "\n");
		return info;

	}

	/**
	 * A non-static inner class, so each instance belongs to a CollectDatabase; toString shows only
	 * the url.
	 */
	public class collectInfo {
		private String url, title;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public String toString() {
			return "url:" + getUrl();
		}
	}
}
