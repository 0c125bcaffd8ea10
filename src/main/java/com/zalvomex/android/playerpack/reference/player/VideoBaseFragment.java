/*
 * Hosts video playback inside a fragment and connects a SurfaceView, an optional MediaController,
 * a subtitle overlay surface and an IMediaPlayer. initPlayer wires the views. surfaceChanged then
 * creates the player once the surface has a size, attaches the controller and this fragment as
 * observers, and calls readyToPlay, after which a subclass can call startPlayback to choose a data
 * source from the URI prefix. Player events arrive through update and are handled on the UI
 * thread: they show or hide the controller and buffering dialog, resize the surface, report errors
 * or finish the activity. The flags mFirstUse and mIsDashPlayback are shared by the lifecycle,
 * touch and system-UI methods. In DASH mode the system bars stand in for the controller and
 * auto-hide through mHandler.
 */
package com.zalvomex.android.playerpack.reference.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvomex.android.playerpack.reference.player.chapters.Chapter;
import com.zalvomex.android.playerpack.reference.player.common.CommonEvents;
import com.zalvomex.android.playerpack.reference.player.common.ErrorList;
import com.zalvomex.android.playerpack.reference.player.ui.DownloadChaptersTask;
import com.zalvomex.android.playerpack.reference.player.utils.LocaleUtils;
import com.zalvomex.android.playerpack.reference.player.utils.MockMediaPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Subclasses supply the surface view and decide whether a controller is built. readyToPlay is
 * their hook: it runs after a player has been attached, either from surfaceChanged or from
 * setMediaPlayer.
 */
public abstract class VideoBaseFragment extends Fragment implements SurfaceHolder.Callback, Observer, View.OnTouchListener, ISurfaceListener {
    /**
     * None of these keys is read in this class; mUri, mChaptersUri and the two test flags are set
     * elsewhere, and startPlayback fills the URIs only when they are still null.
     */
    public static final String EXTRA_MOVIE_URI = "com.zalvomex.android.playerpack.reference.player.ui.movie_url";
    public static final String EXTRA_CHAPTERS_URI = "com.zalvomex.android.playerpack.reference.player.ui.chapters_url";
    public static final String EXTRA_IS_TEST_RUNNING = "com.zalvomex.android.playerpack.reference.player.ui.test_running";
    public static final String EXTRA_IS_ROBOTIUM_RUNNING = "com.zalvomex.android.playerpack.reference.player.ui.robotium_running";
    private static final String TAG = "VideoBaseFragment";

    /**
     * The only message mHandler handles. showSystemUi posts it to hide the system bars again 4000
     * ms after showing them during DASH playback.
     */
    private static final int MSG_HIDE_NAVBAR_DASH = 1;
    /**
     * Starts true, so before playback begins touches and onResume show the system bars rather than
     * the controller. startPlayback resets it to false and sets it back to true only for a DASH:
     * URI.
     */
    private boolean mIsDashPlayback = true;

    protected SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private Dialog mBufferingDialog = null;
    private AlertDialog mAudioChooseDialog = null;
    private AlertDialog mSubtitlesChooseDialog = null;
    private AlertDialog mErrorDialog = null;

    /**
     * Null until surfaceChanged creates it or setMediaPlayer injects one; onDestroy releases it
     * and sets it back to null.
     */
    protected IMediaPlayer mPlayer = null;
    protected MediaController mController = null;
    protected String mUri;
    protected String mChaptersUri;
    protected boolean mIsTestRunning;
    protected boolean mIsRobotiumRunning;

    /**
     * Stays true until the first startPlayback call. It makes startPlayback run only once and
     * gates the seek on resume and the player release on destroy.
     */
    private boolean mFirstUse = true;
    /**
     * Position read in onPause and restored by onResume. It uses the same unit as
     * getCurrentPosition and seekTo.
     */
    private int mLastPosition = 0;

    /**
     * Must return the SurfaceView the video renders into; initPlayer calls it with the fragment's
     * view.
     */
    abstract protected SurfaceView getSurfaceView(View view);

    /**
     * When false, no MediaController is created, and every controller-dependent path below is
     * skipped by its null checks.
     */
    abstract protected boolean needController();

    /**
     * Called each time a player has been attached to the surface or injected; subclasses typically
     * start playback from here.
     */
    abstract protected void readyToPlay();

    /**
     * Seeks to the chosen chapter. The chapter time is multiplied by 1000 before seekTo, so a
     * chapter at 90 seeks to 90000. If the chapter bar is open, it is refreshed.
     */
    private final AdapterView.OnItemSelectedListener mChapterListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (mPlayer != null && parent != null) {
                Adapter adapter = parent.getAdapter();
                if (adapter != null) {
                    Chapter chapter = (Chapter)adapter.getItem(position);
                    if (chapter != null) {
                        mPlayer.seekTo(chapter.getTime() * 1000);
                        if(mController.isChaptersShowing())
                            mController.updateChapterBar(false);
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Applies the audio track picked in the audio selection menu and resumes playback
     */
    private final DialogInterface.OnClickListener mOnSetCurrentAudioTrackListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int item) {
            // cancel() also runs the OnCancelListener set in createAudioChooseMenu, which calls
            // start.
            dialog.cancel();

            // The menu lists the tracks in order from 0, so the clicked position is used directly
            // as the track index.
            mPlayer.setCurrentAudioTrack(item);
            mPlayer.start();
            mController.show();
        }
    };

    /**
     * Resumes playback when the audio selection menu is cancelled
     */
    private final DialogInterface.OnCancelListener mOnCancelSetAudioTrackListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            mPlayer.start();
        }
    };

    /**
     * Applies the subtitle track picked in the subtitle selection menu and resumes playback
     */
    private final DialogInterface.OnClickListener mOnSetCurrentSubtitleTrackListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int item) {
            // The list position maps to track item-1: entry 0 passes -1, and entry 2 selects track
            // 1, matching the order built in createSubtitleChooseMenu.
            dialog.cancel();

            // the first entry of the menu disables subtitles
            mPlayer.setCurrentSubtitleTrack(item - 1);
            mPlayer.start();
            mController.show();
        }
    };

    /**
     * Resumes playback when the subtitle selection menu is cancelled
     */
    private final DialogInterface.OnCancelListener mOnCancelSetSubtitleTrackListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            mPlayer.start();
        }
    };

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
    	super.onResume();

        // Before the first startPlayback there may be no player, so the seek and start back to the
        // saved position run only after first use.
        if(!mFirstUse) {
            mPlayer.seekTo(mLastPosition);
            mPlayer.start();
        }

        // In DASH mode the controller stays hidden and the system bars are shown instead;
        // showSystemUi then schedules them to hide again after 4 s.
        if (mController != null && !mIsDashPlayback) {
            mController.show();
        }

        if (mIsDashPlayback && !mFirstUse) {
            showSystemUi(true);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();

        // The position is read before pausing so that onResume can seek back to it. There is no
        // player yet before the surface is ready.
        if (mPlayer != null) {
            mLastPosition = mPlayer.getCurrentPosition();
            mPlayer.pause();
        }

    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        // The player is released only after playback was started. deleteObservers detaches this
        // fragment and the controller that surfaceChanged registered.
        if (!mFirstUse) {
            if (mPlayer != null) {
                ((MediaPlayer)mPlayer).deleteObservers();
                // Drops the player's reference to the controller before release.
                mPlayer.setScrubPosRetriever(null);
                mPlayer.release();
                mPlayer = null;
            }
        }
        if (mController != null && mController.isShowing()) {
            mController.hide();
        }
        // Detaches the touch listener and the holder callback so surface events no longer reach
        // this fragment.
        if (mSurfaceView != null) {
            mSurfaceView.setOnTouchListener(null);
            mSurfaceView.getHolder().removeCallback(this);
        }
        if (mBufferingDialog != null && mBufferingDialog.isShowing()) {
            mBufferingDialog.cancel();
        }
        // dismiss() is used here, which closes the dialog without running its OK handler, so
        // finish is not called again.
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }
    	// Clears references so no dialog or controller outlives the fragment.
    	mBufferingDialog = null;
        mController = null;
        mErrorDialog = null;
    	
    	super.onDestroy();
    }

    /**
     * Initializes view for player
     */
    protected void initPlayer(View view) {
        // The subtitle overlay is added to the activity content before the video surface is looked
        // up.
        addSubtitleSurface();

        mSurfaceView = getSurfaceView(view);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this); // callback will be fired when the surface is ready.
        mSurfaceView.setOnTouchListener(this);

        // Hooks the controller's audio and subtitle buttons to the track menus, and ties
        // system-bar visibility to the controller being shown or hidden. The bars start hidden.
        if (needController()) {
            mController = new MediaController(getActivity());
            mController.setAnchorView(mSurfaceView);
            mController.setOnChooseAudioListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAudioChooseMenu();
                }
            });
            mController.setOnChooseSubtitleListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSubtitleChooseMenu();
                }
            });
            mController.setMediaControllerListener(new MediaController.MediaControllerListener() {
                @Override
                public void onShown() {
                    showSystemUi(true);
                }

                @Override
                public void onHidden() {
                    showSystemUi(false);
                }
            });
            setOnSystemUiVisibilityChangeListener();
            showSystemUi(false);
        }
        // Uses mController directly, so chapters need needController() to return true. Chapters
        // load on THREAD_POOL_EXECUTOR, so the task runs in parallel rather than queued on
        // AsyncTask's serial default executor. The hourglass bitmap is passed as the default
        // image.
        if (mChaptersUri != null) {
            Bitmap defaultChaptersBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hourglass_clock);
            mController.setOnSelectedChapterListener(mChapterListener);

            DownloadChaptersTask downloadChaptersTask = new DownloadChaptersTask(mController, defaultChaptersBitmap);
            downloadChaptersTask.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, mChaptersUri);
        }
    }

    @SuppressLint("SdCardPath")
    public void startPlayback(String Uri,String ChaptersUri, int seekMilli) {

        Log.d(TAG, "Starting playback");

        if (mFirstUse) {
            mIsDashPlayback = false;
            mFirstUse = false;
            if (mChaptersUri == null) {
                mChaptersUri = ChaptersUri;
            }
            if (mUri == null) {
                mUri = Uri;
            }

            // The buffering dialog stays up until a playback-position or finished-buffering event
            // cancels it in update.
            ShowBufferingMessage();

            mPlayer.prepare();

            String ru = null;
            if(mUri != null)
            {
                // This check is a separate if, so a SMIL: URI also falls into the chain below,
                // where none of the prefixes match it.
                if(mUri.indexOf("SMIL:") == 0)
                {
                    Log.d(TAG, "SMIL URI = " + mUri);
                    ru = mUri.substring(5);

                    String testProvisioningBlob = "d636db3c-adcb-4e5a-b269-658a6546b01f16_38_0000";
                    // Language and region are fixed to en and US for every source type. Only the
                    // content-type string and the blob differ between prefixes.
                    mPlayer.setDataSource(ru, "application/smil+xml", testProvisioningBlob, "en", "US");
                }
                if(mUri.indexOf("DASH:") == 0)
                {
                    ru = mUri.substring(5);
                    mPlayer.setDataSource(ru, "application/dash+xml", "empty-blob", "en", "US");
                    // From here on, touches and events show the system bars rather than the
                    // controller.
                    mIsDashPlayback = true;

                    showSystemUi(true);
                }
                else if(mUri.indexOf("TIX:") == 0)
                {

                    String tix = "";
                    String blob = "";

                    ru = mUri.substring(4);

                    // Splits TIX:a;b into tix a and blob b. For TIX:a; the blob stays empty, and a
                    // value without a semicolon leaves both empty, so both cases show the Wrong
                    // uri toast instead of setting a source.
                    if (-1 != ru.indexOf(";"))
                    {
                        tix = ru.substring(0, ru.indexOf(";"));
                        if (ru.indexOf(";")+1 < ru.length())
                            blob = ru.substring(ru.indexOf(";")+1);
                    }
                    if(!tix.isEmpty() && !blob.isEmpty())
                        mPlayer.setDataSource(tix, "application/vod", blob, "en", "US");
                    else {
                        ShowInformationMessage("Wrong uri.");
                    }
                }
                else if(mUri.indexOf("LOCAL:") == 0)
                {
                    ru = mUri.substring(6);

                    // The suffix is tested on the full mUri, which ends like ru. Names ending in
                    // .mp4 or .uvu are sent as video/mp4, and any other name is sent as
                    // video/x-matroska.
                    if(mUri.endsWith(".mp4")) {
                        mPlayer.setDataSource(ru,"video/mp4", "empty-blob", "en", "US");
                    }
                    else if (mUri.endsWith(".uvu")) {
                        mPlayer.setDataSource(ru, "video/mp4", "empty-blob", "en", "US");
                    }
                    else {
                        mPlayer.setDataSource(ru,"video/x-matroska", "empty-blob", "en", "US");
                    }
                }
            }

            Log.d(TAG, "Done starting playback");
        }
    }

    protected void ShowInformationMessage(String message) {
        Context context = getActivity().getApplicationContext();
        CharSequence text = message;
        int duration = Toast.LENGTH_SHORT;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /**
     * Built once and reused by later buffering events. It is full-screen, transparent and
     * undimmed. Its key listener consumes every key, and Back finishes the activity, which is the
     * only way a key can leave the dialog.
     */
    protected void ShowBufferingMessage() {
        if (mBufferingDialog == null) {
            mBufferingDialog = new Dialog(getActivity());
            mBufferingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mBufferingDialog.setContentView(R.layout.playback_progress);

            Window window = mBufferingDialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            mBufferingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        getActivity().finish();
     
                    return true; // consume all keys
                }
            });
        }
        // Guards against showing the same dialog twice when buffering starts again.
        if (!mBufferingDialog.isShowing())
            mBufferingDialog.show();
    }

    protected void addSubtitleSurface() {
        // The TextSurfaceView receives this fragment as its ISurfaceListener, so its surface
        // arrives in setSurface. setZOrderMediaOverlay puts it above the video surface, and a
        // full-size layout is added on top of the activity content.
        TextSurfaceView surface = new TextSurfaceView(getActivity(), this);
        surface.setZOrderMediaOverlay(true);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.addView(surface);
        getActivity().addContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

    }

    protected void showErrorDialog(final String message) {
        // Events come from player callbacks, so dialog work is posted to the UI thread. The first
        // error builds a non-cancelable dialog whose OK dismisses it and finishes the activity.
        // Later errors append a new line to that same dialog's message.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (mErrorDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.error_msg)).setIcon(
                            android.R.drawable.ic_dialog_alert).setMessage(message)
                            .setCancelable(false).setPositiveButton(getResources().getString(R.string.ok_msg),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    });

                    mErrorDialog = builder.create();
                    mErrorDialog.show();
                } else {
                    TextView messageView = (TextView)mErrorDialog.findViewById(android.R.id.message);
                    messageView.append("\n" + message);
                }
            }
        });
    }

    /**
     * Creates the Audio Track Choose Menu with all available audio tracks
     *
     */
    private AlertDialog createAudioChooseMenu() {

        // Returns null when no player exists yet.
        if(mPlayer == null) {
            return null;
        }

        ArrayList<CharSequence> list = new ArrayList<CharSequence>();

        // With no audio tracks, the menu holds a single disabled entry.
        if (mPlayer.getAudioTrackCount() != 0) {
            for (int i = 0; i < mPlayer.getAudioTrackCount(); i++) {
                // Each track's language code is turned into a Locale and shown by its display
                // name.
                Locale locale = LocaleUtils.getLocale(mPlayer.getAudioTrackLanguage(i));
                list.add(locale.getDisplayLanguage());
            }
        } else {
            list.add(getResources().getString(R.string.disabled_msg));
        }
        CharSequence[] items = list.toArray(new CharSequence[list.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.choose_audio_msg));
        // Playback pauses while the menu is open; picking an entry or cancelling resumes it
        // through the listeners above.
        mPlayer.pause();
        // The current audio track index is preselected, since menu positions equal track indexes.
        builder.setSingleChoiceItems(items, mPlayer.getCurrentAudioTrack(), mOnSetCurrentAudioTrackListener);
        builder.setOnCancelListener(mOnCancelSetAudioTrackListener);

        return builder.create();
    }

    /**
     *  Shows the Audio Track Choose Menu with all available audio tracks
     */
    private void showAudioChooseMenu() {
        mAudioChooseDialog = createAudioChooseMenu();
        mAudioChooseDialog.show();
    }

    /**
     * Creates the Subtitle  Track Choose Menu with all available subtitle tracks
     *
     */
    private AlertDialog createSubtitleChooseMenu() {
        if(mPlayer == null) {
            return null;
        }

        ArrayList<CharSequence> list = new ArrayList<CharSequence>();
        // The disabled entry sits at position 0, so subtitle track i appears at position i+1.
        list.add(getResources().getString(R.string.disabled_msg));

        for (int i = 0; i < mPlayer.getSubtitleTrackCount(); i++) {
            Locale locale = LocaleUtils.getLocale(mPlayer.getSubtitleTrackLanguage(i));
            list.add(locale.getDisplayLanguage());
        }

        int currentTrack = mPlayer.getCurrentSubtitleTrack();

        CharSequence[] items = list.toArray(new CharSequence[list.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.choose_subtitle_msg));
        mPlayer.pause();
        // Shifts the current track by one to match the list. A current track of -1 preselects the
        // disabled entry.
        builder.setSingleChoiceItems(items, currentTrack+1, mOnSetCurrentSubtitleTrackListener);
        builder.setOnCancelListener(mOnCancelSetSubtitleTrackListener);

        return builder.create();
    }

    /**
     * Show Subtitle track selection menu
     */
    private void showSubtitleChooseMenu() {
        mSubtitlesChooseDialog = createSubtitleChooseMenu();
        mSubtitlesChooseDialog.show();
    }

    @Override
    public void setSurface(Surface surface) {
        mPlayer.setSubtitleNative(surface);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged " + format + ":" + width + ":" + height);
        if(!mIsTestRunning) {
	        try {
	            Log.d(TAG, "Creating MediaPlayer");
	            if (mPlayer == null) {
	                mPlayer = new com.zalvomex.android.playerpack.reference.player.MediaPlayer(0, 1, 1);
	            }
	        } catch (Exception e) {
	            // If construction throws, mPlayer stays null and readyToPlay is not called.
	            Log.wtf(TAG, "Unable to create MediaPlayer", e);
	            return;
	        }
	
	        mPlayer.setSurface(holder.getSurface());
	
	        // The controller gets the player for its commands, serves as the scrub-position
	        // source, and receives player events as an observer.
	        if (mController != null) {
	            mController.setMediaPlayer(mPlayer);
	            mPlayer.setScrubPosRetriever(mController);
	            ((MediaPlayer)mPlayer).addObserver(mController);
	        }
	
	        ((MediaPlayer)mPlayer).addObserver(this);
	
	        readyToPlay();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Noop
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player is kept and only loses its output surface; the next surfaceChanged sets a new
        // one.
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mController != null && !mIsDashPlayback) {
                    mController.show();
                    if(mController.isChaptersShowing()) {
                        mController.updateChapterBar(false);
                    }
                }

                if (mIsDashPlayback) {
                    showSystemUi(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mController != null && !mIsDashPlayback) {
                    mController.show();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // keep the controller from being hidden while the finger moves
                if (mController != null) {
                    // Cancels any pending MSG_HIDE_CONTROLLER, so the controller does not hide
                    // during a drag.
                    mController.removeMessages(MediaController.MSG_HIDE_CONTROLLER);
                }
                break;
        }
        return true;
    }

    /**
     * Last system UI visibility reported to the visibility listener.
     */
    private int mLastSystemUiVis;

    /**
     * Created with no looper argument, so it is bound to the thread that constructs the fragment.
     * It handles only the delayed hide of the system bars.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_NAVBAR_DASH:
                    showSystemUi(false);
                    break;
            }
        }
    };

    private void setOnSystemUiVisibilityChangeListener() {
        // Set up the user interaction to manually show or hide the system UI.
        mSurfaceView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // XOR yields the bits that changed. For example, if the last value had
                // HIDE_NAVIGATION set and the new one clears it, the navigation bar has
                // reappeared. The code then shows the controller, or re-shows the system bars in
                // DASH mode, which restarts their 4 s hide timer.
                int diff = mLastSystemUiVis ^ visibility;
                mLastSystemUiVis = visibility;
                if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                        && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    if (!mIsDashPlayback) {
                        mController.show();
                    } else {
                        showSystemUi(true);
                    }
                }
            }
        });
    }

    private void showSystemUi(boolean visible) {
        // Does nothing while mIsRobotiumRunning is set. The LAYOUT flags are always applied so the
        // layout is sized the same whether the bars are shown or hidden. Hiding adds the
        // low-profile, hide-navigation and fullscreen flags.
        if(!mIsRobotiumRunning) {
            @SuppressLint("InlinedApi")
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (!visible) {
                flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            // Removing any pending message first restarts the 4000 ms timer on each show, so only
            // the latest show leads to a hide.
            if (visible && mIsDashPlayback) {
                mHandler.removeMessages(MSG_HIDE_NAVBAR_DASH);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDE_NAVBAR_DASH), 4000);
            }
            mSurfaceView.setSystemUiVisibility(flags);
        }
    }

    /**
     * MediaPlayer state listener.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Player events arrive as a Message: the event id is in arg1, an error code in arg2, and
        // extra values in its data Bundle. Anything that is not a Message is ignored.
        if (data instanceof Message) {
            Message msg = (Message)data;
            final int event = msg.arg1;
            getActivity().runOnUiThread(
                new Runnable() {
                    public void run() {
                        switch (event) {
                            case CommonEvents.EVENT_VIDEO_SIZE_CHANGED: { // video size changed
                                // If the event omits a width or height, the current surface frame
                                // size is used in its place.
                                Bundle b = msg.getData();
                                onVideoSizeChanged(b.getInt("EVENT_VIDEO_SIZE_CHANGED_W",
                                        mSurfaceHolder.getSurfaceFrame().width()), 
                                        b.getInt("EVENT_VIDEO_SIZE_CHANGED_H",
                                        mSurfaceHolder.getSurfaceFrame().height()));
                                break;
                            }
                            case CommonEvents.EVENT_SYSTEM_MENU_HIDE: { // hide the controls
                                // Hides the controls only while the player is playing, the user is
                                // not dragging, and the chapter list is closed.
                                if (mController != null && mPlayer != null && mController.isShowing() && 
                                        !mController.isDragging() && mPlayer.isPlaying() && 
                                        !mController.isChaptersShowing()) {
                                    mController.hide();
                                }
                                break;
                            }
                            case CommonEvents.EVENT_SYSTEM_MENU_SHOW: { // show the controls
                                if (!mIsDashPlayback && mController != null) {
                                    mController.show();
                                }
                                break;
                            }
                            case CommonEvents.EVENT_PLAYBACK_EOS: { // playback stopped
                                getActivity().finish();
                                break;
                            }
                            case CommonEvents.EVENT_STARTED_BUFFERING: { // buffering started
                                if (mBufferingDialog != null && !mBufferingDialog.isShowing()) {
                                    mBufferingDialog.show();
                                }
                                break;
                            }
                            case CommonEvents.EVENT_PLAYBACK_POSITION: {
                                // A position report means playback is running, so the buffering
                                // dialog is closed. EVENT_FINISHED_BUFFERING below does the same.
                                if (mBufferingDialog != null && mBufferingDialog.isShowing()) {
                                    mBufferingDialog.cancel();
                                }
                                break;
                            }
                           case CommonEvents.EVENT_PROGRESSED_BUFFERING: { // buffering progress
                            // Writes the percentage into the buffering dialog's ProgressText. The
                            // dialog must already exist, which startPlayback ensures.
                            int percents = msg.getData().getInt("EVENT_PROGRESSED_BUFFERING_PERCENTS");
                            TextView ptv = (TextView)mBufferingDialog.findViewById(R.id.ProgressText);
                            ptv.setText(percents + "%");
                            break;
                           }
                            case CommonEvents.EVENT_PLAYBACK_DPS_ERROR: { // DPS error
                                // arg2 holds the error code, and ErrorList maps it to a message.
                                // DPS errors get a prefix, while errors from EVENT_PLAYBACK_ERROR
                                // are shown as returned.
                                int err_code_dps = msg.arg2;
                                String err_description_dps = ErrorList.getDPSErrorStringForId(getResources(),err_code_dps);
                                showErrorDialog("DPS playback error: "+err_description_dps);
                                break;
                            }
                            case CommonEvents.EVENT_PLAYBACK_ERROR: { // DPC error
                                int err_code_dpc = msg.arg2;
                                String err_description_dpc = ErrorList.getDPCErrorStringForId(getResources(),err_code_dpc);
                                showErrorDialog(err_description_dpc);
                                break;
                            }
                            case CommonEvents.EVENT_FINISHED_BUFFERING: {
                                if (mBufferingDialog != null && mBufferingDialog.isShowing()) {
                                    mBufferingDialog.cancel();
                                }
                                break;
                            }
                        }
                    }

                    // Resizes the surface to the largest size that keeps the video's aspect ratio
                    // on the full screen, then centres it in its RelativeLayout parent.
                    private void onVideoSizeChanged(int w, int h) {
                        Log.v(TAG, "onVideoSizeChanged(" + w + " ," + h + ")");
                        
                        Point fullScreen = getDeviceFullScreenSize();
                        Point fullScreenSAR = getFullscreenDimensions(fullScreen.x, fullScreen.y, w, h);
                        
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fullScreenSAR.x, fullScreenSAR.y);
                        
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mSurfaceView.setLayoutParams(params);
                    }

                });
        }
    }

    /**
     * Looks up getRawWidth and getRawHeight by reflection. If either lookup or call fails, it
     * falls back to the display's getWidth and getHeight.
     */
    private Point getDeviceFullScreenSize() {
        Point dimentions = new Point(0, 0);
        int screenWidth, screenHeight;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        try {
            Method mGetRawH, mGetRawW;
            mGetRawH = Display.class.getMethod("getRawHeight");
            mGetRawW = Display.class.getMethod("getRawWidth");
            screenWidth = (Integer) mGetRawW.invoke(display);
            screenHeight = (Integer) mGetRawH.invoke(display);
        } catch (Exception e) {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
            Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
        }
        Log.v(TAG, "Full device resolution = " + screenWidth + "x" + screenHeight);
        dimentions.x = screenWidth;
        dimentions.y = screenHeight;
        return dimentions;
    }
    
    /**
     * Fits the video inside the screen. If the screen is wider than the video, the height is kept
     * and the width scaled; otherwise the width is kept and the height scaled. Adding 0.5 before
     * the int cast rounds to the nearest pixel. Example: on a 1920x1080 screen (1.78), a 640x480
     * video (1.33) becomes 640*1080/480 = 1440x1080, and a 1920x800 video (2.4) becomes 1920x800.
     */
    private Point getFullscreenDimensions(int screenWidth, int screenHeight, int videoWidth, int videoHeight) {
        Point dimentions = new Point(screenWidth, screenHeight);
        double screenAspectRatio = ((double) screenWidth / screenHeight); 
        double videoAspectRatio = ((double) videoWidth / videoHeight);
        Log.v(TAG, "Screen = " + screenWidth + " x " + screenHeight);
        if (screenAspectRatio > videoAspectRatio) {
            int newWidth = (int) ((videoWidth * ((double) screenHeight / videoHeight)) + 0.5); 
            dimentions.x = newWidth;
        } else {
            int newHeight = (int) ((videoHeight * ((double) screenWidth / videoWidth)) + 0.5);
            dimentions.y = newHeight;
        }
        Log.v(TAG, "Screen, resized to correct aspect ratio = " + dimentions.x + " x " + dimentions.y);
        return dimentions;
    }

    /**
     * Injects a player in place of the one surfaceChanged would create. It requires mController to
     * exist and the player to be a MockMediaPlayer, which is wired to the controller as an
     * observer. readyToPlay is then called just as after surface setup.
     */
    public void setMediaPlayer(IMediaPlayer player) {
        mPlayer = player;
        mController.setMediaPlayer(mPlayer);
        ((MockMediaPlayer)mPlayer).addObserver(mController);
        ((MockMediaPlayer)mPlayer).setMediaController(mController);
        readyToPlay();
    }
}
