package com.sellara;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	/**
	 * Shows the string resource as a toast for the given Toast duration.
	 */
	public static void ToastText(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
