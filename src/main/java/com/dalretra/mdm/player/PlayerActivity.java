/*
 * Plays a video stream with the TMPCPlayer library on a SurfaceView, with an optional ad stream
 * played before the requested content. onCreate reads the intent, puts the ad url in place when
 * there is one, and lets prepareSource strip proxy, buffer and network options from the url. Once
 * the surface exists, surfaceCreated starts the player, either directly or through reconnect,
 * which waits for the NetworkHandler connection. Player callbacks drive the hint text, seek bar
 * and time labels, and finishing the ad swaps url to originalUrl and restarts. The ad is
 * recognised by the identity test url == adUrl, so both fields must hold the same String object
 * while the ad plays.
 */
package com.dalretra.mdm.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalretra.android.player.TMPCPlayer;
import com.dalretra.mdm.activity.BaseActivity;
import com.dalretra.mdm.util.DisplayMetricsUtil;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.ResourcesUtil;

/**
 * Player, surface, seek bar and click callbacks are all implemented here, so the library and the
 * view tree call back into one shared set of fields on the main thread.
 */
@SuppressLint({"HandlerLeak", "ParserError"})
public class PlayerActivity extends BaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        TMPCPlayer.OnBufferingUpdateListener, TMPCPlayer.OnCompletionListener, TMPCPlayer.OnErrorListener,
        TMPCPlayer.OnPreparedListener, TMPCPlayer.OnSeekCompleteListener, TMPCPlayer.OnVideoSizeChangedListener {
    private static final String LOG_TAG = "PlayerActivity.class";
    // startPlayer shows this hint and returns without creating a player when url is null or blank.
    private static final String				MSG_MISSING_URL	= "缺少播放地址";
    /** 正在获取MEDIA信息 */
    private static final String				MSG_LOADING_MEDIA	= "正在获取媒体信息...";
    /** MEDIA播放中 */
    private static final String				MSG_PLAYING			= "播放中...";
    /** MEDIA缓冲中 */
    private static final String				MSG_BUFFERING		= "缓冲中...";
    /** MEDIA播放暂停 */
    private static final String				MSG_PAUSED			= "播放暂停";
    /** MEDIA播放停止 */
    private static final String				MSG_STOPPED			= "播放停止";
    /** MEDIA播放结束 */
    private static final String				MSG_ENDED			= "播放结束";
    /** MEDIA播放出错 */
    private static final String				MSG_ERROR			= "播放出错";
    
    private static final long	BUFFERING_HINT_DELAY	= 2000;
    // Used as the hint timeout once buffering completes and as the control-hide timeout in
    // toggleFullScreen and onBufferingComplete.
    private static final long	PLAY_HINT_DELAY			= 2000;
    /** Shown until replaced, no timeout */
    private static final long	NO_TIMEOUT				= -1;
    
    public final static String	RENDER_JAVA					= "JAVA_RENDER";
	public final static String SURFACE_PUBLIC				= "PUBLIC_SURFACE";
	public final static String	SURFACE_REALTIME_TCP		= "PUBLIC_SURFACE_REALTIME_TCP";
	public final static String	SURFACE_REALTIME_UDP		= "PUBLIC_SURFACE_REALTIME_UDP";
	
	// applyDisplayMode has a case for ORIGINAL, EXPAND_WIDTH, EXPAND_HEIGHT and FILL; AUTO matches
	// no case, so it leaves the layout alone.
	public final static int	DISPLAY_MODE_AUTO		= -1;
	public final static int	DISPLAY_MODE_ORIGINAL	= 0;
	public final static int	DISPLAY_MODE_EXPAND_WIDTH	= 1;
	public final static int	DISPLAY_MODE_EXPAND_HEIGHT	= 2;
	public final static int	DISPLAY_MODE_FILL		= 3;
	// Static, so it is shared by every instance; onCreate overwrites it from the display_mode
	// extra, and the value 1 turns on useSurfaceLayout.
	public static int			displayMode				= DISPLAY_MODE_ORIGINAL;
	// These three statics come from intent extras in onCreate and are handed to the player in
	// startPlayer; a bufferTime of 0 is replaced there by 6000 ms.
	public static int			monitorMode				= 0;
	// Whether the play/pause button treats playback as running: true shows the pause icon, and the
	// next tap pauses. It is static, so the value carries over between activity instances.
	private static boolean		playToggled				= false;
	public static int           linkType =0;
    public static int           bufferTime=0;
   
	// Each row holds a name, the matching constant and a pixel or buffer format label.
	public final static String RENDER_OPT[][] = {
	   {"JAVA_RENDER", RENDER_JAVA, "PUSH_BUFFER"},
	   {"PUBLIC_SURFACE",SURFACE_PUBLIC,  "PIXEL_FORMAT_RGB_565"},
	   {"PUBLIC_SURFACE_REALTIME_TCP", SURFACE_REALTIME_TCP,  "PIXEL_FORMAT_RGB_565"},
	   {"PUBLIC_SURFACE_REALTIME_UDP", SURFACE_REALTIME_UDP, "PIXEL_FORMAT_RGB_565"}
	};

    // Created in startPlayer; any earlier instance is stopped and released first, so at most one
    // player is held here.
    TMPCPlayer player;
    RelativeLayout videoScreen;
    RelativeLayout navigationBar;
    TextView infoText;
	SurfaceView videoSurface;
    ImageView closeButton;
    LinearLayout controlPanel;
    
    SeekBar seekBar;
    ProgressBar liveProgress;
    TextView currentTimeText;
    TextView endTimeText;
    ImageView playPauseButton;
    ImageButton resolutionButton;
    public RelativeLayout topBar;
	public TextView titleText;
	
	public ImageButton rewindButton;
	public ImageButton forwardButton;
	public RelativeLayout controlPanelLayout;
	public TextView durationLabel;
	public TextView timeLabel;
	public SeekBar progressSeekBar;
	public ImageButton fastForwardButton; 
	
	public ImageButton skipButton;
	public ImageButton stopButton;
	public RelativeLayout adBackground;
	public Button skipAdButton;
	public Button knowDetailButton;
	public TextView remainingAdTimeText;
    public LinearLayout rateMenu;
    public RadioGroup rateGroup;
    public ImageButton resolutionMenuButton;
    
    public Animation hideMenuAnimation;
    public Animation showMenuAnimation;
    NetworkHandler    networkHandler;
	 
    // url is the source being played, originalUrl the content to play after the ad, and adUrl the
    // ad; onCreate makes adUrl the same object as url so the identity tests work.
    String   url,originalUrl,adUrl;
    // Set when display_mode is 1; it switches the player to SetDisplayOutside(false), keeps the
    // default surface type and gives toggleFullScreen no standard-screen params.
    boolean useSurfaceLayout =false;
    
    // Filled only from an "@@host:port" option in the url; onCreate resets proxyHost to null
    // before prepareSource runs.
    String proxyHost;
    int proxyPort;
    
   // releasePlayer sets retryCount to maxReconnects.
   int retryState =0,maxReconnects=20;
    ConnectivityManager connectivityManager;

    // Label for the connection, chosen by prepareSource from a url suffix or the active
    // connection. It is passed to NetworkHandler, checked for "cmwap" by startPlayer and given to
    // stopUsingNetworkFeature in onDestroy.
    String networkType= "internet";
    String lastNetworkError = null;
    SurfaceHolder surfaceHolder;
    boolean surfaceDestroyed = true;
    // Becomes true at the first onBufferingBegin; until then toggleFullScreen returns at once.
    boolean   bufferingFlag=false;
	  // Default 6000 ms, replaced by the number after "***" in the url and passed to
	  // SetShouldBufferTime.
	  int shouldBufferTime=6*1000;
	   boolean unusedFlag = false;
    String   mobileType= "mobile";
    long prepareStartTime;

    // Starts from the video_percent extra and is overwritten by every seek bar change; a non-zero
    // value makes startPlayer call start(startPercent) instead of start().
    int  startPercent =0;
    int retryCount = 0;

    // Set by onVideoSizeChanged; the layout methods need both above zero because they divide by
    // them.
    int videoWidth, videoHeight;
    int duration;
    Time time = new Time();
    
    static{
        // Runs once when the class loads, so a first instance starts with playback marked as
        // running.
        playToggled = true;
    }
    
    public static String replacePort(String url,int newPort){
    	String tempStr;
		int h_loc = url.lastIndexOf(":"), g_loc;
		tempStr = url.substring(h_loc);
		g_loc = tempStr.indexOf("/") + h_loc;
		url = url.replace(url.substring(h_loc, g_loc + 1), ":" + newPort + "/");
		return url;
    }

	/**
	 * Applies one of the DISPLAY_MODE_* layouts once the video size is known.
	 * @param displayMode
	 */	
	private void applyDisplayMode(int displayMode) {
		// Both sizes stay 0 until the player reports them, and the fit methods divide by them, so
		// nothing is laid out before then.
		if (videoWidth > 0 && videoHeight > 0) {
			Log.d("jackey_log","displayMode:"+displayMode+" w:"+videoWidth+" h:"+videoHeight);
			switch (displayMode) {
				case DISPLAY_MODE_ORIGINAL:
					// The button background shows the current mode. The layout itself is posted as
					// a Runnable, so it runs on delayHandler's thread after the current callback
					// returns and reads the video size at that time.
					resolutionButton.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("original_btn_bg"));
					delayHandler.post(new OriginalSizeTask(this));				
					break;			
				case DISPLAY_MODE_EXPAND_WIDTH:
					resolutionButton.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("expand_width_bg"));
					delayHandler.post(new ExpandWidthTask(this));
					break;
				case DISPLAY_MODE_EXPAND_HEIGHT:
					resolutionButton.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("expand_height_bg"));
					delayHandler.post(new ExpandHeightTask(this));
					break;
				case DISPLAY_MODE_FILL:
					// FILL needs no video size math, so it runs at once instead of being posted.
					setFullScreenLayout();
					break;
			}
		}
	}
	
	/**
	 * Centers the surface at the video size, shrunk to the screen width if wider.
	 * @param w
	 * @param h
	 */
	void layoutSurface(int w, int h) {
		// Example with a 1280x720 screen: a 1920x1080 video is shrunk to 1280x720 at margin 0,0,
		// while a 640x360 video keeps its size and is centred with margins 320 and 180. Only the
		// width is capped, so a tall video can get a negative top margin.
		Log.d("jackey_log","v_w:"+w+" v_h:"+h+" screenWidth:"+screenWidth+" - screenHeight:"+screenHeight);
		int videoWidth, videoHeight, topMargin, leftMargin;
		if(w > screenWidth){
			videoWidth = screenWidth;
			videoHeight = (videoWidth * h) / w;
		}else{
			videoWidth = w;
			videoHeight = h;
		}
		// The buffer keeps the decoded video size while the view size below decides how it is
		// scaled on screen.
		videoSurface.getHolder().setFixedSize(w,h);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
		leftMargin = (screenWidth - videoWidth) / 2;
		topMargin = (screenHeight - videoHeight) / 2;
		layoutParams.leftMargin = leftMargin;
		layoutParams.topMargin = topMargin;
		
		Log.d("jackey_log","params.leftMargin:"+layoutParams.leftMargin+" params.topMargin:"+layoutParams.topMargin);
		videoSurface.setLayoutParams(layoutParams);
		// updateViewLayout makes the parent videoScreen relayout the surface with the new params.
		videoScreen.updateViewLayout(videoSurface, layoutParams);
	}
	
	/**
	 * Hides the control panel and navigation bar after a delay.
	 * @param millis
	 */
	void postHideControls(long millis) {	
		// Each call posts a new task and none are removed, so two calls within the delay hide the
		// controls twice.
		delayHandler.postDelayed(new HideControlsTask(this), millis);
	}
	
	// hintCountdown, infoHidden, infoShownTime and infoStartTime drive the info hint countdown;
	// controlHidden, controlTimeout and controlShownTime track the controls timer.
	int				hintCountdown;
	boolean				infoHidden;
	boolean				controlHidden;
	boolean				usesProxy;
	int             screenWidth, screenHeight;
	long				controlShownTime;
    long        infoShownTime, controlTimeout, infoStartTime;
    // True while the user drags the seek bar, so updateProgress does not move the thumb under the
    // finger.
    boolean   seekingFlag;
	// Records the timeout and start time, shows the text, resets the countdown to 10 and runs
	// refreshInfoState, which also arms the 35 ms recheck.
	private void showInfo(String $text, long shownTime) {
		infoShownTime = shownTime;
		infoStartTime = System.currentTimeMillis();
		infoText.setText($text);
		infoText.setVisibility(View.VISIBLE);
		infoHidden = false;
		hintCountdown = 10;
		refreshInfoState();
	}

	/**
	 * Formats milliseconds as [h:]mm:ss.
	 * @param $time
	 * @return
	 */
	private StringBuffer formatTime(int $time) {
		// Example: 3725000 ms gives 3725 s, 62 min and 1 h, then 5 s and 2 min after the modulo
		// steps, so "1:02:05"; 59000 ms gives "00:59". Hours are not padded.
		int seconds = $time / 1000, minutes = seconds / 60, hours = minutes / 60;
		seconds %= 60;
		minutes %= 60;
		StringBuffer buffer = new StringBuffer();
		if (hours > 0) {
			buffer.append(hours).append(':');
		}
		if (minutes < 10) {
			buffer.append(0).append(minutes);
		} else {
			buffer.append(minutes);
		}
		buffer.append(':');
		if (seconds < 10) {
			buffer.append(0).append(seconds);
		} else {
			buffer.append(seconds);
		}
		return buffer;
	}

	// Parses options embedded in url and opens the network the url asks for. It runs again for the
	// content after the ad, so it must be able to handle a url that has already been parsed.
	private void prepareSource() {
		if (url.startsWith("file:///")) {
			url = "files:///" + url.substring(8);
		}

		if(url.startsWith("tmss://")|| url.startsWith("file://")||url.startsWith("rtsp://")||url.startsWith("http://")||url.startsWith("tmvs://")) {
	   
	   // options appended to the url: "@@host:port" proxy, "***ms" buffer time
	    int i = url.indexOf("@@");
	     int j = url.indexOf("***");
	  
	     String p="";
		     
		     if (j > -1) {
		    	 // A non-numeric value throws NumberFormatException, which is not caught here.
		    	 shouldBufferTime = Integer.parseInt(url.substring(j + 3));
		    	 url = url.substring(0, j);
		     }
		     
		    if (i > -1) {
				p = url.substring(i + 2);
			}
		    
		    
			// Spaces are removed so that "gw : 80" still splits into host and port.
			String proxy = p.replaceAll(" ", "");
			LogUtil.d("demo", "proxy = " + proxy);
			if (i > -1) {
				url = url.substring(0, i);
			}
			
			// Character code 58 is the colon; without a colon the proxy fields keep their values.
			int i_loc = proxy.indexOf(58);
			if (i_loc > -1) {
				proxyHost = proxy.substring(0, i_loc);
				proxyPort = Integer.parseInt(proxy.substring(i_loc + 1));
			}
		}
	
		// Each suffix selects a network and is cut off by its length ("$cmwap" and "$cmnet" are 6
		// characters, "$wlan" 5). Connecting starts here, and reconnect later waits for
		// networkHandler.isConnected.
		if (url.endsWith("$cmwap")) {
			url = url.substring(0, url.length() - 6);
			networkType = "cmwap";
			this.networkHandler = new NetworkHandler(this, networkType);
			networkHandler.netConnect();
			showInfo("初始化网络...  " + networkType, NO_TIMEOUT);
		} else if (url.endsWith("$wlan")) {
			url = url.substring(0, url.length() - 5);
			networkType = "WIFI";
			this.networkHandler = new NetworkHandler(this, networkType);
			networkHandler.netConnect();
			showInfo("初始化网络...  " + networkType, NO_TIMEOUT);
		} else if (url.endsWith("$cmnet")) {
			url = url.substring(0, url.length() - 6);
			networkType = "cmnet";
			this.networkHandler = new NetworkHandler(this, networkType);
			networkHandler.netConnect();
			showInfo("初始化网络...  " + networkType, NO_TIMEOUT);
		} else {		
			// Without a suffix, the handler reports the connection that is already active, and
			// that result decides the label and whether to wait.
			networkType = "default";
			this.networkHandler = new NetworkHandler(this, networkType);
			String curr_type = networkHandler.getSucceedConnection();
			if (curr_type!=null&&!networkHandler.isOMS) {
				networkType = curr_type;
				NetworkHandler.isNeedDNS(url);
			}
			
			if (curr_type == null) {
				showInfo("当前无激活接入点", NO_TIMEOUT);
			} else if (curr_type.equalsIgnoreCase("WIFI")) {
				// On WIFI the label becomes "cmnet" and the handler is marked connected, so
				// reconnect starts the player at once.
				networkType = "cmnet";
				networkHandler.isConnected = true;
			} else if ( curr_type.equalsIgnoreCase("cmwap")) {
				// cmwap is not marked connected here, so reconnect waits for the handler.
				networkType = "cmwap";
			} else {
				// Any other active connection type is used as it is and marked connected.
				networkHandler.isConnected = true;
				showInfo("使用默认网络" +curr_type, NO_TIMEOUT);
			}
			
		}
		}
    // Example with a 1280x720 screen and 640x480 video: the height would be 1280*480/640 = 960,
    // which is capped to 720. The surface then fills 1280x720 at margin 0,0 and the picture is
    // stretched.
    void fitWidth(int w, int h){
  		Log.d("jackey_log","w v_w:"+w+" v_h:"+h+" screenWidth:"+screenWidth+" - screenHeight:"+screenHeight);
  		int videoWidth = screenWidth;
  		int videoHeight = screenWidth * h / w;
  		videoHeight = videoHeight > screenHeight ? screenHeight:videoHeight;
  		
  		videoSurface.getHolder().setFixedSize(w,h);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
		int leftMargin;
		int topMargin;
		leftMargin = (screenWidth - videoWidth) / 2;
		topMargin = (screenHeight - videoHeight) / 2;
		layoutParams.leftMargin = leftMargin;
		layoutParams.topMargin = topMargin;
		
		Log.d("jackey_log","w params.leftMargin:"+layoutParams.leftMargin+" params.topMargin:"+layoutParams.topMargin);
		videoSurface.setLayoutParams(layoutParams);
		videoScreen.updateViewLayout(videoSurface, layoutParams);
  	}
    
	// Example with a 1280x720 screen and 640x480 video: the width is 720*640/480 = 960, under
	// 1280, so the surface is 960x720 with margins 160 and 0.
	void fitHeight(int w, int h) {
		Log.d("jackey_log","h v_w:"+w+" v_h:"+h+" screenWidth:"+screenWidth+" - screenHeight:"+screenHeight);
		int videoHeight = screenHeight;
		int videoWidth = screenHeight * w / h ;
		videoWidth = videoWidth > screenWidth ? screenWidth:videoWidth;
		videoSurface.getHolder().setFixedSize(w,h);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoWidth,videoHeight);
		int leftMargin;
		int topMargin;
		leftMargin = (screenWidth - videoWidth) / 2;
		topMargin = (screenHeight - videoHeight) / 2;
		layoutParams.leftMargin = leftMargin;
		layoutParams.topMargin = topMargin;
		
		Log.d("jackey_log","h params.leftMargin:"+layoutParams.leftMargin+" params.topMargin:"+layoutParams.topMargin);
		videoSurface.setLayoutParams(layoutParams);
		videoScreen.updateViewLayout(videoSurface, layoutParams);
	
	}
	
	// Clearing controlHidden keeps PlaybackCheckHandler calling refreshInfoState every 35 ms.
	private void scheduleControlHide(long millis) {
		controlTimeout = millis;
		controlShownTime = System.currentTimeMillis();
		controlHidden = false;
		refreshInfoState();
	}
	
    // Builds and starts a new player for url on the given holder, wiring every listener to this
    // activity. It is reached from surfaceCreated, reconnect, resumePlayback and onCompletion.
    private void startPlayer(SurfaceHolder holder) {
        if(url == null || url.trim().length() < 1) {
        	showInfo(MSG_MISSING_URL, NO_TIMEOUT);
        	return;
        }
        // A log level of 1 turns on the library's debug mode with a print delay of 10.
        byte log_level = 1;
        TMPCPlayer.IS_DEBUG_MODE = (log_level == 0)?false:true;
        TMPCPlayer.DEBUG_PRINT_INFO_DELAY = 10;
        // networkHandler is read before the try block; every branch of prepareSource creates it,
        // and onCreate runs prepareSource before any surface callback.
        String connName = networkHandler.connName;
        try{
        	String packageName = getApplicationContext().getPackageName();
        	// on the cmwap connection, an OMS handset plays nothing here
        	String connectionName = null;
        	if (networkType.equals("cmwap")) {
        		if (networkHandler != null && networkHandler.isOMS) {
        			return;
        		}
        	}
        	// a finished ad's player, or the one a resume restarted, is released before the new one
        	if (player != null) {
        		player.stop();
        		player.release();
        	}
				// proxyHost may be null and proxyPort 0 when the url had no "@@" option.
				player = TMPCPlayer.createPlayer(packageName, null, log_level,
						proxyHost,
						proxyPort,
						connectionName, holder);
        		if (useSurfaceLayout) {
    				player.SetDisplayOutside(false);
    			}else{
    				player.SetDisplayOutside(true);
    			}

			    // A zero buffer time is replaced by 6000 ms and written back to the static field,
			    // so later players get the same value.
			    if(bufferTime==0){
			    	bufferTime = 6*1000;
			    }
				player.set_BufferTime(bufferTime);
				player.set_moniter(monitorMode);
				player.set_LinkType(linkType);
				player.setDataSource(url);
				player.setDisplay(holder);
				player.setOnBufferingUpdateListener(this);
				player.setOnCompletionListener(this);
				player.setOnErrorListener(this);
				player.setOnVideoSizeChangedListener(this);
				player.setScreenOnWhilePlaying(true);
				player.setOnSeekCompleteListener(this);
				player.setOnPreparedListener(this);
        		player.SetShouldBufferTime(shouldBufferTime);
        		// onPrepared logs the time taken from this point.
        		prepareStartTime=System.currentTimeMillis();
        		// With no start point, playback starts from the beginning, seekPosition is reset
        		// and the surface is cleared; otherwise it starts at startPercent.
        		if (startPercent == 0) {
					seekPosition = 0;
					player.start();
					player.ClearVideoSurface();
				}else{
					player.start(startPercent);
				}

        		// Releases the click lock at once, so a click just after a start is not ignored.
        		busyFlag = false;
        		playToggled = true;
        		
    			// A stream that cannot seek is shown as live in the end-time label.
    			if(!player.isSeekable()){
    				endTimeText.setText("直播");
    			}
    			seekBar.setVisibility(View.VISIBLE);

        }catch(TMPCPlayer.ParamaterFormatException e){
        	showInfo(MSG_ERROR, NO_TIMEOUT);
        	LogUtil.e("ParamaterFormatException", e.getMessage());
        	e.printStackTrace();
        }catch(Exception e){
        	showInfo(MSG_ERROR, NO_TIMEOUT);
        	e.printStackTrace();
        }
    }

	// Empty hook called on close, back, rate selection and when the controls hide.
	void exitHook() {
	}
    
    /**
	 * selectProgram
	 * 
	 * @param index
	 */
	private void selectProgram(int index) {
		// The clicked button's id equals its program index (set in buildRateMenu); an index
		// outside the child count changes nothing.
		int count = rateGroup.getChildCount();
		for (int i = 0; i < count; ++i) {
			if (i == index) {
				player.setCurProgramNum(i);
				View pview = rateGroup.getChildAt(i);
				 
				RadioButton button = (RadioButton) ((RelativeLayout)pview).findViewById(i);
				button.setChecked(false);
				break;
			}
		}
	}
	
    /**
	 * Stretches the surface over the whole video screen.
	 */
	private void setFullScreenLayout() {

		// Called directly for DISPLAY_MODE_FILL and by FullScreenHandler messages, and it also
		// hides the rate menu.
		resolutionButton.setBackgroundResource(ResourcesUtil.getDrawResIndentifier("btn_full_bg"));
		videoScreen.updateViewLayout(videoSurface, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		hideRateMenu();
		
	}
	
    // Refreshes the time label and seek bar, then queues itself again in 250 ms. The loop runs
    // only while the player state is above 1, and once it stops, only a later call such as
    // onBufferingComplete starts it again.
    private void updateProgress() {
        if(player != null
            && player.State() > 1) {
            int position = player.getCurrentPosition();
            currentTimeText.setText(formatTime(position));
             
            time.setToNow();
            
            if(!seekingFlag) {
            	 seekBar.setProgress(position);
            }
          
            // Only one message is kept pending. Each call replaces the previous one and calls
            // updateProgress 250 ms later.
            progressHandler.sleep(250);
            if  (remainingAdTimeText != null) {
				// During the ad the remaining seconds are shown; for example, duration 30000 and
				// position 12500 give 17500 / 1000 = 17.
				if (url == adUrl) {
					int dur = player.getDuration() - position;
					String info = "广告时间:" + dur / 1000;
					remainingAdTimeText.setText(info);
				}
            }
        }
    }
    
    // Created without a looper, so it binds to the thread that builds the activity. Posted
    // Runnables run the layout tasks, and its own messages run setFullScreenLayout.
    private FullScreenHandler delayHandler = new FullScreenHandler();
    private ProgressHandler progressHandler = new ProgressHandler();
    
    // Runs on the main looper because refreshInfoState touches views.
    private PlaybackCheckHandler playbackHandler = new PlaybackCheckHandler(Looper.getMainLooper());
    
    private ClickLockHandler clickHandler = new ClickLockHandler(Looper.getMainLooper());

	// Starts at FILL, so the first tap on the resolution button wraps round to ORIGINAL.
	public int displayModeIndex =DISPLAY_MODE_FILL;
    // From the play_display_mode extra; onVideoSizeChanged applies it unless it is AUTO.
    public int  requestedDisplayMode = DISPLAY_MODE_AUTO;
	// Set by onPause and used by surfaceCreated to reattach and resume the paused player.
	boolean    resumeFlag=false;
   
    boolean surfaceReadyFlag;
    boolean hideRequested;
    
    
   // Ticks the progress display; message 0 is the only message it uses.
   class ProgressHandler extends Handler {
	 
		/**
		 * All sleep methods follow one pattern: drop the pending message 0, then send a new one.
		 * Only the last request within the delay takes effect.
		 */
		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// updateProgress queues the next tick itself, so the loop continues only while it
			// keeps calling sleep.
			updateProgress();
		}
	}
    /**
	 * Releases the click lock when its delay has passed.
	 **/
   class ClickLockHandler extends Handler {
		public ClickLockHandler(Looper loop) {
			super(loop);
		}
		
		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// onClick sets busyFlag and queues this 5 ms later, so clicks closer together than
			// that are ignored.
			busyFlag = false;
		}
	}
	// Reads the video size when it runs, not when it is posted.
	class OriginalSizeTask implements Runnable {
		PlayerActivity	activity;
		
		OriginalSizeTask(PlayerActivity activity) {
			this.activity = activity;
		}
		
		public void run() {
		    activity.layoutSurface(activity.videoWidth, activity.videoHeight);
		}
	}
	 
	// Each rate button shares this listener, and the button id tells selectProgram which program
	// to play.
	class RateButtonListener implements View.OnClickListener {
		PlayerActivity	activity;

		RateButtonListener(PlayerActivity activity) {
		}

		public void onClick(View v) {
			selectProgram(v.getId());
			exitHook();
		}
	}

	 class ExpandWidthTask implements Runnable {
			PlayerActivity	activity;
			ExpandWidthTask(PlayerActivity activity) {
				this.activity = activity;
			}
			
			public void run() {
			    activity.fitWidth(activity.videoWidth, activity.videoHeight);
			}
		}
	
	
	class ExpandHeightTask implements Runnable {
		PlayerActivity	activity;
		ExpandHeightTask(PlayerActivity activity) {
			this.activity = activity;
		}
		
		public void run() {
		    activity.fitHeight(activity.videoWidth, activity.videoHeight);
		}
	}
	
    
	 class ScreenTouchListener implements View.OnTouchListener {
			PlayerActivity	activity;

			ScreenTouchListener(PlayerActivity activity) {
				this.activity = activity;
			}

			/**
			 * While the controls are hidden, the first touch shows them and hides them again after
			 * 4 s, and the touch is consumed. During the ad the touch is consumed without showing
			 * anything. When the controls are visible, it returns false so the activity's
			 * onTouchEvent can handle the touch.
			 */
			public boolean onTouch(View v, MotionEvent event) {
				int visibility = activity.controlPanel.getVisibility();

				if (visibility == View.GONE) {
					if (url == adUrl) {
						return true;
					}
					activity.controlPanel.setVisibility(View.VISIBLE);
					activity.navigationBar.setVisibility(View.VISIBLE);
					postHideControls(4000);
					return true;
				}
				
				return false;
			}
		}
	
	 class HideControlsTask implements Runnable {
			PlayerActivity	activity;
			HideControlsTask(PlayerActivity activity) {
				this.activity = activity;
			}

			/**
			 * Hides both bars, then runs the exit hook.
			 */
			public void run() {
			    activity.controlPanel.setVisibility(View.GONE);
			    activity.navigationBar.setVisibility(View.GONE);
			    activity.exitHook();
			}
		}
	private class FullScreenHandler extends Handler {
	 
		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
		
		@Override
		public void handleMessage(Message msg) {
			 // Reached by sleep messages, such as the one reconnect queues while the network is
			 // not connected yet.
			 setFullScreenLayout();
		}
	}
	class IdleHandler extends Handler {
		
		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Calls the protected hook, which does nothing unless a subclass overrides it.
			onPlaybackIdle();
		}
	}
	 class PlaybackCheckHandler extends Handler {
			public PlaybackCheckHandler(Looper loop) {
				super(loop);
			}
			
			public void sleep(long delayMillis) {
				removeMessages(0);
				sendMessageDelayed(obtainMessage(0), delayMillis);
			}
			
			@Override
			public void handleMessage(Message msg) {
				// Each refresh queues another check 35 ms later, so the loop keeps running while
				// either flag is false.
				if (!infoHidden || !controlHidden) {
					refreshInfoState();
				}
			}
		}
	
     private void countDownInfo() {
    	 
    	 // A hint with no timeout is marked done without hiding the view, so the text stays until
    	 // another showInfo replaces it.
    	 if (infoShownTime == NO_TIMEOUT) {
    		 infoHidden = true;
    	 }
    	 // For a positive timeout, the loop lowers hintCountdown while the time since showInfo is
    	 // within the timeout, and hides the text once the count reaches zero; if the time runs
    	 // out first, the text stays shown and infoHidden stays false for the next refresh.
    	 while (System.currentTimeMillis()-infoStartTime <= infoShownTime) {
			 if (--hintCountdown <= 0) {
				 infoHidden = true;
				 infoText.setVisibility(View.GONE);
				 break;
			 }
    	 }
    	 
     }
     private void refreshInfoState() {
    	 
    	 // A hint already marked done is not counted down again.
    	 if (!infoHidden) {
        	countDownInfo();    		 
    	 }
    	 playbackHandler.sleep(35);
		
	}
     /**
 	 * Hides the player chrome while an ad is set and shows the ad background if it is playing.
 	 */
 	private void hideAdChrome() {
 		// Nothing changes when no ad was given. Otherwise both bars are hidden, and the ad
 		// background is shown only while adShowing is true.
 		if (adUrl == null || adUrl.equals("")) {
 			return;
 		}
 		if (controlPanel.getVisibility() == View.VISIBLE) {
 			controlPanel.setVisibility(View.GONE);
 		}

 		if (navigationBar.getVisibility() == View.VISIBLE) {
 			navigationBar.setVisibility(View.GONE);
 		}
 		if (adShowing) {
 			adBackground.setVisibility(View.VISIBLE);
 		} else {
 			adBackground.setVisibility(View.GONE);
 		}
 	}
 	// Marks the hint done so the countdown leaves it, while keeping it visible.
 	private void showInfoNow() {
		infoHidden = true;
		infoText.setVisibility(View.VISIBLE);
	}
	private void resetControlTimer(){
		// Zero differs from NO_TIMEOUT, so after this onBufferingComplete no longer takes its
		// NO_TIMEOUT branch.
		controlTimeout = 0l;
	}
	
	 
    // A player in a state above 1 is restarted in place. If that start throws, or the player is
    // not that far along, execution falls through to startPlayer, which builds a new player on the
    // saved holder.
    private void resumePlayback() {
        if(player != null
           && ! player.isPlaying()) {      	
               
                if(player.getTPlayerState() > 1) {
                	try {
                		player.start();
						showInfo(MSG_LOADING_MEDIA, NO_TIMEOUT);
						return;
               	    } catch(Exception e) {
						showInfo(MSG_ERROR, NO_TIMEOUT);
						e.printStackTrace();
					}
                }

                startPlayer(surfaceHolder);
        }

    }
    
    private void pausePlayback() {
    	if(player != null
            && player.isPlaying()) {
            try {
                // A stream that cannot pause is stopped instead.
                if(player.isPausable()) {
                	player.pause();
                	showInfo(MSG_PAUSED, NO_TIMEOUT);
                	playPauseButton.setVisibility(View.VISIBLE); 
                }else {
                	player.stop();
                	showInfo(MSG_STOPPED, NO_TIMEOUT);
                }
            } catch(Exception e) {
            	
                showInfo(MSG_ERROR, NO_TIMEOUT);
                e.printStackTrace();
            }
        }
    }
    private void releasePlayer() {
       	if(player != null) {
       		
        }
       	try {
			player.stop();
			player.release();
			player = null;
             // retryCount is set to the reconnect limit and the network handler is closed together
             // with the player.
             retryCount = maxReconnects;
			playerReleasedFlag =false;
			
			if (networkHandler!=null) {
				networkHandler.close();
			}
       	}catch(Exception e) {
       		e.printStackTrace();
       	}
    }

	private void reconnect() {
		try {

			// The player starts only after the network reports a connection and a surface exists;
			// otherwise a 500 ms message is queued on delayHandler.
			if (networkHandler.isConnected) {
				showInfo("连接网络成功！视频加载中...", NO_TIMEOUT);
				if (surfaceHolder!=null) {
					startPlayer(surfaceHolder);
				}
			}else {
				delayHandler.sleep(500);
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// The resolution menu button stays unclickable until buildRateMenu finds programs in the
	// stream.
	private void bindRateViews() {
		resolutionMenuButton = (ImageButton) findViewById(ResourcesUtil.getIDResIndentifier("btn_resolution"));
		rateMenu = (LinearLayout) findViewById(ResourcesUtil.getIDResIndentifier("rateMenu"));
		rateGroup = (RadioGroup) findViewById(ResourcesUtil.getIDResIndentifier("radioGroup1"));

		resolutionMenuButton.setOnClickListener(this);
    	resolutionMenuButton.setClickable(false);
	}
	
	
	/** Fills the rate menu with one button per program of the stream. */
	private void buildRateMenu() {
		// Adds one radio button per program, labelled from the program's tag, and checks the
		// current one. Example: for tags "A$B$", i=0 finds '$' at 1 and reads "A", then index 2;
		// i=1 finds '$' at 3 and reads "B". A tag with no '$' makes indexOf return -1 and
		// substring throw.
		int count = player.getProgramNum();
		int currtProgram = player.getCurProgramNum();
		String codeRates = player.getProgramsTag();
		if (count > 0) {
			rateGroup = (RadioGroup) rateMenu.findViewById(ResourcesUtil.getIDResIndentifier("radioGroup1"));
			LayoutInflater inflater = getLayoutInflater();
			RateButtonListener l = new RateButtonListener(this);
	 
			// program tags are separated by '$'
			int index = 0;
			for (int i = 0; i < count; i++) {

				RelativeLayout view = (RelativeLayout) inflater.inflate(ResourcesUtil.getLayoutResIndentifier("ratebutton"), null);
				RadioButton radioButton = (RadioButton) view.findViewById(ResourcesUtil.getIDResIndentifier("rate_button"));
				int end = codeRates.indexOf('$', index);
				int width_height[] = DisplayMetricsUtil
						.getWHFromVideoTag(codeRates.substring(index, end));
				String text = DisplayMetricsUtil
						.parserDisplayHD(this, width_height[0], width_height[1]);
				radioButton.setText(text);
				index = end + 1;
				// The id is the program index that RateButtonListener passes to selectProgram.
				radioButton.setId(i);
				radioButton.setOnClickListener(l);
				if(currtProgram ==i){
					radioButton.setChecked(true);
				}
				rateGroup.addView(view);
			}
			resolutionMenuButton.setClickable(true);
		}
	}
	
	
	private void showRateMenu() {
		Log.i("demo","showRateMenu");
		if (rateMenu.getVisibility() != View.VISIBLE) {
			rateMenu.setVisibility(View.VISIBLE);
			// The animation is loaded once and reused on later calls.
			if (showMenuAnimation == null) {
				showMenuAnimation = AnimationUtils.loadAnimation(this, 
						ResourcesUtil.getAnimResIndentifier("showmenu"));
			}
			rateMenu.startAnimation(showMenuAnimation);
		}
	}
	
	
	private void hideRateMenu() {
		Log.i("demo","hideRateMenu");
		if (rateMenu.getVisibility() == View.VISIBLE) {
			// INVISIBLE keeps the menu's space in the layout, unlike GONE.
			rateMenu.setVisibility(View.INVISIBLE);
			if (hideMenuAnimation == null) {
				hideMenuAnimation = AnimationUtils.loadAnimation(this,
						ResourcesUtil.getAnimResIndentifier("hidemenu"));
			}
			rateMenu.startAnimation(hideMenuAnimation);
		}
	}
	
    protected void onPlaybackIdle() {
    }
    
    boolean playerReleasedFlag;
    // From the player_fullscreen extra; toggleFullScreen sets it, and the bt_full_not button acts
    // only while it is true.
    boolean fullScreenFlag;
    boolean busyFlag;
    // True from the ad's first buffering until the ad completes; hideAdChrome shows the ad
    // background only while it is set.
    private boolean adShowing=false;
    // From the adid extra, -1 when absent, and passed to onADDetailClicked.
    private int     adId;
    // Static, so one listener serves every instance and must be set before the activity is
    // started.
    private static OnADClickListener adClickListener;

    public static void setADClickListener(OnADClickListener listener) {
        adClickListener = listener;
    }
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}

	
	// lockCanvas returns null when the surface is not available; the resulting exception is caught
	// and printed.
	public void drawBlueFrame(SurfaceHolder holder) {
		try {
			Canvas canvas = holder.lockCanvas(null);
			Paint paint = new Paint();
			paint.setColor(Color.BLUE);
			RectF rect = new RectF(0, 0, screenWidth, screenHeight);
			canvas.drawRect(rect, paint);
			holder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Does nothing until buffering has begun. With flag true it switches to landscape, re-arms the
	// control timer and hides the rate menu; params is built from the screen size, so
	// fullScreenFlag becomes true.
	public void toggleFullScreen(boolean flag) {
		
		if (bufferingFlag == false) {
			return;
		}
		if (flag) {
			LogUtil.d("TMPLAYER_demo", "set FullScreen");
			LogUtil.d("holder", ">>>>>>>>>>>11>>>>>>>>>>>>>>>>>>>>>");
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
        	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        	
        	resetControlTimer();
        	scheduleControlHide(PLAY_HINT_DELAY);
        	hideRateMenu();
			
			LogUtil.d("demo", "params.width="+params.width);
			LogUtil.d("demo", "params.height="+params.height);
			
			fullScreenFlag = params.width ==  screenWidth && params.height == screenHeight;
		}

		LogUtil.d("TMPLAYER_demo", "set to standard Screen");
		RelativeLayout.LayoutParams params = !useSurfaceLayout ? new RelativeLayout.LayoutParams(videoWidth,videoHeight)
				:null;
		// display_mode 1 lays out the surface itself, so it has no standard-screen params
		if (params != null) {
			params.leftMargin = (screenWidth - videoWidth) / 2;
			params.topMargin = (screenHeight - videoHeight) / 2;
		}
		// Runs on both paths, so it replaces the PLAY_HINT_DELAY timeout set above.
		scheduleControlHide(NO_TIMEOUT);	
	}

	@Override
	public void onBufferingBegin(TMPCPlayer mp) {
		// The ad's first buffering marks it as showing, which brings up the ad background.
		showInfo(MSG_BUFFERING, NO_TIMEOUT);
		
		bufferingFlag=true;
		if (url == adUrl) {
			adShowing = true;
			hideAdChrome();
		}
		
	}

	@Override
	public void onBufferingComplete(TMPCPlayer mp) {
		showInfo(MSG_PLAYING, PLAY_HINT_DELAY);
		// For a seekable stream the seek bar max is the duration in ms, so progress values are
		// positions in ms; a live stream gets max 0.
		if(mp.isSeekable()){
			duration = mp.getDuration();
			endTimeText.setText(formatTime(duration));
			
			seekBar.setMax(duration);
		}else{
			seekBar.setMax(0);
			endTimeText.setText("直播");
		}
		
		if(fullScreenFlag){
			
			scheduleControlHide(PLAY_HINT_DELAY);
		}
		// The NO_TIMEOUT check decides whether seekingFlag is cleared here after a seek.
		if (controlTimeout == NO_TIMEOUT) {
			seekingFlag=false;
			bufferingFlag = true;
		}
		// Starts the 250 ms progress loop.
		updateProgress();
		toggleFullScreen(fullScreenFlag);

	}

	@Override
	public void onBufferingUpdate(TMPCPlayer mp, int percent) {
      	// Each update replaces the hint with the buffering text followed by the percent.
      	showInfo(MSG_BUFFERING+percent+"%",NO_TIMEOUT);
      	
	}
    int hi;
	@Override
	public void onClick(View v) {
		// Click lock: one click sets busyFlag and a 5 ms release. Clicks during the lock skip
		// every branch except the know_detail check at the end.
		if(!busyFlag){
			clickHandler.sleep(5);
			busyFlag = true;
			
			 if(v.getId() == ResourcesUtil.getIDResIndentifier("bt_playpause")) {
		               
		                // playToggled false means paused, so the tap resumes and shows the pause
		                // icon.
		                if(!playToggled) {
		                	
		                    playPauseButton.setImageResource(ResourcesUtil.getDrawResIndentifier("pause_btn_bg"));
		                    resumePlayback();
		                    playToggled = true;
		                    
		                } else {
		                
		                    playPauseButton.setImageResource(ResourcesUtil.getDrawResIndentifier("play_btn_bg"));
		                    pausePlayback();
		                	playToggled = false;
		                }
		            }
		            // The full-screen button does nothing unless fullScreenFlag is already true.
		            if(v.getId() == ResourcesUtil.getIDResIndentifier("bt_full_not") && fullScreenFlag == true) {
				 		toggleFullScreen(true);
					
				        
		                return;
		            }
		            if(v.getId() == ResourcesUtil.getIDResIndentifier("button_close")) {
		            	
		            	exitHook();
		            	
		                releasePlayer();
		                finish();
		                return;
		            }

		            if  (v.getId() == ResourcesUtil.getIDResIndentifier("ibtn_resolution")) {
				 	
						// Cycles 0, 1, 2, 3 and back; for example, FILL (3) becomes 4, which wraps
						// to ORIGINAL (0).
						displayModeIndex++;
						if (displayModeIndex > DISPLAY_MODE_FILL) {
							displayModeIndex = DISPLAY_MODE_ORIGINAL;
						}
						applyDisplayMode(displayModeIndex);
						return;
		            }
		            if  (ResourcesUtil.getIDResIndentifier("btn_resolution") == v.getId()) {
				 		
				 		if (rateMenu.getVisibility() == View.VISIBLE) {
				 			Log.i("demo","onclick hideRateMenu");
				 			hideRateMenu();
				 		} else {
				 			Log.i("demo","onclick showRateMenu");
				 			showRateMenu();
				 		}
				 		
				 		return;
		            }
		            // Skip-ad toggles play and pause like the play button, then notifies the
		            // listener. Any id other than play/pause and know_detail returns here.
		            if (ResourcesUtil.getIDResIndentifier("skip_ad") == v.getId()) {
		            	if(!playToggled) {
		                	
		                    playPauseButton.setImageResource(ResourcesUtil.getDrawResIndentifier("pause_btn_bg"));
		                    resumePlayback();
		                    playToggled = true;
		                    
		                } else {
		                
		                    playPauseButton.setImageResource(ResourcesUtil.getDrawResIndentifier("play_btn_bg"));
		                    pausePlayback();
		                	playToggled = false;
		                }
		            	if (adClickListener != null) {
		            		adClickListener.onSkipADClicked();
		            	}
		            } else if (v.getId() != ResourcesUtil.getIDResIndentifier("bt_playpause")
		            		&& v.getId() != ResourcesUtil.getIDResIndentifier("know_detail")) {
		            	return;
		            }
			}else{
				 LogUtil.w("demo", "button is busy");
			}
			// Runs whether or not the lock was held, so know_detail reaches the listener in both
			// cases.
			if (ResourcesUtil.getIDResIndentifier("know_detail") == v.getId()
					&& adClickListener != null) {
				adClickListener.onADDetailClicked(adId);
			}
			
	}

	@Override
	public void onCompletion(TMPCPlayer mp) {
		
		 // At the end of the ad, the loading hint is shown instead of the ended hint.
		 if (url == adUrl) {
			showInfo(MSG_LOADING_MEDIA, NO_TIMEOUT);
		} else {
			showInfo(MSG_ENDED, NO_TIMEOUT);
		}

		playPauseButton.setImageResource(ResourcesUtil.getDrawResIndentifier("play_btn_bg"));
		playToggled = false;
		currentTimeText.setText(formatTime(0));
		seekBar.setProgress(0);
		// after the ad has finished, play the original url
		if (url == adUrl) {
			adShowing = false;
			hideAdChrome();
			// From here url is no longer the adUrl object, so later callbacks treat playback as
			// content.
			url = originalUrl;
			// the content's own options and network, which onCreate read from the ad alone
			prepareSource();
			// startPlayer stops and releases the ad's player before building the content player.
			startPlayer(surfaceHolder);
			playPauseButton.setImageResource(ResourcesUtil.getDrawResIndentifier("pause_btn_bg"));
		}

	}
	@Override
	protected void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		
		// Hides the status bar so screenWidth and screenHeight cover the whole display.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		     
		setContentView(ResourcesUtil.getLayoutResIndentifier("video_view"));
		WindowManager	wm				= getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		usesProxy = Proxy.getHost(this) != null;
		 
		Log.d(LOG_TAG,"onCreate-->onCreate90");
		controlPanelLayout = (RelativeLayout) findViewById(ResourcesUtil.getIDResIndentifier("layout_control_panel"));
		adBackground = (RelativeLayout) findViewById(ResourcesUtil.getIDResIndentifier("layout_ad_bg"));
		videoScreen = (RelativeLayout) findViewById(ResourcesUtil.getIDResIndentifier("video_screen"));
		// Reports the full screen rectangle while the SurfaceView behind the layout gathers its
		// transparent region.
		videoScreen.gatherTransparentRegion(new Region(0,0,screenWidth,screenHeight));
		infoText = (TextView) findViewById(ResourcesUtil.getIDResIndentifier("info_text"));
		videoSurface = (SurfaceView) findViewById(ResourcesUtil.getIDResIndentifier("video_view"));
		closeButton = (ImageView) findViewById(ResourcesUtil.getIDResIndentifier("button_close"));
		navigationBar = (RelativeLayout) findViewById(ResourcesUtil.getIDResIndentifier("rlayout_navigationbar"));
		controlPanel = (LinearLayout) findViewById(ResourcesUtil.getIDResIndentifier("ctrl_panel"));
		// The loading hint and the control timer are set before the url is read.
		showInfo(MSG_LOADING_MEDIA, NO_TIMEOUT);
		
		scheduleControlHide(NO_TIMEOUT);
		
		seekBar = (SeekBar) findViewById(ResourcesUtil.getIDResIndentifier("video_prg"));
        liveProgress = (ProgressBar)findViewById(ResourcesUtil.getIDResIndentifier("video_prg_live"));
        
		currentTimeText = (TextView) findViewById(ResourcesUtil.getIDResIndentifier("current_time"));
		endTimeText = (TextView) findViewById(ResourcesUtil.getIDResIndentifier("end_time"));
		playPauseButton = (ImageView) findViewById(ResourcesUtil.getIDResIndentifier("bt_playpause"));
		
		resolutionButton = (ImageButton) findViewById(ResourcesUtil.getIDResIndentifier("ibtn_resolution"));
		skipAdButton = (Button) findViewById(ResourcesUtil.getIDResIndentifier("skip_ad"));
		knowDetailButton = (Button) findViewById(ResourcesUtil.getIDResIndentifier("know_detail"));
		remainingAdTimeText = (TextView) findViewById(ResourcesUtil.getIDResIndentifier("remaning_ad_time"));
		// Must run before any callback can call buildRateMenu, which needs rateMenu and rateGroup.
		bindRateViews();

		controlPanel.setOnClickListener(this);
		
		seekBar.setOnSeekBarChangeListener(this);
		closeButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		resolutionButton.setOnClickListener(this);
		skipAdButton.setOnClickListener(this);
		knowDetailButton.setOnClickListener(this);

		videoScreen.setOnTouchListener(new ScreenTouchListener(this));
		
		currentTimeText.setText("00:00");
		endTimeText.setText("00:00");
		
		// Cleared so that only an "@@" option in this url sets a proxy.
		proxyHost = null;

		Intent intent = getIntent();

		url = intent.getStringExtra("player_url");
		originalUrl = url;
		adUrl = intent.getStringExtra("adUrl");
		adId = intent.getIntExtra("adid", -1);
		fullScreenFlag = intent.getBooleanExtra("player_fullscreen", false);
		startPercent = intent.getIntExtra("video_percent", 0);
		requestedDisplayMode = intent.getIntExtra("play_display_mode", DISPLAY_MODE_AUTO);
		// Without a player_url extra the intent's data uri is used; both fields are set so the
		// content can follow an ad.
		if (url == null) {
		

		url = intent.getData().toString();
		originalUrl = url;
		}

		// an ad is played before the requested url
		if (adUrl != null) {
			url = adUrl;
		}

		if (url != null ) {

			if (adUrl == null) {

				// Without an ad the controls hide after 4 s; with an ad they are hidden at once
				// and the ad background stays off until buffering starts.
				postHideControls(4000);

			} else {
				hideAdChrome();
			}
		}

		// Bundle.getInt returns 0 for a missing key, so absent extras mean ORIGINAL mode, mode 0,
		// link type 0 and the default buffer time.
		displayMode = intent.getExtras().getInt("display_mode");
		monitorMode = intent.getExtras().getInt("moniter_mode");
		linkType = intent.getExtras().getInt("link_type");
		bufferTime = intent.getExtras().getInt("buffer_time");
		LogUtil.d("demo", "DISPLAY_MODE=" + displayMode);
		if (displayMode == 1) {
			useSurfaceLayout = true;
		}
		 
		prepareSource();
		// prepareSource may have cut the ad's options from url; adUrl follows it, so that
		// url == adUrl still marks the ad
		if (adUrl != null) {
			adUrl = url;
		}
		busyFlag =false;
    
		// The normal surface type is set only when the player draws outside the surface layout.
		if (useSurfaceLayout == false) {
			videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		}
		// From here the surface callbacks start playback; nothing plays before surfaceCreated.
		videoSurface.getHolder().addCallback(this);
		
	}
	
	@Override
	protected void onDestroy() {
		// Stops the mobile network feature named by networkType, if a ConnectivityManager is held.
		if (connectivityManager != null) {
			connectivityManager.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, networkType);
		}
		if (player != null) {
			releasePlayer();
		}
		// controlHidden is never set, so the 35 ms info refresh re-posts itself until here
		playbackHandler.removeMessages(0);
		
		super.onDestroy();
		
	}

	@Override
	public boolean onError(TMPCPlayer mp, int what, int extra) {
		 // Maps player error codes 0 to 10 to hints; any other code gets the unknown-error hint,
		 // and true is returned for every code.
		 switch (what) {
			case 0:
				showInfo("内存不足!", NO_TIMEOUT);
				break;
			case 1:
				showInfo("初始化设备出错！", NO_TIMEOUT);
				break;
			case 2:
				showInfo("播放器库文件不存在！", NO_TIMEOUT);
				break;
			case 3:
				showInfo("初始化流失败", NO_TIMEOUT);
				break;
			case 4:
				showInfo("网络连接失败", NO_TIMEOUT);
				break;
			case 5:
				showInfo("无网络连接权限！", NO_TIMEOUT);
				break;
			case 6:
				showInfo("网络连接超时", NO_TIMEOUT);
				break;
			case 7:
				showInfo("媒体格式错误", NO_TIMEOUT);
				break;
			case 8:
				showInfo("文件格式不支持！", NO_TIMEOUT);
				break;
			case 9:
				showInfo("未知错误", NO_TIMEOUT);
				break;
				
			case 10:
				showInfo("播放对象不存在！", NO_TIMEOUT);
				break;
			
			default : showInfo("未知错误", NO_TIMEOUT);
				break;

			}
			
		   return true;
		
		
	}

	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			 // Back is consumed on key down and runs only the hook; release and finish happen on
			 // key up.
			 boolean handled = true;
			 if ((keyCode == KeyEvent.KEYCODE_BACK) ) {
				 exitHook();
				 
			 }else {
				 
				 
				 handled = super.onKeyDown(keyCode, event);
			 }
			 return handled;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			
			boolean handled = true;
			
			// Back releases the player and closes the activity; other keys go to the default
			// handling.
			if( keyCode == KeyEvent.KEYCODE_BACK){
				releasePlayer();
				finish();
			}else{
				
				handled = super.onKeyUp(keyCode, event);
			}
			return handled;
		}
	 @Override
		protected void onPause() {
			// resumeFlag lets surfaceCreated resume this player when the surface comes back.
			pausePlayback();
			resumeFlag = true;
		
			super.onPause();
		}

		@Override
		public void onPrepared(TMPCPlayer mp) {
			LogUtil.d(LOG_TAG,".................... prepared time = "+(System.currentTimeMillis()-prepareStartTime));
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Set for every change, including updateProgress's own calls, so a later startPlayer
			// can start from the last shown progress.
			startPercent = progress;
			if (seekBar != this.seekBar) {
				return;
			}
			if (fromUser) {
				// Only the user's drags choose the seek target.
				seekPosition = progress;
			}
			
			
		}

        @Override
		protected void onResume() {
			
			super.onResume();
		}
	 
		@Override
		public void onSeekComplete(TMPCPlayer mp) {

		}
		

		int seekPosition;
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
			if (seekBar != this.seekBar) {
				return;
			}
			
			// Stops updateProgress from moving the thumb while it is dragged.
			seekingFlag=true;
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			if (seekBar != this.seekBar) {
				return;
			}
			
			if (player == null) {
			    
			    return;
			}
			
			
			// A drag to the very end is moved back one minute; for example, duration 600000
			// becomes 540000.
			if (seekPosition == player.getDuration()) {
				seekPosition -= 60000;
			}
			try {
				
				
				// In state 6 the player seeks in place, and the else branch below also runs,
				// resetting the button and showing the buffering hint.
				if (player.getTPlayerState() == 6) {
					player.seekTo(seekPosition);
				}
				// In state 4 or 1 playback is restarted at the chosen position.
				if (player.getTPlayerState() == 4
						|| player.getTPlayerState() == 1) {
					player.start(seekPosition);
					} else {

					playPauseButton.setImageResource(ResourcesUtil.getDrawResIndentifier("pause_btn_bg"));
					playToggled = true;
					showInfo(MSG_BUFFERING, NO_TIMEOUT);
				}

			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only touches not consumed by ScreenTouchListener reach here; a pending timed hide is
			// reset before the full-screen layout is applied again.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				if(controlTimeout != NO_TIMEOUT && !controlHidden){
					
				    resetControlTimer();
				}
				
				toggleFullScreen(fullScreenFlag);
			}
			return super.onTouchEvent(event);
		}

		@Override
		public void onVideoSizeChanged(TMPCPlayer mp, int width, int height) {
			// The size is stored first because applyDisplayMode and its posted tasks read these
			// fields.
			videoWidth =width;
			videoHeight = height;
			
			// An explicit mode other than FILL posts its layout task, which runs after this method
			// and replaces the fill-parent params set below; AUTO applies no mode.
			if (requestedDisplayMode != DISPLAY_MODE_AUTO&&requestedDisplayMode !=DISPLAY_MODE_FILL) {
				applyDisplayMode(requestedDisplayMode);
			}else if(requestedDisplayMode ==DISPLAY_MODE_FILL){
				videoSurface.getHolder().setFixedSize(videoWidth,videoHeight);
				applyDisplayMode(requestedDisplayMode);
			}

			// The surface is given its native size centred on screen, then the parent lays it out
			// fill-parent.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					videoWidth, videoHeight);
			int topMargin = (screenHeight - videoHeight) / 2;
			int leftMargin = (screenWidth - videoWidth) / 2;
			params.leftMargin = leftMargin;
			params.topMargin = topMargin;

			videoSurface.setLayoutParams(params);
			videoSurface.getHolder().setFixedSize(videoWidth,videoHeight);
			videoScreen.updateViewLayout(videoSurface, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			
	        Log.i("demo","program number:"+mp.getProgramNum());		
			// The menu is built only once, while the group is still empty and the stream has
			// programs.
			if (rateGroup.getChildCount()<=0 && mp.getProgramNum()>0) {
				buildRateMenu();
			}
			
		}
		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
			// the surface can change before a player exists, e.g. while the network still connects
			if (player != null) {
				player.ClearVideoSurface();
			}
			LogUtil.d("holder", "----------------------> PlayerActivity.surfaceChanged to"+arg0+"; width: "+arg2+"; height: "+arg3);
			
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Coming back from onPause, a pausable player gets the new holder and resumes;
			// resumeFlag stays set when there is no player or it cannot pause.
			surfaceDestroyed = false;
			 
			LogUtil.e("holder", "----------------------> PlayerActivity.surfaceCreaeted: "+holder);
			surfaceHolder = holder;
			// coming back from onPause: reattach the surface and resume
			if (resumeFlag) {
				if(player!=null && player.isPausable()){
					showInfo(MSG_PLAYING, NO_TIMEOUT);
					showInfoNow();
				    player.setDisplay(holder);
				    resumePlayback();
					resumeFlag = false;
				}
			}
			
			// With a network handler, playback waits on reconnect; otherwise the player starts on
			// this holder.
			if (url != null) {
				LogUtil.e("surfaceCreated", "======================>surfaceCreated:"+url);
				if (networkHandler!=null) {
					reconnect();
				}else {
					startPlayer(holder);
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// The flag is set, but the player is neither stopped nor detached here.
			surfaceDestroyed = true;
			LogUtil.d("holder", "----------------------> PlayerActivity.surfaceDestroyed: "+holder);
		}

	// Its message does nothing when it arrives; sleep still keeps at most one pending.
	class TimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
		}

		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	// Same single-message pattern on a given looper, with an empty handler.
	class FadingHandler extends Handler {
		public FadingHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
		}

		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	// Same single-message pattern on a given looper, with an empty handler.
	class ClickTimeHandler extends Handler {
		public ClickTimeHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
		}

		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}
	
}
