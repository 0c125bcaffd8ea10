/*
 * Runs the config load that the start-up would run and waits for the manual text, then builds
 * AboutActivity and UserManualActivity. It reads the HTML each screen gives its WebView through
 * loadDataWithBaseURL.
 */
package com.sellara.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellara.AboutActivity;
import com.sellara.Config;
import com.sellara.StandInTest;
import com.sellara.UserManualActivity;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.LoaddataBackground;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A17: About and the user manual show the texts that the start-up loaded from the EPG server. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends StandInTest {

	@Test
	public void aboutAndManualShowTheirTexts() throws Exception {
		// as SplashActivity loads them before either screen can be opened
		loadConfig();
		// The load runs in the background, so the test waits for the manual text before building
		// either screen.
		LoaddataBackground.Instance().StartLoadConfigEx(app);
		waitFor(() -> Config.ConfigLocal.UserManual.length() > 0);

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("SellaRa 1.0.0", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
		final WebView license = (WebView) about.findViewById(R.id.license);
		// The license view is shown only once its text is loaded; its data is the raw HTML from
		// the server.
		waitFor(() -> license.getVisibility() == View.VISIBLE);
		assertEquals("<h1>SellaRa</h1><p>企业微站商城</p>", shadowOf(license).getLastLoadDataWithBaseURL().data);

		UserManualActivity manual = Robolectric.buildActivity(UserManualActivity.class).setup().get();
		final WebView text = (WebView) manual.findViewById(R.id.user_manual);
		// The manual's view is likewise shown only after its text has been loaded.
		waitFor(() -> text.getVisibility() == View.VISIBLE);
		assertEquals("先选择企业，再浏览微站。", shadowOf(text).getLastLoadDataWithBaseURL().data);
	}
}
