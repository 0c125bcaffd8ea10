/*
 * Schedules and cancels broadcast alarms of three kinds: fixed time with an optional repeat
 * interval, repeat with a start and end time, and one-shot. Each set method takes a fresh request
 * code from count, builds the matching broadcast intent into mPendingIntent, stores the code in
 * the alarmContent preferences under a key that joins its arguments with underscores, and then
 * calls setAlarm, which reads mPendingIntent. Each cancel method rebuilds that key, looks up the
 * stored code, rebuilds the PendingIntent and cancels it. For this reason the wrap call must come
 * before setAlarm or cancel, and a cancel must get the same arguments that the set call got.
 */
package com.dalretra.mdm.callback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.dalretra.mdm.component.AlarmPreference;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 应用闹铃扩展桥;
 */
public class AlarmCallback extends BaseCallback {
    private static final String TAG = AlarmCallback.class.getSimpleName();

    private AlarmManager mAlarmManager;
    /**
     * Set by the most recent wrap call; setAlarm and the cancel methods act on whatever it holds
     * at that moment.
     */
    private PendingIntent mPendingIntent;
    private Intent mIntent;
    /**
     * Maps each alarm key to the request code it was set with.
     */
    private SharedPreferences mAlarmPreferences;
    /**
     * Request-code counter shared by all instances in this process. Each set call takes the next
     * value, so every alarm gets its own PendingIntent rather than updating an earlier one through
     * FLAG_UPDATE_CURRENT. A new process goes on from the highest request code stored.
     */
    private static int count = 0;

    public AlarmCallback(Context context, WebView currentWebView) {
        super(context, currentWebView);

        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmPreferences = context.getSharedPreferences("alarmContent", Context.MODE_PRIVATE);
        // Each stored value is cast to Integer. For example, stored codes 3 and 7 give count 7, so
        // the next set call uses 8.
        for (Object requestCode : mAlarmPreferences.getAll().values()) {
            count = Math.max(count, (Integer) requestCode);
        }
    }

    /**
     * Turns the time string into epoch milliseconds and schedules mPendingIntent with the given
     * AlarmManager type. On a ParseException only a log line is written and no alarm is scheduled,
     * although the set method has already stored the request code.
     */
    private void setAlarm(int type, String startExecTime, long intervalTime) {
        // Parsed in the device's default time zone; getTime then gives the trigger in milliseconds
        // since the epoch.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        Date date = null;
        try {
            date = format.parse(startExecTime);
            // A zero interval gives a single alarm; any other value repeats every intervalTime
            // milliseconds from the first trigger.
            if(intervalTime != 0) {
                mAlarmManager.setRepeating(type, date.getTime(), intervalTime, mPendingIntent);
            } else {
                mAlarmManager.set(type, date.getTime(), mPendingIntent);
            }
        } catch (ParseException e) {
            date = Calendar.getInstance().getTime();
            LogUtil.e(TAG, "解析时间出现错误, " + e.getMessage());
        }
    }
    
    /**
     * 封装闹铃常规型包装;
     *
     * @param requestCode
     * @param opCode
     * @param type
     * @param timeString
     * @param intervalTime
     */
    private void wrapFixedIntent(int requestCode, int opCode, int type, String timeString, long intervalTime) {
        // The three wrap methods share this action and differ in alarmType and extras, so the
        // broadcast carries everything the set call was given.
        mIntent = new Intent("com.tmeobi.mdm.set_alarm_time");
        mIntent.putExtra("opCode", opCode);
        mIntent.putExtra("type", type);
        mIntent.putExtra("startExecTime", timeString);
        mIntent.putExtra("intervalTime", intervalTime);
        mIntent.putExtra("alarmType", Constants.ALARM_FIXED_TIME);
        
        // PendingIntent matching ignores extras, so the same request code and action give the same
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras. cancel relies on this by
        // rebuilding the intent with the stored code.
        mPendingIntent = PendingIntent.getBroadcast(context, requestCode, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * 封装闹铃重复型包装;
     *
     * @param requestCode
     * @param opCode
     * @param type
     * @param timeString
     * @param intervalTime
     * @param startTime
     * @param endTime
     */
    private void wrapRepeatIntent(int requestCode, int opCode, int type, String timeString, long intervalTime, String startTime, String endTime) {
        mIntent = new Intent("com.tmeobi.mdm.set_alarm_time");
        mIntent.putExtra("opCode", opCode);
        mIntent.putExtra("type", type);
        mIntent.putExtra("startExecTime", timeString);
        mIntent.putExtra("intervalTime", intervalTime);
        mIntent.putExtra("alarmType", Constants.ALARM_REPEAT_TIME);
        mIntent.putExtra("startTime", startTime);
        mIntent.putExtra("endTime", endTime);
        
        mPendingIntent = PendingIntent.getBroadcast(context, requestCode, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * 封装闹铃唯一值型包装;
     *
     * @param requestCode
     * @param opCode
     * @param type
     * @param timeString
     */
    private void wrapUnique(int requestCode, int opCode, int type, String timeString) {
        // Carries no interval; setUnique passes 0 to setAlarm, so this alarm fires once.
        mIntent = new Intent("com.tmeobi.mdm.set_alarm_time");
        mIntent.putExtra("opCode", opCode);
        mIntent.putExtra("type", type);
        mIntent.putExtra("alarmType", Constants.ALARM_ONLY_ONCE);
        mIntent.putExtra("startExecTime", timeString);
        
        mPendingIntent = PendingIntent.getBroadcast(context, requestCode, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * 取消已经设置好的常规闹铃;
     *
     * @param opCode
     * @param type
     * @param timeString
     * @param intervalTime
     */
    public void cancelFixedTime(int opCode, int type, String timeString, long intervalTime) {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(opCode)
                    .append("_")
                    .append(type)
                    .append("_")
                    .append(timeString)
                    .append("_")
                    .append(intervalTime);
        // Example key: opCode 5, type 0 and interval 60000 give "5_0_<timeString>_60000", which
        // must match what setFixedTime stored field for field.
        int requestCode = AlarmPreference.getValueOfKey(mAlarmPreferences, keyBuilder.toString());
        
        wrapFixedIntent(requestCode, opCode, type, timeString, intervalTime);
        // Cancels any alarm whose PendingIntent has the same request code and action; the rebuilt
        // extras do not need to match.
        mAlarmManager.cancel(mPendingIntent);
    }

    /**
     * 取消已经设置好的重复闹铃;
     *
     * @param opCode
     * @param type
     * @param timeString
     * @param intervalTime
     * @param startTime
     * @param endTime
     */
    public void cancelRepeat(int opCode, int type, String timeString, long intervalTime, String startTime, String endTime) {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(opCode)
                    .append("_")
                    .append(type)
                    .append("_")
                    .append(timeString)
                    .append("_")
                    .append(intervalTime)
                    .append("_")
                    .append(startTime)
                    .append("_")
                    .append(endTime);
        // Same key layout as setRepeat, with startTime and endTime appended.
        int requestCode = AlarmPreference.getValueOfKey(mAlarmPreferences, keyBuilder.toString());
        
        wrapRepeatIntent(requestCode, opCode, type, timeString, intervalTime, startTime, endTime);
        // Cancels the alarm set by the setRepeat call with the same arguments.
        mAlarmManager.cancel(mPendingIntent);
    }

    /**
     * 取消已经设置好的唯一值闹铃;
     *
     * @param opCode
     * @param type
     * @param timeString
     */
    public void cancelUnique(int opCode, int type, String timeString) {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(opCode)
                    .append("_")
                    .append(type)
                    .append("_")
                    .append(timeString);
        // Key is opCode_type_timeString, with no interval, as in setUnique.
        int requestCode = AlarmPreference.getValueOfKey(mAlarmPreferences, keyBuilder.toString());

        wrapUnique(requestCode, opCode, type, timeString);
        mAlarmManager.cancel(mPendingIntent);
    }
    
    /**
     * 设置一个定时闹铃
     * @param opCode 操作码
     * @param type 定时器类型
     * @param timeString 时间串 yyyy-MM-dd HH:mm:ss
     * @param intervalTime 间隔;
     */
    public void setFixedTime(int opCode,int type, String timeString, long intervalTime) {
        // Incremented before use, so with an empty store the first alarm gets request code 1.
        count += 1;
        
        wrapFixedIntent(count, opCode, type, timeString, intervalTime);
        
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(opCode)
                        .append("_")
                        .append(type)
                        .append("_")
                        .append(timeString)
                        .append("_")
                        .append(intervalTime);
        // The key here must be built the same way as in cancelFixedTime, or that cancel cannot
        // find the code.
        AlarmPreference.storeData(mAlarmPreferences, keyBuilder.toString(), count);
        
        // setAlarm uses the mPendingIntent that wrapFixedIntent built just above.
        setAlarm(type, timeString, intervalTime);
    }
    
    /**
     * 设置一个重复时间闹铃
     * @param opCode 操作码
     * @param type 定时器类型
     * @param timeString 时间串 yyyy-MM-dd HH:mm:ss
     * @param intervalTime 间隔;
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public void setRepeat(int opCode, int type, String timeString, long intervalTime, String startTime, String endTime) {
        // Takes a new code, so each repeat alarm gets its own PendingIntent.
        count += 1;
        wrapRepeatIntent(count, opCode, type, timeString, intervalTime, startTime, endTime);
        
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(opCode)
                    .append("_")
                    .append(type)
                    .append("_")
                    .append(timeString)
                    .append("_")
                    .append(intervalTime)
                    .append("_")
                    .append(startTime)
                    .append("_")
                    .append(endTime);
        // Stored under the same six-part key that cancelRepeat rebuilds.
        AlarmPreference.storeData(mAlarmPreferences, keyBuilder.toString(), count);
        setAlarm(type, timeString, intervalTime);
    }
    
    /**
     * 设置一个唯一的闹铃（一次性的）
     * @param opCode 操作码
     * @param type 定时器类型
     * @param timeString 时间串 yyyy-MM-dd HH:mm:ss
     */
    public void setUnique(int opCode, int type, String timeString) {
        // Same code sequence as the other set methods; all three share count.
        count += 1;
        
        wrapUnique(count, opCode, type, timeString);
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(opCode)
                    .append("_")
                    .append(type)
                    .append("_")
                    .append(timeString);
        AlarmPreference.storeData(mAlarmPreferences, keyBuilder.toString(), count);
        
        // Interval 0 makes setAlarm call set, so the alarm fires once.
        setAlarm(type, timeString, 0);
    }
}
