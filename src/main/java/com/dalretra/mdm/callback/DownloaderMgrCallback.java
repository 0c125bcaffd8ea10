/*
 * Manages download tasks requested from a WebView page and tracks them in two static maps shared
 * by all instances: taskMap by the caller's opCode and urlTaskMap by URL. createDownloader must
 * run first. It checks storage and network, always creates and registers a DownloadAsyncTask, and
 * reports a result code to the page. download starts the task registered for an opCode unless an
 * unfinished task already holds that URL. clearTask cancels the task held for a URL and drops its
 * entry.
 */
package com.dalretra.mdm.callback;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dalretra.mdm.download.DownloadAsyncTask;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DialogUtil;
import com.dalretra.mdm.util.NetUtils;
import com.dalretra.mdm.util.ResourcesUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.util.HashMap;
import java.util.Map;

/** 下载器相关。 */
@SuppressLint("UseSparseArrays")
public class DownloaderMgrCallback extends BaseCallback {

	private WebViewHolder mWebViewHolder;

	public DownloaderMgrCallback(Context context, WebViewHolder inWebViewHolder) {
		super(context, inWebViewHolder.GetWebView());
		mWebViewHolder = inWebViewHolder;
	}

	/**
	 * Because these maps are static, tasks outlive the instance that created them; a second
	 * createDownloader with the same opCode replaces the earlier task.
	 */
	private static Map<Integer, DownloadAsyncTask> taskMap = new HashMap<Integer, DownloadAsyncTask>();
	private static Map<String, DownloadAsyncTask> urlTaskMap = new HashMap<String, DownloadAsyncTask>();

	public void createDownloader(int opCode) {
		// Result codes are 0 for ready, 1 for unmounted external storage and 2 for no network;
		// when both checks fail, the later network check wins and 2 is reported.
		int resultCode = 0;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTED)) {
			Toast.makeText(context, "SD卡不存在！无法完成下载操作!", Toast.LENGTH_SHORT).show();
			resultCode = 1;
		}
		if (!NetUtils.isNetworkAvailable(context)) {
			Dialog dialog = DialogUtil
					.getDialog(
							ResourcesUtil
									.getStringResIndentifier("network_error"),
							ResourcesUtil
									.getStringResIndentifier("exit_dialog_ok"),
							context).create();
			resultCode = 2;
			dialog.show();
		}
		Log.d("jackey_log", "opCode:" + opCode + " status:" + resultCode);
		DownloadAsyncTask task = new DownloadAsyncTask(mWebViewHolder);
		// The task is registered whatever resultCode turned out to be.
		taskMap.put(opCode, task);
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
				+ "DownloaderMgr.cbCreateDownloader('" + opCode + "',2,'"
				+ resultCode + "')", mWebViewHolder.GetWebView());
	}

	public void closeDownloader(int opCode) {
		DownloadAsyncTask task = taskMap.get(opCode);
		if (task != null) {
			Log.d("jackey_log", "closeDownloader - opCode:" + opCode);
			// Only the opCode entry is dropped; the task itself is neither cancelled nor removed
			// from urlTaskMap here.
			taskMap.remove(opCode);
		} else {
			Log.d("jackey_log", "closeDownloader - opCode:" + opCode
					+ " - 任务不存在");
		}
	}

	public void getInfo(String inUrl) {

	}

	public void download(int opCode, String inUrl, String inWriteTo,
			int inDownloadType) {
		Log.d("jackey_log", "opCode download:" + opCode + " url:" + inUrl);
		DownloadAsyncTask task = taskMap.get(opCode);
		DownloadAsyncTask urlTask = urlTaskMap.get(inUrl);
		// The request is ignored only while the URL's task is PENDING or RUNNING. The opCode's
		// task must also be unfinished, and an AsyncTask runs just once: execute on a RUNNING task
		// throws IllegalStateException.
		if (urlTask == null || urlTask.getStatus() == AsyncTask.Status.FINISHED) {
			if (task != null
					&& (task.getStatus() != AsyncTask.Status.FINISHED)) {
				urlTaskMap.put(inUrl, task);
				Log.d("jackey_log", "download is start - " + opCode);
				task.execute(inUrl, inWriteTo, String.valueOf(inDownloadType),
						String.valueOf(opCode));
			}
		}
	}

	public void clearTask(String inUrl) {
		synchronized (DownloaderMgrCallback.class) {
			// Removing the URL entry lets a later download for the same URL proceed.
			DownloadAsyncTask task = urlTaskMap.get(inUrl);
			if (task != null) {
				Log.d("jackey_log", "clearTask - inUrl:" + inUrl);
				urlTaskMap.remove(inUrl);
				task.cancelTask();
			}
		}
	}
}
