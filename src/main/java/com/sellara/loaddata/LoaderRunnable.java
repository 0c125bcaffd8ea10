/*
 * Loads one data source described by a LoaderConfig and reports it to a ContentDataReceiver
 * through a Handler. run tries the local copy first when the version stored under the config's
 * DataVersionName matches Config.ConfigLocal.DataVersion, and falls back to the server when the
 * versions differ or the local copy is empty. Server pages are fetched in order, the receiver is
 * notified after each page, and the full list is saved only after the last page. Any exception
 * ends the run and is posted to the receiver as an error tagged with the config's ID.
 */
package com.sellara.loaddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.sellara.Config;
import com.sellara.epg.HttpException;

import java.io.IOException;

public class LoaderRunnable implements Runnable {

    private Handler handler = new Handler();
    private ContentDataReceiver mReceiver;
    private ContentData mData = new ContentData();

    LoaderConfig loaderConfig = null;
    
    private Context mContext;
    
    public LoaderRunnable(Handler handler,LoaderConfig loaderConfig,Context context,
            ContentDataReceiver receiver) {
        this.handler = handler;
        mReceiver = receiver;
        this.loaderConfig = loaderConfig;
        mContext = context;
    }

    /**
     * Once the receiver is cleared, posts already queued deliver nothing; the loading itself keeps
     * running.
     */
    public void Dismiss() {
        mReceiver = null;
    }
    

    
    @Override
    public void run() {
        //LocalDB
        SharedPreferences prefs = mContext.getSharedPreferences("Data",android.content.Context.MODE_PRIVATE);
        String dataVersion = prefs.getString(loaderConfig.DataVersionName(), "");
        
        try {
            // An empty local version never counts as a match, so the cache is skipped and the
            // server is used.
            if(Config.ConfigLocal.DataVersion.length() != 0
                    && dataVersion.equals(Config.ConfigLocal.DataVersion)) {  //if DateVersion is equals to the localversion, try to LoadFromDB
                mData = loaderConfig.LoadFromDB(mContext);
                if (mData != null && mData.items != null 
                        && mData.items.size() != 0) {
                    NotifyReceiveData();
                } else {
                    LoadFromServer();
                }
            } else {
                LoadFromServer();
            }
        } catch (Exception exp) {
            NotifyReceiveError(exp);
        }  
    }

    
    private void LoadFromServer() throws HttpException, IOException, EpgResultError {
        mData = loaderConfig.LoadFromServer(1);
        NotifyReceiveData();
        
        // Pages are fetched until pageNum reaches totalPage, e.g. with totalPage 3 and 20 items
        // per page the receiver sees 20, then 40, then 60 items, with earlier pages first.
        while(mData.pageNum < mData.totalPage){
            ContentData data = loaderConfig.LoadFromServer(mData.pageNum+1);
            // The merged pages go into a new list, so the list a receiver already holds never
            // grows while the main thread reads it.
            data.items.addAll(0, mData.items);
            mData.items = data.items;
            mData.pageNum = data.pageNum;
            mData.totalPage = data.totalPage;
            
            NotifyReceiveData();
        }
        // The save is reached only when every page loaded; an exception on any page skips it.
        loaderConfig.SaveToDB(mData.items, mContext);
    }
    
    /**
     * The posted Runnable reads mData when it runs, not when it is posted, so a delayed Handler
     * can hand the receiver a later page's data or the same data twice.
     */
    private void NotifyReceiveData(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mReceiver != null){
                    mReceiver.ReceiveData(mData,loaderConfig.ID());
                }
            }
        });
    }
    
    private void NotifyReceiveError(final Exception ex){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mReceiver != null){
                    mReceiver.ReceiveError(ex, loaderConfig.ID());
                }
            }
        });
    }

    
    private void ToastString(final String msg){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mContext != null)
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
