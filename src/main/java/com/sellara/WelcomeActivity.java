/*
 * Shows the first-run choice between the mall and a company. The mall link appears only when the
 * server mode is MODE_MALL. Choosing it records the mall mode and the end of the first launch in
 * the "Launch" preferences and in Config.ConfigLocal, then opens MainActivity. Choosing a company
 * opens SelectCompanyActivity. Both choices finish this screen, which registers itself with
 * ActivityManager on create and removes itself on destroy.
 */
package com.sellara;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.sellara.XXXXXXXXXX.R;

public class WelcomeActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView txtMall;
	private TextView txtEnterprise;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityManager.OnActivityCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		txtMall = (TextView) findViewById(R.id.qamll);
		txtEnterprise = (TextView) findViewById(R.id.select_company);
		String appName;
        String welcome,login;
		if (Config.ConfigOnServer.ServerMode == Constants.Epg.MODE_MALL) {
			txtMall.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			appName = getResources().getString(com.lingshi.JSLib.R.string.app_name);
			login = getResources().getString(R.string.login_mall);
			// The next setText replaces this text, so the label shows the app name followed by the
			// welcome string.
			txtMall.setText(login + appName);
			welcome = getResources().getString(R.string.welcome);
			txtMall.setText(appName + welcome);
			txtMall.setOnClickListener(this);
		} else {
			txtMall.setVisibility(View.GONE);

		}

		txtEnterprise.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtEnterprise.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.OnActivityDestoryed(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.qamll:
			finish();
			SharedPreferences sp = this.getSharedPreferences(
					"Launch", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("APPLICATION_MODE", Constants.Launch.APPLICATION_MODE_SELLARA);
			editor.putBoolean("IS_FIRST_LAUNCH", false);
			// commit() writes synchronously; the Config.ConfigLocal fields below mirror the same
			// values for the running process.
			editor.commit();
			Config.ConfigLocal.IsFirstLunch = false;
			Config.ConfigLocal.AppMode = Constants.Launch.APPLICATION_MODE_SELLARA;
			Config.ConfigLocal.Inc_Mode = false;
			Intent intentMall = new Intent(WelcomeActivity.this, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the stack and drops the
			// activities above it instead of adding a new instance.
			intentMall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intentMall);
			break;

		case R.id.select_company:
			finish();
			Intent intent = new Intent(WelcomeActivity.this, SelectCompanyActivity.class);
			// NO_HISTORY keeps the company picker off the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Outside the first launch, with no open browser and in mall mode, MainActivity is started
		// before the default handling finishes this screen.
		if (!Config.ConfigLocal.IsFirstLunch && BrowserActivity.currentBrowser == null
				&& Config.ConfigOnServer.ServerMode == Constants.Epg.MODE_MALL) {
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
		}
		super.onBackPressed();
	}
}
