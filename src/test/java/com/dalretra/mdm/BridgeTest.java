package com.dalretra.mdm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.stub.LegacyMediaStore;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts MDMActivity; a bridge method is called on the object the window registered, its result is the JS it loads. */
public abstract class BridgeTest {
	protected MDMActivity activity;
	protected WebView webView;

	@Before
	public void startMDM() {
		Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
		activity = Robolectric.buildActivity(MDMActivity.class).setup().get();
		ViewGroup global = (ViewGroup) activity.findViewById(android.R.id.content);
		webView = (WebView) ((ViewGroup) ((ViewGroup) global.getChildAt(0)).getChildAt(0)).getChildAt(0);
	}

	/** the JS object registered as uex + name */
	@SuppressWarnings("unchecked")
	protected <T> T bridge(String name) {
		return (T) shadowOf(webView).getJavascriptInterface("uex" + name);
	}

	/** the last javascript: URL, once the main looper has run */
	protected String js() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** runs the main looper until cond holds (10 s at most) */
	protected static boolean waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return cond.getAsBoolean();
	}
}
