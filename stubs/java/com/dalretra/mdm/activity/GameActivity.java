package com.dalretra.mdm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the host activity of the 2D (cocos) game engine, which is not part of this tree:
 * a plain activity that GameCallback.showGame() opens.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("2D game");
		setContentView(text);
	}
}
