/*
 * Extends Asset with a language, its own file name, a reserved bandwidth and a list of string maps
 * as parameters, all plain fields read and written through accessors.
 */
package com.zalvomex.android.dtd.entity;

import java.util.HashMap;
import java.util.List;

public class SubtextAsset extends Asset{
	private String mLanguage;
	private String mFileName;
	/**
	 * Kept as the string passed in, with no parsing, unit or range check.
	 */
	private String mReservedBandwidth;
	private List<HashMap<String,String>> mParams;
	
	/**
	 * Stores the given list itself, not a copy, so later changes by the caller show through
	 * getParams.
	 */
	public SubtextAsset(String fileName, String language, String bandwidth, List<HashMap<String,String>> param){
		mFileName = fileName;
		mLanguage = language;
		mReservedBandwidth = bandwidth;
		mParams = param;
	}
	
	/**
	 * All fields stay null until set.
	 */
	public SubtextAsset(){
		
	}
	
	public String getFileName(){
		return mFileName;
	}
	
	public void setFileName(String fileName){
		mFileName = fileName;
	}
	
	public String getLanguage(){
		return mLanguage;
	}

	public void setLanguage(String language){
		mLanguage = language;
	}
	
	public List<HashMap<String,String>> getParams(){
		return mParams;
	}
	
	public void setParams(List<HashMap<String,String>> param){
		mParams = param;
	}
	
	public String getReservedBandwidth(){
		return mReservedBandwidth;
	}
	
	public void setReservedBandwidth(String bandwidth){
		mReservedBandwidth = bandwidth;
	}
}
