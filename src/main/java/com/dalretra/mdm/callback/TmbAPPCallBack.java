/*
 * Handles app start-up for the page. InitApp stores the app ID in a static field and then calls
 * App.cbInitApp() in the WebView. The constructor stores the files directory path in a static
 * field, so each new instance overwrites the value seen by every other caller.
 */
package com.dalretra.mdm.callback;

import android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.WebViewUtil;

@SuppressLint({ "SetJavaScriptEnabled" })
public class TmbAPPCallBack{
	private WebView mWebView;
	public TmbAPPCallBack(WebView webview,Context context){
		mWebView = webview;
		DataFolderPath = context.getFilesDir().getAbsolutePath();
	}
	public static String CurrentAppID = "";
	
	public static String DataFolderPath = "";
	
	public void InitApp(String appid,String type) {
		CurrentAppID = appid;
		WebViewUtil.executeJS(getAPPScript("cbInitApp"), mWebView);
	}
	
	public String getAPPScript(String method) {
		// For "cbInitApp" this yields the prefix followed by "App.cbInitApp();".
		return new StringBuilder(Constants.JS_OBJECT_PREFIX).append("App").append(".").append(method).append("();").toString();
	}
}
