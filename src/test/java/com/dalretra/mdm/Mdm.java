package com.dalretra.mdm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.util.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helper: MDMActivity opened as PushService's notification opens it, and the JS objects on its windows. */
final class Mdm {

	static MDMActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MDMActivity.class);
		intent.putExtra(Constants.NOTIFICATION_FLAG, Constants.NOTIFICATION_FLAG);
		return Robolectric.buildActivity(MDMActivity.class, intent).setup().get();
	}

	/** the WebView of the window on top: the last page layout in the global layout, its first child */
	static WebView top(Activity activity) {
		ViewGroup global = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (WebView) ((ViewGroup) global.getChildAt(global.getChildCount() - 1)).getChildAt(0);
	}

	/** the object registered on the WebView as "uex" + name */
	@SuppressWarnings("unchecked")
	static <T> T js(WebView view, String name) {
		return (T) shadowOf(view).getJavascriptInterface(Constants.OBJECT_PREFIX + name);
	}

	static String last(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	/**
	 * Runs the main looper one task at a time (background threads post there) and records every URL the view loads,
	 * until one starts with "javascript:uex" + end; fails after 10 s idle.
	 */
	static List<String> until(WebView view, String end) throws InterruptedException {
		List<String> loaded = new ArrayList<String>();
		String seen = last(view);
		for (int waits = 0; waits < 500;) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				Thread.sleep(20);
				waits++;
			}
			String url = last(view);
			if (url != seen) {
				seen = url;
				loaded.add(url);
				if (url.startsWith(Constants.JS_OBJECT_PREFIX + end)) {
					return loaded;
				}
			}
		}
		fail("no " + end + " in " + loaded);
		return loaded;
	}
}
