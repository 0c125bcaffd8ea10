/*
 * Exposes device and widget operations to the page in a WebView: checking whether packages are
 * installed or running, launching, installing and uninstalling apps, and installing, checking,
 * starting and removing widgets kept in per-widget directories. Most methods answer by running a
 * JavaScript callback on currentWebView whose last argument is a status code. Widget archives are
 * unpacked by a ZipObserver built from the same context and WebView. startWidget first reports
 * through StartWidgetResultCallback whether the widget's index exists, and opens the widget window
 * only when it does.
 */
package com.dalretra.mdm.callback;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.mdm.zip.ZipObserver;

import java.io.File;
import java.util.Iterator;

public class WidgetCallback extends BaseCallback {

	private static final String TAG = WidgetCallback.class.getSimpleName();
	private ZipObserver zipObserver;

	public WidgetCallback(Context context, WebView webView) {
		super(context, webView);
		zipObserver = new ZipObserver(context, webView);
	}

	/**
	 * Walks the running processes and returns true at the first one whose process name equals
	 * packageName exactly, so a process running under a different name does not count. It returns
	 * false when no process matches or when a SecurityException is thrown.
	 */
	private boolean isAppStarted(String packageName) {
		try {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService("activity");
			Iterator iterator = activityManager
					.getRunningAppProcesses().iterator();
			RunningAppProcessInfo processInfo;
			do {
				if (!iterator.hasNext())
					return false;
				processInfo = (RunningAppProcessInfo) iterator
						.next();
			} while (!processInfo.processName.equals(packageName));
			return true;
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reports cbStartWidget(0,2,2) when the widget's index file is missing and
	 * cbStartWidget(0,2,0) when it exists. The boolean it returns lets startWidget decide whether
	 * to open the widget.
	 */
	public boolean StartWidgetResultCallback(String widgetId) {
		boolean exists = true;
		File indexFile = new File(SDCardUtil.getWidgetIndexDir(widgetId));
		if (!indexFile.exists()) {
			exists = false;
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
					+ "Widget.cbStartWidget(0,2,2)", currentWebView);
		} else {
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
					+ "Widget.cbStartWidget(0,2,0)", currentWebView);
		}
		return exists;
	}

	/**
	 * Makes a value safe to embed inside a quoted JavaScript string literal. Backslashes are
	 * doubled first so that the escapes added afterwards are not doubled again; for example, it's
	 * becomes it\'s. U+2028 and U+2029 are escaped because JavaScript can treat them as line
	 * terminators inside a string literal. A null value is returned as null, and string
	 * concatenation then renders it as "null".
	 */
	private static String escapeJs(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r").replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	public void checkApkExist(String apkName) {
		// A null or empty name reports 0 without asking the PackageManager.
		if (apkName == null || "".equals(apkName)) {
			WebViewUtil
					.executeJS(Constants.JS_OBJECT_PREFIX
							+ "Widget.cbApkExist('" + escapeJs(apkName) + "', 0 )",
							currentWebView);
		} else {
			try {
				// GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept
				// their data. An unknown name throws NameNotFoundException, which reports 0 below.
				context.getPackageManager().getApplicationInfo(apkName, PackageManager.GET_UNINSTALLED_PACKAGES);
				WebViewUtil
						.executeJS(Constants.JS_OBJECT_PREFIX
								+ "Widget.cbApkExist('" + escapeJs(apkName) + "', 1 )",
								currentWebView);
			} catch (NameNotFoundException e) {
				WebViewUtil
						.executeJS(Constants.JS_OBJECT_PREFIX
								+ "Widget.cbApkExist('" + escapeJs(apkName) + "', 0 )",
								currentWebView);
			}
		}
	}

	public void checkAppStarted(String appName) {
		// Reports 1 when a process with exactly this name is running, and 0 otherwise.
		if (isAppStarted(appName))
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
					+ "Widget.cbcheckAppStarted('" + escapeJs(appName) + "',1)",
					currentWebView);
		else {
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
					+ "Widget.cbcheckAppStarted('" + escapeJs(appName) + "',0)",
					currentWebView);
		}
	}

	public void checkUpdate() {

	}

	public void finishWidget(String info) {
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Window.close(-1)",
				currentWebView);
	}

	public void getWidgetInfo(String info) {

	}

	public void installApp(String appName) {
		if (StringUtil.isBoxRoot(appName)) {

		}
		appName = StringUtil.handleBoxPath(appName);
		// A VIEW intent with the APK MIME type hands the file to the system package installer.
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(new File(appName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	public void installWidget(String widgetId, String widgetPath) {
		zipObserver.unzipFile(StringUtil.handleBoxPath(widgetPath),
				SDCardUtil.getWidgetRootDir(widgetId));
	}

	public void isWidgetInstalled(String widgetId) {
		// Reports 1 when the index file exists and 0 otherwise, for example
		// cbIsWidgetInstalled(0,2,1).
		File indexFile = new File(SDCardUtil.getWidgetIndexDir(widgetId));
		StringBuilder script = new StringBuilder()
				.append(Constants.JS_OBJECT_PREFIX)
				.append("Widget.cbIsWidgetInstalled(0,2,");
		int installed = 0;
		if (indexFile.exists())
			installed = 1;
		WebViewUtil.executeJS(script.append(installed).append(")")
				.toString(), currentWebView);
	}

	public void loadApp(String appName) {
		// Lists every launcher activity and starts the first one whose package equals appName. If
		// there is no match, or appName is empty, the loop runs out and the method returns without
		// doing anything.
		Intent launcherIntent = new Intent("android.intent.action.MAIN", null);
		launcherIntent.addCategory("android.intent.category.LAUNCHER");
		Iterator iterator = context.getPackageManager()
				.queryIntentActivities(launcherIntent, 0).iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
			String packageName = resolveInfo.activityInfo.packageName;
			if (TextUtils.isEmpty(appName)) {
				continue;
			}
			if (!appName.equals(packageName)) {
				continue;
			}
			// An explicit component starts exactly the matched launcher activity.
			ComponentName componentName = new ComponentName(packageName,
					resolveInfo.activityInfo.name);
			Intent intent = new Intent();
			intent.setComponent(componentName);
			context.startActivity(intent);
			return;
		}
	}

	public void loadApp(String action, String type, String data) {
		// Any exception, such as no activity resolving the intent, is only logged.
		try {
			Intent intent = new Intent();
			intent.setAction(action);
			intent.setDataAndType(Uri.parse(data), type);
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.e(TAG, "No proper apps to found");
		}
	}

	public void removeWidget(String widgetId) {
		// Deletes the widget's whole root directory, then always reports status 0.
		FileUtils.deleteDirectory(SDCardUtil.getWidgetRootDir(widgetId));
		StringBuilder script = new StringBuilder()
				.append(Constants.JS_OBJECT_PREFIX)
				.append("Widget.cbRemoveWidget(0,2,");
		int status = 0;
		WebViewUtil.executeJS(script.append(status).append(")")
				.toString(), currentWebView);
	}

	public void startWidget(String widgetName, int openSlide,
			String openSlideName, String openSlideUrl) {
		String widgetPath = SDCardUtil.getWidgetIndexDir(widgetName);

		// openSlide, openSlideName and openSlideUrl are only logged.
		Log.d("widget_log", "widgetName:" + widgetName + " animId:" + openSlide
				+ " callBack:" + openSlideName + " info:" + openSlideUrl);

		// When the index is missing, StartWidgetResultCallback has already reported the failure,
		// so no window is opened.
		if (StartWidgetResultCallback(widgetName)) {
			String js = "javascript:openwin('"+escapeJs(widgetName)+"', '"+escapeJs(widgetPath)+"','10')";
			Log.d("widget_log", "js:" + js);
			WebViewUtil.executeJS(js, currentWebView);
		}

	}

	public void uninstallApk(String apkName) {
		try {
			// A DELETE intent with a package: URI asks the system to show its uninstall dialog.
			// Any exception is swallowed.
			Intent intent = new Intent("android.intent.action.DELETE",
					Uri.parse("package:" + apkName));
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
