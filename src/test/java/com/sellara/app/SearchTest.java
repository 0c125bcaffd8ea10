/*
 * Covers the category tab, the companies a category lists, the search tab and how searching
 * behaves when the server fails. tab(m, i) switches tab and idles the looper, and enter sets the
 * text and presses Enter. Failures are produced by registering a handler on the server that
 * answers 500 for the path in question.
 */
package com.sellara.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellara.BrowserActivity;
import com.sellara.MainActivity;
import com.sellara.MicroSite;
import com.sellara.Provider.RecommendedTable;
import com.sellara.SearchCategoryActivity;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.LoaddataBackground;
import com.sellara.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A8, A9: a category's companies from the server, and the search tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	private static MainActivity tab(MainActivity m, int i) {
		((FragmentTabHost) m.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		// Idling runs the posted tab change so the new tab's views can be found.
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	private static void enter(EditText input, String text) {
		input.setText(text);
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void aCategoryListsItsCompaniesFromTheServerAndOneIsAddedHome() throws Exception {
		final GridView categories = (GridView) tab(main(), 1).findViewById(R.id.categories);
		waitFor(() -> categories.getAdapter().getCount() == 2);
		// Row 1 is the 电子 category.
		tap(categories, 1);
		Intent i = assertNext(SearchCategoryActivity.class);
		SearchCategoryActivity s = start(SearchCategoryActivity.class, i);
		assertEquals("电子", ((TextView) s.findViewById(R.id.navigation_text)).getText().toString());
		// 电子 (21): every third of the 35 companies
		final ListView list = (ListView) s.findViewById(R.id.search_result_list);
		// 12 rows: every third company starting at 2 up to 35 gives 2, 5, ..., 35, so (35 - 2) / 3
		// + 1 = 12.
		waitFor(() -> list.getAdapter().getCount() == 12);

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("电子企业2", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// Adding shows the add_to_homepage toast and stores the company as a UserDefined site,
		// which the query below reads back.
		row.findViewById(R.id.add).performClick();
		assertEquals(app.getString(R.string.add_to_homepage), ShadowToast.getTextOfLatestToast());
		Cursor c = app.getContentResolver().query(RecommendedTable.CONTENT_URI, null, RecommendedTable.COL_NAME + "=?",
				new String[] { "电子企业2" }, null);
		assertTrue(c.moveToFirst());
		assertEquals(MicroSite.Source.UserDefined.ordinal(), c.getInt(c.getColumnIndex(RecommendedTable.COL_SOURCE)));
		c.close();
	}

	@Test
	public void aKeywordSearchesAnAddressOpensAndNothingListsAll() throws Exception {
		MainActivity m = tab(main(), 2);
		EditText input = (EditText) m.findViewById(R.id.keyword_input);
		final ListView list = (ListView) m.findViewById(R.id.search_result_list);
		// The first page holds 30 companies.
		waitFor(() -> list.getAdapter().getCount() == 30);
		// each change of the text searches: 企业1 and 企业10 to 企业19
		input.setText("企业1");
		// 11 rows: 企业1 plus 企业10 through 企业19.
		waitFor(() -> list.getAdapter().getCount() == 11);
		tap(list, 0);
		assertEquals(Intent.ACTION_VIEW, assertNext(BrowserActivity.class).getAction());

		enter(input, "www.localhost/site.html");
		assertEquals("http://www.localhost/site.html", assertNext(BrowserActivity.class).getDataString());
		// no text: every company again, at once
		enter(input, "");
		// 35 rows: all companies at once, not the 30 of the first page.
		waitFor(() -> list.getAdapter().getCount() == 35);
	}

	@Test
	public void aSearchWorksAfterTheCompanyListFailed() throws Exception {
		loadConfig();
		// From here on the company list request answers 500.
		server.createContext("/epg/contentlist.do", ex -> StandInServer.reply(ex, 500, "text/plain", "down"));
		MainActivity m = tab(start(MainActivity.class, null), 2);
		// told along with the search tab's list
		Got failed = new Got() {
		};
		LoaddataBackground.Instance().getCompany().requestdata(failed);
		// The request's error must have arrived before typing starts.
		waitFor(() -> failed.error != null);

		final ListView list = (ListView) m.findViewById(R.id.search_result_list);
		// typed on while the server still searches 企业1: the last text is searched
		((EditText) m.findViewById(R.id.keyword_input)).setText("企业1");
		((EditText) m.findViewById(R.id.keyword_input)).setText("企业3");
		// 企业3 and 企业30 to 企业35, from the server's search
		waitFor(() -> list.getAdapter().getCount() == 7);
	}

	@Test
	public void aFailedCategorySearchIsTold() throws Exception {
		main();
		// Registered after main(), so the config loads normally and only the category search
		// answers 500.
		server.createContext("/epg/search.do", ex -> StandInServer.reply(ex, 500, "text/plain", "down"));
		Intent i = new Intent(app, SearchCategoryActivity.class).putExtra(SearchCategoryActivity.CATEGORYID_NAME, 1);
		start(SearchCategoryActivity.class, i);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast starts with the server_error text followed by the status code 500.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.server_error) + "500"));
	}
}
