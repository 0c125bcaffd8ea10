/*
 * Handler bound to the main looper, so other code can post to it from any thread and the dialogs
 * and toasts it shows run on the UI thread. Code 1 shows a toast or a cancelable progress dialog,
 * chosen by the "type" entry in the message data. Code 2 dismisses that dialog, code 4 also
 * finishes the activity, and code 7 shows a one-button alert. It holds at most one progress dialog
 * at a time.
 */
package com.dalretra.mdm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dalretra.mdm.callback.WebViewHolder;

/**
 * 窗口消息处理，运行在主线程：1 Toast/进度框，2 关闭进度框，4 退出，7 Alert
 */
public class MessageHandler extends Handler {

	private Context mContext;
	private WebViewHolder mWebViewHolder;
	/**
	 * Held so a later close message can dismiss it, and null when none is showing.
	 */
	private ProgressDialog mProgressDialog;

	public MessageHandler(Context context, WebViewHolder webViewHolder) {
		super(Looper.getMainLooper());
		mContext = context;
		mWebViewHolder = webViewHolder;
	}

	/** 关闭进度框 */
	public void sendCloseDialogMsg() {
		sendEmptyMessage(Constants.CLOSE_DIALOG_MESSAGE);
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		switch (msg.what) {
		case Constants.OPEN_DIALOG_MESSAGE:
			// type 为 "1" 时显示进度框，直到 closeToast 或返回键；否则显示 Toast
			String message = data.getString(Constants.DIALOG_MSG);
			if ("1".equals(data.getString(Constants.DIALOG_TYPE))) {
				// Any earlier progress dialog is dismissed first, so a second show does not leave
				// the first one on screen.
				closeDialog();
				mProgressDialog = ProgressDialog.show(mContext, null, message, true, true);
			} else {
				// A duration above 2000 ms gives LENGTH_LONG, so 3000 is long while 2000 or a
				// missing value (0) is short.
				int duration = data.getInt(Constants.DIALOG_DURATION) > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
				Toast.makeText(mContext, message, duration).show();
			}
			break;
		case Constants.CLOSE_DIALOG_MESSAGE:
			closeDialog();
			break;
		case Constants.CLOSE_MDM_MESSAGE:
			closeDialog();
			((Activity) mContext).finish();
			break;
		case Constants.ALERT_DIALOG_MEESAGE:
			new AlertDialog.Builder(mContext).setTitle(data.getString(Constants.ALERT_DIALOG_TITLE))
					.setMessage(data.getString(Constants.ALERT_DIALOG_MESSAGE))
					.setPositiveButton(data.getString(Constants.ALERT_DIALOG_BUTTON), null).create().show();
			break;
		default:
			break;
		}
	}

	private void closeDialog() {
		// The null check makes repeated close messages harmless.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
