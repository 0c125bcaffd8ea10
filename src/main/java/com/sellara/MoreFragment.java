/*
 * Builds the "more" tab: a menu of share, login or profile, user setting, about or favourites,
 * user manual and clear-cache entries, whose visibility depends on product and server
 * configuration read from static config. onCreateView inflates the layout into the view field and
 * wires the entries to this fragment's onClick, while the login label gets its own listener from
 * change(), which onStart re-runs so the label follows the current user name. A click either
 * starts another activity or, for clear cache, wipes web and list caches and, on every fifth
 * click, restarts background data loading.
 */
package com.sellara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.sellara.XXXXXXXXXX.R;
import com.sellara.loaddata.LoaddataBackground;
import com.sellara.res.ProductConfig;

public class MoreFragment extends Fragment implements
View.OnClickListener
{
	/**
	 * Inflated root kept so change() and onClick can look up child views after onCreateView; it
	 * must be set before change() first runs.
	 */
	private View view;
	/**
	 * Value of ProductConfig.toolbarStyle that hides the about entry and shows favourites instead;
	 * any other value does the reverse.
	 */
	private static final String DONT_SHOW_ABOUT_US = "0";
	public MoreFragment()
	{
	}
	
	
	/**
	 * Counts clear-cache taps for the fragment's lifetime; only multiples of five trigger a data
	 * reload, e.g. taps 5 and 10 reload while taps 1 to 4 and 6 to 9 only clear caches.
	 */
	private int mClickClearCache = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.more, null);
		view.findViewById(R.id.share).setOnClickListener(this);
		TextView userSetting = (TextView)view.findViewById(R.id.user_setting);
		userSetting.setOnClickListener(this);
		 // Runs after the view field is assigned because change() finds the login label through
		 // it.
		 change();
		// In site mode the setting entry gets the click_me label; its click then opens company
		// selection rather than the welcome screen.
		if (Config.ConfigOnServer.ServerMode == Constants.Epg.MODE_SITE)
		{
			userSetting.setText(R.string.click_me);
		}
		view.findViewById(R.id.about).setOnClickListener(this);
		view.findViewById(R.id.clear_cache).setOnClickListener(this);
		view.findViewById(R.id.user_manual).setOnClickListener(this);
		view.findViewById(R.id.user_collect).setOnClickListener(this);
		
		// Single-site builds hide both the manual and the setting entry; otherwise the manual is
		// hidden only when no manual address is configured, null and empty alike.
		if (ProductConfig.SingleSite)
		{
			view.findViewById(R.id.user_manual).setVisibility(View.GONE);
			userSetting.setVisibility(View.GONE);
		}
		else if (Config.ConfigLocal.UserManual == null || Config.ConfigLocal.UserManual.length() == 0)
		{
			view.findViewById(R.id.user_manual).setVisibility(View.GONE);
		}
		showAboutUs(view);
		return view;
	}
	/**
	 * Sets the login label text and click target from Config.User.User_Name: a non-empty name
	 * opens ShowUserActivity, while a null or empty name opens UserLoginActivity. Each call
	 * replaces the label's previous listener.
	 */
	public void  change()
	{
		String  myName=Config.User.User_Name;
		if(myName!=null&&myName.length()>0)
		{//登录后显示我的资料
			TextView tx=(TextView) view.findViewById(R.id.login);
			tx.setText(" 我的资料");
			tx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(getActivity(),ShowUserActivity.class);
					getActivity().startActivity(intent);
					}
				});
			
		}else {
			TextView tx=(TextView) view.findViewById(R.id.login);
			tx.setText(" 登录");
			tx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), UserLoginActivity.class);
				getActivity().startActivity(intent);
				}
			});
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onStart()
	{
		 super.onStart();
		 // Re-evaluates the login label each time the fragment starts, so returning from the login
		 // screen shows the profile entry without recreating the view.
		 change();
	}
	
	private void showShare() {
		ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        String downloadUrl = "http://" + ProductConfig.SERVERIP + "/" + ProductConfig.DOWNLOAD_FOLDER;
        String appName = getResources().getString(com.lingshi.JSLib.R.string.app_name);
        String download = getResources().getString(R.string.share_download);
         oks.setNotification(com.lingshi.JSLib.R.drawable.ic_launcher, getString(com.lingshi.JSLib.R.string.app_name));
         oks.setTitle(getString(R.string.share) + getString(com.lingshi.JSLib.R.string.app_name));
         String shareMessage = download + appName + " " + downloadUrl;

         oks.setText(shareMessage);
         oks.setComment(shareMessage);
         oks.setUrl(downloadUrl);
         oks.setSite(getString(com.lingshi.JSLib.R.string.app_name));
         oks.setSiteUrl(downloadUrl);

         // 启动分享GUI
         oks.show(getActivity());
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.share:
			showShare();
			break;
		case R.id.user_setting:
			// The host activity is finished first, and the next screen is started with NO_HISTORY
			// so it is not kept on the back stack once left.
			getActivity().finish();
			if (Config.ConfigOnServer.ServerMode == Constants.Epg.MODE_SITE)
			{
				Intent intent = new Intent(getActivity(), SelectCompanyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				getActivity().startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(getActivity(), WelcomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				getActivity().startActivity(intent);
			}
			break;
			
		// 登录注册
		case R.id.login:
			String  myName=Config.User.User_Name;
			if(myName!=null&&myName.length()>0)
			{//登录后显示我的资料	
				((TextView) view.findViewById(R.id.login)).setText(" 我的资料"); 
		            Intent intent = new Intent();
					intent.setClass(getActivity(), ShowUserActivity.class);
					getActivity().finish();
					getActivity().startActivity(intent);
				}
			else {
				//未登录时显示登录
				((TextView) view.findViewById(R.id.login)).setText(" 登录");
				Intent intent = new Intent(getActivity(), UserLoginActivity.class);
				getActivity().startActivity(intent);
				
			}
			break;
		case R.id.user_collect:
			Intent intent = new Intent(getActivity(), CollectActivity.class);
			// Started on the host activity, so the 2014 request code comes back to the activity's
			// onActivityResult rather than this fragment's.
			getActivity().startActivityForResult(intent, 2014);
			break;
		case R.id.about:
			 intent = new Intent(getActivity(), AboutActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.user_manual:
			 intent = new Intent(getActivity(), UserManualActivity.class);
			getActivity().startActivity(intent);
			break;
			
		// 清理缓存，每点击5次重新加载数据
		case R.id.clear_cache:
			mClickClearCache++;
			if (mClickClearCache % 5 == 0)
			{
				Utils.ToastText(getActivity(), R.string.reload_data, Toast.LENGTH_SHORT);
				// DestroyLoader runs before StrartLoader so the shared LoaddataBackground instance
				// is torn down before it loads again with this activity.
				LoaddataBackground.Instance().DestroyLoader();
				LoaddataBackground.Instance().StrartLoader(getActivity());
			}
			// A throwaway WebView is created only to reach the shared WebView cache and form data;
			// clearCache(true) also removes disk files, and cookies are cleared app-wide through
			// CookieManager before the search and micro-site caches.
			WebView wvClear = new WebView(getActivity());
			wvClear.clearCache(true);
			wvClear.clearFormData();
	        CookieManager.getInstance().removeAllCookie();
	        SearchList.ClearCache(getActivity());
	        MicroSitesFragment.ClearCache(getActivity());
	        Utils.ToastText(getActivity(), R.string.clear_cache_success, Toast.LENGTH_SHORT);
			break;
	    }
	}
	
	/**
	 * Toggles about and favourites so exactly one of them is visible, depending on whether
	 * toolbarStyle equals DONT_SHOW_ABOUT_US.
	 */
	private void showAboutUs(View view)
	{
		if (!ProductConfig.toolbarStyle.equals(DONT_SHOW_ABOUT_US))
		{
			view.findViewById(R.id.about).setVisibility(View.VISIBLE);
			view.findViewById(R.id.user_collect).setVisibility(View.GONE);
		}
		else
		{
			view.findViewById(R.id.about).setVisibility(View.GONE);
			view.findViewById(R.id.user_collect).setVisibility(View.VISIBLE);
		}
	}
	
}
