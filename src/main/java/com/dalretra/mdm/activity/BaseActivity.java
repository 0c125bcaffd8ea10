/*
 * Base activity that registers a HomePressedReceiver in onCreate and unregisters it in onDestroy.
 * The receiver listens for the show and hide notification bar actions and for screen on and off.
 * showNotificationBar switches the window's fullscreen flag to show or hide the status bar.
 */
package com.dalretra.mdm.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import com.dalretra.mdm.receiver.HomePressedReceiver;

/**
 * Activity 基类：接收显示/隐藏通知栏和亮屏/灭屏的广播
 */
public class BaseActivity extends Activity {

	private HomePressedReceiver mHomePressedReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// HomePressedReceiver 把 context 转为 BaseActivity，只能在这里动态注册
		mHomePressedReceiver = new HomePressedReceiver();
		IntentFilter filter = new IntentFilter(HomePressedReceiver.SHOW_NOTIFICATION_BAR);
		filter.addAction(HomePressedReceiver.HIDE_NOTIFICATION_BAR);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mHomePressedReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate, and Android throws
		// IllegalArgumentException when unregistering a receiver that is not registered.
		unregisterReceiver(mHomePressedReceiver);
		super.onDestroy();
	}

	/** 显示或隐藏通知栏 */
	public void showNotificationBar(boolean show) {
		if (show) {
			// Clearing FLAG_FULLSCREEN lets the status bar show again, and adding it in the else
			// branch hides the bar.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
