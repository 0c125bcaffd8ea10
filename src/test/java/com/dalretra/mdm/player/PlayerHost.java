/*
 * Sets up each player test by starting StandInServer, writing two small files under its player
 * directory, building MDMActivity, setting a mobile data connection, and finding the page's
 * WebView and the uexPlayer object it exposes to scripts. Subclasses call uexPlayer methods, then
 * startActivity or startService to bring up the full-screen or floating player that call asked
 * for. Both paths hand the new surface to the player by hand and run the main looper 100 ms so the
 * first buffering finishes. TMPCPlayer.STREAM_DURATION is static and outlives a test, so openPage
 * shortens it and closePage restores it, calls VideoRelativeLayout.destory() and stops the server.
 */
package com.dalretra.mdm.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalretra.android.player.TMPCPlayer;
import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.PlayerCallback;
import com.dalretra.mdm.service.FloatVideoService;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.view.VideoRelativeLayout;
import com.sellara.stub.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The page side of the player tests: MDMActivity's WebView with uexPlayer, a cmnet data connection (Wi-Fi off), streams on the stand-in server. */
public abstract class PlayerHost {

	protected StandInServer server;
	protected MDMActivity mdm;
	protected WebView webView;
	protected PlayerCallback uexPlayer;
	/**
	 * Address prefix ending in /player/, so base + "movie.mp4" names a file written in openPage.
	 */
	protected String base;
	/**
	 * Set only by startService; it stays null in tests that never start the floating player.
	 */
	protected ServiceController<FloatVideoService> service;

	@Before
	public void openPage() throws Exception {
		server = StandInServer.start();
		File dir = new File(StandInServer.FILES, "player");
		dir.mkdirs();
		// Both names get the same eight bytes, so the server has a file to answer for each address
		// the tests play.
		for (String name : new String[] { "ad.mp4", "movie.mp4" }) {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
			out.close();
		}
		// A dotted address, for which NetworkHandler.isNeedDNS returns false, as
		// onlyAHostNameNeedsDns asserts.
		base = "http://127.0.0.1:" + StandInServer.port() + "/player/";
		// setup() runs create, start and resume, so the WebView exists before it is searched
		// below.
		mdm = Robolectric.buildActivity(MDMActivity.class).setup().get();
		shadowOf(mdm.getApplication()).clearStartedServices(); // MDMActivity's PushService
		// Must follow buildActivity because connect reads the ConnectivityManager from mdm; cmnet
		// with Wi-Fi off is the network each test starts on until it calls connect itself.
		connect("cmnet", false);
		ViewGroup global = (ViewGroup) mdm.findViewById(android.R.id.content);
		// Takes the first child three levels down from the content view; any view placed before
		// the WebView at one of those levels would make this cast fail.
		webView = (WebView) ((ViewGroup) ((ViewGroup) global.getChildAt(0)).getChildAt(0)).getChildAt(0);
		// The object registered on the WebView under the name uexPlayer; tests call it directly,
		// as page script would.
		uexPlayer = (PlayerCallback) shadowOf(webView).getJavascriptInterface("uexPlayer");
		TMPCPlayer.STREAM_DURATION = 15000;
	}

	@After
	public void closePage() {
		// Static player state would otherwise carry into the next test in the same sandbox;
		// STREAM_DURATION goes back to ten minutes, 600000 ms.
		VideoRelativeLayout.destory();
		TMPCPlayer.STREAM_DURATION = 10 * 60 * 1000;
		server.stop();
	}

	/** the handset's networks: a data connection named by its APN (null: off), Wi-Fi on or off */
	protected void connect(String apn, boolean wifi) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) mdm.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The mobile network is connected exactly when apn is non-null, and the APN travels as its
		// extra info, for example "cmwap" in aCmwapStreamPlaysEachTime.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", apn != null, apn));
		// Wi-Fi always carries the quoted extra info "home", whether it is on or off.
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", wifi, "\"home\""));
	}

	private static NetworkInfo network(int type, String name, boolean on, String extraInfo) {
		// Detailed and coarse states always agree, both CONNECTED or both DISCONNECTED; 0 is the
		// subtype and true marks the network available.
		NetworkInfo n = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// The type name has no public setter, so it is written by reflection into mTypeName.
		ReflectionHelpers.setField(n, "mTypeName", name);
		shadowOf(n).setExtraInfo(extraInfo);
		return n;
	}

	/** the started PlayerActivity with its surface made, the first buffering done */
	protected PlayerActivity startActivity() {
		// Consumes one entry of mdm's started-activity list and fails unless it names
		// PlayerActivity.
		Intent intent = shadowOf(mdm).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		return startActivity(intent);
	}

	/** PlayerActivity started with this intent, its surface made, the first buffering done */
	protected PlayerActivity startActivity(Intent intent) {
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		// No real surface is made under Robolectric, so surfaceCreated is called by hand; it must
		// follow setup() so video_view exists.
		activity.surfaceCreated(((SurfaceView) activity.findViewById(id("video_view"))).getHolder());
		// 100 ms of main-looper time lets the work posted for the first buffering run.
		idle(100);
		return activity;
	}

	/** the started service, its window's view with the surface made, the first buffering done */
	protected VideoRelativeLayout startService() {
		// openPage cleared PushService from this list, so the entry taken here is the one the
		// uexPlayer call started.
		Intent intent = shadowOf(mdm.getApplication()).getNextStartedService();
		assertEquals(FloatVideoService.class.getName(), intent.getComponent().getClassName());
		service = Robolectric.buildService(FloatVideoService.class, intent).create().startCommand(0, 1);
		ShadowWindowManagerImpl wm = Shadow.extract(service.get().getSystemService(WindowManager.class));
		List<View> views = wm.getViews();
		// The view added last to the window manager is taken as the floating player.
		VideoRelativeLayout video = (VideoRelativeLayout) views.get(views.size() - 1);
		video.surfaceCreated(((SurfaceView) video.findViewById(id("video_view"))).getHolder());
		idle(100);
		return video;
	}

	protected static String info(View video) {
		// Reads info_text from any player root, activity or floating; a missing id ends in
		// NullPointerException from getText.
		return ((TextView) video.findViewById(id("info_text"))).getText().toString();
	}

	protected static int id(String name) {
		return ResourcesUtil.getIDResIndentifier(name);
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected String lastJs() {
		return shadowOf(webView).getLastLoadedUrl();
	}
}
