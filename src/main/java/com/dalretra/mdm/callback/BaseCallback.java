/*
 * Base for the callback classes, holding the context and WebView that subclasses share; the
 * two-argument constructor sets the context through the one-argument constructor, then stores the
 * WebView.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.webkit.WebView;

/**
 * Callback基类
 */
public class BaseCallback {
	/** 上下文 */
	protected Context context;
	/** Webview */
	protected WebView currentWebView;

	/**
	 * 
	 * @param inContext
	 *            上下文
	 * @param inCurrentWebView
	 *            Webview
	 */
	public BaseCallback(Context inContext, WebView inCurrentWebView) {
		this(inContext);
		currentWebView = inCurrentWebView;
	}

	public BaseCallback(Context inContext) {
		context = inContext;
	}
}
