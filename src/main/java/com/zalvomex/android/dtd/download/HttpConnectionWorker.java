package com.zalvomex.android.dtd.download;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens connections and checks them before returning. The check reads the response code, which
 * sends the request, so a later connect() on the returned connection does nothing more.
 */
public class HttpConnectionWorker implements HttpConnectionWorkerInterface {

    private static final String TAG = "HttpConnectionWorker";

    /**
     * Used to retrieve the correct HTTP connection based on the passed URL.
     * Used for unknown files.
     *
     * @param inURL the URL to create an HTTP connection to.
     * @return the HttpUrlConnection to the passed URL.
     * @throws com.zalvomex.android.dtd.download.DTDException
     */
    @Override
    public HttpURLConnection getHttpConnection(URL inURL) throws DTDException {
        HttpURLConnection httpUrlConnection;

        try {
            httpUrlConnection = (HttpURLConnection) inURL.openConnection();
            // Set before validation, since reading the response code connects.
            httpUrlConnection.setConnectTimeout(AndroidDTDConstants.HTTP_CONNECTION_TIMEOUT);
            if (!isValidHttpURLConnection(httpUrlConnection)) {
                // A DTDException is not an IOException, so it passes the catch below unchanged.
                throw new DTDException(AndroidDTDErrorCodes.INVALID_HTTP_CONNECTION, null, "Invalid Http URL Connection");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "The HttpConnectionWorker.getHttpConnection() has thrown an IO exception.");
            throw new DTDException(AndroidDTDErrorCodes.GENERAL_IO_EXCEPTION, e, "OpenConnection Failed");
        }

        return httpUrlConnection;
    }

    /**
     * Used to retrieve the correct HTTP connection based on the passed URL.
     * Used for previously known files and a current byte range.
     *
     * @param inURL the URL to create an HTTP connection to.
     * @param inByteRange the range of bytes that needs to be accessed on the file at the passed HTTP address.
     * @return the HttpUrlConnection to the passed URL.
     * @throws com.zalvomex.android.dtd.download.DTDException
     */
    @Override
    public HttpURLConnection getHttpConnection(URL inURL, String inByteRange) throws DTDException {
        HttpURLConnection httpUrlConnection;

        try {
            httpUrlConnection = (HttpURLConnection) inURL.openConnection();
            httpUrlConnection.setConnectTimeout(AndroidDTDConstants.HTTP_CONNECTION_TIMEOUT);
            // Range has to be set before validation, because reading the response code sends the
            // request. For example, "4096-" asks for byte 4096 through to the end.
            httpUrlConnection.setRequestProperty("Range", "bytes=" + inByteRange);

            // A server that ignores Range answers 200 with the full body. That also passes, as any
            // 2xx does.
            if (!isValidHttpURLConnection(httpUrlConnection)) {
                throw new DTDException(AndroidDTDErrorCodes.INVALID_HTTP_CONNECTION, null, "Invalid Http URL Connection");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "The The HttpConnectionWorker.getHttpConnection() has thrown an IO exception.");
            throw new DTDException(AndroidDTDErrorCodes.GENERAL_IO_EXCEPTION, e, "The HttpConnectionWorker.getHttpConnection() has thrown an IO exception.");
        }

        return httpUrlConnection;
    }

    /**
     * Used to validate that the HTTP connection retrieve from a URL is valid.
     *
     * @param httpUrlConnection the HTTP connection to validate.
     * @return if the URL is valid.
     */
    private Boolean isValidHttpURLConnection(HttpURLConnection httpUrlConnection) {
        // Every failure gives false instead of an exception. Callers turn false into
        // INVALID_HTTP_CONNECTION.
        Boolean isValidHttpUrlConnection = false;
        try {
            // ------------------------------------
            // Have we got a valid object returned?
            // ------------------------------------
            if (httpUrlConnection == null) {
                Log.d(TAG, "The httpUrlConnection is null.");
                return isValidHttpUrlConnection;
            }

            // -------------------------------------
            // Has a successful status code returned?
            // -------------------------------------
            if ((httpUrlConnection.getResponseCode() / 100) != 2) {
                Log.d(TAG, "The httpUrlConnection is not in the http status code 200 range." + httpUrlConnection.getResponseCode());
                return isValidHttpUrlConnection;
            }

            // -------------------------------------------
            // Do we have a valid length for the url data?
            // -------------------------------------------
            String sContentLength = httpUrlConnection.getHeaderField("Content-Length");
            try {
                long contentLength = Long.parseLong(sContentLength);
                if (contentLength < 1) {
                    Log.d(TAG, "The httpUrlConnection content length is < 1. Content-Length = " + sContentLength);
                    return isValidHttpUrlConnection;
                }
            } catch (NumberFormatException e) {
                Log.d(TAG, "The httpUrlConnection content length is not a valid number. Content-Length = " + sContentLength);
                return isValidHttpUrlConnection;
            } catch (NullPointerException e) {
                Log.d(TAG, "The httpUrlConnection content length is not set.");
                return isValidHttpUrlConnection;
            }

            // -----------------------------------------------------------------------------------
            // If we have made it to this point in the code then we are confident we have a valid
            // connection
            // --------------------------------------------------------------------------------
            isValidHttpUrlConnection = true;

        } catch (IOException e) {
            // getResponseCode throws when the request fails. That counts as invalid and is not
            // rethrown.
            e.printStackTrace();
            Log.e(TAG, "The httpUrlConnectionValidation has thrown an IO exception.");
            isValidHttpUrlConnection = false;
        }

        return isValidHttpUrlConnection;
    }
}
