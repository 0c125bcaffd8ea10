package com.dalretra.mdm.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public final class DownloadDbOp {
	private SQLiteDatabase db;
	private static DownloadDbOp mDownloadDbOp = null;

	private DownloadDbOp(Context context) {
		// The writable database is opened once and shared by every caller of the singleton.
		db = DBOpenHelper.getInstance(context).getWritableDatabase();
	}
	
	public static DownloadDbOp getInstance(Context context){
		if(mDownloadDbOp==null){
			mDownloadDbOp = new DownloadDbOp(context);
		}
		return mDownloadDbOp;
	}

	public void closeDb(){
		if(db!=null){
			db.close();
		}
	}
	/**
	 * 删除记录
	 * @param urlstr 路径
	 */
	public void deletePosition(String urlstr){
		try {
			db.execSQL("DELETE FROM filedown WHERE url=?", new Object[]{urlstr});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取下载位置
	 * @param urlstr 路径
	 */
	public int getPosition(String urlstr) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM filedown WHERE url=?",
					new String[] { urlstr });
			if (cursor != null && cursor.moveToNext()) {
				// Column 2 is position, after id and url in the table's column order.
				return cursor.getInt(2); // 返回下载位置
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// No matching row or a failed query both give 0.
		return 0;
	}

	/**
	 * 保存下载位置
	 * @param urlstr 路径
	 * @param position 下载位置
	 */
	public void savePosition(String urlstr, int position) {
		try {
			// Whether the url has a row decides, since a stored position of 0 reads the same as no row.
			if(DatabaseUtils.queryNumEntries(db, "filedown", "url=?", new String[] { urlstr })>0){
				//url已存在，更新下进度 
				db.execSQL("UPDATE filedown SET position=? WHERE url=?", 
						new Object[] { position, urlstr });
			}else{
				//插入进去
				db.execSQL("INSERT INTO filedown(url, position) VALUES(?, ?)",
						new Object[] { urlstr, position });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
