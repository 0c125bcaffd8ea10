/*
 * Holds everything about one window: its name, data type, url or folder, size and opening
 * animation, plus the views built for it and the popovers that belong to it. Fields are reached
 * through getters and setters whose In-prefixed names map to differently named fields, such as
 * getInAniId to AniId. Both constructors create an empty popover list, so getPopoverList returns
 * null only if setPopoverList is given null. The views, inType and inData start out null.
 */
package com.dalretra.mdm.model;

import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 封装了window的所有信息
 * 
 */
public class WebPageVO {

	/** 窗口名称 */
	private String WndName;
	/** 入 动画编号 */
	private int AniId;
	/** 入 数据 网址 或 文件夹 地址 */
	private String url;
	/** 入 数据 窗口的宽 */
	private int width;
	/** 入 数据 窗口的 高 */
	private int height;
	/** 入 数据 窗口的 动画时长 */
	private int AniDuration;

	/** 入 类型 */
	private int DataType;

	/**
	 * The getter returns this list itself, so changes made by callers show up here.
	 */
	private List<PopoverVO> popoverList;// 本web页面对应浮窗
	private WebView webView;
	
	private WebView headerWebView;
	private WebView footerWebView;
	private RelativeLayout relativeLayout;
	
	/**
	 * inType and inData are separate from DataType and have no constructor parameter; they are set
	 * only through their setters.
	 */
	private String inType; 
	private String inData; 

	public WebView getFooterWebView() {
		return footerWebView;
	}

	public WebView getHeaderWebView() {
		return headerWebView;
	}

	public int getHeight() {
		return height;
	}

	public int getInAniDuration() {
		return AniDuration;
	}

	public int getInAniId() {
		return AniId;
	}

	public String getInData() {
		return inData;
	}

	/**
	 * Returns the int DataType field, not the String inType.
	 */
	public int getInDataType() {
		return DataType;
	}

	public String getInType() {
		return inType;
	}

	public String getInWndName() {
		return WndName;
	}

	public List<PopoverVO> getPopoverList() {
		return popoverList;
	}

	public RelativeLayout getRelativeLayout() {
		return relativeLayout;
	}

	public String getUrl() {
		return url;
	}

	public WebView getWebView() {
		return webView;
	}

	public int getWidth() {
		return width;
	}

	public void setFooterWebView(WebView footerWebView) {
		this.footerWebView = footerWebView;
	}

	public void setHeaderWebView(WebView headerWebView) {
		this.headerWebView = headerWebView;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setInAniDuration(int inAniDuration) {
		this.AniDuration = inAniDuration;
	}

	public void setInAniId(int inAniId) {
		this.AniId = inAniId;
	}

	public void setInData(String inData) {
		this.inData = inData;
	}

	public void setInDataType(int inDataType) {
		this.DataType = inDataType;
	}

	public void setInType(String inType) {
		this.inType = inType;
	}

	public void setInWndName(String inWndName) {
		this.WndName = inWndName;
	}

	public void setPopoverList(List<PopoverVO> popoverList) {
		this.popoverList = popoverList;
	}

	public void setRelativeLayout(RelativeLayout relativeLayout) {
		this.relativeLayout = relativeLayout;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public WebPageVO() {
		popoverList = new LinkedList<PopoverVO>();
	}

	/**
	 * Leaves the views, inType and inData unset. The argument order differs from the field order:
	 * the data type comes before the url and the animation id after it.
	 */
	public WebPageVO(String inWndName, int inDataType, String inUrl,
			int inAniId, int inwidth, int inheight, int inAniDuration) {
		super();
		this.WndName = inWndName;
		this.DataType = inDataType;
		this.url = inUrl;
		this.AniId = inAniId;
		this.width = inwidth;
		this.height = inheight;
		this.AniDuration = inAniDuration;
		popoverList = new LinkedList<PopoverVO>();
	}


}
