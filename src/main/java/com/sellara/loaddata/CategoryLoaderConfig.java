/*
 * Builds the category list by merging two server sources: the contents of the category channel
 * supply names and images, and the EPG category tree supplies ids, matched by name. LoadFromServer
 * produces the items, SaveToDB writes them to the CategoryPicTable provider under a data-version
 * key, and LoadFromDB reads them back as a single page. The constructor's four strings go
 * unchanged to Epg.getCategory on every server load.
 */
package com.sellara.loaddata;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.sellara.Config;
import com.sellara.Constants;
import com.sellara.Provider.CategoryPicTable;
import com.sellara.epg.Category;
import com.sellara.epg.CategoryResponse;
import com.sellara.epg.Content;
import com.sellara.epg.Epg;
import com.sellara.epg.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CategoryLoaderConfig implements LoaderConfig {
	private String categoryId;
	private String type;
	private String action;
	private String level;
	private ContentData mData = new ContentData();
	
	public CategoryLoaderConfig(String categoryId, String type,String action,String level) {
		this.categoryId = categoryId;
		this.type = type;
		this.action = action;
		this.level = level;
	}
	
	@Override
	public ContentData LoadFromServer(int pagenum) throws HttpException, IOException, EpgResultError {
		
		// The channel contents are fetched first so that ids from the category tree below can be
		// written onto them.
		List<Content> categoryimage = ContentListHelper.GetContentListAll(Config.ChannelID.Category);
		CategoryResponse categorys = Epg.getCategory(categoryId,type, action, level, Constants.Epg.APP_ID, Config.User.User_Token, Config.User.User_Name, "");
		// A result code other than "0" aborts the load with EpgResultError carrying the server's
		// code and message, so no data is returned.
		if (!categorys.getResultCode().equals("0"))
			throw new EpgResultError(categorys.getResultCode(), categorys.getResultMsg());
		
		if (categorys.getCategory() != null)
		{
			for(Category ca : categorys.getCategory())
			{	
				UpdateCategoryID(categoryimage,ca);
				
			}
		}
		
		// Contents whose category id is still -1 after matching are left out.
		List<ContentItem> items =ContentCatogoryToItem(categoryimage);
		
		// Always reported as page 1 of 1, whatever pagenum was asked for.
		return new ContentData(items, 1,1);
	}
	
	private List<ContentItem> ContentCatogoryToItem(List<Content> items)
	{
		List<ContentItem> data =new ArrayList<ContentItem>();
		for (Content c : items) {
			if(c.getCategoryid() != -1)
				data.add(ContentItem.FromEPGContent(c));
        }
		return data;
			
	}
	/**
	 * Walks the tree depth-first, children before parent, setting the id on every content whose
	 * name equals the category's. Because the parent is assigned last, a name shared by parent and
	 * child ends with the parent's id: with parent "Food"=3 and child "Food"=7, the content gets
	 * 3.
	 */
	private void UpdateCategoryID(List<Content> categoryimage, Category ca)
	{

		if(!ca.getSubCategory().isEmpty())
		{
			for(Category sca : ca.getSubCategory())
			{
				UpdateCategoryID(categoryimage,sca);
				
			}
		}
		for(Content ci :categoryimage)
		{
			if(ci.getName().equals(ca.getName()))
			{
				ci.setCategoryid(ca.getCategoryId());
				
			}
		}
		
	}

	@Override
	public int SaveToDB(List<ContentItem> data, Context context) {
		// The version lives in the private "Data" preferences under this loader's own key, so this
		// table is versioned apart from the company table.
		SharedPreferences pre =  context.getSharedPreferences("Data", Context.MODE_PRIVATE);
	        String dataversion = pre.getString(DataVersionName(),"");
	        
	        // Existing rows are deleted only when the server's data version differs from the one
	        // last saved.
	        if (!dataversion.equals(Config.ConfigOnServer.DataVersion)) {
	        	context.getContentResolver().delete(BaseUri(), null, null);
			}
	        
			for (ContentItem c : data) {
				ContentValues values = ContentValuesFromItem(c);
				context.getContentResolver().insert(BaseUri() , values);
	            
	        }
			// The new version is recorded only after all inserts, and commit() blocks until it is
			// stored. The method returns 0 in every case.
			SharedPreferences.Editor editor = pre.edit().putString(DataVersionName(), Config.ConfigOnServer.DataVersion);
	       	editor.commit();
			return 0;
	}

	@Override
	public ContentData LoadFromDB(Context context) {
		// Rows come back in _id order. An empty table gives an empty list, not null.
		Cursor cursor = context.getContentResolver().query(BaseUri(),
                null, 
                null, 
                null, "_id");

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

	@Override
	public int ID() {
		return Constants.LoaderID.CATEGORY_ID;
	}
	
	@Override
	public String DataVersionName() {
		return "CategroryDataVersion";
	}

  
    private ContentValues ContentValuesFromItem(ContentItem item) {
        ContentValues values = new ContentValues();
        values.put("site_url", item.Site);
        values.put("name", item.Name);
        values.put("icon", item.Icon);
        // Enums are stored as ordinals, so reordering the constants of Type or Source changes
        // the meaning of rows already stored.
        values.put("type", item.Type.ordinal());
        values.put("source", item.Source.ordinal());
        values.put("category_id", item.CategoryID);
        values.put("rating", item.Rating);
        values.put("description", item.Description);
        
        return values;
    }   
    /**
     * Reads six columns; type and source are written by ContentValuesFromItem but not read back
     * here.
     */
    private ContentItem ContentFromCursor(Cursor cursor) {
        ContentItem item = new ContentItem();
        
        item.Name = cursor.getString(cursor.getColumnIndex("name"));
        item.Site = cursor.getString(cursor.getColumnIndex("site_url"));
        item.Icon = cursor.getString(cursor.getColumnIndex("icon"));
        item.CategoryID = cursor.getInt(cursor.getColumnIndex("category_id"));
        item.Rating = cursor.getInt(cursor.getColumnIndex("rating"));
        item.Description = cursor.getString(cursor.getColumnIndex("description"));
        
        return item;
    }
    private Uri BaseUri() {
		return CategoryPicTable.CONTENT_URI;
    }

	
   
}
