/*
 * Controls video playback for the web page. playSection starts FloatVideoService with position and
 * size extras for a floating window. The play overloads hand a URL to an external viewer, while
 * playByDisplayMode opens the in-app PlayerActivity. Pause, resume, seek and skip calls go to the
 * static VideoRelativeLayout. Ad clicks come back through OnADClickListener and are forwarded to
 * page JavaScript through the WebView held by WebViewHolder. setAdUrl must be called before
 * playByDisplayMode for the ad extras to be included.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dalretra.mdm.player.OnADClickListener;
import com.dalretra.mdm.player.PlayerActivity;
import com.dalretra.mdm.service.FloatVideoService;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.dalretra.mdm.view.VideoRelativeLayout;

/**
 * Implements OnADClickListener and registers itself with PlayerActivity or VideoRelativeLayout so
 * ad clicks come back here.
 */
public class PlayerCallback implements OnADClickListener{

    private Context mContext;
    private WebViewHolder mWebViewHolder;
    /**
     * Set only by setAdUrl and read by playByDisplayMode; a null or empty value means the player
     * is started without an ad.
     */
    private String adUrl;
    private int adId;
    
    /**
     * The WebView is looked up through the holder each time an ad event arrives, so a missing
     * WebView at that moment only skips the JS call.
     */
    public PlayerCallback(Context context, WebViewHolder webViewHolder) {
        mContext = context;
        mWebViewHolder = webViewHolder;
    }

    public void pause() {
        VideoRelativeLayout.pause();
    }

    /**
     * 指定起始和结束坐标，播放视频（默认播放类型为窗口播放）
     * 
     * @param url 播放网址
     * @param xCoordinate 起始横坐标
     * @param yCoordinate 起始纵坐标
     * @param sectionWidth 窗口宽度
     * @param sectionheight 窗口高度
     */
    public void playSection(String url, String xCoordinate, String yCoordinate, String sectionWidth, String sectionheight) {
        // The four numbers arrive as strings; Integer.valueOf throws NumberFormatException on bad
        // text, which is caught and printed, and the service is not started.
        try {
            Intent intent = new Intent();
            intent.setClass(mContext, FloatVideoService.class);
            intent.putExtra("url", url);
            // The y coordinate is stored under the key "yCooridnate", so the receiver must read
            // that exact key.
            intent.putExtra("xCoordinate", Integer.valueOf(xCoordinate));
            intent.putExtra("yCooridnate", Integer.valueOf(yCoordinate));
            intent.putExtra("sectionWidth", Integer.valueOf(sectionWidth));
            intent.putExtra("sectionHeight", Integer.valueOf(sectionheight));
            mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void play() {
        VideoRelativeLayout.play();
    }

    /**
     * 外部播放
     * 
     * @param url 外置播放器路径
     */
    public void play(String url) {
        Uri uri;
        // Classifying a URL as http is left to StringUtil.isHttpUrl; such URLs are used unchanged.
        if (StringUtil.isHttpUrl(url)) {// 网络视频
            uri = Uri.parse(url);
        } else {
            if (url.indexOf("file://") == 0) {
                uri = Uri.parse(url);
            } else {
                uri = Uri.parse("file://" + url);
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        mContext.startActivity(intent);
    }

    /**
     * 播放指定路径的视频，交由外部播放
     * 
     * @param url
     * @param usePlayer
     */
    public void play(String url, boolean usePlayer) {
        // Delegates to play(url), so the result is always the external-viewer intent.
        play(url);
    }

    /**
     * 播放指定路径的视频，交由外部播放
     * 
     * @param url
     * @param bufferTime
     */
    public void play(String url, int bufferTime) {
        play(url);
    }

    /**
     * 播放指定路径的视频，交由外部播放
     * 
     * @param url 视频路径
     * @param bufferTime 缓冲时间
     * @param usePlayer 是否调用播放器
     */
    public void play(String url, int bufferTime, boolean usePlayer) {
        play(url);
    }

    /**
     * 启动内部播放器播放视频
     * 
     * @param url 视频路径
     * @param playDisplayMode 播放显示模式
     */
    public void playByDisplayMode(String url, int playDisplayMode) {
        // Most extras are fixed, including a buffer_time of 6000; only the URL and playDisplayMode
        // come from the caller.
        Intent intent = new Intent(mContext, PlayerActivity.class);
        intent.putExtra("player_url", url);
        intent.putExtra("moniter_mode", 0);
        intent.putExtra("display_mode", 0);
        intent.putExtra("link_type", 1);
        intent.putExtra("buffer_time", 6000);
        intent.putExtra("play_display_mode", playDisplayMode);
        // Ad extras are added only when setAdUrl has stored a non-empty URL; note the key here is
        // "adid", while playSection uses "adId".
        if(adUrl != null && !adUrl.equals("")){
            intent.putExtra("adUrl", adUrl);
            intent.putExtra("adid", adId);
        }
        // Registered before the activity starts, so ad clicks in the player are delivered to
        // onADDetailClicked and onSkipADClicked.
        PlayerActivity.setADClickListener(this);
        mContext.startActivity(intent);
    }

    /**
     * Stores the ad for the next playByDisplayMode call; the value stays until setAdUrl is called
     * again.
     */
    public void setAdUrl(String adUrl,int adId){
        this.adId = adId;
        this.adUrl = adUrl;
    }
    /**
     * 指定起始坐标，视频大小和百分比，播放视频
     * 
     * @param url 视频的url地址
     * @param xCoordinate 起始横坐标
     * @param yCoordinate 起始纵坐标
     * @param sectionWidth 显示区域的宽度
     * @param sectionheight 显示区域的高度
     * @param videoWidhtPrecent 区域宽度的百分比
     */
    public void playSection(String url, String xCoordinate, String yCoordinate, String sectionWidth, String sectionheight,
            String videoWidhtPrecent) {
        // Same as the five-argument playSection, but also adds video_percent parsed from
        // videoWidhtPrecent, under the same catch.
        try {
            Intent intent = new Intent();
            intent.setClass(mContext, FloatVideoService.class);
            intent.putExtra("url", url);
            intent.putExtra("xCoordinate", Integer.valueOf(xCoordinate));
            intent.putExtra("yCooridnate", Integer.valueOf(yCoordinate));
            intent.putExtra("sectionWidth", Integer.valueOf(sectionWidth));
            intent.putExtra("sectionHeight", Integer.valueOf(sectionheight));
            intent.putExtra("video_percent", Integer.valueOf(videoWidhtPrecent));
            mContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Passes the ad straight to FloatVideoService and does not use the adUrl field.
     */
    public void playSection(String url, String adUrl, int adId, String xCoordinate, String yCoordinate, String sectionWidth, String sectionheight) {
        Log.d("player_log", "playSection : sectionWidth:" + sectionWidth + " sectionHeight:" + sectionheight+" url:"+url);
        Intent intent = new Intent();
        intent.setClass(mContext, FloatVideoService.class);
        intent.putExtra("url", url);
        intent.putExtra("adUrl", adUrl);
        intent.putExtra("adId", adId);
        // These parses are not wrapped in a try, so a non-numeric value throws to the caller
        // before the service starts.
        intent.putExtra("xCoordinate", Integer.valueOf(xCoordinate));
        intent.putExtra("yCooridnate", Integer.valueOf(yCoordinate));
        intent.putExtra("sectionWidth", Integer.valueOf(sectionWidth));
        intent.putExtra("sectionHeight", Integer.valueOf(sectionheight));
        // Registered with the floating layout, not PlayerActivity, so ad events from the floating
        // window come back here.
        VideoRelativeLayout.setADClickListener(this);
        mContext.startService(intent);
    }

    public void onProgressChanged(int progress){
        VideoRelativeLayout.onProgressChanged(progress,true);
    }
    
    public void onStartTrackingTouch() {
        VideoRelativeLayout.onStartTrackingTouch();
    }

    public void onStopTrackingTouch() {
        VideoRelativeLayout.onStopTrackingTouch();
    }

    public void onSkipAd() {
        VideoRelativeLayout.skipAd();
    }
    
    /* 
     * 广告点击
     */
    @Override
    public void onADDetailClicked(int adId) {
        // The ad id is sent as a quoted string in the jsOnADDetailClicked call; if the holder has
        // no WebView, the event is dropped.
        if(mWebViewHolder.GetWebView() != null) {
            WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Player.jsOnADDetailClicked('" + adId +"')", mWebViewHolder.GetWebView());
        }
    }
    
    /*
     * 视频广告跳过
     */
    @Override
    public void onSkipADClicked() {
        if(mWebViewHolder.GetWebView() != null) {
            WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Player.jsOnSkipADClicked()", mWebViewHolder.GetWebView());
        }
    }
    
    public void destoryPlayer() {
        // The layout is torn down before the floating service is stopped.
        VideoRelativeLayout.destory();
        Intent intent = new Intent();
        intent.setClass(mContext, FloatVideoService.class);
        mContext.stopService(intent);
    }
    
    public void playerOnPause(){
        Log.d("player_log","playerOnPause");
        // Hides the window and pauses only if it is currently shown or playing, and playerOnResume
        // reverses both steps.
        if(VideoRelativeLayout.isWindowShow()){
            VideoRelativeLayout.hideWindow();
        }
        if(VideoRelativeLayout.isPlayering()){
            VideoRelativeLayout.pause();
        }
    }
    
    public void playerOnResume(){
        Log.d("player_log","playerOnResume()");
        // Shows the window again and restarts playback only if it is paused.
        if(!VideoRelativeLayout.isWindowShow()){
            VideoRelativeLayout.showWindow();
        }
        if(VideoRelativeLayout.isPauseing()){
            VideoRelativeLayout.play();
        }
    }
}
