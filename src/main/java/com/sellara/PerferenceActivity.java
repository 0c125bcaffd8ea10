/*
 * Lets the user choose the launch mode with two buttons and then closes the screen. The mall
 * choice persists the mode to the private "Launch" preferences and mirrors it in
 * Config.ConfigLocal; the enterprise choice saves nothing and opens company selection instead.
 */
package com.sellara;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.sellara.XXXXXXXXXX.R;

public class PerferenceActivity extends FragmentActivity implements View.OnClickListener
{
	private Button mBtnMall;
	private Button mBtnEnterprise;
	
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.perference);
		mBtnMall = (Button)findViewById(R.id.btnMall);
		mBtnEnterprise = (Button)findViewById(R.id.btnEnterprise);
		
		mBtnMall.setOnClickListener(this);
		mBtnEnterprise.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnMall:
			//保存应用模式
			SharedPreferences prefs = getSharedPreferences("Launch", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("APPLICATION_MODE", Constants.Launch.APPLICATION_MODE_SELLARA);
			// commit() writes synchronously, so the mode is stored before finish(); the static
			// fields keep the running process consistent with the saved value.
			editor.commit();
			Config.ConfigLocal.AppMode = Constants.Launch.APPLICATION_MODE_SELLARA;
			Config.ConfigLocal.Inc_Mode = false;
			break;
			
		case R.id.btnEnterprise:
			Intent intent = new Intent(this, SelectCompanyActivity.class);
			startActivity(intent);
			break;
		}
		// Runs for every click, so the activity closes after either choice.
		finish();
	}
}
