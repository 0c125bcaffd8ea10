/*
 * A rental snapshot from DCFNative.getRentalInfo: content ID, time and views remaining, and an
 * unlimited-views flag. Content ID 0 marks the default built when no rental was initialized
 * successfully, with the other fields zero or false.
 */
package com.zalvomex.android.dtd.adapter;

public class RentalInfo {
	private long mContentID;
	private long mTimeRemaining;
	private long mViewsRemaining;
	private boolean mIsUnlimited;
	
	public RentalInfo(long contentID, long timeRemaining, long viewsRemaining, boolean isUnlimited) {
		mContentID = contentID;
		mTimeRemaining = timeRemaining;
		mViewsRemaining = viewsRemaining;
		mIsUnlimited = isUnlimited;
	}
	
	public long getContentID() {
		return mContentID;
	}
	
	public long getTimeRemaining() {
		return mTimeRemaining;
	}
	
	public long getViewsRemaining() {
		return mViewsRemaining;
	}
	
	public boolean checkIsUnlimited() {
		return mIsUnlimited;
	}
}
