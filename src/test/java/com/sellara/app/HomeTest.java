/*
 * Starts MainActivity after the config is loaded and checks the four tabs against what the loaders
 * bring from the server. On the home tab it checks the site grid with the user's own sites and its
 * edit mode, the ad pager's ten-second turns and its indicator, and the scan entry of the plus
 * menu. Expected addresses are read from the server's EPG JSON with url(channel, i). The class
 * runs in native graphics mode so that drawing gives real pixels, which the ad test compares.
 */
package com.sellara.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sellara.BrowserActivity;
import com.sellara.MainActivity;
import com.sellara.MicroSite;
import com.sellara.Provider.RecommendedTable;
import com.sellara.XXXXXXXXXX.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A6, A7: the main tabs with what the loaders bring, and the home tab: sites, ads, scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {

	private String url(String channel, int i) {
		// Walks the EPG data as contents, then the channel's array, then item i, and reads that
		// item's actionUrl string.
		return server.epg.data.getAsJsonObject("contents").getAsJsonArray(channel).get(i).getAsJsonObject().get("actionUrl").getAsString();
	}

	@Test
	public void tabsShowWhatTheLoadersBring() throws Exception {
		MainActivity m = main();
		FragmentTabHost tabs = (FragmentTabHost) m.findViewById(android.R.id.tabhost);
		// left at once, the home grid's first load perhaps not in yet
		tabs.setCurrentTab(1);
		// Idling the main looper runs the fragment change that setCurrentTab posts, so the new
		// tab's views exist before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(m.getString(R.string.category), tabs.getCurrentTabTag());
		final GridView categories = (GridView) m.findViewById(R.id.categories);
		// Two categories are expected from the server.
		waitFor(() -> categories.getAdapter().getCount() == 2);

		tabs.setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView companies = (ListView) m.findViewById(R.id.search_result_list);
		waitFor(() -> companies.getAdapter().getCount() == 30);

		tabs.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.findViewById(R.id.clear_cache).isShown());

		tabs.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		final GridView sites = (GridView) m.findViewById(R.id.sites);
		final ViewPager ads = (ViewPager) m.findViewById(R.id.pager);
		// The sites adapter is null until the home grid's first load arrives, so it is checked
		// before getCount is called.
		waitFor(() -> sites.getAdapter() != null && sites.getAdapter().getCount() == 1 && ads.getAdapter().getCount() == 2);
	}

	@Test
	public void sitesOpenAndTheUsersOwnAreDeletedInEditMode() throws Exception {
		// The row goes in through the provider before main(), so it loads with the server's sites.
		// Its UserDefined source is what makes it deletable in edit mode.
		ContentValues v = new ContentValues();
		v.put(RecommendedTable.COL_NAME, "我的站");
		v.put(RecommendedTable.COL_ICON, "drawable://" + R.drawable.default_icon);
		v.put(RecommendedTable.COL_SITE, "http://127.0.0.1/mine.html");
		v.put(RecommendedTable.COL_RATING, 3f);
		v.put(RecommendedTable.COL_SOURCE, MicroSite.Source.UserDefined.ordinal());
		v.put(RecommendedTable.COL_TYPE, MicroSite.Type.Taobao.ordinal());
		app.getContentResolver().insert(RecommendedTable.CONTENT_URI, v);
		final GridView sites = (GridView) main().findViewById(R.id.sites);
		// Two sites: the user's own row plus the one recommended site from the server.
		waitFor(() -> sites.getAdapter() != null && sites.getAdapter().getCount() == 2);

		// the user's own first; a long press shows the delete button on it only
		View mine = sites.getAdapter().getView(0, null, sites);
		assertEquals("我的站", ((TextView) mine.findViewById(R.id.name)).getText().toString());
		mine.performLongClick();
		// The view is fetched again after the long press so it shows the edit state the adapter
		// now holds.
		mine = sites.getAdapter().getView(0, null, sites);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.delete_button).getVisibility());
		assertEquals(View.GONE, sites.getAdapter().getView(1, null, sites).findViewById(R.id.delete_button).getVisibility());
		mine.findViewById(R.id.delete_button).performClick();
		waitFor(() -> sites.getAdapter().getCount() == 1);

		// a tap first leaves edit mode, then opens the site
		tap(sites, 0);
		assertNull(next());
		tap(sites, 0);
		Intent i = assertNext(BrowserActivity.class);
		// After the delete, the only site left is item 0 of channel "102".
		assertEquals(url("102", 0), i.getDataString());
		assertEquals("推荐餐厅", i.getStringExtra("SITETITLE"));
	}

	private static Bitmap draw(View v) {
		// The bitmap takes the view's laid-out size, so the view must already be measured with a
		// nonzero size.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	public void adsTurnEveryTenSecondsWithTheirIndicatorAndATapOpensOne() throws Exception {
		MainActivity m = main();
		final ViewPager ads = (ViewPager) m.findViewById(R.id.pager);
		waitFor(() -> ads.getAdapter().getCount() == 2);
		View indicator = m.findViewById(R.id.indicator);
		Bitmap first = draw(indicator);
		// Advancing the looper clock by ten seconds fires one turn, from item 0 to item 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, ads.getCurrentItem());
		// the page slides in as the screen is drawn
		for (int i = 0; i < 20; i++) {
			draw(m.getWindow().getDecorView());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertFalse(first.sameAs(draw(indicator)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// With two ads, the next turn wraps back to item 0.
		assertEquals(0, ads.getCurrentItem());

		// The pager's child order need not follow item order, so the ad is found by its caption.
		for (int i = 0; i < ads.getChildCount(); i++)
			if ("春季新品".equals(((TextView) ads.getChildAt(i).findViewById(R.id.adItemText)).getText().toString()))
				ads.getChildAt(i).findViewById(R.id.adItemView).performClick();
		Intent i = assertNext(BrowserActivity.class);
		assertEquals(url("101", 0), i.getDataString());
		assertEquals("春季新品", i.getStringExtra("SITETITLE"));
	}

	@Test
	public void theScanInThePlusMenuOpensTheCodesAddress() throws Exception {
		MainActivity m = main();
		m.findViewById(R.id.micro_site_additional).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.list_popup);
		View scan = items.getAdapter().getView(0, null, items);
		assertEquals("扫一扫", ((TextView) scan.findViewById(R.id.name)).getText().toString());
		scan.performClick();
		// Picking an entry dismisses the popup before the scanner starts.
		assertFalse(menu.isShowing());
		Intent capture = assertNext(CaptureActivity.class);

		// the camera sees the QR code of a site's address
		String site = url("103", 0);
		// The site address is encoded as a 200 by 200 QR code and painted with black for set
		// modules and white elsewhere.
		BitMatrix code = new QRCodeWriter().encode(site, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				b.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
		File png = new File(app.getCacheDir(), "code.png");
		try (FileOutputStream o = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// The capture intent is given the PNG's file URI as its data before CaptureActivity is
		// built with it.
		CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, new Intent(capture).setData(Uri.fromFile(png))).setup().get();
		// CaptureActivity's result code and intent are handed back to MainActivity as the result
		// of the capture request it made.
		shadowOf(m).receiveResult(capture, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(site, assertNext(BrowserActivity.class).getDataString());
	}
}
