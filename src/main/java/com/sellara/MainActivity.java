/*
 * Hosts the main screen as four fragment tabs and starts the background data loader. onCreate
 * registers the activity with ActivityManager, starts LoaddataBackground, then adds tabs for
 * micro-sites, categories, search and more. onActivityResult opens a returned URL in
 * BrowserActivity, and onDestroy removes the activity from ActivityManager again.
 */
package com.sellara;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Menu;
import android.widget.Toast;

import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.LoaddataBackground;

public class MainActivity extends FragmentActivity {
	private boolean BackPressedToEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Paired with OnActivityDestoryed in onDestroy, so each instance is registered once and
		// removed once.
		ActivityManager.OnActivityCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// Runs on every creation, including when the activity is created again.
		LoaddataBackground.Instance().StrartLoader(this);
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to run before any addTab; realtabcontent is the container that receives the
		// fragment of the selected tab.
		tabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);

		String tab1Name = getString(R.string.microsites);
		// One localized string serves as both tab tag and visible label, so two tabs with equal
		// text would share a tag.
		tabHost.addTab(tabHost.newTabSpec(tab1Name)
				.setIndicator(tab1Name), MicroSitesFragment.class, null);
		String tab2Name = getString(R.string.category);
		tabHost.addTab(tabHost.newTabSpec(tab2Name)
				.setIndicator(tab2Name), CategoryFragment.class, null);

		String tab3Name = getString(R.string.search);
		tabHost.addTab(tabHost.newTabSpec(tab3Name)
				.setIndicator(tab3Name), SearchFragment.class, null);

		String tab4Name = getString(R.string.more);
		tabHost.addTab(tabHost.newTabSpec(tab4Name)
				.setIndicator(tab4Name), MoreFragment.class, null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Toast.makeText(MainActivity.this, "onActivityResult " + requestCode + ", " + resultCode, Constants.TOAST_DURATION);
		// A favourite picked in CollectActivity (result 1119) opens in the browser.
		if (resultCode == 1119) {
			// For result 1119, data must be non-null and carry a "url" extra; the intent keeps
			// ACTION_VIEW while setClass targets BrowserActivity explicitly.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.getStringExtra("url")));
			intent.setClass(this, BrowserActivity.class);
			startActivity(intent);
		}
		// super runs after the handling, so fragments hosted here still get their results.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		BackPressedToEnd = true;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ActivityManager.IsTopActivity(this)) {
		}
		ActivityManager.OnActivityDestoryed(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
