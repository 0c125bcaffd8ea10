/*
 * Describes one micro-site entry through public fields: icon, name, site address, a float rating,
 * a description, an incMode flag, a Source saying where the entry came from and a Type drawn from
 * a fixed list of site kinds. The nested enums give Source and Type their allowed values.
 */
package com.sellara;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MicroSite {
	public enum Source {
		Fixed, UserDefined, Server,
	}

	public enum Type {
		Default, Tmall, Taobao, ImageText_Internal, Video_Internal, Overall_Internal, ThreeD_Internal, External,
	}

	/**
	 * An int; assigning it to the float rating field widens it to 3.0f.
	 */
	public static final int DEFAULT_RATING = 3;

	public String icon;
	public String name;
	public String site;
	public float rating;
	public String description;
	public Source source;
	public Type type;
	public boolean incMode;

	/**
	 * Leaves every field at its Java default: null references, a rating of 0 and incMode false.
	 */
	public MicroSite() {
		super();
	}

	public MicroSite(String site) {
		parsefWebPage(this.site);
		this.site = site;
		this.rating = DEFAULT_RATING;
		this.source = Source.UserDefined;
		this.type = Type.Default;
		this.description = "";
	}

	private void parsefWebPage(String site) {
		WebView myWebView = null;
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				Bitmap icon = view.getFavicon();
				Picture vecture = view.capturePicture();
			}
		});
		myWebView.loadUrl("https://www.google.co.in/");

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
			}
		});
		myWebView.loadUrl("https://www.google.co.in/");

		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});
	}
}
