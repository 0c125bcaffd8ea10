/*
 * Asserts player behaviour that the other player tests rest on, by making the page's uexPlayer
 * calls and then starting the PlayerActivity or floating service they request. Address tests
 * append $, @@ and *** suffixes to a movie address and check the address, proxy and buffer fields
 * each player keeps. Network tests switch the APN and Wi-Fi with connect before playing. The
 * live-stream test sets STREAM_DURATION to 0 and checks that pause stops playback and play starts
 * it again. The last tests inflate the two player layouts to check content descriptions and parse
 * a resolution tag.
 */
package com.dalretra.mdm.player;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dalretra.android.player.TMPCPlayer;
import com.dalretra.mdm.util.DisplayMetricsUtil;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.view.VideoRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules the player tests rest on: the options cut from a stream address, the network the player takes, live streams, which stop instead of pausing and start again on play; the words on the player buttons. */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest extends PlayerHost {

	/**
	 * Like info, but for any named TextView under root.
	 */
	private static String text(View root, String name) {
		return ((TextView) root.findViewById(id(name))).getText().toString();
	}

	@Test
	public void floatUrlKeepsTheAddressAndLosesOnlyItsOptions() {
		// The empty string covers a plain address; each suffix must be cut so playUrl equals base
		// + "movie.mp4", and the option string doubles as the assertion message.
		for (String options : new String[] { "", "$wlan", "$cmwap", "***3000" }) {
			uexPlayer.playSection(base + "movie.mp4" + options, "0", "0", "320", "180");
			startService();
			assertEquals(options, base + "movie.mp4", VideoRelativeLayout.playUrl);
			assertTrue(options, VideoRelativeLayout.isPlayering());
			// Each round closes the player before the next playSection.
			uexPlayer.destoryPlayer();
		}
	}

	@Test
	public void floatUrlGivesItsProxyAndBufferTime() {
		// @@host:port names a proxy and ***3000 a buffer time; both are cut from the address that
		// playUrl keeps.
		uexPlayer.playSection(base + "movie.mp4@@127.0.0.1:8080***3000", "0", "0", "320", "180");
		VideoRelativeLayout video = startService();
		assertEquals(base + "movie.mp4", VideoRelativeLayout.playUrl);
		assertEquals("127.0.0.1:8080 3000", ReflectionHelpers.getField(video, "proxy_addr") + ":"
				+ ReflectionHelpers.getField(video, "proxy_port") + " " + ReflectionHelpers.getField(video, "buffertime"));
		assertTrue(VideoRelativeLayout.isPlayering());
	}

	@Test
	public void onlyAHostNameNeedsDns() {
		// localhost is a name and needs DNS; a dotted IPv4 address does not, with or without a
		// port or path.
		assertTrue(NetworkHandler.isNeedDNS("http://localhost:18080/player/movie.mp4"));
		assertFalse(NetworkHandler.isNeedDNS("rtsp://127.0.0.1:554/live"));
		assertFalse(NetworkHandler.isNeedDNS("http://127.0.0.1"));
	}

	@Test
	public void fullScreenUrlGivesItsProxyAndBufferTime() {
		// Each pair is a suffix and the expected "proxyHost:proxyPort bufferTime". Without @@ the
		// host stays null and the port 0, and without *** the buffer time is 6000, as the second
		// row shows.
		String[][] forms = { { "***2500", "null:0 2500" }, { "@@127.0.0.1:8080", "127.0.0.1:8080 6000" },
				{ "@@127.0.0.1:8080***3000", "127.0.0.1:8080 3000" } };
		for (String[] form : forms) {
			uexPlayer.playByDisplayMode(base + "movie.mp4" + form[0], PlayerActivity.DISPLAY_MODE_AUTO);
			PlayerActivity a = startActivity();
			assertEquals(form[0], base + "movie.mp4", a.url);
			assertEquals(form[0], form[1], a.proxyHost + ":" + a.proxyPort + " " + a.shouldBufferTime);
			assertTrue(form[0], a.player.isPlaying());
			a.finish();
		}
	}

	@Test
	public void bothPlayersPlayOnWifi() {
		// No data connection, only Wi-Fi.
		connect(null, true);
		uexPlayer.playByDisplayMode(base + "movie.mp4", PlayerActivity.DISPLAY_MODE_AUTO);
		PlayerActivity a = startActivity();
		assertTrue(a.player.isPlaying());
		a.finish();
		uexPlayer.playSection(base + "movie.mp4", "0", "0", "320", "180");
		startService();
		assertTrue(VideoRelativeLayout.isPlayering());
	}

	@Test
	public void bothPlayersWaitForANetworkThroughASurfaceChange() {
		// Both networks off.
		connect(null, false);
		uexPlayer.playByDisplayMode(base + "movie.mp4", PlayerActivity.DISPLAY_MODE_AUTO);
		PlayerActivity a = startActivity();
		// After the surface change the info text shows the no-network message and no player object
		// has been made.
		a.surfaceChanged(a.surfaceHolder, 0, 470, 320);
		assertEquals("当前无激活接入点", text(a.getWindow().getDecorView(), "info_text"));
		assertNull(a.player);
		a.finish();
		uexPlayer.playSection(base + "movie.mp4", "0", "0", "320", "180");
		VideoRelativeLayout video = startService();
		// Same check for the floating view at its own 320x180 size.
		video.surfaceChanged(((SurfaceView) video.findViewById(id("video_view"))).getHolder(), 0, 320, 180);
		assertEquals("当前无激活接入点", info(video));
		assertFalse(VideoRelativeLayout.isPlayering());
	}

	@Test
	public void aCmwapStreamPlaysEachTime() {
		connect("cmwap", false);
		// Two rounds with the same $cmwap address under a cmwap APN; the second must play just as
		// the first did.
		for (int k = 0; k < 2; k++) {
			uexPlayer.playByDisplayMode(base + "movie.mp4$cmwap", PlayerActivity.DISPLAY_MODE_AUTO);
			PlayerActivity a = startActivity();
			assertNotNull("play " + k, a.player);
			assertTrue("play " + k, a.player.isPlaying());
			a.finish();
		}
	}

	@Test
	public void liveStreamsStopInsteadOfPausing() {
		// 0 makes the stream count as live, so end_time shows the live label.
		TMPCPlayer.STREAM_DURATION = 0;
		uexPlayer.playByDisplayMode(base + "movie.mp4", PlayerActivity.DISPLAY_MODE_AUTO);
		PlayerActivity a = startActivity();
		assertEquals("直播", text(a.getWindow().getDecorView(), "end_time"));
		View playPause = a.findViewById(id("bt_playpause"));
		// On a live stream the play/pause button stops playback rather than pausing it, so
		// isPlaying is false and info_text shows the stop message.
		playPause.performClick();
		assertEquals("播放停止", text(a.getWindow().getDecorView(), "info_text"));
		assertFalse(a.player.isPlaying());
		// Idle before the second click so the stop has been handled first.
		idle(100);
		playPause.performClick();
		idle(100);
		assertTrue(a.player.isPlaying());
		a.finish();

		// The same rules on the floating player, first through uexPlayer pause and play, then
		// through its own button.
		uexPlayer.playSection(base + "movie.mp4", "0", "0", "320", "180");
		View video = startService();
		assertEquals("直播", text(video, "end_time"));
		uexPlayer.pause();
		idle(100);
		assertEquals("播放停止", text(video, "info_text"));
		assertFalse(VideoRelativeLayout.isPlayering());
		uexPlayer.play();
		idle(100);
		assertTrue(VideoRelativeLayout.isPlayering());
		playPause = video.findViewById(id("bt_playpause"));
		playPause.performClick();
		idle(100);
		assertFalse(VideoRelativeLayout.isPlayering());
		playPause.performClick();
		idle(100);
		assertTrue(VideoRelativeLayout.isPlayering());
	}

	@Test
	public void playerButtonsCarryTheirWords() {
		// The first entry of each row is a layout and the rest are ids in it whose content
		// description must be non-empty.
		String[][] layouts = { { "video_view", "button_close", "ibtn_resolution", "bt_playpause", "btn_resolution" },
				{ "webview_video_view", "ibtn_return", "ibtn_resolution", "bt_playpause", "btn_resolution", "bt_full_not" } };
		for (String[] names : layouts) {
			// Inflated with no parent, so only the layout and its resources are checked, without
			// any activity.
			View root = LayoutInflater.from(mdm).inflate(ResourcesUtil.getLayoutResIndentifier(names[0]), null);
			for (int k = 1; k < names.length; k++) {
				CharSequence word = root.findViewById(id(names[k])).getContentDescription();
				assertTrue(names[0] + "/" + names[k], word != null && word.length() > 0);
			}
		}
	}

	@Test
	public void resolutionTagLeavesTheTextAfterItsHeight() {
		// The numbers before and after the x become width and height; the text after the height,
		// here " HD", is dropped.
		assertArrayEquals(new int[] { 1280, 720 }, DisplayMetricsUtil.getWHFromVideoTag("1280x720 HD"));
	}
}
