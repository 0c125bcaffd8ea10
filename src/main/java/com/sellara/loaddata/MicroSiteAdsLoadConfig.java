/*
 * Supplies advertisement items. The server side fetches every content of the advertisement channel
 * as one page. The local copy is kept as numbered entries in the "Data" shared preferences:
 * SaveToDB writes a count plus an indexed action URL, icon URL and title for each item, and
 * records the server data version under "AdsDataVersion" so LoaderRunnable can tell whether the
 * copy is current.
 */
package com.sellara.loaddata;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellara.Config;
import com.sellara.Constants;
import com.sellara.epg.Content;
import com.sellara.epg.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MicroSiteAdsLoadConfig implements LoaderConfig{

    @Override
    public int ID() {
        return Constants.LoaderID.MICROSITE_ADS_ID;
    }

    @Override
    public String DataVersionName() {
        return "AdsDataVersion";
    }

    @Override
    public ContentData LoadFromServer(int pagenum) throws HttpException, IOException, EpgResultError {
        List<Content> contents = ContentListHelper.GetContentListAll(Config.ChannelID.Advertisement);
        List<ContentItem> items = new ArrayList<ContentItem>();
        for(Content c : contents)
        {
            items.add(ContentItem.FromEPGContent(c));
        }
        return new ContentData(items,1,1);
    }

    @Override
    public int SaveToDB(List<ContentItem> data,Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Data",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Keys above the new count left from an earlier, longer list stay stored, but LoadFromDB
        // never reads past AD_COUNT.
        edit.putInt("AD_COUNT", data.size());
        int i = 0;
        for(ContentItem c : data){
            edit.putString("AD_ACTION_URL"+i, c.Site);
            edit.putString("AD_ICON_URL"+i,c.Icon);
            edit.putString("AD_TITLE"+i, c.Name);
            ++i;
        }
        edit.putString(DataVersionName(), Config.ConfigOnServer.DataVersion);
        edit.commit();
        
        // Returns the number of items written.
        return i;
    }

    @Override
    public ContentData LoadFromDB(Context context) {
        List<ContentItem> items = new ArrayList<ContentItem>();
        SharedPreferences prefs = context.getSharedPreferences("Data",Context.MODE_PRIVATE);
        int count = prefs.getInt("AD_COUNT", 0);
        for(int i=0;i<count;++i){
            ContentItem item = new ContentItem();
            item.Site = prefs.getString("AD_ACTION_URL"+i, "");
            item.Icon = prefs.getString("AD_ICON_URL"+i, "");
            item.Name = prefs.getString("AD_TITLE"+i, "");
            // An entry whose three fields are all empty discards every item read so far and stops,
            // e.g. with AD_COUNT 3 and entry 1 empty the result is an empty list, which sends
            // LoaderRunnable to the server.
            if(item.Site.length() > 0 || item.Icon.length() > 0 || item.Name.length() > 0)
                items.add(item);
            else{
                items.clear();  //if none of the content exists, give up.
                break;
            }
                
        }
        return new ContentData(items,1,1);
    }

}
