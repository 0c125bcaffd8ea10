/*
 * Feeds a jiankong: link to the browser's WebViewClient and follows the PlaySurface intent it
 * leads to, checking the values the server sent. It then presses the snapshot and record buttons
 * on PlaySurface, checking each by its toast.
 */
package com.sellara.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sellara.BrowserActivity;
import com.sellara.StandInTest;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.monitor.PlaySurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A16: a jiankong: link logs on to the monitor cloud, opens the first camera, takes a snapshot and a recording. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest extends StandInTest {

	@Test
	public void jiankongLinkPlaysTheFirstCameraWithSnapshotAndRecord() throws Exception {
		BrowserActivity b = BrowserActivityTest.open(BrowserActivityTest.PAGE);
		WebView web = (WebView) b.findViewById(R.id.web_view);
		// true: the browser handles the link itself; the two values after the scheme are joined by
		// an encoded ampersand, %26.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "jiankong:13800000000%26123456"));
		final Intent[] play = { null };
		// next() consumes each intent it returns, so the array keeps the first one found and later
		// checks do not read the queue again.
		waitFor(() -> play[0] != null || (play[0] = BrowserActivityTest.next()) != null);
		assertEquals(PlaySurface.class.getName(), play[0].getComponent().getClassName());
		assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
		assertEquals("p1", play[0].getStringExtra("playID"));
		assertEquals("d1", play[0].getStringExtra("Devid"));
		assertEquals("127.0.0.1", play[0].getStringExtra("playAddress"));
		// Address, port, play id and device id all come from the server's reply.
		assertEquals(554, play[0].getIntExtra("playport", 0));

		PlaySurface p = Robolectric.buildActivity(PlaySurface.class, play[0]).setup().get();
		p.findViewById(R.id.zp).performClick();
		waitFor(() -> "抓拍成功".equals(ShadowToast.getTextOfLatestToast()));
		// Record is pressed twice, to start and then stop; the toast comes after the second press.
		p.findViewById(R.id.lx).performClick();
		p.findViewById(R.id.lx).performClick();
		waitFor(() -> "录像成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
