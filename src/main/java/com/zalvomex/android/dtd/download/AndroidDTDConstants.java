/*
 * Shared constants for the download code: the states a Downloader moves through, the Message.what
 * codes sent to a Handler, buffer sizes, timeouts and key names.
 */
package com.zalvomex.android.dtd.download;

/**
 * Used to house constants for the AndroidDTD library
 *
 */
public class AndroidDTDConstants {
    public static final String DTD_CONTENT_ROOT_FOLDER_NAME = "DTD";

    public static final int BUFFER_SIZE = 1024;
    public static final int BLOCK_SIZE = 1024;
    
    public static final String DOWNLOAD_SERVICE = "DownloadService";
    public static final String RECEIVER = "receiver";
    public static final String URL = "url";
    
    /**
     * Values 0 to 4 are the states kept in Downloader.mState and read by observers; HttpDownloader
     * moves between them with setState.
     */
    public static final int DOWNLOADING = 0;
    public static final int PAUSED = 1;
    public static final int COMPLETED = 2;
    public static final int CANCELLED = 3;
    public static final int ERROR = 4;
    public static final int PROGRESS = 5;
    /**
     * Message.what codes that HttpDownloader chooses when it hands a DTDException to the Handler.
     */
    public static final int EXCEPTION_IO = 6;
    public static final int EXCEPTION_SOCKET = 7;
    public static final int EXCEPTION_GENERAL = 8;
    
    /**
     * Milliseconds, passed to setConnectTimeout.
     */
    public static final int HTTP_CONNECTION_TIMEOUT = 10000;
    /**
     * A count of downloaded() calls, not milliseconds: observers hear progress once per 1001 block
     * writes.
     */
    public static final int STATE_UPDATE_INTERVAL = 1000;
    
    public static final long INVALID_CONTENT_ID = 0l;
    
    public static final int QM_TITLE_COMPLETED = 20;
    public static final int QM_TITLE_ADDED = 21;
    public static final int QM_TITLE_CANCELED = 22;
    public static final int QM_FAIL_TITLE_ADDED = 23;
    public static final int QM_TITLE_DOES_NOT_EXIST = 24;
    public static final int QM_TITLE_PAUSED = 25;
    public static final int QM_TITLE_DOWNLOADING = 26;
    public static final int QM_DOWNLOAD_TITLE_LIMIT_REACHED = 27;
    public static final int QM_TITLE_ALREADY_ADDED = 28;
    public static final int QM_TITLE_DOWNLOAD_EXCEPTION = 29;
    public static final int QM_TITLE_SOCKET_ERROR = 30;
    public static final int QM_TITLE_IO_ERROR = 31;
}
