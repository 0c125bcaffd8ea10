package com.sellara.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalretra.mdm.util.SDCardUtil;
import com.sellara.BrowserActivity;
import com.sellara.MainActivity;
import com.sellara.MicroSite;
import com.sellara.Provider.CategoryPicTable;
import com.sellara.Provider.RecommendedTable;
import com.sellara.SplashActivity;
import com.sellara.WelcomeActivity;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.ConfigUtils;
import com.sellara.res.ProductConfig;
import com.sellara.stub.StandInServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A1-A3: SplashActivity as Android starts it: routing, the server down, the update, the data upgrade. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
	private final File pkg = new File(StandInServer.FILES, ProductConfig.DOWNLOAD_FOLDER + "/package");

	@After
	public void dropFiles() {
		new File(pkg, "androidversion.txt").delete();
	}

	/** a new process: the server restarted and the app's memory cleared */
	private void restart() throws Exception {
		stopServer();
		startServer();
	}

	/** SplashActivity as Android starts it, until it has routed */
	private void splash() throws InterruptedException {
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(s::isFinishing);
	}

	/** SplashActivity offering a newer version than the app's */
	private AlertDialog offer() throws Exception {
		pkg.mkdirs();
		Files.write(new File(pkg, "androidversion.txt").toPath(), "9.9.9\n".getBytes(StandardCharsets.UTF_8));
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(next());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void routesToWelcomeMainOrTheChosenCompany() throws Exception {
		splash();
		// a fresh install: the first-run choice, kept out of the back stack
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, assertNext(WelcomeActivity.class).getFlags());

		prefs("Launch").edit().putBoolean("IS_FIRST_LAUNCH", false).commit();
		restart();
		splash();
		assertNext(MainActivity.class);

		String site = "http://127.0.0.1/site/c1.html";
		prefs("Launch").edit().putInt("APPLICATION_MODE", 1).putString("DEFAULT_COMPANY", site).commit();
		restart();
		splash();
		Intent i = assertNext(BrowserActivity.class);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(site, i.getDataString());

		// a server in site mode: a company is to be chosen
		prefs("Launch").edit().putInt("APPLICATION_MODE", 0).commit();
		restart();
		server.epg.data.getAsJsonObject("contents").getAsJsonArray("105").get(1).getAsJsonObject().addProperty("description", "site");
		splash();
		assertNext(WelcomeActivity.class);
	}

	@Test
	public void serverDownToastsAndCloses() throws Exception {
		server.stop();
		splash();
		assertNull(next());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.server_error)));
	}

	@Test
	public void newerVersionIsDownloadedWithProgressAndAForeignApkRefused() throws Exception {
		downloadWithProgress(300000);
		// not signed like the app: deleted, no installer started
		File apk = new File(SDCardUtil.getSDCardDir() + "/Download/SellaRa-9.9.9.apk");
		waitFor(() -> !apk.exists());
		assertNull(next());
	}

	@Test
	public void anApkSentWithNoLengthIsDownloadedToItsEnd() throws Exception {
		downloadWithProgress(0);
	}

	/** accepts the offered update and follows its notification to the end; length 0: none sent */
	private void downloadWithProgress(long length) throws Exception {
		// the APK comes in over a second or so, as from a real server
		server.createContext("/" + ProductConfig.DOWNLOAD_FOLDER + "/package/SellaRa-9.9.9.apk", ex -> {
			ex.sendResponseHeaders(200, length);
			try (OutputStream o = ex.getResponseBody()) {
				for (int i = 0; i < 30; i++) {
					o.write(new byte[10000]);
					o.flush();
					Thread.sleep(30);
				}
			} catch (InterruptedException e) {
			}
		});
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNext(WelcomeActivity.class);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(20141029);
		assertNotNull(n);
		// the progress is shown every 500 ms until the file is in, then the notification goes
		for (int i = 0; i < 500 && shadowOf(nm).size() > 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(20);
		}
		assertEquals(0, shadowOf(nm).size());
		TextView text = n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_textview);
		assertEquals("SellaRa-9.9.9.apk下载成功", text.getText().toString());
		// the one connectivity receiver of the download went with it
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(SplashActivity.CONNECTIVITY_CHANGE_ACTION)).isEmpty());
	}

	@Test
	public void aDeclinedVersionIsNotOfferedAgain() throws Exception {
		offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNext(WelcomeActivity.class);
		restart();
		splash();
		assertNext(WelcomeActivity.class);
	}

	private void site(String url, MicroSite.Source source) {
		ContentValues v = new ContentValues();
		v.put(RecommendedTable.COL_NAME, url);
		v.put(RecommendedTable.COL_ICON, "drawable://1");
		v.put(RecommendedTable.COL_SITE, url);
		v.put(RecommendedTable.COL_RATING, 3f);
		v.put(RecommendedTable.COL_SOURCE, source.ordinal());
		v.put(RecommendedTable.COL_TYPE, 0);
		app.getContentResolver().insert(RecommendedTable.CONTENT_URI, v);
		v.put(CategoryPicTable.COL_CATEGORY_ID, 1);
		app.getContentResolver().insert(CategoryPicTable.CONTENT_URI, v);
	}

	private String rows() {
		Cursor r = app.getContentResolver().query(RecommendedTable.CONTENT_URI, null, null, null, null);
		Cursor p = app.getContentResolver().query(CategoryPicTable.CONTENT_URI, null, null, null, null);
		String n = r.getCount() + "," + p.getCount();
		r.close();
		p.close();
		return n;
	}

	@Test
	public void bundledDataIsUpgradedOnce() throws Exception {
		site("http://127.0.0.1/fixed", MicroSite.Source.Fixed);
		site("http://127.0.0.1/mine", MicroSite.Source.UserDefined);
		ConfigUtils.SaveDataPreferences(app, "RecommendDataVersion", "7");
		splash();
		// the fixed site and the category pictures go, the user's site stays
		assertEquals("1,0", rows());
		assertEquals("", prefs("Data").getString("RecommendDataVersion", null));
		assertEquals(1, prefs("Data").getInt("AppDataVersion", 0));
		site("http://127.0.0.1/fixed", MicroSite.Source.Fixed);
		restart();
		splash();
		assertEquals("2,1", rows());
	}
}
