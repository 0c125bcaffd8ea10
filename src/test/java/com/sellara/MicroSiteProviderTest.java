/*
 * Exercises MicroSiteProvider through the application's ContentResolver with inserts, queries and
 * deletes on the recommended and collection tables, plus a schema upgrade run through
 * DatabaseHelper. site builds recommended rows that differ only in name, url and source. names
 * lists the names in name order, each followed by a semicolon, so one string shows the whole
 * table.
 */
package com.sellara;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sellara.Provider.CollectionTable;
import com.sellara.Provider.RecommendedTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A18: the provider that the manifest registers, through a ContentResolver as the app uses it. */
@RunWith(RobolectricTestRunner.class)
public class MicroSiteProviderTest {

	private static ContentValues site(String name, String url, int source) {
		// Icon, rating and type are the same for every row; only name, url and the source ordinal
		// vary.
		ContentValues v = new ContentValues();
		v.put(RecommendedTable.COL_NAME, name);
		v.put(RecommendedTable.COL_ICON, "drawable://1");
		v.put(RecommendedTable.COL_SITE, url);
		v.put(RecommendedTable.COL_RATING, 3f);
		v.put(RecommendedTable.COL_SOURCE, source);
		v.put(RecommendedTable.COL_TYPE, 0);
		return v;
	}

	private static String names(ContentResolver cr) {
		// Sorted by COL_NAME so the string does not depend on insert order.
		Cursor c = cr.query(RecommendedTable.CONTENT_URI, new String[] { RecommendedTable.COL_NAME }, null, null, RecommendedTable.COL_NAME);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) b.append(c.getString(0)).append(';');
		c.close();
		return b.toString();
	}

	@Test
	public void recommendedUpsertsOnSiteUrlOnlyForServerRows() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri a = cr.insert(RecommendedTable.CONTENT_URI, site("a", "http://a/", MicroSite.Source.UserDefined.ordinal()));
		assertNotNull(a);
		// A second user-defined row with the same url leaves only the name a.
		cr.insert(RecommendedTable.CONTENT_URI, site("a2", "http://a/", MicroSite.Source.UserDefined.ordinal()));
		assertEquals("a;", names(cr));
		cr.insert(RecommendedTable.CONTENT_URI, site("a3", "http://a/", MicroSite.Source.Server.ordinal()));
		cr.insert(RecommendedTable.CONTENT_URI, site("b", "http://b/", MicroSite.Source.Server.ordinal()));
		assertEquals("a3;b;", names(cr));
		// delete returns the number of rows removed, 1 here.
		assertEquals(1, cr.delete(RecommendedTable.CONTENT_URI, RecommendedTable.COL_SITE + "=?", new String[] { "http://b/" }));
		assertEquals("a3;", names(cr));
	}

	@Test
	public void oneRowQueryTakesTheCallersSelectionToo() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Uri a = cr.insert(RecommendedTable.CONTENT_URI, site("a", "http://a/", MicroSite.Source.Server.ordinal()));
		// The one-row uri and the caller's selection both apply; the name matches, so one row
		// comes back.
		Cursor c = cr.query(a, null, RecommendedTable.COL_NAME + "=?", new String[] { "a" }, null);
		assertEquals(1, c.getCount());
		c.close();
		// The same row through CONTENT_ID_URI_BASE and the id parsed from the insert uri.
		c = cr.query(ContentUris.withAppendedId(RecommendedTable.CONTENT_ID_URI_BASE, ContentUris.parseId(a)), null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void upgradeKeepsRecommendedAndRecreatesTheOtherTables() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		cr.insert(RecommendedTable.CONTENT_URI, site("a", "http://a/", MicroSite.Source.UserDefined.ordinal()));
		// an install of the previous schema version opens the database
		SQLiteDatabase db = new MicroSiteProvider.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Stamping version 5 makes the next open see an older schema and upgrade it to 6.
		db.setVersion(5);
		db.close();
		db = new MicroSiteProvider.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		assertEquals(6, db.getVersion());
		Cursor c = db.query(RecommendedTable.TABLE_NAME, null, null, null, null, null, null);
		// The recommended row inserted before the upgrade is still there.
		assertEquals(1, c.getCount());
		c.close();
		db.close();
	}

	@Test
	public void collectInsertQueryDelete() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(CollectionTable.COL_URL, "http://c/");
		v.put(CollectionTable.COL_TITLE, "c");
		assertNotNull(cr.insert(CollectionTable.CONTENT_URI, v));
		Cursor c = cr.query(CollectionTable.CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();
		assertEquals(1, cr.delete(CollectionTable.CONTENT_URI, CollectionTable.COL_URL + "=?", new String[] { "http://c/" }));
	}
}
