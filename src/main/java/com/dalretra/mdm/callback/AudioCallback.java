/*
 * Gives web pages audio functions: file playback through a single MediaPlayer, a short default
 * ringtone, microphone recording to a 3GPP file on the SD card, an audio chooser, and an MMS
 * player used only when the module_mms_key property is set. Results go back to the page as
 * JavaScript calls to Audio.cbOpen and Audio.cbRecord, run in the current WebView. open and
 * playDefaultUri share mMediaPlayer, and each one releases the previous player first; pause,
 * start, seekTo and stop act only when a player exists. startRecord sets mediaRecorder, and
 * stopRecord or a failed start clears it.
 */
package com.dalretra.mdm.callback;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.PropertiesUtil;
import com.dalretra.mdm.util.SDCardUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;
import com.bramelia.MmsPlayerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 音频扩展桥;<br>
 * <br>
 * realization音乐的播放、关闭、播放进度的控制;<br>
 */
public class AudioCallback extends BaseCallback {
    private static final String TAG = AudioCallback.class.getSimpleName();

    private final static String DCIM_PATH = SDCardUtil.getSDCardDir() + "/lingshi/";
    
    /**
     * Null when nothing is open; release sets it back to null.
     */
    private MediaPlayer mMediaPlayer;
    private AssetManager mAssetManager;
    /**
     * Handler() binds to the looper of the constructing thread, so the constructor must run on a
     * thread that has a Looper; the ringtone stop task is posted to that looper.
     */
    private Handler mAudioHandler;
    /**
     * Target file of the current or most recent recording.
     */
    private File mAudiofile;
    private MediaRecorder mediaRecorder;
    private MmsPlayerActivity mmsPlayer;

    public AudioCallback(Context context) {
        super(context);
        mAudioHandler = new Handler();
        init(context);
    }

    public AudioCallback(Context context, WebView webView) {
        super(context, webView);
        mAudioHandler = new Handler();
        init(context);
    }
    
    private void init(Context context) {
    	mAssetManager = context.getAssets();
    	// Created with new rather than started as an activity; this class calls only its play and
    	// release.
    	mmsPlayer = new MmsPlayerActivity();
    }

    /**
     * 延时停止播放并释放资源;
     */
    class StopPlaybackTask implements Runnable {
        AudioCallback audioCallback;
        public StopPlaybackTask(AudioCallback audioCallback) {
            this.audioCallback = audioCallback;
        }
        
        /**
         * 停止播放;
         */
        @Override
        public void run() {
            // Stops and then releases whatever player the callback holds when the task runs.
            if (audioCallback != null) {
                audioCallback.stop();
                audioCallback.release();
            }
        }
    }

    /**
     * 关闭MMS播放器;
     */
    public void closeMMSPlayer() {
    	String metaData = PropertiesUtil.readValue("module_mms_key");
    	if(!TextUtils.isEmpty(metaData)) {
    		mmsPlayer.release();
    	}
    }

    /**
     * 打开音乐播放;
     *
     * @param path
     */
    public void open(String path) {
        if (TextUtils.isEmpty(path)) {
            LogUtil.d(TAG, "播放出错，音乐路径为空!");
            // First cbOpen argument is the status used here (0 opened, 1 empty path, 2 open
            // failed); the last is the duration or -1.
            String js = Constants.JS_OBJECT_PREFIX + "Audio.cbOpen(1, 2, -1)";
            WebViewUtil.executeJS(js, currentWebView);
            
        } else {
            // Releasing first keeps a single player alive when open is called again.
            release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();
            try {
                // Widget-root paths are read from the assets; any other path (box:// mapped to
                // the SD card) is given to the player as a path or URL.
                if (StringUtil.isWidgetRoot(path)) {
                    // openFd needs the asset path relative to the assets root, which
                    // absoluteWidgetPath supplies.
                    AssetFileDescriptor afd = mAssetManager.openFd(StringUtil.absoluteWidgetPath(path));
                    mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } else {
                    mMediaPlayer.setDataSource(StringUtil.handleBoxPath(path));
                }
                // prepare is synchronous, so the duration in milliseconds is known before cbOpen
                // is sent.
                mMediaPlayer.prepare();
                int duration = mMediaPlayer.getDuration();
                String js = Constants.JS_OBJECT_PREFIX + "Audio.cbOpen(0, 2, " + duration + ")";
                WebViewUtil.executeJS(js, currentWebView);
            } catch (Exception e) {
                LogUtil.e(TAG, "open music occurs errors, path" + path);
                // Frees the partly set-up player before the failure callback.
                release();
                String js = Constants.JS_OBJECT_PREFIX + "Audio.cbOpen(2, 2, -1)";
                WebViewUtil.executeJS(js, currentWebView);
            }
        }
    }

    /**
     * 暂停音频;
     */
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 创建一个选择音频的页面，返回音频路径;
     */
    public void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*"); //选择音频

        // The result goes to the activity's onActivityResult with OPEN_AUDIO_REQUEST_CODE, so
        // context must be an Activity.
        Intent pIntent = Intent.createChooser(intent, null);
        ((Activity)context).startActivityForResult(pIntent, Constants.OPEN_AUDIO_REQUEST_CODE);
    }

    /**
     * 播放默认铃声;
     */
    public void playDefaultUri() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        release();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, alert);
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            // Plays only when the alarm stream volume is non-zero; otherwise the player is released,
            // nothing plays and no stop task is posted.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

                mMediaPlayer.setLooping(false);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // After 10000 ms the task stops and releases whatever player this callback holds
                // at that time, which may be one that open created later.
                mAudioHandler.postDelayed(new StopPlaybackTask(this), 10000L);
            } else {
                release();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "Play Ringtone Occurs Errors, " + e.getMessage());
            release();
        }
    }
    
    /**
     * 创建一个MMS音频的页面<br>
     */
    public void playMms(String url) {
    	String metaData = PropertiesUtil.readValue("module_mms_key");
    	if(!TextUtils.isEmpty(metaData)) {
    		mmsPlayer.play(url);
    	}
    }

    /**
     * 释放音频资源;
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 音频播放到指点位置;
     *
     * @param position
     */
    public void seekTo(int position) {
        if (mMediaPlayer != null) {
            // Position in milliseconds from the start.
            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * 开始播放;
     */
    public void start() {
        Log.d("dev_log", "audio start()");
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * 开始录音功能;
     */
    public void startRecord() {
    	// Without an available SD card nothing is recorded and no callback is sent.
    	if(SDCardUtil.isAvailable()) {
    		File file = new File(DCIM_PATH + "Audio/");  
    		if (!file.exists()) {  
    			file.mkdirs();
    		}  
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    		// The name comes from local time to the second; two starts within the same second
    		// reuse one file name.
    		mAudiofile = new File(file, "AID_" + sdf.format(new Date()) + ".3gpp");
    		
    		record();
    		
    	}
    }
    
    private void record() {
		// Releasing a recorder that is still held lets a repeated startRecord begin a new
		// recording.
		if (mediaRecorder != null) {
			mediaRecorder.release();
		}
		mediaRecorder = new MediaRecorder();
		// MediaRecorder needs this order: source, then output format, then encoder and output
		// file, all before prepare.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(mAudiofile.getAbsolutePath());

		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			if(mediaRecorder != null) {
				// never started, so it is released without stop()
				mediaRecorder.release();
				mediaRecorder = null;
			}
			String path = "录音出错! " ;
			if(mAudiofile != null) {
				path += mAudiofile.getAbsolutePath();
			}
			// Failure reports status 1, with the error text and file path as the second argument.
			String js = Constants.JS_OBJECT_PREFIX + "Audio.cbRecord(1,'" + path + "')";
			WebViewUtil.executeJS(js, currentWebView);
		}
	}

    /**
     * 停止播放;
     */
    public void stop() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }

    /**
     * 停止录音功能;
     */
    public void stopRecord() {
    	// Acts only while a recording from startRecord runs. It registers the file in the media
    	// store, asks the scanner to index it, and reports Audio.cbRecord(0, path).
    	if(mediaRecorder != null) {
    		mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            
            ContentValues audioValues = new ContentValues(3);
    		long dateTaken = System.currentTimeMillis();
    		audioValues.put(MediaStore.Audio.Media.TITLE, "audio" + mAudiofile.getName());
    		// DATE_ADDED is in seconds, hence the division of the millisecond time by 1000.
    		audioValues.put(MediaStore.Audio.Media.DATE_ADDED, (int) (dateTaken / 1000));
    		audioValues.put(MediaStore.Audio.Media.MIME_TYPE, "audio/3gpp");
    		audioValues.put(MediaStore.Audio.Media.DATA, mAudiofile.getAbsolutePath());
    		 
    		ContentResolver audioContentResolver = context.getContentResolver();
    		Uri audioUri = audioContentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioValues); 
    		// The scan broadcast is sent for the media store URI that insert returned.
    		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, audioUri));
            
            if(mAudiofile != null) {
            	String path = mAudiofile.getAbsolutePath();
            	if(path.indexOf(DCIM_PATH) != -1) {
            		path = path.replace(DCIM_PATH, "box://");
            	}
            	String js = Constants.JS_OBJECT_PREFIX + "Audio.cbRecord(0,'" + path + "')";
            	WebViewUtil.executeJS(js, currentWebView);
            } 
    	}
    }
}
