package com.dalretra.mdm.callback;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

	private boolean isAppStarted(String packageName) {
		try {
			ActivityManager localActivityManager = (ActivityManager) context
					.getSystemService("activity");
			Iterator localIterator = localActivityManager
					.getRunningAppProcesses().iterator();
			RunningAppProcessInfo localRunningAppProcessInfo;
			do {
				if (!localIterator.hasNext())
					return false;
				localRunningAppProcessInfo = (RunningAppProcessInfo) localIterator
						.next();
			} while (!localRunningAppProcessInfo.processName.equals(packageName));
			return true;
		} catch (SecurityException localSecurityException) {
			localSecurityException.printStackTrace();
		}
		return false;
	}

	public boolean StartWidgetResultCallback(String widgetId) {
		boolean bool = true;
		File localFile = new File(SDCardUtil.getWidgetIndexDir(widgetId));
		if (!localFile.exists()) {
			bool = false;
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
					+ "Widget.cbStartWidget(0,2,2)", currentWebView);
		} else {
			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
					+ "Widget.cbStartWidget(0,2,0)", currentWebView);
		}
		return bool;
	}

	private static String escapeJs(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r").replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	public void checkApkExist(String apkName) {
		if (apkName == null || "".equals(apkName)) {
			WebViewUtil
					.executeJS(Constants.JS_OBJECT_PREFIX
							+ "Widget.cbApkExist('" + escapeJs(apkName) + "', 0 )",
							currentWebView);
		} else {
			try {
				context.getPackageManager().getApplicationInfo(apkName, 8192);
				WebViewUtil
						.executeJS(Constants.JS_OBJECT_PREFIX
								+ "Widget.cbApkExist('" + escapeJs(apkName) + "', 1 )",
								currentWebView);
			} catch (NameNotFoundException localNameNotFoundException) {
				WebViewUtil
						.executeJS(Constants.JS_OBJECT_PREFIX
								+ "Widget.cbApkExist('" + escapeJs(apkName) + "', 0 )",
								currentWebView);
			}
		}
	}

	public void checkAppStarted(String appName) {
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
		Intent localIntent = new Intent("android.intent.action.VIEW");
		localIntent.setDataAndType(Uri.fromFile(new File(appName)),
				"application/vnd.android.package-archive");
		context.startActivity(localIntent);
	}

	public void installWidget(String widgetId, String widgetPath) {
		zipObserver.unzipFile(StringUtil.handleBoxPath(widgetPath),
				SDCardUtil.getWidgetRootDir(widgetId));
	}

	public void isWidgetInstalled(String widgetId) {
		File localFile = new File(SDCardUtil.getWidgetIndexDir(widgetId));
		StringBuilder localStringBuilder = new StringBuilder()
				.append(Constants.JS_OBJECT_PREFIX)
				.append("Widget.cbIsWidgetInstalled(0,2,");
		int i = 0;
		if (localFile.exists())
			i = 1;
		WebViewUtil.executeJS(localStringBuilder.append(i).append(")")
				.toString(), currentWebView);
	}

	public void loadApp(String appName) {
		Intent localIntent1 = new Intent("android.intent.action.MAIN", null);
		localIntent1.addCategory("android.intent.category.LAUNCHER");
		Iterator localIterator = context.getPackageManager()
				.queryIntentActivities(localIntent1, 0).iterator();
		while (true) {
			if (!localIterator.hasNext())
				return;
			ResolveInfo localResolveInfo = (ResolveInfo) localIterator.next();
			String str = localResolveInfo.activityInfo.packageName;
			if (TextUtils.isEmpty(appName)) {
				continue;
			}
			if (!appName.equals(str)) {
				continue;
			}
			ComponentName localComponentName = new ComponentName(str,
					localResolveInfo.activityInfo.name);
			Intent localIntent2 = new Intent();
			localIntent2.setComponent(localComponentName);
			context.startActivity(localIntent2);
			return;
		}
	}

	public void loadApp(String action, String type, String data) {
		try {
			Intent localIntent = new Intent();
			localIntent.setAction(action);
			localIntent.setDataAndType(Uri.parse(data), type);
			context.startActivity(localIntent);
		} catch (Exception localException) {
			LogUtil.e(TAG, "No proper apps to found");
		}
	}

	public void removeWidget(String widgetId) {
		FileUtils.deleteDirectory(SDCardUtil.getWidgetRootDir(widgetId));
		StringBuilder localStringBuilder = new StringBuilder()
				.append(Constants.JS_OBJECT_PREFIX)
				.append("Widget.cbRemoveWidget(0,2,");
		int i = 0;
		WebViewUtil.executeJS(localStringBuilder.append(i).append(")")
				.toString(), currentWebView);
	}

	public void startWidget(String widgetName, int openSlide,
			String openSlideName, String openSlideUrl) {
		String widgetPath = SDCardUtil.getWidgetIndexDir(widgetName);

		Log.d("widget_log", "widgetName:" + widgetName + " animId:" + openSlide
				+ " callBack:" + openSlideName + " info:" + openSlideUrl);

		if (StartWidgetResultCallback(widgetName)) {
			String js = "javascript:openwin('"+escapeJs(widgetName)+"', '"+escapeJs(widgetPath)+"','10')";
			Log.d("widget_log", "js:" + js);
			WebViewUtil.executeJS(js, currentWebView);
		}

	}

	public void uninstallApk(String apkName) {
		try {
			Intent localIntent = new Intent("android.intent.action.DELETE",
					Uri.parse("package:" + apkName));
			context.startActivity(localIntent);
		} catch (Exception localException) {
		}
	}
}
