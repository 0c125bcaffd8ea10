/*
 * Bridges page script calls to SQLite and reports each result by running a Sqlite callback in the
 * WebView. createOrOpenTable must run first, since it builds the helper that execSQL and querySQL
 * open the database through; before it, the helper is null. Query rows are turned into a JSON
 * array of string-valued objects, then escaped again so they fit inside a single-quoted JavaScript
 * argument.
 */
package com.dalretra.mdm.component;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.dalretra.mdm.callback.BaseCallback;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.WebViewUtil;

public class TmbSqlite extends BaseCallback {

	private TmbDBOpenHelper mTmbDBOpenHelper;

	public TmbSqlite(Context context, WebView currentWebView) {
		super(context, currentWebView);

	}

	/**
	 * Only builds the helper; the database is opened, and the create SQL and its callback run, on
	 * the first execSQL or querySQL.
	 */
	public void createOrOpenTable(String dbName, String createTable_sql) {
		mTmbDBOpenHelper = new TmbDBOpenHelper(context, dbName,
				createTable_sql, currentWebView);
	}

	/**
	 * Reports 0 in the last callback argument on success and 1 when the statement throws an
	 * SQLException.
	 */
	public void execSQL(String exec_sql) {
		SQLiteDatabase db = mTmbDBOpenHelper.getWritableDatabase();
		try {
			db.execSQL(exec_sql);
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX+"Sqlite.cbExecSQL(0, 2, 0)", currentWebView);
		} catch (SQLException e) {
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX+"Sqlite.cbExecSQL(0, 2, 1)", currentWebView);
		}
	}

	/**
	 * Each row becomes an object of column name to string value, so a row id=1, name=a yields
	 * [{"id":"1","name":"a"}]; an SQL NULL passes through String.valueOf and comes out as the text
	 * "null".
	 */
	public void querySQL(String query_sql, String[] querydata) {
		SQLiteDatabase db = mTmbDBOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(query_sql, querydata);
		StringBuffer queryBuffer = new StringBuffer();
		if (cursor != null) {
			queryBuffer.append("[");
			// 遍历result的数据,并拼成jsonstr
			while (cursor.moveToNext()) {
				queryBuffer.append("{");
				// 根据colums获取每一行数据的列名
				String[] colums = cursor.getColumnNames();
				for (int i = 0; i < colums.length; i++) {
					String cols = colums[i];
					// 根据每个列名获取响应的列值
					String cols_value = cursor.getString(cursor
							.getColumnIndex(colums[i]));
					queryBuffer.append("\"").append(escapeJson(cols)).append("\":\"")
							.append(escapeJson(String.valueOf(cols_value))).append("\"").append(",");
				}
				// Removes the comma after the row's last column.
				queryBuffer.deleteCharAt(queryBuffer.length() - 1);
				queryBuffer.append("}").append(",");

			}
			// 无结果时保留开头的"["
			if (queryBuffer.charAt(queryBuffer.length() - 1) == ',') {
				queryBuffer.deleteCharAt(queryBuffer.length() - 1);
			}
			queryBuffer.append("]");
			cursor.close();
			// The JSON is escaped a second time for the single-quoted literal; a value a"b becomes
			// a\"b in JSON, then a\\\"b in the script, which the page reads back as a\"b.
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX+
					"Sqlite.cbQuerySQL(0,1, '" + escapeJsLiteral(queryBuffer.toString()) + "')",
					currentWebView);
		}

	}

	private static String escapeJson(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	private static String escapeJsLiteral(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
