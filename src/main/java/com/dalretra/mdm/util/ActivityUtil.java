/*
 * Runs a Runnable on the main thread from any Context.
 */
package com.dalretra.mdm.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Activity 工具
 */
public class ActivityUtil {

	/** 在UI线程中执行：Activity 用 runOnUiThread，其他 Context 投递到主线程 */
	public static void runOnUIThread(Context context, Runnable runnable) {
		// runOnUiThread runs the task at once when already on the UI thread, while the Handler
		// post always queues it.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(runnable);
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}
}
