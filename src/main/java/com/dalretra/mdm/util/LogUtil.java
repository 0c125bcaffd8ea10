/*
 * Thin static wrappers over android.util.Log at five levels that pass the tag and message through.
 */
package com.dalretra.mdm.util;

import android.util.Log;

/**
 * 日志工具，对 android.util.Log 的简单封装。
 * 不读取 Constants 或 PropertiesUtil，避免类初始化时的循环依赖。
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		// String.valueOf makes a null message print as "null" rather than reaching Log as null.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
