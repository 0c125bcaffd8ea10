/*
 * Describes one loadable data source: its loader ID, the preferences key holding its saved data
 * version, paged loading from the server, and saving to and reading from local storage.
 */
package com.sellara.loaddata;

import android.content.Context;

import com.sellara.epg.HttpException;

import java.io.IOException;
import java.util.List;

interface LoaderConfig {
    public int ID();
    public String DataVersionName();
    public ContentData LoadFromServer(int pagenum) throws HttpException, IOException,EpgResultError;
    public int SaveToDB(List<ContentItem> data,Context context);
    public ContentData LoadFromDB(Context context);
}
