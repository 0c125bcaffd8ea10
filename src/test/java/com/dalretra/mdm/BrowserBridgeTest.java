package com.dalretra.mdm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.dalretra.mdm.callback.DownloaderMgrCallback;
import com.dalretra.mdm.callback.FileMgrCallback;
import com.dalretra.mdm.callback.NetCallback;
import com.dalretra.mdm.callback.PlayerCallback;
import com.dalretra.mdm.callback.SimpleWindowCallback;
import com.dalretra.mdm.callback.TmbAPPCallBack;
import com.dalretra.mdm.callback.UploaderMgrCallback;
import com.dalretra.mdm.player.PlayerActivity;
import com.dalretra.mdm.service.FloatVideoService;
import com.sellara.BrowserActivity;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.stub.StandInServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The JS objects that BrowserActivity registers on its WebView (SimpleWindow mode), called as a page calls them. */
@RunWith(RobolectricTestRunner.class)
public class BrowserBridgeTest {

	private StandInServer server;
	private String base;
	private BrowserActivity browser;
	private WebView web;

	@Before
	public void openPage() throws Exception {
		server = StandInServer.start();
		// The page, upload and download URLs are all built on this local server root.
		base = "http://127.0.0.1:" + StandInServer.port() + "/";
		// The data of the VIEW intent is the page BrowserActivity opens, base plus site.html.
		browser = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(base + "site.html")))
				.setup().get();
		web = (WebView) browser.findViewById(R.id.web_view);
	}

	@After
	public void tearDown() {
		// Stopping the server here leaves each test to start its own.
		server.stop();
	}

	private static void idle() {
		// Runs the tasks posted to the main looper; toasts and dialogs appear only after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appAndWindow() {
		TmbAPPCallBack app = Mdm.js(web, "App");
		// InitApp answers with cbInitApp and records the app id in the static CurrentAppID.
		app.InitApp("shop", "0");
		assertEquals("javascript:uexApp.cbInitApp();", Mdm.last(web));
		assertEquals("shop", TmbAPPCallBack.CurrentAppID);

		SimpleWindowCallback w = Mdm.js(web, "Window");
		w.log("page says hi");
		// The log text is expected as the first entry under the tag SimpleWindowCallback.
		assertEquals("page says hi", ShadowLog.getLogsForTag("SimpleWindowCallback").get(0).msg);
		// Type "0" is a plain toast, which shows only once the looper runs.
		w.toast("0", 5, "saved", 1000);
		idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		// type 1 is a progress box; this Window has no closeToast, so Back closes it
		w.toast("1", 0, "loading", 0);
		idle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		progress.onBackPressed();
		assertFalse(progress.isShowing());
		w.alert("hello");
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("hello", shadowOf(alert).getMessage().toString());
		// The positive button of the alert is expected to read "ok".
		assertEquals("ok", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		w.actionSheet(base + "shop.html", "Cancel", new String[] { "Open", "Later" });
		// Item 1 is "Later". The callback carries that index as '1', and a VIEW intent for the URL
		// given first is also expected.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("javascript:uexWindow.cbActionSheet('', 2, '1')", Mdm.last(web));
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(base + "shop.html", view.getDataString());
	}

	@Test
	public void playerStartsExternalFullScreenOrFloat() {
		PlayerCallback p = Mdm.js(web, "Player");
		p.play(base + "movie.mp4");
		Intent external = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("video/*", external.getType());

		// DISPLAY_MODE_AUTO opens PlayerActivity in this app, with the URL in the player_url
		// extra.
		p.playByDisplayMode(base + "movie.mp4", PlayerActivity.DISPLAY_MODE_AUTO);
		Intent full = shadowOf(browser).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(base + "movie.mp4", full.getStringExtra("player_url"));

		// playSection starts FloatVideoService rather than an activity, so the intent is read from
		// the application's started services.
		p.playSection(base + "movie.mp4", "10", "20", "320", "180");
		Intent section = shadowOf(browser.getApplication()).getNextStartedService();
		assertEquals(FloatVideoService.class.getName(), section.getComponent().getClassName());
		assertEquals(base + "movie.mp4", section.getStringExtra("url"));
	}

	@Test
	public void uploadAndDownloadThroughTheStandIn() throws Exception {
		FileUtils.writeByteArrayToFile(new File(Environment.getExternalStorageDirectory(), "lingshi/bridge/up.jpg"), new byte[3000]);
		UploaderMgrCallback u = Mdm.js(web, "UploaderMgr");
		u.createUploader(1, base + "upload");
		assertEquals("javascript:uexUploaderMgr.cbCreateUploader(1,2,0)", Mdm.last(web));
		u.uploadFile(1, "box://bridge/up.jpg", "file", "0");
		// The last URL collected is the finished upload: 3000 bytes at 100, with JSON naming the
		// form field "file", up.jpg and its 3000 bytes.
		List<String> up = Mdm.until(web, "UploaderMgr.onStatus('1', '3000', '100','{");
		assertEquals("javascript:uexUploaderMgr.onStatus('1', '3000', '100','{\"parts\":[{\"name\":\"file\",\"filename\":\"up.jpg\",\"size\":3000}]}', 1)",
				up.get(up.size() - 1));

		byte[] data = "bridge download".getBytes("UTF-8");
		// Writing under StandInServer.FILES makes the file downloadable at base plus
		// bridge/clip.bin.
		FileUtils.writeByteArrayToFile(new File(StandInServer.FILES, "bridge/clip.bin"), data);
		DownloaderMgrCallback d = Mdm.js(web, "DownloaderMgr");
		d.createDownloader(2);
		assertEquals("javascript:uexDownloaderMgr.cbCreateDownloader('2',2,'0')", Mdm.last(web));
		d.download(2, base + "bridge/clip.bin", "box://bridge/", 0);
		Mdm.until(web, "DownloaderMgr.onStatus(2," + data.length + ",100,1)");
		assertArrayEquals(data, FileUtils.readFileToByteArray(new File(Environment.getExternalStorageDirectory(), "lingshi/bridge/clip.bin")));
		d.createDownloader(3);
		d.download(3, base + "bridge/none.bin", "box://bridge/", 0);
		// A file the server lacks yields a status with 0 percent and a final 2, whatever length it
		// reports.
		assertTrue(Mdm.until(web, "DownloaderMgr.onStatus(3,").get(0).matches("javascript:uexDownloaderMgr.onStatus\\(3,[0-9]+,0,2\\)"));
	}

	@Test
	public void filesAndNet() {
		FileMgrCallback f = Mdm.js(web, "FileMgr");
		String path = "box://bridge/note.txt";
		File real = new File(Environment.getExternalStorageDirectory(), "lingshi/bridge/note.txt");
		f.createFile(1, path);
		assertEquals("javascript:uexFileMgr.cbCreateFile(1,2,0)", Mdm.last(web));
		f.writeFile(1, 0, "from the page");
		f.closeFile(1);
		f.openFile(2, path, 1);
		assertEquals("javascript:uexFileMgr.cbOpenFile(2,2,0)", Mdm.last(web));
		f.readFile(2, -1);
		// A length of -1 reads the whole file back.
		assertEquals("javascript:uexFileMgr.cbReadFile(0,0,'from the page')", Mdm.last(web));
		f.isFileExistByPath(3, path);
		assertEquals("javascript:uexFileMgr.cbIsFileExistByPath(3,2,1)", Mdm.last(web));
		f.getFileRealPath(path);
		// The real path is the box path mapped under external storage.
		assertEquals("javascript:uexFileMgr.cbGetFileRealPath(0,0,'" + real.getPath() + "')", Mdm.last(web));
		f.deleteFileByPath(path);
		assertEquals("javascript:uexFileMgr.cbDeleteFileByPath(0,2,0)", Mdm.last(web));
		assertFalse(real.exists());

		NetCallback net = Mdm.js(web, "Net");
		ConnectivityManager cm = (ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network is made the active one, so the state reads 'wifi'.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		net.getNetState();
		assertEquals("javascript:uexNet.cbNetState(0,1,'wifi')", Mdm.last(web));
		// With no active network at all, availability reads 'false'.
		shadowOf(cm).setActiveNetworkInfo(null);
		net.isNetworkAvailable();
		assertEquals("javascript:uexNet.cbNetAvailable(0,1,'false')", Mdm.last(web));
	}
}
