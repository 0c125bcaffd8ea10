/*
 * Tests SearchCompanyLoader before the company list is loaded, so every result comes from the
 * server. It runs one keyword search and one category search, then a search that fails while the
 * server is down, followed by one that succeeds after the server restarts.
 */
package com.sellara;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;

import com.sellara.loaddata.ContentItem;
import com.sellara.loaddata.LoaddataBackground;
import com.sellara.loaddata.SearchCompanyLoader;
import com.sellara.stub.StandInServer;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A8, A9: company search on the server (SearchCompanyLoader → loader 13 → SearchLoader) by keyword and by category. */
@RunWith(RobolectricTestRunner.class)
public class SearchCompanyLoaderTest extends StandInTest {

	private SearchCompanyLoader start() {
		// the company list is not in yet, so searches go to the server
		LoaddataBackground.Instance().StrartLoader(app);
		return LoaddataBackground.Instance().getSearchCompanyLoader();
	}

	@Test
	public void searchByKeywordAndByCategory() throws Exception {
		loadConfig();
		// A bare FragmentActivity to host the search.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SearchCompanyLoader s = start();
		final Got g = new Got();
		// The keyword search returns false here; its results arrive later through g.
		assertFalse(s.StartSearch("电子", a, g));
		waitFor(() -> g.data != null);
		assertEquals(12, g.data.items.size());
		for (ContentItem c : g.data.items)
			assertTrue(c.Name, c.Name.contains("电子"));

		// Cleared so that the wait sees only the category result.
		g.data = null;
		// 生活 holds 餐饮 and 服装
		s.StartSearch(1, a, g);
		waitFor(() -> g.data != null);
		// Category 1 with its two subcategories gives 23 companies; the third carries its icon as
		// a drawable resource uri.
		assertEquals(23, g.data.items.size());
		assertEquals("drawable://2130837605", g.data.items.get(2).Icon);
	}

	@Test
	public void aFailedSearchLetsTheNextOneThrough() throws Exception {
		loadConfig();
		server.stop();
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SearchCompanyLoader s = start();
		final Got g = new Got();
		s.StartSearch(21, a, g);
		waitFor(() -> g.error != null);
		assertTrue(g.error instanceof IOException);

		// A new server; the same loader must then answer category 21 with 12 companies.
		server = StandInServer.start();
		s.StartSearch(21, a, g);
		waitFor(() -> g.data != null);
		assertEquals(12, g.data.items.size());
	}
}
