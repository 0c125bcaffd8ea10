/*
 * Wraps a native playback engine and turns its callbacks into Observable notifications. Loading
 * the class loads the native libraries, and the constructor builds a MediaCodecSimplifier and then
 * the native engine, handing it a weak reference to the player. Native code calls nativeCallback,
 * which unwraps that reference and passes the code to HandleNativeMessage, where it becomes an
 * Android Message for the observers. Playback control is done by the synchronized native methods,
 * while setSurface goes to the simplifier instead.
 */
package com.zalvomex.android.playerpack.reference.player;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.zalvomex.android.playerpack.reference.player.common.CommonEvents;
import com.zalvomex.android.playerpack.reference.player.utils.MediaCodecSimplifier;

import java.lang.ref.WeakReference;
import java.util.Observable;

public class MediaPlayer extends Observable implements IMediaPlayer {
	private static final String TAG = "MediaPlayer";
	/**
	 * Asked for a value only by native code 15; while null, that code yields no retriever value.
	 */
	private IScrubPosition mScrubPositionRetriever = null;
	/**
	 * Public and set before the engine exists, so setSurface can be called as soon as construction
	 * returns.
	 */
	public MediaCodecSimplifier mSimplifier = null;

    static {
        // A failed load is only logged, so the class still loads; any native method called later
        // then has no implementation bound to it.
        try
        {
            Log.d(TAG, "Trying to load local libraries");
            System.loadLibrary("DSAS");
            System.loadLibrary("MediaPlayer_JNI"); // load local
            Log.d(TAG, "Successfully loaded certified libraries!");
        }
        catch (java.lang.UnsatisfiedLinkError error) {
            Log.d(TAG, "Failed to load libraries.");
        }      
                        
    }

    public MediaPlayer(int _startPos, int _audioTrack, int _subtitleTrack)
	{
    	try {
    		Log.d(TAG, "Calling newStreamEngine");
    		// The simplifier is created before the engine.
    		mSimplifier = new MediaCodecSimplifier();
    		// The player is wrapped in a WeakReference because nativeCallback expects its first
    		// argument to be one, and a collected player makes the callback return 0.
    		newStreamEngine(new WeakReference<MediaPlayer>(this), _startPos, _audioTrack, _subtitleTrack);
    		Log.d(TAG, "Done Calling newStreamEngine");
    	} catch (java.lang.IllegalStateException error) {
    		System.out.println("Unable to create newStreamEngine");
    		// The caller gets the failure rather than a player without an engine.
    		throw error;
    	}
    }
	
	public MediaPlayer()
	{
		// Defaults are start position -1, audio track 0 and subtitle track -1, passed straight to
		// the native engine.
		this(-1, 0, -1);
	}
	
	public void setSurface(Surface surface){
		// Goes to the simplifier, not to the engine; setSubtitleNative is the path to the engine's
		// own surface.
		mSimplifier.setSurface(surface);
	}
	
    public void setSubtitleNative(Surface surface){
    	setSurfaceNative(surface);
    }
	
	// Translates a native message code into an event posted to the observers.
	// Command 15 instead queries the scrub position retriever.
	public int HandleNativeMessage(int command, int param1, int param2) {
		// Both stay 0 unless a case sets them; arg2 only carries param1 for the error, position,
		// DPS error and warning codes.
		int  arg1 = 0;
		int  arg2 = 0;
		switch(command) 
        {
            case 0:
            {
                arg1 = CommonEvents.EVENT_PLAYBACK_PLAY;
            }
            break;

            case 1:
            {
                arg1 = CommonEvents.EVENT_PLAYBACK_STOP;
            }
            break;

            case 2:
            {
                arg1 = CommonEvents.EVENT_PLAYBACK_PAUSE;
            }
            break;

            case 3:
            {
                arg1 = CommonEvents.EVENT_PLAYBACK_EOS;
            }
            break;

            case 10:
            {
                arg1 = CommonEvents.EVENT_PLAYBACK_ERROR;
                // For example, command 10 with param1 42 posts a message with arg1
                // EVENT_PLAYBACK_ERROR and arg2 42.
                arg2 = param1;
            }
            break;

            case 14:
            {
                arg1 = CommonEvents.EVENT_VIDEO_SIZE_CHANGED;
            }
            break;

            case 15:
            {
            	if (mScrubPositionRetriever != null) {
            		return mScrubPositionRetriever.getScrubPosition();
            	}
            }
            break;

            case 16:
            {
                arg1 = CommonEvents.EVENT_PLAYBACK_POSITION;
                arg2 = param1;
            }
            break;

            case 17:
            {
                arg1 = CommonEvents.EVENT_PLAYBACK_DPS_ERROR;
                arg2 = param1;
            }
            break;

            case 18:
            {
                arg1 = CommonEvents.EVENT_PLAYBACK_WARNING;
                arg2 = param1;
            }
            break;

            case 19:
            {
                arg1 = CommonEvents.EVENT_STARTED_BUFFERING;
            }
            break;

            case 20:
            {
                arg1 = CommonEvents.EVENT_PROGRESSED_BUFFERING;
            }
            break;

            case 21:
            {
                arg1 = CommonEvents.EVENT_FINISHED_BUFFERING;
            }
            break;


            default:
                // Codes outside the switch post nothing and give the native side 0.
                return 0;
        }
		
		Message message = new Message();
		message.arg1 = arg1;
		// For command 14 with param1 1920 and param2 1080, the Bundle holds W 1920 and H 1080, and
		// arg2 stays unset.
		if (arg1 == CommonEvents.EVENT_VIDEO_SIZE_CHANGED) {
			final Bundle videoSize = new Bundle(2);
			videoSize.putInt("EVENT_VIDEO_SIZE_CHANGED_W", param1);
			videoSize.putInt("EVENT_VIDEO_SIZE_CHANGED_H", param2);
			message.setData(videoSize);
		} else if (arg1 == CommonEvents.EVENT_PROGRESSED_BUFFERING) {
			// The progress value rides in the Bundle under its own key, not in arg2.
			final Bundle buffProgress = new Bundle(1);
			buffProgress.putInt("EVENT_PROGRESSED_BUFFERING_PERCENTS", param1);
			message.setData(buffProgress);
		} else {
			message.arg2 = arg2;
		}
		
		// Observable only delivers when the changed flag is set, and notifyObservers clears it
		// again, so each message needs its own setChanged call.
		setChanged();
		notifyObservers(message);
		// Every message that is posted answers 0; only the scrub query returns a real value.
		return 0;
	}

    private static int nativeCallback(Object playerRef, int param1, int param2, int param3, int param4, Object param5)
    {
    	// The raw cast assumes the native side passed back the same WeakReference type given in
    	// the constructor.
    	MediaPlayer player = (MediaPlayer) ((WeakReference) playerRef).get();
        if (player == null)
        {
            return 0;
        }

        // param1 is the command; param4 and param5 are not used.
        return player.HandleNativeMessage(param1, param2, param3);
    }
    
    public void setScrubPosRetriever(IScrubPosition source) throws IllegalStateException {
    	// A later call replaces the earlier retriever, and null switches the scrub query off.
    	mScrubPositionRetriever = source;
    }

    /**
     * All natives are synchronized on the player, so two threads cannot be inside them for the
     * same instance at once; HandleNativeMessage is not, so observers may run outside that lock.
     */
    public final synchronized native void newStreamEngine(Object _context, int _startPos, int _audioTrack, int _subtitleTrack) throws IllegalStateException;
    public final synchronized native void pause() throws IllegalStateException;
    public final synchronized native boolean isPlaying() throws IllegalStateException;
    public final synchronized native boolean hasTPT() throws IllegalStateException;
	public final synchronized native void stop() throws IllegalStateException;
	public final synchronized native void reset();
	public final synchronized native void release();
	public final synchronized native void seekTo(int msec) throws IllegalStateException;	
	public final synchronized native void setDataSource(String uri, String mimetype, String authdata, String lang, String country) throws IllegalStateException, IllegalArgumentException;
	public final synchronized native void prepare() throws IllegalStateException;
	public final synchronized native void start() throws IllegalStateException;
	public final synchronized native int getDuration() throws IllegalStateException;
	public final synchronized native int getCurrentPosition() throws IllegalStateException;
	public final synchronized native int getVersion();
	public final synchronized native void startScrubbing() throws IllegalStateException;
	public final synchronized native void stopScrubbing() throws IllegalStateException;	
	public final synchronized native void play(int speed) throws IllegalStateException;
	public final synchronized native void setSurfaceNative(Surface surface);
	public final synchronized native int getAudioTrackCount() throws IllegalStateException;
	public final synchronized native String getAudioTrackLanguage(int index) throws IllegalStateException;
	public final synchronized native int getCurrentAudioTrack() throws IllegalStateException;
	public final synchronized native void setCurrentAudioTrack(int index) throws IllegalStateException;
	public final synchronized native int getSubtitleTrackCount() throws IllegalStateException;
	public final synchronized native String getSubtitleTrackLanguage(int index) throws IllegalStateException;
	public final synchronized native int getCurrentSubtitleTrack() throws IllegalStateException;
	public final synchronized native void setCurrentSubtitleTrack(int index) throws IllegalStateException;
	public final synchronized native void prepareAsync() throws IllegalStateException;

}
