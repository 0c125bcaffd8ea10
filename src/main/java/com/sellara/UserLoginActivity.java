/*
 * Implements a login screen that either signs a user in or signs the current user out, with all
 * login state kept in the shared Config.User fields. onCreate wires the views and picks login or
 * logout mode from those fields. The login button either clears the ID and token and saves them,
 * or starts loader 1, whose LoginLoader calls Ubsc.login on a background executor.
 * LoginLoaderCallback then stores the returned IDs and image addresses, saves them through
 * ConfigUtils and closes the screen, or shows a toast on failure.
 */
package com.sellara;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hyperaware.android.talk.concurrency.loader.ExecutorServiceLoader;
import com.hyperaware.android.talk.concurrency.loader.ResultOrException;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.epg.HttpException;
import com.sellara.loaddata.ConfigUtils;
import com.sellara.ubsc.LoginResponse;
import com.sellara.ubsc.Ubsc;

import java.io.IOException;

//用户登陆
public class UserLoginActivity extends FragmentActivity {
	/**
	 * Both clear buttons are looked up in the TextWatchers, so they stay null until their field
	 * first changes; a clear button only becomes visible and clickable after such a change.
	 */
	private ImageButton clearButton =null;
	private EditText txEditTextpwd =null;
	private EditText txEditText =null;
	private ImageButton clearButtonpwd =null;
	TextView mLabelId;
	EditText mUserId;
	EditText mPassword;
	private Button	mSend;
	/**
	 * Stays null until the first login attempt; being non-null is what switches later attempts
	 * from initLoader to restartLoader.
	 */
	private Loader<ResultOrException<LoginResponse, Exception>>   loader= null;
	View.OnClickListener clearname = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			txEditText.setText("");
			clearButton.setVisibility(View.GONE);
		}

	};
	View.OnClickListener clearpwd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			txEditTextpwd.setText("");
			clearButtonpwd.setVisibility(View.GONE);
		}
	};
	//监听登陆
	View.OnClickListener log = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String strname=txEditText.getText().toString().trim();
			String strpwd=txEditTextpwd.getText().toString().trim();
			// The empty-field toast applies only while logged out (empty token); when a token
			// exists, empty fields fall through to the logout branch.
			if(Config.User.User_Token.length() == 0 && (strname == "" || strname.length() ==0 ||strpwd == "" || strpwd.length() ==0 ))
			{
				Toast.makeText(UserLoginActivity.this, getString(R.string.logusernull), Constants.TOAST_DURATION).show();
			}
			else{
			if (v.getId() == R.id.login) {
				// Logout blanks only the ID and token before saving, so User_Name survives and
				// onCreate will prefill it next time.
				if (Config.User.User_Token.length() > 0) { // 已登录，点击登出
					mUserId.setEnabled(true);
		            findViewById(R.id.label_pw).setVisibility(View.VISIBLE);
		            mPassword.setVisibility(View.VISIBLE);
					mSend.setText(getText(R.string.user_login));
					Config.User.User_ID = "";
					Config.User.User_Token = "";
					
					//清除用户信息
					ConfigUtils.SaveUserInfo(UserLoginActivity.this);
				} else {
					String userid = mUserId.getText().toString().trim();
					String userpw = mPassword.getText().toString().trim();
					if(userid == null || userid.length()==0)
					{
						mUserId.requestFocus();
					}
					else{
					if (userpw == null)
					{
						mPassword.requestFocus();
					}
					else
					{
					//登陆以后获取用户中心图片、头像地址
						if(loader == null)
						{
							loader = 
									getSupportLoaderManager().initLoader(1,
											null, new LoginLoaderCallback(userid,userpw));
						}
						else
						{
							getSupportLoaderManager().restartLoader(1,
									null, new LoginLoaderCallback(userid,userpw));
						}
					}}
				}
			}
			}
		}

	};
	//登陆回调
	private class LoginLoaderCallback
	implements
	LoaderManager.LoaderCallbacks<ResultOrException<LoginResponse, Exception>> {

	/**
	 * Credentials captured at click time and handed to the LoginLoader created in onCreateLoader.
	 */
	private String mID;
	private String mPW;

	public LoginLoaderCallback(String id,String pw) {
		mID = id;
		mPW = pw;
	}

	@Override
	public Loader<ResultOrException<LoginResponse, Exception>> onCreateLoader(
			int id, Bundle bundle) {
		return (new LoginLoader(UserLoginActivity.this, mID,mPW));
	}
	@Override
	public void onLoadFinished(
			Loader<ResultOrException<LoginResponse, Exception>> loader,
			ResultOrException<LoginResponse, Exception> result) {
		if (result.hasResult()) {
			LoginResponse resp = result.getResult();
			// A retcode of "0" means success; any other code only shows the logusererror toast and
			// leaves Config.User untouched.
			if(resp.retcode.equals("0"))
			{
				Config.User.User_ID = resp.userid;
				Config.User.User_Token = resp.usertoken;
				Config.User.User_Name = mID;
				// The stored password is re-read from the field without trim, while the login
				// itself used the trimmed mPW.
				String pwd = txEditTextpwd.getText().toString();
				Config.User.User_Pwd=pwd;
   			    Config.User.User_iconimg = resp.headimg;
   			    Config.User.User_tdcimg = resp.tdc_img;
   			    //拼接图片完整地址
   			    if( resp.tdc_img.length() != 0 ){
   			    	String tdcString = resp.tdc_img;
   			    	// The first eight characters and the rest each get "tif" replaced by "jpg",
   			    	// then the base URI and "/" are prepended, so at least eight characters are
   			    	// expected. For example, "tif/2/ab.tif" becomes "jpg/2/ab" plus ".jpg", giving
   			    	// RQS_Uri_Base + "/jpg/2/ab.jpg".
   			    	String retdcString = tdcString.substring(0, 8).replace("tif", "jpg");
   			    	String lastretdc = tdcString.substring(8).replace("tif", "jpg");
   			    	Config.User.User_tdcimg = Config.ServerConfig.RQS_Uri_Base + "/"+retdcString + lastretdc;
   			    }
   			    // An empty headimg stays empty instead of becoming a bare base URI.
   			    if (resp.headimg.length() != 0) {
   			    	Config.User.User_iconimg = Config.ServerConfig.RQS_Uri_Base + "/" +resp.headimg;
   				}
   			    
				// Saving happens before finish so the new token is persisted when the screen
				// closes.
				ConfigUtils.SaveUserInfo(UserLoginActivity.this);
				//关闭页面
				finish();
				Toast.makeText(UserLoginActivity.this, ""+mID+ getText(R.string.login_success), Constants.TOAST_DURATION).show();
			}
			else{
				Toast.makeText(
						UserLoginActivity.this,
						getString(R.string.logusererror),
						Constants.TOAST_DURATION).show();
			}
			
			}
		else {
			// Only IOException and HttpException are reported, which are the two kinds LoginLoader
			// wraps.
			if (result.getException() instanceof IOException) {
				IOException e = (IOException) result.getException();
				Toast.makeText(UserLoginActivity.this,  getText(R.string.server_error) + e.getMessage(), Constants.TOAST_DURATION).show();
			} else if (result.getException() instanceof HttpException) {
				HttpException e = (HttpException) result.getException();
				String msg = "";
				// Builds server_error text, then status code, reason phrase, and the exception
				// message, e.g. "…404 Not Found: …".
				msg = msg + getText(R.string.server_error) +e.getStatusLine().getStatusCode() + " "+ e.getStatusLine().getReasonPhrase() +": " +e.getMessage();
				Toast.makeText(UserLoginActivity.this, msg, Constants.TOAST_DURATION).show();
			}
		}
	}

	@Override
	public void onLoaderReset(
			Loader<ResultOrException<LoginResponse, Exception>> loader) {
	}

}

public static class LoginLoader extends ExecutorServiceLoader<LoginResponse> {

	private String version  = "0.0.0.0";
	private String mID;
	private String mPW;

	public LoginLoader(Context context,String id,String pw) {
		super(context);
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			version  = pInfo.versionName; 
		} catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		mID = id;
		mPW = pw;
	}

	@Override
	public ResultOrException<LoginResponse, Exception> loadInBackground() {
		String sim = null;
		String deviceToken = null;
		ResultOrException<LoginResponse, Exception> ret;
		try {
			// sim and deviceToken are always null here; the call's IOException and HttpException
			// are caught below so the callback always gets a ResultOrException instead of a thrown
			// error.
			LoginResponse result = Ubsc.login(mID,mPW,null,null,null,"2",version,sim,deviceToken,null,"3",Constants.Epg.APP_ID,null);
			ret = new ResultOrException<LoginResponse, Exception>(result);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			ret = new ResultOrException<LoginResponse, Exception>(ioe);
		} catch (HttpException httpe) {
			httpe.printStackTrace();
			ret = new ResultOrException<LoginResponse, Exception>(httpe);
		}
		return (ret);
	}

}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		
		Button regs = (Button) this.findViewById(R.id.reg);
		regs.setOnClickListener(regsClickListener);
		
		txEditText =  (EditText)findViewById(R.id.username);
		txEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown and given its listener only while the field holds
				// text, and is hidden again when the field is emptied.
				clearButton = (ImageButton) findViewById(R.id.clearname);
				if (!txEditText.getText().toString().equals("")) {
					clearButton.setVisibility(View.VISIBLE);
					clearButton.setOnClickListener(clearname);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		txEditTextpwd = (EditText)findViewById(R.id.userpwd);
		txEditTextpwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				clearButtonpwd = (ImageButton) findViewById(R.id.clearpwd);
				if (!txEditTextpwd.getText().toString().equals("")) {
					clearButtonpwd.setVisibility(View.VISIBLE);
					clearButtonpwd.setOnClickListener(clearpwd);
				} else {
					clearButtonpwd.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// These refer to the same two fields as txEditText and txEditTextpwd, so both name sets
		// read the same input.
		mUserId = (EditText)findViewById(R.id.username);
		mPassword = (EditText)findViewById(R.id.userpwd);
		mSend = (Button)findViewById(R.id.login);
		//已登陆，显示用户名
		if (Config.User.User_Name.length() > 0) {
		mUserId.setText(Config.User.User_Name);
		}
		//判断显示登陆、登出
		if (Config.User.User_ID.length() > 0  && Config.User.User_Token.length() > 0) {
			mUserId.setEnabled(false);
			findViewById(R.id.label_pw).setVisibility(View.GONE);
			mPassword.setVisibility(View.GONE);
			mSend.setText(getText(R.string.user_logout));
		}
		mSend.setOnClickListener(log);
	}
	
	//监听注册
	View.OnClickListener regsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opening registration also finishes this screen, so going back from registration does
			// not return here.
			Intent intent = new Intent();
			intent.setClass(UserLoginActivity.this,UserRegisterActivity.class);
			startActivity(intent);
			UserLoginActivity.this.finish();
		}
	}; 

	
}
