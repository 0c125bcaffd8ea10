/*
 * Builds an AlertDialog.Builder whose title and single positive button come from string resource
 * IDs; clicking the button only dismisses the dialog. The caller still calls show() or create().
 */
package com.dalretra.mdm.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogUtil {

	public static AlertDialog.Builder getDialog(int titlt, int positiveBtnTxt, Context context){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(StringUtil.getStrByResourceId(titlt, context));
		dialog.setPositiveButton(StringUtil.getStrByResourceId(positiveBtnTxt, context),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
		return dialog;
		
	}
}
