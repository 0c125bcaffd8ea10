/*
 * Holds one chapter's name, integer time and icon text, set field by field as the chapter XML is
 * read.
 */
package com.zalvomex.android.playerpack.reference.player.chapters;

public class Chapter {

	private String mName;
	private int mTime;
	private String mIcon;
	
	public String getIcon() {
		return mIcon;
	}

	public String getName() {
		return mName;
	}

	public int getTime() {
		return mTime;
	}

	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public void setTime(int mTime) {
		this.mTime = mTime;
	}
	/**
	 * Integer.parseInt throws NumberFormatException for text such as "1.5", empty or null, and
	 * mTime then keeps its old value.
	 */
	public void setTime(String time) {
		this.mTime = Integer.parseInt(time);
	}

}
