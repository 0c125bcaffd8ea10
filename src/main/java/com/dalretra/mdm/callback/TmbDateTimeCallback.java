/*
 * Checks a requested date or time, stores it in static Constants fields, and then asks the hosting
 * Activity to show the matching dialog. The context must be an Activity, or the cast throws.
 */
package com.dalretra.mdm.callback;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;

public class TmbDateTimeCallback extends BaseCallback {

	public TmbDateTimeCallback (Context context, WebView webView) {
		super(context, webView);
	}
	
	public void openDatePicker(int inYear, int inMonth, int inDay)
	{
		// Out-of-range input returns silently. The day is only checked against 1..31, so 2/30
		// passes.
		if (inYear <= 0 || inMonth <= 0 || inMonth > 12 || inDay <= 0 || inDay > 31) return;
		
		// 保存年、月、日
		Constants.YEAR = inYear;
		// Stored zero-based, as Android date pickers expect: month 3 becomes 2.
		Constants.MONTH = inMonth -1;
		Constants.DAY_OF_MONTH = inDay;

		((Activity) context).showDialog(Constants.DATE_PICKER_DIALOG);
	}
	
	
	public void openTimePicker(int inHour, int inMinute) {
		// Accepts hours 0..24 and minutes 0..60 inclusive.
		if (inHour < 0 || inHour > 24 || inMinute < 0 || inMinute > 60) return;
		
		// 保存小时、分钟
		Constants.HOUR_OF_DAY = inHour;
		Constants.MINUTE = inMinute;
		
		((Activity) context).showDialog(Constants.TIME_PICKER_DIALOG);
	}
}
