package com.dalretra.mdm.callback;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants2;

public class TmbDateTimeCallback extends BaseCallback {

	public TmbDateTimeCallback (Context context, WebView webView) {
		super(context, webView);
	}
	
	public void openDatePicker(int inYear, int inMonth, int inDay)
	{
		if (inYear <= 0 || inMonth <= 0 || inMonth > 12 || inDay <= 0 || inDay > 31) return;
		
		// 保存年、月、日
		Constants2.YEAR = inYear;
		Constants2.MONTH = inMonth -1;
		Constants2.DAY_OF_MONTH = inDay;

		((Activity) context).showDialog(1);
	}
	
	
	public void openTimePicker(int inHour, int inMinute) {
		if (inHour < 0 || inHour > 24 || inMinute < 0 || inMinute > 60) return;
		
		// 保存小时、分钟
		Constants2.HOUR_OF_DAY = inHour;
		Constants2.MINUTE = inMinute;
		
		((Activity) context).showDialog(2);
	}
}
