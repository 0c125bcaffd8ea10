/*
 * Starts the system camera to take a photo into a newly created file under DCIM/Camera. Before the
 * camera activity starts, the file's path is recorded in the static CAMERA_CAPTURE_SAVE_PATH. When
 * external storage is unavailable, a long toast is shown instead.
 */
package com.dalretra.mdm.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.mdm.util.StringUtil;

import java.io.File;

/**
 * 摄像头
 */
public class CameraCallback extends BaseCallback {

	/** 相机拍摄照片存放路径 */
	public static String CAMERA_CAPTURE_SAVE_PATH = "";

	public CameraCallback(Context inContext, WebView inCurrentWebView) {
		super(inContext, inCurrentWebView);
	}

	/** 打开摄像头 */
	public void open() {

		// 首先要判断外存卡是否存在
		if (SDCardUtil.isAvailable()) {

			File imgFloder = FileUtils.createDir("/DCIM/Camera");
			File saveFile = FileUtils
					.createNewFile(imgFloder, StringUtil.generatePhotoFileName());
			// The field is static and is set before the activity starts, so each call to open
			// replaces the path from the previous capture.
			CAMERA_CAPTURE_SAVE_PATH = saveFile.getPath();
			// The context must be an Activity, because startActivityForResult is called on it
			// after a cast; EXTRA_OUTPUT makes the camera write the full image to saveFile.
			Intent intent = new Intent();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			((Activity) context).startActivityForResult(intent, Constants.OPEN_CAMERA_REQUEST_CODE);
		} else {
			// The message is looked up by the resource name sdcard_not_found through
			// ResourcesUtil, not by a compiled resource id.
			Toast.makeText(
					context,
					context.getResources().getString(
							ResourcesUtil
									.getStringResIndentifier("sdcard_not_found")),
					Toast.LENGTH_LONG).show();
		}

	}
}
