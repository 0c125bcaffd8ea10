/*
 * Extends Asset for an audio track with a language, its own file name and a list of string maps as
 * parameters, filled through the constructor or the setters.
 */
package com.zalvomex.android.dtd.entity;

import java.util.HashMap;
import java.util.List;

public class AudioAsset extends Asset{
	private String mLanguage;
	private String mFileName;
	/**
	 * Assigned as passed, with no copy, so the caller and this object share one list.
	 */
	private List<HashMap<String,String>> mParams;
	
	public AudioAsset(String filename, String language){
		mFileName = filename;
		mLanguage = language;
	}
	
	/**
	 * Leaves every field null until the setters fill them.
	 */
	public AudioAsset(){

	}
	
	public String getFileName(){
		return mFileName;
	}
	
	public void setFileName(String filename){
		mFileName = filename;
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
	
	public void setParams(List<HashMap<String,String>> params){
		mParams = params;
	}
	
	
}
