package com.dalretra.mdm.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.dalretra.mdm.view.VideoRelativeLayout;

public class CopyOfFloatVideoService extends Service {
    private WindowManager windowManager;
    private VideoRelativeLayout videoLayout;
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(windowManager != null) {
        	windowManager.removeView(videoLayout);
        	VideoRelativeLayout.destory();
        }
    }
    
    private void showFloatWindow(boolean full, boolean autoPlay, int x, int y, int width, int height){
        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.format = PixelFormat.RGBA_8888;  
        mWindowParams.x = x;
        mWindowParams.y = y;
        mWindowParams.format = PixelFormat.RGBA_8888;
        
        windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        
        
        //初始化视频框大小
        if(full) {
            videoLayout.screenWidth = metrics.heightPixels;
            videoLayout.screenHeight = metrics.widthPixels;
            videoLayout.setFullVideoWindow();
            
            mWindowParams.width = videoLayout.screenWidth;
            mWindowParams.height =  videoLayout.screenHeight;
            mWindowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; //Orientation  
        }
        
        Log.d("jackey_log", "mWindowParams.width:" + mWindowParams.width + " mWindowParams.height:" + mWindowParams.height);
        
        if( full || autoPlay) {
            windowManager.updateViewLayout(videoLayout, mWindowParams);
        }
        
        videoLayout.setNotFullVideoWindow();
        //初始化视频框大小
        if(width == 0 || height == 0) {
            width = metrics.widthPixels;
            height = width / 2;
            VideoRelativeLayout.v_width = width;
            VideoRelativeLayout.v_height = height;
        }
        mWindowParams.width = width;
        mWindowParams.height = height;
        windowManager.addView(videoLayout, mWindowParams);
    }
}
