/*
 * Answers WebView requests for device facts and drives the vibrator. getInfo maps a numeric info
 * type to a one-key JSON string, logs it and passes it to the page's Device.cbGetInfo callback.
 * vibrate and cancelVibrate share the Vibrator service fetched once in the constructor.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DeviceUtil;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.WebViewUtil;

/**
 * 设备相关
 */
public class DeviceCallback extends BaseCallback {

	private static final String TAG = "DeviceCallBack";

	private Vibrator mVibrator;

	public DeviceCallback(Context inContext, WebView inCurrentWebView) {
		super(inContext, inCurrentWebView);

		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/** 获取设备信息。 */
	public void getInfo(String inInfoType) {
		String returnString = "";
		DeviceUtil device = new DeviceUtil(context);
		// inInfoType must be a decimal integer string, or parseInt throws NumberFormatException.
		// Types 3, 4, 5 and any value outside 0 to 20 set nothing, so returnString stays empty.
		switch (Integer.parseInt(inInfoType)) {
		case 0:
		case 1: // 操作系统：
			// Element 1 of getVersion() follows "Android" with no space, so a value of "9" gives
			// {"os": "Android9"}.
			returnString = "{\"os\": \"Android"
					+ DeviceUtil.getVersion()[1] + "\"}";
			break;
		case 2: // 设备生产商：
			returnString = "{\"manufacturer\": \"" + Build.MANUFACTURER + "\"}";
			break;
		case 3:
			break;
		case 4:
			break;
		case 5:
			break;
		case 6: // IMEI
		case 7:
		case 8: // IMEI
		case 9:
		case 10:
			// Types 6 to 10 all report the same getDeviceToken() value under the key imei, which
			// type 11 reports under deviceToken.
			returnString = "{\"imei\": \"" + DeviceUtil.getDeviceToken() + "\"}";
			break;
		case 11: // UUID：
			returnString = "{\"deviceToken\": \"" + DeviceUtil.getDeviceToken()
					+ "\"}";
			break;
		case 12:
		case 13:
		case 14:
		case 15:
			returnString = "{\"version\" : \"" + device.getAppVersion() + "\"}";
			break;
		case 16: // 设备的宽度（pixel）：
			returnString = "{\"width\" : \"" + device.getDeviceWidth() + "\"}";
			break;
		case 17: // 设备的高度（pixel）：
			returnString = "{\"height\" : \"" + device.getDeviceHeight() + "\"}";
			break;
		case 18: // SIM卡序列号
			returnString = "{\"simSerialNum\" : \"" + device.getSimSerialNum()
					+ "\"}";
			break;
		case 19: // 应用的版本名称
			returnString = "{\"versionName\" : \"" + device.getAppVersionName()
					+ "\"}";
			break;
		case 20: // 应用标识
			returnString = "{\"c_id\" : \"" + Constants.C_ID + "\"}";
			break;
		}
		LogUtil.d(TAG, "Return Device Info :" + returnString);
		// The JSON goes into the script as a single-quoted third argument after the fixed 0 and 1.
		// An unmatched type still calls back, with an empty string.
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
				+ "Device.cbGetInfo(0,1,'" + returnString + "')", currentWebView);
	}

	/** 停止震动。 */
	public void cancelVibrate() {
		mVibrator.cancel();
	}

	/** 震动。 */
	public void vibrate(long milliseconds) {
		mVibrator.vibrate(milliseconds);
	}
}
