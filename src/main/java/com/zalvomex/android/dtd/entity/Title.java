/*
 * Describes one title with its video, trick-play, audio and subtext assets, name, tokens, content
 * ID, header bytes and download progress. It is an Observable: setStatus notifies observers when
 * the status changes, and setDownloadProgress with notify true makes the next setStatus notify
 * once with the PROGRESS argument even if the status is unchanged. Two titles are equal when they
 * share a nonzero content ID, and hashCode is built from that ID.
 */
package com.zalvomex.android.dtd.entity;

import com.zalvomex.android.dtd.download.AndroidDTDConstants;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class Title extends Observable{
	
	private VideoAsset mVideoAsset = null;
	private VideoAsset mTrickPlayAsset = null;
	private List<AudioAsset> mAudioAssets = null;
	private List<SubtextAsset> mSubtextAsset = null;
	private String mName;
	private String mTicketToken;
	private String mSmilToken;
	private long mContentID;
	private byte[] mIcpHeader;
	private int mStatus;
	private int UID; //A unique ID used to distinguish different titles with the same <meta> tag values
	
	// the download progress
	private long mTotalBytesDownloaded;
	private long mTotalLengthInBytes;
	/**
	 * Set by setDownloadProgress and cleared by setStatus once it has sent one notification.
	 */
	private boolean mNotifyProgress;

	public Title(String name, long contentID, byte[] icpHeader){
		this.mName = name;
		this.mContentID = contentID;
		// Copies the header so later writes to the caller's array leave this title unchanged; a
		// null header throws NullPointerException on reading its length.
		mIcpHeader = Arrays.copyOf(icpHeader, icpHeader.length);
		// Starts at -1, so the first setStatus with any other value notifies.
		mStatus = -1;
		mTotalBytesDownloaded = 0;
		mTotalLengthInBytes = 0;
		mNotifyProgress = false;
	}
	
	public int getUID() {
		return this.UID;
	}

	public void setUID(int UID) {
		this.UID = UID;
	}
	
	public VideoAsset getVideoAsset(){
		return mVideoAsset;
	}
	
	public void setVideoAsset(VideoAsset videoAsset){
		this.mVideoAsset = videoAsset;
	}
	
	public VideoAsset getTrickPlayAsset(){
		return mTrickPlayAsset;
	}
	
	public void setTrickPlayAsset(VideoAsset trickPlayAsset){
		this.mTrickPlayAsset = trickPlayAsset;
	}
	
	public List<AudioAsset> getAudioAssets(){
		return mAudioAssets;
	}
	
	public void setAudioAssets(List<AudioAsset> audioAssets){
		this.mAudioAssets = audioAssets;
	}
	
	public List<SubtextAsset> getSubtextAsset(){
		return mSubtextAsset;
	}
	
	public void setSubtextAsset(List<SubtextAsset> subtextAsset){
		this.mSubtextAsset = subtextAsset;
	}
	
	public String getName(){
		return mName;
	}
	
	public long getContentID(){
		return mContentID;
	}
	
	/**
	 * Returns the internal copy itself, so writing into it changes this title.
	 */
	public byte[] getIcpHeader() {
		return mIcpHeader;
	}

	@Override
	public boolean equals(Object o){
		boolean titleEquals = false;
		
		if(o!=null && o instanceof Title){
			if(this == o)
				titleEquals = true;
			else{
				Title title = (Title)o;
				if(this.mContentID!=0 && title.getContentID()!=0
						&&this.mContentID == title.getContentID()){
					titleEquals = true;
				}
				else
					titleEquals = false;
			}
		}
			
		return titleEquals;
	}
	
	/**
	 * Folds the high and low 32 bits together, e.g. ID 0x100000002 gives 1 ^ 2 = 3; equal titles
	 * share an ID and so a hash.
	 */
	@Override
	public int hashCode(){
		// from the content ID, as equals compares it
		return (int) (mContentID ^ (mContentID >>> 32));
	}
	
	/**
	 * Example: with status 2, setDownloadProgress(x, y, true) then setStatus(2) notifies with
	 * PROGRESS; a second setStatus(2) notifies nothing, while setStatus(3) notifies with null.
	 */
	public synchronized void setStatus(int status) {
    	// notify progress object so they can update their ui
		if (status != mStatus || mNotifyProgress) {
	    	mStatus = status;
	    	Integer arg = mNotifyProgress ? Integer.valueOf(AndroidDTDConstants.PROGRESS) : null;
	    	// Observable.notifyObservers does nothing unless the changed flag is set first.
	    	setChanged();
	    	notifyObservers(arg);
	    	mNotifyProgress = false;
		}
    }
	
    public synchronized int getStatus(){
    	return mStatus;
    }
    
    public String getSmilToken() {
		return mSmilToken;
	}

	public void setSmilToken(String mSmilToken) {
		this.mSmilToken = mSmilToken;
	}

	public String getTicketToken() {
		return mTicketToken;
	}

	public void setTicketToken(String mTicketToken) {
		this.mTicketToken = mTicketToken;
	}

	public long getCurrentSize() {
		return mTotalBytesDownloaded;
	}
	
	public long getTotalSize() {
		return mTotalLengthInBytes;
	}
	
	// helper method in order to update download progress
	public void setDownloadProgress(long currentSize, long totalSize, boolean notify) {
		mTotalBytesDownloaded = currentSize;
		mTotalLengthInBytes = totalSize;
		mNotifyProgress = notify;
	}
}
