package com.dalretra.mdm.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕及视频尺寸相关工具，获取屏幕宽高时需传入Activity
 *
 */
public class DisplayMetricsUtil {

	/**
	 * 获得手机的屏幕宽度
	 * 
	 * @param context
	 */
	public static int getSreenHWidth(Activity context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	/**
	 * 获得手机的屏幕高度
	 * 
	 * @param context
	 */
	public static int getSreenHeigh(Activity context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * 把带% 或者 数字的字符串转换为真正宽度
	 * 
	 * @param string
	 * @param width 总共的宽度
	 */
	public static int getStrWidthSize(String string, int width) {
		// Null or empty gives 0. "50%" with width 720 gives 360, truncated by integer division.
		// Any other text must be a plain integer, or NumberFormatException is thrown.
		int newWidth = 0;
		if (string == null || string.length() == 0) {
			return newWidth;
		}
		if (string.endsWith("%")) {
			int f = Integer.parseInt(string.replace("%", ""));
			newWidth = (f * width) / 100;
		} else {// 直接就是数字
			newWidth = Integer.parseInt(string);
		}
		return newWidth;
	}

	/**
	 * @param videoSize
	 *            videoSize= 768x976 转换成 长和宽
	 */
	public static int[] getWHFromVideoTag(String videoSize) {
		// "768x976" and "768x976 HD" give {768, 976}. Width and height are parsed outside the try,
		// so a value without 'x' or with a non-number part throws to the caller.
		int wh[] = new int[2];
		int firstBreak = videoSize.indexOf('x', 0);
		int width = Integer.parseInt(videoSize.substring(0, firstBreak));
		int height = Integer.parseInt(videoSize.substring(firstBreak + 1).split(" ")[0]);
		try {
			int secondBreak = videoSize.indexOf(" ", firstBreak + 1);
			if (secondBreak != -1) { // if have extra string in video tag size
										// field then ignore that extra string
				height = Integer.parseInt(videoSize.substring(firstBreak + 1,
						secondBreak));
			}
			wh[0] = width;
			wh[1] = height;
		} catch (Exception e) {
		}
		return wh;
	}
	

	/**
	 * 解析视频分辨率
	 * 
	 * @param context
	 *            Context
	 * @param width
	 *            视频原始宽
	 * @param height
	 *            视频原始高
	 */
	public static String parserDisplayHD(final Context context, int width,
			int height) {
		String hd;
		Resources res = context.getResources();
		// Only width decides the label; height is ignored. 1920 and up, 1280 and up, 640 and up,
		// then anything below.
		if (width >= 1920) {
			hd = res.getString(ResourcesUtil.getStringResIndentifier("video_dist_uhd")); // 宽度不小于1920
		} else if (width >= 1280) {
			hd = res.getString(ResourcesUtil.getStringResIndentifier("video_dist_hd")); // 宽度不小于1280
		} else if (width >= 640) {
			hd = res.getString(ResourcesUtil.getStringResIndentifier("video_sd")); // 宽度不小于640
		} else {
			hd = res.getString(ResourcesUtil.getStringResIndentifier("video_dist_fast")); // 宽度小于640
		}
		return hd;
	}

	
	

}
