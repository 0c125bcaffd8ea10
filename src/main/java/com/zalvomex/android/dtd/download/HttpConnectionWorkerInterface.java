package com.zalvomex.android.dtd.download;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lets HttpDownloader be handed connections without a real server. Only the single-argument call
 * goes through an injected worker. Range requests always use HttpConnectionWorker.
 */
public interface HttpConnectionWorkerInterface {

    /**
     * Used to retrieve the correct HTTP connection based on the passed URL.
     * Used for unknown files.
     *
     * @param inURL  the URL to create an HTTP connection to.
     * @return the HttpUrlConnection to the passed URL.
     * @throws com.zalvomex.android.dtd.download.DTDException
     */
    public HttpURLConnection getHttpConnection(URL inURL) throws DTDException;

    /**
     * Used to retrieve the correct HTTP connection based on the passed URL.
     * Used for previously known files and a current byte range.
     *
     * @param inURL the URL to create an HTTP connection to.
     * @param inByteRange the range of bytes that needs to be accessed on the file at the passed HTTP address.
     * @return the HttpUrlConnection to the passed URL.
     * @throws com.zalvomex.android.dtd.download.DTDException
     */
    public HttpURLConnection getHttpConnection(URL inURL, String inByteRange) throws DTDException;

}
