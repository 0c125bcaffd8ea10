/*
 * Drives the mode-choice screens and the company choice, checking what each one writes to the
 * "Launch" prefs and which screen is started next. The keys read are IS_FIRST_LAUNCH,
 * APPLICATION_MODE, DEFAULT_COMPANY, INC_MODE and SPLASH. APPLICATION_MODE is 0 for the mall and 1
 * for a company. The last test starts from a saved private company through SplashActivity,
 * switches back to the mall first through More and WelcomeActivity and then through
 * PerferenceActivity, and checks the browser's home and More buttons after each switch.
 */
package com.sellara.app;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellara.BrowserActivity;
import com.sellara.Config;
import com.sellara.MainActivity;
import com.sellara.MoreActivity;
import com.sellara.PerferenceActivity;
import com.sellara.SelectCompanyActivity;
import com.sellara.SplashActivity;
import com.sellara.WelcomeActivity;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A4, A5: the mode choice (WelcomeActivity, PerferenceActivity) and the company choice. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceTest extends AppTest {

	private SharedPreferences launch() {
		// Mode 0 is the private prefs file of the app, the same file SplashActivity and
		// ConfigUtils are checked against here.
		return app.getSharedPreferences("Launch", 0);
	}

	@Test
	public void welcomeChoosesTheMallOrACompany() {
		// Set before the screen starts so the welcome screen behaves as on a first run; choosing
		// the mall must then clear this flag in the prefs.
		Config.ConfigLocal.IsFirstLunch = true;
		WelcomeActivity w = start(WelcomeActivity.class, null);
		TextView mall = (TextView) w.findViewById(R.id.qamll);
		assertEquals("SellaRa欢迎您", mall.getText().toString());
		mall.performClick();
		assertTrue(w.isFinishing());
		assertFalse(launch().getBoolean("IS_FIRST_LAUNCH", true));
		assertEquals(0, launch().getInt("APPLICATION_MODE", -1));
		assertNext(MainActivity.class);

		start(WelcomeActivity.class, null).findViewById(R.id.select_company).performClick();
		// The flags are compared by equality, so NO_HISTORY must be the only flag on the intent.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, assertNext(SelectCompanyActivity.class).getFlags());

		// back: to the main screen once the first run is over, else the app closes
		start(WelcomeActivity.class, null).onBackPressed();
		assertNext(MainActivity.class);
		Config.ConfigLocal.IsFirstLunch = true;
		start(WelcomeActivity.class, null).onBackPressed();
		// On a first run, back starts no screen at all.
		assertNull(next());

		// a server in site mode offers no mall
		Config.ConfigOnServer.ServerMode = 0;
		assertEquals(View.GONE, start(WelcomeActivity.class, null).findViewById(R.id.qamll).getVisibility());
	}

	@Test
	public void perferenceSavesTheMallOrOpensTheCompanyChoice() {
		PerferenceActivity p = start(PerferenceActivity.class, null);
		p.findViewById(R.id.btnMall).performClick();
		assertTrue(p.isFinishing());
		assertEquals(0, launch().getInt("APPLICATION_MODE", -1));
		assertNull(next());
		start(PerferenceActivity.class, null).findViewById(R.id.btnEnterprise).performClick();
		assertNext(SelectCompanyActivity.class);
	}

	@Test
	public void aChosenCompanyIsSavedAndOpened() throws Exception {
		// The company list comes from the loaded channels, so the config must be in before the
		// screen opens.
		loadConfig();
		Config.ConfigLocal.IsFirstLunch = true;
		SelectCompanyActivity a = start(SelectCompanyActivity.class, null);
		EditText input = (EditText) a.findViewById(R.id.keyword_input);
		final ListView list = (ListView) a.findViewById(R.id.search_result_list);
		// Enter on no text lists every company, a page at a time
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// 30 rows is the first page of the companies, not all of them.
		waitFor(() -> list.getAdapter().getCount() == 30);
		// typing searches the companies held
		input.setText("企业5");
		// Of the companies held, only 电子企业5 contains 企业5, so exactly one row remains.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("电子企业5", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// The add-to-home button is hidden in this list, so a tap on the row chooses the company.
		assertEquals(View.GONE, row.findViewById(R.id.add).getVisibility());
		row.performClick();

		assertTrue(a.isFinishing());
		// The chosen company is item 4, the fifth, of channel "103" in the server's EPG data, and
		// its actionUrl becomes the saved default company.
		String site = server.epg.data.getAsJsonObject("contents").getAsJsonArray("103").get(4).getAsJsonObject().get("actionUrl").getAsString();
		assertEquals(1, launch().getInt("APPLICATION_MODE", 0));
		assertEquals(site, launch().getString("DEFAULT_COMPANY", ""));
		// its description says "private"
		assertTrue(launch().getBoolean("INC_MODE", false));
		assertFalse(Config.ConfigLocal.IsFirstLunch);
		// The saved splash image is built from Img_Uri_Base and this company's own file.
		assertEquals(Config.ServerConfig.Img_Uri_Base + "/splash/c5.jpg", launch().getString("SPLASH", ""));
		Intent i = assertNext(BrowserActivity.class);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(site, i.getDataString());
	}

	@Test
	public void aServerInSiteModeShowsOnlyTheCompanyNamed() throws Exception {
		loadConfig();
		// Site mode is set after loadConfig, which could otherwise overwrite it.
		Config.ConfigOnServer.ServerMode = 0;
		SelectCompanyActivity a = start(SelectCompanyActivity.class, null);
		final ListView list = (ListView) a.findViewById(R.id.search_result_list);
		// of 服装企业1, 10, 13, 16 and 19 only the one named
		((EditText) a.findViewById(R.id.keyword_input)).setText("服装企业1");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("服装企业1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
	}

	/** a site opened in the browser: the mall's home button, or a private company's More button */
	private void assertBrowsesAs(boolean mall, Intent open) {
		BrowserActivity b = start(BrowserActivity.class, open);
		// In the mall the home button shows and More is gone; for a private company it is the
		// other way round, so both asserts use the same flag.
		assertEquals(mall, b.findViewById(R.id.home).getVisibility() == View.VISIBLE);
		assertEquals(mall, b.findViewById(R.id.popmore).getVisibility() == View.GONE);
	}

	@Test
	public void theMallChosenAfterAPrivateCompanyIsBrowsedAsTheMall() throws Exception {
		Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/site/a.html"));
		// Seeded as a finished first run with a private company saved, so the splash screen goes
		// straight to that company's site.
		launch().edit().putBoolean("IS_FIRST_LAUNCH", false).putInt("APPLICATION_MODE", 1)
				.putString("DEFAULT_COMPANY", "http://127.0.0.1/site/c1.html").putBoolean("INC_MODE", true).commit();
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(s::isFinishing);
		// The browser intent that SplashActivity started is run so the More button below belongs
		// to a real screen.
		BrowserActivity b = start(BrowserActivity.class, assertNext(BrowserActivity.class));
		// Any other site is also browsed in company mode while the private company is saved.
		assertBrowsesAs(false, site);
		// More → switch mode → the mall
		b.findViewById(R.id.popmore).performClick();
		start(MoreActivity.class, assertNext(MoreActivity.class)).findViewById(R.id.user_setting).performClick();
		start(WelcomeActivity.class, assertNext(WelcomeActivity.class)).findViewById(R.id.qamll).performClick();
		assertNext(MainActivity.class);
		assertBrowsesAs(true, site);

		// the same through PerferenceActivity, after a private company chosen again
		ConfigUtils.SaveLauchEnterprise(app, "http://127.0.0.1/site/c1.html", true, "");
		assertBrowsesAs(false, site);
		start(PerferenceActivity.class, null).findViewById(R.id.btnMall).performClick();
		assertBrowsesAs(true, site);
	}
}
