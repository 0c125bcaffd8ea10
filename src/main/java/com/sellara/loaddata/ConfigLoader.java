/*
 * Coordinates a one-at-a-time configuration load. requestconfig answers at once when the config is
 * already valid, or else records the caller and starts a thread running the supplied Runnable. The
 * loader is itself a ConfigReceiver: its completion and error callbacks clear the loading flag,
 * forward the result to the one recorded receiver and then drop it.
 */
package com.sellara.loaddata;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.sellara.Constants;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.epg.HttpException;

import java.io.IOException;

public class ConfigLoader implements ConfigProvider, ConfigReceiver {
	private Handler mHandler = null;
	private Thread mThread = null;
	private Context mAppContext = null;
	private ConfigReceiver mConfigReceiver;
	private boolean loading = false;
	private Runnable mLoadRunnable = null;
	
	public ConfigLoader(Context appContext, Handler handler, Runnable loadRunnable) {
		mHandler = handler;
		mAppContext = appContext;
		mLoadRunnable = loadRunnable;
	}
	
	public void StartLoader() {
		mThread = new Thread(mLoadRunnable);
		mThread.start();
		loading = true;
	}
	
	@Override
	public boolean requestconfig(ConfigReceiver receiver) {
		if (ConfigUtils.IsConfigValid()) {
			receiver.ConfigLoadComplete();
		}else {
			if (loading) {
				mConfigReceiver = receiver;
			} else {
				mConfigReceiver = receiver;
				StartLoader();
			}
		}
		return !loading;
	}

	@Override
	public void cancelrequestconfig(ConfigReceiver receiver) {
		// Clears the receiver only if it is the one passed in, so cancelling a replaced receiver
		// leaves the current one registered.
		if ((mConfigReceiver != null) && mConfigReceiver.equals(receiver)) {
			mConfigReceiver = null;
		}
	}

	@Override
	public void ConfigLoadComplete() {
		loading = false;
		
		if (mConfigReceiver != null)
			mConfigReceiver.ConfigLoadComplete();
	
		mConfigReceiver = null;
	}
	
	@Override
	public void ReceiveConfigError(Exception exp) {
		loading = false;
		toastNetworkError(exp);
		if (mConfigReceiver != null) {
			mConfigReceiver.ReceiveConfigError(exp);
			mConfigReceiver = null;
		}
	}
	
	/**
	 * Builds a toast per exception kind, adding the HTTP status or EPG result code. Other
	 * exception types, or a null context, show nothing.
	 */
	private void toastNetworkError(Exception ex){
		// Toast there.
		if (mAppContext != null) {
			if (ex instanceof IOException) {
				IOException e = (IOException)ex;
				Toast.makeText(mAppContext, mAppContext.getText(R.string.server_error) + e.getMessage(), Constants.TOAST_DURATION).show();
			} else if (ex instanceof HttpException) {
				HttpException e = (HttpException) ex;
				String msg = "" + mAppContext.getText(R.string.server_error) 
					+ e.getStatusLine().getStatusCode() + " "
					+ e.getStatusLine().getReasonPhrase()
					+ ": " + e.getMessage();
				Toast.makeText(mAppContext, msg, Constants.TOAST_DURATION).show();
			} else if (ex instanceof EpgResultError) {
				EpgResultError e = (EpgResultError) ex;
				String msg = mAppContext.getText(R.string.server_error) 
						+ " Code=" + e.getResultCode()
						+ " " + e.getMessage();
				Toast.makeText(mAppContext, msg, Constants.TOAST_DURATION).show();
			}
		}
	}

}
