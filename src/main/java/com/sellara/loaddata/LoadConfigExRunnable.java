/*
 * Provides the about and user-manual texts on a worker thread and reports back through the Handler
 * to the receiver set by requestconfig. They are fetched from the URLs in Config.ConfigOnServer
 * only when the stored ConfigEx version is missing or stale; otherwise the values already loaded
 * from preferences stand. Fetched texts go into Config.ConfigLocal and are then persisted with
 * ConfigUtils.SaveConfigEx, and every outcome ends in ConfigLoadComplete or ReceiveConfigError.
 */
package com.sellara.loaddata;

import android.content.Context;
import android.os.Handler;

import com.sellara.Config;
import com.sellara.epg.Content;
import com.sellara.epg.ContentViewResponse;
import com.sellara.epg.Epg;
import com.sellara.epg.HttpException;

import java.io.IOException;

public class LoadConfigExRunnable implements Runnable,ConfigProvider{

    private Context mContext = null;
    private Handler mHandler = null;
    ConfigReceiver mReceiver = null;
    public LoadConfigExRunnable(Handler h,Context c)
    {
        mHandler = h;
        mContext = c;
    }
    /**
     * Only stores the receiver and returns false; the result arrives when run executes.
     */
    @Override
    public boolean requestconfig(ConfigReceiver receiver){
        mReceiver = receiver;
        return false;
    }
    /**
     * Clears the receiver, so callbacks already posted find null and do nothing.
     */
    @Override
    public void cancelrequestconfig(ConfigReceiver receiver){
        mReceiver = null;
    }
    @Override
    public void run(){
        try{
            // An empty DataVersion, or a ConfigExDataVersion that differs from it, forces a server
            // load; otherwise completion is reported at once.
            if(Config.ConfigLocal.DataVersion.length() == 0 || !Config.ConfigLocal.ConfigExDataVersion.equals(Config.ConfigLocal.DataVersion))
            {
                LoadFromServer();
            }
            else
            {
                NotifyReceiver();
            }
        }
        catch(Exception exp){
            // Any other exception, including a NullPointerException from a null version string, is
            // reported as an error.
            NotifyReceiverError(exp);
        }
        
    }
    private void LoadFromServer()
    {
        ContentViewResponse resp;
        String txt = null;
        try{
            // Each text is fetched only when its URL is non-empty.
            if(Config.ConfigOnServer.AboutUrl.length() > 0){
                resp = Epg.getContentView(Config.ConfigOnServer.AboutUrl);
                if(resp.getResultCode().equals("0")){
                	
                	// Prefers the sub-content text and falls back to the content description when
                	// that text is null or empty; a null content leaves AboutText null.
                	Content content =  resp.getContent();
                	if(content != null){
	                	 Content subContent = content.getSubContent();
	                	 if(subContent != null)
	                	 {
	                		 txt = subContent.gettxt();
	                	 }
	                	 if(txt == null || txt.length() == 0)
	                	 {
	                		 txt = content.getDescription();
	                	 }
	                	 
                	}

                    Config.ConfigLocal.AboutText = txt;
                }
                else{
                    // A bad result code for the about page stops the load before the manual is
                    // fetched.
                    throw new EpgResultError(resp.getResultCode(),resp.getResultMsg());
                }
            }
            if(Config.ConfigOnServer.UserManualUrl.length() > 0)
            {
                // The manual response's result code is not checked; its text is picked the same
                // way as the about text.
                resp = Epg.getContentView(Config.ConfigOnServer.UserManualUrl);
                txt = null;
                Content content =  resp.getContent();
                if(content != null){
               	 Content subContent = content.getSubContent();
               	 if(subContent != null)
               	 {
               		 txt = subContent.gettxt();
               	 }
               	 if(txt == null || txt.length() == 0)
               	 {
               		 txt = content.getDescription();
               	 }
               	 
           	}
                Config.ConfigLocal.UserManual = txt;
            }
            // Completion is posted before saving, so the receiver may run before the preferences
            // are written.
            NotifyReceiver();
            
            SaveConfigEx();
        }
        catch(IOException exp){
            NotifyReceiverError(exp);
            exp.printStackTrace();
        } catch (HttpException exp) {
            NotifyReceiverError(exp);
            exp.printStackTrace();
        } catch (EpgResultError exp) {
            NotifyReceiverError(exp);
            exp.printStackTrace();
        }
    }
    /*
     * 通知主线程 加载已经完成
     */
    void NotifyReceiver()
    {
        // The callback runs on the Handler's thread and reads mReceiver there, so a cancel that
        // happens before it runs suppresses it.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(mReceiver != null)
                    mReceiver.ConfigLoadComplete();
            }
        });
    }
    /**
     * Same as NotifyReceiver, but delivers the exception to ReceiveConfigError.
     */
    void NotifyReceiverError(final Exception exp)
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(mReceiver != null)
                    mReceiver.ReceiveConfigError(exp);
            }
        });
    }
    private void SaveConfigEx()
    {
    	ConfigUtils.SaveConfigEx(mContext);
    }
}
