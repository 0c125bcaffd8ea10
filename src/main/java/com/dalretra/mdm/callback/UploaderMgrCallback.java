/*
 * Manages upload tasks keyed by an op code. createUploader builds a tmbUploader, stores it in
 * taskMap and calls the page's cbCreateUploader. uploadToast and uploadFile configure and start
 * the stored task, and closeUploader cancels it. createUploader must come first; other calls with
 * an unknown op code do nothing. Entries are never removed, and a repeated createUploader replaces
 * the entry for that code.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.upload.tmbUploader;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.NetUtils;
import com.dalretra.mdm.util.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

public class UploaderMgrCallback extends BaseCallback {

	private Map<Integer,tmbUploader> taskMap = new HashMap<Integer,tmbUploader>();
	public UploaderMgrCallback(Context context, WebView webView) {
		super(context, webView);
	}

	public void closeUploader(int inOpCode) {
		final tmbUploader uploader = taskMap.get(inOpCode);
		if(uploader!=null){
			uploader.cancel(true);
		}
	}
	
	public void closeUploader(String inOpCode) {
		// A non-numeric string throws NumberFormatException here.
		int opCode = Integer.valueOf(inOpCode);
		closeUploader(opCode);
	}
	
	public void createUploader(int inOpCode, String inFileTypes) {
		// Without a network, no task is stored and the page gets no cbCreateUploader call.
		if(NetUtils.isNetworkAvailable(context)){ // 判断网络是否可用
			tmbUploader uploaderTask = new tmbUploader(context, inOpCode, inFileTypes, currentWebView);
			taskMap.put(inOpCode, uploaderTask);
			// For op code 3 the script is the prefix followed by
			// "UploaderMgr.cbCreateUploader(3,2,0)".
			String script = Constants.JS_OBJECT_PREFIX + "UploaderMgr.cbCreateUploader(" + inOpCode + ",2,0)";
			WebViewUtil.executeJS(script, currentWebView);
		}
	}
	
	/**
	 * 上传文件
	 */
	public void uploadFile(int inOpCode, String inFilePath, String inInputName, String inCompress) {
		if(NetUtils.isNetworkAvailable(context)){ // 判断网络是否可用
			tmbUploader uploadTask = taskMap.get(inOpCode);
			if(uploadTask != null){
				uploadTask.setInputName(inInputName);
				uploadTask.setPath(inFilePath);
				uploadTask.execute();
			}
		}
	}
	
	/**
	 * 设置标题和消息内容
	 * @param inOpCode 操作代码
	 * @param uploadTitle 标题
	 * @param uploadMessage 消息
	 */
	public void uploadToast(int inOpCode, String uploadTitle, String uploadMessage) {
		tmbUploader uploadTask = taskMap.get(inOpCode);
		if(uploadTask != null){
			uploadTask.setUploadTitle(uploadTitle);
			uploadTask.setUploadMessage(uploadMessage);
		}
	}
}
