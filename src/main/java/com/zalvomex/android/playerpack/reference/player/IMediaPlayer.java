/*
 * Declares the operations a native media player offers: setting a data source and output surfaces,
 * preparing, playback control, seeking, scrubbing, and audio and subtitle track selection. Scrub
 * positions come from an IScrubPosition supplied through setScrubPosRetriever. Most operations
 * declare IllegalStateException, which is unchecked, so callers are not forced to catch it.
 */
package com.zalvomex.android.playerpack.reference.player;

/**
*  Interface class to communicate with native player
*/
public interface IMediaPlayer 
{		
	/**
	 * Five strings describe the source; besides IllegalStateException it may also throw
	 * IllegalArgumentException.
	 */
	public abstract void setDataSource(String uri,String mimetype,
									   String authdata,String lang, String country)
                                       throws IllegalStateException, IllegalArgumentException;
		
	public abstract void  setSubtitleNative(android.view.Surface UIsurface);	
	
	public abstract void setSurface(android.view.Surface surface);	
	
	public abstract void setScrubPosRetriever(IScrubPosition scrub) throws IllegalStateException;   // interface to retrieve scrub position
    
    public abstract void prepareAsync() throws IllegalStateException;
    
    public abstract void prepare() throws IllegalStateException;
    
    public abstract int getDuration() throws IllegalStateException;
    	
	public abstract int getCurrentPosition() throws IllegalStateException;
	
	public abstract boolean isPlaying()throws IllegalStateException; 
    
	public abstract void start() throws IllegalStateException;
	
	public abstract void pause() throws IllegalStateException;
	
	public abstract void stop() throws IllegalStateException;
	
	/**
	 * Neither reset nor release declares an exception, unlike the playback controls around them.
	 */
	public abstract void reset();
	
	public abstract void release();	
	
	 public abstract void startScrubbing() throws IllegalStateException;
	 
	 public abstract void stopScrubbing() throws IllegalStateException;
	 
	 public abstract int getSubtitleTrackCount()throws IllegalStateException;
	 
	 /**
	  * Tracks are selected by int index; the matching count getters report how many exist.
	  */
	 public abstract void setCurrentSubtitleTrack(int index)throws IllegalStateException;
	 
	 public abstract int getCurrentSubtitleTrack()throws IllegalStateException;
	 
	 public abstract int getAudioTrackCount() throws IllegalStateException;
	 
	 public abstract void setCurrentAudioTrack(int index) throws IllegalStateException;
	 
	 public abstract int getCurrentAudioTrack()throws IllegalStateException;
	 
	 public abstract String getAudioTrackLanguage(int index) throws IllegalStateException;
	 
	 public abstract String getSubtitleTrackLanguage(int index)throws IllegalStateException;
	 
	 public abstract void seekTo(int msec) throws IllegalStateException;
	 
	 public abstract int getVersion();
	 
	 /**
	  * Declares RuntimeException instead of IllegalStateException, and takes obj as a plain
	  * Object, so its expected class is left to the implementation.
	  */
	 public abstract void newStreamEngine(Object obj, int startPos, int audioTrack, int subtitleTrack)throws RuntimeException;
	
	 public abstract void play(int speed) throws IllegalStateException;
	 
	 public abstract boolean hasTPT() throws IllegalStateException;
}
