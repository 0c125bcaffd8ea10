package com.zalvomex.android.dtd.entity;

import java.util.HashMap;
import java.util.List;

/**
 * Video stream of a title, also used for the trick-play asset. Bitrate, width and height are
 * boxed, so null means not set.
 */
public class VideoAsset extends Asset{
	private String mFileName;
	private List<HashMap<String,String>> mParams;
	 /** System-bitrate attribute - Indicates the value for returning the total bandwidth
	  * required by the client's system, which includes all the audio and the video bandwidth.
	  * This required attribute is in units of bits-per-second, and includes encryption and network overhead when applicable.
	  * */
	private Integer mSystemBitrate;
	/** width attribute - The horizontal size of the resource, in pixels. 
	 * This attribute may be used with SMIL root element, the <region> element, the <video> element and the <textstream> element.
	 * */
	private Integer mWidth;
	/** height attribute - The vertical size of the resource, in pixels. 
	 * This attribute may be used with SMIL root element, the <region> element, the <video> element and the <textstream> element.
	 * */
	private Integer mHeight;
	
	public String getFileName(){
		return mFileName;
	}
	
	public void setFileName(String fileName){
		mFileName = fileName;
	}
	
	public List<HashMap<String,String>> getParams(){
		return mParams;
	}
	
	public void setParams(List<HashMap<String,String>> params){
		mParams = params;
	}

	/**
	 * Returns null until it is set, so callers must check before unboxing to int.
	 */
	public Integer getSystemBitrate(){
		return mSystemBitrate;
	}
	
	public void setSystemBitrate(Integer systemBitrate){
		mSystemBitrate = systemBitrate;
	}

	public Integer getWidth(){
		return mWidth;
	}
	
	public void setWidth(Integer width){
		mWidth = width;
	}
	
	public Integer getHeight(){
		return mHeight;
	}
	
	public void setHeight(Integer height){
		mHeight = height;
	}
}
