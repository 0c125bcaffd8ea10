/*
 * Lets the user log in or out with an ID and password, keeping the session in the static
 * Config.User fields. onCreate shows the logged-in layout when both the user ID and the token are
 * set. In that state the button logs out by clearing them and restoring the form. Otherwise the
 * button starts a login on loader id 1, whose LoginLoader calls Ubsc.login with the app's version
 * name and wraps either the response or an IO or HTTP exception. LoginLoaderCallback then stores
 * the session and closes the screen on return code "0", or shows the server's code or the error in
 * a toast.
 */
package com.sellara;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hyperaware.android.talk.concurrency.loader.ExecutorServiceLoader;
import com.hyperaware.android.talk.concurrency.loader.ResultOrException;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.epg.HttpException;
import com.sellara.ubsc.LoginResponse;
import com.sellara.ubsc.Ubsc;

import java.io.IOException;

public class UserInfoActivity extends FragmentActivity implements View.OnClickListener
{
    TextView mLabelId;
	EditText mUserId;
	EditText mPassword;
	private Button mSend;

	/**
	 * Set only by the first initLoader call; once it is non-null, onClick restarts the loader for
	 * later attempts.
	 */
	private Loader<ResultOrException<LoginResponse, Exception>> loader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		mUserId = (EditText)findViewById(R.id.user_id);
		mPassword = (EditText)findViewById(R.id.password);
		mSend = (Button)findViewById(R.id.login);
		mLabelId = (TextView)findViewById(R.id.label_name);

        // A remembered user name is filled in whether or not the user is still logged in.
        if (Config.User.User_Name.length() > 0)
            mUserId.setText(Config.User.User_Name);

        if ((Config.User.User_ID.length() > 0) && (Config.User.User_Token.length() > 0)) {
            // 用户已经登录
            mLabelId.setText(getText(R.string.login_user));
            mUserId.setEnabled(false);
            findViewById(R.id.label_pw).setVisibility(View.GONE);
            mPassword.setVisibility(View.GONE);
            mSend.setText(getText(R.string.user_logout));
        }

        mSend.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.login:
            // Only the token decides whether this click logs out; User_Name is kept, so the field
            // still holds it for the next login.
            if (Config.User.User_Token.length() > 0) {
                mLabelId.setText(getText(R.string.username));
                mUserId.setEnabled(true);
                findViewById(R.id.label_pw).setVisibility(View.VISIBLE);
                mPassword.setVisibility(View.VISIBLE);
                mSend.setText(getText(R.string.user_login));
                Config.User.User_ID = "";
                Config.User.User_Token = "";
                break;
            }
            // Input is trimmed, and an empty ID moves focus back to its field without sending
            // anything.
            String userid = mUserId.getText().toString().trim();
			String password = mPassword.getText().toString().trim();
			if((userid == null) || (userid.length() == 0))
			{
				mUserId.requestFocus();
			}
			else if(password == null)
			{
				mPassword.requestFocus();
			}
			else
			{
				// initLoader would reuse an existing loader with its old credentials, so later
				// attempts use restartLoader, which builds a fresh LoginLoader from the new
				// callback.
				if(loader == null)
				{
					loader = getSupportLoaderManager().initLoader(1, null, new LoginLoaderCallback(userid, password));
				}
				else
				{
					getSupportLoaderManager().restartLoader(1, null, new LoginLoaderCallback(userid, password));
				}
			}
			
			break;
		}
	}
	
	private class LoginLoaderCallback implements LoaderManager.LoaderCallbacks<ResultOrException<LoginResponse, Exception>>
	{
		private String mID;
		private String mPW;
		
		public LoginLoaderCallback(String id, String pw)
		{
			mID = id;
			mPW = pw;
		}
		@Override
		public Loader<ResultOrException<LoginResponse, Exception>> onCreateLoader(int id, Bundle bundle)
		{
			return new LoginLoader(UserInfoActivity.this, mID, mPW);
		}

		@Override
		public void onLoadFinished(Loader<ResultOrException<LoginResponse, Exception>> loader,
		          ResultOrException<LoginResponse, Exception> result)
		{
			// "0" means success; any other code is shown with its description and the session is
			// left unchanged.
			if(result.hasResult())
			{
				LoginResponse resp = result.getResult();
				if(resp.retcode.equals("0"))
				{
					Config.User.User_ID = resp.userid;
					Config.User.User_Token = resp.usertoken;
					Config.User.User_Name = mID;
					// finish() does not end the activity at once, so the toast that follows still
					// shows.
					UserInfoActivity.this.finish();
					Toast.makeText(UserInfoActivity.this, mID + UserInfoActivity.this.getText(R.string.login_success), Constants.TOAST_DURATION).show();
				}
				else
				{
					Toast.makeText(UserInfoActivity.this, resp.retcode + ": " + resp.retdesc, Constants.TOAST_DURATION).show();
				}
			}
			else if(result.getException() instanceof IOException)
			{
				IOException e = (IOException)result.getException();
				Toast.makeText(UserInfoActivity.this, UserInfoActivity.this.getText(R.string.server_error) + e.getMessage(), Constants.TOAST_DURATION).show();
			}
			else if(result.getException() instanceof HttpException)
			{
				HttpException e = (HttpException)result.getException();
				String msg = "" + UserInfoActivity.this.getText(R.string.server_error) + e.getStatusLine().getStatusCode()
				              + " " + e.getStatusLine().getReasonPhrase() + ": " + e.getMessage();
				Toast.makeText(UserInfoActivity.this, msg, Constants.TOAST_DURATION).show();
			}
		}

		@Override
		public void onLoaderReset(Loader<ResultOrException<LoginResponse, Exception>> loader)
		{
		}
	}
	
	public static class LoginLoader extends ExecutorServiceLoader<LoginResponse>
	{
		/**
		 * Fallback version sent to the server when the package lookup fails.
		 */
		private String version = "0.0.0.0";
		private String mID;
		private String mPW;
		
		public LoginLoader(Context context, String id, String pw)
		{
			super(context);
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			mID = id;
			mPW = pw;
		}

		@Override
		public ResultOrException<LoginResponse, Exception> loadInBackground()
		{
			ResultOrException<LoginResponse, Exception> ret;
			try {
				// The fixed arguments are sent exactly as written, together with this package's
				// version name; only IOException and HttpException are wrapped for onLoadFinished
				// to branch on.
				LoginResponse result = Ubsc.login(mID, mPW, null, null, null, "2", version, null, null, null, "3", Constants.Epg.APP_ID, null);
				ret = new ResultOrException<>(result);
			} catch (IOException e) {
				e.printStackTrace();
				ret = new ResultOrException<>(e);
			} catch (HttpException e) {
				e.printStackTrace();
				ret = new ResultOrException<>(e);
			}
			
			return ret;
		}
		
	}
}
