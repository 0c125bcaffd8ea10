/*
 * Watches the accelerometer and, once the device has been shaken hard without a break for at least
 * two seconds, calls the page's Shake.shakeCallBack script in the WebView. startShake registers
 * the listener and stopShake removes it. In between, onSensorChanged tracks startTime and endTime,
 * vibrates on each strong reading and posts a message to the handler. The handler runs the script
 * and resets startTime. shakeSupport is the value handed to the script; it is set to 1 just before
 * the message is sent.
 */
package com.dalretra.mdm.callback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.WebViewUtil;

@SuppressLint({ "ParserError" })
public class ShakeCallback extends BaseCallback {
	// Message code that the listener posts and the handler's switch matches.
	private static final int SENSOR_SHAKE = 1;
	private SensorManager sensorManager;
	@SuppressLint("ParserError")
	private Vibrator vibrator ;
	
	private static final String TAG = ShakeCallback.class.getSimpleName();

	public ShakeCallback(Context context, WebView webView) {
		super(context,webView);
		// getSystemService may return null, which is why startShake, stopShake and onSensorChanged
		// check before use.
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		vibrator  = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void startShake() {
		if (sensorManager != null) {
			// 注册监听器
	        sensorManager.registerListener(sensorEventListener,
	                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
	                SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			// Without a sensor manager no listener is registered, so the page script is never
			// called.
			shakeSupport = 0;
		}
	}
	
	public void stopShake() {
		if (sensorManager != null) {
			// 取消监听器
			sensorManager.unregisterListener(sensorEventListener);
			shakeSupport = 0;
		}
	}
	
	private long endTime = 0;
	// Created without a Looper, so it posts to the Looper of the thread that constructs this
	// callback; the page script runs there.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case SENSOR_SHAKE:
				LogUtil.i(TAG, "检测到摇晃，执行操作！");
				String callBackScript = Constants.JS_OBJECT_PREFIX+"Shake."+"shakeCallBack('" + shakeSupport + "')";
				WebViewUtil.executeJS(callBackScript,currentWebView);
				// Resetting here means the next notification needs another full two seconds of
				// shaking.
				startTime = 0;
				break;
			}
		}
	};
	
	private SensorEventListener sensorEventListener = new SensorEventListener() {
		
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;

			float x = values[0];
			float y = values[1];
			float z = values[2];

			// Units are m/s², and gravity alone reads about 9.8, so a device at rest stays below
			// 12; a reading of x = 13 counts as shaking.
			if (Math.abs(x) > 12 || Math.abs(y) > 12 || Math.abs(z) > 12) {
				// The first strong reading after a pause starts the two-second window.
				if(startTime == 0) {
					startTime = System.currentTimeMillis();
				}
				endTime = System.currentTimeMillis();
				// 持续摇晃达到2秒后通知页面
				if((endTime - startTime) >= 2000) {
					// Set before the message is posted so that the script receives '1'.
					shakeSupport = 1;
					Message msg = new Message();
					msg.what = SENSOR_SHAKE;
					handler.sendMessage(msg);
				}
				// Vibrates on every strong reading, including those before the two seconds are
				// reached.
				if (vibrator != null) {
					vibrator.vibrate(500);
				}
			} else {
				// 摇晃中断，重新计时
				startTime = 0;
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
	};
	
	// Declared after the listener and handler, but these read the fields only when events arrive,
	// long after initialization.
	private int shakeSupport = 0;
	private long startTime = 0;
}
