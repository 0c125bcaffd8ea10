/*
 * Opens the ZXing CaptureActivity for a result, but only when the scanner module key property is
 * non-empty. The scan result arrives in the hosting Activity's onActivityResult under
 * OPEN_SCANNER_REQUEST_CODE.
 */
package com.dalretra.mdm.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.zxing.client.android.CaptureActivity;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.PropertiesUtil;

public class TmbScannerCallback extends BaseCallback {

	public TmbScannerCallback (Context context, WebView webView) {
		super(context, webView);
	}
	
	/**
	 * 打开二维码扫描窗口
	 */
	public void open() {
		// With no key, nothing happens and the page gets no callback.
		if (!TextUtils.isEmpty(PropertiesUtil.readValue("module_scanner_module_key"))) {
			Intent intent = new Intent(context, CaptureActivity.class);
			((Activity)context).startActivityForResult(intent, Constants.OPEN_SCANNER_REQUEST_CODE);
		}
	}

}
