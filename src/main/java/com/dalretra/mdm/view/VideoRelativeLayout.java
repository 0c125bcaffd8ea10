/*
 * Embeds a video player that plays an optional ad clip and then a content URL through TMPCPlayer
 * on a SurfaceView, with a seek bar, time labels, play and pause, display-size modes, a
 * program-rate menu and ad buttons. A constructor stores the URLs in static fields and calls init,
 * which inflates the layout, parses options out of playUrl and sets up a NetworkHandler.
 * surfaceCreated then calls netConnectedAndOpen, which polls until the network is connected and
 * calls start to build the player. Player callbacks update the UI, and FreshTimeHandler drives the
 * 250 ms time refresh and a traffic sampler. The player, handler, URLs and most flags are static,
 * so every instance and the static pause, play, skipAd, hideWindow and showWindow calls share the
 * state of the last constructed view.
 */
package com.dalretra.mdm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Proxy;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalretra.android.player.TMPCPlayer;
import com.dalretra.mdm.player.NetworkHandler;
import com.dalretra.mdm.player.OnADClickListener;
import com.dalretra.mdm.service.FloatVideoService;
import com.dalretra.mdm.util.DisplayMetricsUtil;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.ResourcesUtil;

/**
 * Registers itself as the listener for its surface, buttons and seek bar, and for every TMPCPlayer
 * callback that start wires up.
 */
public class VideoRelativeLayout extends RelativeLayout implements
        SurfaceHolder.Callback,
        android.view.View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        TMPCPlayer.OnBufferingUpdateListener,
        TMPCPlayer.OnCompletionListener,
        TMPCPlayer.OnErrorListener,
        TMPCPlayer.OnPreparedListener,
        TMPCPlayer.OnSeekCompleteListener,
        TMPCPlayer.OnVideoSizeChangedListener {

    public static final String MODE_JAVA = "JAVA_RENDER";

    public static final String MODE_DALRETRA = "PUBLIC_SURFACE";

    public static final String MODE_DALRETRA_REALTIME_TCP = "PUBLIC_SURFACE_REALTIME_TCP";

    public static final String MODE_DALRETRA_REALTIME_UDP = "PUBLIC_SURFACE_REALTIME_UDP";

    /**
     * Passed as the time to setInfo and callPanel to mark a message that never times out; infoFade
     * marks such a message gone at once.
     */
    private static final long TIME_FOREVER = -1;

    private static final String STR_PREPARE = "正在获取媒体信息...";

    private static final String STR_BUFFERING = "缓冲中...";

    private static final String STR_PAUSED = "播放暂停";

    private static final String STR_STOPED = "播放停止";

    private static final String STR_COMPLETE = "播放结束";

    private static final String STR_ERROR = "播放出错";

    /**
     * Ad overlay, shown in init when an ad plays first and hidden by onCompletion or by message
     * 103 when the content starts.
     */
    private static RelativeLayout rlayout_ad_bg;

    private RelativeLayout rlayout_navigationbar;

    String apn_type = "internet";

    private Button know_detail;

    private Button skip_ad;

    private TextView remaning_ad_time;

    /**
     * The single player shared by all instances; start replaces it, destory releases it and sets
     * it to null, and the static helpers do nothing or return false while it is null.
     */
    static TMPCPlayer player;

    /**
     * init replaces this several times; the last handler, made with apn type "default", is the one
     * start and netConnectedAndOpen read.
     */
    static NetworkHandler netHandler;

    private static String mAdUrl;

    /**
     * Content URL that playUrl switches to once the ad ends or is skipped.
     */
    private static String mContentUrl;

    static SurfaceView video_view;

    /**
     * Holder saved by surfaceCreated; start and doPlay use it, so playback cannot begin before the
     * surface exists.
     */
    static SurfaceHolder myholder;

    /**
     * Inflated root of the player UI, added as this layout's child; messages 1001 and 1002 toggle
     * its visibility.
     */
    static RelativeLayout global_video_view;

    static int count = 0;

    static int Max = 20;

    private static LinearLayout ctrl_panel;

    /**
     * True while the user drags video_prg; freshTime then leaves the bar alone so the thumb is not
     * pulled back under the finger.
     */
    static boolean isSeeking;

    private static boolean isPlaying = true;

    /**
     * URL that start plays. Constructors overwrite it, and init strips options and suffixes from
     * it before playback.
     */
    public static String playUrl = "rtsp://203.0.113.10:554/sample.mp4";

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; play refuses to resume without a
     * surface.
     */
    public static boolean mSurfaceCreated = false;

    /**
     * Set by pause, cleared by play and surfaceCreated; onClick uses it to choose between play and
     * pause.
     */
    public static boolean isPause = false;

    /**
     * Start position handed to player.start when nonzero; onProgressChanged overwrites it with the
     * seek bar value and onCompletion resets it to 0.
     */
    public static int video_percent = 0;

    /**
     * Target of the next seek in the bar's units, written only from user drags or the static
     * onProgressChanged.
     */
    static int video_seek_prg;

    static boolean watching;

    /**
     * mode name, display mode, pixel format
     */
    public static final String[][] Mobile_List = {
            { MODE_JAVA, MODE_JAVA, "PUSH_BUFFER" },
            { "PUBLIC_SURFACE", "PUBLIC_SURFACE", "PIXEL_FORMAT_RGB_565" },
            { "PUBLIC_SURFACE_REALTIME_TCP", "PUBLIC_SURFACE_REALTIME_TCP",
                    "PIXEL_FORMAT_RGB_565" },
            { "PUBLIC_SURFACE_REALTIME_UDP", "PUBLIC_SURFACE_REALTIME_UDP",
                    "PIXEL_FORMAT_RGB_565" }, };

    private ImageView button_play;

    private ImageView button_full;

    /**
     * Window geometry sent to FloatVideoService when leaving full screen.
     */
    public static int v_width = 0;

    public static int v_height = 0;

    public static int v_x = 0;

    public static int v_y = 0;

    private SeekBar video_prg;

    private TextView current_time;

    private TextView end_time;

    TextView info_text;

    Context mContext;

    private ImageButton ibtn_return;

    private ImageButton ibtn_resolution;

    public ImageButton resolutionBtn;

    public LinearLayout mRateMenu;

    public RadioGroup mRadioGroup;

    public int rawWidth, rawHeight, screenWidth, screenHeight;

    public Animation menuShowAnimation, menuHideAnimation;

    private ClickTimeHandler clickTimeHandler = new ClickTimeHandler(
            Looper.getMainLooper());

    String mobileType;

    boolean buttonBusy;

    long beginPrepare;

    /**
     * Returns false whenever no player exists, whatever isPause holds.
     */
    public static boolean isPauseing() {

        if (player == null) {
            return false;
        } else {
            return isPause;
        }
    }

    /**
     * Asks the player itself rather than a flag; false when no player exists.
     */
    public static boolean isPlayering() {

        if (player == null) {
            return false;
        } else {
            return player.isPlaying();
        }
    }

    /** current rx bytes */
    public long currentRx = 0l;

    /**
     * Toggled by opVedioFullOrNot; onVideoSizeChanged only lays out the surface while it is true.
     */
    public static boolean is_full_screen = false;

    /**
     * Counts down from 10, one step per infoFade call after the timeout; at zero info_text is
     * hidden.
     */
    static int infoFadeAlphaLevel;

    /**
     * How long, in milliseconds, the current info message stays before fading, or TIME_FOREVER.
     */
    static long infoTime;

    static long callInfoTime;

    static boolean infoGone;

    long panelTime;

    long callPanelTime;

    boolean panelGone;

    /**
     * Set in init when the system reports a proxy host.
     */
    boolean isProxy;

    String proxy_addr;

    int proxy_port;

    // seek video max
    int totalTime;

    boolean displayOutside = false;

    /**
     * Modes for setDisplayMode: ORIGINAL keeps the video size, WIDTH and HEIGHT scale to the
     * screen on one axis, FULLSCREEN fills the parent, and DEFAULT lets onVideoSizeChanged pick
     * WIDTH or HEIGHT.
     */
    public static final int DISPLAY_DEFAULT = -1;

    public static final int DISPLAY_ORIGINAL = 0;

    public static final int DISPLAY_WIDTH = 1;

    public static final int DISPLAY_HEIGHT = 2;

    public static final int DISPLAY_FULLSCREEN = 3;

    /**
     * Runs the time refresh and the traffic sampler on the thread that built this view.
     */
    public FreshTimeHandler freshTimeHandler = new FreshTimeHandler();

    boolean init = false;

    /**
     * True until refreshTrafficStatus takes its first baseline sample; onBufferingBegin starts the
     * sampler only while it is true.
     */
    public boolean isFirstMonitor = true;

    public long oldStartRX = 0l;

    /**
     * Kilobytes (1000 bytes) received between the last two traffic samples; zero makes the next
     * sample run at once.
     */
    int rxKBytes = 0;

    private StartPlayHandler spHandler = new StartPlayHandler();

    Time time = new Time();

    /**
     * Static so the static control methods can post to it; init replaces it, so it targets the
     * most recently built view.
     */
    public static MsgHandler msgHandler;

    /**
     * Starts at DISPLAY_FULLSCREEN; clicks on ibtn_resolution step it through 0, 1, 2, 3 and back
     * to 0.
     */
    public int mDisplayMode = DISPLAY_FULLSCREEN;

    /**
     * Extra milliseconds added to the secondary progress; onBufferingBegin sets it to the time
     * covered by 24 pixels of the bar.
     */
    int bufferDistance = 0;

    /**
     * Samples the total received bytes and reposts itself on freshTimeHandler, at once while
     * rxKBytes is zero and otherwise after one second.
     */
    protected final Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

            currentRx = TrafficStats.getTotalRxBytes();
            if (isFirstMonitor) {
                isFirstMonitor = false;
            }
            oldStartRX = currentRx;

            if (rxKBytes == 0) {

                long trxbytes = currentRx - oldStartRX;
                int rxbytes = (int) trxbytes;
                rxKBytes = rxbytes / 1000;
                freshTimeHandler.post(mRunnable);

            } else {
                freshTimeHandler.postDelayed(mRunnable, 1000l);
            }

        }
    };

    /**
     * Buffer time in milliseconds for SetShouldBufferTime; a "***" part in playUrl overrides the
     * 6000 default.
     */
    int buffertime = 6 * 1000;

    /**
     * Plays playUrl directly with no ad; percent is the start position handed to player.start.
     */
    public VideoRelativeLayout(Context context, String playUrl, int percent) {

        super(context);
        // The static URL and the ad flag must be set before init, which parses playUrl and reads
        // mPlayingAd to decide on the ad overlay.
        VideoRelativeLayout.playUrl = playUrl;
        video_percent = percent;
        mPlayingAd = false;
        init(context);

    }

    /**
     * Layout-inflation constructor; it plays whatever static playUrl holds, the default or the
     * last URL another constructor stored, and keeps mPlayingAd as it was.
     */
    public VideoRelativeLayout(Context context, AttributeSet attr) {

        super(context, attr);
        init(context);

    }

    /**
     * Plays adUrl first when it is nonempty, then contentUrl; with a null or empty adUrl it starts
     * on the content and shows no ad overlay.
     */
    public VideoRelativeLayout(Context context, String contentUrl,
            String adUrl, int adId, int percent) {

        super(context);

        mContentUrl = contentUrl;
        mAdUrl = adUrl;
        mAdId = adId;

        if (TextUtils.isEmpty(mAdUrl)) {
            playUrl = mContentUrl;
            mPlayingAd = false;
        } else {
            playUrl = mAdUrl;
            mPlayingAd = true;
        }

        video_percent = percent;
        init(context);
    }

    /**
     * Records when and for how long the control panel was requested, then advances the info fade.
     */
    private void callPanel(long time) {

        panelTime = time;
        callPanelTime = System.currentTimeMillis();
        panelGone = false;
        fade();

    }

    /**
     * Resets the shared static state so a later view starts fresh; if stop or release throws, the
     * exception is printed and player and the flags stay as they were.
     */
    public static void destory() {

        if (player != null) {
            try {
                player.stop();
                player.release();
                player = null;
                count = Max;
                watching = false;
                isPause = false;
                if (netHandler != null) {
                    netHandler.close();
                }

            } catch (Exception error) {
                error.printStackTrace();
            }
        }

    }

    /**
     * Scales the surface to the screen height keeping the aspect ratio and centers it; e.g. on a
     * 1280x720 screen a 640x480 video becomes 960x720 with left margin 160 and top margin 0.
     * videoHeight must be nonzero.
     */
    private void expandVideoLayoutHeight(int videoWidth, int videoHeight) {

        int newWidth = screenHeight * videoWidth / videoHeight;
        int newHeight = screenHeight;
        if (newWidth > screenWidth) {
            newHeight = screenWidth;
        }
        // The buffer keeps the video's own pixel size while the layout params scale it on screen.
        video_view.getHolder().setFixedSize(videoWidth, videoHeight);
        int leftMargin = (screenWidth - newWidth) / 2;
        int topMargin = (screenHeight - newHeight) / 2;
        LayoutParams cameraView = new LayoutParams(newWidth, newHeight);
        cameraView.leftMargin = leftMargin;
        cameraView.topMargin = topMargin;
        video_view.setLayoutParams(cameraView);
        global_video_view.updateViewLayout(video_view, cameraView);

    }

    /**
     * Scales to the screen width keeping the aspect ratio and caps the height at the screen
     * height; e.g. on 1280x720 a 640x360 video becomes 1280x720 with zero margins, and 640x480
     * gets a 960 height capped to 720. videoWidth must be nonzero.
     */
    private void expandVideoLayoutWidth(int videoWidth, int videoHeight) {

        int newWidth = screenWidth;
        int newHeight = screenWidth * videoHeight / videoWidth;
        if (newHeight > screenHeight) {
            newHeight = screenHeight;
        }
        video_view.getHolder().setFixedSize(videoWidth, videoHeight);
        int leftMargin = (screenWidth - newWidth) / 2;
        int topMargin = (screenHeight - newHeight) / 2;
        LayoutParams cameraView = new LayoutParams(newWidth, newHeight);
        cameraView.leftMargin = leftMargin;
        cameraView.topMargin = topMargin;
        video_view.setLayoutParams(cameraView);
        global_video_view.updateViewLayout(video_view, cameraView);

    }

    /**
     * Advances the info fade by one step unless it has already finished.
     */
    private void fade() {

        if (!infoGone) {
            infoFade();
        }

    }

    /**
     * Turns milliseconds into [h:]mm:ss, showing hours only when nonzero; e.g. 65000 gives 01:05
     * and 3725000 gives 1:02:05. Milliseconds below a full second are dropped.
     */
    private StringBuffer formatTime(int time) {

        time = time / 1000;
        int minute = time / 60;
        int second = time % 60;
        int hour = minute / 60;
        minute = minute % 60;
        StringBuffer time_buffer = new StringBuffer();
        if (hour > 0) {
            time_buffer.append(hour).append(':');
        }
        if (minute < 10) {
            time_buffer.append(0).append(minute);
        } else {
            time_buffer.append(minute);
        }
        time_buffer.append(':');
        if (second < 10) {
            time_buffer.append(0).append(second);
        } else {
            time_buffer.append(second);
        }
        return time_buffer;
    }

    /**
     * Runs only once the player state is above 1; each run schedules the next through
     * freshTimeHandler.sleep(250), so the loop ends by itself when the state falls to 1 or below
     * or the player is gone.
     */
    private void freshTime() {

        if (player != null && player.State() > 1) {

            int position = player.getCurrentPosition();
            current_time.setText(formatTime(position));
            time.setToNow();
            int alreadyBufferTime = player.getAlreadyBufferTime();
            if (!isSeeking) {

                video_prg.setProgress(position);
                // Secondary progress is position plus buffered time plus bufferDistance; e.g. at
                // 60000 ms with 10000 ms buffered and a distance of 30000 it is 100000.
                int sencondaryProgress = position + alreadyBufferTime
                        + bufferDistance;
                video_prg.setSecondaryProgress(sencondaryProgress);

            }
            freshTimeHandler.sleep(250);

            if (null != remaning_ad_time) {
                // Remaining seconds use integer division, so 11500 ms left shows 11.
                int duration = player.getDuration() - position;
                String text = "广告时间:" + duration / 1000;
                remaning_ad_time.setText(text);
            }

        }

    }

    /**
     * Does nothing when the menu is not visible, so repeated calls do not replay the animation.
     */
    private void hideRateMenu() {

        Log.i("demo", "hideRateMenu");
        if (mRateMenu.getVisibility() == View.VISIBLE) {
            mRateMenu.setVisibility(View.INVISIBLE);
            // menuHideAnimation holds the "hidemenu" animation and is loaded once.
            if (menuHideAnimation == null) {
                menuHideAnimation = AnimationUtils.loadAnimation(mContext,
                        ResourcesUtil.getAnimResIndentifier("hidemenu"));
            }
            mRateMenu.startAnimation(menuHideAnimation);
        }
    }

    /**
     * Posts 1001 so the hide runs on the handler's thread; does nothing before any view has run
     * init.
     */
    public static void hideWindow() {

        if (null != msgHandler) {
            msgHandler.sendEmptyMessage(1001);
        }
    }

    /**
     * A TIME_FOREVER message is marked gone at once, so later fade calls skip it; otherwise each
     * call after the timeout lowers the level by one and hides the text at zero, ten calls after
     * setInfo.
     */
    private void infoFade() {

        if (infoTime == TIME_FOREVER) {
            infoGone = true;
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - callInfoTime > infoTime) {
            infoFadeAlphaLevel--;
            if (infoFadeAlphaLevel <= 0) {
                infoGone = true;
                info_text.setVisibility(View.INVISIBLE);
            }
        }

    }

    @SuppressWarnings("deprecation")
    private void init(Context context) {

        // msgHandler is created first so the static control methods can post as soon as the view
        // exists.
        mContext = context;
        msgHandler = new MsgHandler();
        LayoutInflater mInflater = LayoutInflater.from(context);
        int id = ResourcesUtil
                .getLayoutResIndentifier("webview_video_view");
        // Inflated without a parent and then added by addView below, which must happen before
        // initVideoRateChoice looks up its views through this layout.
        global_video_view = (RelativeLayout) mInflater.inflate(id, null);

        int info = ResourcesUtil.getIDResIndentifier("info_text");
        info_text = (TextView) global_video_view.findViewById(info);

        int view = ResourcesUtil.getIDResIndentifier("video_view");
        video_view = (SurfaceView) global_video_view.findViewById(view);
        addView(global_video_view);

        int time = ResourcesUtil.getIDResIndentifier("current_time");
        current_time = (TextView) global_video_view.findViewById(time);

        time = ResourcesUtil.getIDResIndentifier("end_time");
        end_time = (TextView) global_video_view.findViewById(time);

        int play = ResourcesUtil.getIDResIndentifier("bt_playpause");
        button_play = (ImageView) global_video_view.findViewById(play);

        int full = ResourcesUtil.getIDResIndentifier("bt_full_not");
        button_full = (ImageView) global_video_view.findViewById(full);

        int ctrlPanel = ResourcesUtil.getIDResIndentifier("ctrl_panel");
        ctrl_panel = (LinearLayout) global_video_view.findViewById(ctrlPanel);

        int rlayout = ResourcesUtil.getIDResIndentifier("rlayout_navigationbar");
        rlayout_navigationbar = (RelativeLayout) global_video_view.findViewById(rlayout);

        int prg = ResourcesUtil.getIDResIndentifier("video_prg");
        video_prg = (SeekBar) global_video_view.findViewById(prg);

        int returnBtn = ResourcesUtil.getIDResIndentifier("ibtn_return");
        ibtn_return = (ImageButton) global_video_view.findViewById(returnBtn);

        full = ResourcesUtil.getIDResIndentifier("ibtn_resolution");
        ibtn_resolution = (ImageButton) global_video_view.findViewById(full);

        full = ResourcesUtil.getIDResIndentifier("rlayout_ad_bg");
        rlayout_ad_bg = (RelativeLayout) global_video_view.findViewById(full);

        full = ResourcesUtil.getIDResIndentifier("skip_ad");
        skip_ad = (Button) global_video_view.findViewById(full);
        skip_ad.setOnClickListener(this);

        full = ResourcesUtil.getIDResIndentifier("know_detail");
        know_detail = (Button) global_video_view.findViewById(full);
        know_detail.setOnClickListener(this);

        full = ResourcesUtil.getIDResIndentifier("remaning_ad_time");
        remaning_ad_time = (TextView) global_video_view.findViewById(full);

        callPanel(TIME_FOREVER);

        initVideoRateChoice();
        // For an ad, the skip and detail buttons stay disabled until onBufferingComplete and the
        // normal controls are hidden.
        if (mPlayingAd) {
            skip_ad.setClickable(false);
            know_detail.setClickable(false);
            rlayout_ad_bg.setVisibility(View.VISIBLE);
            ctrl_panel.setVisibility(View.GONE);
        }
        ibtn_return.setOnClickListener(this);
        ibtn_resolution.setOnClickListener(this);
        video_prg.setOnSeekBarChangeListener(this);
        button_play.setOnClickListener(this);
        button_full.setOnClickListener(this);
        // Full-screen toggling is enabled only after buffering completes.
        button_full.setClickable(false);

        // Returning false lets touches pass on to the child views.
        global_video_view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

        current_time.setText("00:00");
        end_time.setText("00:00");

        if (Proxy.getHost(mContext) != null) {
            isProxy = true;
        }

        if (playUrl.startsWith("file:///")) {

            playUrl = "files:///" + playUrl.substring(8);
        }

        if (playUrl.startsWith("tmss://") || playUrl.startsWith("file://")
                || playUrl.startsWith("rtsp://") || playUrl.startsWith("http://")
                || playUrl.startsWith("tmvs://")) {

            // "@@host:port" gives a proxy, "***ms" gives the buffer time
            int index = playUrl.indexOf("@@");
            int mapTimePre = playUrl.indexOf("***");

            if (mapTimePre > -1) {
                String bufferType = playUrl.substring(mapTimePre + 3);
                buffertime = Integer.parseInt(bufferType);
                playUrl = playUrl.substring(0, mapTimePre);
            }

            if (index > -1) {
                String proxy;
                if (mapTimePre > -1) {
                    // index still points into the shortened URL because the proxy part comes
                    // before "***"; spaces are removed from host and port.
                    proxy = playUrl.substring(index + 2, mapTimePre).replaceAll(" ", "");
                } else {
                    proxy = playUrl.substring(index + 2).replaceAll(" ", "");
                }
                Log.d("demo", "proxy = " + proxy);
                playUrl = playUrl.substring(0, index);
                // Without a colon in the proxy part, proxy_addr and proxy_port stay unset.
                index = proxy.indexOf(':');
                if (index > -1) {
                    proxy_addr = proxy.substring(0, index);
                    proxy_port = Integer.parseInt(proxy.substring(index + 1));
                }
            }

            // The access-point suffix is dropped from the URL; any of these schemes then sets
            // apn_type to cmwap and starts a NetworkHandler connection.
            if (playUrl.endsWith("$cmwap")) {

                playUrl = playUrl.substring(0, playUrl.length() - 6);
            } else if (playUrl.endsWith("$wlan")) {

                playUrl = playUrl.substring(0, playUrl.length() - 5);
            }
            apn_type = "cmwap";
            netHandler = new NetworkHandler(context, apn_type);
            netHandler.netConnect();

            setInfo("初始化网络... " + apn_type, TIME_FOREVER);
        }

        if (mobileType == null) {

            mobileType = MODE_DALRETRA;
        }

        buttonBusy = false;
        if (!displayOutside) {
            if (!mobileType.equals(MODE_DALRETRA)) {
                mobileType = MODE_DALRETRA;
            }
            video_view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        }

        video_view.getHolder().addCallback(this);

        // For the schemes above a "$wlan" suffix has already been cut, so this branch acts only on
        // other URLs and leaves the suffix in playUrl.
        if (playUrl.endsWith("$wlan")) {

            apn_type = "WIFI";
            netHandler = new NetworkHandler(context, apn_type);
            netHandler.netConnect();

            setInfo("初始化网络... " + apn_type, TIME_FOREVER);
        }

        // Strips the six-character "$cmnet" suffix and connects through that access point.
        if (playUrl.endsWith("$cmnet")) {

            playUrl = playUrl.substring(0, playUrl.length() - 6);
            apn_type = "cmnet";
            netHandler = new NetworkHandler(context, apn_type);
            netHandler.netConnect();

            setInfo("初始化网络... " + apn_type, TIME_FOREVER);
        }

        // Whatever was chosen above, a fresh NetworkHandler on "default" replaces netHandler, and
        // its current connection, if any, decides apn_type.
        apn_type = "default";
        netHandler = new NetworkHandler(context, apn_type);
        String netType = netHandler.getSucceedConnection();
        if ((netType != null) && !netHandler.isOMS) {
            apn_type = netType;
            netHandler.setApnType(apn_type);

        }
        // No active connection leaves isConnected untouched here; netConnectedAndOpen keeps
        // retrying every 500 ms while it is false.
        if (netType == null) {

            setInfo("当前无激活接入点", TIME_FOREVER);
        } else if (netType.equalsIgnoreCase("WIFI")) {

            // Wi-Fi counts as cmnet for start, so the cmwap check there does not apply.
            apn_type = "cmnet";
            netHandler.isConnected = true;

        } else {

            netHandler.isConnected = true;
            setInfo("使用默认网络" + netType, TIME_FOREVER);
            mobileType = "mobile_type";
            if (netType.equalsIgnoreCase("cmwap")) {
                apn_type = "cmwap";
            }

        }

        if (mobileType.equals(MODE_DALRETRA_REALTIME_TCP)) {
            mobileType = MODE_DALRETRA;
            isRealtimeMode = 1;

            video_view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        }

        if (mobileType.equals(MODE_DALRETRA_REALTIME_UDP)) {
            mobileType = MODE_DALRETRA;
            isRealtimeMode = 2;
            video_view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        }
        // mobileType always ends as MODE_DALRETRA, whatever the checks above matched.
        mobileType = MODE_DALRETRA;
        video_view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

    }

    /**
     * Finds the rate menu views through this layout, so it must run after addView; the button
     * stays unclickable until setVideoRateChoice has filled the menu.
     */
    private void initVideoRateChoice() {

        resolutionBtn = (ImageButton) findViewById(ResourcesUtil.getIDResIndentifier("btn_resolution"));
        mRateMenu = (LinearLayout) findViewById(ResourcesUtil.getIDResIndentifier("rateMenu"));
        mRadioGroup = (RadioGroup) findViewById(ResourcesUtil.getIDResIndentifier("radioGroup1"));
        resolutionBtn.setOnClickListener(this);
        resolutionBtn.setClickable(false);

    }

    /**
     * False before any view has been built or while the root is hidden by message 1001.
     */
    public static boolean isWindowShow() {

        if (null == global_video_view || global_video_view.getVisibility() != View.VISIBLE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called from surfaceCreated and StartPlayHandler; while the network is not connected it
     * schedules another try in 500 ms, and once connected it starts playback only if a surface
     * holder exists.
     */
    private void netConnectedAndOpen() {

        try {

            if (netHandler.isConnected) {

                setInfo("连接网络成功！视频加载中...", TIME_FOREVER);
                if (myholder != null) {
                    Log.e("player_log", "home netConnectedAndOpen-->start");
                    start(myholder);
                }
            } else {

                spHandler.sleep(500);
            }
        } catch (Exception error) {

            error.printStackTrace();
        }

    }

    /**
     * Static counterpart of the seek bar callback for outside controls; it only records the seek
     * target.
     */
    public static void onProgressChanged(int i, boolean b) {

        video_seek_prg = i;
    }

    public static void onStartTrackingTouch() {

    }

    /**
     * Seeks only while the player is playing; a paused or stopped player ignores the stored
     * target.
     */
    public static void onStopTrackingTouch() {

        if (player != null) {
            if (player.isPlaying()) {
                try {
                    player.seekTo(video_seek_prg);
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * Toggles is_full_screen and asks FloatVideoService to redraw with the new state, the URL and
     * the position; leaving full screen also sends the saved window geometry. The notification bar
     * broadcast goes out only when the "show_notification_bar" property reads true, ignoring case.
     */
    private void opVedioFullOrNot() {

        Intent intent = new Intent(mContext, FloatVideoService.class);
        intent.putExtra("player_url", playUrl);
        intent.putExtra("video_percent", video_percent);
        intent.putExtra("is_update", true);
        Boolean show = Boolean.valueOf(PropertiesUtil.readValue("show_notification_bar"));
        if (!is_full_screen) {

            is_full_screen = true;
            if (show) {
                Intent broadcast = new Intent("hide_notification_bar");
                mContext.sendBroadcast(broadcast);
            }
        } else {
            is_full_screen = false;
            intent.putExtra("sectionWidth", v_width);
            intent.putExtra("sectionHeight", v_height);
            intent.putExtra("xCoordinate", v_x);
            intent.putExtra("yCooridnate", v_y);
            if (show) {
                Intent broadcast = new Intent("show_notification_bar");
                mContext.sendBroadcast(broadcast);
            }
        }
        hideRateMenu();
        Log.d("video_log", "is_full_screen:" + is_full_screen);
        intent.putExtra("player_fullscreen", is_full_screen);
        mContext.startService(intent);
    }

    /**
     * Acts only on a playing player; messages 100 or 102 report the result, and isPause lets play
     * or surfaceCreated resume later.
     */
    public static void pause() {

        if (player != null && player.isPlaying()) {
            // The loop exits through a successful pause(), or once a non-pausable player is
            // stopped. An exception posts 99 and ends it too.
            while (true) {
                try {
                    if (!player.isPausable()) {
                        player.stop();
                        msgHandler.sendEmptyMessage(100);
                        isPause = true;
                        break;
                    }
                    player.pause();
                    msgHandler.sendEmptyMessage(102);
                    isPause = true;
                    break;
                } catch (Exception error) {
                    msgHandler.sendEmptyMessage(99);
                    error.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Posts 101, which shows the preparing text and enables the display-mode button.
     */
    public static void play() {

        // Resumes a paused player, or restarts a stopped live one, whose surface exists and that
        // is not already playing.
        if (mSurfaceCreated && isPause && player != null && !player.isPlaying()) {
            try {
                player.start();
                msgHandler.sendEmptyMessage(101);
                isPause = false;

            } catch (Exception error) {
                msgHandler.sendEmptyMessage(99);
                error.printStackTrace();

            }
        }
    }

    /**
     * Button ids equal their index, as set in setVideoRateChoice, so findViewById(i) finds the
     * i-th button. Every button is unchecked by hand because each sits inside a RelativeLayout
     * that the RadioGroup does not manage, and the player switches to programNumber.
     */
    private void ratebuttonOnClick(int programNumber) {

        int count = mRadioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            RelativeLayout rl = (RelativeLayout) mRadioGroup.getChildAt(i);
            RadioButton button = (RadioButton) rl.findViewById(i);
            button.setChecked(false);
            if (i == programNumber) {
                player.setCurProgramNum(i);
            }
        }

    }

    /**
     * The first sample only sets the baseline; later samples turn the byte difference into
     * kilobytes, e.g. 250000 bytes since the last sample gives 250. Zero traffic schedules the
     * next sample at once, any other value after one second.
     */
    private void refreshTrafficStatus() {

        currentRx = TrafficStats.getTotalRxBytes();
        if (isFirstMonitor) {
            isFirstMonitor = false;
        } else {
            int rxbytes = (int) (currentRx - oldStartRX);
            rxKBytes = rxbytes / 1000;
        }
        oldStartRX = currentRx;
        if (rxKBytes == 0) {
            freshTimeHandler.sleepForTraffic(0);
        } else {
            freshTimeHandler.sleepForTraffic(1000);
        }
    }

    /**
     * Sets the resolution button's icon and lays out the surface from rawWidth and rawHeight, so
     * it needs onVideoSizeChanged to have run; any other value, DISPLAY_DEFAULT included, changes
     * nothing.
     */
    private void setDisplayMode(int mode) {

        switch (mode) {
            case DISPLAY_ORIGINAL:
                ibtn_resolution.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("original_btn_bg"));
                setVideoLayoutParams(rawWidth, rawHeight);
                break;
            case DISPLAY_WIDTH:
                ibtn_resolution.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("expand_width_bg"));
                expandVideoLayoutWidth(rawWidth, rawHeight);
                break;
            case DISPLAY_HEIGHT:
                ibtn_resolution.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("expand_height_bg"));
                expandVideoLayoutHeight(rawWidth, rawHeight);
                break;
            case DISPLAY_FULLSCREEN:
                setFullScreen();
                break;
        }

    }

    /**
     * Lets the surface fill the parent, dropping margins set by the other modes, and closes the
     * rate menu.
     */
    private void setFullScreen() {

        ibtn_resolution.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("btn_full_bg"));
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        global_video_view.updateViewLayout(video_view, params);
        hideRateMenu();

    }

    /**
     * Shows info at once and restarts its fade; time is how long it stays, or TIME_FOREVER to stay
     * until replaced or hidden.
     */
    private void setInfo(String info, long time) {

        infoTime = time;
        callInfoTime = System.currentTimeMillis();
        info_text.setText(info);
        info_text.setVisibility(View.VISIBLE);
        infoGone = false;
        infoFadeAlphaLevel = 10;
        fade();

    }

    /**
     * Keeps the video's pixel size unless it is wider than the screen, then scales to the screen
     * width; e.g. on 1280x720 a 640x360 video is centered with margins 320 and 180, and 1920x1080
     * becomes 1280x720.
     */
    private void setVideoLayoutParams(int videoWidth, int videoHeight) {

        int width, height;
        if (videoWidth > screenWidth) {
            width = screenWidth;
            height = screenWidth * videoHeight / videoWidth;
        } else {
            width = videoWidth;
            height = videoHeight;
        }
        video_view.getHolder().setFixedSize(videoWidth, videoHeight);
        int leftMargin = (screenWidth - width) / 2;
        int topMargin = (screenHeight - height) / 2;
        LayoutParams cameraView = new LayoutParams(width, height);
        cameraView.leftMargin = leftMargin;
        cameraView.topMargin = topMargin;
        video_view.setLayoutParams(cameraView);
        global_video_view.updateViewLayout(video_view, cameraView);

    }

    /**
     * Builds one radio button per program, labeled from the '$'-separated tag string, checks the
     * current program and only then enables the resolution button. Each segment, the last
     * included, must end with '$', or indexOf returns -1 and substring throws out of the call.
     */
    private void setVideoRateChoice() {

        int programCount = player.getProgramNum();
        int curProgramNum = player.getCurProgramNum();
        String str = player.getProgramsTag();
        int indexStart = 0;
        if (programCount > 0) {

            mRadioGroup = (RadioGroup) mRateMenu.findViewById(ResourcesUtil.getIDResIndentifier("radioGroup1"));
            for (int i = 0; i < programCount; i++) {

                int id = ResourcesUtil.getLayoutResIndentifier("ratebutton");
                RelativeLayout rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(id, null);
                int IDid = ResourcesUtil.getIDResIndentifier("rate_button");
                RadioButton button = (RadioButton) rl.findViewById(IDid);

                // program tags are separated by '$'
                int indexEnd = str.indexOf('$', indexStart);
                String resolution = str.substring(indexStart, indexEnd);
                int lengths[] = DisplayMetricsUtil.getWHFromVideoTag(resolution);
                button.setText(DisplayMetricsUtil.parserDisplayHD(mContext, lengths[0], lengths[1]));
                indexStart = indexEnd + 1;
                // The id is the program index that ratebuttonOnClick receives.
                button.setId(i);
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ratebuttonOnClick(v.getId());
                    }
                });

                if (curProgramNum == i) {
                    button.setChecked(true);
                }
                mRadioGroup.addView(rl);
            }
            resolutionBtn.setClickable(true);
        }

    }

    /**
     * After the delay, hides the navigation bar through spHandler; a posted runnable is run
     * directly, not through StartPlayHandler.handleMessage.
     */
    private void setcontrolPanel(final long milliseconds) {

        if (ctrl_panel != null) {
            spHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    rlayout_navigationbar.setVisibility(View.GONE);

                }
            }, milliseconds);
        }

    }

    /**
     * Does nothing when the menu is already visible.
     */
    private void showRateMenu() {

        Log.i("demo", "showRateMenu");
        if (mRateMenu.getVisibility() != View.VISIBLE) {
            mRateMenu.setVisibility(View.VISIBLE);
            // menuShowAnimation holds the "showmenu" animation and is loaded once.
            if (menuShowAnimation == null) {
                menuShowAnimation = AnimationUtils.loadAnimation(mContext,
                        ResourcesUtil.getAnimResIndentifier("showmenu"));
            }
            mRateMenu.startAnimation(menuShowAnimation);
        }

    }

    /**
     * Posts 1002 so the show runs on the handler's thread.
     */
    public static void showWindow() {

        if (null != msgHandler) {
            msgHandler.sendEmptyMessage(1002);
        }

    }

    /**
     * Requires an existing player. mPlayingAd is cleared first, so a later completion is treated
     * as the end of the content.
     */
    public static void skipAd() {

        mPlayingAd = false;
        playUrl = mContentUrl;
        // The ad is stopped here; MsgHandler's 103 shows the controls and starts the content.
        player.stop();
        msgHandler.sendEmptyMessage(103);

    }

    /**
     * Builds a fresh player for playUrl on holder, wires every callback to this view and starts
     * it; does nothing for a null or blank URL. Any failure, including a URL shorter than four
     * characters at the rtsp check, shows the error text instead of throwing.
     */
    private void start(SurfaceHolder holder) {

        if (playUrl != null && playUrl.trim().length() >= 1) {

            // These static settings turn on debug output for every player created afterwards.
            TMPCPlayer.DEBUG_PRINT_INFO_DELAY = 10;
            TMPCPlayer.IS_DEBUG_MODE = true;

            String connName = netHandler.connName;
            String pkg = null;
            try {
                pkg = mContext.getApplicationContext().getPackageName();
                // On "cmwap", an OMS handset creates no player here.
                if (apn_type.equals("cmwap")) {

                    if (netHandler != null && netHandler.isOMS) {
                        return;
                    }
                }
                    // A finished ad's player, or a stopped one, is released before the new one.
                    if (player != null) {
                        player.stop();
                        player.release();
                    }
                    // proxy_addr and proxy_port come from the "@@" part of the URL, or are null
                    // and 0.
                    player = TMPCPlayer.createPlayer(pkg, null, (byte) 1, proxy_addr, proxy_port, null,
                            holder);
                    player.setDataSource(playUrl);
                    player.setDisplay(holder);
                    player.setOnBufferingUpdateListener(this);
                    player.setOnCompletionListener(this);
                    player.setOnErrorListener(this);
                    player.setOnVideoSizeChangedListener(this);
                    player.setScreenOnWhilePlaying(true);
                    player.setOnSeekCompleteListener(this);
                    player.setOnPreparedListener(this);
                    player.SetShouldBufferTime(buffertime);

                    // Realtime modes 1 and 2 choose instant mode with the values 5 and 4; in
                    // normal mode only rtsp URLs get instant mode off with the value 1.
                    if (isRealtimeMode > 0) {

                        if (isRealtimeMode == 1) {
                            player.SetInstantMode(true, 5);
                        } else if (isRealtimeMode == 2) {
                            player.SetInstantMode(true, 4);
                        } else {
                            return;
                        }
                    } else {
                        if (playUrl.substring(0, 4).compareTo("rtsp") == 0) {
                            player.SetInstantMode(false, 1);
                        }
                    }

                    beginPrepare = System.currentTimeMillis();
                    // Only logs the display mode and pixel format of the matching Mobile_List row.
                    if (mobileType != null && mobileType.length() > 0) {
                        for (int i = 0; i < Mobile_List.length; i++) {
                            if (mobileType.equals(Mobile_List[i][0])) {
                                Log.i("demo", Mobile_List[i][1] + "==>" + Mobile_List[i][2]);
                            }
                        }
                    }
                    // A zero percent starts from the beginning and clears any pending seek target;
                    // otherwise the player starts at video_percent.
                    if (video_percent == 0) {
                        video_seek_prg = 0;
                        player.start();
                    } else {
                        player.start(video_percent);
                    }
                    player.ClearVideoSurface();
                    buttonBusy = false;

            } catch (TMPCPlayer.ParamaterFormatException e) {
                setInfo(STR_ERROR, TIME_FOREVER);
                Log.e("ParamaterFormatException", e.getMessage());
                e.printStackTrace();
            } catch (Exception error) {
                setInfo(STR_ERROR, TIME_FOREVER);
                error.printStackTrace();
            }
        }
    }

    private static boolean mPlayingAd;

    private int mAdId;

    /**
     * Acts only in player states 4 or 1 while not playing: above 1 it resumes the existing player,
     * and at 1 it rebuilds it through start, which already starts it, and starts it once more.
     */
    public void doPlay() {

        if (player != null) {
            if (player.getTPlayerState() == 4 || player.getTPlayerState() == 1) {
                if (player != null && !player.isPlaying()) {
                    try {
                        if (player.getTPlayerState() > 1) {
                            player.start();
                        } else {
                            start(myholder);
                            player.start();
                        }
                    } catch (Exception error) {
                        error.printStackTrace();

                    }
                }
            }
        }
    }

    /**
     * Shows the buffering text, sizes bufferDistance and starts the traffic sampler once.
     * bufferDistance is the time covered by 24 pixels of the bar: a 600000 ms video on a 480-pixel
     * bar gives 30000.
     */
    @Override
    public void onBufferingBegin(TMPCPlayer player) {

        setInfo(STR_BUFFERING, TIME_FOREVER);

        if (video_prg.getMeasuredWidth() > 0) {
            bufferDistance = Math.round(player.getDuration() * 24 / video_prg.getMeasuredWidth());
        }

        // start monitoring received traffic
        if (Build.VERSION.SDK_INT >= 8) {
            // Only before the first sample and only where the device counts traffic; TrafficStats
            // needs API level 8.
            if (isFirstMonitor) {
                currentRx = TrafficStats.getTotalRxBytes();
                if (currentRx != TrafficStats.UNSUPPORTED) {
                    freshTimeHandler.sleepForTraffic(0);
                }
            }
        }

    }

    /**
     * Enables the ad buttons and the full toggle, sizes the buffer to the video, sets the bar's
     * max to the duration or to 0 with a live label when not seekable, starts the time refresh
     * loop and clears the surface background after 1.5 s.
     */
    @Override
    public void onBufferingComplete(TMPCPlayer player) {

        if (mPlayingAd) {
            skip_ad.setClickable(true);
            know_detail.setClickable(true);
        }
        info_text.setVisibility(View.INVISIBLE);
        video_view.getHolder().setFixedSize(player.getVideoWidth(), player.getVideoHeight());
        button_full.setClickable(true);

        if (player.isSeekable()) {
            totalTime = player.getDuration();
            end_time.setText(formatTime(totalTime));
            video_prg.setMax(totalTime);
        } else {
            video_prg.setMax(0);
            end_time.setText("直播");
        }
        isSeeking = false;
        init = true;
        freshTime();

        spHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                video_view.setBackgroundColor(Color.TRANSPARENT);
            }

        }, 1500);

    }

    /**
     * i is the buffered percent; e.g. 40 shows 缓冲中...40%.
     */
    @Override
    public void onBufferingUpdate(TMPCPlayer player, int i) {

        setInfo(STR_BUFFERING + i + "%", TIME_FOREVER);

    }

    @Override
    public void onClick(View view) {

        // The player's own buttons mean what they mean in PlayerActivity.onClick.
        if (view == button_play) {
            if (isPause) {
                play();
            } else {
                pause();
            }
        } else if (view == button_full) {
            opVedioFullOrNot();
        } else if (view == resolutionBtn) {
            if (mRateMenu.getVisibility() == View.VISIBLE) {
                hideRateMenu();
            } else {
                showRateMenu();
            }
        } else if (view == ibtn_resolution) {
            // Cycles original, width, height, full screen, as PlayerActivity does.
            mDisplayMode = mDisplayMode < DISPLAY_FULLSCREEN ? mDisplayMode + 1 : DISPLAY_ORIGINAL;
            setDisplayMode(mDisplayMode);
        }
        // The ad buttons report to the listener that PlayerCallback hands on.
        if (mOnADClickListener != null) {
            if (view == skip_ad) {
                mOnADClickListener.onSkipADClicked();
            } else if (view == know_detail) {
                mOnADClickListener.onADDetailClicked(mAdId);
            }
        }
    }

    /**
     * When an ad ends the content takes over: controls and overlay switch, the surface is cleared,
     * start replaces the player and the navigation bar hides after 4 s. When content ends, the
     * play icon and end text appear and the display-mode button is disabled.
     */
    @Override
    public void onCompletion(TMPCPlayer mp) {

        current_time.setText(formatTime(0));
        video_prg.setProgress(0);
        video_percent = 0;

        // mPlayingAd, not playUrl: init may have cut the ad's options from playUrl.
        if (mPlayingAd) {
            end_time.setText(formatTime(0));
            mPlayingAd = false;
            ctrl_panel.setVisibility(View.VISIBLE);
            rlayout_ad_bg.setVisibility(View.INVISIBLE);

            playUrl = mContentUrl;
            clearSurface();
            start(myholder);
            setcontrolPanel(4000);
            setInfo("连接网络成功！视频加载中...", TIME_FOREVER);

        } else {
            button_play.setImageResource(ResourcesUtil.getDrawResIndentifier("play_btn_bg"));
            isPlaying = false;

            setInfo("播放结束", TIME_FOREVER);

            ibtn_resolution.setClickable(false);
        }
    }

    /**
     * Requires a player; both callers run while one exists.
     */
    private void clearSurface() {

        player.ClearVideoSurface();
    }

    /**
     * Returning false reports the error as not handled, and nothing is shown.
     */
    @Override
    public boolean onError(TMPCPlayer player, int what, int extra) {

        return false;
    }

    @Override
    public void onPrepared(TMPCPlayer player) {

    }

    /**
     * Every progress change, including freshTime's own setProgress calls, overwrites
     * video_percent; only user drags on video_prg set the seek target.
     */
    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean isBottomDragger) {

        video_percent = progress;
        if (seekbar == video_prg && isBottomDragger) {
            video_seek_prg = progress;
        }

    }

    @Override
    public void onSeekComplete(TMPCPlayer player) {

    }

    /**
     * Stops freshTime moving the bar during the drag; onBufferingComplete clears isSeeking again.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {

        if (seekbar == video_prg) {
            isSeeking = true;
        }

    }

    /**
     * Seeks only in player state 6, then starts from the target; in other states it shows the
     * pause icon and buffering text without seeking. Dropping the thumb at the very end moves the
     * target back 60 s, e.g. 300000 becomes 240000.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {

        if (seekbar == video_prg && player != null) {

            if (video_seek_prg == player.getDuration()) {
                video_seek_prg = video_seek_prg - 60000;
            }
            try {
                if (player.getTPlayerState() == 6) {
                    player.seekTo(video_seek_prg);
                    if (player.getTPlayerState() != 4 && player.getTPlayerState() == 1) {

                    }
                    player.start(video_seek_prg);
                } else {
                    button_play.setImageResource(ResourcesUtil.getDrawResIndentifier("pause_btn_bg"));
                    isPlaying = true;
                    setInfo(STR_BUFFERING, TIME_FOREVER);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Stores the raw size for the display modes, lays out the surface only in full screen, and
     * fills the program menu the first time the player reports programs.
     */
    @Override
    public void onVideoSizeChanged(TMPCPlayer mp, int width, int height) {

        rawWidth = width;
        rawHeight = height;

        clearSurface();

        if (is_full_screen) {
            if (mDisplayMode == DISPLAY_DEFAULT) {
                // Compares aspect ratios by cross-multiplying instead of dividing; e.g. 640x480 on
                // 1280x720 gives 460800 <= 614400, a narrower video, so HEIGHT.
                if (rawWidth * screenHeight <= screenWidth * rawHeight) {
                    mDisplayMode = DISPLAY_HEIGHT;
                } else {
                    mDisplayMode = DISPLAY_WIDTH;
                }
            } else {
                // Any other mode is first reset to fill the parent, then the call below applies it
                // on top.
                setDisplayMode(DISPLAY_FULLSCREEN);
            }
            setDisplayMode(mDisplayMode);
        }
        Log.i("demo", "program number:" + player.getProgramNum());
        if ((mRadioGroup.getChildCount() <= 0) && (player.getProgramNum() > 0)) {
            setVideoRateChoice();
        }

    }

    /**
     * 0 for normal playback, 1 and 2 for the realtime modes; start reads it.
     */
    int isRealtimeMode = 0;

    private static OnADClickListener mOnADClickListener;

    /**
     * Static, so the listener serves whichever view is current; onClick reports skip and detail
     * clicks to it.
     */
    public static void setADClickListener(OnADClickListener listener) {

        mOnADClickListener = listener;
    }

    // layout for the full screen window
    public void setFullVideoWindow() {

        // Both window layouts fill the parent; they differ in the zoom icon, the navigation bar
        // and the control panel.
        setFullScreen();

        if (button_full != null) {
            button_full.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("zoomout_btn_bg"));
        }

        if (rlayout_navigationbar != null) {
            rlayout_navigationbar.setVisibility(View.VISIBLE);
        }

        // The navigation bar shown above hides again after 4 s.
        setcontrolPanel(4000);

    }

    // player not fullscreen
    public void setNotFullVideoWindow() {

        setFullScreen();

        if (button_full != null) {
            button_full.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("zoomin_btn_bg"));
        }

        if (rlayout_navigationbar != null) {
            rlayout_navigationbar.setVisibility(View.GONE);
        }

        // The control panel comes back unless an ad is playing.
        if (ctrl_panel != null) {
            if (ctrl_panel.getVisibility() == View.GONE) {
                if (!mPlayingAd) {
                    ctrl_panel.setVisibility(View.VISIBLE);
                }
            }
        }

        setcontrolPanel(4000);

    }

    /**
     * Posts retries of netConnectedAndOpen; sleep drops a pending retry first, so at most one is
     * queued.
     */
    @SuppressLint("HandlerLeak")
    private class StartPlayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            netConnectedAndOpen();
        }

        public void sleep(long delayMillis) {

            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // The surface can change before a player exists, e.g. while the network still connects.
        if (player != null) {
            player.ClearVideoSurface();
        }
        Log.d("video_log", "surfaceChanged width:" + width + " height:" + height);
    }

    /**
     * Saves the holder and marks the surface ready; a view paused before the surface went away
     * resumes through doPlay, and then a connected network starts playback.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        myholder = holder;
        mSurfaceCreated = true;
        if (isPause) {
            isPause = false;
            doPlay();
        }
        if (netHandler != null) {
            netConnectedAndOpen();
        }

    }

    /**
     * Only clears the flag; nothing stops the player here, and play refuses to resume until a new
     * surface arrives.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        mSurfaceCreated = false;

    }

    /**
     * MSG_FRESH runs freshTime; any other message runs refreshTrafficStatus while mRefreshTraffic
     * is set, so stopTrafficRefresh ends the sampling loop at its next message.
     */
    @SuppressLint("HandlerLeak")
    public class FreshTimeHandler extends Handler {

        private static final int MSG_TRAFFIC = 1;
        private static final int MSG_FRESH = 2;
        private boolean mRefreshTraffic;

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FRESH:
                    freshTime();
                    break;
                default:
                    if (this.mRefreshTraffic) {
                        refreshTrafficStatus();
                    }
                    break;
            }
        }

        /**
         * Schedules the next freshTime after delayMillis.
         */
        public void sleep(long delayMillis) {

            removeMessages(0);
            Message msg = new Message();
            msg.what = MSG_FRESH;
            sendMessageDelayed(msg, delayMillis);
        }

        /**
         * Schedules a traffic sample and sets the sampling flag again.
         */
        public void sleepForTraffic(long delayMillis) {

            removeMessages(0);
            Message msg = new Message();
            msg.what = MSG_TRAFFIC;
            sendMessageDelayed(msg, delayMillis);
            this.mRefreshTraffic = true;
        }

        public void stopTrafficRefresh() {

            this.mRefreshTraffic = false;
        }
    }

    /**
     * Clears buttonBusy after a delay on the main looper; sleep restarts the delay.
     */
    @SuppressLint("HandlerLeak")
    class ClickTimeHandler extends Handler {

        public ClickTimeHandler(Looper looper) {

            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            buttonBusy = false;
        }

        public void sleep(long delayMillis) {

            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

    public class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Codes: 99 error, 100 stopped, 101 preparing, 102 paused, 103 ad skipped, 1001 hide
            // window, 1002 show window. Any other code calls start(myholder).
            switch (msg.what) {
                case 99:
                    setInfo(STR_ERROR, TIME_FOREVER);
                    break;
                case 100:
                    setInfo(STR_STOPED, TIME_FOREVER);
                    break;
                case 101:
                    setInfo(STR_PREPARE, TIME_FOREVER);
                    ibtn_resolution.setClickable(true);
                    break;
                case 102:
                    setInfo(STR_PAUSED, TIME_FOREVER);
                    break;
                // The controls return and start replaces the stopped ad player with one for the
                // content.
                case 103:
                    ctrl_panel.setVisibility(View.VISIBLE);
                    rlayout_ad_bg.setVisibility(View.INVISIBLE);
                    start(myholder);
                    break;
                // Hides only the inner views; this layout itself is made visible at the end.
                case 1001:
                    if (null != video_view) {
                        video_view.setVisibility(SurfaceView.INVISIBLE);
                    }
                    if (null != global_video_view) {
                        global_video_view.setVisibility(RelativeLayout.INVISIBLE);
                    }
                    break;
                // The GONE set here is overridden by the VISIBLE at the end, so only the inner
                // views' visibility lasts.
                case 1002:
                    if (null != VideoRelativeLayout.this) {
                    }
                    setVisibility(View.GONE);
                    if (null != video_view) {
                        video_view.setVisibility(SurfaceView.VISIBLE);
                    }
                    if (null != global_video_view) {
                        global_video_view.setVisibility(RelativeLayout.VISIBLE);
                    }
                    break;
                default:
                    start(myholder);
                    break;
            }

            if (null != VideoRelativeLayout.this) {
            }
            // Every message, 1001 included, ends with this layout visible.
            setVisibility(View.VISIBLE);
        }

    }

}
