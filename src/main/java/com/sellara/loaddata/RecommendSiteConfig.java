/*
 * Supplies recommended sites. Server items come from the recommended-site channel as a single
 * page. The local copy lives in the RecommendedTable content provider alongside user-defined
 * entries. Rows are told apart by the source column, which holds a MicroSite.Source ordinal; the
 * query and the delete here both exclude the UserDefined ordinal, so user-added sites are neither
 * read back as server data nor purged. Type and source are stored as enum ordinals and turned back
 * into enum values when read.
 */
package com.sellara.loaddata;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.sellara.Config;
import com.sellara.Constants;
import com.sellara.MicroSite;
import com.sellara.Provider.RecommendedTable;
import com.sellara.epg.Content;
import com.sellara.epg.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecommendSiteConfig implements LoaderConfig{
        
    @Override
    public int ID() {
        return Constants.LoaderID.MICROSITE_RECOMMENDATION_ID;
    }
    
    @Override
    public String DataVersionName(){
        return "RecommendDataVersion";
    }
    
    @Override
    public ContentData LoadFromServer(int pagenum) throws HttpException, IOException, EpgResultError {
        
        List<Content> contents = ContentListHelper.GetContentListAll(Config.ChannelID.Recommand_Site);
        
        List<ContentItem> items = new ArrayList<ContentItem>();
        for(Content c : contents)
        {
            items.add(ContentItem.FromEPGContent(c));
        }
        return new ContentData(items,1,1);
    }
    

    @Override
    public int SaveToDB(List<ContentItem> data,Context context) {
        int result = 0;

        SharedPreferences prefs = context.getSharedPreferences("Data",Context.MODE_PRIVATE);
        String DataVersion = prefs.getString(DataVersionName(), "");
        // Server rows are purged only when the stored version differs from the current server
        // version; when they match, nothing is deleted before the inserts below.
        if(!DataVersion.equals(Config.ConfigOnServer.DataVersion)){
            //purge all data that came from the server
            String where = "source"+"!="
                    +MicroSite.Source.UserDefined.ordinal();
            context.getContentResolver().delete(
                    RecommendedTable.CONTENT_URI, where, null);
        }
        // Reverses the caller's list in place, so the last server item is inserted first.
        Collections.reverse(data);
        for (ContentItem c : data) {
            ContentValues value = ContentValuesFromItem(c);
            context.getContentResolver().insert(RecommendedTable.CONTENT_URI, value);
        }
        
        // The version is recorded only after every insert has returned.
        SharedPreferences.Editor edit = prefs.edit().putString(DataVersionName(), Config.ConfigOnServer.DataVersion);
        edit.commit();
        
        // result is never changed, so 0 is returned however many rows were inserted.
        return result;
    }

    @Override
    public ContentData LoadFromDB(Context context) {
        Uri baseUri = RecommendedTable.CONTENT_URI;
        String where = "source"+"!="
                +MicroSite.Source.UserDefined.ordinal();
        Cursor cursor = context.getContentResolver().query(baseUri, null, where,
                null, "source");
        ContentData data = new ContentData();
        data.items = new ArrayList<ContentItem>();
        // An empty query yields an empty item list, which LoaderRunnable treats as having no local
        // copy.
        if (cursor.moveToFirst()) {
            do {
                ContentItem item = ContentFromCursor(cursor);
                data.items.add(item);
            }while(cursor.moveToNext());
        }
        cursor.close();
        data.pageNum = 1;
        data.totalPage = 1;
        return data;
    }
    
    private ContentItem ContentFromCursor(Cursor cursor) {
        ContentItem item = new ContentItem();
        item.Name = cursor
                .getString(cursor.getColumnIndex("name"));
        item.Site = cursor.getString(cursor
                .getColumnIndex("site_url"));
        item.Icon = cursor.getString(cursor
                .getColumnIndex("icon"));
        item.ID = cursor.getInt(cursor
                .getColumnIndex("_id"));
                
        int source = cursor.getInt(cursor
                .getColumnIndex("source"));
        // values()[n] throws ArrayIndexOutOfBoundsException for an ordinal outside the enum, so
        // stored values must come from ordinal() as in ContentValuesFromItem.
        item.Source = MicroSite.Source.values()[source];
        
        int type = cursor.getInt(cursor
                .getColumnIndex("type"));
        item.Type = MicroSite.Type.values()[type];
        
        item.Rating = cursor.getInt(cursor
                .getColumnIndex("rating"));
        item.Description = cursor.getString(cursor
                .getColumnIndex("description"));
        
        return item;
    }
    
    private ContentValues ContentValuesFromItem(ContentItem item) {
        ContentValues value = new ContentValues();
        value.put("site_url", item.Site);
        value.put("name", item.Name);
        value.put("icon", item.Icon);
        // Type and Source must be non-null here.
        value.put("type", Integer.valueOf(item.Type.ordinal()));
        value.put("source", Integer.valueOf(item.Source.ordinal()));
        value.put("rating", Float.valueOf(item.Rating));
        value.put("description", item.Description);
        
        return value;
    }
}
