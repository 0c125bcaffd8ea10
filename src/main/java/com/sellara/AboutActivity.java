package com.sellara;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.ConfigReceiver;
import com.sellara.loaddata.LoaddataBackground;
import com.sellara.res.ProductConfig;

public class AboutActivity extends FragmentActivity implements ConfigReceiver
{
    private static final String TAG="AboutActivity";

	private WebView mwebView=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.about);   

        // Kept as the displayed version if the package lookup throws NameNotFoundException.
        String version="0.0.0.0";
        try 
        {
        	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        	version=pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) 
        {
        	e.printStackTrace();
        }
       
        String s_appname=getResources().getString(com.lingshi.JSLib.R.string.app_name)+" "+version;

        TextView txt_appname=(TextView)findViewById(R.id.app_name);
        txt_appname.setText(s_appname);
        
        mwebView=(WebView)findViewById(R.id.license);
        
        findViewById(R.id.copyright_text).setVisibility(View.GONE);
        // In single-site mode no config is requested, so the web view stays hidden for the life of
        // the activity.
        mwebView.setVisibility(View.GONE);       
       
        if(ProductConfig.SingleSite==false)
            LoaddataBackground.Instance().getConfigLoaderEx().requestconfig(this);
    }
    
    public void ShowWebView(String txt)
    {
        // The string is rendered as HTML markup in UTF-8 rather than fetched as a URL.
        mwebView.loadDataWithBaseURL(null, txt, "text/html", "utf-8", null);  
        mwebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void ConfigLoadComplete() 
    {
        ShowWebView(Config.ConfigLocal.AboutText);
    }

    /**
     * A config error is ignored, so the license view stays hidden.
     */
    @Override
    public void ReceiveConfigError(Exception exp) {
    }
}
