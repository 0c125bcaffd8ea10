package com.dalretra.mdm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** C11: ImageBrowser opens ImageBrowseActivity on images from the stand-in server, as grid, pager and single image. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowserTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void gridPagerAndSingleImageFromTheServer() throws Exception {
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

		browser.open(urls, "1", 1);
		Intent intent = shadowOf(mdm).getNextStartedActivity();
		assertEquals(ImageBrowseActivity.class.getName(), intent.getComponent().getClassName());
		final ImageBrowseActivity activity = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
		// the active image loads behind a "loading" box
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof MDMDialog);
		await(() -> !loading.isShowing());

		final GridView grid = (GridView) activity.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		await(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2)).getDrawable() != null);

		grid.performItemClick(grid.getChildAt(2), 2, 2);
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(2, pager.getCurrentItem());
		await(() -> {
			View page = pager.getChildAt(0);
			return page != null && ((ImageView) page.findViewById(R.id.image)).getDrawable() != null
					&& page.findViewById(R.id.loading).getVisibility() == View.GONE;
		});
		pager.setCurrentItem(0);
		assertEquals("1/3", ((TextView) activity.findViewById(R.id.text_net_middle)).getText().toString());
		activity.findViewById(R.id.text_net_left).performClick();
		assertTrue(activity.isFinishing());

		browser.pick();
		Intent pick = shadowOf(mdm).getNextStartedActivity();
		assertEquals(ImageBrowseActivity.class.getName(), pick.getComponent().getClassName());
		assertNull(pick.getExtras());
	}
}
