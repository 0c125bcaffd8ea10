/*
 * Downloads one URL over HTTP into a destination file, resuming from whatever bytes the file
 * already holds. Each constructor starts the controller thread at once; run() asks a connection
 * worker for a validated connection, keeps its Content-Length as the file size, and calls
 * startDownloading(). That creates a single HttpDownloadThread, which reopens the URL with an
 * open-ended Range from the file's current length and appends blocks to the file while feeding the
 * shared byte count. The controller waits for it and then marks the download COMPLETED. Failures
 * become DTDExceptions delivered to the Handler with "exception" and "gid" in the message data.
 */
package com.zalvomex.android.dtd.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Observer;

public class HttpDownloader extends Downloader {
    private static final String TAG = "HttpDownloader";
    private HttpConnectionWorkerInterface mWorker;
    private RandomAccessFile mRandomAccessFile;
    /**
     * Handler.dispatchMessage runs the handler synchronously on the calling thread, so failure
     * reports are handled on the download threads rather than on the handler's looper.
     */
    private Handler mHandlerSender = null;

    public HttpDownloader(URL inURL, Handler inHandlerSender, File destination) {
        super(inURL, destination);
        mWorker = null;
        mRandomAccessFile = null;
        mHandlerSender = inHandlerSender;
        download();
    }

    /**
     * Adds the observer before download(), so it sees every state change made on the new thread.
     */
    public HttpDownloader(URL inURL, Observer inObserver, Handler inHandlerSender, File destination) {
        super(inURL, destination);
        mWorker = null;
        mRandomAccessFile = null;
        mHandlerSender = inHandlerSender;
        addObserver(inObserver);
        download();
    }

    public HttpDownloader(URL inURL, Observer inObserver, HttpConnectionWorkerInterface worker, Handler inHandlerSender, File destination) {
        super(inURL, destination);
        mWorker = worker;
        mRandomAccessFile = null;
        mHandlerSender = inHandlerSender;
        addObserver(inObserver);
        download();
    }

    /**
     * The supplied file's length sets the starting byte count, and the worker's first run writes
     * through it instead of opening its own.
     */
    public HttpDownloader(URL inURL, Observer inObserver, RandomAccessFile inRandomAccessFile, Handler inHandlerSender, File destination) {
        super(inURL, destination);
        mWorker = null;
        mRandomAccessFile = inRandomAccessFile;
        mHandlerSender = inHandlerSender;
        addObserver(inObserver);
        download();
    }

    /**
     * Always sends EXCEPTION_GENERAL, whatever the error code.
     */
    private void dispatchMessage(Exception e) {
        Message msg = Message.obtain();
        msg.what = AndroidDTDConstants.EXCEPTION_GENERAL;
        Bundle bundle = new Bundle();
        bundle.putSerializable("exception", e);
        bundle.putInt("gid", getGID());
        msg.setData(bundle);
        mHandlerSender.dispatchMessage(msg);
    }

    /**
     * Setting ERROR notifies observers and stops the worker's read loop, which runs only while the
     * state is DOWNLOADING.
     */
    private void error(String inMessage) {
        Log.d(TAG, "ERROR: " + inMessage);
        setState(AndroidDTDConstants.ERROR);
    }

    private void makeConnection(HttpURLConnection inHTTPConn) {
        try {
            // A null connection only sets ERROR here; run() then fails reading its header and
            // lands in its general catch.
            if (inHTTPConn == null) {
                error("Connection was null");
            } else {
                // The worker has already connected while reading the response code, and
                // HttpURLConnection ignores connect() on an open connection.
                inHTTPConn.connect();
            }
        } catch (IOException e) {
            Log.e(TAG, "HttpURLConnection threw an IOException when connecting");
            error(e.getMessage());
            DTDException exceptionObj = new DTDException(AndroidDTDErrorCodes.GENERAL_IO_EXCEPTION, e);
            dispatchMessage(exceptionObj);
        }
    }

    private void setContentLength(long inContentLength) {
        // Only the first length is kept, so a resumed download keeps the size learned on its first
        // run.
        if (mFileSize == -1) {
            mFileSize = inContentLength;
            stateChanged();
        }
    }

    /*
     * TEMPORARY ONLY, WILL NOT WORK CORRECTLY FOR MULTIPLE THREADS!!!!
     * 
     */
    private void startDownloading() {

        // Acts only while DOWNLOADING. The first call builds the single worker thread; a call
        // after resume() restarts each worker that has not finished.
        try {
            if (mState == AndroidDTDConstants.DOWNLOADING) {
                if (mDownloadThreadList.size() == 0) {

                    HttpDownloadThread aThread;

                    if (mRandomAccessFile == null) {
                        Long currentFileLength = 0l;
                        // Resume point: if the file already holds 4096 bytes, the count starts at
                        // 4096 and the worker begins there.
                        if (mDestination.exists()) {
                            currentFileLength = mDestination.length();
                            mAmountDownloaded = currentFileLength;
                        }
                        // The worker starts its own thread in its constructor, so it is already
                        // running when added to the list; mFileSize is its end byte.
                        aThread = new HttpDownloadThread(getGID(), mURL, mDestination.toString(), currentFileLength, mFileSize, mHandlerSender);
                    } else {
                        Long currentRAFSize = 0l;
                        try {
                            currentRAFSize = mRandomAccessFile.length();
                            mAmountDownloaded = currentRAFSize;
                        } catch (IOException e) {
                            // On failure the size stays 0 and the state is ERROR, so the worker
                            // built below writes no blocks.
                            error(e.getMessage());
                            Log.e(TAG, "Getting the size of mRandomAccessFile threw an excpetion");
                            DTDException exceptionObj = new DTDException(AndroidDTDErrorCodes.GENERAL_IO_EXCEPTION, e);
                            dispatchMessage(exceptionObj);
                        }
                        aThread = new HttpDownloadThread(getGID(), mURL, mDestination.toString(), currentRAFSize, mFileSize, mRandomAccessFile, mHandlerSender);
                    }
                    mDownloadThreadList.add(aThread);

                } else {
                    // Restart all threads
                    for (int i = 0; i < mDownloadThreadList.size(); i++) {
                        if (!mDownloadThreadList.get(i).isFinished()) {
                            // download() starts a new Thread on the same worker object; its run()
                            // reopens the file and recomputes its start from the file length.
                            mDownloadThreadList.get(i).download();
                        }
                    }
                }

                // Join all of the threads
                for (int i = 0; i < mDownloadThreadList.size(); i++) {
                    // The controller blocks here until every worker ends, so run() and its
                    // connection stay open for the whole download.
                    mDownloadThreadList.get(i).waitFinish();
                }

                // Promotes only a download still DOWNLOADING; a pause, cancel or error during the
                // wait keeps its state.
                if (mState == AndroidDTDConstants.DOWNLOADING) {
                    setState(AndroidDTDConstants.COMPLETED);
                }
            }
        } catch (InterruptedException e) {
            error(e.getMessage());
            Log.e(TAG, "mDownloadThreadList has been interrupted waiting for all of the threads it holds to finish");
            DTDException exceptionObj = new DTDException(AndroidDTDErrorCodes.GENERAL_INTERRUPTED_EXCEPTION, e);
            dispatchMessage(exceptionObj);
        }

    }

    @Override
    public void run() {

        //----------------------------------------------------------------------
        // Note: httpConnection was abstracted from this method to allow for 
        // unit testing to be performed on this class without requiring 
        // internet server access.
        //----------------------------------------------------------------------
        HttpURLConnection httpUrlConnection = null;

        try {
            // -------------------------------------------------------------
            // We may not be storing the HttpConnectionWorker manager in the
            // private member variable so we will handle it as a local 
            // variable.
            // -------------------------------------------------------------
            if (mWorker == null) {
                // The default worker rejects a response outside 2xx or without a positive
                // Content-Length by throwing DTDException.
                httpUrlConnection = new HttpConnectionWorker().getHttpConnection(mURL);
            } else {
                httpUrlConnection = mWorker.getHttpConnection(mURL);
            }

            makeConnection(httpUrlConnection);
            // No Range header is sent here, so this is the full file length; a missing or
            // non-numeric header throws into the general catch.
            long contentLength = Long.parseLong(httpUrlConnection.getHeaderField("Content-Length"));
            if (contentLength < 1) {
                Log.i(TAG, "The content length is: " + contentLength);
                DTDException exceptionObj = new DTDException(AndroidDTDErrorCodes.INVALID_FILE_SIZE, "The file to be downloaded has a length less that zero, it is not a candidate for download");
                // Assigns the field directly, so unlike setState no observer is told of ERROR
                // here; the Handler still gets INVALID_FILE_SIZE.
                mState = AndroidDTDConstants.ERROR;
                dispatchMessage(exceptionObj);
                return;
            } else {
                Log.i(TAG, "The content length is: " + contentLength);
                setContentLength(contentLength);
                // Returns only after the workers end, because startDownloading() joins them.
                startDownloading();
            }
        } catch (DTDException e) {
            error(e.getMessage());
            dispatchMessage(e);

            // The finally block still runs on this return and disconnects the probe connection.
            return;
        } catch (Exception e) {
            error(e.getMessage());
            DTDException exceptionObj = new DTDException(AndroidDTDErrorCodes.GENERAL_EXCEPTION, e);
            dispatchMessage(exceptionObj);
        } finally {
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Worker that streams a byte range of the URL into the output file; startDownloading creates
     * only one per download, and it starts running before its constructor returns.
     */
    private class HttpDownloadThread extends DownloadThread {
        private RandomAccessFile mRAF;
        private BufferedInputStream mInputStream;
        private Handler mHandler;

        public HttpDownloadThread(int inGroupID, URL inURL, String inOutputFile, Long inStartByte, Long inEndByte,
                Handler inHandler) {
            super(inGroupID, inURL, inOutputFile, inStartByte, inEndByte);
            mRAF = null;
            mInputStream = null;
            mHandler = inHandler;
            super.download();
        }

        protected HttpDownloadThread(int inGroupID, URL inURL, String inOutputFile, Long inStartByte, Long inEndByte,
                RandomAccessFile inRAF, Handler inHandler) {
            super(inGroupID, inURL, inOutputFile, inStartByte, inEndByte);
            mRAF = inRAF;
            mInputStream = null;
            mHandler = inHandler;
            super.download();
        }

        /**
         * Fields are nulled so the next run reopens the file; a close failure is reported as
         * POSITION_NOT_FOUND.
         */
        private void cleanupThread(HttpURLConnection connection) {
            try {
                if (mRAF != null) {
                    mRAF.close();
                }
                if (mInputStream != null) {
                    mInputStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }

                mRAF = null;
                mInputStream = null;

            } catch (IOException e) {
                Log.e(TAG, "Could not cleanup the http download thread " + e.getMessage());
                DTDException exceptionObj = new DTDException(AndroidDTDErrorCodes.POSITION_NOT_FOUND, e);
                dispatchMessage(exceptionObj);
            }
        }

        @Override
        public void run() {
            // Locks the output path String, so a restarted run of this worker waits until any
            // earlier run of it has finished with the file.
            synchronized (mOutputFile) {

                HttpURLConnection connection = null;
                int byteCount = 0;

                try {
                    File file = new File(mOutputFile);

                    // A supplied RandomAccessFile is reused; otherwise the file is opened
                    // read-write, which creates it when absent.
                    if (mRAF == null) {
                        if (!file.exists()) {
                            mRAF = new RandomAccessFile(mOutputFile, "rw");
                        } else {
                            mRAF = new RandomAccessFile(file, "rw");
                        }
                    }

                    Log.d(TAG, "Thread: " + mThread.getName());
                    Log.d(TAG, "Start length: " + file.length() + " Expected: " + mStartByte);

                    // Resume from whatever is already on disk
                    mStartByte = file.length();
                    connection = new HttpConnectionWorker().getHttpConnection(mURL, mStartByte + "-");

                    connection.connect();
                    mInputStream = new BufferedInputStream(connection.getInputStream());
                    // Seeking to the same offset makes new blocks follow the bytes already on
                    // disk.
                    mRAF.seek(mStartByte);

                } catch (FileNotFoundException e) {
                    Log.e(TAG, "Could not create the random access file");
                    e.printStackTrace();
                    cleanupThread(connection);
                    error(e.getMessage());
                    DTDException exceptionObj = new DTDException(AndroidDTDErrorCodes.FILE_NOT_FOUND, e);
                    dispatchMessage(exceptionObj);
                    return;
                } catch (IOException e) {
                    Log.e(TAG, "Could not seek to the correct place in the file " + e.getMessage());
                    cleanupThread(connection);
                    error(e.getMessage());
                    DTDException exceptionObj = new DTDException(AndroidDTDErrorCodes.POSITION_NOT_FOUND, e);
                    dispatchMessage(exceptionObj);
                    return;
                } catch (DTDException e) {
                    // A failed range check arrives here as INVALID_HTTP_CONNECTION or
                    // GENERAL_IO_EXCEPTION. A file already whole on disk is refused its empty range
                    // and stays complete.
                    cleanupThread(connection);
                    if (mStartByte < mEndByte) {
                        error(e.getMessage());
                    }
                    // Both codes reach the Handler as EXCEPTION_GENERAL; in the complete-file case
                    // the state stays DOWNLOADING, so the controller marks it COMPLETED after the
                    // join.
                    dispatchMessage(e);
                    return;
                }

                int blockSize = AndroidDTDConstants.BLOCK_SIZE;
                byte[] data = new byte[blockSize];

                // true while the stream has not reached its end
                boolean moreData = true;

                Log.d(TAG, "THREAD ID: " + mThread.getName() + " starting download of " + mEndByte + " bytes");
                // Stops on any state other than DOWNLOADING, at end of stream, or once the shared
                // count reaches the expected size: with a 10000-byte file and 4000 on disk, it
                // reads until the count reaches 10000.
                while (mState == AndroidDTDConstants.DOWNLOADING && moreData && mAmountDownloaded < mEndByte) {

                    try {
                        byteCount = mInputStream.read(data, 0, blockSize);
                        // -1 marks end of stream; continue sends control back to the loop test,
                        // which then exits.
                        if (byteCount == -1) {
                            moreData = false;
                            continue;
                        }

                        mRAF.write(data, 0, byteCount);
                        mStartByte += byteCount;
                        // Adds to the shared count that the loop test reads, and may notify
                        // observers.
                        downloaded(byteCount);

                    } catch (SocketException e) {
                        Log.e(TAG, "SocketException Received");
                        setState(AndroidDTDConstants.PAUSED);
                        cleanupThread(connection);
                        DTDException exceptionObj = new DTDException(AndroidDTDErrorCodes.CONNECTION_TIMEOUT, e);
                        dispatchMessage(exceptionObj);
                        return;
                    } catch (UnknownHostException e) {
                        Log.e(TAG, "UnknownHostException Received");
                        setState(AndroidDTDConstants.PAUSED);
                        cleanupThread(connection);
                        DTDException exceptionObj = new DTDException(AndroidDTDErrorCodes.UNKNOWN_HOST, e);
                        dispatchMessage(exceptionObj);
                        return;
                    } catch (IOException e) {
                        Log.e(TAG, "IOException Received");
                        Log.e(TAG, "Could not write to the output file... numRead is " + byteCount);
                        setState(AndroidDTDConstants.PAUSED);
                        cleanupThread(connection);
                        DTDException exceptionObj = new DTDException(AndroidDTDErrorCodes.WRITING_FAILURE, e);
                        dispatchMessage(exceptionObj);
                        return;
                    }
                }
                
                // Reached after end of stream or a full count; mIsFinished makes a later restart
                // skip this worker.
                if (mState == AndroidDTDConstants.DOWNLOADING) {
                    Log.d(TAG, "THREAD ID: " + mThread.getName() + " downloaded:" + mAmountDownloaded);
                    mIsFinished = true;
                    setState(AndroidDTDConstants.COMPLETED);
                }

                Log.d(TAG, "THREAD ID: " + mThread.getName() + " cleaning up.");
                // Also runs when the loop ended because of pause, cancel or error, releasing the
                // file and connection.
                cleanupThread(connection);
            }
            Log.d(TAG, "End thread " + mGroupID);
        }

        private void dispatchMessage(DTDException exception) {
            Message msg = Message.obtain();
            // CONNECTION_TIMEOUT maps to EXCEPTION_SOCKET and WRITING_FAILURE to EXCEPTION_IO;
            // UNKNOWN_HOST and every other code become EXCEPTION_GENERAL.
            if (exception.getErrorCode() == AndroidDTDErrorCodes.CONNECTION_TIMEOUT) {
                msg.what = AndroidDTDConstants.EXCEPTION_SOCKET;
            } else if (exception.getErrorCode() == AndroidDTDErrorCodes.WRITING_FAILURE) {
                msg.what = AndroidDTDConstants.EXCEPTION_IO;
            } else {
                msg.what = AndroidDTDConstants.EXCEPTION_GENERAL;
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("exception", exception);
            // mGroupID is the outer getGID() value captured when startDownloading built this
            // worker.
            bundle.putInt("gid", mGroupID);
            msg.setData(bundle);
            // Runs the handler on this worker thread while it still holds the lock on mOutputFile.
            mHandler.dispatchMessage(msg);
        }
    }

}
