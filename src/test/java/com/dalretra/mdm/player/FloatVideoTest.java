/*
 * Tests the float video window that Player.playSection opens through FloatVideoService, reading
 * state from VideoRelativeLayout's static flags and the window's views. Each test starts the
 * service, then drives the window through Player calls, its own buttons and the screen receiver.
 * Between a call and its check, idle advances the main looper. fullOrNot rebuilds the window
 * through the broadcast and service restart that the full button sets off, so callers must use the
 * view it returns.
 */
package com.dalretra.mdm.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalretra.mdm.service.FloatVideoService;
import com.dalretra.mdm.view.VideoRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Player.playSection opens the float video window (FloatVideoService + VideoRelativeLayout); the Player controls drive it. */
@RunWith(RobolectricTestRunner.class)
public class FloatVideoTest extends PlayerHost {

	@Test
	public void playSectionWindowDrivenByPlayerControls() {
		// x, y, width and height are passed as strings and become the window's layout params.
		uexPlayer.playSection(base + "movie.mp4", "10", "20", "320", "180");
		VideoRelativeLayout video = startService();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) video.getLayoutParams();
		assertEquals("10,20 320x180", lp.x + "," + lp.y + " " + lp.width + "x" + lp.height);
		assertTrue(VideoRelativeLayout.isPlayering());
		assertFalse(VideoRelativeLayout.isPauseing());
		// Without an ad, the ad background is gone from the start.
		assertEquals(View.GONE, video.findViewById(id("rlayout_ad_bg")).getVisibility());

		uexPlayer.pause();
		idle(100);
		assertFalse(VideoRelativeLayout.isPlayering());
		assertEquals("播放暂停", info(video));
		uexPlayer.play();
		idle(100);
		assertTrue(VideoRelativeLayout.isPlayering());

		// Seeking goes start tracking, progress, stop tracking; 9000 ms shows as 00:09 after the
		// 600 ms idle.
		uexPlayer.onStartTrackingTouch();
		uexPlayer.onProgressChanged(9000);
		uexPlayer.onStopTrackingTouch();
		idle(600);
		assertEquals("00:09", ((TextView) video.findViewById(id("current_time"))).getText().toString());

		// playerOnPause hides the window and stops playback; playerOnResume brings both back.
		uexPlayer.playerOnPause();
		idle(100);
		assertFalse(VideoRelativeLayout.isWindowShow());
		assertFalse(VideoRelativeLayout.isPlayering());
		uexPlayer.playerOnResume();
		idle(100);
		assertTrue(VideoRelativeLayout.isWindowShow());
		assertTrue(VideoRelativeLayout.isPlayering());

		// destoryPlayer stops playback and asks FloatVideoService to stop; the view leaves its
		// window only when the service is destroyed.
		uexPlayer.destoryPlayer();
		assertFalse(VideoRelativeLayout.isPlayering());
		assertEquals(FloatVideoService.class.getName(),
				shadowOf(mdm.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertNull(video.getParent());
	}

	@Test
	public void windowButtonsPauseSwitchProgramAndGoFullScreenAndBack() {
		uexPlayer.playSection(base + "movie.mp4", "10", "20", "320", "180");
		VideoRelativeLayout video = startService();
		// Android hands the bar receiver the activity it was registered on (Robolectric gives the base context)
		bar = shadowOf(mdm.getApplication()).getReceiversForIntent(new Intent("hide_notification_bar")).get(0);
		// Unregistered so the broadcast reaches it only when fullOrNot calls it by hand, with mdm
		// as context.
		mdm.unregisterReceiver(bar);
		video.findViewById(id("bt_playpause")).performClick();
		idle(100);
		assertTrue(VideoRelativeLayout.isPauseing());
		assertEquals("播放暂停", info(video));
		video.findViewById(id("bt_playpause")).performClick();
		assertTrue(VideoRelativeLayout.isPlayering());

		View menu = video.findViewById(id("rateMenu"));
		video.findViewById(id("btn_resolution")).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.findViewById(1).performClick(); // the second program, 1280x720
		idle(100);
		assertEquals(1280, video.rawWidth);

		// Full screen: the window fills the landscape screen, the activity gets FLAG_FULLSCREEN,
		// and playback carries on in the new view.
		video = fullOrNot(video);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) video.getLayoutParams();
		assertEquals("470x320", lp.width + "x" + lp.height); // the landscape screen
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, mdm.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(VideoRelativeLayout.isPlayering());
		video.findViewById(id("ibtn_resolution")).performClick(); // original size, shrunk to the screen width
		ViewGroup.LayoutParams surface = video.findViewById(id("video_view")).getLayoutParams();
		// After the program switch the video is 1280x720; at width 470 the height is 470*720/1280
		// = 264.375, which is kept as 264.
		assertEquals("470x264", surface.width + "x" + surface.height);

		// Leaving full screen brings back the first frame and clears the flag.
		lp = (WindowManager.LayoutParams) fullOrNot(video).getLayoutParams();
		assertEquals("10,20 320x180", lp.x + "," + lp.y + " " + lp.width + "x" + lp.height);
		assertEquals(0, mdm.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void screenOffPausesAndScreenOnResumes() {
		uexPlayer.playSection(base + "movie.mp4", "10", "20", "320", "180");
		VideoRelativeLayout video = startService();
		// The screen receiver is registered on the application and is called here with mdm as
		// context.
		BroadcastReceiver screen = shadowOf(mdm.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).get(0);
		screen.onReceive(mdm, new Intent(Intent.ACTION_SCREEN_OFF));
		idle(100);
		assertTrue(VideoRelativeLayout.isPauseing());
		assertEquals("播放暂停", info(video));
		screen.onReceive(mdm, new Intent(Intent.ACTION_SCREEN_ON));
		idle(100);
		assertTrue(VideoRelativeLayout.isPlayering());
	}

	@Test
	public void adWithABufferTimeIsFollowedByTheContent() {
		// The ad URL carries a buffer time after ***, here 3000 ms; after 15 s of idle the ad is
		// over and the content plays.
		uexPlayer.playSection(base + "movie.mp4", base + "ad.mp4***3000", 8, "0", "0", "320", "180");
		VideoRelativeLayout video = startService();
		idle(15000);
		assertEquals(base + "movie.mp4", VideoRelativeLayout.playUrl);
		assertTrue(VideoRelativeLayout.isPlayering());
		assertEquals(View.VISIBLE, video.findViewById(id("ctrl_panel")).getVisibility());
	}

	/**
	 * The bar receiver taken from the application in the button test; fullOrNot calls it by hand.
	 */
	private BroadcastReceiver bar;

	/** the full button: the service opens the window anew from what the button sends */
	private VideoRelativeLayout fullOrNot(VideoRelativeLayout video) {
		// The click only sends a broadcast. The last one sent goes to the bar receiver, then the
		// service is restarted with its next started intent, and the newest view in the
		// WindowManager is the new window.
		video.findViewById(id("bt_full_not")).performClick();
		List<Intent> sent = shadowOf(mdm.getApplication()).getBroadcastIntents();
		bar.onReceive(mdm, sent.get(sent.size() - 1));
		service.get().onStartCommand(shadowOf(mdm.getApplication()).getNextStartedService(), 0, 2);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(service.get().getSystemService(WindowManager.class))).getViews();
		video = (VideoRelativeLayout) views.get(views.size() - 1);
		// The surface is made ready by hand so the new view can start playing.
		video.surfaceCreated(((SurfaceView) video.findViewById(id("video_view"))).getHolder());
		idle(100);
		return video;
	}
}
