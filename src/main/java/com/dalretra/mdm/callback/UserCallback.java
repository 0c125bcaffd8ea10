/*
 * Reports the login state to the page. GetUserInfo calls User.cbGetUserInfo with '1' and the
 * escaped user name and password when logged in, or with '0' and empty strings otherwise. It uses
 * whatever WebView the holder returns at call time.
 */
package com.dalretra.mdm.callback;

import android.content.Context;

import com.dalretra.mdm.appcalback.UserAppCallback;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.WebViewUtil;

public class UserCallback extends BaseCallback {
	
	UserAppCallback mAppCallback ;
	WebViewHolder mWebViewHolder;

	public UserCallback(Context context, WebViewHolder webViewHolder,UserAppCallback appCallback) {
		super(context);
		this.mWebViewHolder = webViewHolder;
		this.mAppCallback = appCallback;
	}
	
	public void GetUserInfo()
	{
		if(mAppCallback.IsLogin()){
			String user = escapeJs(mAppCallback.GetUser());
			String pwd = escapeJs(mAppCallback.GetPassword());
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "User.cbGetUserInfo('1','"+user+"','"+pwd+"')", mWebViewHolder.GetWebView());

		}else{
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "User.cbGetUserInfo('0','','')", mWebViewHolder.GetWebView());
		}
		
	}

	// 转义后可安全放入单引号包围的JS字符串
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the escapes added afterwards are not doubled again:
		// it's becomes it\'s. A null input gives null, which concatenation turns into the text
		// null.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

}
