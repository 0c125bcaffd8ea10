/*
 * Mirrors one row of the smil table: the row id, the raw SMIL text and the local path column,
 * which stays null unless a constructor or the setter supplies it.
 */
package com.zalvomex.android.dtd.entity;

public class Smil {
	private String mSmilData;
	private int mId;
	private String mLocalSmilPath;
	
	public Smil(int id, String smilData){
		mId = id;
		mSmilData = smilData;
	}
	
	/**
	 * Leaves the id at 0 and both strings null.
	 */
	public Smil(){
		
	}
	
	public Smil(int id, String smilData, String localSmilPath){
		mId = id;
		mSmilData = smilData;
		mLocalSmilPath = localSmilPath;
	}
	
	public int getId(){
		return mId;
	}
		
	public String getSmilData(){
		return mSmilData;
	}
	
	public String getLocalSmilPath(){
		return mLocalSmilPath;
	}
	
	public void setLocalSmilPath(String localSmilPath){
		mLocalSmilPath = localSmilPath;
	}
}
