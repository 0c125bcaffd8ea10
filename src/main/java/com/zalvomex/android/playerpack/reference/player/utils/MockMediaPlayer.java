/*
 * Stands in for IMediaPlayer in tests: most playback and lifecycle calls record their method name
 * with a MockedObjectChecker and return fixed values, so a test can set expectations on the
 * checker and compare them with what the code under test invoked. Track, speed and scrub-position
 * methods record nothing. The class is also an Observable: handleNativeMessage wraps an id and
 * info pair in a Message and delivers it to observers, and getMediaControllerView exposes the
 * attached controller's view.
 */
package com.zalvomex.android.playerpack.reference.player.utils;

import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.zalvomex.android.playerpack.reference.player.IMediaPlayer;
import com.zalvomex.android.playerpack.reference.player.IScrubPosition;
import com.zalvomex.android.playerpack.reference.player.MediaController;

import java.util.Observable;

public class MockMediaPlayer extends Observable implements IMediaPlayer {
    private static final String TAG = "MockMediaPlayer";
    private MediaController mController;
    private MockedObjectChecker mMockedObject;
    
    /**
     * Public so a test can set the value isPlaying returns.
     */
    public boolean mIsPlaing = false;
    
    /**
     * The test owns the checker and resets it through expectCall or expectCalls before driving
     * this mock.
     */
    public MockMediaPlayer(MockedObjectChecker checker) {
        super();
        mMockedObject = checker;
    }
    
    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public void prepare() throws IllegalStateException {
        mMockedObject.register("prepare");

    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        mMockedObject.register("prepareAsync");

    }

    @Override
    public void release() {
        mMockedObject.register("release");

    }

    @Override
    public void reset() {
        mMockedObject.register("reset");

    }

    @Override
    public void setDataSource(String uri, String mimetype, String authdata, String lang, String country)
            throws IllegalStateException, IllegalArgumentException {

        mMockedObject.register("setDataSource");
    }

    @Override
    public void setSurface(Surface sfc) {
        mMockedObject.register("setSurface");

    }
    @Override
    public void setSubtitleNative(Surface nativePointer) {
        // Records the name setSurface, so an expectation on setSurface is also met by this call.
        mMockedObject.register("setSurface");
    }
    @Override
    public void start() throws IllegalStateException {
        mMockedObject.register("start");

    }

    @Override
    public void stop() throws IllegalStateException {
        mMockedObject.register("stop");

    }

    @Override
    public void newStreamEngine(Object userContext, int savedPosition, int audioStreamIdx, int subtitleStreamIdx) 
            throws RuntimeException {
        mMockedObject.register("newStreamEngine");
    }

    @Override
    public boolean isPlaying() throws IllegalStateException {
        Log.d(TAG, "AR:::: check playing");
        mMockedObject.register("isPlaying");
        return mIsPlaing;
    }

    @Override
    public int getDuration() throws IllegalStateException {
        mMockedObject.register("getDuration");
        return 0;
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        mMockedObject.register("seekTo");

    }

    @Override
    public int getCurrentPosition() throws IllegalStateException {
        mMockedObject.register("getCurrentPosition");
        return 0;
    }

    @Override
    public void pause() throws IllegalStateException {
        Log.d(TAG, "AR:::: pause");
        mMockedObject.register("pause");
    }

    @Override
    public void startScrubbing() throws IllegalStateException {
        mMockedObject.register("startScrubbing");
    }

    @Override
    public void stopScrubbing() throws IllegalStateException {
        mMockedObject.register("stopScrubbing");
    }

    /**
     * Track queries like this one return 0 or null and record nothing, so expectations cannot
     * include them.
     */
    @Override
    public int getCurrentSubtitleTrack() throws IllegalStateException {
        return 0;
    }

    @Override
    public int getSubtitleTrackCount() throws IllegalStateException {
        return 0;
   }

    @Override
    public void setCurrentSubtitleTrack(int index) throws IllegalStateException {
        
    }
    
    @Override
    public String getSubtitleTrackLanguage(int index) throws IllegalStateException {
        return null;
    }

    @Override
    public void play(int speed) throws IllegalStateException {
    }

    @Override
    public void setScrubPosRetriever(IScrubPosition scrub) throws IllegalStateException {
    }
    @Override
    public int getAudioTrackCount() throws IllegalStateException{
        return 0;
    }
    
    @Override
    public String getAudioTrackLanguage(int index) throws IllegalStateException {
        return null;
    }

    @Override
    public int getCurrentAudioTrack() throws IllegalStateException {
        return 0;
    }
    
    @Override
    public void setCurrentAudioTrack(int index) throws IllegalStateException {
    }

    @Override
    public boolean hasTPT() throws IllegalStateException {
        return true;
    }



    public void setMediaController(MediaController controller){
        mController = controller;
    }
    
    /**
     * Messages reach observers only after setMediaController has supplied a non-null controller,
     * with arg1 carrying id and arg2 info; setChanged comes first because
     * Observable.notifyObservers delivers nothing otherwise.
     */
    public void handleNativeMessage(int id, int info){        
        if(mController!=null) {
            Message m = new Message();
            m.arg1 = id;
            m.arg2 = info;
            this.setChanged();
            this.notifyObservers(m);
        }
    }

    /**
     * Returns null until a controller is attached.
     */
    public View getMediaControllerView(){
        //return UI from media controller
        return mController!=null ? mController.getMediaControllerView() : null;
    }

}
