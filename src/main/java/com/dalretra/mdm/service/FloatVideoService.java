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

public class FloatVideoService extends Service {
    private WindowManager mWindowManager;
    private VideoRelativeLayout mVideoRelativeLayout;
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 播放地址：PlayerCallback 放在 "url"，VideoRelativeLayout 放在 "player_url"
        String url = intent.getStringExtra("url");
        if (url == null) {
            url = intent.getStringExtra("player_url");
        }
        if (mVideoRelativeLayout != null) {
            mWindowManager.removeView(mVideoRelativeLayout);
            VideoRelativeLayout.destory();
        }
        mVideoRelativeLayout = new VideoRelativeLayout(this, url, intent.getStringExtra("adUrl"),
                intent.getIntExtra("adId", 0), intent.getIntExtra("video_percent", 0));
        if (!intent.getBooleanExtra("is_update", false)) {
            // 记下页面给的区域：退出全屏时 VideoRelativeLayout 把它送回来
            VideoRelativeLayout.v_x = intent.getIntExtra("xCoordinate", 0);
            VideoRelativeLayout.v_y = intent.getIntExtra("yCooridnate", 0);
            VideoRelativeLayout.v_width = intent.getIntExtra("sectionWidth", 0);
            VideoRelativeLayout.v_height = intent.getIntExtra("sectionHeight", 0);
        }
        setupFloatWindow(intent.getBooleanExtra("player_fullscreen", false), false, intent.getIntExtra("xCoordinate", 0),
                intent.getIntExtra("yCooridnate", 0), intent.getIntExtra("sectionWidth", 0), intent.getIntExtra("sectionHeight", 0));
        return START_NOT_STICKY;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mWindowManager != null) {
        	mWindowManager.removeView(mVideoRelativeLayout);
        	VideoRelativeLayout.destory();
        }
    }
    
    private void setupFloatWindow(boolean full, boolean autoPlay, int x, int y, int width, int height){
        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWindowParams.format = PixelFormat.RGBA_8888;  
        mWindowParams.x = x;
        mWindowParams.y = y;
        
        mWindowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        
        //初始化视频框大小
        if(full) {
            mVideoRelativeLayout.screenWidth = metrics.heightPixels;
            mVideoRelativeLayout.screenHeight = metrics.widthPixels;
            mVideoRelativeLayout.setFullVideoWindow();
            
            mWindowParams.width = mVideoRelativeLayout.screenWidth;
            mWindowParams.height =  mVideoRelativeLayout.screenHeight;
            mWindowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; //Orientation  
            // 新建的窗口还没加入，不能 updateViewLayout；全屏大小也不用下面的区域大小
            mWindowManager.addView(mVideoRelativeLayout, mWindowParams);
            return;
        }
        
        Log.d("jackey_log", "mWindowParams.width:" + mWindowParams.width + " mWindowParams.height:" + mWindowParams.height);
        if(!full && !autoPlay) {
        	mVideoRelativeLayout.setNotFullVideoWindow();
        }  else {
            mWindowManager.updateViewLayout(mVideoRelativeLayout, mWindowParams);
        }
        
        //初始化视频框大小
        if(width == 0 || height == 0) {
            width = metrics.widthPixels;
            height = width / 2;
            VideoRelativeLayout.v_width = width;
            VideoRelativeLayout.v_height = height;
        }
        mWindowParams.width = width;
        mWindowParams.height = height;
        mWindowManager.addView(mVideoRelativeLayout, mWindowParams);
    }
}
