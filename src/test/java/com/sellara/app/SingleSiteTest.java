/*
 * Runs start-up in single-site mode. Before the class runs, siteurl is put into PropertiesUtil's
 * cached properties by reflection, so the ProductConfig of this sandbox reads it. The server
 * reports a newer version, so the splash screen shows the update dialog. Declining it finishes the
 * splash screen and opens only the configured site, without loading channels. The site's browser
 * hides home, and its More screen hides the mode switch and the manual.
 */
package com.sellara.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalretra.mdm.util.PropertiesUtil;
import com.sellara.BrowserActivity;
import com.sellara.Config;
import com.sellara.MoreActivity;
import com.sellara.SplashActivity;
import com.sellara.StandInTest;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.ConfigUtils;
import com.sellara.res.ProductConfig;
import com.sellara.stub.StandInServer;

import java.lang.reflect.Field;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A1 in single-site mode (siteurl set). The package named below has no classes: it only gives this
 * class a sandbox of its own, whose ProductConfig is read after siteurl is put into the config.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "com.sellara.app.singlesite")
public class SingleSiteTest extends StandInTest {
	private static final String SITE = "http://127.0.0.1/site/c1.html";

	@BeforeClass
	public static void siteUrl() throws Exception {
		// readValue is called first so the properties are read in before the cached field is
		// fetched and changed.
		PropertiesUtil.readValue("siteurl");
		Field f = PropertiesUtil.class.getDeclaredField("sProperties");
		f.setAccessible(true);
		((Properties) f.get(null)).setProperty("siteurl", "127.0.0.1/site/c1.html");
	}

	@Test
	public void opensOnlyTheSiteAfterTheUpdateCheck() throws Exception {
		assertEquals(SITE, ProductConfig.SiteUrl);
		// The version file answers 9.9.9, so the splash screen finds an update and shows its
		// dialog.
		server.createContext("/" + ProductConfig.DOWNLOAD_FOLDER + "/package/androidversion.txt",
				ex -> StandInServer.reply(ex, 200, "text/plain", "9.9.9\n"));
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs what the negative button posted before checking that the splash screen finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		// no channels are loaded
		assertFalse(ConfigUtils.IsConfigValid());
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(SITE, i.getDataString());
		// The site is passed both as the intent data and as the "url" extra.
		assertEquals(SITE, i.getStringExtra("url"));

		// the site's browser: no home, but More, without the mode switch or the manual
		Config.ConfigLocal.UserManual = "<p>说明</p>";
		BrowserActivity b = Robolectric.buildActivity(BrowserActivity.class, i).setup().get();
		assertEquals(View.GONE, b.findViewById(R.id.home).getVisibility());
		b.findViewById(R.id.popmore).performClick();
		MoreActivity m = Robolectric.buildActivity(MoreActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, m.findViewById(R.id.user_setting).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.user_manual).getVisibility());
	}
}
