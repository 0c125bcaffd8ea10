package com.dalretra.mdm.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * 银联支付提示框
 */
public class UPPayUtils {

	public static void showAlertDlg(Context context, String title, String msg, String positiveText,
			OnClickListener positiveListener, String negativeText, OnClickListener negativeListener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener).create().show();
	}
}
