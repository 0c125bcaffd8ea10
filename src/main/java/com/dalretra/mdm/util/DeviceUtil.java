/*
 * Static and instance helpers for device data: package presence, device ID tokens, kernel and
 * build strings, app version, screen size and SIM serial. Static methods read a static Context
 * that is set by the constructor or by initMContext, so one of them has to run before calls such
 * as appHasInstalled or getDeviceToken(). The constructor also caches an Activity's display
 * metrics, which the width and height getters read.
 */
package com.dalretra.mdm.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * 获取设备的基本信息  如 设备令牌，SDK版本，设备宽高等
 * @public
 */
public final class DeviceUtil {
	private static String TAG = DeviceUtil.class.getSimpleName();
	/**
	 * Shared by every instance; each new DeviceUtil or initMContext call replaces it.
	 */
	private static Context mContext;
	private DisplayMetrics dm;

	/**
	 * ctx must be an Activity, or the cast throws ClassCastException.
	 */
	public DeviceUtil(Context ctx) {
		dm = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mContext = ctx;
	}

	/**
	 * True when the package manager knows the name; NameNotFoundException maps to false.
	 */
	public static boolean appHasInstalled(String pkg) {
		PackageInfo packageInfo;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		return packageInfo != null;
	}

	/**
	 * 返回设备ID，获取不到时返回空字符串
	 */
	public static String getDeviceToken() {
		// "unknown" survives only if an exception is thrown before an assignment. A null manager
		// or null ID gives "".
		String result = "unknown";
		try {
			TelephonyManager teleManager = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (teleManager != null && teleManager.getDeviceId() != null) {
				result = teleManager.getDeviceId();
			} else {
				result = "";
			}
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * 返回设备ID，获取不到时返回随机UUID，出现异常时返回"unknown"
	 */
	public static String getDeviceToken(Context context) {
		String deviceToken = "";
		try {
			TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (teleManager != null && teleManager.getDeviceId() != null) {
				deviceToken = teleManager.getDeviceId();
			}
			// An empty ID, or the literal "unknown", is replaced by a fresh random UUID, so in
			// that case each call returns a different value. Any exception gives "unknown".
			if (TextUtils.isEmpty(deviceToken) || "unknown".equals(deviceToken)) {
				deviceToken = getMyUUID();
			}
		} catch (Exception e) {
			e.printStackTrace();
			deviceToken = "unknown";
		}
		return deviceToken;
	}

	private static String getMyUUID() {
		UUID uuid = UUID.randomUUID();
		String m_szUniqueID = uuid.toString();
		return m_szUniqueID;
	}

	public static String[] getVersion() {
		// Slots are {kernel, release, model, display}. An IOException leaves all four as the
		// string "null", the Build fields included, because they are set only after the file is
		// read.
		String[] version = { "null", "null", "null", "null" };
		String str = "/proc/version";
		String[] words;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(str), 8192);
			str = reader.readLine();
			// The third whitespace-separated word of /proc/version is the kernel version, e.g.
			// "Linux version 4.4.0 ..." gives "4.4.0".
			words = str.split("\\s+");
			version[0] = words[2];// KernelVersion
			reader.close();
			version[1] = Build.VERSION.RELEASE;// firmware版本号
			version[2] = Build.MODEL;// 型号
			version[3] = Build.DISPLAY;// 修改版本
		} catch (IOException e) {
		}
		return version;
	}
	
	/**
	 * 设置静态context
	 * @param context
	 */
	public static void initMContext(Context context){
		mContext = context;
	}

	public String getAppVersion() {
		PackageInfo packageInfo;
		String version = ""; // 版本
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			// versionCode as a decimal string, or "" on any failure.
			version = String.valueOf(packageInfo.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public String getAppVersionName() {
		PackageInfo packageInfo;
		String version = ""; // 版本
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			// String.valueOf turns a null versionName into "null".
			version = String.valueOf(packageInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取设备的高度
	 */
	public int getDeviceHeight() {
		// The pixel count, e.g. 1280 px at density 2.0 gives 1280.
		float px = dm.heightPixels;
		return (int) (px + 0.5f);
	}

	/**
	 * 获取设备宽度
	 */
	public int getDeviceWidth() {
		float px = dm.widthPixels;
		return (int) (px + 0.5f);
	}

	/**
	 * 获取手机的SIM卡序列号
	 */
	public String getSimSerialNum() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simSerialNum = telephonyManager.getSimSerialNumber();
		// A null or empty serial falls back to the static getDeviceToken(), which may itself
		// return "" or "unknown".
		if (TextUtils.isEmpty(simSerialNum)) {
			simSerialNum = getDeviceToken();
		}
		LogUtil.d(TAG, "Sim Serial Number:" + simSerialNum);
		return simSerialNum;
	}

}
