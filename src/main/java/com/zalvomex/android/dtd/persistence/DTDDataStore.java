/*
 * Reads and writes the SQLite tables of SMIL records and named properties through the shared
 * DTDSqliteHelper. Each method opens the database, runs one statement or query, and closes it
 * before returning, so no connection is held between calls. A SMIL row gets its id on insert and a
 * path later through updateLocalSmilPath, and querySmilToken scans every row to find the one whose
 * parsed Title equals a given one.
 */
package com.zalvomex.android.dtd.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.zalvomex.android.dtd.download.DTDException;
import com.zalvomex.android.dtd.entity.Smil;
import com.zalvomex.android.dtd.entity.Title;
import com.zalvomex.android.dtd.persistence.DatabaseContract.PropertyEntry;
import com.zalvomex.android.dtd.persistence.DatabaseContract.SmilEntry;
import com.zalvomex.android.dtd.util.dvs.SmilParser;
import com.zalvomex.android.dtd.util.dvs.SmilTokenBuilder;

import java.io.File;
import java.util.HashMap;

public class DTDDataStore {
	
	private static final String TAG = "DTDDataStore";
	
	/**
	 * Comes from DTDSqliteHelper.getInstance, so every store in the process uses one helper and
	 * one database file.
	 */
	private DTDSqliteHelper mDbHelper;

	public DTDDataStore(Context context) {
		mDbHelper = DTDSqliteHelper.getInstance(context);
	}

	/**
	 * Inserts only the SMIL text; the id is assigned by AUTOINCREMENT and the local path stays
	 * NULL until updateLocalSmilPath sets it.
	 */
	public Smil createSmil(String smilData){
		Smil smil = null;
		SQLiteDatabase database = mDbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(SmilEntry.COLUMN_NAME_SMILDATA, smilData);
		
		// insert returns a long row id, or -1 on failure; it is cast to int to match Smil's id
		// type.
		int newRowId = (int) database.insert(SmilEntry.TABLE_NAME, null, initialValues);
		database.close();
		// On failure the method returns null rather than throwing.
		if (newRowId == -1){
			Log.e(TAG, "database error, insert failed.");
		}
		else{
			Log.i(TAG, String.format("created smil record: id=%d", newRowId));
			smil = new Smil(newRowId, smilData);
		}
		
		return smil;
	}
	
	/**
	 * Deleting an id with no row removes nothing and still logs the deletion.
	 */
	public void removeSmil(int smilId) {
		SQLiteDatabase database = mDbHelper.getWritableDatabase();
		String whereClause = SmilEntry.COLUMN_NAME_ID + " = " + smilId;
		database.delete(SmilEntry.TABLE_NAME, whereClause, null);
		Log.i(TAG, String.format("deleted smil from the database: id=%d", smilId));
		database.close();
	}
	
	/**
	 * Returns null when no row has this id or a SQLiteException is caught; the id is the primary
	 * key, so at most one row matches.
	 */
	public Smil querySmil(int id){
		Smil smil = null;
		SQLiteDatabase database = mDbHelper.getReadableDatabase();
		String whereClause = SmilEntry.COLUMN_NAME_ID + " = " + id;
		Cursor cursor = database.query(SmilEntry.TABLE_NAME, null, whereClause, null, null, null, null);
		try{
			if (cursor.moveToFirst()){
				long sid = cursor.getLong(cursor.getColumnIndex(SmilEntry.COLUMN_NAME_ID));
				String smilData = cursor.getString(cursor.getColumnIndex(SmilEntry.COLUMN_NAME_SMILDATA));
				String localSmilPath = cursor.getString(cursor.getColumnIndex(SmilEntry.COLUMN_NAME_LOCALSMILPATH));
				smil = new Smil((int)sid, smilData, localSmilPath);
			}
		}
		catch(SQLiteException e){
			Log.e(TAG, e.getMessage());
		}
		finally{
			// Runs on success, on an empty result and after a caught exception alike.
			cursor.close();
			database.close();
		}
		
		return smil;
	}
	
	/**
	 * The path column is UNIQUE, so at most one row matches.
	 */
	public Smil querySmil(String localSmilFilePath){
		Smil smil = null;
		SQLiteDatabase database = mDbHelper.getReadableDatabase();
		String whereClause = SmilEntry.COLUMN_NAME_LOCALSMILPATH + " = ?";
		// A null path becomes the text "null" through String.valueOf, so it never matches a row
		// whose path is SQL NULL.
		String[] whereArgs = { String.valueOf(localSmilFilePath) };
		Cursor cursor = database.query(SmilEntry.TABLE_NAME, null, whereClause, whereArgs, null, null, null);
		try{
			if (cursor.moveToFirst()){
				long sid = cursor.getLong(cursor.getColumnIndex(SmilEntry.COLUMN_NAME_ID));
				String smilData = cursor.getString(cursor.getColumnIndex(SmilEntry.COLUMN_NAME_SMILDATA));
				// The path passed in is reused instead of being read back from the row.
				smil = new Smil((int)sid, smilData, localSmilFilePath);
			}
		}
		catch(SQLiteException e){
			Log.e(TAG, e.getMessage());
		}
		finally{
			cursor.close();
			database.close();
		}
		return smil;
	}
	
	/**
	 * Returns the number of rows changed, 0 when no row has this id; the log line is written
	 * either way. The path column is UNIQUE, so two rows cannot share one path.
	 */
	public int updateLocalSmilPath(int smilID, String localSmilPath){
		SQLiteDatabase database = mDbHelper.getWritableDatabase();
		String whereClause = SmilEntry.COLUMN_NAME_ID + " = " + smilID;
		
		ContentValues values = new ContentValues();
		values.put(DatabaseContract.SmilEntry.COLUMN_NAME_LOCALSMILPATH, localSmilPath);
		int numberOfRowAffected = database.update(SmilEntry.TABLE_NAME, values, whereClause, null);
		Log.i(TAG, String.format("updated smil record: id=%d", smilID));

		database.close();
		return numberOfRowAffected;
	}
	
	/**
	 * Deletes any row with this name before inserting, so the table holds one row per name written
	 * here; if the insert then fails, the old value is already gone and false is returned.
	 */
	public boolean createProperty(String propertyName, String propertyValue){
		boolean result = false;
		SQLiteDatabase database = mDbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(PropertyEntry.COLUMN_NAME_PROPERTY_NAME, propertyName);
		initialValues.put(PropertyEntry.COLUMN_NAME_PROPERTY_VALUE, propertyValue);
		database.delete(PropertyEntry.TABLE_NAME, PropertyEntry.COLUMN_NAME_PROPERTY_NAME + " = ?", new String[] { propertyName });
		
		// Both columns are NOT NULL, so a null name or value makes the insert return -1.
		int newRowId = (int) database.insert(PropertyEntry.TABLE_NAME, null, initialValues);
		database.close();
		if (newRowId == -1){
			Log.e(TAG, "database error, insert failed.");
		}
		else{
			result = true;
			Log.i(TAG, String.format("created property record for property", propertyName));
		}
		
		return result;
	}
	
	/**
	 * Returns a one-entry map of name to value, or null when no row matches or a SQLiteException
	 * is caught.
	 */
	public HashMap<String, String> queryProperty(String propertyName){
		HashMap<String, String> propertyPair = null;
		SQLiteDatabase database = mDbHelper.getReadableDatabase();
		String whereClause = PropertyEntry.COLUMN_NAME_PROPERTY_NAME + " = ?";
		String[] whereArgs = { String.valueOf(propertyName) };
		Cursor cursor = database.query(PropertyEntry.TABLE_NAME, null, whereClause, whereArgs, null, null, null);
		try{
			if(cursor.moveToFirst()){
				String name = cursor.getString(cursor.getColumnIndex(PropertyEntry.COLUMN_NAME_PROPERTY_NAME));
				String value = cursor.getString(cursor.getColumnIndex(PropertyEntry.COLUMN_NAME_PROPERTY_VALUE));
				propertyPair = new HashMap<String, String>();
				propertyPair.put(name, value);
			}
		}
		catch(SQLiteException e){
			Log.e(TAG, e.getMessage());
		}
		finally{
			cursor.close();
			database.close();
		}
		
		return propertyPair;
	}

	/**
	 * Walks every SMIL row, builds a Title from its SMIL text and the content ID SmilParser
	 * derives from the row's file, and returns the stored token of the first row whose Title
	 * equals the given one; returns "" if none matches or a caught exception stops the scan.
	 */
	public String querySmilToken(Title title){		
			String smilToken = "";
		SQLiteDatabase database = mDbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("select * from " + SmilEntry.TABLE_NAME, null);
		try{
			if(cursor.moveToFirst()){
				while(!cursor.isAfterLast()){
					String smilData = cursor.getString(cursor.getColumnIndex(SmilEntry.COLUMN_NAME_SMILDATA));
					// The local-path column is read as a token here and turned into a file path by
					// SmilTokenBuilder.
					String tempSmilToken = cursor.getString(cursor.getColumnIndex(SmilEntry.COLUMN_NAME_LOCALSMILPATH));
					String tempSmilPath = SmilTokenBuilder.getLocalPathFromSmilToken(tempSmilToken);

					SmilParser smilParser = new SmilParser();
					byte[] fake = new byte[1];
					fake[0] = 0;
					Title aTitle = smilParser.createTitle(smilData, "", smilParser.getContentID(new File(tempSmilPath)), fake);
					// Title.equals matches only equal nonzero content IDs, so a title whose
					// content ID is 0 never matches and "" is returned.
					if(aTitle.equals(title)){
						smilToken = tempSmilToken;
						break;
					}
					// Reached only when the row did not match, since a match breaks out of the
					// loop first.
					cursor.moveToNext();
				}
			}
		}
		catch(DTDException e){
			Log.e(TAG, e.getMessage());
		}
		catch(SQLiteException e){
			Log.e(TAG, e.getMessage());
		}
		finally{
			cursor.close();
			database.close();
		}
		return smilToken;
}
}
