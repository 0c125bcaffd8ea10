/*
 * Drives the ImageBrowser bridge object of a started MDMActivity and checks the
 * ImageBrowseActivity it launches under Robolectric. Each test calls the bridge and takes the
 * intent MDMActivity started from its shadow. It then builds the activity from that intent and
 * polls with await until the image loads reach the views. PNGs are written under
 * StandInServer.FILES and served by a server that is started before each test and stopped after
 * it. Image loads finish off the main thread, so drawables are only asserted after await has idled
 * the main looper.
 */
package com.dalretra.mdm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretra.mdm.activity.ImageBrowseActivity;
import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.ImageBrowseCallback;
import com.dalretra.mdm.view.MDMDialog;
import com.lingshi.JSLib.R;
import com.sellara.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** ImageBrowser opens ImageBrowseActivity on images from the stand-in server, as grid, pager and single image, or on a picture picked from the device. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowserTest {

	/**
	 * Started in setUp and stopped in tearDown for every test; only the first test fetches images
	 * from it over 127.0.0.1.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls done up to 500 times, sleeping 20 ms and then running the queued main-looper tasks
	 * between checks, so work posted by loader threads reaches the views. That gives a budget of
	 * about 10 s before the final assertion fails the test.
	 */
	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// done is called once more even when the loop ended because it became true, so the
		// condition must have no side effects and must stay true once reached.
		assertTrue(done.call());
	}

	@Test
	public void gridPagerAndSingleImageFromTheServer() throws Exception {
		// Writes three PNGs sized 40x30, 41x30 and 42x30, so each file differs, and builds their
		// URLs on the server's port; mkdirs creates the mdm/img folder on first use.
		String[] urls = new String[3];
		for (int i = 0; i < urls.length; i++) {
			File png = new File(StandInServer.FILES, "mdm/img/" + i + ".png");
			png.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", png);
			urls[i] = "http://127.0.0.1:" + StandInServer.port() + "/mdm/img/" + i + ".png";
		}
		MDMActivity mdm = Mdm.start();
		WebView root = Mdm.top(mdm);
		ImageBrowseCallback browser = Mdm.js(root, "ImageBrowser");

		// The call only starts an activity through MDMActivity; nothing is shown until that intent
		// is built into an ImageBrowseActivity below.
		browser.open(urls, "1", 1);
		Intent intent = shadowOf(mdm).getNextStartedActivity();
		assertEquals(ImageBrowseActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric records started activities without launching them, so the test builds
		// ImageBrowseActivity from the captured intent and runs it through setup, which covers
		// create, start and resume.
		final ImageBrowseActivity activity = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
		// the active image loads behind a "loading" box
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof MDMDialog);
		// Waits until the loading dialog has been dismissed; await fails the test if it still
		// shows after about 10 s.
		await(() -> !loading.isShowing());

		final GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// The adapter count equals the number of URLs passed, 3, before any image has loaded;
		// child views and their drawables appear later, hence the await.
		assertEquals(3, grid.getAdapter().getCount());
		await(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2)).getDrawable() != null);

		// Clicking the third cell, at position 2, switches to the pager at that same index, as the
		// next assertion checks.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		// Passes once the pager's first child view has a drawable in its image and its loading
		// view is GONE, meaning the full-size image has arrived.
		await(() -> {
			View page = pager.getChildAt(0);
			return page != null && ((ImageView) page.findViewById(R.id.image)).getDrawable() != null
					&& page.findViewById(R.id.loading).getVisibility() == View.GONE;
		});
		pager.setCurrentItem(0);
		// After moving to item 0 the middle label reads "1/3": the one-based position over the URL
		// count.
		assertEquals("1/3", ((TextView) activity.findViewById(R.id.text_net_middle)).getText().toString());
		// The left label works as a close control: clicking it finishes the activity.
		activity.findViewById(R.id.text_net_left).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pagerToastsAFailedImage() throws Exception {
		MDMActivity mdm = Mdm.start();
		ImageBrowseCallback browser = Mdm.js(Mdm.top(mdm), "ImageBrowser");
		// no loader reads this scheme: an unknown failure, not a lack of memory
		browser.open(new String[] { "gopher://127.0.0.1/a.png" }, "0", 2);
		// Built from the intent MDMActivity started, as in the first test; no server file is
		// needed because the load is meant to fail.
		Robolectric.buildActivity(ImageBrowseActivity.class, shadowOf(mdm).getNextStartedActivity()).setup();
		// Waits for the toast raised by the failed load, whose text must be the generic message
		// rather than a memory error.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unknown error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickShowsAPictureFromTheDevice() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(50, 40, BufferedImage.TYPE_INT_RGB), "png", png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver serves the PNG bytes for this content URI, so reading the
		// picked URI yields a 50x40 image without any media store.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picked,
				() -> new ByteArrayInputStream(png.toByteArray()));
		MDMActivity mdm = Mdm.start();
		ImageBrowseCallback browser = Mdm.js(Mdm.top(mdm), "ImageBrowser");
		browser.pick();
		Intent pick = shadowOf(mdm).getNextStartedActivity();
		assertEquals(ImageBrowseActivity.class.getName(), pick.getComponent().getClassName());
		// pick starts ImageBrowseActivity with no extras, unlike open, and the null extras are how
		// this path is told apart.
		assertNull(pick.getExtras());

		ImageBrowseActivity activity = Robolectric.buildActivity(ImageBrowseActivity.class, pick).setup().get();
		// With no URLs the activity itself starts an ACTION_PICK on external images, for a result
		// with request code RESULT_LOAD_IMAGE, and stays open waiting for it.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ImageBrowseCallback.RESULT_LOAD_IMAGE, chooser.requestCode);
		assertEquals(Intent.ACTION_PICK, chooser.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, chooser.intent.getData());
		assertFalse(activity.isFinishing());
		// Returns RESULT_OK with the picked URI as data; the grid then holds that single image.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		final GridView grid = (GridView) activity.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		await(() -> grid.getChildCount() == 1 && ((ImageView) grid.getChildAt(0)).getDrawable() != null);

		// cancelled: nothing to show
		ImageBrowseActivity cancelled = Robolectric.buildActivity(ImageBrowseActivity.class, pick).setup().get();
		// A fresh activity from the same intent gets RESULT_CANCELED with null data for its own
		// chooser request, and finishes itself.
		shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
	}
}
