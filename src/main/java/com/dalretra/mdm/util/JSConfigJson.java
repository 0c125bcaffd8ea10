/*
 * Reads a JSON file from assets and reports whether the given key holds "1", as a string or a
 * number that getString turns into "1". A missing key, an unreadable file or bad JSON all give
 * false.
 */
package com.dalretra.mdm.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务JS和本地SDK JS交互配置文件作用
 * @use local 
 *
 */
public class JSConfigJson {

	/**
	 * adapter JS 是否通知页面Alert完成加载
	 * @param context
	 */
	public static boolean IS_WEB_INDEX_LOAD_FINISH_NOTIFY(Context context,
			String configFile, String IS_WEB_INDEX_LOAD_FINISH_NOTIFY) {
		// When getFromAssets returns "", the JSONObject constructor throws, this stays "", and
		// false is returned.
		String webIndexLoadFinishNotify = "";
		String jsonString = FileUtils.getFromAssets(configFile,
				context);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
			boolean value;
			if(jsonObject.has(IS_WEB_INDEX_LOAD_FINISH_NOTIFY)){
				value = jsonObject.getString(IS_WEB_INDEX_LOAD_FINISH_NOTIFY).equalsIgnoreCase("1");
			}else{
				value = false;
			}
			webIndexLoadFinishNotify = value?"1":"0";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "1".equals(webIndexLoadFinishNotify) ? true : false;
	}
			
}
