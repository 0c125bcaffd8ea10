package com.dalretra.mdm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.dalretra.mdm.activity.MDMActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.DeviceUtil;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.ResourcesUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends Service {
    
    private static final String TAG="PushService";
    private static int notificationId = 1000;
    private NotificationManager notificationManager;
    private AsyncHttpClient httpClient;
    private SharedPreferences pushPreferences = null;
    private SharedPreferences.Editor preferencesEditor = null;
    
    private void showNotification(String msgContent){
        Notification notification = new Notification(ResourcesUtil.getDrawResIndentifier("logo"),
                msgContent, System.currentTimeMillis());
        
        //点击时自动删除消息
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        //声音设置
        boolean isSoundAlert = true;
        if(!isSoundAlert){
            notification.defaults = Notification.DEFAULT_SOUND;
        }
        
        //点击消息时进入应用程序界面
        Intent mIntent = new Intent(this, MDMActivity.class);
        mIntent.putExtra("notification_start", "notification_start");
        
        PendingIntent mPendingIntent = PendingIntent.getActivity(
                this, 0, mIntent, 0);
        
        notification.setLatestEventInfo(this, msgContent, msgContent, mPendingIntent);
        
        //在通知栏显示
        notificationManager.notify(notificationId++, notification);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager)getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        pushPreferences = this.getSharedPreferences("pushContent", Context.MODE_PRIVATE);
        preferencesEditor = pushPreferences.edit();
        httpClient = new AsyncHttpClient();
    }
    
    class PushResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(String content) {
            LogUtil.d(TAG, "消息推送服务端返回内容：" + content);
		if (!TextUtils.isEmpty(content)) {
			// 解析
		    try {
		        JSONObject jsonObject = new JSONObject(content.substring("jsonp".length() + 1, content.length() - 1));
                JSONArray pushmsgs = jsonObject.getJSONArray("pushmsg");
                for (int i = 0; i < pushmsgs.length(); i++) {
                    JSONObject pushmsg = pushmsgs.getJSONObject(i);
                    String msgContent = pushmsg.getString("content");
                    LogUtil.v(TAG, "onStart-->onScuess-->msgContent=" + msgContent);
                    
                    // 如果有消息则在状态栏显示
                    if (!TextUtils.isEmpty(msgContent)) {
                        showNotification(msgContent);
                    }
                    
                    String bContent = pushmsg.getString("bcontent");
                    
                    int index = bContent.indexOf("=");
                    String bContentKey = bContent.substring(0, index);
                    String bContentValue = bContent.substring(index + 1);
                    LogUtil.v(TAG, "onStart-->onScuess-->bContentKey=" + bContentKey);
                    LogUtil.v(TAG, "onStart-->onScuess-->bContentValue=" + bContentValue);
                    preferencesEditor.putString(bContentKey, bContentValue);
                    preferencesEditor.commit();
                }
                
            } catch (Exception e) {
                LogUtil.e(TAG, "Parse JSON occurs erros :" + e);
            }
        }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            LogUtil.e(TAG, "Push Service occurs errors:" + error);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        HashMap<String, String> params = new HashMap<String, String>();
        // set the device token
        String deviceId = pushPreferences.getString("device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceUtil.getDeviceToken(getApplicationContext());
            preferencesEditor.putString("device_id", deviceId);
            preferencesEditor.commit();
        }

        params.put("devicetoken", deviceId);
        Log.d(TAG, "deviceId:" + deviceId);
        params.put("jsoncallback", "jsonp");
        RequestParams requestParams = new RequestParams(params);
        httpClient.post(Constants.PUSH_SERVICE_URL,
                requestParams, new PushResponseHandler());
    }
}
