/*
 * Loads the company list from the company channel and sorts it by locale-aware name order. It
 * caches the list in the CompanyTable provider with a data-version check and reads it back ordered
 * by SQLite's LOCALIZED collation, so both paths return names in locale order. Both paths set
 * pageNum and totalPage to 1, so the list is always a single page.
 */
package com.sellara.loaddata;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.sellara.Config;
import com.sellara.Constants;
import com.sellara.Provider.CompanyTable;
import com.sellara.epg.Content;
import com.sellara.epg.HttpException;

import java.io.IOException;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CompanyLoaderConfig implements LoaderConfig{
	
	@Override
	public int ID() {
		return Constants.LoaderID.COMPANY_ID;
	}

	@Override
	public String DataVersionName() {
		return "CompanyDataVersion";
	}
    
	private Uri BaseUri() {
		return CompanyTable.CONTENT_URI;
	}
	
	@Override
	public ContentData LoadFromServer(int pagenum) throws HttpException,
			IOException, EpgResultError {
		// Every content of the company channel is fetched regardless of pagenum, then converted to
		// items.
		List<Content> contents = ContentListHelper.GetContentListAll(Config.ChannelID.Company);
		ContentData data = new ContentData();
		data.items  = ContentListHelper.ContentToItem(contents);
		
		// Sorting here gives the server result the locale name order that LoadFromDB asks of the
		// database.
		Collections.sort(data.items,  new CollatorComparator());
		data.totalPage = 1;
		data.pageNum = 1;
		
		return data;
	}

	@Override
	public int SaveToDB(List<ContentItem> data, Context context) {
		SharedPreferences pre =  context.getSharedPreferences("Data", Context.MODE_PRIVATE);
        String dataversion = pre.getString(DataVersionName(),"");
        
        // Rows are deleted only when the version saved under CompanyDataVersion differs from the
        // server's. The version is recorded after the inserts.
        if (!dataversion.equals(Config.ConfigOnServer.DataVersion)) {
        	context.getContentResolver().delete(BaseUri(), null, null);
		}
        
		for (ContentItem c : data) {
			ContentValues values = ContentValuesFromItem(c);
			context.getContentResolver().insert(BaseUri() , values);
            
        }
		SharedPreferences.Editor editor = pre.edit().putString(DataVersionName(), Config.ConfigOnServer.DataVersion);
       	editor.commit();
		return 0;
	}

	@Override
	public ContentData LoadFromDB(Context context) {
		
		// LOCALIZED is Android's SQLite collation that orders text by the current locale.
		Cursor cursor = context.getContentResolver().query(BaseUri(),
                null, 
                null, 
                null, "name COLLATE LOCALIZED");

        ContentData data = new ContentData();
        data.items = new ArrayList<ContentItem>();
        
        if (cursor.moveToFirst()){
            do {
            	ContentItem item = ContentFromCursor(cursor);
                data.items.add(item);
            }while (cursor.moveToNext());
        }
        cursor.close();
        
        data.pageNum = 1;
        data.totalPage = 1;
        return data;	
	}
	
	private ContentItem ContentFromCursor(Cursor cursor) {
        ContentItem item = new ContentItem();
        
        item.Name = cursor.getString(cursor.getColumnIndex("name"));
        
		item.Icon = cursor.getString(cursor.getColumnIndex("icon"));
		item.Site = cursor.getString(cursor.getColumnIndex("site_url"));
        item.Rating = cursor.getFloat(cursor.getColumnIndex("rating"));
        item.Description = cursor.getString(cursor.getColumnIndex("description"));
        
        // Unlike the category loader, this reads the row _id into ID and also reads the splash
        // column.
        item.ID = cursor.getInt(cursor.getColumnIndex("_id"));
        item.splash = cursor.getString(cursor.getColumnIndex("splash"));
       
        return item;
    }


	private ContentValues ContentValuesFromItem(ContentItem item) {
        ContentValues values = new ContentValues();
        values.put("site_url", item.Site);
        values.put("name", item.Name);
        values.put("icon", item.Icon);
        values.put("type", item.Type.ordinal());
        values.put("source", item.Source.ordinal());
        values.put("rating", item.Rating);
        values.put("description", item.Description);
        values.put("splash", item.splash);
        
        
        return values;
    }
	

	/**
	 * Compares items by the CollationKey of Name from the default-locale Collator, so accents and
	 * case follow the locale's rules rather than raw char values. Every element must be a
	 * ContentItem, or the cast throws ClassCastException.
	 */
	private class CollatorComparator implements Comparator
	{
	    Collator collator = Collator.getInstance();

	    @Override
	    public int compare(Object element1, Object element2) 
	    {
	      CollationKey key1 = collator.getCollationKey(((ContentItem) element1).Name);
	      CollationKey key2 = collator.getCollationKey(((ContentItem) element2).Name);
	      return key1.compareTo(key2);
	    }
	  }

}
