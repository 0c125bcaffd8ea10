/*
 * Shows the user manual as HTML in a WebView once configuration is available. The view starts
 * hidden, and onCreate asks the LoaddataBackground config loader for configuration with this
 * activity as receiver. ConfigLoadComplete then loads Config.ConfigLocal.UserManual and shows the
 * view; on an error the view simply stays hidden.
 */
package com.sellara;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.ConfigReceiver;
import com.sellara.loaddata.LoaddataBackground;

public class UserManualActivity extends FragmentActivity implements ConfigReceiver {
	private static final String  TAG                   = "AboutActivity";
	private WebView mwebView = null;
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);

		setContentView (R.layout.user_manual);
		mwebView = (WebView) this.findViewById(R.id.user_manual);
		mwebView.setVisibility(View.GONE);
		LoaddataBackground.Instance().getConfigLoaderEx().requestconfig(this);		
		
	}
	public void ShowWebView(String txt)
	{
		// A null base URL means the manual is rendered from the string alone, decoded as UTF-8
		// HTML.
		mwebView.loadDataWithBaseURL(null,txt, "text/html", "utf-8",null);
		mwebView.setVisibility(View.VISIBLE);	
	}

	@Override
	public void ConfigLoadComplete() {
		ShowWebView(Config.ConfigLocal.UserManual);
		
	}
	@Override
	public void ReceiveConfigError(Exception exp){
		
	}
}
