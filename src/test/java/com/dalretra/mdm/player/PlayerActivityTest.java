/*
 * Tests the full-screen PlayerActivity that Player.playByDisplayMode starts, covering ad then
 * content, seek, pause, resolution, program menu and close. Further tests cover a player error, a
 * URL passed as intent data, pause and resume, and an empty URL. Each test asks the Player to play
 * and builds the activity from the intent it started. idle then advances the looper so the timed
 * steps of the ad and player run.
 */
package com.dalretra.mdm.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalretra.android.player.TMPCPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Player.playByDisplayMode starts the full-screen PlayerActivity on the TMPCPlayer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest extends PlayerHost {

	/**
	 * Plays in auto display mode and builds the activity from the intent the Player started.
	 */
	private PlayerActivity start(String url) {
		uexPlayer.playByDisplayMode(url, PlayerActivity.DISPLAY_MODE_AUTO);
		return startActivity();
	}

	private static String text(PlayerActivity a, String name) {
		return ((TextView) a.findViewById(id(name))).getText().toString();
	}

	/**
	 * Clicks, then lets 100 ms of posted work run, since the checks after each click depend on it.
	 */
	private static void click(View v) {
		v.performClick();
		idle(100);
	}

	@Test
	public void adThenContentWithSeekPauseResolutionRateMenuAndClose() {
		uexPlayer.setAdUrl(base + "ad.mp4", 7);
		PlayerActivity a = start(base + "movie.mp4");
		View adBg = a.findViewById(id("layout_ad_bg"));
		// While the ad plays, its background is shown and the control panel is gone.
		assertEquals(View.VISIBLE, adBg.getVisibility());
		assertEquals(View.GONE, a.findViewById(id("ctrl_panel")).getVisibility());
		// After 4 s the countdown reads 11, so the ad lasts 15 s; 11 s more ends it.
		idle(4000);
		assertEquals("广告时间:11", text(a, "remaning_ad_time"));

		// the ad ends: the content follows on the same surface
		idle(11000);
		assertEquals(View.GONE, adBg.getVisibility());
		assertTrue(a.player.isPlaying());
		// An end time of 00:15 is the content's length, and two programs fill the rate group.
		assertEquals("00:15", text(a, "end_time"));
		RadioGroup rates = (RadioGroup) a.findViewById(id("radioGroup1"));
		assertEquals(2, rates.getChildCount());

		click(a.findViewById(id("bt_playpause")));
		assertFalse(a.player.isPlaying());
		assertEquals("播放暂停", text(a, "info_text"));
		click(a.findViewById(id("bt_playpause")));
		assertTrue(a.player.isPlaying());

		SeekBar bar = (SeekBar) a.findViewById(id("video_prg"));
		a.onStartTrackingTouch(bar);
		// 9000 ms seeks to 00:09.
		a.onProgressChanged(bar, 9000, true);
		a.onStopTrackingTouch(bar);
		idle(300);
		assertEquals("00:09", text(a, "current_time"));

		// resolution: fill, then the video's own size shrunk to the screen width
		click(a.findViewById(id("ibtn_resolution")));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) a.findViewById(id("video_view")).getLayoutParams();
		assertEquals(a.screenWidth, lp.width);
		// Fill sets the width to the screen and the height by the 640x360 ratio; a 470-wide screen
		// gives 470*360/640 = 264.
		assertEquals(a.screenWidth * 360 / 640, lp.height);

		click(a.findViewById(id("btn_resolution")));
		assertEquals(View.VISIBLE, a.findViewById(id("rateMenu")).getVisibility());
		// Each row's first child is its button; row 1 picks program 1, which is 1280 wide.
		click(((RelativeLayout) rates.getChildAt(1)).getChildAt(0));
		assertEquals(1, a.player.getCurProgramNum());
		assertEquals(1280, a.player.getVideoWidth());

		// Closing finishes the activity and clears player.
		click(a.findViewById(id("button_close")));
		assertTrue(a.isFinishing());
		assertNull(a.player);
	}

	@Test
	public void playerErrorIsShownAndBackFinishes() {
		PlayerActivity a = start(base + "missing.mp4");
		idle(100);
		// A missing file puts the error text in a visible info_text and hides the ad background.
		assertEquals("初始化流失败", text(a, "info_text"));
		assertEquals(View.VISIBLE, a.findViewById(id("info_text")).getVisibility());
		assertEquals(View.GONE, a.findViewById(id("layout_ad_bg")).getVisibility());
		// The key event is passed as null; the back key code alone finishes the activity.
		a.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void urlAsIntentDataAfterAnAdWithOptionsAndTheSurfaceLayoutMode() {
		// a url given as the intent's data plays with its own buffer time once the ad, given with another, ends
		uexPlayer.setAdUrl(base + "ad.mp4***3000", 7);
		uexPlayer.playByDisplayMode(base + "movie.mp4", PlayerActivity.DISPLAY_MODE_AUTO);
		Intent intent = shadowOf(mdm).getNextStartedActivity();
		// Without the player_url extra, the URL is read from the intent data, where the ***2500
		// suffix gives its buffer time.
		intent.removeExtra("player_url");
		intent.setData(Uri.parse(base + "movie.mp4***2500"));
		PlayerActivity a = startActivity(intent);
		// While the ad plays, the buffer time is the ad's 3000; afterwards the content's 2500
		// applies and url drops the suffix.
		assertEquals(3000, a.shouldBufferTime);
		idle(15000);
		assertEquals(base + "movie.mp4 2500", a.url + " " + a.shouldBufferTime);
		assertTrue(a.player.isPlaying());
		a.finish();

		// display_mode 1: the surface keeps its own layout when the buffering completes
		uexPlayer.setAdUrl(null, 0);
		uexPlayer.playByDisplayMode(base + "movie.mp4", PlayerActivity.DISPLAY_MODE_AUTO);
		intent = shadowOf(mdm).getNextStartedActivity();
		intent.putExtra("display_mode", 1);
		a = startActivity(intent);
		assertTrue(a.player.isPlaying());
	}

	@Test
	public void pauseAndResumeLeaveOnePlayer() {
		uexPlayer.playByDisplayMode(base + "movie.mp4", PlayerActivity.DISPLAY_MODE_AUTO);
		// Built with a controller so pause and resume can be driven; the surface is created by
		// hand each time.
		ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, shadowOf(mdm).getNextStartedActivity()).setup();
		PlayerActivity a = c.get();
		SurfaceHolder holder = ((SurfaceView) a.findViewById(id("video_view"))).getHolder();
		a.surfaceCreated(holder);
		idle(100);
		TMPCPlayer first = a.player;
		c.pause();
		assertEquals("播放暂停", text(a, "info_text"));
		c.resume();
		a.surfaceCreated(holder);
		idle(100);
		assertTrue(a.player.isPlaying());
		// After resume, either the same player plays again or the first has returned to STATE_IDLE
		// and a new one plays.
		assertTrue(first == a.player || first.State() == TMPCPlayer.STATE_IDLE);
	}

	@Test
	public void emptyUrlIsReportedMissing() {
		// The empty URL is reported in info_text, and no player is created.
		PlayerActivity a = start("");
		assertEquals("缺少播放地址", text(a, "info_text"));
		assertNull(a.player);
	}
}
