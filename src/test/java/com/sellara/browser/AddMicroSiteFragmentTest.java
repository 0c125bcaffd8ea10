/*
 * Drives AddMicroSiteFragment inside a bare FragmentActivity as a user would: typing an address
 * and moving focus away makes the dialog's WebView load it. The test then calls the engine's title
 * and page-finished callbacks itself through the shadow's clients, and checks that OK adds nothing
 * until the screenshot icon is shown. After that, OK writes a RecommendedTable row, which is read
 * back for its title, its UserDefined source and a non-empty icon file.
 */
package com.sellara.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.sellara.AddMicroSiteFragment;
import com.sellara.MicroSite;
import com.sellara.Provider.RecommendedTable;
import com.sellara.StandInTest;
import com.sellara.XXXXXXXXXX.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A19: the add-a-site dialog loads the typed address, takes the page's title and a screenshot icon, then adds the site. */
@RunWith(RobolectricTestRunner.class)
public class AddMicroSiteFragmentTest extends StandInTest {

	@Test
	public void typedSiteIsLoadedAndAddedToHome() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AddMicroSiteFragment f = new AddMicroSiteFragment();
		f.show(host.getSupportFragmentManager(), "add");
		// show() commits the dialog's fragment transaction asynchronously; idling the main looper
		// runs it, so getView below returns the dialog's laid-out view.
		shadowOf(Looper.getMainLooper()).idle();
		View v = f.getView();
		EditText url = (EditText) v.findViewById(R.id.url);
		// The text is typed while url has focus, and focus then moves to the title field; the
		// assertion on the last loaded URL shows the load has happened by then.
		url.requestFocus();
		url.setText(BrowserActivityTest.PAGE);
		v.findViewById(R.id.title).requestFocus();
		WebView web = (WebView) v.findViewById(R.id.web_view);
		assertEquals(BrowserActivityTest.PAGE, shadowOf(web).getLastLoadedUrl());

		// OK before the page is in: nothing yet
		v.findViewById(R.id.ok).performClick();
		// the engine reports the page's title and its end
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "站点A");
		// Robolectric's WebView runs no page, so the test calls the clients the fragment
		// installed: first the title, then the page's end, after which the icon is shown.
		shadowOf(web).getWebViewClient().onPageFinished(web, BrowserActivityTest.PAGE);
		final View icon = v.findViewById(R.id.icon);
		waitFor(() -> icon.getVisibility() == View.VISIBLE);
		// The OK click made before the page finished has still added no row, even now that the
		// icon shows.
		assertEquals(0, count());
		// a reload finishes the page once more: a new screenshot
		shadowOf(web).getWebViewClient().onPageFinished(web, BrowserActivityTest.PAGE);

		// OK now adds the site; the query selects by site_url and reads only the first row it
		// returns.
		v.findViewById(R.id.ok).performClick();
		Cursor c = app.getContentResolver().query(RecommendedTable.CONTENT_URI, null, "site_url=?", new String[] { BrowserActivityTest.PAGE }, null);
		assertTrue(c.moveToFirst());
		assertEquals("站点A", c.getString(c.getColumnIndex("name")));
		assertEquals(MicroSite.Source.UserDefined.ordinal(), c.getInt(c.getColumnIndex("source")));
		// The icon column holds a URI whose path names the screenshot file, so a length above 0
		// means the picture was written.
		assertTrue(new File(Uri.parse(c.getString(c.getColumnIndex("icon"))).getPath()).length() > 0);
		c.close();
	}

	/**
	 * Counts the rows for PAGE, so the early OK can be shown to have added none.
	 */
	private int count() {
		Cursor c = app.getContentResolver().query(RecommendedTable.CONTENT_URI, null, "site_url=?", new String[] { BrowserActivityTest.PAGE }, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
