package com.dalretra.mdm.callback;

import android.content.Context;
import android.webkit.WebView;

public class UmengShareCallback extends BaseCallback {
	
	private String callbackUrl = "http://share.example/";
	Context ctx;

	public UmengShareCallback(Context context, WebView webView) {
		super(context, webView);
		ctx = context;
	}
	
	
	/**
	 * 分享图片
	 * @param desc 分享内容描述 
	 * @param imgUrl 分享图片地址
	 */
	public void toShareImg(String desc, String imgUrl){
		toShareImg(desc, imgUrl, false);
	}
	
	/**
	 * 分享图片
	 * @param desc 分享内容描述 
	 * @param imgUrl 分享图片地址
	 * @param showList 是否开启排版模式
	 */
	public void toShareImg(String desc, String imgUrl, boolean showList){
		toShareImg(desc, imgUrl, showList, null);
	}
	
	
	/**
	 * 分享图片
	 * @param desc 分享内容描述 
	 * @param imgUrl 分享图片地址
	 * @param showList 是否开启排版模式
	 * @param appID 应用ID，可为空
	 */
	public void toShareImg(final String desc, final String imgUrl, final boolean showList,final String appID){
	}
	
	private String appID;

}
