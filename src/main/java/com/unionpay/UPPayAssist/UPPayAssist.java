/*
 * Installs and launches a payment plugin app. installUPPayPlugin copies a bundled APK from assets
 * into app storage and opens the system package installer on it. startPay and test both call
 * startPayActivity and differ only in the UseTestMode flag. startPayActivity checks that the
 * plugin package is installed and that its first signing certificate matches an embedded string
 * before starting the plugin's pay activity. It returns PLUGIN_VALID or PLUGIN_NOT_FOUND.
 */
package com.unionpay.UPPayAssist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 通过此类调用银联支付插件进行支付
 * 需要添加apk包到assets目录
 */
public class UPPayAssist {

	// 插件未安装或签名不符
	public static final int PLUGIN_NOT_FOUND = -1;
	// 插件校验通过并已启动支付
	public static final int PLUGIN_VALID = 0;

	/**
	 * 安装插件
	 */
	public static boolean installUPPayPlugin(Context context) {
		// flag becomes true only after the installer intent is started. An IOException while
		// copying leaves it false.
		boolean flag = false;
		try {
			InputStream is = context.getAssets().open("UPPayPlugin.apk");
			FileOutputStream os = context.openFileOutput("UPPayPlugin.apk",
					Context.MODE_WORLD_READABLE);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, so the loop copies 1024-byte chunks until the
			// asset is used up.
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.close();
			is.close();
			String fileName = context.getFilesDir().getAbsolutePath();
			fileName += File.separator + "UPPayPlugin.apk";
			if (fileName != null) {
				Intent intent = new Intent();
				// ACTION_VIEW with the package-archive MIME type hands the copied file to the
				// system installer. Installation finishes outside this method, so true does not
				// mean the plugin is installed.
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file:" + fileName),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
				flag = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 开始银联支付
	 */
	public static int startPay(Activity activity, String serverTn,
                               String serverIn, String phoneMode) {
		return startPayActivity(activity, false, serverTn, serverIn, phoneMode);
	}

	/**
	 * 以测试模式调用支付插件
	 */
	public static int test(Activity activity, String serverTn,
                           String serverIn, String phoneMode) {
		return startPayActivity(activity, true, serverTn, serverIn, phoneMode);
	}

	/**
	 * 校验插件签名后调用支付插件进行支付
	 */
	private static int startPayActivity(Activity activity,
			boolean isTestMode, String serverTn, String serverIn,
			String phoneMode) {
		int ret = PLUGIN_NOT_FOUND;
		try {
			PackageManager pm = activity.getPackageManager();
			// Throws NameNotFoundException when the package is absent, and the empty catch turns
			// that into PLUGIN_NOT_FOUND.
			pm.getApplicationInfo("com.unionpay.uppay",PackageManager.GET_UNINSTALLED_PACKAGES);
			PackageInfo pi = pm.getPackageInfo("com.unionpay.uppay",PackageManager.GET_SIGNATURES | PackageManager.GET_PERMISSIONS); //得到PackageInfo
			// toCharsString renders the first signing certificate as hex characters, which is the
			// form compared against the joined segments below.
			String signature = pi.signatures[0].toCharsString();
			String[] strArr = new String[14];
			// ************处理分段数组***************
			// 处理第1段
			strArr[0] = "30820267308201d0a00302010202044";
			// 处理第2段
			strArr[1] = "ecb7d98300d06092a8";
			// 处理第3段
			strArr[2] = "64886f70d01010505003078310b30090603550";
			// 处理第4段
			strArr[3] = "406130238363111300f060355040813085";
			// 处理第5段
			strArr[4] = "368616e676";
			// 处理第6段
			strArr[5] = "861693111300f060355040713085368616e67686169311730";
			// 处理第7段
			strArr[6] = "15060355040a130e4368696e6120556e696f6e50617931173015060355040b130e4";
			// 处理第8段
			strArr[7] = "368696e612055";
			// 处理第9段
			strArr[8] = "6e696f6e5061793111300f06035504031308556e696f6e5061";
			// 处理第10段
			strArr[9] = "79301e170d3131313132323130343634385a170d333631313135313034";
			// 处理第11段
			strArr[10] = "3634385a3078310b300906035504061302383631";
			// 处理第12段
			strArr[11] = "11300f060355040813085368616e67686169311130";
			// 处理第13段
			strArr[12] = "0f060355040713085368616e676861693117";
			// 处理第14段
			strArr[13] = "3015060355040a130e4368696e6120556e696";
			// 第14段后半部分
			strArr[13] += "f6e50617931173015060355040b130e4368696e6120556e696";
			strArr[13] += "f6e5061793111300f06035504031308556e696f6e50617930819f300d060";
			strArr[13] += "92a864886f70d010101050003818d0030818902818100c42e6236d5054ffccaa";
			strArr[13] += "a430ecd929d562";
			strArr[13] += "b1ff56cef0e21c87260c63ce3ca868bf5974c14";
			strArr[13] += "d9255940da7b6cd07483f4b4243fd1825b2705";
			strArr[13] += "08eb9b5c67474d027fa03ce35109b11604083ab6bb4df2c46240f879f";
			strArr[13] += "8cc1d6ed5e1b2cc00489215aec3fc2eac008e767b0215981cb5e";
			strArr[13] += "e94ddc285669ec06b8a405dd4341eac4ea7030203010001300d06092a864886f70d010105050003818";
			strArr[13] += "1001a3e74c601e3beb1b7ae4f9ab2872a0aaf1dbc2cba89c7528cd";
			strArr[13] += "54aa526e7a37d8ba2311a1d3d2ab79b3fbeaf3ebb9e7da9e7cdd9be1ae5a53595f47";
			strArr[13] += "b1fdf62b0f540fca5458b063af9354925a6c3505a18ff164b6b195f6e517eaee1fb783";
			strArr[13] += "64c2f89fdffa16729c9779f99562bc189d2ce4722ba0faedb11aa22d0d9db228fda";
			String temp = "";
			// Joining the 14 segments in index order rebuilds the expected signature. The
			// comparison uses equals on the whole string, so every segment and its order must stay
			// exact for a match.
			for (int i = 0; i < strArr.length; i++) {
				temp += strArr[i];
			}
			if (null != signature && signature.equals(temp)) {
				// 插件签名校验通过,启动支付
				Bundle bundle = new Bundle();
				bundle.putBoolean("UseTestMode", isTestMode);
				// The keys do not follow the parameter names: serverTn goes under SpId, serverIn
				// under SysProvide and phoneMode under PayData.
				bundle.putString("SpId", serverTn);
				bundle.putString("SysProvide", serverIn);
				bundle.putString("PayData", phoneMode);
				bundle.putString("SecurityChipType", null);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClassName("com.unionpay.uppay",
						"com.unionpay.uppay.PayActivity");
				activity.startActivity(intent);
				// Set only after startActivity returns. The payment outcome itself is not reported
				// through this return value.
				ret = PLUGIN_VALID;
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return ret;
	}

}
