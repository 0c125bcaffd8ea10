package com.sellara.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import com.sellara.BrowserActivity;
import com.sellara.Config;
import com.sellara.MainActivity;
import com.sellara.StandInTest;
import com.sellara.res.ProductConfig;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * The screens' tests: the app's modes in memory back at their defaults around each test, the
 * screens started as the app starts them, and the next screen that one asks for.
 */
public abstract class AppTest extends StandInTest {
	private static final String TOOLBAR = ProductConfig.toolbarStyle;

	@Before
	@After
	public void defaults() {
		Config.ConfigOnServer.ServerMode = 1;
		Config.ConfigLocal.AppMode = 0;
		Config.ConfigLocal.IsFirstLunch = false;
		Config.ConfigLocal.Inc_Mode = false;
		BrowserActivity.currentBrowser = null;
		ProductConfig.toolbarStyle = TOOLBAR;
	}

	protected <T extends Activity> T start(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** MainActivity as SplashActivity opens it, once the start-up config is loaded */
	protected MainActivity main() throws InterruptedException {
		loadConfig();
		return start(MainActivity.class, null);
	}

	/** the next screen that the app started (null when none) */
	protected Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected Intent assertNext(Class<? extends Activity> c) {
		Intent i = next();
		assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	/** taps row i of a list or grid as it shows it */
	protected static void tap(AdapterView<?> list, int i) {
		list.getAdapter().getView(i, null, list).performClick();
	}
}
