/*
 * Robolectric tests of VideoActivity and VideoFragment playing SMIL, DASH, TIX and LOCAL links.
 * The tests drive the player through touches, controller clicks, key events, seek-bar callbacks
 * and main-looper time. Robolectric never creates a surface, so every helper that builds a
 * fragment ends in surface(), which reports a surface change and lets the player start. Local
 * sources are temporary files made of a few header bytes and 64 zero bytes. The tests read the
 * fragment's mPlayer, mController and mSurfaceView fields directly and advance the clock with
 * idle(), so timers such as the system-bar hiding fire.
 */
package com.zalvomex.android.playerpack.reference.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellara.VideoActivity;
import com.sellara.VideoFragment;
import com.sellara.stub.StandInServer;
import com.zalvomex.android.playerpack.reference.player.chapters.ChapterParser;
import com.zalvomex.android.playerpack.reference.player.common.ErrorList;
import com.zalvomex.android.playerpack.reference.player.utils.MockMediaPlayer;
import com.zalvomex.android.playerpack.reference.player.utils.MockedObjectChecker;
import com.zalvomex.android.playerpack.reference.player.utils.MockedObjectChecker.CheckRule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SMIL link player (VideoActivity -> VideoFragment -> playerpack) on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Advances the main looper's clock by ms and runs each task due by then; idle(0) runs only
     * what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** as BrowserActivity starts it; the test hands over the surface that Robolectric never creates */
    private static VideoFragment play(String movieUrl) {
        // The URL goes in the "movie_url" extra, and the activity places its fragment in
        // android.R.id.content.
        FragmentActivity a = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("movie_url", movieUrl)).setup().get();
        return surface((VideoFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    /** VideoFragment.newInstance with the arguments that VideoActivity never passes */
    private static VideoFragment host(VideoFragment f) {
        // A bare FragmentActivity, so the fragment keeps the arguments newInstance gave it.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        // Runs the commit now, so the fragment's views exist before surface() reads mSurfaceView.
        a.getSupportFragmentManager().executePendingTransactions();
        return surface(f);
    }

    private static VideoFragment surface(VideoFragment f) {
        // Reports a 320 by 470 RGBA_8888 surface on the fake holder.
        shadowOf(f.mSurfaceView).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
        // Runs the work the surface change posted, such as starting playback.
        idle(0);
        return f;
    }

    /**
     * Writes each header value as a single byte, then 64 zero bytes.
     */
    private File file(String name, int... head) throws IOException {
        File f = tmp.newFile(name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            for (int b : head) o.write(b);
            o.write(new byte[64]);
        }
        return f;
    }

    private File mkv() throws IOException {
        return file("movie.mkv", 0x1a, 0x45, 0xdf, 0xa3);
    }

    /**
     * A single ACTION_DOWN at (10, 10).
     */
    private static void touch(VideoFragment f) {
        long t = SystemClock.uptimeMillis();
        f.mSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    private static void click(VideoFragment f, int id) {
        // Controller views are found through mController; idle(0) lets posted reactions run before
        // the test asserts.
        f.mController.findViewById(id).performClick();
        idle(0);
    }

    private static String text(VideoFragment f, int id) {
        return ((TextView) f.mController.findViewById(id)).getText().toString();
    }

    private static String errorText() {
        // Message of the most recent AlertDialog, where playback errors are shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void e1SmilLinkEndsInLicenceErrorAndOkClosesThePlayer() {
        // An http SMIL link with no licence fails: the player never starts and reports a duration
        // of 0.
        VideoFragment f = play("SMIL:http://127.0.0.1/films/movie.smil");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(d).getTitle().toString());
        assertEquals("DPS playback error: There is no licence for this content.", errorText());
        assertFalse(f.mPlayer.isPlaying());
        assertEquals(0, f.mPlayer.getDuration());
        // OK on the error dialog finishes the activity.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(f.getActivity().isFinishing());
    }

    @Test
    public void e2TransportControlsTrickPlaySeekBarAndTimeLabels() throws IOException {
        VideoFragment f = play("LOCAL:" + mkv());
        // The latest dialog is the buffering one, already hidden at 100% once playback has begun.
        Dialog buffering = ShadowDialog.getLatestDialog();
        assertFalse(buffering.isShowing());
        assertEquals("100%", ((TextView) buffering.findViewById(R.id.ProgressText)).getText().toString());
        // in a window shorter than the display the panel sits at the window's bottom
        f.mController.hide();
        // The window is made 400 pixels high before the touch shows the panel again.
        f.getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 400);
        idle(0);
        touch(f);
        assertTrue(f.mController.isShowing());
        assertEquals(70, f.mController.mFloatingLayoutParams.y);
        // Three seconds of clock make the current time read 00:03 in minutes and seconds, while
        // the two-hour duration is shown with hours.
        idle(3000);
        assertEquals("00:03", text(f, R.id.time_current));
        assertEquals("2:00:00", text(f, R.id.time));

        // The pause button toggles: one click pauses and the next plays again.
        click(f, R.id.pause);
        assertFalse(f.mPlayer.isPlaying());
        click(f, R.id.pause);
        assertTrue(f.mPlayer.isPlaying());

        // Two fast-forward clicks reach 4X, shown in the rate label.
        click(f, R.id.ffwd);
        click(f, R.id.ffwd);
        View rate = f.mController.findViewById(R.id.rateText);
        assertEquals("4X", ((TextView) rate).getText().toString());
        assertEquals(View.VISIBLE, rate.getVisibility());
        int before = f.mPlayer.getCurrentPosition();
        idle(1000);
        // At 4X, one second of clock moves the position by 4000 ms.
        assertEquals(before + 4000, f.mPlayer.getCurrentPosition());
        // One rewind click from 4X gives -2X.
        click(f, R.id.rew);
        assertEquals("-2X", ((TextView) rate).getText().toString());
        // Pause during trick play returns to normal play: the rate label hides and the player
        // keeps playing.
        click(f, R.id.pause);
        assertEquals(View.INVISIBLE, rate.getVisibility());
        assertTrue(f.mPlayer.isPlaying());

        // a tap on the seek bar: one seek to the middle, then normal play
        SeekBar bar = (SeekBar) f.mController.findViewById(R.id.mediacontroller_progress);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        // A thumb at 5000 shows 1:00:00, half of 2:00:00, so the bar maps 10000 steps onto the
        // duration.
        l.onProgressChanged(bar, 5000, true);
        l.onStopTrackingTouch(bar);
        idle(0);
        assertEquals("1:00:00", text(f, R.id.time_current));
        // The bar stays at the released value.
        assertEquals(5000, bar.getProgress());
    }

    @Test
    public void seekBarDragScrubsAndWithoutTrickTrackButtonsJump15sUpToTheEnd() throws IOException {
        // This header gives a source with no trick track, so ffwd and rew jump instead of changing
        // the rate.
        VideoFragment f = play("LOCAL:" + file("clip.mp4", 0, 0, 0, 0x18, 'f', 't', 'y', 'p'));
        assertFalse(f.mPlayer.hasTPT());
        SeekBar bar = (SeekBar) f.mController.findViewById(R.id.mediacontroller_progress);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        l.onProgressChanged(bar, 1000, true);
        // The later callback wins: 2500 of 10000 steps is a quarter of 7200000 ms, which is
        // 1800000 ms.
        l.onProgressChanged(bar, 2500, true);
        idle(500);
        // the engine follows the thumb while scrubbing
        assertEquals(1800000, f.mPlayer.getCurrentPosition());
        l.onStopTrackingTouch(bar);
        idle(0);
        // The same position after release, shown as 30:00.
        assertEquals("30:00", text(f, R.id.time_current));

        f.mPlayer.seekTo(10000);
        // 10000 - 15000 would be -5000 ms, which is clamped to 0.
        click(f, R.id.rew);
        assertEquals(0, f.mPlayer.getCurrentPosition());
        f.mPlayer.seekTo(7190000);
        // 7190000 + 15000 would be 7205000 ms, which is clamped to the 7200000 ms end.
        click(f, R.id.ffwd);
        assertEquals(7200000, f.mPlayer.getCurrentPosition());
        assertFalse(f.getActivity().isFinishing());
        // Within 500 ms of playing from the end, the stream ends.
        idle(500);
        // end of stream closes the player
        assertTrue(f.getActivity().isFinishing());
    }

    @Test
    public void controllerKeysStopIsSwallowedBackClosesThePlayer() throws IOException {
        VideoFragment f = play("LOCAL:" + mkv());
        // The stop key is consumed, returning true, yet the activity stays open.
        assertTrue(f.mController.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP)));
        assertFalse(f.getActivity().isFinishing());
        // Back, dispatched through the controller, finishes the activity.
        f.mController.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(f.getActivity().isFinishing());
    }

    @Test
    public void e3AudioAndSubtitleTrackChoice() throws IOException {
        VideoFragment f = play("LOCAL:" + mkv());
        // Opening the audio choice pauses playback until a row is picked.
        click(f, R.id.AudioOptions);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose audio language", shadowOf(d).getTitle().toString());
        assertEquals("English", d.getListView().getItemAtPosition(0).toString());
        assertEquals("Spanish", d.getListView().getItemAtPosition(1).toString());
        // Row 1, Spanish, is the current track at start.
        assertEquals(1, d.getListView().getCheckedItemPosition());
        assertFalse(f.mPlayer.isPlaying());
        // Picking English selects track 0 and resumes playback.
        shadowOf(d).clickOnItem(0);
        idle(0);
        assertEquals(0, f.mPlayer.getCurrentAudioTrack());
        assertTrue(f.mPlayer.isPlaying());

        click(f, R.id.SubtitleOptions);
        d = ShadowAlertDialog.getLatestAlertDialog();
        // A Disabled row comes first, then one row per subtitle track.
        assertEquals(3, d.getListView().getCount());
        assertEquals("Disabled", d.getListView().getItemAtPosition(0).toString());
        assertEquals("Italian", d.getListView().getItemAtPosition(2).toString());
        // subtitle track 1 sits at row 2
        assertEquals(2, d.getListView().getCheckedItemPosition());
        shadowOf(d).clickOnItem(0);
        idle(0);
        // The Disabled row maps to track -1.
        assertEquals(-1, f.mPlayer.getCurrentSubtitleTrack());
        assertTrue(f.mPlayer.isPlaying());
    }

    @Test
    public void e4ChaptersFromTheServerFillTheStripAndATapSeeks() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // Files under StandInServer.FILES/player are served at this base URL.
            String base = "http://127.0.0.1:" + StandInServer.port() + "/player/";
            File xml = new File(StandInServer.FILES, "player/chapters.xml");
            xml.getParentFile().mkdirs();
            // An app drawable is copied as the chapter icon, so both icon URLs resolve to a real
            // image.
            Files.copy(Paths.get("src/main/res/drawable/hourglass_clock.png"), Paths.get(xml.getParent(), "c1.png"), StandardCopyOption.REPLACE_EXISTING);
            try (FileOutputStream o = new FileOutputStream(xml)) {
                // Chapter times are whole seconds: 3725 is 1 h 2 min 5 s, shown as 1:02:05.
                o.write(("<chapters><chapter><name>Opening</name><time>0</time><icon>" + base + "c1.png</icon></chapter>"
                        + "<chapter><name>Heist</name><time>3725</time><icon>" + base + "c1.png</icon></chapter></chapters>").getBytes("UTF-8"));
            }
            // A chapters URL is passed here, with both flags false.
            VideoFragment f = host(VideoFragment.newInstance("LOCAL:" + mkv(), base + "chapters.xml", false, false));
            View chaptersButton = f.mController.findViewById(R.id.ChaptersOptions);
            // The chapter list arrives asynchronously, so the test polls up to 100 times at 50 ms,
            // idling in between, until the chapters button is shown.
            for (int i = 0; i < 100 && chaptersButton.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                idle(0);
            }
            assertEquals(View.VISIBLE, chaptersButton.getVisibility());
            click(f, R.id.ChaptersOptions);
            idle(100);
            HorizontalListView strip = (HorizontalListView) f.mController.findViewById(R.id.chapters);
            assertEquals(View.VISIBLE, strip.getVisibility());
            assertEquals(2, strip.getChildCount());
            View second = strip.getChildAt(1);
            assertEquals("1:02:05", ((TextView) second.findViewById(R.id.imagetext)).getText().toString());
            // Children sit side by side: the second starts at or to the right of the first one's
            // end.
            assertTrue(second.getLeft() >= strip.getChildAt(0).getRight());
            // Tapping a chapter seeks to its time and hides the strip.
            second.performClick();
            idle(0);
            assertEquals("1:02:05", text(f, R.id.time_current));
            assertEquals(View.INVISIBLE, strip.getVisibility());
            // a time that is not a number of seconds fails the parse
            assertFalse(new ChapterParser().parse(new ByteArrayInputStream(
                    "<chapters><chapter><time>1:02:05</time></chapter></chapters>".getBytes("UTF-8"))));
        } finally {
            server.stop();
        }
    }

    @Test
    public void e5DashTixAndLocalSources() throws IOException {
        // A DASH link starts playing at once.
        VideoFragment dash = play("DASH:http://127.0.0.1/live/stream.mpd");
        assertTrue(dash.mPlayer.isPlaying());
        // DASH: a touch shows the system bars, not the controller, and they hide after 4 s
        touch(dash);
        assertFalse(dash.mController.isShowing());
        // Before the 4 s timer runs, the navigation-hiding flag is clear.
        assertEquals(0, dash.mSurfaceView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        idle(4000);
        assertTrue((dash.mSurfaceView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // A TIX link needs a ';' between the ticket and the blob; without one, the toast says
        // "Wrong uri." and nothing plays.
        VideoFragment tix = play("TIX:ticket-without-blob");
        assertEquals("Wrong uri.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tix.mPlayer.getDuration());
        // With a blob, the TIX link gets as far as the licence step and fails like the SMIL link.
        play("TIX:ticket;blob");
        assertEquals("DPS playback error: There is no licence for this content.", errorText());

        VideoFragment local = play("LOCAL:" + mkv());
        assertTrue(local.mPlayer.isPlaying());
        // The mkv header gives a trick track, unlike the mp4 header of the scrub test.
        assertTrue(local.mPlayer.hasTPT());
    }

    @Test
    public void e6DpcAndDpsErrorTexts() throws IOException {
        // Bytes that match no supported container give a DPC error.
        play("LOCAL:" + file("notavideo.mkv", 'h', 'e', 'l', 'l', 'o'));
        assertEquals("The container format is not supported.", errorText());
        // A path that does not exist gives the DPS "Source not found" error.
        play("LOCAL:" + new File(tmp.getRoot(), "gone.mp4"));
        assertEquals("DPS playback error: Source not found.", errorText());
        VideoFragment f = play("LOCAL:" + mkv());
        assertEquals("Unknown error", ErrorList.getDPCErrorStringForId(f.getResources(), 0));
        assertEquals("Unknown error", ErrorList.getDPSErrorStringForId(f.getResources(), 29));
    }

    @Test
    public void e7MockMediaPlayerHook() {
        VideoFragment f = host(VideoFragment.newInstance("SMIL:http://127.0.0.1/films/movie.smil", null, true, false));
        // with test_running the surface creates no engine
        assertNull(f.mPlayer);
        MockedObjectChecker checker = new MockedObjectChecker();
        MockMediaPlayer mock = new MockMediaPlayer(checker);
        // The first expectation covers the calls setMediaPlayer makes: prepare and setDataSource.
        checker.expectCalls(CheckRule.Strict, "prepare", "setDataSource");
        f.setMediaPlayer(mock);
        assertTrue(checker.check());

        // The mock's playing flag is set so that the pause click calls pause.
        mock.mIsPlaing = true;
        checker.expectCall(CheckRule.OneOf, "pause");
        click(f, R.id.pause);
        assertTrue(checker.check());
        // A native message carrying 65000 ms moves the current-time label to 01:05.
        mock.handleNativeMessage(2005, 65000);
        idle(0);
        assertEquals("01:05", text(f, R.id.time_current));

        // a new expectation replaces the earlier ones
        checker.expectCalls(CheckRule.AllNoOrder, "isPlaying", "pause");
        click(f, R.id.pause);
        assertTrue(checker.check());
    }

    /** a player without controller, as a subclass may choose */
    public static class BareVideoFragment extends VideoFragment {
        @Override
        protected boolean needController() {
            return false;
        }
    }

    @Test
    public void aPlayerWithoutControllerPausedBeforeItsSurfaceThenTouched() throws IOException {
        VideoFragment f = new BareVideoFragment();
        // Only the arguments are taken from newInstance, because the fragment itself must be the
        // subclass.
        f.setArguments(VideoFragment.newInstance("LOCAL:" + mkv(), null, false, false).getArguments());
        ActivityController<FragmentActivity> a = Robolectric.buildActivity(FragmentActivity.class).setup();
        a.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.get().getSupportFragmentManager().executePendingTransactions();
        // Paused and resumed before any surface exists; playback must still start once the surface
        // arrives.
        a.pause().resume();
        surface(f);
        assertTrue(f.mPlayer.isPlaying());
        long t = SystemClock.uptimeMillis();
        // A full down, move and up gesture on a player that has no controller to show.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
            f.mSurfaceView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
        // The activity's pause stops playback and its resume restarts it.
        a.pause();
        assertFalse(f.mPlayer.isPlaying());
        a.resume();
        assertTrue(f.mPlayer.isPlaying());
    }
}
