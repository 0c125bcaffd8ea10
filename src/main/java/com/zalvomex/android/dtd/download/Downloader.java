/*
 * Abstract base for one observable download: it holds the URL, destination, state, expected size
 * and bytes received, and subclasses supply run(). download() starts a controller thread on run(),
 * which creates DownloadThread workers that read and update this outer state directly. setState
 * and downloaded() notify observers on whichever thread calls them, after releasing the lock on
 * this. pause(), cancel() and resume() act through the state, which the workers poll.
 */
package com.zalvomex.android.dtd.download;

import android.util.Log;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observable;

public abstract class Downloader extends Observable implements Runnable {
    protected URL mURL;
    protected File mDestination;
    protected int mState;
    protected long mFileSize;
    protected long mAmountDownloaded;
    protected ArrayList<DownloadThread> mDownloadThreadList;
    protected int mGID;

    private int mStatusUpdateTimeout;

    private Thread mControllerThread;

    protected Downloader(URL inURL, File destination) {
        mURL = inURL;
        mDestination = destination;
        // -1 means the size is unknown; a subclass sets it once from the server.
        mFileSize = -1;
        setState(AndroidDTDConstants.DOWNLOADING);
        mAmountDownloaded = 0;
        mStatusUpdateTimeout = 0;
        mDownloadThreadList = new ArrayList<DownloadThread>();
    }

    public void pause() {
        setState(AndroidDTDConstants.PAUSED);
    }

    public void resume() {
        setState(AndroidDTDConstants.DOWNLOADING);
        download();
    }

    /**
     * Blocks the caller until the controller's run() returns, which happens after the workers see
     * the CANCELLED state.
     */
    public void cancel() {
        setState(AndroidDTDConstants.CANCELLED);
        if (mControllerThread != null) {
            try {
                mControllerThread.join();
            } catch (InterruptedException e) {
                Log.d("Downloader", "Interrupted exception in Downloader.shutdown");
            }
        }

    }

    public String getURL() {
        return mURL.toString();
    }

    public Long getFileSize() {
        return mFileSize;
    }

    /**
     * For 512 of 2048 bytes this gives 25.0; while the size is still -1 the result is negative.
     */
    public double getPercentDownloaded() {
        return (mAmountDownloaded / (double) mFileSize) * 100;
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized long getAmountDownloaded() {
        return mAmountDownloaded;
    }

    protected void setState(int inState) {
        synchronized (this) {
            mState = inState;
        }
        stateChanged();
    }

    protected void download() {
        mControllerThread = new Thread(this);
        mControllerThread.setName(mURL.toString());
        mControllerThread.start();
    }

    /**
     * Notifies on the first call, then skips the next STATE_UPDATE_INTERVAL calls: with 1000,
     * calls 1, 1002 and 2003 notify.
     */
    protected void downloaded(int inValue) {
        synchronized (this) {
            mAmountDownloaded += inValue;
        }
        if (mStatusUpdateTimeout <= 0) {
            stateChanged();
            mStatusUpdateTimeout = AndroidDTDConstants.STATE_UPDATE_INTERVAL;
        } else {
            mStatusUpdateTimeout--;
        }
    }

    protected void stateChanged() {
        setChanged();
        notifyObservers();
    }

    public void setGID(int index) {
        mGID = index;
    }

    public int getGID() {
        return mGID;
    }


    /**
     * Non-static so worker subclasses can read and change the outer download's state and counters.
     */
    protected abstract class DownloadThread implements Runnable {

        protected int mGroupID;
        protected URL mURL;
        protected String mOutputFile;
        protected long mStartByte;
        protected long mEndByte;
        protected Thread mThread;
        protected boolean mIsFinished;

        public DownloadThread(int inGroupID, URL inURL, String inOutputFile, Long inStartByte, Long inEndByte) {
            mGroupID = inGroupID;
            mURL = inURL;
            mOutputFile = inOutputFile;
            mStartByte = inStartByte;
            mEndByte = inEndByte;
            mIsFinished = false;
        }

        public boolean isFinished() {
            return mIsFinished;
        }

        public void download() {
            mThread = new Thread(this);
            mThread.setName(mOutputFile);
            mThread.start();
        }

        /**
         * mThread is set only by download(), so that must run first.
         */
        public void waitFinish() throws InterruptedException {
            mThread.join();
        }
    }
}
