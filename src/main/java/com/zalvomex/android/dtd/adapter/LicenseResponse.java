/*
 * Carries the content ID, SMIL text and ICP byte array that DCFNative reads after a download. The
 * getters return the stored references as given.
 */
package com.zalvomex.android.dtd.adapter;

public class LicenseResponse {

	private long mContentID;
	private String mSmilData;
	private byte[] mIcpHeader;
	
	public LicenseResponse(long contentID, String smilData, byte[] icpHeader) {
		mContentID = contentID;
		mSmilData = smilData;
		mIcpHeader = icpHeader;
	}
	
	public long getContentID() {
		return mContentID;
	}

	public String getSmilData() {
		return mSmilData;
	}

	public byte[] getIcpHeader() {
		return mIcpHeader;
	}
}
