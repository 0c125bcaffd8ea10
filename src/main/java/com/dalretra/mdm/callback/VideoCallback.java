/*
 * Starts video activities. pick opens a chooser for any video content, and startRecord opens
 * camera capture. Both run for a result, which comes back to the Activity under their request
 * codes. play opens a viewer for a URL. getRealPathFromUri maps a content URI to a file path
 * through the MediaStore DATA column. Every method except play casts the context to Activity.
 */
package com.dalretra.mdm.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;

/**
 * 视频播放
 */
public class VideoCallback extends BaseCallback {
	
	private static final String TAG = "TmbVideo";
	

	public VideoCallback(Context context) {
		super(context);
	}

	public VideoCallback(Context context, WebView webView) {
		super(context, webView);
	}
	
	/**
	 * Returns null for a null URI, a null cursor or an empty result. managedQuery leaves the
	 * cursor to the Activity, so it is not closed here.
	 */
	public String getRealPathFromUri(Uri contentUri) {
	        String res = null;

	        if(contentUri != null){
	            String[] proj = { MediaStore.Video.Media.DATA };
	            Cursor cursor = ((Activity)context).managedQuery(contentUri, proj, null, null, null);
	            if (cursor != null && cursor.moveToFirst()) {
	                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
	                res = cursor.getString(column_index);
	            }
	        }

	        return res;
	}
	
	/**
	 * 从SD本地视频库中挑选视频
	 */
	public void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*"); //设置显示任何上面可识别的视频
        // A null title lets the system pick the chooser's heading.
        Intent wrapperIntent = Intent.createChooser(intent, null);
        ((Activity)context).startActivityForResult(wrapperIntent, Constants.OPEN_VIDEO_REQUEST_CODE);
	}
	
	/**
	 * 播放视频
	 * @param inUrl 视频地址
	 */
	public void play(String inUrl) {
		if(TextUtils.isEmpty(inUrl)) {
			LogUtil.e(TAG, "播放地址为空！");
			return;
		}

		if(inUrl.startsWith("/")){
			inUrl = "file://"+inUrl;
		}
		
		LogUtil.d(TAG, "播放地址 : " + inUrl);

		Intent intent = new Intent(Intent.ACTION_VIEW);  
		// The MIME type is always video/mp4, whatever the file's extension.
		intent.setDataAndType(Uri.parse(inUrl), "video/mp4");  
		context.startActivity(intent);
	}
	
	/**
	 * 开始录制视频
	 */
	public void startRecord() {
		LogUtil.i(TAG, "开始录制视频...");
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		((Activity)context).startActivityForResult(intent, Constants.VIDEO_RECORDING);
	}

}
