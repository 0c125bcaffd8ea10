package com.dalretra.mdm.util;

import android.os.Environment;

/**
 * SD卡路径工具
 */
public class SDCardUtil {

	/** SD卡根目录，末尾不带 "/" */
	public static String getSDCardDir() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** SD卡是否可用 */
	public static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** widget 的安装目录，末尾带 "/" */
	public static String getWidgetRootDir(String widgetId) {
		return getSDCardDir() + Constants.WIDGETS_DIR + widgetId + "/";
	}

	/** widget 的首页文件路径 */
	public static String getWidgetIndexDir(String widgetId) {
		return getWidgetRootDir(widgetId) + Constants.INDEX_HTML;
	}
}
