/*
 * Copies whole tables of a SQLite database into memory and writes them back later. BackUpData
 * reads every row of each named table into ContentValues lists and keeps the database handle.
 * Restore then inserts those rows again through that same handle, table by table, in the order
 * given. Restore only adds rows; it does not clear the tables first.
 */
package com.sellara.Provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataRestoreHelper {

	private DataRestoreHelper() {
	}

	private SQLiteDatabase db;
	private List<TableData> tables;

	public static DataRestoreHelper BackUpData(SQLiteDatabase db,
			List<String> tables) {
		DataRestoreHelper datahelper = new DataRestoreHelper();
		datahelper.tables = new ArrayList<com.sellara.Provider.DataRestoreHelper.TableData>();
		datahelper.db = db;
		// An empty table list gives a helper whose Restore does nothing.
		for (String table : tables) {
			TableData tabledata = new TableData();
			tabledata.tablename = table;
			tabledata.data = LoadTable(db, table);
			datahelper.tables.add(tabledata);
		}
		return datahelper;
	}

	public void Restore() {
		for (TableData table : tables)
			InsertTable(db, table.tablename, table.data);

	}

	public static List<ContentValues> LoadTable(SQLiteDatabase db, String table) {

		Cursor cursor = db.query(table, null, null, null, null, null, null);
		List<ContentValues> list = new ArrayList<ContentValues>();

		if (cursor.moveToFirst()) {
			do {
				ContentValues item = FromCursor(cursor);

				list.add(item);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return list;
	}

	public static void InsertTable(SQLiteDatabase db, String table,
			List<ContentValues> data) {
		// Each insert has its own try, so a row that throws is logged and the remaining rows are
		// still inserted.
		for (ContentValues item : data) {
			try {
				db.insert(table, null, item);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static ContentValues FromCursor(Cursor cursor) {
		ContentValues item = new ContentValues();
		for (int i = 0; i < cursor.getColumnCount(); ++i) {
			// Every column is read with getString, so numbers come back as text and are inserted
			// again as text.
			item.put(cursor.getColumnName(i), cursor.getString(i));
		}

		return item;
	}

	private static class TableData {
		public String tablename;
		public List<ContentValues> data;
	}
}
