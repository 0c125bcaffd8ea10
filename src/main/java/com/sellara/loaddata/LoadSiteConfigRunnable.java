/*
 * Fetches the latest app version string from the product's download server, stores it in
 * Config.ConfigOnServer.AppVersion, and then tells a registered ConfigReceiver through the given
 * Handler. requestconfig either answers at once, when ConfigUtils reports the config valid, or
 * keeps the receiver in mReceiver so run can notify it later. cancelrequestconfig clears that
 * receiver. The field is written by callers and read inside Runnables posted to the Handler, so
 * notifications run on the Handler's thread and see whichever receiver is set at that moment.
 */
package com.sellara.loaddata;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.sellara.Config;
import com.sellara.res.ProductConfig;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class LoadSiteConfigRunnable implements Runnable,ConfigProvider {
    private static final String TAG = "LoadConfigRunnable";
    private Handler mHandler;
    private Context mContext; 
    private ConfigReceiver mReceiver;
    public LoadSiteConfigRunnable(Handler handler,Context context) {
        mHandler = handler;
        mContext = context;
    }

    @Override
    public boolean requestconfig(ConfigReceiver receiver) {
        if(ConfigUtils.IsConfigValid())
            receiver.ConfigLoadComplete();
        else 
            mReceiver = receiver;
        // Returns false whether the receiver was answered at once or kept for later.
        return false;
    }

    @Override
    public void cancelrequestconfig (ConfigReceiver receiver) {
        // Clears the single stored receiver whatever receiver is passed in; a notification already
        // posted but not yet run then finds null and does nothing.
        mReceiver = null;
    }
    
    @Override
    public void run()  {
        try {
            Config.ConfigOnServer.AppVersion = GetLatestVersionData();
        } catch (Exception e) {
            // A failed fetch leaves AppVersion as an empty string, and run still goes on to
            // NotifyReceiver, so the receiver gets ConfigLoadComplete rather than an error.
            Config.ConfigOnServer.AppVersion = "";
            e.printStackTrace();
        }
        

        try {
            NotifyReceiver();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private String GetLatestVersionData() throws Exception {
        String version;
        try {
            String Url = "http://"+ProductConfig.domainName+"/"+ProductConfig.DOWNLOAD_FOLDER+"/package/androidversion.txt";
            Log.i(TAG, Url);
            URL uri = new URL(Url);
            URLConnection ucon = uri.openConnection();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            // 63 is only the starting capacity; the buffer grows as bytes are appended one at a
            // time until read returns -1 at end of stream.
            ByteArrayBuffer baf = new ByteArrayBuffer(63);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte)current);
            }
            // The bytes are decoded with the platform default charset.
            version = new String(baf.toByteArray());

        } catch (Exception e) {
            Log.i(TAG, "url(.txt) dont exsit");
            // Logged and rethrown so that run sees the failure and blanks AppVersion.
            throw e;
        }
        Log.i(TAG, "v:" + version);
        // Trims the ends, then removes any newline left inside, e.g. " 2.1\n" becomes "2.1" and
        // "2.1\n5" becomes "2.15".
        version = version.trim();
        if (version.contains("\n")) {
            Log.i(TAG, version);
            version = version.replace("\n", "");
        }
        return version;
    }

    void NotifyReceiver() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mReceiver != null){
                    mReceiver.ConfigLoadComplete();
                }
            }
        });
    }
    void SaveChannalID(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ConfigUtils.SaveLocalChannelID(mContext);
            }
        });
    }

    void NotifyReceiverError(final Exception exp) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mReceiver != null){
                    mReceiver.ReceiveConfigError(exp);
                }
            }
        });
    }
}
