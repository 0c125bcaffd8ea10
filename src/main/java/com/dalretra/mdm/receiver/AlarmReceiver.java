package com.dalretra.mdm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalretra.mdm.activity.MDMActivity;
import com.dalretra.mdm.callback.AudioCallback;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    
    private static final String TAG = AlarmReceiver.class.getSimpleName();
    private AudioCallback audioCallback;
    @Override
    public void onReceive(Context context, Intent intent) {	
        audioCallback = new AudioCallback(context);
        if (!"com.tmeobi.mdm.set_alarm_time".equals(intent.getAction())) {
            
        }
        if (Constants.ALARM_REPEAT_TIME == intent.getIntExtra("alarmType", 0)) {
            String start_time = intent.getStringExtra("startTime");
            String end_time = intent.getStringExtra("endTime");
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            String currentDate = dateFormat.format(calendar.getTime());
            LogUtil.d(TAG, "循环提醒执行,start:" + start_time + ";end:" + end_time + ";currentDate:" + currentDate);
            // 循环时间不在当前时间中间，即不满足条件；常规(0)与唯一(2)提醒没有这个时间段
            if (currentDate.compareTo(start_time) < 0 || currentDate.compareTo(end_time) > 0) {
                return;
            }
        }
        audioCallback.playDefaultUri();
        Intent alarmIntent = new Intent(context, MDMActivity.class);
        alarmIntent.putExtra("alarmTrigger", "alarmTrigger");
        alarmIntent.putExtra("opCode", intent.getIntExtra("opCode", 0));
        alarmIntent.putExtra("alarmType", intent.getIntExtra("alarmType", 0));
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alarmIntent);
    }
}
