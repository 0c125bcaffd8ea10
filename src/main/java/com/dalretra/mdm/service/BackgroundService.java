package com.dalretra.mdm.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.MDMPreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 后台服务，保存用户信息
 * 
 */
public class BackgroundService extends Service {

    private static final String TAG = BackgroundService.class.getSimpleName();
    private AsyncHttpClient httpClient = null;
    
    private String userId = null;
    private String userToken = null;
    private SharedPreferences preferences = null;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();        
        httpClient = new AsyncHttpClient();
        preferences = this.getSharedPreferences("user", Activity.MODE_PRIVATE);
    }
    
    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "Background Service stops");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            userId = intent.getStringExtra("userId");
            userToken = intent.getStringExtra("userToken");
            MDMPreference.storeStringKey(preferences, "userId", userId);
            MDMPreference.storeStringKey(preferences, "userToken", userToken);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            String currentDate = dateFormat.format(calendar.getTime());
            LogUtil.d(TAG, "upload the current position, currentTime:" + currentDate);
        } catch (Exception e) {
            userId = MDMPreference.getStringKey(preferences, "userId");
            userToken = MDMPreference.getStringKey(preferences, "userToken");
        }
    }
    
    /**
     * Handles the response of uploading the current position
     */
    
    class PositionUploadHandler extends AsyncHttpResponseHandler {
        
        @Override
        public void onSuccess(String content) {
            LogUtil.d(TAG, "upload the current position successfully, " + content);
            super.onSuccess(content);
        }

        @Override
        public void onFailure(Throwable error) {
            LogUtil.e(TAG, "upload the current position occurs errors," + error.getMessage());
            super.onFailure(error);
        }
    }
}
