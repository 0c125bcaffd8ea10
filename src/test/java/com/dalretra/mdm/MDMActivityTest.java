/*
 * Builds MDMActivity with no extras and checks, through the WebView's shadow, that it loads the
 * bundled www/index.html. It also checks that a JavaScript interface named "uex" plus each entry
 * of OBJECTS is registered. The WebView is reached three levels below the content view. A back key
 * press on this root window finishes the activity once the main looper has run.
 */
package com.dalretra.mdm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.WindowCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Start: MDMActivity hosts TmbWindow, opens www/index.html from the assets with every bridge object registered. */
@RunWith(RobolectricTestRunner.class)
public class MDMActivityTest {

	/**
	 * Each name is checked with the "uex" prefix, so an object the activity registers but this
	 * list lacks goes unchecked.
	 */
	private static final String[] OBJECTS = { "Window", "App", "WidgetOne", "Widget", "Audio", "Device", "FileMgr", "Net",
			"Call", "SMS", "Shake", "Sqlite", "UploaderMgr", "XmlHttpMgr", "BaiduLocation", "DownloaderMgr", "Player", "User",
			"Camera", "Alarm", "BackgroundService", "BaiduMap", "Game", "ImageBrowser", "DateTime", "Scanner", "UPPay",
			"Share", "Video" };

	@Test
	public void opensIndexWithBridgeAndBackKeyOnRootFinishes() throws Exception {
		MDMActivity activity = Robolectric.buildActivity(MDMActivity.class).setup().get();
		ViewGroup global = (ViewGroup) activity.findViewById(android.R.id.content);
		// The chain runs content view, global layout, first page layout, then its first child, the
		// WebView; a change in that nesting breaks these casts.
		WebView webView = (WebView) ((ViewGroup) ((ViewGroup) global.getChildAt(0)).getChildAt(0)).getChildAt(0);
		ShadowWebView shadow = shadowOf(webView);
		assertEquals("file:///android_asset/www/index.html", shadow.getLastLoadedUrl());
		// Opening the asset proves the file the WebView points at exists in assets; a missing file
		// throws and fails the test.
		activity.getAssets().open("www/index.html").close();
		for (String name : OBJECTS) {
			assertNotNull(name, shadow.getJavascriptInterface("uex" + name));
		}
		assertTrue(shadow.getJavascriptInterface("uexWindow") instanceof WindowCallback);

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idles the main looper so any task posted by the key handler runs before isFinishing is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
