/*
 * Registers a new account from a name, which must be a mobile number, and a password typed twice.
 * Each of the three fields shows a clear button while it holds text. The register button runs a
 * chain of checks that stops at the first failure with a toast. Input that passes every check goes
 * to a loader whose background task calls Ubsc.reg. When the server answers with retcode "0", the
 * returned id, token and image paths are written into Config.User and saved through ConfigUtils,
 * and the screen closes.
 */
package com.sellara;

import android.content.Context;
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
import android.widget.Toast;

import com.hyperaware.android.talk.concurrency.loader.ExecutorServiceLoader;
import com.hyperaware.android.talk.concurrency.loader.ResultOrException;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.epg.HttpException;
import com.sellara.loaddata.ConfigUtils;
import com.sellara.ubsc.RegisterResponse;
import com.sellara.ubsc.Ubsc;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserRegisterActivity extends FragmentActivity {
	private Button mSend;
	private ImageButton clearnameButton = null;
	private EditText txEditTextpwd = null;
	private EditText txEditTextpwd2 = null;
	private EditText txEditTextname = null;
	private ImageButton clearpwdButton = null;
	private ImageButton clearpwd2Button = null;
	/**
	 * Trimmed copies of the inputs, refreshed by the register listener on each click; pwd2 is only
	 * compared against pwd.
	 */
	String name = "";
	String pwd = "";
	String pwd2 = "";
	String mpwdString = "";

	/**
	 * Serves as a first-time flag: it stays null until the first valid submit has called
	 * initLoader.
	 */
	private Loader<ResultOrException<RegisterResponse, Exception>> loader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		txEditTextname = (EditText) findViewById(R.id.Regname);
		txEditTextname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is looked up on every change, so clearname can rely on
				// clearnameButton being set: that button only becomes visible and clickable after
				// this has run.
				clearnameButton = (ImageButton) UserRegisterActivity.this
						.findViewById(R.id.clearRegname);
				// Empty text hides the button, so deleting the last character by hand removes it
				// as well.
				if (!txEditTextname.getText().toString().equals("")) {
					clearnameButton.setVisibility(View.VISIBLE);
					clearnameButton.setOnClickListener(clearname);
				} else {
					clearnameButton.setVisibility(View.GONE);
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
		txEditTextpwd = (EditText) findViewById(R.id.Regpwd);
		txEditTextpwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				clearpwdButton = (ImageButton) UserRegisterActivity.this
						.findViewById(R.id.clrearRegpwd);
				if (!txEditTextpwd.getText().toString().equals("")) {
					clearpwdButton.setVisibility(View.VISIBLE);
					clearpwdButton.setOnClickListener(clearpwd);
				} else {
					clearpwdButton.setVisibility(View.GONE);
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
		txEditTextpwd2 = (EditText) findViewById(R.id.Regpwd2);
		txEditTextpwd2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				clearpwd2Button = (ImageButton) UserRegisterActivity.this
						.findViewById(R.id.clearRegpwd2);
				if (!txEditTextpwd2.getText().toString().equals("")) {
					clearpwd2Button.setVisibility(View.VISIBLE);
					clearpwd2Button.setOnClickListener(clearpwd2);
				} else {
					clearpwd2Button.setVisibility(View.GONE);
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

		mSend = (Button) findViewById(R.id.Register);
		mSend.setOnClickListener(registr);
	}

	View.OnClickListener clearname = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Emptying the field also fires its TextWatcher, which hides the button; the explicit
			// GONE gives the same result either way.
			txEditTextname.setText("");
			clearnameButton.setVisibility(View.GONE);
		}
	};
	View.OnClickListener clearpwd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			txEditTextpwd.setText("");
			clearpwdButton.setVisibility(View.GONE);
		}
	};
	View.OnClickListener clearpwd2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			txEditTextpwd2.setText("");
			clearpwd2Button.setVisibility(View.GONE);
		}
	};

	View.OnClickListener registr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Values are trimmed, so a field holding only spaces counts as empty, and spaces
			// around a password are not sent.
			name = UserRegisterActivity.this.txEditTextname.getText()
					.toString().trim();
			pwd = UserRegisterActivity.this.txEditTextpwd.getText().toString()
					.trim();
			pwd2 = UserRegisterActivity.this.txEditTextpwd2.getText()
					.toString().trim();

			// Checks run in this order and only the first failing one shows a message. For
			// example, "abc" with matching passwords "secret1" passes the character checks and
			// then fails the mobile-number test at the end.
			if (name == "" || name.length() == 0) { // 用户名为空
				Toast.makeText(UserRegisterActivity.this,
						getString(R.string.regmsgnamenull), Constants.TOAST_DURATION).show();
			} else if (pwd == "" || pwd.length() == 0 || pwd2 == ""
					|| pwd2.length() == 0) {
				// 密码为空
				Toast.makeText(UserRegisterActivity.this,
						getString(R.string.regmsgpwdnull), Constants.TOAST_DURATION).show();
			}
			// 两次密码不一致
			else if (!pwd.equals(pwd2)) {
				Toast.makeText(UserRegisterActivity.this,
						getString(R.string.regmsgpwdsame), Constants.TOAST_DURATION).show();
			}
			// 密码长度不够
			else if (pwd.length() < 6 || pwd2.length() < 6) {
				Toast.makeText(UserRegisterActivity.this,
						getString(R.string.regmsgpwdleng), Constants.TOAST_DURATION).show();
			}
			// 用户名含有特殊字符
			else if (name.replaceAll("[A-Za-z0-9_@]+", "").length() != 0) {
				Toast.makeText(UserRegisterActivity.this,
						getString(R.string.regmsgnametype), Constants.TOAST_DURATION).show();
			}
			// 密码含有特殊字符
			else if (pwd.replaceAll("[A-Za-z0-9_]", "").length() != 0) {
				// Reached when pwd holds anything other than letters, digits and _; @ is allowed
				// in names but not here.
				Toast.makeText(UserRegisterActivity.this,
						getString(R.string.regmsgpwdtype), Constants.TOAST_DURATION).show();
			}
			// 手机号
			else if (!isNumeric(name)) {
				// Reached when the name is not an 11-digit mobile number as isNumeric defines it.
				Toast.makeText(UserRegisterActivity.this,
						getString(R.string.RegType), Constants.TOAST_DURATION).show();
			} else {
				// The first request creates the loader; a later one restarts it, so that a new
				// RegisterLoader asks the server with the new name and password.
				if (loader == null) {
					loader = getSupportLoaderManager().initLoader(LOADER_ID,
							null,
							new RegisterLoadercallback(name, pwd));
				} else {
					getSupportLoaderManager().restartLoader(LOADER_ID, null,
							new RegisterLoadercallback(name, pwd));
				}
			}
		}
	};
	/**
	 * Shared by initLoader and restartLoader, so a new request replaces the previous one rather
	 * than adding a second loader.
	 */
	private static final int LOADER_ID = 1;

	/**
	 * Carries the name and password of one submit into the loader it creates; restartLoader gets a
	 * fresh instance, so each request uses the values from its own click.
	 */
	private class RegisterLoadercallback
			implements
			LoaderManager.LoaderCallbacks<ResultOrException<RegisterResponse, Exception>> {
		private String mnameString;
		private String mypwd;

		public RegisterLoadercallback(String name, String pwd) {
			mnameString = name;
			mypwd = pwd;
		}

		@Override
		public Loader<ResultOrException<RegisterResponse, Exception>> onCreateLoader(
				int id, Bundle bundle) {

			return new RegisterLoader(UserRegisterActivity.this, mnameString,
					mypwd);
		}

		@Override
		public void onLoadFinished(
				Loader<ResultOrException<RegisterResponse, Exception>> loader,
				ResultOrException<RegisterResponse, Exception> result) {

			if (result.hasResult()) {

				RegisterResponse resp = result.getResult();
				// Only retcode "0" counts as success; any other code shows the registration
				// failure toast.
				if (resp.retcode.equals("0")) {
					Config.User.User_ID = resp.userid;
					Config.User.User_Name = mnameString;
					Config.User.User_Token = resp.usertoken;
					Config.User.User_iconimg = resp.headimg;
					// A non-empty head image path is made absolute by prefixing the server base
					// and "/"; an empty one stays empty.
					if (resp.headimg.length() != 0) {
						Config.User.User_iconimg = Config.ServerConfig.RQS_Uri_Base + "/" + resp.headimg;
					}
					resp.tdc_img = "";
					Config.User.User_tdcimg = Config.ServerConfig.RQS_Uri_Base
							+ "/" + resp.tdc_img;
					// The stored password is read from the field again without trimming, so it can
					// differ from the trimmed value that was sent.
					String pwd = txEditTextpwd.getText().toString();
					Config.User.User_Pwd = pwd;
					// Persists the Config.User values filled above, so they must be set before
					// this call; the toast after finish() still uses this activity as its context.
					ConfigUtils.SaveUserInfo(UserRegisterActivity.this);
					finish();
					Toast.makeText(UserRegisterActivity.this,
							mnameString
									+ UserRegisterActivity.this
											.getText(R.string.login_success),
							Constants.TOAST_DURATION).show();
				} else {
					Toast.makeText(UserRegisterActivity.this,
							getString(R.string.regmsguser), Constants.TOAST_DURATION).show();
				}

			}
		}

		@Override
		public void onLoaderReset(
				Loader<ResultOrException<RegisterResponse, Exception>> loader) {
		}

	}

	/**
	 * Static, so it holds no reference to the activity beyond the context given to super; the
	 * credentials come in through the constructor because loadInBackground takes no arguments.
	 */
	public static class RegisterLoader extends
			ExecutorServiceLoader<RegisterResponse> {
		private String mname;
		private String mypwd;

		public RegisterLoader(Context context, String name, String pwd) {
			super(context);

			mname = name;
			mypwd = pwd;
		}

		@Override
		protected ResultOrException<RegisterResponse, Exception> loadInBackground() {
			// Both failure types are wrapped rather than thrown, so onLoadFinished receives either
			// a response or an exception inside ResultOrException.
			try {
				RegisterResponse result = Ubsc.reg(mname, mypwd, "3",
						Constants.Epg.APP_ID, mname);
				return new ResultOrException<RegisterResponse, Exception>(
						result);
			} catch (HttpException e) {
				e.printStackTrace();
				return new ResultOrException<RegisterResponse, Exception>(e);
			} catch (IOException e) {
				e.printStackTrace();
				return new ResultOrException<RegisterResponse, Exception>(e);
			}
		}
	}

	// 验证电话号码
	public static boolean isNumeric(String str) {
		// Matches 11 digits starting with 13x, 15x where x is any digit but 4, or 18x. For
		// example, 13812345678 matches, while 15412345678 and 1381234567 do not; matches()
		// requires the whole string to fit.
		Pattern pattern = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}
}
