package com.dalretra.mdm.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 带提示文字的等待框
 */
public class MDMDialog extends ProgressDialog {

	public MDMDialog(Context context, String msg) {
		super(context);
		setMessage(msg);
		setCancelable(true);
	}
}
