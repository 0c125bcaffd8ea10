package com.dalretra.mdm.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalretra.mdm.service.FloatVideoService;
import com.dalretra.mdm.view.VideoRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D2: Player.playSection opens the float video window (FloatVideoService + VideoRelativeLayout); the Player controls drive it. */
@RunWith(RobolectricTestRunner.class)
public class FloatVideoTest extends PlayerHost {

	@Test
	public void playSectionWindowDrivenByPlayerControls() {
		uexPlayer.playSection(base + "movie.mp4", "10", "20", "320", "180");
		VideoRelativeLayout video = startService();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) video.getLayoutParams();
		assertEquals("10,20 320x180", lp.x + "," + lp.y + " " + lp.width + "x" + lp.height);
		assertTrue(VideoRelativeLayout.isPlayering());
		assertFalse(VideoRelativeLayout.isPauseing());
		assertEquals(View.GONE, video.findViewById(id("rlayout_ad_bg")).getVisibility());

		uexPlayer.pause();
		idle(100);
		assertFalse(VideoRelativeLayout.isPlayering());
		assertEquals("播放暂停", info(video));
		uexPlayer.play();
		idle(100);
		assertTrue(VideoRelativeLayout.isPlayering());

		uexPlayer.onStartTrackingTouch();
		uexPlayer.onProgressChanged(9000);
		uexPlayer.onStopTrackingTouch();
		idle(600);
		assertEquals("00:09", ((TextView) video.findViewById(id("current_time"))).getText().toString());

		uexPlayer.playerOnPause();
		idle(100);
		assertFalse(VideoRelativeLayout.isWindowShow());
		assertFalse(VideoRelativeLayout.isPlayering());
		uexPlayer.playerOnResume();
		idle(100);
		assertTrue(VideoRelativeLayout.isWindowShow());
		assertTrue(VideoRelativeLayout.isPlayering());

		uexPlayer.destoryPlayer();
		assertFalse(VideoRelativeLayout.isPlayering());
		assertEquals(FloatVideoService.class.getName(),
				shadowOf(mdm.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertNull(video.getParent());
	}
}
