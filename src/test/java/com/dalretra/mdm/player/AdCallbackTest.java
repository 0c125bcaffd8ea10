/*
 * Checks that the ad buttons reach the page in both player forms: the full-screen PlayerActivity
 * from playByDisplayMode and the float window from playSection. Each click loads a Player callback
 * URL into the page, with the detail call carrying the ad id from setAdUrl or playSection.
 * onSkipAd then ends the ad, so the content URL plays with its controls shown.
 */
package com.dalretra.mdm.player;

import static org.junit.Assert.*;

import android.view.View;

import com.dalretra.mdm.view.VideoRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad's detail and skip buttons call Player.jsOnADDetailClicked / jsOnSkipADClicked in the page; Player.onSkipAd plays the content. */
@RunWith(RobolectricTestRunner.class)
public class AdCallbackTest extends PlayerHost {

	@Test
	public void adButtonsReachThePageInFullScreenAndFloatPlayers() {
		uexPlayer.setAdUrl(base + "ad.mp4", 7);
		uexPlayer.playByDisplayMode(base + "movie.mp4", PlayerActivity.DISPLAY_MODE_AUTO);
		PlayerActivity a = startActivity();
		a.findViewById(id("know_detail")).performClick();
		assertEquals("javascript:uexPlayer.jsOnADDetailClicked('7')", lastJs());
		idle(100);
		a.findViewById(id("skip_ad")).performClick();
		assertEquals("javascript:uexPlayer.jsOnSkipADClicked()", lastJs());
		a.finish();

		// The third argument, 8, is the ad id that the detail callback echoes.
		uexPlayer.playSection(base + "movie.mp4", base + "ad.mp4", 8, "0", "0", "320", "180");
		VideoRelativeLayout video = startService();
		View adBg = video.findViewById(id("rlayout_ad_bg"));
		// The ad background is shown while the ad plays.
		assertEquals(View.VISIBLE, adBg.getVisibility());
		video.findViewById(id("know_detail")).performClick();
		assertEquals("javascript:uexPlayer.jsOnADDetailClicked('8')", lastJs());
		video.findViewById(id("skip_ad")).performClick();
		assertEquals("javascript:uexPlayer.jsOnSkipADClicked()", lastJs());

		// the page answers with Player.onSkipAd: the content plays at once, not after the ad
		uexPlayer.onSkipAd();
		// After 100 ms the float window has hidden the ad background and shows the control panel.
		idle(100);
		assertEquals(View.INVISIBLE, adBg.getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(id("ctrl_panel")).getVisibility());
		assertEquals(base + "movie.mp4", VideoRelativeLayout.playUrl);
		assertTrue(VideoRelativeLayout.isPlayering());
	}
}
