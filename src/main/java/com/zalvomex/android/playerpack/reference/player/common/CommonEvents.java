package com.zalvomex.android.playerpack.reference.player.common;

/**
 * Common Divx Player events.
 *<pre>
 *EVENT_SYSTEM 
 *EVENT_SYSTEM_MENU_HIDE
 *EVENT_SYSTEM_MENU_SHOW
 *EVENT_PLAYBACK
 *EVENT_PLAYBACK_PAUSE
 *EVENT_PLAYBACK_PLAY
 *EVENT_PLAYBACK_STOP
 *EVENT_PLAYBACK_EOS
 *EVENT_PLAYBACK_ERROR
 *EVENT_PLAYBACK_WARNING
 *</pre>
 */
public class CommonEvents {
	/** Unknown event. */
    public static final int EVENT_UNKNOWN  = 0;

    /** General system events. */
    public static final int EVENT_SYSTEM = 1000;

    /** On-screen menu is hidden. */
    public static final int EVENT_SYSTEM_MENU_HIDE = 1001;     
    /** On-screen menu is shown. */
    public static final int EVENT_SYSTEM_MENU_SHOW = 1002;
    
    
    /** General playback events. */
    public static final int EVENT_PLAYBACK = 2000;
    /** Video was paused. */
    public static final int EVENT_PLAYBACK_PAUSE = 2001;
    /** Video was resumed. */
    public static final int EVENT_PLAYBACK_PLAY = 2002;
    /** Video was stopped. */
    public static final int EVENT_PLAYBACK_STOP = 2003;
    /** Video ended. */
    public static final int EVENT_PLAYBACK_EOS = 2004;
    /** Video was set to another position. */
    public static final int EVENT_PLAYBACK_POSITION = 2005;
    /** Indicates a DPS error. */
    public static final int EVENT_PLAYBACK_DPS_ERROR = 2006;
    /** Indicates an error. */
    public static final int EVENT_PLAYBACK_ERROR = 2007;
    /** Indicates a warning. */
    public static final int EVENT_PLAYBACK_WARNING = 2008;
    
    /** Indicates change of video size. */
    public static final int EVENT_VIDEO_SIZE_CHANGED = 2009;
    
    /** Indicates that buffering is started. */
    public static final int EVENT_STARTED_BUFFERING = 2010;
    /** Indicates that buffering data is received. */
    public static final int EVENT_PROGRESSED_BUFFERING = 2011;
    /** Indicates that buffering is finished. */
    public static final int EVENT_FINISHED_BUFFERING = 2012;
    
}
