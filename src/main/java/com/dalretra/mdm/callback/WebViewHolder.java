/*
 * Lets callbacks fetch the current WebView when needed rather than holding one.
 */
package com.dalretra.mdm.callback;

import android.webkit.WebView;

/**
 * 在Callback中使用，通过GetWebView取得WebView对象
 */
public interface WebViewHolder {
	WebView GetWebView();
}
