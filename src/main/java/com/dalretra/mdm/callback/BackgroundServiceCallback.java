package com.dalretra.mdm.callback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dalretra.mdm.service.BackgroundService;

import java.util.Calendar;
import java.util.Date;

/**
 * 应用后台服务扩展桥;
 */
public class BackgroundServiceCallback extends BaseCallback {
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    private Intent mIntent;
    
    public BackgroundServiceCallback(Context context, WebView currentWebView) {
        super(context, currentWebView);

        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 启动后台服务;<br>
     * 
     * @param userId
     * @param userToken
     * @param uploadPoolTime
     */
    public void start(String userId,String userToken,long uploadPoolTime) {
        mIntent = new Intent(context,BackgroundService.class);
        mIntent.putExtra("userId", userId);
        mIntent.putExtra("userToken", userToken);
        mIntent.putExtra("uploadPoolTime", uploadPoolTime);
        
        // Request code 0 and the same service intent give the same PendingIntent each time, so the
        // cancel below clears any earlier schedule first; FLAG_UPDATE_CURRENT puts the new extras in it.
        mPendingIntent = PendingIntent.getService(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Date date = Calendar.getInstance().getTime();
        mAlarmManager.cancel(mPendingIntent);
        // The first run is immediate; it then repeats every uploadPoolTime milliseconds.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, date.getTime(), uploadPoolTime, mPendingIntent);
    }

    /**
     * 停止后台服务;
     */
    public void stop() {
        // Cancels the repeating alarm set in start (the same request code and service intent match
        // it), then stops the running service.
        mAlarmManager.cancel(PendingIntent.getService(context, 0, new Intent(context, BackgroundService.class), 0));
        context.stopService(new Intent(context, BackgroundService.class));
    }
}
