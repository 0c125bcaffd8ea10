package com.dalretra.mdm.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalretra.mdm.callback.AlarmCallback;
import com.dalretra.mdm.callback.AudioCallback;
import com.dalretra.mdm.callback.BackgroundServiceCallback;
import com.dalretra.mdm.callback.BaiduMapCallback;
import com.dalretra.mdm.callback.CameraCallback;
import com.dalretra.mdm.callback.DeviceCallback;
import com.dalretra.mdm.callback.DownloaderMgrCallback;
import com.dalretra.mdm.callback.FileMgrCallback;
import com.dalretra.mdm.callback.GameCallback;
import com.dalretra.mdm.callback.ImageBrowseCallback;
import com.dalretra.mdm.callback.LocationCallback;
import com.dalretra.mdm.callback.NetCallback;
import com.dalretra.mdm.callback.PhoneCallback;
import com.dalretra.mdm.callback.PlayerCallback;
import com.dalretra.mdm.callback.SMSCallback;
import com.dalretra.mdm.callback.ShakeCallback;
import com.dalretra.mdm.callback.TmbAPPCallBack;
import com.dalretra.mdm.callback.TmbDateTimeCallback;
import com.dalretra.mdm.callback.TmbScannerCallback;
import com.dalretra.mdm.callback.UPPayCallback;
import com.dalretra.mdm.callback.UmengShareCallback;
import com.dalretra.mdm.callback.UploaderMgrCallback;
import com.dalretra.mdm.callback.UserCallback;
import com.dalretra.mdm.callback.VideoCallback;
import com.dalretra.mdm.callback.WidgetCallback;
import com.dalretra.mdm.callback.WidgetOneCallback;
import com.dalretra.mdm.callback.WindowCallback;
import com.dalretra.mdm.callback.XmlHttpMgrCallback;
import com.dalretra.mdm.component.TmbSqlite;
import com.dalretra.mdm.component.TmbWindow;
import com.sellara.AppUserCallback;

/**
 * WebView 工具：执行JS、设置属性、注册JS对象
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class WebViewUtil {

	public static Context mContext;

	public static void initMContext(Context context) {
		mContext = context;
	}

	/**
	 * 在主线程中通过 loadUrl 执行JS；view 为 null 时不执行
	 */
	public static void executeJS(final String js, final WebView view) {
		if (view == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			view.loadUrl(js);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					view.loadUrl(js);
				}
			});
		}
	}

	/** 开启JS、DOM存储和文件访问，并设置 WebViewClient */
	public static void propertySetting(WebView view, WebViewClient client) {
		WebSettings settings = view.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		view.setWebViewClient(client);
	}

	/** 为窗口的 WebView 注册所有JS对象，名称为 Constants.OBJECT_PREFIX + 对象名 */
	public static void addJavascriptInterface(WebView v, Context c, TmbWindow w) {
		String p = Constants.OBJECT_PREFIX;
		v.addJavascriptInterface(new WindowCallback(w, v), p + "Window");
		v.addJavascriptInterface(new TmbAPPCallBack(v, c), p + "App");
		v.addJavascriptInterface(new WidgetOneCallback(w, v), p + "WidgetOne");
		v.addJavascriptInterface(new WidgetCallback(c, v), p + "Widget");
		v.addJavascriptInterface(new AudioCallback(c, v), p + "Audio");
		v.addJavascriptInterface(new DeviceCallback(c, v), p + "Device");
		v.addJavascriptInterface(new FileMgrCallback(c, v), p + "FileMgr");
		v.addJavascriptInterface(new NetCallback(c, v), p + "Net");
		v.addJavascriptInterface(new PhoneCallback(c, v), p + "Call");
		v.addJavascriptInterface(new SMSCallback(c, v), p + "SMS");
		v.addJavascriptInterface(new ShakeCallback(c, v), p + "Shake");
		v.addJavascriptInterface(new TmbSqlite(c, v), p + "Sqlite");
		v.addJavascriptInterface(new UploaderMgrCallback(c, v), p + "UploaderMgr");
		v.addJavascriptInterface(new XmlHttpMgrCallback(c, v), p + "XmlHttpMgr");
		v.addJavascriptInterface(new LocationCallback(c, v), p + "BaiduLocation");
		v.addJavascriptInterface(new DownloaderMgrCallback(c, w), p + "DownloaderMgr");
		v.addJavascriptInterface(new PlayerCallback(c, w), p + "Player");
		v.addJavascriptInterface(new UserCallback(c, w, new AppUserCallback()), p + "User");
		v.addJavascriptInterface(new CameraCallback(c, v), p + "Camera");
		v.addJavascriptInterface(new AlarmCallback(c, v), p + "Alarm");
		v.addJavascriptInterface(new BackgroundServiceCallback(c, v), p + "BackgroundService");
		v.addJavascriptInterface(new BaiduMapCallback(c, v), p + "BaiduMap");
		v.addJavascriptInterface(new GameCallback(c, v), p + "Game");
		v.addJavascriptInterface(new ImageBrowseCallback(c, v), p + "ImageBrowser");
		v.addJavascriptInterface(new TmbDateTimeCallback(c, v), p + "DateTime");
		v.addJavascriptInterface(new TmbScannerCallback(c, v), p + "Scanner");
		v.addJavascriptInterface(new UPPayCallback(c, v), p + "UPPay");
		v.addJavascriptInterface(new UmengShareCallback(c, v), p + "Share");
		v.addJavascriptInterface(new VideoCallback(c, v), p + "Video");
	}
}
