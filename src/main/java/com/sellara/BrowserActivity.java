/*
 * Runs an in-app browser screen around a single WebView, with an address bar, a bottom toolbar
 * that shows or hides, bookmarking ("collection") and pinning the current page to a recommended
 * list. Page events from the Chrome and WebView clients update the address bar, the progress bar,
 * the forward button and the collect icon. The collect icon is read from the collection content
 * provider each time. Text zoom and window brightness are read from and saved to the "luminance"
 * preferences file, which intluminance opens at the end of onCreate. Before that call the settings
 * popups cannot run. A "jiankong:" link starts a chain of two timer tasks: the first logs in and
 * the second fetches a device list. Each task reports back through the static handler on the UI
 * thread, which then opens the player for the first device.
 */
package com.sellara;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellara.Provider.CollectionTable;
import com.sellara.Provider.RecommendedTable;
import com.sellara.XXXXXXXXXX.R;
import com.sellara.epg.Client;
import com.sellara.epg.HttpException;
import com.sellara.monitor.ImageAndText;
import com.sellara.monitor.MD5;
import com.sellara.monitor.PlaySurface;
import com.sellara.res.ProductConfig;
import com.dalretra.mdm.callback.DownloaderMgrCallback;
import com.dalretra.mdm.callback.FileMgrCallback;
import com.dalretra.mdm.callback.NetCallback;
import com.dalretra.mdm.callback.PlayerCallback;
import com.dalretra.mdm.callback.SimpleWindowCallback;
import com.dalretra.mdm.callback.TmbAPPCallBack;
import com.dalretra.mdm.callback.UploaderMgrCallback;
import com.dalretra.mdm.component.SimpleWindow;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BrowserActivity extends FragmentActivity {
	private static final String TAG = "BrowserActivity";

	private EditText mAddress;
	private ProgressBar mLoadingProgress;
	private WebView mWebView;
	private String mTouchIconUrl;

	private View mToolbar;
	private ImageButton mHideOrShow;
	/**
	 * Bit flags for the launch mode. onCreate sets this to 1 and ORs in 2 when any of three config
	 * switches is on, so the value here is 1 or 3. A value of 3 hides the home and add-to-home
	 * buttons and shows More; a value of 1 hides More.
	 */
	private int mEnterpriseMode = 0;

	private ImageButton mHomeButton;
	private ImageButton mBackButton;
	private ImageButton mCollect;
	private ImageButton mForwardButton;
	private ImageButton mAdd2HomeButton;
	private ImageButton mRefresh;
	private ImageButton mCommentButton; //评论按钮
	private ImageButton mShareButton;
	private ImageButton mSetting;
	private static final int MoreActivityResultCode = 1411;
	private static final String SIML_SUFFIX = "smil";
	private static final String SHARE_WEIXIN_FRIEND_LOGO = "logo.png";
	/**
	 * Static reference to the first browser instance. onCreate claims it only while it is null,
	 * and every instance's onDestroy sets it back to null. The home button compares against it to
	 * decide whether this screen should finish.
	 */
	public static FragmentActivity currentBrowser = null;
	private ImageButton mMore;
	private String defaultTitle;
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private static final String SP_NAME="luminance";
	private int luminance = 10;
	private boolean checked = true;
	public static final String SYS_MODE = "systemMode"; //系统亮度模式
    private static final String TOOLS_BAR_CAN_TO_COMMENT = "0"; //可发评论
    private static final String TOOLS_BAR_CAN_NOT_TO_COMMENT = "1";	//不可发评论
    public static final String TITLE = "SITETITLE"; //标题参数名
    private MicroSiteProvider.DatabaseHelper databasehelper = new MicroSiteProvider.DatabaseHelper(this);
    public static final String TEXT_SIZE = "textSize";
    private static final int TEXT_SIZE_SMALL = 80;
    private static final int TEXT_SIZE_NORMAL = 100;
    private static final int TEXT_SIZE_BIG = 140;
    /**
     * Text-size choice from the popup radios: 0 small, 1 normal, 2 big. Because it is static, a
     * choice persists across popups and across browser instances, and a confirm with no radio
     * tapped applies whatever was last chosen.
     */
    private static int sizeMode=1;

	/**
	 * Toggles on the toolbar's current visibility. The two helpers also check mFS, so a toggle
	 * that does not match mFS does nothing.
	 */
	private ImageButton.OnClickListener mListenerHidOrShow = new ImageButton.OnClickListener() {
		public void onClick(View v) {
			if (mToolbar != null) {
				if (mToolbar.getVisibility() == View.VISIBLE) {
					enterFullScreen();
				} else {
					exitFullScreen();
				}
			}
		}
	};

	private WebChromeClient mChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			Log.v(TAG, "onReceivedIcon");
			super.onReceivedIcon(view, icon);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			Log.v(TAG, "onReceivedTitle " + title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
			Log.v(TAG, "onReceivedTouchIconUrl " + url);
			mTouchIconUrl = url;
			super.onReceivedTouchIconUrl(view, url, precomposed);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.v(TAG, "onProgressChanged " + newProgress);

			// Progress 0 marks the start of a load, so the address bar is refreshed from the
			// WebView's URL at that point rather than after every step.
			if (newProgress == 0) {
				String url = mWebView.getUrl();
				if (url != mAddress.getText().toString().trim()) {
					mAddress.setText(url);
				}
			}
			// 设置loding的进度
			if (newProgress<100){
				mLoadingProgress.setProgress(newProgress);
				mLoadingProgress.setVisibility(View.VISIBLE);
			}else{
				mLoadingProgress.setVisibility(View.GONE);

			}

			// 设置前进按钮是否可点击
			if (mWebView.canGoForward())
				mForwardButton.setEnabled(true);
			else
				mForwardButton.setEnabled(false);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			Log.v(TAG, "onCreateWindow " + isDialog + ", " + isUserGesture);
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

		@Override
		public void onCloseWindow(WebView window) {
			Log.v(TAG, "onCloseWindow ");
			super.onCloseWindow(window);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Log.v(TAG, "onJsAlert " + url + ", " + message);
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			Log.v(TAG, "onJsConfirm " + url + ", " + message);
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			Log.v(TAG, "onJsPrompt " + url + ", " + message);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			Log.v(TAG, "onJsBeforeUnload " + url + ", " + message);
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Log.v(TAG, "onConsoleMessage " + consoleMessage.message());
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			Log.v(TAG, "onExceededDatabaseQuota " + url + ", " + databaseIdentifier);
			super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			Log.v(TAG, "onGeolocationPermissionsShowPrompt " + origin);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			Log.v(TAG, "onGeolocationPermissionsHidePrompt ");
			super.onGeolocationPermissionsHidePrompt();
		}

		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			Log.v(TAG, "onReachedMaxAppCacheSize " + requiredStorage + "," + quota);
			super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
		}

		// Hold the full-screen view supplied by the page and its callback between onShowCustomView
		// and onHideCustomView. A null myView means the WebView is currently attached.
		private View myView = null;
		private WebChromeClient.CustomViewCallback myCallback = null;

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			Log.v("WebChromeClient", "onShowCustomView");
			// If a callback is still held, this request only tells the page its previous custom
			// view is gone, clears the callback and returns without showing the new view.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}

			// Swaps the WebView and the hide/show button out of their shared parent for the page's
			// full-screen view on a black background. onHideCustomView reverses this using the
			// same parent.
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			parent.removeView(mWebView);
			parent.removeView(mHideOrShow);
			parent.setBackgroundColor(0xFF000000);
			parent.addView(view);
			myView = view;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			myCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			Log.v(TAG, "onHideCustomView ");
			super.onHideCustomView();
			if (myView == null)
				return;

			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
			}

			// Re-adds the WebView before the hide/show button so the button is drawn above the
			// page again.
			ViewGroup parent = (ViewGroup) myView.getParent();
			parent.removeView(myView);
			parent.addView(mWebView);
			parent.addView(mHideOrShow);
			myView = null;
		}

		@Override
		public void onRequestFocus(WebView view) {
			Log.v(TAG, "onRequestFocus ");
			super.onRequestFocus(view);
		}
	};

	private WebViewClient mWebViewClien = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Re-reads the collection table for the loaded URL so the icon matches the stored
			// bookmarks.
			if (queryCollecionExist(mWebView.getUrl())) {
				mCollect.setImageResource(R.drawable.ic_menu_collected);
			} else {
				mCollect.setImageResource(R.drawable.ic_menu_collect);
			}
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.v(TAG, "onReceivedError " + errorCode + ": " + description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.v(TAG, "onPageStarted " + url);

			super.onPageStarted(view, url, favicon);
			if (queryCollecionExist(mWebView.getUrl())) {
				mCollect.setImageResource(R.drawable.ic_menu_collected);
			} else {
				mCollect.setImageResource(R.drawable.ic_menu_collect);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			Log.v(TAG, "onLoadResource " + url);
			super.onLoadResource(view, url);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			Log.v(TAG, "onFormResubmission " + dontResend.what + ", " + resend.what);
			super.onFormResubmission(view, dontResend, resend);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			Log.v(TAG, "onReceivedHttpAuthRequest " + host + ", " + realm);
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
			Log.v(TAG, "onUnhandledKeyEvent " + event.getAction());
			super.onUnhandledKeyEvent(view, event);
		}

		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			Log.v(TAG, "onScaleChanged " + oldScale + "--> " + newScale);
			super.onScaleChanged(view, oldScale, newScale);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Trace: "tel:123" opens the dialer and returns true; a URL containing "jiankong:"
			// starts the monitor login and returns true; "…/a.smil" opens VideoActivity and
			// returns mFS; anything else goes to the default handler.
			boolean bOverride = true;
			if (url.indexOf("tel:") == 0) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else if (url.indexOf("jiankong:") != -1) {
				try {
					// The whole decoded URL is passed on, and startDS finds the "jiankong" part
					// itself. A malformed credential string throws, the error is swallowed here,
					// and the WebView still does not load the URL.
					String jiankongType = URLDecoder.decode(url, "UTF-8");
					startDS(jiankongType);
				} catch (Exception e) {
				}
			} else if (url.endsWith(SIML_SUFFIX)) {
				Intent intent = new Intent();
				intent.setClass(BrowserActivity.this, VideoActivity.class);
				intent.putExtra("movie_url", "SMIL:" + url);
				startActivity(intent);
				// With the toolbar hidden (mFS true) the WebView skips the .smil URL. With the
				// toolbar shown it also loads it in the page.
				bOverride = mFS;
			} else {
				bOverride = super.shouldOverrideUrlLoading(view, url);
			}

			return bOverride;
		}
	};

	private DownloadListener mDownLoadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Log.v(TAG, "onDownloadStart " + url);
			// Downloads are not handled in the app: the URL is handed to whatever activity handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityManager.OnActivityCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);

		// Example: with only the single-site product flag set, mode becomes 1 | 2 = 3.
		mEnterpriseMode = 1;// 1out 2inner 3 out and inner
		if (ProductConfig.SingleSite || Config.ConfigLocal.Inc_Mode || Config.ConfigOnServer.ServerMode == com.sellara.Constants.Epg.MODE_SITE) {
			mEnterpriseMode |= 2;
		}

		if (currentBrowser == null)
			currentBrowser = this;

		mAddress = (EditText) findViewById(R.id.address);
		mAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Acts only when a key-down event comes with the action, and always returns false
				// so the editor's default handling still runs.
				if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
					String url = mAddress.getText().toString().trim();
					if (!URLUtil.isNetworkUrl(url)) {
						url = "http://" + url;
						if (!URLUtil.isNetworkUrl(url)) {
							return false;
						}
					}
					// 加载网页
					mWebView.loadUrl(url);

					// Stores the typed URL as the intent's data so later getIntent() reads see the
					// current page.
					Intent intent = getIntent();
					Uri uri = Uri.parse(url);
					intent.setData(uri);
				}
				return false;
			}
		});


        mLoadingProgress = (ProgressBar) findViewById(R.id.loading_progress);

		// 设置WEBVIEW
		mWebView = (WebView) findViewById(R.id.web_view);

		mWebView.setWebChromeClient(mChromeClient);
		mWebView.setWebViewClient(mWebViewClien);
		mWebView.setDownloadListener(mDownLoadListener);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setGeolocationEnabled(true);

		/* webview从网络加载，直接使用缓存不过期的内容 */
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setSupportZoom(true);
		// webview可以加载本地文件
		mWebView.getSettings().setAllowFileAccess(true);

		// 设置Cache
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// Registered before any loadUrl in onCreate, so the bridge objects are present for the
		// first page the WebView loads.
		addJavascriptInterface(this, mWebView);

		// Any touch on the page hides the toolbar. Returning false lets the WebView still receive
		// the touch for scrolling and clicks.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				enterFullScreen();
				return false;
			}
		});

		mToolbar = findViewById(R.id.browser_toolbar);
		// Starts hidden; mFS is set to true at the end of onCreate to match this state.
		mToolbar.setVisibility(View.GONE);
		
		mHideOrShow = (ImageButton) findViewById(R.id.hide_show);
		mHideOrShow.setOnClickListener(mListenerHidOrShow);
		mHideOrShow.setImageResource(android.R.drawable.arrow_up_float);
		mHideOrShow.setVisibility(View.VISIBLE);
		
		
		mCollect= (ImageButton) findViewById(R.id.collect);
		// Toggles the bookmark for the current URL: it deletes the row and shows the plain icon if
		// one exists, and otherwise inserts URL and title and shows the filled icon.
		mCollect.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = mWebView.getUrl();
				if (queryCollecionExist(url)) {
					deleteCollectionData(url);
					mCollect.setImageResource(R.drawable.ic_menu_collect);
					Toast toast = Toast.makeText(BrowserActivity.this, getResources().getString(R.string.cancel_collect), Toast.LENGTH_SHORT);
					toast.show();
				} else {
					String titleTmp = mWebView.getTitle();
					mCollect.setImageResource(R.drawable.ic_menu_collected);
					insertCollectionData(url,titleTmp);
					Toast toast = Toast.makeText(BrowserActivity.this, getResources().getString(R.string.collect_successfully),Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});



		mHomeButton = (ImageButton) findViewById(R.id.home);
		mHomeButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				// The mode always has bit 1 set here, so this screen finishes only when it is not
				// the instance held in currentBrowser. Either way MainActivity is brought to the
				// top with CLEAR_TOP.
				if ((mEnterpriseMode & 1) == 0 || currentBrowser != BrowserActivity.this) {
					finish();
				}
				Intent intent = new Intent(BrowserActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 程序运行进程实例重用

				startActivity(intent);
			}
		});

		mBackButton = (ImageButton) findViewById(R.id.back);
		mBackButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});

		mCommentButton = (ImageButton) findViewById(R.id.comments);
		mCommentButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BrowserActivity.this, CommentActivity.class);
				String url = mWebView.getUrl();
				intent.putExtra("CurrentURL", url);
				startActivity(intent);
			}
		});


		mShareButton = (ImageButton) findViewById(R.id.share);
		mShareButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				showShare();
			}
		});

		mForwardButton = (ImageButton) findViewById(R.id.forward);
		mForwardButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				if (mWebView.canGoForward())
					mWebView.goForward();
			}
		});

		mAdd2HomeButton = (ImageButton) findViewById(R.id.add2home);
		mAdd2HomeButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				addToHomepage();
			}
		});

		mRefresh = (ImageButton) findViewById(R.id.refresh);
		mRefresh.setOnClickListener(new ImageButton.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The no-cache mode stays on this WebView's settings after the reload, so later
                // loads also bypass the cache.
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                mWebView.reload();
			}
		});

		mMore = (ImageButton) findViewById(R.id.popmore);
		mMore.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BrowserActivity.this, MoreActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 程序运行进程实例重用
				// The request code is not checked on return; onActivityResult acts on the result
				// code 1411 instead.
				startActivityForResult(intent, 0);

			}
		});
		setSettingClickListner();
		// Must be looked up before showToolsBarStyle on the next line, which changes this button's
		// visibility.
		mSetting= (ImageButton) findViewById(R.id.page_setting);
		/**
		 *底端二级菜单只显示底端二级菜单或底端一级菜单：判断标志
		 */
		showToolsBarStyle();
		Intent intent = getIntent();
		// Fallback title for sharing when the page reports no title.
		defaultTitle = intent.getStringExtra(TITLE);
		// Intent的处理
		if (intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
			Uri uri = intent.getData();
			String url = uri.toString();

			mAddress.setText(url);
			mWebView.loadUrl(url);

		}



		// Mode 3 has no home screen to go back to, so home and add-to-home are hidden and More is
		// shown instead.
		if (mEnterpriseMode == 3) {
			mHomeButton.setVisibility(View.GONE);
			mAdd2HomeButton.setVisibility(View.GONE);
		} else {
			mMore.setVisibility(View.GONE);

		}
		mFS = true;

		// Opens the preferences and editor that the text-size and brightness popups use later, and
		// applies the saved zoom and brightness.
		intluminance(this);
	}

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(com.lingshi.JSLib.R.drawable.ic_launcher, getString(com.lingshi.JSLib.R.string.app_name));
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		String title = mWebView.getTitle();
		// A null or empty page title is replaced by the SITETITLE extra the screen was launched
		// with.
		if (title == null || title.isEmpty()) {
			title = defaultTitle;
		}
		oks.setTitle(getString(R.string.share) + title);
		// text是分享文本，所有平台都需要这个字段
		String shareMessage = getString(R.string.welcome2visit) + title + " : " + mWebView.getUrl();
		oks.setText(shareMessage);
		//comment：我对这条分享的评论，仅在人人网使用
		oks.setComment(shareMessage);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(mWebView.getUrl());
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(com.lingshi.JSLib.R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(mWebView.getUrl());

		// 启动分享GUI
		oks.show(this);
}

    /**
     * 复制应用图标到外部存储的sd卡中
     *
     * @return 拷贝到的文件的路径
     */
    public String copyFileFromAssetsToSDCard() {
        // Copies the bundled launcher icon to external storage as logo.png. It returns the path
        // without copying when the file already exists or the stream reports nothing available,
        // and returns null on any exception.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SHARE_WEIXIN_FRIEND_LOGO;
        try {

            File logoFile = new File(filePath);
            InputStream inStream = BrowserActivity.class.getResourceAsStream("/res/drawable-xxhdpi/ic_launcher.png");
            if (logoFile.exists() || inStream.available() <= 0)
                return filePath;

            OutputStream outStream = new FileOutputStream(filePath);
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }
            outStream.flush();
            inStream.close();
            outStream.close();
            return filePath;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
	public void onDestroy() {
        // Clears the shared reference even if another instance had claimed it.
        currentBrowser = null;
		super.onDestroy();
		// The WebView is detached from its container before destroy() so it is no longer in the
		// view tree when its resources are released.
		FrameLayout _layout = (FrameLayout) findViewById(R.id.browser_body);
		_layout.removeView(mWebView);
		// 回收webview占用的系统资源
		mWebView.removeAllViews();
		// destroy
		mWebView.destroy();
		ActivityManager.OnActivityDestoryed(this);
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the collection table on every return to this screen, so the icon reflects rows
		// changed while another activity was in front.
		if (queryCollecionExist(mWebView.getUrl())) {
				mCollect.setImageResource(R.drawable.ic_menu_collected);
		} else {

			mCollect.setImageResource(R.drawable.ic_menu_collect);
		}

	}

	/**
	 * True while the toolbar is hidden. enterFullScreen and exitFullScreen act only when it holds
	 * the opposite state, and the .smil link handling returns it.
	 */
	private boolean mFS;

	private String md5(String url) {

		 String result="";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			 md5.update(url.getBytes());
			 byte[] num = md5.digest();
			// The signed digest is made non-negative and written in base 36, which gives a
			// file-name-safe string. If MD5 is unavailable the result is "", so the icon file is
			// named just ".png".
			BigInteger bi=new BigInteger(num).abs();
			 result=bi.toString(36);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

	 return result;

	}

	private void addToHomepage() {
		mWebView.setDrawingCacheEnabled(true);


		Bitmap bitmap = mWebView.getDrawingCache();

		//裁剪长方形图片，横屏时高度不超过截图高度
		int w = mWebView.getWidth();
		// Crops a 16:9 strip from the top, rounding up. For a width of 1080: (9720 + 8) / 16 =
		// 608, capped at the capture's height in landscape.
		int h = Math.min((w * 9 + 8) / 16, bitmap.getHeight());

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h);

		mWebView.setDrawingCacheEnabled(false);

		bitmap = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.micro_site_picture_width),
				(int) getResources().getDimension(R.dimen.micro_site_picture_height), true);
		String url = mWebView.getOriginalUrl();

		File dir = getExternalCacheDir();

		// The icon file name comes from the page's original URL, so pinning the same page again
		// reuses the same file path.
		Uri uri = Uri.withAppendedPath(Uri.fromFile(dir), md5(url) + ".png");
		try {
			FileOutputStream out = new FileOutputStream(uri.getPath());

			// 更新并添加到精品推荐
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);


			out.close();
			// Loads the written PNG through the shared image loader while it is still on disk.
			ImageLoader.getInstance().loadImageSync(uri.toString());
			File f= new File(uri.toString());
			f.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The new recommended-list row points its icon at the file URI. Type, source and the 2.5
		// rating mark it as a user-added default entry.
		ContentValues values = new ContentValues();
		values.put("site_url", url);
		values.put("name", mWebView.getTitle());

		values.put("icon", uri.toString());
		values.put("type", MicroSite.Type.Default.ordinal());
		values.put("source", MicroSite.Source.UserDefined.ordinal());
		values.put("rating", 2.5F);
		values.put("description", "");

		getContentResolver().insert(RecommendedTable.CONTENT_URI, values);

		String msg = getResources().getString(R.string.add_to_homepage);
		Toast.makeText(this, msg, com.sellara.Constants.TOAST_DURATION).show();
	}

	private void enterFullScreen() {
		// Hides the toolbar and shows the up-arrow button that brings it back.
		if (!mFS) {
			mToolbar.setVisibility(View.GONE);
			mHideOrShow.setImageResource(android.R.drawable.arrow_up_float);
			mHideOrShow.setVisibility(View.VISIBLE);
			mFS = true;
		}


	}

	private void exitFullScreen() {
		// Refreshes the collect icon before the toolbar becomes visible, because it may not have
		// been updated while hidden. The arrow button is then hidden.
		if (mFS) {

			if (queryCollecionExist(mWebView.getUrl())) {
				mCollect.setImageResource(R.drawable.ic_menu_collected);
			}else{
				mCollect.setImageResource(R.drawable.ic_menu_collect);

			}
			mToolbar.setVisibility(View.VISIBLE);
			mHideOrShow.setImageResource(android.R.drawable.arrow_down_float);
			mHideOrShow.setVisibility(View.GONE);
			mFS = false;
		}


	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 监控设备播放相关
	private String DevJson;
	/**
	 * Static state shared between the timer threads and the UI-thread handler: the login result,
	 * the parsed device list, and the Timer running the current step.
	 */
	public static String authcode;
	public static List<ImageAndText> dataArray;
	public Timer Timer;

	public void startDS(String url) {
		// Example: "jiankong:user1&pw1" yields the credentials "user1&pw1", the username "user1"
		// and the password "pw1". Without an "&", end is -1 and substring throws.
		String monitorLink = url.substring(url.indexOf("jiankong"));
		int begin = monitorLink.indexOf(":") + 1;
		String credentials = monitorLink.substring(begin);
		begin = 0;
		int end = credentials.indexOf("&");
		monitorUsername = credentials.substring(begin, end);

		begin = end + 1;
		end = credentials.length();
		monitorPassword = credentials.substring(begin, end);
		// A fresh list for each start, filled later by getDataArray on the UI thread.
		dataArray = new ArrayList<ImageAndText>();

		initHandle();
		Timer = new Timer();
		// Delay 0 runs the login at once on the Timer's own thread, off the UI thread.
		Timer.schedule(new AuthCodeTT(), 0);

	}

	public static String monitorUsername;
	public static String monitorPassword;

	public static Handler handler;

	public void initHandle() {
		// Created on the calling thread, the UI thread for link clicks, so both tasks' results run
		// there. what 0 means login succeeded, 1 means the device list is ready, and -1 only stops
		// the timer.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A cancelled Timer accepts no new tasks, so the next step gets a new Timer.
				Timer.cancel();
				if (msg.what == 0) {
					Timer = new Timer();
					Timer.schedule(new DevTT(), 0);
				} else if (msg.what == 1) {
					getDataArray();
					// Only the first device is played; its player id, address and port go to
					// PlaySurface in a Bundle.
					if (dataArray != null && dataArray.size() > 0) {
						Bundle dsConfig = new Bundle();
						String devid = dataArray.get(0).getDevid();
						String pid = dataArray.get(0).getPid();
						String playAddress = dataArray.get(0).getPlayaddress();
						int playport = dataArray.get(0).getPlayport();
						dsConfig.putString("playID", pid);
						dsConfig.putString("Devid", devid);
						dsConfig.putString("playAddress", playAddress);
						dsConfig.putInt("playport", playport);
						Intent intent = new Intent();
						intent.setClass(BrowserActivity.this, PlaySurface.class);
						intent.putExtras(dsConfig);
						startActivity(intent);
					} else {
						Toast.makeText(BrowserActivity.this, "连接失败", com.sellara.Constants.TOAST_DURATION).show();
					}
				}

			}
		};

	}

	/**
	 * 把所有的设备信息放入到ImageAndText下
	 * 
	 */
	public void getDataArray() {
		JSONArray jsonAry;
		try {
			// An empty or null list shows the failure toast. The handler then shows a second
			// failure toast because dataArray stays empty.
			if (DevJson != null && !DevJson.isEmpty()) {
				Toast.makeText(BrowserActivity.this, "连接成功", com.sellara.Constants.TOAST_DURATION).show();

				jsonAry = new JSONArray(DevJson);
				if (jsonAry.length() > 0) {
					for (int i = 0; i < jsonAry.length(); i++) {
						JSONObject thisJson = new JSONObject(jsonAry.getString(i));
						System.out.println("thisJson---------------" + thisJson);
						// The value is discarded, but a device missing this key throws
						// JSONException and ends the loop. Devices already added are kept.
						thisJson.getString("devServiceType");
						String devname = thisJson.getString("devname");
						int devicestate = thisJson.getInt("devicestate");
						String userright = thisJson.getString("userright");
						String wifiplayPID = thisJson.getString("wifiplayPID");
						String deviceid = thisJson.getString("deviceid");
						String addrstr = thisJson.getString("addrstr");
						String thumbPID = thisJson.getString("thumbPID");

						System.out.println("addrstr---------------" + addrstr);
						String[] playinfo1 = addrstr.split("\\|");
						String[] playinfo2;
						String playAddress = "";
						int playport = 0;
						if (playinfo1.length > 1) {
							playinfo2 = playinfo1[0].split(",");
							playAddress = playinfo2[1];
							playport = Integer.parseInt(playinfo2[3]);
						}

						ImageAndText imageAndText = new ImageAndText(deviceid, devname,
								devicestate, "", userright, wifiplayPID, playAddress, playport, thumbPID);

						dataArray.add(imageAndText);

					}

				}

			} else {
				Toast.makeText(BrowserActivity.this, "连接失败", com.sellara.Constants.TOAST_DURATION).show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 登录并返回授权码
	 * 
	 * @return
	 */
	public String getAuthCode() {
		Client client = new Client("http://www.prevideo.cn/openhcs/logon.php");
		// Login sends the partner id, the username, and MD5 hashes of the password and the access
		// secret as request headers.
		Header[] headers = { new BasicHeader("PartnerID", ProductConfig.MONITOR_PARTNER_ID), new BasicHeader("Username", monitorUsername),
				new BasicHeader("Password", MD5.encryption(monitorPassword)), new BasicHeader("AccessKeySecret", MD5.encryption(ProductConfig.MONITOR_ACCESS_KEY_SECRET)) };
		String authcodeTemp = new String();
		try {
			String json = client.get(headers);
			JSONObject jsonObj = new JSONObject(json);
			// Only status 0 sends message 0, which starts the device-list step. JSON errors send
			// -1. HTTP and I/O errors only log, so no message reaches the handler.
			if ((Integer) jsonObj.get("status") == 0) {
				JSONObject jsonObj2 = new JSONObject("" + jsonObj.get("result"));
				// 先存入授权码再通知主线程，设备列表任务要用它
				authcode = authcodeTemp = (String) jsonObj2.get("userauthcode");
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(-1);

			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return authcodeTemp;
	}

	/**
	 * 获取账户下所有设备并返回json
	 * 
	 * @return
	 */
	public String Get_MyDev() {
		Client client = new Client("http://www.prevideo.cn/openhcs/getdevicelist.php");
		Header[] headers = { new BasicHeader("PartnerID", ProductConfig.MONITOR_PARTNER_ID), new BasicHeader("Username", monitorUsername),
				new BasicHeader("Password", MD5.encryption(monitorPassword)), new BasicHeader("AccessKeySecret", MD5.encryption(ProductConfig.MONITOR_ACCESS_KEY_SECRET)) };

		String MyDevJson = new String();
		try {
			// The stored authcode is sent as a URL parameter. It must already be set by the login
			// step, which message 0 ensures.
			client.addUrlParam("userauthcode", URLEncoder.encode(authcode, "UTF-8"));

			JSONObject jsonObj = new JSONObject(client.get(headers));
			// A non-zero status sends no message and returns "".
			if ((Integer) jsonObj.get("status") == 0) {

				// 先存入设备列表再通知主线程解析
				DevJson = MyDevJson = "" + jsonObj.get("result");

				handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();

		} catch (HttpException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();

		} catch (IOException e) {
			handler.sendEmptyMessage(-1);
			e.printStackTrace();

		}
		return MyDevJson;
	}

	class DevTT extends TimerTask {

		@Override
		public void run() {
			try {
				// Get_MyDev has already stored DevJson and posted message 1. The returned value is
				// stored again here, and the one-second sleep delays the end of the task.
				DevJson = Get_MyDev();
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	class AuthCodeTT extends TimerTask {

		@Override
		public void run() {
			try {
				// Same pattern as DevTT: getAuthCode stores authcode and posts the message itself.
				authcode = getAuthCode();
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void setSettingClickListner() {
		findViewById(R.id.page_setting).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelect();

			}
		});
	}

	// 获取系统亮度
	private int getScreenBrightness() {
		// Falls back to full brightness (255) if the system setting cannot be read.
		int ret = 255;
		try {

			ret = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception ignored) {
		}

		return ret;
	}

	public void showSelect() {

		View root = getLayoutInflater().inflate(R.layout.setting_select, null);
		root.getBackground().setAlpha(230);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The popup is three quarters of the screen width; for example 1080 px gives 810.
		final PopupWindow pop = new PopupWindow(root, width * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);

		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		// A background drawable lets the focusable popup be dismissed with the back key.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// A freshly inflated browser layout serves only as the window anchor for centring the
		// popup.
		pop.showAtLocation(getLayoutInflater().inflate(R.layout.browser, null), Gravity.CENTER, 0, 0);
		Button settingText = (Button) root.findViewById(R.id.setting_text);
		settingText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				textSizeSelect();
				pop.dismiss();

			}
		});

		Button settingluminance = (Button) root.findViewById(R.id.setting_luminance);
		settingluminance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				luminanceSelect();
				pop.dismiss();

			}
		});
	}




    public void textSizeSelect() {

        View root = getLayoutInflater().inflate(R.layout.text_choice, null);
        root.getBackground().setAlpha(230);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        final PopupWindow pop = new PopupWindow(root, width * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);

        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());

        RadioButton small = (RadioButton) root.findViewById(R.id.textsize_small);
        RadioButton normal = (RadioButton) root.findViewById(R.id.textsize_mid);
        RadioButton large = (RadioButton) root.findViewById(R.id.textsize_large);
        // Pre-checks the radio matching the saved zoom (default 100). An unrecognised stored value
        // leaves all radios unchecked.
        int size = mPreferences.getInt(TEXT_SIZE, TEXT_SIZE_NORMAL);
        switch (size){
            case TEXT_SIZE_SMALL:
                small.setChecked(true);
                break;
            case TEXT_SIZE_NORMAL:
                normal.setChecked(true);
                break;
            case TEXT_SIZE_BIG:
                large.setChecked(true);
                break;
            default:
                break;
        }

        pop.showAtLocation(getLayoutInflater().inflate(R.layout.browser, null), Gravity.CENTER, 0, 0);
        root.findViewById(R.id.textsize_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeMode = 0;
            }
        });
        root.findViewById(R.id.textsize_mid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeMode = 1;
            }
        });
        root.findViewById(R.id.textsize_large).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeMode = 2;
            }
        });
        root.findViewById(R.id.size_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies and saves the zoom for sizeMode: 0 gives 80, 1 gives 100, 2 gives 140.
                // Cancel closes the popup without changing anything.
                switch (sizeMode){
                    case 0:
                        mWebView.getSettings().setTextZoom(TEXT_SIZE_SMALL);
                        mEditor.putInt(TEXT_SIZE, TEXT_SIZE_SMALL);
                        mEditor.commit();
                        break;
                    case 1:
                        mWebView.getSettings().setTextZoom(TEXT_SIZE_NORMAL);
                        mEditor.putInt(TEXT_SIZE, TEXT_SIZE_NORMAL);
                        mEditor.commit();
                        break;
                    case 2:
                        mWebView.getSettings().setTextZoom(TEXT_SIZE_BIG);
                        mEditor.putInt(TEXT_SIZE, TEXT_SIZE_BIG);
                        mEditor.commit();
                        break;
                    default:
                        break;
                }
                pop.dismiss();
            }
        });

        root.findViewById(R.id.size_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
    }






	//将JavaScriptinterface和webview绑定起来
	public void addJavascriptInterface(Context context, WebView webView) {
		// One SimpleWindow is shared by the Window, Player and DownloaderMgr bridges. The other
		// bridges get the WebView directly. Each object appears in page JavaScript under the
		// common prefix plus its suffix.
		SimpleWindow simpleWindow = new SimpleWindow(context, webView);
		webView.addJavascriptInterface(new TmbAPPCallBack(webView, context), Constants.OBJECT_PREFIX + "App");

		webView.addJavascriptInterface(new SimpleWindowCallback(simpleWindow), Constants.OBJECT_PREFIX + "Window");

		webView.addJavascriptInterface(new UploaderMgrCallback(context, webView), Constants.OBJECT_PREFIX + "UploaderMgr");

		webView.addJavascriptInterface(new PlayerCallback(context, simpleWindow), Constants.OBJECT_PREFIX + "Player");

		webView.addJavascriptInterface(new DownloaderMgrCallback(context, simpleWindow), Constants.OBJECT_PREFIX + "DownloaderMgr");

		webView.addJavascriptInterface(new FileMgrCallback(context, webView), Constants.OBJECT_PREFIX + "FileMgr");

		webView.addJavascriptInterface(new NetCallback(context, webView), Constants.OBJECT_PREFIX + "Net");

		WebViewUtil.initMContext(context);

	}




	public void luminanceSelect() {

		View root = getLayoutInflater().inflate(R.layout.change_luminance, null);
		root.getBackground().setAlpha(230);
		final PopupWindow pop = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final TextView showLuminance = (TextView) root.findViewById(R.id.show_luminance);
		final SeekBar sBarSetluminance = (SeekBar) root.findViewById(R.id.luminance);
		final CheckBox cbSysLuminanceModel = (CheckBox) root.findViewById(R.id.cb);
		// The stored mode defaults to true, meaning the window follows the system brightness.
		boolean isNeedSetLuminance = mPreferences.getBoolean(SYS_MODE, true);


		if (!isNeedSetLuminance) {
			cbSysLuminanceModel.setChecked(false);
			sBarSetluminance.setEnabled(true);
			// The manual brightness is stored as a fraction; for example 0.35 shows as 35 on the
			// 0–100 bar.
			luminance = (int) (mPreferences.getFloat("luminance", 0.1f) * 100);
			sBarSetluminance.setProgress(luminance);
			showLuminance.setText(getResources().getString(R.string.current_luminance) + luminance);

		} else {
			cbSysLuminanceModel.setChecked(true);
			sBarSetluminance.setEnabled(false);
			// Converts the system value from 0–255 to a percentage; for example 128 / 2.55 =
			// 50.19, shown as 50.
			sBarSetluminance.setProgress((int) (getScreenBrightness() / 2.55));
			showLuminance.setText(getResources().getString(R.string.current_luminance) + ((int) (getScreenBrightness() / 2.55)));
		}

		pop.setFocusable(true);

		pop.setBackgroundDrawable(new BitmapDrawable());

		pop.setOutsideTouchable(false);
		pop.showAtLocation(getLayoutInflater().inflate(R.layout.browser, null), Gravity.BOTTOM, 0, 0);

		// Reopens the same preferences file. The editor created in intluminance still writes to
		// this file.
		mPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

		sBarSetluminance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Manual values collected while dragging are saved in one commit when the drag
				// ends.
				mEditor.commit();
	            
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Touching the bar switches the checkbox to manual, which also runs the checkbox
				// listener.
				cbSysLuminanceModel.setChecked(false); 
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				WindowManager.LayoutParams lp = getWindow().getAttributes();

				if (progress > 20 || progress < 90) {
					// Applies the brightness to this window only. For example, progress 40 gives
					// screenBrightness 0.4, and the system setting is left unchanged.
					lp.screenBrightness = progress / 100.0f;
					getWindow().setAttributes(lp);
					luminance = progress;
					showLuminance.setText(getResources().getString(R.string.current_luminance) + progress);
					// 跟随系统时进度条显示的是系统亮度，不改写手动亮度和模式
					if (!cbSysLuminanceModel.isChecked()) {
						mEditor.putFloat("luminance", luminance / 100.0f);
						mEditor.putBoolean(SYS_MODE, false);
					}
				}
			}
		});


		cbSysLuminanceModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked restores the system value on a disabled bar. Unchecked enables the bar.
				// Either way the mode is committed at once.
				if (isChecked) {
					checked = true;
					// 获取系统亮度改变进度条
					sBarSetluminance.setProgress((int) (getScreenBrightness() / 2.55));
					mEditor.putBoolean(SYS_MODE, true);
					// 让进度条失效
					sBarSetluminance.setEnabled(false);
				} else {
					mEditor.putBoolean(SYS_MODE, false);
					checked = false;
					sBarSetluminance.setEnabled(true);
				}
				mEditor.commit();

			}

		});

	}

	public String getDate() {
		Calendar c = Calendar.getInstance();
		return (c.get(Calendar.MONTH) + "/" + c.get(Calendar.HOUR_OF_DAY) + "/" + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c
				.get(Calendar.MINUTE));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MoreActivity returns the page to open under result code 1411 with a "url" extra. The
		// icon is set to collected without querying the table.
		if (resultCode == MoreActivityResultCode) {
			String url = data.getStringExtra("url");

			mWebView.loadUrl(url);
			mWebView.reload();
			// 如果要改变这个ICON的话，移动端对应的有个2件事情要判断
			// 1.判断当前地址是否包含在列表里 2.列表里有没有收藏（判断条件是当前地址是否包含在列表里)
			mCollect.setImageResource(R.drawable.ic_menu_collected);

		}
	}

	public void intluminance(Context context) {
		mPreferences = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
        // Restores the saved text zoom; 100 is used when nothing is stored.
        mWebView.getSettings().setTextZoom(mPreferences.getInt(TEXT_SIZE, TEXT_SIZE_NORMAL));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = mPreferences.getFloat("luminance", 0.1f);
		boolean isNeedSetLuminance = mPreferences.getBoolean(SYS_MODE, true);
		
		if (!isNeedSetLuminance) {
			// In manual mode the stored fraction is applied only when it differs from the 0.1
			// default.
			if (lp.screenBrightness != 0.1f) {
				getWindow().setAttributes(lp);
			}
		} else {
			// Following the system: 128 / 255 ≈ 0.502 becomes this window's brightness.
			lp.screenBrightness = getScreenBrightness() / 255f;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * 底端二级菜单只显示底端二级菜单或底端一级菜单
	 */
	public void showToolsBarStyle() {
		String style = ProductConfig.toolbarStyle;
		// "0" shows only comment, collect and settings. "1" shows only the navigation buttons. Any
		// other value leaves the layout's own visibility.
		if (style.equals(TOOLS_BAR_CAN_TO_COMMENT)) {//显示二级菜单，不显示一级菜单
			mHomeButton.setVisibility(View.GONE);
			mBackButton.setVisibility(View.GONE);
			mForwardButton.setVisibility(View.GONE);
			mAdd2HomeButton.setVisibility(View.GONE);
			mRefresh.setVisibility(View.GONE);
			mCommentButton.setVisibility(View.VISIBLE);
			mCollect.setVisibility(View.VISIBLE);
			mSetting.setVisibility(View.VISIBLE);
		} else if (style.equals(TOOLS_BAR_CAN_NOT_TO_COMMENT)){//显示一级菜单，不显示二级菜单
			mCommentButton.setVisibility(View.GONE);
			mCollect.setVisibility(View.GONE);
			mSetting.setVisibility(View.GONE);
			mHomeButton.setVisibility(View.VISIBLE);
			mBackButton.setVisibility(View.VISIBLE);
			mForwardButton.setVisibility(View.VISIBLE);
			mAdd2HomeButton.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.VISIBLE);
		}
	}

    /**
     * 收藏上表中添加数据
     * @param Url
     * @param Title
     */
    public void insertCollectionData(String Url, String Title) {
        // A missing URL shows a toast and stores nothing.
        if (Url == null || Url.equals(null)) {
            Toast.makeText(this, "该页面不能收藏", Toast.LENGTH_LONG).show();
        } else {
            // A missing title is stored as the text "null".
            if (Title == null || Title.equals(null)) {
                Title = "null";
            }

            ContentValues values = new ContentValues();
            values.put("url", Url);
            values.put("title", Title);

            getContentResolver().insert(CollectionTable.CONTENT_URI, values);
        }
    }

    /**
     * 收藏上的数据删除
     * @param Url
     */
    public void deleteCollectionData(String Url) {
        if (Url == null || Url.equals(null)) {
            Toast.makeText(this, "删除失败", Toast.LENGTH_LONG).show();
        } else {
            ContentResolver contentResolver = getContentResolver();
            String where = "url=?";
            String[] where_args = {Url};
            // Removes every collection row with this exact URL, so duplicates are removed
            // together.
            contentResolver.delete(CollectionTable.CONTENT_URI, where, where_args);
        }
    }

    /**
     * 查询表中收藏
     * @param Url
     * @return
     */
    public boolean queryCollecionExist(String Url) {
        // A null URL reports true. For a page with no URL the icon shows as collected, and the
        // collect button takes the delete path, whose null check shows the failure toast.
        if (Url == null || Url.equals(null)) {
            return true;
        } else {
            ContentResolver contentResolver = getContentResolver();
            String where = "url=?";
            String[] where_args = {Url};
            Cursor mCursor = contentResolver.query(CollectionTable.CONTENT_URI, null, where, where_args, null);
            try {
                // After moveToFirst, a cursor that is not past the end has at least one matching
                // row. Any exception reports false, and the finally block closes the cursor in all
                // cases.
                mCursor.moveToFirst();
                if (!mCursor.isAfterLast()) { //数据不为空
                    return true;
                }
                return false;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                mCursor.close();
            }

        }
    }


}
