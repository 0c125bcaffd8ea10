package com.sellara.epg;

import org.apache.http.StatusLine;

/**
 * The server answered with a status other than 2xx. The message is the requested url.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private StatusLine mStatusLine;

	public HttpException(StatusLine statusLine, String message) {
		super(message);
		mStatusLine = statusLine;
	}

	public StatusLine getStatusLine() {
		return mStatusLine;
	}
}
