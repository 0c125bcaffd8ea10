/*
 * A SQLiteOpenHelper fixed at schema version 1 that runs caller-supplied create-table SQL when the
 * database file is first created. It reports the outcome to the page through Sqlite.cbCreateTable
 * on the given WebView: last argument 0 on success, 1 on an SQLException. Because onCreate runs
 * only on first creation, an existing database neither reruns the SQL nor gets a callback.
 */
package com.dalretra.mdm.component;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.WebViewUtil;

public class TmbDBOpenHelper extends SQLiteOpenHelper {

	private static final int VERSION = 1;
	private String CREATE_TABLE_SQL;
	private WebView currentWebView;

	public TmbDBOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public TmbDBOpenHelper(Context context, String dbName,
			String createTable_Sql, WebView currentWebView) {
		// The version is always 1 here, so with an unchanged constant onUpgrade is never reached.
		this(context, dbName, null, VERSION);
		this.CREATE_TABLE_SQL = createTable_Sql;
		this.currentWebView = currentWebView;
	}

	/**
	 * Runs lazily on the first getWritableDatabase or getReadableDatabase call for a file that
	 * does not exist yet, not at construction.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			db.execSQL(CREATE_TABLE_SQL);
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX+"Sqlite.cbCreateTable(0, 2, 0)",
					currentWebView);
		} catch (SQLException e) {
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX+"Sqlite.cbCreateTable(0, 2, 1)",
					currentWebView);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
