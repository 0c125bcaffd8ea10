package com.sellara;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;

import com.sellara.loaddata.LoaddataBackground;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

/**
 * Every com.sellara activity of the manifest starts with its layout, views and resources, with the
 * intent its callers give. A missing layout, view, string or drawable throws out of setup().
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensStartTest extends StandInTest {

	@Parameters(name = "{0}")
	public static List<Object[]> screens() {
		List<Object[]> l = new ArrayList<Object[]>();
		for (String s : new String[] { "SplashActivity", "WelcomeActivity", "MainActivity", "BrowserActivity", "CollectActivity",
				"CommentActivity", "MoreActivity", "AboutActivity", "UserManualActivity", "UserLoginActivity", "UserRegisterActivity",
				"ShowUserActivity", "UserInfoActivity", "SearchCategoryActivity", "SelectCompanyActivity", "PerferenceActivity",
				"ScanQrCodeActivity", "VideoActivity", "monitor.PlaySurface" })
			l.add(new Object[] { s });
		return l;
	}

	private final String screen;

	public ScreensStartTest(String screen) {
		this.screen = screen;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void startsWithItsViews() throws Exception {
		String page = "http://127.0.0.1/site.html";
		Intent intent = new Intent();
		switch (screen) {
		case "BrowserActivity":
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
			intent.putExtra("SITETITLE", "site");
			break;
		case "CommentActivity":
			intent.putExtra("CurrentURL", page);
			break;
		case "AboutActivity":
		case "UserManualActivity":
			// SplashActivity has started this loader before either screen can be opened
			LoaddataBackground.Instance().StartLoadConfigEx(app);
			break;
		case "SearchCategoryActivity":
			// MainActivity, whose category tab opens it, has started the loaders
			LoaddataBackground.Instance().StrartLoader(app);
			intent.putExtra("categoryid", 1);
			intent.putExtra("category", "生活");
			break;
		case "VideoActivity":
			intent.putExtra("movie_url", "SMIL:" + page + ".smil");
			break;
		case "monitor.PlaySurface":
			intent.putExtra("playID", "p");
			intent.putExtra("Devid", "d");
			intent.putExtra("playAddress", "127.0.0.1");
			intent.putExtra("playport", 554);
			break;
		}
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName("com.sellara." + screen);
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		if (a instanceof MainActivity) {
			// each tab's fragment builds its own layout (the home tab is left before its grid has loaded)
			FragmentTabHost tabs = (FragmentTabHost) a.findViewById(android.R.id.tabhost);
			for (int i = 0; i < 4; i++) {
				tabs.setCurrentTab(i);
				shadowOf(Looper.getMainLooper()).idle();
				assertNotNull(((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView());
			}
		}
	}
}
