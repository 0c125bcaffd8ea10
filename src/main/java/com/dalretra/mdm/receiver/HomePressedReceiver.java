package com.dalretra.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalretra.mdm.activity.BaseActivity;
import com.dalretra.mdm.view.VideoRelativeLayout;

public class HomePressedReceiver extends BroadcastReceiver {
    public static final String SHOW_NOTIFICATION_BAR = "show_notification_bar";
    public static final String HIDE_NOTIFICATION_BAR = "hide_notification_bar";
    final String homeKey = "homekey";
    public static final String REASON_KEY = "reason";
    public static final String RECENT_APPS = "recentapps";
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("jackey_log", "action:" + action);
        if (!SHOW_NOTIFICATION_BAR.equals(action) && !HIDE_NOTIFICATION_BAR.equals(action)
                && !Intent.ACTION_SCREEN_ON.equals(action) && !Intent.ACTION_SCREEN_OFF.equals(action)) {
            return;
        } else {
            BaseActivity baseActivity = (BaseActivity) context;
            if (action.equals(SHOW_NOTIFICATION_BAR)) {
                baseActivity.showNotificationBar(true);
            } else if (HIDE_NOTIFICATION_BAR.equals(action)) {
                baseActivity.showNotificationBar(false);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.d("jackey_log", "ACTION_SCREEN_ON");
                if (VideoRelativeLayout.isPauseing()) {
                    VideoRelativeLayout.play();
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Log.d("jackey_log", "ACTION_SCREEN_OFF");
                if (VideoRelativeLayout.isPlayering()) {
                    VideoRelativeLayout.pause();
                }
            }
        }
    }
}
