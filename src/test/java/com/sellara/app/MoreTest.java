/*
 * Opens MoreActivity directly and checks what each row does. The rows checked are share, login or
 * my-data depending on the saved user name, about, manual, clear cache, and the mode switch. It
 * also covers the variant with toolbar style "0" in site mode, where favourites show and the
 * switch row opens the company choice. Clear cache is shown resetting the fetch times in the
 * "FetchTime" prefs, and the data is loaded again only on the fifth press.
 */
package com.sellara.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.sellara.AboutActivity;
import com.sellara.CollectActivity;
import com.sellara.Config;
import com.sellara.MoreActivity;
import com.sellara.SelectCompanyActivity;
import com.sellara.ShowUserActivity;
import com.sellara.UserLoginActivity;
import com.sellara.UserManualActivity;
import com.sellara.WelcomeActivity;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.ConfigUtils;
import com.sellara.loaddata.LoaddataBackground;
import com.sellara.res.ProductConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** A10: the rows of the More menu (MoreFragment, here in MoreActivity as the browser opens it). */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTest {

	@Test
	public void eachRowDoesItsJob() {
		Config.ConfigLocal.UserManual = "<p>先选择企业</p>";
		SharedPreferences fetched = app.getSharedPreferences("FetchTime", 0);
		// Both fetch times are set to a nonzero value so the reset to 0 by clear cache can be
		// seen.
		fetched.edit().putLong("SEARCH_ALL_COMPANY", 5).putLong("MICROSITE_ADS", 5).commit();
		MoreActivity m = start(MoreActivity.class, null);
		// Under the default toolbar style the favourites row is hidden.
		assertEquals(View.GONE, m.findViewById(R.id.user_collect).getVisibility());

		m.findViewById(R.id.share).performClick();
		// Share starts a chooser; the send intent with the text sits in its EXTRA_INTENT.
		Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("下载SellaRa http://" + ProductConfig.SERVERIP + "/sellara", send.getStringExtra(Intent.EXTRA_TEXT));
		m.findViewById(R.id.login).performClick();
		assertNext(UserLoginActivity.class);
		m.findViewById(R.id.about).performClick();
		assertNext(AboutActivity.class);
		m.findViewById(R.id.user_manual).performClick();
		assertNext(UserManualActivity.class);

		m.findViewById(R.id.clear_cache).performClick();
		assertEquals(app.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, fetched.getLong("SEARCH_ALL_COMPANY", -1) + fetched.getLong("MICROSITE_ADS", -1));
		// every fifth time the data is loaded again
		assertFalse(ShadowToast.showedToast(app.getString(R.string.reload_data)));
		// After one clear the ads have not been reloaded.
		assertNull(LoaddataBackground.Instance().getAds());
		// Four more presses make five, which triggers the reload toast and brings the ads back.
		for (int i = 0; i < 4; i++)
			m.findViewById(R.id.clear_cache).performClick();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.reload_data)));
		assertNotNull(LoaddataBackground.Instance().getAds());

		m.findViewById(R.id.user_setting).performClick();
		assertTrue(m.isFinishing());
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, assertNext(WelcomeActivity.class).getFlags());
	}

	@Test
	public void theLoginRowFollowsTheSavedUser() {
		Config.User.User_Name = "13800000000";
		TextView login = (TextView) start(MoreActivity.class, null).findViewById(R.id.login);
		// The label starts with a space.
		assertEquals(" 我的资料", login.getText().toString());
		login.performClick();
		assertNext(ShowUserActivity.class);

		// logged out, and the empty name read back from the prefs file at the next start
		app.getSharedPreferences("Data", 0).edit().putString("USER_NAME", new String()).commit();
		// The empty user name is read back into Config, as at the next start, so the login row
		// should then show the login label.
		ConfigUtils.LoadConfigLocal(app);
		login = (TextView) start(MoreActivity.class, null).findViewById(R.id.login);
		assertEquals(" 登录", login.getText().toString());
		login.performClick();
		assertNext(UserLoginActivity.class);
	}

	@Test
	public void favouritesWithToolbarFlag0AndACompanyToChooseInSiteMode() {
		// AppTest's defaults put the toolbar style back after this test.
		ProductConfig.toolbarStyle = "0";
		Config.ConfigOnServer.ServerMode = 0;
		MoreActivity m = start(MoreActivity.class, null);
		assertEquals(View.GONE, m.findViewById(R.id.about).getVisibility());
		// no manual text: no manual row
		assertEquals(View.GONE, m.findViewById(R.id.user_manual).getVisibility());
		m.findViewById(R.id.user_collect).performClick();
		assertNext(CollectActivity.class);
		IntentForResult f = shadowOf(m).getNextStartedActivityForResult();
		// Favourites is started for a result with request code 2014.
		assertEquals(2014, f.requestCode);

		TextView setting = (TextView) m.findViewById(R.id.user_setting);
		// In site mode the setting row shows the click_me text and opens the company choice with
		// NO_HISTORY instead of the welcome screen.
		assertEquals(app.getString(R.string.click_me), setting.getText().toString());
		setting.performClick();
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, assertNext(SelectCompanyActivity.class).getFlags());
	}
}
