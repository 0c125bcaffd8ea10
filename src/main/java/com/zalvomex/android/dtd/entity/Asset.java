/*
 * Holds one downloadable file: the URL it comes from, a local file path, and a byte offset kept as
 * an int, all set and read through plain accessors.
 */
package com.zalvomex.android.dtd.entity;

import android.webkit.URLUtil;

public class Asset {
	private String mDownloadUrl;
	private String mFilePath;
	private int mDownloadByteOffset;
	
	public void setDownloadUrl(String url) {
		mDownloadUrl = url;
	}
	
	public String getDownloadUrl() {
		return mDownloadUrl;
	}
	
	/**
	 * URLUtil gets null content-disposition and MIME type, so it guesses the name from the URL
	 * alone, and does so again on every call.
	 */
	public String getDownloadFilename() {
		return URLUtil.guessFileName(mDownloadUrl, null, null);
	}
	
	public String getFilePath() {
		return mFilePath;
	}
	
	public void setFilePath(String path) {
		mFilePath = path;
	}
	
	public void setDownloadByteOffset(int offet) {
		mDownloadByteOffset = offet;
	}
	
	public int getDownloadByteOffset() {
		return mDownloadByteOffset;
	}
}
