/*
 * Opens BrowserActivity through an ACTION_VIEW intent and checks both toolbar styles that the
 * static ProductConfig.toolbarStyle selects. Style 1 covers navigation, refresh, home and
 * add-to-home, while style 0 covers favourites, comments, sharing and the text-size and brightness
 * popups. Link handling is driven through the WebViewClient and DownloadListener that the activity
 * installs on its WebView. The helpers open, assertShown, next and popup, and the PAGE constant,
 * are also used by the other tests in this package. Static settings a test changes are put back
 * after each test.
 */
package com.sellara.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.sellara.BrowserActivity;
import com.sellara.CommentActivity;
import com.sellara.MainActivity;
import com.sellara.MicroSite;
import com.sellara.Provider.CollectionTable;
import com.sellara.Provider.RecommendedTable;
import com.sellara.StandInTest;
import com.sellara.VideoActivity;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.res.ProductConfig;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** A11: the in-app browser, with each of its two toolbars. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest extends StandInTest {
	/**
	 * The page every browser test starts on, also used by the other tests in the package.
	 */
	static final String PAGE = "http://127.0.0.1/site/a.html";

	@After
	public void restoreToolbar() {
		// toolbarStyle and Inc_Mode are static and outlive the activity, so a value set by one
		// test would otherwise carry into the next; toolbarOneNavigatesAndAddsThePageToHome sets
		// neither and relies on style 1.
		ProductConfig.toolbarStyle = "1";
		com.sellara.Config.ConfigLocal.Inc_Mode = false;
	}

	/** opens url as the app's screens do, and shows the toolbar with its arrow button */
	public static BrowserActivity open(String url) {
		// currentBrowser is static and would still hold the activity of an earlier open, and
		// several tests open more than one browser.
		BrowserActivity.currentBrowser = null;
		BrowserActivity b = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		// Runs the work posted to the main looper during setup before the toolbar is touched.
		shadowOf(Looper.getMainLooper()).idle();
		// The toolbar is shown through the arrow button; callers click toolbar buttons only after
		// this assertion has passed.
		b.findViewById(R.id.hide_show).performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.id.browser_toolbar).getVisibility());
		return b;
	}

	/**
	 * Uses each view's resource entry name as the failure message, so a wrong visibility names the
	 * view.
	 */
	static void assertShown(BrowserActivity b, int visibility, int... ids) {
		for (int id : ids)
			assertEquals(b.getResources().getResourceEntryName(id), visibility, b.findViewById(id).getVisibility());
	}

	/**
	 * Takes the next intent from the application's queue of started activities; each call consumes
	 * one, and null means none is left.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Read again after every click, because a click can replace the latest popup window with a new
	 * one.
	 */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void toolbarOneNavigatesAndAddsThePageToHome() throws Exception {
		BrowserActivity b = open(PAGE);
		WebView web = (WebView) b.findViewById(R.id.web_view);
		ShadowWebView sw = shadowOf(web);
		// The intent's data URL is what the WebView loads first.
		assertEquals(PAGE, sw.getLastLoadedUrl());
		assertShown(b, View.VISIBLE, R.id.home, R.id.back, R.id.forward, R.id.add2home, R.id.refresh);
		assertShown(b, View.GONE, R.id.comments, R.id.collect, R.id.page_setting, R.id.popmore);

		EditText address = (EditText) b.findViewById(R.id.address);
		address.setText("127.0.0.1/site/b.html");
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		String pageB = "http://127.0.0.1/site/b.html";
		assertEquals(pageB, sw.getLastLoadedUrl());

		// the engine's history of the two pages
		sw.pushEntryToHistory(PAGE);
		// ShadowWebView keeps its own history, filled by pushEntryToHistory and not by loads; with
		// PAGE then pageB in it, back moves getUrl to PAGE and forward returns it to pageB.
		sw.pushEntryToHistory(pageB);
		b.findViewById(R.id.back).performClick();
		assertEquals(PAGE, web.getUrl());
		b.findViewById(R.id.forward).performClick();
		assertEquals(pageB, web.getUrl());
		// Refresh reloads exactly once and also switches the cache mode to LOAD_NO_CACHE.
		b.findViewById(R.id.refresh).performClick();
		assertEquals(1, sw.getReloadInvocations());
		assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());

		// After forward, the current page is pageB, so that is the row add-to-home is expected to
		// write, with a UserDefined source and a screenshot file.
		b.findViewById(R.id.add2home).performClick();
		assertEquals(b.getString(R.string.add_to_homepage), ShadowToast.getTextOfLatestToast());
		Cursor c = app.getContentResolver().query(RecommendedTable.CONTENT_URI, null, "site_url=?", new String[] { pageB }, null);
		assertTrue(c.moveToFirst());
		assertEquals(MicroSite.Source.UserDefined.ordinal(), c.getInt(c.getColumnIndex("source")));
		assertTrue(new File(Uri.parse(c.getString(c.getColumnIndex("icon"))).getPath()).length() > 0);
		c.close();

		// a tap on the page hides the toolbar again
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A single ACTION_DOWN at (10, 10) hides the toolbar, and the arrow returns so it can be
		// shown again.
		assertShown(b, View.GONE, R.id.browser_toolbar);
		assertShown(b, View.VISIBLE, R.id.hide_show);

		b.findViewById(R.id.home).performClick();
		Intent home = next();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Compared for equality, so CLEAR_TOP must be the only flag set on the home intent.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
	}

	/**
	 * Counts CollectionTable rows for url; the toggle below expects 1 and then 0.
	 */
	private int collected(String url) {
		Cursor c = app.getContentResolver().query(CollectionTable.CONTENT_URI, null, "url=?", new String[] { url }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void toolbarZeroCollectsCommentsSharesAndSetsThePage() throws Exception {
		// Set before open: the button set asserted right after is the one for style 0.
		ProductConfig.toolbarStyle = "0";
		BrowserActivity b = open(PAGE);
		WebView web = (WebView) b.findViewById(R.id.web_view);
		assertShown(b, View.VISIBLE, R.id.comments, R.id.collect, R.id.page_setting, R.id.share);
		assertShown(b, View.GONE, R.id.home, R.id.back, R.id.forward, R.id.add2home, R.id.refresh, R.id.popmore);

		// Collect toggles: the first click adds the page with one toast, and the second removes it
		// with another.
		b.findViewById(R.id.collect).performClick();
		assertEquals(b.getString(R.string.collect_successfully), ShadowToast.getTextOfLatestToast());
		assertEquals(1, collected(PAGE));
		b.findViewById(R.id.collect).performClick();
		assertEquals(b.getString(R.string.cancel_collect), ShadowToast.getTextOfLatestToast());
		assertEquals(0, collected(PAGE));

		b.findViewById(R.id.comments).performClick();
		Intent comments = next();
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(PAGE, comments.getStringExtra("CurrentURL"));

		b.findViewById(R.id.share).performClick();
		// Share starts a chooser, and the ACTION_SEND intent travels inside it as EXTRA_INTENT.
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" : " + PAGE));

		// The text size takes effect only after size_config is pressed; large then gives a zoom of
		// 140.
		b.findViewById(R.id.page_setting).performClick();
		popup().findViewById(R.id.setting_text).performClick();
		popup().findViewById(R.id.textsize_large).performClick();
		popup().findViewById(R.id.size_config).performClick();
		assertEquals(140, web.getSettings().getTextZoom());

		b.findViewById(R.id.page_setting).performClick();
		popup().findViewById(R.id.setting_luminance).performClick();
		SeekBar bar = (SeekBar) popup().findViewById(R.id.luminance);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// The listener is called by hand around setProgress, as a drag would call it; progress 50
		// ends as a window brightness of 0.5.
		l.onStartTrackingTouch(bar);
		bar.setProgress(50);
		l.onStopTrackingTouch(bar);
		assertEquals(0.5f, b.getWindow().getAttributes().screenBrightness, 0.001f);

		// both settings hold for the next page opened
		BrowserActivity again = open(PAGE);
		// A new activity starts with both the zoom and the brightness that were last chosen.
		assertEquals(140, ((WebView) again.findViewById(R.id.web_view)).getSettings().getTextZoom());
		assertEquals(0.5f, again.getWindow().getAttributes().screenBrightness, 0.001f);

		// 跟随系统 holds for the next page, at the system's brightness (none set here: full)
		again.findViewById(R.id.page_setting).performClick();
		popup().findViewById(R.id.setting_luminance).performClick();
		popup().findViewById(R.id.cb).performClick();
		// A third browser is opened only after the checkbox is ticked, so it starts under the
		// follow-system setting.
		BrowserActivity third = open(PAGE);
		assertEquals(1f, third.getWindow().getAttributes().screenBrightness, 0.001f);
		third.findViewById(R.id.page_setting).performClick();
		popup().findViewById(R.id.setting_luminance).performClick();
		// The checkbox keeps its ticked state in the new activity's popup.
		assertTrue(((CheckBox) popup().findViewById(R.id.cb)).isChecked());
		// 跟随系统 off again: the brightness set by hand comes back
		popup().findViewById(R.id.cb).performClick();
		assertEquals(0.5f, open(PAGE).getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void addToHomeTakesAShorterPictureInLandscape() throws Exception {
		BrowserActivity b = open(PAGE);
		WebView web = (WebView) b.findViewById(R.id.web_view);
		// With w640dp-h360dp the bound is width * 9 / 16 in integer arithmetic, so a width of 640
		// needs a height below 360; the message reports the actual size on failure.
		assertTrue(web.getWidth() + "x" + web.getHeight(), web.getHeight() < web.getWidth() * 9 / 16);
		b.findViewById(R.id.add2home).performClick();
		assertEquals(b.getString(R.string.add_to_homepage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksOpenTheDialerTheVideoPlayerAndDownloads() throws Exception {
		BrowserActivity b = open(PAGE);
		WebView web = (WebView) b.findViewById(R.id.web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// true means the browser handles the tel: link itself, passing the same URI on in an
		// ACTION_VIEW intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
		Intent tel = next();
		assertEquals(Intent.ACTION_VIEW, tel.getAction());
		assertEquals("tel:10086", tel.getDataString());

		// A .smil address is passed to VideoActivity with "SMIL:" put in front; this call's return
		// value is not checked.
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1/v/movie.smil");
		Intent video = next();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("SMIL:http://127.0.0.1/v/movie.smil", video.getStringExtra("movie_url"));

		// false leaves an ordinary page to the WebView, and no activity is started.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1/site/c.html"));
		assertNull(next());

		// The download URL is passed on as the started intent's data; the empty user agent and
		// disposition are accepted.
		shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/f/app.apk", "", "", "application/octet-stream", 10);
		assertEquals("http://127.0.0.1/f/app.apk", next().getDataString());
	}
}
