package com.zalvomex.stub;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.zalvomex.android.playerpack.reference.player.MediaPlayer;
import com.zalvomex.android.playerpack.reference.player.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the playerpack's native stream engine (libDSAS + libMediaPlayer_JNI, absent here): a Robolectric
 * shadow of MediaPlayer's native methods. A plain state machine that decodes nothing and plays one nominal title
 * (2 h, audio eng/spa, subtitles eng/ita) on a clock of the main looper, and reports buffering, play, pause,
 * position and end through MediaPlayer.HandleNativeMessage, as the engine's thread would. It reports no video
 * size (event 14): Robolectric's SurfaceHolder has no surface frame to fall back on.
 * It holds no DRM: a protected source (application/smil+xml, application/vod) is answered with the licence-refused
 * error (DSAS LICENSE_NOT_EXIST) and never plays. A LOCAL: file must exist (else SOURCE_NOTFOUND) and start as an
 * MP4 or Matroska file does (else the DPC error UNSUPPORTED_CONTAINER). Matroska and DASH sources carry a trick-play
 * track; MP4 has none.
 */
@Implements(MediaPlayer.class)
public class ShadowMediaPlayer {
    static final int DURATION = 7200000;
    static final int TICK = 500;
    static final String[] AUDIO = { "eng", "spa" };
    static final String[] SUBTITLES = { "eng", "ita" };

    @RealObject
    private MediaPlayer mPlayer;
    private final Handler mEngine = new Handler(Looper.getMainLooper());
    private boolean mPrepared, mOpen, mPlaying, mScrubbing, mReleased, mTrickTrack;
    private int mPosition, mSpeed = 1, mAudio, mSubtitle;

    private final Runnable mClock = new Runnable() {
        public void run() {
            tick();
        }
    };

    private void post(final int command, final int param1, final int param2) {
        mEngine.post(new Runnable() {
            public void run() {
                if (!mReleased) {
                    mPlayer.HandleNativeMessage(command, param1, param2);
                }
            }
        });
    }

    private static int code(int resId) {
        return RuntimeEnvironment.getApplication().getResources().getInteger(resId);
    }

    private void tick() {
        if (mScrubbing) {
            // command 15 asks the scrub position retriever (the controller) where the thumb is
            mPosition = Math.max(0, Math.min(DURATION, mPlayer.HandleNativeMessage(15, 0, 0)));
        } else {
            mPosition += TICK * mSpeed;
        }
        if (mPosition >= DURATION) {
            mPosition = DURATION;
            mPlaying = false;
            post(16, mPosition, 0);
            post(3, 0, 0);
            return;
        }
        if (mPosition <= 0 && mSpeed < 0) {
            // rewound to the start: normal play again
            mPosition = 0;
            mSpeed = 1;
            post(0, 0, 0);
        }
        post(16, mPosition, 0);
        mEngine.postDelayed(mClock, TICK);
    }

    private void run(boolean playing) {
        mEngine.removeCallbacks(mClock);
        mPlaying = playing;
        if (playing) {
            mEngine.postDelayed(mClock, TICK);
        }
    }

    /** the first bytes of a LOCAL: file: "ftyp" at 4 for MP4, the EBML id for Matroska; null when it can't be read */
    private static String container(String path) {
        byte[] head = new byte[8];
        try (InputStream in = new FileInputStream(path)) {
            int n = in.read(head);
            if (n >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
                return "video/mp4";
            }
            if (n >= 4 && (head[0] & 0xff) == 0x1a && (head[1] & 0xff) == 0x45 && (head[2] & 0xff) == 0xdf
                    && (head[3] & 0xff) == 0xa3) {
                return "video/x-matroska";
            }
            return "";
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected void newStreamEngine(Object context, int startPos, int audioTrack, int subtitleTrack) {
        mPosition = Math.max(startPos, 0);
        mAudio = audioTrack;
        mSubtitle = subtitleTrack;
    }

    @Implementation
    protected void setDataSource(String uri, String mime, String authData, String lang, String country) {
        if (uri == null || mime == null) {
            throw new IllegalArgumentException();
        }
        if ("application/smil+xml".equals(mime) || "application/vod".equals(mime)) {
            // no licence can be had here
            post(17, code(R.integer.INT_DSAS_ERR_LICENSE_NOT_EXIST), 0);
            return;
        }
        if (mime.startsWith("video/")) {
            String found = container(uri);
            if (found == null) {
                post(17, code(R.integer.INT_DSAS_ERR_SOURCE_NOTFOUND), 0);
                return;
            }
            if (found.isEmpty()) {
                post(10, code(R.integer.INT_DPC_UNSUPPORTED_CONTAINER), 0);
                return;
            }
        }
        mOpen = true;
        mTrickTrack = !"video/mp4".equals(mime);
        if (mAudio >= AUDIO.length) {
            mAudio = 0;
        }
        if (mSubtitle >= SUBTITLES.length) {
            mSubtitle = -1;
        }
        post(19, 0, 0);
        post(20, 100, 0);
        post(21, 0, 0);
        if (mPrepared) {
            start();
        }
    }

    @Implementation
    protected void prepare() {
        mPrepared = true;
    }

    @Implementation
    protected void prepareAsync() {
        mPrepared = true;
    }

    @Implementation
    protected void start() {
        play(1);
    }

    @Implementation
    protected void play(int speed) {
        if (!mOpen || mReleased) {
            return;
        }
        mSpeed = speed;
        run(true);
        if (speed == 1) {
            post(0, 0, 0);
        }
    }

    @Implementation
    protected void pause() {
        if (mPlaying) {
            run(false);
            post(2, 0, 0);
        }
    }

    @Implementation
    protected void stop() {
        run(false);
        post(1, 0, 0);
    }

    @Implementation
    protected void reset() {
        run(false);
        mOpen = mPrepared = mScrubbing = false;
        mPosition = 0;
    }

    @Implementation
    protected void release() {
        run(false);
        mReleased = true;
    }

    @Implementation
    protected boolean isPlaying() {
        return mPlaying;
    }

    @Implementation
    protected boolean hasTPT() {
        return mOpen && mTrickTrack;
    }

    @Implementation
    protected void seekTo(int msec) {
        if (mOpen) {
            mPosition = Math.max(0, Math.min(DURATION, msec));
            post(16, mPosition, 0);
        }
    }

    @Implementation
    protected void startScrubbing() {
        mScrubbing = mOpen;
    }

    @Implementation
    protected void stopScrubbing() {
        mScrubbing = false;
        post(16, mPosition, 0);
    }

    @Implementation
    protected int getDuration() {
        return mOpen ? DURATION : 0;
    }

    @Implementation
    protected int getCurrentPosition() {
        return mPosition;
    }

    @Implementation
    protected int getVersion() {
        return 1;
    }

    @Implementation
    protected void setSurfaceNative(Surface surface) {
        // subtitles are not drawn here
    }

    @Implementation
    protected int getAudioTrackCount() {
        return mOpen ? AUDIO.length : 0;
    }

    @Implementation
    protected String getAudioTrackLanguage(int index) {
        return AUDIO[index];
    }

    @Implementation
    protected int getCurrentAudioTrack() {
        return mAudio;
    }

    @Implementation
    protected void setCurrentAudioTrack(int index) {
        if (index < 0 || index >= getAudioTrackCount()) {
            throw new IllegalStateException("no audio track " + index);
        }
        mAudio = index;
    }

    @Implementation
    protected int getSubtitleTrackCount() {
        return mOpen ? SUBTITLES.length : 0;
    }

    @Implementation
    protected String getSubtitleTrackLanguage(int index) {
        return SUBTITLES[index];
    }

    @Implementation
    protected int getCurrentSubtitleTrack() {
        return mSubtitle;
    }

    @Implementation
    protected void setCurrentSubtitleTrack(int index) {
        if (index < -1 || index >= getSubtitleTrackCount()) {
            throw new IllegalStateException("no subtitle track " + index);
        }
        mSubtitle = index;
    }
}
