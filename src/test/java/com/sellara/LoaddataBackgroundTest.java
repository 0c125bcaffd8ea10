/*
 * Tests LoaddataBackground against StandInServer. loadConfig from StandInTest runs the start-up
 * config load, and the tests then check static Config fields, the Data and ChannelID shared
 * preferences, toasts, or the provider tables. Some tests edit server.epg.data or stop the server
 * beforehand so the server answers wrongly or not at all. loadAll starts the four content loaders
 * and waits until each has delivered its last page and stored data version 7, so later assertions
 * see a finished load.
 */
package com.sellara;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.sellara.Provider.CategoryPicTable;
import com.sellara.Provider.CompanyTable;
import com.sellara.Provider.RecommendedTable;
import com.sellara.epg.HttpException;
import com.sellara.loaddata.EpgResultError;
import com.sellara.loaddata.LoaddataBackground;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A1, A6, A17: the start-up config load, the About/manual text and the four content loaders. */
@RunWith(RobolectricTestRunner.class)
public class LoaddataBackgroundTest extends StandInTest {

	@Test
	public void configLoadSetsChannelsAndArticleItems() throws Exception {
		assertTrue(loadConfig().complete);
		assertEquals("101", Config.ChannelID.Advertisement);
		assertEquals("103", Config.ChannelID.Company);
		assertEquals("105", Config.ChannelID.Artical);
		assertEquals("7", Config.ConfigOnServer.DataVersion);
		assertEquals(1, Config.ConfigOnServer.ServerMode);
		assertEquals(Config.ServerConfig.Img_Uri_Base + "/splash/mall.jpg", Config.ConfigLocal.splash_for_mode_mall);
		assertEquals("contentView.do?contentId=manual", Config.ConfigOnServer.UserManualUrl);
		assertEquals("1.0.0", Config.ConfigOnServer.AppVersion);
		// The category channel id is checked in the ChannelID preferences rather than in a Config
		// field.
		assertEquals("104", app.getSharedPreferences("ChannelID", 0).getString("CATEGORY_CHANNEL_ID_NAME", ""));
	}

	@Test
	public void configErrorsReachTheReceiver() throws Exception {
		// With the third channels entry removed, the config answer fails with result code -1,
		// which arrives both as an EpgResultError and in a toast.
		server.epg.data.getAsJsonArray("channels").remove(2);
		Receiver r = loadConfig();
		assertEquals("-1", ((EpgResultError) r.error).getResultCode());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Code=-1"));

		// With the server stopped, the connection fails and reaches the receiver as an
		// IOException.
		server.stop();
		r = loadConfig();
		assertTrue(r.error instanceof IOException);
	}

	@Test
	public void aboutAndManualTextComeFromTheirContentViews() throws Exception {
		loadConfig();
		LoaddataBackground.Instance().StartLoadConfigEx(app);
		final SharedPreferences data = app.getSharedPreferences("Data", 0);
		// This load counts as done once it stores data version 7 as ConfigExDataVersion.
		waitFor(() -> "7".equals(data.getString("ConfigExDataVersion", "")));
		assertEquals("<h1>SellaRa</h1><p>企业微站商城</p>", Config.ConfigLocal.AboutText);
		assertEquals("先选择企业，再浏览微站。", data.getString("User_Manual_Txt", ""));

		// a path the server doesn't know: HTTP 404, told with its status and url
		Config.ConfigOnServer.AboutUrl = "gone.do";
		// Cleared so that the version stored by the first run no longer matches the server's.
		Config.ConfigLocal.ConfigExDataVersion = "";
		LoaddataBackground.Instance().StartLoadConfigEx(app);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Expected toast: the server_error string, then the status, then the full url, built from
		// Img_Uri_Base by replacing /img with /epg/gone.do.
		assertEquals(app.getString(com.sellara.XXXXXXXXXX.R.string.server_error) + "404 Not Found: " + Config.ServerConfig.Img_Uri_Base.replace("/img", "/epg/gone.do"),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRequestWithNoLoadRunningStartsOneAndGetsItsAnswer() throws Exception {
		loadConfig();
		String about = Config.ConfigOnServer.AboutUrl;
		// the About load fails once
		Config.ConfigOnServer.AboutUrl = "gone.do";
		LoaddataBackground.Instance().StartLoadConfigEx(app);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// AboutUrl is restored so that the next load can reach the About page.
		Config.ConfigOnServer.AboutUrl = about;
		Config.ChannelID.Advertisement = "";
		final Receiver r = new Receiver();
		// No load is running after the failure, so requestconfig has to start one itself and
		// report completion to r.
		LoaddataBackground.Instance().getConfigLoaderEx().requestconfig(r);
		waitFor(() -> r.complete);
		assertEquals("<h1>SellaRa</h1><p>企业微站商城</p>", Config.ConfigLocal.AboutText);
	}

	private int rows(Uri uri) {
		// Counts every row the provider returns for uri, with no selection.
		Cursor c = app.getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private Got[] loadAll() throws Exception {
		LoaddataBackground b = LoaddataBackground.Instance();
		// Starts the loaders before any request; each of the four Got receivers keeps only its
		// loader's final page.
		b.StrartLoader(app);
		final Got[] got = { new Got(), new Got(), new Got(), new Got() };
		b.getAds().requestdata(got[0]);
		b.getRecommend().requestdata(got[1]);
		b.getCategory().requestdata(got[2]);
		b.getCompany().requestdata(got[3]);
		final SharedPreferences data = app.getSharedPreferences("Data", 0);
		// Delivered data and stored versions are separate signals, so all eight must hold before
		// returning.
		waitFor(() -> got[0].data != null && got[1].data != null && got[2].data != null && got[3].data != null
				&& "7".equals(data.getString("CompanyDataVersion", "")) && "7".equals(data.getString("CategroryDataVersion", ""))
				&& "7".equals(data.getString("AdsDataVersion", "")) && "7".equals(data.getString("RecommendDataVersion", "")));
		return got;
	}

	@Test
	public void fourLoadersFillTheProvider() throws Exception {
		loadConfig();
		Got[] got = loadAll();
		assertEquals(2, app.getSharedPreferences("Data", 0).getInt("AD_COUNT", 0));
		assertEquals("电子周", app.getSharedPreferences("Data", 0).getString("AD_TITLE1", ""));
		// The recommended table gets one row from the server's data.
		assertEquals(1, rows(RecommendedTable.CONTENT_URI));
		// 35 companies over two pages of 30
		assertEquals(35, got[3].data.items.size());
		// Every company from both pages is also a row in CompanyTable.
		assertEquals(35, rows(CompanyTable.CONTENT_URI));
		// category pictures are kept only when a category has their name
		assertEquals(2, got[2].data.items.size());
		assertEquals(1, got[2].data.items.get(0).CategoryID);
		assertEquals(21, got[2].data.items.get(1).CategoryID);
		assertEquals(2, rows(CategoryPicTable.CONTENT_URI));
	}

	@Test
	public void loadersReadTheStoreWhileTheDataVersionHolds() throws Exception {
		loadConfig();
		loadAll();
		// With the local DataVersion equal to the server's 7, the loaders read the stored rows
		// instead of fetching.
		Config.ConfigLocal.DataVersion = "7";
		// DestroyLoader here, followed by the StrartLoader inside loadAll, gives new loaders over
		// the same store.
		LoaddataBackground.Instance().DestroyLoader();
		server.epg.data.getAsJsonObject("contents").getAsJsonArray("103").remove(0);
		// The server now holds one company fewer, yet the count stays 35, so the list came from
		// the provider.
		assertEquals(35, loadAll()[3].data.items.size());
	}
}
