/*
 * Loads the channel list and configuration entries from the EPG server on a worker thread, fills
 * Config.ChannelID and Config.ConfigOnServer, and reports to a ConfigReceiver through the Handler.
 * Channel IDs are picked out by exact channel name and must all be valid, or the load fails; they
 * are then saved through a Handler post. Entries in the article channel, also matched by name,
 * supply the data version, client mode, about text and user manual, and a text file on the product
 * server supplies the latest app version. requestconfig answers at once when the channel IDs are
 * already valid.
 */
package com.sellara.loaddata;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sellara.Config;
import com.sellara.Constants;
import com.sellara.epg.Channel;
import com.sellara.epg.ChannelResponse;
import com.sellara.epg.Content;
import com.sellara.epg.Epg;
import com.sellara.epg.HttpException;
import com.sellara.res.ProductConfig;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class LoadConfigRunnable implements Runnable,ConfigProvider {
	private static final String TAG ="LoadConfigRunnable";
    private Handler mHandler;
    private ConfigReceiver mReceiver;
	private Context mContext;
    public LoadConfigRunnable(Handler h,Context context) {
        mHandler = h;
        mContext = context;
    }
    @Override
    public void run() {
    	try
    	{

    	    ChannelResponse resp = Epg.channels(null, 0, 1, 0, Constants.Epg.APP_ID, Config.User.User_Token, Config.User.User_Name, null);
    	    // Result code "0" means success; any other code is rethrown as EpgResultError and
    	    // reported.
    	    if(resp.getResultCode().equals("0"))
    	    {
    	    	if(resp.getChannels() != null)
    	    	{
    	    		// Channels are matched by exact name: unmatched names are ignored, and a later
    	    		// channel with the same name overwrites an earlier one's ID.
    	    		for(Channel c:resp.getChannels())
    	    		{
    	    			if(c.getName().equals("推荐文章"))
    	    			{
    	    				Config.ChannelID.Advertisement = c.getId();
    	    			}
    	    			else if(c.getName().equals("推荐企业"))
    	    			{
    	    				Config.ChannelID.Recommand_Site = c.getId();
    	    			}
    	    			else if(c.getName().equals("企业"))
    	    			{
    	    				Config.ChannelID.Company = c.getId();
    	    			}
    	    			else if(c.getName().equals("分类图片"))
    	    			{
    	    				Config.ChannelID.Category = c.getId();
    	    			}
    	    			else if(c.getName().equals("文章"))
    	    			{
    	    				Config.ChannelID.Artical = c.getId();
    	    			}
    	    		}
    	    	}
    	    	
    	    	// Checks the combined state, so IDs missing from this response still pass if they
    	    	// were set by an earlier load; otherwise the load fails with code "-1".
    	    	if(ConfigUtils.IsConfigValid() == false)
    	    		{
    	    		  throw new EpgResultError("-1","config not complement");
    	    		}
    	    	// The save is posted, so it runs later on the Handler's thread while the article
    	    	// list is fetched here.
    	    	SaveChannalID(); 
    	    	// Reading every article page and the version file blocks this worker thread on
    	    	// network I/O.
    	    	List<Content> contents = ContentListHelper.GetContentListAll(Config.ChannelID.Artical);
                Config.ConfigOnServer.AppVersion = GetLatestVersionData();
    	    	for(Content c: contents)
    	    	{
    	    		String name = c.getName();
    	    		if(name.equals("站点版本"))
    	    		{
    	    			Config.ConfigOnServer.DataVersion = c.getDescription();
    	    		}
    	    		else if(name.equals("客户端模式"))
    	    		{
    	    			// A description of "site" in any case, with surrounding whitespace
    	    			// ignored, gives MODE_SITE, and any other value gives MODE_MALL; the
    	    			// entry's icon, prefixed with Img_Uri_Base, becomes the mall-mode splash.
    	    			Config.ConfigOnServer.ServerMode = ("site".equalsIgnoreCase(c.getDescription().trim())?Constants.Epg.MODE_SITE:Constants.Epg.MODE_MALL);

    	    			Config.ConfigLocal.splash_for_mode_mall = Config.ServerConfig.Img_Uri_Base + c.getIconUrl();
    	    		}
    	    		else if(name.equals("关于我们"))
    	    		{
    	    			// A non-empty action URL is kept for LoadConfigExRunnable to fetch;
    	    			// otherwise the description itself is the text.
    	    			String url = c.getActionUrl();
    	    			if(url != null && url.length() > 0)
    	    			{
    	    				Config.ConfigOnServer.AboutUrl = url;
    	    			}
    	    			else
    	    			{
    	    				Config.ConfigOnServer.AboutText = c.getDescription();
    	    			}
    	    		}
    	    		else if(name.equals("使用说明"))
    	    		{
    	    			String url = c.getActionUrl();
    	    			if(url != null && url.length() > 0)
    	    			{
    	    				Config.ConfigOnServer.UserManualUrl = url;
    	    			}
    	    			else
    	    			{
    	    				Config.ConfigOnServer.UserManual = c.getDescription();
    	    			}
    	    		}
    	    	}
    	    	NotifyReceiver();
    	    }
    	    else
            {
                throw new EpgResultError(resp.getResultCode(),resp.getResultMsg());
            }
    	}catch (HttpException e) {
			// Each failure is logged and posted to the receiver's error callback.
			e.printStackTrace();
			NotifyReceiverError(e);
    	}catch (IOException e) {
				e.printStackTrace();
				NotifyReceiverError(e);
			} catch (EpgResultError e) {
				e.printStackTrace();
				NotifyReceiverError(e);
		}
    }

    /**
     * Reads the whole response byte by byte into a growable buffer and decodes it with the
     * platform default charset. Any exception returns the marker "url_don't_exsit", so callers get
     * that string in place of a version. Otherwise the text is trimmed and inner newlines are
     * removed: " 1.2.3\r\n" becomes "1.2.3", and "1.2\n3" becomes "1.23".
     */
    private final String GetLatestVersionData()
    {
        String version = "url_don't_exsit";
    	try
        {
    		String Url = "http://"+ProductConfig.SERVERIP+"/"+ProductConfig.DOWNLOAD_FOLDER+"/package/androidversion.txt";
    	    Log.i(TAG, Url);
    	    URL uri=new URL(Url);
            URLConnection ucon=uri.openConnection();
            
            InputStream is=ucon.getInputStream();
            BufferedInputStream bis=new BufferedInputStream(is);
            ByteArrayBuffer baf=new ByteArrayBuffer(63);
            int current=0;
            while ((current=bis.read())!=-1)
             {
            	baf.append((byte) current);
            	
             }
        
            version = new String(baf.toByteArray());
        }
    	catch (Exception e) {
    		return version;
    	}
    	
    	Log.i(TAG, "v:"+version);
     version = version.trim();
    	
    	if(version.contains("\n"))
    	{
	      	Log.i(TAG, version);
	      	version = version.replace("\n", "");
    	}

     return version;
   }
	/*
     * 通知主线程 加载已经完成
     */
    void NotifyReceiver()
    {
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
     * Posted rather than called directly, so the preference write runs on the Handler's thread
     * after anything posted before it.
     */
    void SaveChannalID()
    {
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ConfigUtils.SaveLocalChannelID(mContext);
            }
        });
    }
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
	/**
	 * If the stored channel IDs already pass IsConfigValid, the receiver is called synchronously
	 * and not stored; otherwise it waits for run to post a result. Returns false in both cases.
	 */
	@Override
	public boolean requestconfig(ConfigReceiver receiver) {
		if(ConfigUtils.IsConfigValid())
		{
			receiver.ConfigLoadComplete();
		}
		else
		{
			mReceiver = receiver;
		}
		return false;
	}
	/**
	 * Clears the receiver, so results posted afterwards are dropped.
	 */
	@Override
	public void cancelrequestconfig(ConfigReceiver receiver) {
		mReceiver = null;
	}

}
