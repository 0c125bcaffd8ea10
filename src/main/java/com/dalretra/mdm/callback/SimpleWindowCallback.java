/*
 * Exposes a SimpleWindow to page script. alert and confirm are posted to the UI thread through
 * ActivityUtil.runOnUIThread, while actionSheet and toast call the window on the caller's thread.
 * openHttp passes requests to a TmbXmlHttpMgr and logs any exception rather than rethrowing it, so
 * the caller gets no sign of failure. log and sendLog both write debug log entries.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.component.SimpleWindow;
import com.dalretra.mdm.component.TmbXmlHttpMgr;
import com.dalretra.mdm.util.ActivityUtil;
import com.dalretra.mdm.util.LogUtil;

public class SimpleWindowCallback extends BaseCallback {	
	private Context mContext = null;
	private WebView mWebView = null;
	private SimpleWindow mSimpleWindow = null;
	private static final String TAG = SimpleWindowCallback.class.getSimpleName();
	/**
	 * Field initializers run after the super constructor, so the inherited context is already set
	 * when the manager is built.
	 */
	final TmbXmlHttpMgr mTmbXmlHttpMgr = new TmbXmlHttpMgr(context);
	
	public SimpleWindowCallback(SimpleWindow mSimpleWindow) {
		
		// The context and WebView handed to the base class both come from the window, so the
		// window must be fully built first.
		super(mSimpleWindow.getContext(), mSimpleWindow.GetWebView());
		this.mSimpleWindow = mSimpleWindow;
	}	
	
	public void actionSheet(String inTitle ,String inCancel ,
			String[] inButtonLabels){
		mSimpleWindow.actionSheet(inTitle, inCancel, inButtonLabels);
	}
	
	/**
	 * Short form with an empty title and an "ok" button.
	 */
	public void alert(String inMessage){
		ActivityUtil.runOnUIThread(context, new Runnable() {
			public void run() {
				mSimpleWindow.alert("", inMessage, "ok");
			}
		});
	}
	
	public void alert(final String inTitle, final String inMessage, final String inButtonLable){
		ActivityUtil.runOnUIThread(context, new Runnable() {
			public void run() {
				mSimpleWindow.alert(inTitle, inMessage, inButtonLable);
			}
		});
	}
	
	public void confirm(String inTitle, String inMessage,
			String[] inButtonLables){
		ActivityUtil.runOnUIThread(context, new Runnable() {
			public void run() {
				mSimpleWindow.confirm(inTitle, inMessage, inButtonLables);
			}
		});
	}
	
	public void evaluateScript(String inWindowName, String inType, String inScript){
	}
	
	public void log(String message) {
		LogUtil.d(TAG, message);
	}	
	
	public void openHttp(int method,String url,String data,int timeout){
		try {
			mTmbXmlHttpMgr.open(method,url,data,timeout);
		}catch(Exception e) {
			// Only the message is logged; nothing is reported back to the page.
			LogUtil.e(TAG, "网络存在异常,"+e.getMessage());
		}
	}
	
	public void sendLog(String inLog) {
		log(inLog);
	}
	
	public void toast(String message, int duration, String position, int style) {
		mSimpleWindow.toast(message, duration, position, style);
		
	}
}
