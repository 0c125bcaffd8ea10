package com.dalretra.mdm.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字符串与路径工具
 */
public class StringUtil {

	/** 是否为 http/https 地址 */
	public static boolean isHttpUrl(String url) {
		return url != null && (url.startsWith(Constants.HTTP_PROTOCOL) || url.startsWith("https://"));
	}

	/**
	 * 拆分url和参数
	 * 
	 * @return [去参数的url, "?参数" 或 ""]
	 */
	public static String[] handleParamString(String url) {
		int index = url.indexOf("?");
		if (index == -1) {
			return new String[] { url, "" };
		}
		return new String[] { url.substring(0, index), url.substring(index) };
	}

	/** 是否为 wgt:// 路径 */
	public static boolean isWidgetRoot(String path) {
		return path != null && path.startsWith(Constants.WGT_PROTOCOL);
	}

	/** wgt:// 路径对应的 assets 相对路径，如 wgt://a.mp3 为 www/a.mp3 */
	public static String absoluteWidgetPath(String path) {
		return "www/" + path.substring(Constants.WGT_PROTOCOL.length());
	}

	/** 是否为 box:// 路径 */
	public static boolean isBoxRoot(String path) {
		return path != null && path.startsWith(Constants.BOX_PROTOCOL);
	}

	/** box://x 转为 SD卡上的 lingshi/x，其他路径原样返回 */
	public static String handleBoxPath(String path) {
		if (!isBoxRoot(path)) {
			return path;
		}
		return SDCardUtil.getSDCardDir() + "/" + Constants.DATA_FOLDER_NAME + "/"
				+ path.substring(Constants.BOX_PROTOCOL.length());
	}

	/** 生成照片文件名 */
	public static String generatePhotoFileName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
	}

	/** 根据资源ID取字符串 */
	public static String getStrByResourceId(int resId, Context context) {
		return context.getResources().getString(resId);
	}

	/** 转义后可放入单引号包围的JS字符串；null 返回 "" */
	public static String checkJsonStr(String str) {
		if (str == null) {
			return "";
		}
		return str.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/** 按位置配对 keys 和 values，生成JSON对象字符串 */
	public static String generateJSON(String[] keys, String[] values) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keys.length; i++) {
				json.put(keys[i], values[i]);
			}
		} catch (JSONException e) {
			LogUtil.e("StringUtil", "generateJSON occurs errors:" + e);
		}
		return json.toString();
	}
}
