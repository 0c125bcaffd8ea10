/*
 * A floating playback control bar. It inflates R.layout.media_controller into itself, adds itself
 * to the parent activity's window manager as a panel at the bottom, and removes itself when a
 * delayed FADE_OUT message arrives. Button and seek-bar listeners drive an IMediaPlayer directly:
 * play and pause, doubling trick-play speeds or fixed jumps, and scrubbing. Playback events arrive
 * through Observer.update and are replayed on the UI thread to refresh the play icon, the rate
 * label and the progress. show() adds the view only after both setAnchorView and setMediaPlayer
 * have been called.
 */
package com.zalvomex.android.playerpack.reference.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zalvomex.android.playerpack.reference.player.common.CommonEvents;

import java.util.Formatter;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * The class is both the visible controller and an Observer of playback messages. getScrubPosition
 * exposes the last position computed from a user drag.
 */
public class MediaController extends FrameLayout implements Observer,IScrubPosition {

    private final String TAG = "MediaController";

    private IMediaPlayer    mPlayer;
    private final Context  mContext;

    private View           mRoot;
    private ProgressBar    mProgress;
    private TextView       mViewEndTime, mViewCurrentTime;
    /**
     * True while this view is attached to the activity's window manager, so show and hide never
     * add or remove it twice.
     */
    private boolean        mShowing;
    /**
     * Cleared at each touch start and set by the first user progress change. That first change
     * only records the start progress; later changes measure distance from it.
     */
    private boolean        mDragging;
    /**
     * Starts true at each touch and becomes false once a drag switches the player into scrubbing.
     * On release it decides between seeking and stopping scrubbing.
     */
    private boolean        mNeedSeek;
    /**
     * Player position mapped from the seek-bar progress, in the units returned by getDuration.
     */
    private int            mScrubPosition = 0;
    /**
     * Seek-bar progress, from 0 to PROGRESS_RESOLUTION, at the first user change of a drag.
     */
    private int            mStartScrubPosition = 0;
    private boolean        mIsSeeking;
    /**
     * Signed playback rate. 1 is normal speed, 2 to 32 fast-forward in doubling steps, and -2 to
     * -32 rewind.
     */
    private int            mCurrentSpeed = 1;
    /**
     * Direction of the last trick-play press, 1 forward or -1 backward. It is 0 until the first
     * press and is not reset afterwards.
     */
    private int            mSeekDirection = 0;
    private boolean        mIsChaptersShowing = false;

    /**
     * Auto-hide delay in milliseconds used by show().
     */
    private static final int sDefaultTimeout = 4000;
    private static final int FADE_OUT = 1;
    public static final int DEFAULT_TIMEOUT = 4000;
    /**
     * Maximum value of the progress bar; positions are scaled to 0..10000 of the duration.
     */
    private static final int PROGRESS_RESOLUTION = 10000;
    /**
     * Jump size used by rewind and fast-forward when the player reports no trick play (hasTPT
     * false).
     */
    private static final int SEEK_DELTA = 15000;
    private ImageButton    mPauseButton;
    private ImageButton    mFfwdButton;
    private ImageButton    mRewButton;
    private ImageButton    mSubtitleButton;
    private ImageButton    mAudioButton;

    private ImageButton    mChaptersButton;
    private HorizontalListView mChaptersList = null;
    private OnItemSelectedListener mChaptersItemListener = null;

    private ImageButton    mProductIDButton;

    private StringBuilder  mFormatBuilder;
    private Formatter      mFormatter;

    /**
     * Window parameters used when this view is added as a panel; their y offset is recomputed on
     * each first show.
     */
    WindowManager.LayoutParams mFloatingLayoutParams;
    Activity mParentActivity;

    private MediaControllerListener mListener;

    private View mAnchor;

    /**
     * Public alias so callers can cancel the pending auto-hide through
     * removeMessages(MSG_HIDE_CONTROLLER).
     */
    public static final int MSG_HIDE_CONTROLLER = FADE_OUT;



    public interface MediaControllerListener {
        void onShown();
        void onHidden();
    }

    public void setMediaControllerListener(MediaControllerListener listener) {
        mListener = listener;
    }

    /**
     * The context must be an Activity, because the cast throws otherwise. The focus settings let
     * this panel receive key events in dispatchKeyEvent.
     */
    public MediaController(Context context) {
        super(context);

        mContext = context;
        mParentActivity = (Activity)context;

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        initFloatingLayout();
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }

    /**
     * Each call inflates the controls anew and discards the buttons from earlier calls.
     * Choose-listeners set before this call are therefore lost and must be set again.
     */
    public void setAnchorView(View view)
    {
        mAnchor = view;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        removeAllViews();
        View v = makeControllerView();
        addView(v, params);
    }

    /**
     * Inflates without a parent, then binds the buttons. mRoot is the view that setChaptersAdapter
     * and getMediaControllerView use later.
     */
    protected View makeControllerView()
    {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflate.inflate(R.layout.media_controller, null);

        initControllerView(mRoot);

        return mRoot;
    }
    /**
     * Shows the bar with the default 4-second auto-hide; does nothing while no player is set.
     */
    public void show() {
        if(mPlayer != null ){
            show(sDefaultTimeout);
        }
    }
    /**
     * An IllegalArgumentException from removeView, thrown when the view is not attached, is only
     * logged. mShowing is still cleared and onHidden still fires.
     */
    public void hide() {
        if (mAnchor == null)
            return;

        if (mShowing) {
            try {
                if(null != mParentActivity) {
                    mParentActivity.getWindowManager().removeView(this);
                }
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "already removed");
            }
            mShowing = false;
            if (null != mListener) {
                mListener.onHidden();
            }
        }
    }

    /**
     * Runs on the thread that built this view. FADE_OUT hides the controller; any other message
     * code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case FADE_OUT:
                hide();
                break;
            default:
                break;
        }
    }
    };
    /**
     * Only the first call while hidden adds the view; later calls refresh the buttons and restart
     * the timer. A timeout of zero or less neither cancels nor schedules a hide. onShown fires on
     * every call, even when the bar is already showing.
     */
    public void show(int timeout) {

        if (mPlayer != null) {
            if (!mShowing && mAnchor != null && mParentActivity!= null) {
                if (mPauseButton != null) {
                    mPauseButton.requestFocus();
                }

                // The bottom offset must be computed before addView, because the params are
                // applied when the view is attached.
                updateFloatingLayout();
                mParentActivity.getWindowManager().addView(this, mFloatingLayoutParams);
                mShowing = true;
            }
            updateButtons();

            if (timeout> 0) {
                // Cancelling first keeps at most one hide pending, so each interaction restarts
                // the full countdown.
                removeMessages(FADE_OUT);
                // While the chapter strip is open no hide is scheduled, and the bar stays up until
                // the strip is closed.
                if(!isChaptersShowing()) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
                }
            }

            if (null != mListener) {
                mListener.onShown();
            }
        }
    }

    /**
     * All later control actions and event handling use the player set here.
     */
    public void setMediaPlayer(IMediaPlayer player) {
        detachMediaPlayer(mPlayer);
        attachMediaPlayer(player);
        mPlayer = player;
    }

    /**
     * Needs setAnchorView first, because the list is looked up in mRoot. A null adapter is
     * ignored. The item listener is read at this moment, so setOnSelectedChapterListener must come
     * earlier. This call also reveals the chapters button wired to the strip toggle.
     */
    public void setChaptersAdapter(ListAdapter adapter) {
        if(null != adapter) {
            if (null == mChaptersList) {
                mChaptersList = (HorizontalListView) mRoot.findViewById(R.id.chapters);
                mChaptersList.setEnabled(false);
                mChaptersList.setVisibility(INVISIBLE);
            }
            setOnChooseChaptersListener(mChaptersListener);
            mChaptersList.setOnItemSelectedListener(mChaptersItemListener);
            mChaptersList.setAdapter(adapter);
        }
    }
    /**
     * A non-null listener shows and enables the button, and null hides and disables it. The call
     * has no effect before the controls are inflated; the subtitle, chapters and product buttons
     * behave the same way.
     */
    public void setOnChooseAudioListener(OnClickListener listener) {
        if (null != mAudioButton) {
            mAudioButton.setOnClickListener(listener);
            mAudioButton.setEnabled(listener != null);
            mAudioButton.setVisibility(listener != null ? VISIBLE : INVISIBLE);
        }
    }

    public void setOnChooseSubtitleListener(OnClickListener listener) {
        if (null != mSubtitleButton) {
            mSubtitleButton.setOnClickListener(listener);
            mSubtitleButton.setEnabled(listener != null);
            mSubtitleButton.setVisibility(listener != null ? VISIBLE : INVISIBLE);
        }
    }

    public void setOnChooseChaptersListener(OnClickListener listener) {
        if (null != mChaptersButton) {
            mChaptersButton.setOnClickListener(listener);
            mChaptersButton.setEnabled(listener != null);
            mChaptersButton.setVisibility(listener != null ? VISIBLE : INVISIBLE);
        }
    }
    public void setOnProductIDListener(OnClickListener listener) {
        if(null != mProductIDButton ) {

            mProductIDButton.setOnClickListener(listener);
            mProductIDButton.setEnabled(listener != null);
            mProductIDButton.setVisibility(listener != null ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Only stores the listener; it is applied at the next setChaptersAdapter call.
     */
    public void setOnSelectedChapterListener(OnItemSelectedListener listener)
    {
        mChaptersItemListener = listener;
    }

    public View getMediaControllerView() {
        return mRoot;
    }

    @Override
    public int getScrubPosition() {
        return mScrubPosition;
    }

    /**
     * Binds the controls again if the root view already exists.
     */
    @Override
    public void onFinishInflate() {
        if (mRoot != null) {
            initControllerView(mRoot);
        }
    }

    /**
     * Play/pause keys on their first press and volume keys pass through unchanged, and stop is
     * consumed. Back and menu finish the parent activity and are then dispatched. Every other key,
     * including repeats and key-ups of play/pause, re-shows the bar, restarting the auto-hide, and
     * is then dispatched normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN &&
                (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                        keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                        keyCode == KeyEvent.KEYCODE_SPACE)) {
            // play/pause keys go straight to the default dispatch
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.dispatchKeyEvent(event);

        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            mParentActivity.finish();
        } else {
            show();
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Only Message payloads are handled: arg1 selects the event and arg2 carries its value. The
     * work is posted with runOnUiThread, so the view changes run on the UI thread whichever thread
     * notifies.
     */
    @Override
    public void update(Observable observable, final Object data) {

        if (data instanceof Message) {
            Message msg = (Message) data;
            final int event = msg.arg1;
            final Message final_msg = msg;
            mParentActivity.runOnUiThread(new Runnable() {
                public void run() {
            switch (event) {
            case CommonEvents.EVENT_PLAYBACK_STOP:
                Log.d(TAG,"CommonEvents.EVENT_PLAYBACK_STOP");
                break;
            case CommonEvents.EVENT_PLAYBACK_EOS:
                Log.d(TAG,"CommonEvents.EVENT_PLAYBACK_EOS");
                break;
            case CommonEvents.EVENT_PLAYBACK_PAUSE:
                updatePausePlay();
                break;
            case CommonEvents.EVENT_PLAYBACK_PLAY:
                // A play event means normal speed again, so the trick-play rate label is hidden.
                mCurrentSpeed = 1;
                updatePausePlay();
                hideRate();
                break;

            // arg2 is the current position, which is scaled against getDuration.
            case CommonEvents.EVENT_PLAYBACK_POSITION:
                int pos = final_msg.arg2;
                Log.d(TAG,"CommonEvents.EVENT_PLAYBACK_POSITION = " + pos);
                updateProgressBar(pos);
                break;

            case CommonEvents.EVENT_PLAYBACK_WARNING:
                int wrn_code = final_msg.arg2;
                Log.d(TAG,"CommonEvents.EVENT_PLAYBACK_WARNING = " + wrn_code);
                // For this one warning code the last trick-play button is pressed again in code.
                // That steps the speed further in the same direction, capped at ±32, or, without
                // trick play, jumps another 15 seconds.
                if(4194306 == wrn_code){
                    // keep trick play going in the current direction
                    switch(mSeekDirection){
                    case 1:
                        mFfwdListener.onClick(mRoot);
                        break;
                    case -1:
                        mRewListener.onClick(mRoot);
                        break;
                    }
                }
                break;
                }
            }
        });
        }
    }
    public boolean isDragging(){
        return mDragging;
    }

    public boolean isShowing(){
        return mShowing;
    }

    public boolean isChaptersShowing(){
        return mIsChaptersShowing;
    }

    /**
     * The flag is stored before show() is called. Opening the strip therefore cancels the
     * auto-hide without scheduling a new one, and closing it schedules a fresh 4-second hide.
     */
    public void updateChapterBar(boolean showing) {
        if(null != mChaptersList) {
            if (true == showing) {
                mChaptersList.setEnabled(true);
                mChaptersList.setVisibility(VISIBLE);

            } else {
                mChaptersList.setEnabled(false);
                mChaptersList.setVisibility(INVISIBLE);
            }
            mIsChaptersShowing = showing;
            show();
        }
    }
    /**
     * Applies to all playback controls; the three-argument form lets callers leave out the pause
     * button or the seek controls.
     */
    @Override
    public void setEnabled(boolean enabled) {
        setEnabled(enabled, false, false);
    }

    /**
     * The seek controls are the rewind button, the fast-forward button and the progress bar, and
     * they are skipped together.
     */
    public void setEnabled(boolean enabled, boolean skip_pause_button, boolean skip_seek_buttons) {

        if (null != mPauseButton && true != skip_pause_button ) {
            mPauseButton.setEnabled(enabled);
        }
        if (null != mFfwdButton && true != skip_seek_buttons) {
            mFfwdButton.setEnabled(enabled);
        }
        if (null != mRewButton && true != skip_seek_buttons) {
            mRewButton.setEnabled(enabled);
        }
        if (null != mProgress && true != skip_seek_buttons) {
            mProgress.setEnabled(enabled);
        }
    }

    /**
     * Pauses only when the player is playing at normal speed. During trick play, or when paused,
     * it resumes at speed 1, so one press ends fast-forward or rewind.
     */
    private OnClickListener mPauseListener = new OnClickListener() {
        public void onClick(View v) {

            if(mPlayer.isPlaying() && 1 == mCurrentSpeed){
                mPlayer.pause();
            } else {
                mCurrentSpeed = 1;
                mPlayer.play(mCurrentSpeed);
            }

            updatePausePlay();
            show();

            hideRate();
        }
    };

    /**
     * Toggles the strip by its current visibility: INVISIBLE opens it, and anything else closes
     * it.
     */
    private OnClickListener mChaptersListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            updateChapterBar(mChaptersList.getVisibility() == View.INVISIBLE);
        }
    };
    private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
        // Cancels the auto-hide for the whole drag; show() on release restarts it. A touch that
        // never moves far enough ends in a plain seek.
        public void onStartTrackingTouch(SeekBar bar) {
            removeMessages(FADE_OUT);
            mDragging = false;
            mNeedSeek = true;
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

            if (!fromuser || mPlayer == null) {
                return;
            }

            // Long math avoids int overflow. For example, progress 5000 of 10000 with a duration
            // of 600000 gives 300000, while 600000*5000 would overflow an int.
            mScrubPosition = (int)((long)mPlayer.getDuration() * progress / bar.getMax());


            // Once progress is more than 200 units, 2% of 10000, from the drag's start, the player
            // enters scrubbing. startScrubbing is then called on every further change past that
            // distance, and the release will stop scrubbing instead of seeking.
            if (mDragging ) {
                if (Math.abs(mStartScrubPosition-progress) > 200) {
                    mPlayer.startScrubbing();
                    mNeedSeek = false;
                }
            } else {
                mStartScrubPosition = progress;
            }

            mDragging = true;
            // Bar and time labels follow the scrub position, not the player's reported position.
            updateProgressBar(mScrubPosition);
        }

        // Always returns to speed 1. A short drag seeks to the scrub position and plays, and a
        // long drag only calls stopScrubbing.
        public void onStopTrackingTouch(SeekBar bar) {
            mCurrentSpeed = 1;

            if(mNeedSeek){
                mPlayer.seekTo(mScrubPosition);
                mPlayer.play(mCurrentSpeed);
            } else {
                mPlayer.stopScrubbing();
            }
            mDragging = false;
            updatePausePlay();
            show();
        }
    };

    /**
     * With trick play, a press from a forward or paused speed sets -2, and each further press
     * doubles it: -4, -8, -16, -32, then stays at -32. Without trick play it seeks 15 seconds
     * back, clamped at 0.
     */
    private OnClickListener mRewListener = new OnClickListener() {
        public void onClick(View v) {
            if(mPlayer.hasTPT()) {
            if ( 0 <= mCurrentSpeed) {
                mCurrentSpeed = -2;
            } else {
                mCurrentSpeed *= 2;
            }

            mCurrentSpeed = Math.max(mCurrentSpeed,-32);
            mPlayer.play(mCurrentSpeed);
            mSeekDirection = -1;

            updatePausePlay();
            if(mCurrentSpeed < -1)
            {
                TextView rate = (TextView)findViewById(R.id.rateText);
                rate.setText(mCurrentSpeed + "X");
                rate.setVisibility(View.VISIBLE);
            }
            } else {
                int pos = mPlayer.getCurrentPosition();
                pos -= SEEK_DELTA; // milliseconds
                if(pos < 0){
                    pos = 0;
                }
                mPlayer.seekTo(pos);
            }
            show();
        }
    };

    /**
     * With trick play, a press from speed 1 or below, rewind included, sets 2, and each further
     * press doubles it: 4, 8, 16, 32, then stays at 32. Without trick play it seeks 15 seconds
     * ahead, clamped to the duration.
     */
    private OnClickListener mFfwdListener = new OnClickListener() {
        public void onClick(View v) {
            if(mPlayer.hasTPT()) {
            if ( 1 >= mCurrentSpeed) {
                mCurrentSpeed = 2;
            } else {
                mCurrentSpeed *= 2;
            }

            mCurrentSpeed = Math.min(mCurrentSpeed,32);
            mPlayer.play(mCurrentSpeed);
            mSeekDirection = 1;

            updatePausePlay();
            if(mCurrentSpeed > 1)
            {
                TextView rate = (TextView)findViewById(R.id.rateText);
                rate.setText(mCurrentSpeed + "X");
                rate.setVisibility(View.VISIBLE);
            }
            } else {
                int pos = mPlayer.getCurrentPosition();
                pos += SEEK_DELTA; // milliseconds
                if(pos > mPlayer.getDuration()){
                    pos = mPlayer.getDuration();
                }
                mPlayer.seekTo(pos);
            }
            show();
        }
    };

    /**
     * Looks up the platform dimension by name at runtime, returning 0 when the resource does not
     * exist.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0x00;
        }
    }

    /**
     * Same lookup as getNavigationBarHeight, for the status bar.
     */
    public int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0x00;
        }
    }

    /**
     * Same lookup, for the landscape navigation bar; updateFloatingLayout uses it as a fallback
     * offset.
     */
    public int getNavigationBarHeightLand(Context context) {
        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        } else {
            return 0x00;
        }
    }

    /**
     * Pixel sum of the action bar height, when the theme defines one on API 11+, plus the status
     * bar and navigation bar heights.
     */
    public int getOtherHeight(Context context) {
        int result = 0x00;
        Resources resources = context.getResources();

        TypedValue tv = new TypedValue();
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (mParentActivity.getTheme().resolveAttribute (android.R.attr.actionBarSize, tv, true)))
        {
            result += TypedValue.complexToDimensionPixelSize(tv.data, resources.getDisplayMetrics());
        }

        result += getStatusBarHeight(context);
        result += getNavigationBarHeight(context);
        return result;
    }
    /**
     * Bottom-gravity translucent panel. FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach
     * the windows behind it, and windowAnimations 0 turns off window transitions.
     */
    private void initFloatingLayout() {
        mFloatingLayoutParams = new WindowManager.LayoutParams();
        mFloatingLayoutParams.gravity = Gravity.BOTTOM;
        mFloatingLayoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        mFloatingLayoutParams.x = 0;
        mFloatingLayoutParams.format = PixelFormat.TRANSLUCENT;
        mFloatingLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        mFloatingLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        mFloatingLayoutParams.token = null;

        mFloatingLayoutParams.windowAnimations = 0;

    }
    /**
     * On API 16+ the panel is lifted above whatever lies below the content view, using display
     * height minus content bottom. For example, a display 1920 high with content ending at 1776
     * gives y 144. A result of 0 falls back to the landscape navigation bar height, then to 64.
     * Below API 16, y keeps its current value.
     */
    private void updateFloatingLayout() {

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
            int otherHeight = 0;
            Window window = mParentActivity.getWindow();
            if(null != window) {
                View root = window.findViewById(android.R.id.content);

                WindowManager wm = (WindowManager) mParentActivity.getSystemService(Context.WINDOW_SERVICE);
                Display d = wm.getDefaultDisplay();

                otherHeight = d.getHeight() - root.getBottom();
            }

            if (0 == otherHeight) {
                otherHeight = getNavigationBarHeightLand(mContext);
                if (0 == otherHeight) {
                    otherHeight = 64;
                }
            }

            mFloatingLayoutParams.y = otherHeight;
        }
    }
    private void attachMediaPlayer(IMediaPlayer obj) {
    }

    private void detachMediaPlayer(IMediaPlayer obj) {
    }

    /**
     * Looks up each control by id and skips any the layout lacks. Pause, fast-forward and rewind
     * get their listeners here. The option buttons start hidden and disabled until a
     * choose-listener is set, and all buttons get the same colour filter.
     */
    private void initControllerView(View v) {
        mPauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);

            mPauseButton.setColorFilter(Color.argb(255, 250, 200, 0));
        }
        mFfwdButton = (ImageButton) v.findViewById(R.id.ffwd);
        if (mFfwdButton != null) {
            mFfwdButton.setOnClickListener(mFfwdListener);
            mFfwdButton.setColorFilter(Color.argb(255, 250, 200, 0));
        }

        mRewButton = (ImageButton) v.findViewById(R.id.rew);
        if (mRewButton != null) {
            mRewButton.setOnClickListener(mRewListener);
            mRewButton.setColorFilter(Color.argb(255, 250, 200, 0));
        }
        mSubtitleButton = (ImageButton) v.findViewById(R.id.SubtitleOptions);
        if (mSubtitleButton != null) {
            mSubtitleButton.setEnabled(false);
            mSubtitleButton.setVisibility(INVISIBLE);
            mSubtitleButton.setColorFilter(Color.argb(255, 250, 200, 0));
        }
        mAudioButton = (ImageButton) v.findViewById(R.id.AudioOptions);
        if(null != mAudioButton) {
            mAudioButton.setEnabled(false);
            mAudioButton.setVisibility(INVISIBLE);
            mAudioButton.setColorFilter(Color.argb(255, 250, 200, 0));

        }
        mChaptersButton = (ImageButton) v.findViewById(R.id.ChaptersOptions);
        if(null != mChaptersButton) {
            mChaptersButton.setEnabled(false);
            mChaptersButton.setVisibility(INVISIBLE);
            mChaptersButton.setColorFilter(Color.argb(255, 250, 200, 0));
        }
        mProductIDButton = (ImageButton) v.findViewById(R.id.ProductIDs);
        if((null != mProductIDButton)) {
            mProductIDButton.setEnabled(false);
            mProductIDButton.setVisibility(INVISIBLE);
            mProductIDButton.setColorFilter(Color.argb(255, 250, 200, 0));
        }

        mProgress = (ProgressBar) v.findViewById(R.id.mediacontroller_progress);
        if (mProgress != null) {
            if (mProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
            }
            // 10000 is the scale shared by updateProgressBar and the seek listener.
            mProgress.setMax(PROGRESS_RESOLUTION);
        }

        // Both time labels are optional; updateProgressBar checks each one for null.
        mViewEndTime = (TextView) v.findViewById(R.id.time);
        mViewCurrentTime = (TextView) v.findViewById(R.id.time_current);
    }

    /**
     * Refreshes the button state on each show, ending with the play/pause icon.
     */
    private void updateButtons() {
        if (mSubtitleButton != null) {
        }

        if (null != mAudioButton) {

        }
        if (null != mChaptersButton) {
        }

        updatePausePlay();
    }


    /**
     * Shows the pause icon while playing at normal speed, or while playing on a player without
     * trick play. Otherwise it shows play, so during trick play the button offers a return to
     * speed 1.
     */
    private void updatePausePlay() {
        if (mRoot == null || mPauseButton == null){
            return;
        }

        if (mPlayer.isPlaying() && (!mPlayer.hasTPT() || 1 == mCurrentSpeed )) {
            mPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            mPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /**
     * For example, pos 90000 with duration 360000 gives progress 2500. With a duration of 0 the
     * bar is left unchanged, but both labels still update and the end label reads 00:00.
     */
    private void updateProgressBar(int pos) {
        int duration = 0;
        if(null != mPlayer){
            duration = mPlayer.getDuration();

            if ((mProgress != null) && (duration > 0)) {
                // The long max widens the multiplication, so large positions cannot overflow an
                // int.
                long percent = pos * (long)mProgress.getMax() / duration;
                mProgress.setProgress((int) percent);
            }

            if (null != mViewEndTime) {
                mViewEndTime.setText(stringForTime(duration));
            }
            if (null != mViewCurrentTime) {
                mViewCurrentTime.setText(stringForTime(pos));
            }
        }
    }

    /**
     * Hides the speed label that trick play shows.
     */
    private void hideRate()
    {
        TextView rate = (TextView)findViewById(R.id.rateText);
        rate.setVisibility(View.INVISIBLE);
    }


    /**
     * Public so callers can cancel the pending auto-hide.
     */
    public void removeMessages(int msg_code) {
        mHandler.removeMessages(msg_code);
    }

    /**
     * For example, 3725000 ms gives 1:02:05 and 65000 gives 01:05. The shared builder is cleared
     * first, and each returned String is separate from it, so reuse does not alter earlier
     * results.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);

        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
}
