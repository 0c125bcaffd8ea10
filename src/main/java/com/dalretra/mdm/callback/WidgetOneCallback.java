/*
 * Answers page calls about the app itself: push messages stored in the private "pushContent"
 * preferences, closing the window, the bundled www/config.xml, and the platform id. Each result
 * goes back through a WidgetOne or Window JavaScript callback on currentWebView. The context and
 * the preferences both come from the TmbWindow passed to the constructor.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.WebView;

import com.dalretra.mdm.component.TmbWindow;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class WidgetOneCallback extends BaseCallback {

	private static final String TAG = WidgetOneCallback.class.getSimpleName();

	private SharedPreferences sharedPrefs;

	private TmbWindow mTmbWindow;

	public WidgetOneCallback(TmbWindow window, WebView webView) {
		super(window.getContext(), webView);
		// Keys are message ids and values are message text cast to String. A device_id entry can
		// sit alongside them, and getPushMsg skips it.
		sharedPrefs = window.getContext().getSharedPreferences("pushContent",
				Context.MODE_PRIVATE);
		mTmbWindow = window;
	}

	/**
	 * 删除本地推送消息
	 */
	public void deletePushMsg(String id) {
		// commit writes the removal synchronously, before the callback reports 0.
		sharedPrefs.edit().remove(id).commit();
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
				+ "WidgetOne.cbDeletePushMsg(0, 0, 0)", currentWebView);
	}

	/**
	 * 退出程序窗口
	 */
	public void exit() {
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
				+ "Window.close(-1)", currentWebView);
	}

	/**
	 * 获取当前应用基本信息，当前获取的是assets/www/config.xml中的数据
	 */
	public void getCurrentWidgetInfo() {
		try {
			// Reads the asset into a buffer sized by available(), decodes it as UTF-8 and passes
			// it with the WebView to FileUtils.getWidgetInfo. Any failure is only printed.
			InputStream inputStream = context.getResources().getAssets()
					.open("www/config.xml");
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			String xmlInfo = EncodingUtils.getString(buffer, "UTF-8");
			FileUtils.getWidgetInfo(xmlInfo, currentWebView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getPlatform() {
		if (Build.VERSION.RELEASE != null) {
		}

		// Always reports platform id 1, as cbGetPlatform(0, 0, 1).
		int platformId = 1;
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
				+ "WidgetOne.cbGetPlatform(0, 0, " + platformId + ")",
				currentWebView);
	}

	public void getPushMsg() {
		Map<String, ?> pushMap = sharedPrefs.getAll();
		String result = null;
		// An empty map falls back to Map.toString, which gives {}.
		if (pushMap.keySet().size() < 1) {
			result = pushMap.toString();
		} else {
			StringBuffer buf = new StringBuffer();
			buf.append("[");

			// Joins the stored values into a bracketed list in the map's key iteration order. For
			// example, entries a={"m":1} and device_id=x give [{"m":1}]. If device_id is the only
			// entry, the result is [].
			for (Iterator<String> iterator = pushMap.keySet().iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				String value = (String) pushMap.get(key);
				if (key != null && !key.equals("device_id")) {
					buf.append(value).append(",");
				}
			}
			// drop the trailing comma, but never the opening bracket
			if (buf.length() > 1) {
				buf.deleteCharAt(buf.length() - 1);
			}
			buf.append("]");
			result = buf.toString();
		}
		LogUtil.d("WidgetOne.cbGetPushMsg", "get pushMsg=" + result);

		// escape the message text for the single-quoted JS string literal
		String escaped = result.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		// The whole list goes to the page as one string argument.
		WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX
				+ "WidgetOne.cbGetPushMsg(0, 0, '" + escaped + "')",
				currentWebView);
	}


}
