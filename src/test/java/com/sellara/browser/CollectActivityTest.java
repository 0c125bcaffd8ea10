/*
 * Builds the chain from browser to More to the favourites list by hand, since Robolectric starts
 * no activity by itself. Each started intent is taken from a shadow and built into the next
 * activity, and on the way back each result is handed up with receiveResult. The first test
 * collects two pages in an Inc_Mode browser, opens the older one from the list and deletes the
 * newer one by a long press. The second reaches the list from MainActivity's tab 3 and checks that
 * the chosen favourite becomes a BrowserActivity intent.
 */
package com.sellara.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sellara.BrowserActivity;
import com.sellara.CollectActivity;
import com.sellara.Config;
import com.sellara.MainActivity;
import com.sellara.MoreActivity;
import com.sellara.Provider.CollectionTable;
import com.sellara.StandInTest;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.res.ProductConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A12: the favourites list, reached from an enterprise's browser through More, and from the mall's More tab. */
@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest extends StandInTest {
	/**
	 * A second page, so the list holds two favourites in a known order.
	 */
	static final String PAGE_B = "http://127.0.0.1/site/b.html";

	@After
	public void restore() {
		ProductConfig.toolbarStyle = "1";
		Config.ConfigLocal.Inc_Mode = false;
	}

	/** the list under the title that CollectActivity builds in code */
	private static ListView find(CollectActivity c) {
		// Index 1 ties this to the order of the children; a view added before the list would make
		// the cast fail.
		ViewGroup root = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
		return (ListView) root.getChildAt(1);
	}

	@Test
	public void favouriteOpensInTheBrowserAndOneIsDeleted() throws Exception {
		ProductConfig.toolbarStyle = "0";
		// an enterprise's own browser has More on its toolbar
		Config.ConfigLocal.Inc_Mode = true;
		// With Inc_Mode on, the style 0 toolbar also offers popmore, which this test follows.
		BrowserActivity b = BrowserActivityTest.open(BrowserActivityTest.PAGE);
		b.findViewById(R.id.collect).performClick();
		EditText address = (EditText) b.findViewById(R.id.address);
		address.setText(PAGE_B);
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// PAGE was collected first and PAGE_B second, so PAGE_B is the newer row.
		b.findViewById(R.id.collect).performClick();

		b.findViewById(R.id.popmore).performClick();
		Intent toMore = shadowOf(b).getNextStartedActivity();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, toMore).setup().get();
		more.findViewById(R.id.user_collect).performClick();
		Intent toCollect = shadowOf(more).getNextStartedActivity();
		CollectActivity c = Robolectric.buildActivity(CollectActivity.class, toCollect).setup().get();

		// newest first
		ListView l = find(c);
		// Newest first, so position 1 is PAGE.
		assertEquals(2, l.getAdapter().getCount());
		l.performItemClick(null, 1, 1);
		// The list closes with the chosen URL as its result; More passes it on and closes too; the
		// browser then loads it.
		assertTrue(c.isFinishing());
		shadowOf(more).receiveResult(toCollect, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertTrue(more.isFinishing());
		shadowOf(b).receiveResult(toMore, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		assertEquals(BrowserActivityTest.PAGE, shadowOf((WebView) b.findViewById(R.id.web_view)).getLastLoadedUrl());

		// A fresh list built from the same intent reads the table again after the earlier pick.
		c = Robolectric.buildActivity(CollectActivity.class, toCollect).setup().get();
		l = find(c);
		// A long press on row 0, PAGE_B, opens the delete popup; afterwards PAGE is the only row
		// left in the table.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(0), 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete_mark).performClick();
		assertEquals(1, l.getAdapter().getCount());
		Cursor rows = app.getContentResolver().query(CollectionTable.CONTENT_URI, null, null, null, null);
		assertTrue(rows.moveToFirst());
		assertEquals(BrowserActivityTest.PAGE, rows.getString(rows.getColumnIndex("url")));
		assertEquals(1, rows.getCount());
		rows.close();
	}

	@Test
	public void favouriteFromTheMallsMoreTabOpensInTheBrowser() throws Exception {
		ProductConfig.toolbarStyle = "0";
		// Collects PAGE with the style 0 toolbar, so the list has one entry.
		BrowserActivityTest.open(BrowserActivityTest.PAGE).findViewById(R.id.collect).performClick();
		loadConfig();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Idling lets tab 3's fragment attach before user_collect is looked up in MainActivity.
		shadowOf(Looper.getMainLooper()).idle();
		m.findViewById(R.id.user_collect).performClick();
		// MainActivity opens the list with startActivityForResult, so the intent is taken from the
		// for-result record.
		Intent toCollect = shadowOf(m).getNextStartedActivityForResult().intent;
		CollectActivity c = Robolectric.buildActivity(CollectActivity.class, toCollect).setup().get();
		find(c).performItemClick(null, 0, 0);
		// On the result, MainActivity starts BrowserActivity with the page as its data, taken from
		// the application's queue.
		shadowOf(m).receiveResult(toCollect, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		Intent open = BrowserActivityTest.next();
		assertEquals(BrowserActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(BrowserActivityTest.PAGE, open.getDataString());
	}
}
