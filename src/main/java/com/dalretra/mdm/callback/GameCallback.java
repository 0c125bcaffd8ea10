/*
 * Opens GameActivity only when the module_2d_game_key property read through PropertiesUtil is
 * non-empty; otherwise showGame does nothing.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.activity.GameActivity;
import com.dalretra.mdm.util.PropertiesUtil;

/**
 * 2D游戏平台
 */
public class GameCallback extends BaseCallback {

	public GameCallback(Context inContext, WebView inCurrentWebView) {
		super(inContext, inCurrentWebView);
	}

	/** 展示游戏列表 */
	public void showGame() {
		String game2dKey = PropertiesUtil.readValue("module_2d_game_key");
		if (!TextUtils.isEmpty(game2dKey)) {
			Intent intent = new Intent(context, GameActivity.class);
			context.startActivity(intent);
		}
	}

}
