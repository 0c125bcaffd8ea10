/*
 * File and asset helpers for the WebView layer: creating and deleting files and folders, reading
 * text from assets or a file path, loading bitmaps from local, asset or http sources, sending
 * widget metadata to a page as JSON, and saving bytes to a temp folder. The text readers join
 * lines with no separator. Several helpers catch exceptions and return an empty or null result
 * instead.
 */
package com.dalretra.mdm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.xml.AttrXmlParser;
import com.dalretra.mdm.xml.TextXmlParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class FileUtils {

	private final static String TAG = FileUtils.class.getSimpleName();

	/**
	 * 创建文件夹
	 * 
	 * @param path
	 * @return Dir
	 */
	public static File createDir(String path) {
		File file;
		// path is appended straight to the string from SDCardUtil.getSDCardDir, so the separator
		// must come from one of the two.
		file = new File(SDCardUtil.getSDCardDir() + path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 创建新的文件
	 * 
	 * @param path
	 * @param fileName
	 * @return File
	 */
	public static File createNewFile(File path, String fileName) {
		File file = new File(path, fileName);
		if (!file.exists()) {
		}
		try {
			// createNewFile leaves an existing file as it is. An IOException is logged and the
			// File is still returned.
			file.createNewFile();
		} catch (IOException e) {
			LogUtil.e(TAG, "创建文件抛出异常" + e);
		}
		return file;
	}

	/**
	 * 删除文件路径
	 * 
	 * @param filePath
	 */
	public static boolean deleteDirectory(String filePath) {
		boolean flag = false;
		File file = new File(filePath);
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			// Children go first because File.delete does not remove a non-empty directory. flag
			// reflects only the removal of the top directory.
			for (File f : files) {
				if (f.isFile()) {
					deleteFile(f.getAbsolutePath());
				} else {
					deleteDirectory(f.getAbsolutePath());
				}
			}
			flag = file.delete();
		}
		return flag;
	}

	/**
	 * @param fileName
	 */
	public static boolean deleteFile(String fileName) {
		boolean flag = false;
		File file = new File(fileName);

		// flag becomes true once a regular file existed, whatever delete returned.
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	/**
	 * @param path
	 * @return String
	 */
	public static String generalFilePath(String path) {
		String newPath = path;
		// Only paths accepted by StringUtil.isBoxRoot are rewritten; others pass through
		// unchanged.
		if (StringUtil.isBoxRoot(path)) {
			newPath = StringUtil.handleBoxPath(path);
		}
		return newPath;
	}

	/**
	 * local 
	 * net
	 * assets
	 * @param path
	 */
	public static Bitmap getBitmap(Context context, String path) {
		Bitmap bitmap = null;
		try {
			// Checked in order: box-root paths decode as files, widget-root paths open from
			// assets, and http URLs stream over the network on the calling thread. Any other path,
			// or any exception, gives null.
			if(StringUtil.isBoxRoot(path)){ // local
				bitmap = BitmapFactory.decodeFile(path);
			}else if(StringUtil.isWidgetRoot(path)){
				bitmap= BitmapFactory.decodeStream(context.getAssets().open(StringUtil.absoluteWidgetPath(path)));
			}else if(StringUtil.isHttpUrl(path)){
				URL aURL = new URL(path);
				bitmap = BitmapFactory.decodeStream(aURL.openStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}


	/**
	 * @param fileName
	 * @param context
	 * @return null
	 */
	public static byte[] getByteFromAssets(String fileName, Context context) {

		return null;
	}

	/**
	 * 从assets文件夹中读取文本文件
	 * 
	 * @param fileName
	 * @param context
	 */
	public static String getFromAssets(String fileName, Context context) {

		String result = "";
		try {
			InputStream in = context.getResources().getAssets()
					.open(fileName);
			result = readTextFile(in);
		} catch (Exception e) {
			LogUtil.e(TAG, "读取Assets文本文件出错：" + e.toString());
		}
		return result;

	}

	/**
	 * 从SDCARD文件夹中读取文本文件
	 * 
	 * @param filePath
	 */
	public static String getFromSDcard(String filePath) {

		// Unlike getFromAssets, a failed read returns null here, not "".
		String result = null;
		try {
			InputStream in = new FileInputStream(filePath);
			result = readTextFile(in);
		} catch (Exception e) {
			LogUtil.e(TAG, "读取SDCARD文本文件出错：" + e.toString());
		}
		return result;

	}

	public static void getWidgetInfo(String xmlInfo, WebView view) {
		// Null or empty xmlInfo sends no callback. Otherwise the name, description and updateurl
		// element texts, the widget's appId and version attributes and the icon's src go into JSON
		// for <JS_OBJECT_PREFIX>Widget.cbGetWidgetInfo(0,1,json).
		if (!TextUtils.isEmpty(xmlInfo)) {
			TextXmlParser textParser = new TextXmlParser();
			String updateurlValue = textParser.getXMLValue(xmlInfo, "updateurl");
			String descValue = textParser.getXMLValue(xmlInfo, "description");
			String nameValue = textParser.getXMLValue(xmlInfo, "name");

			AttrXmlParser appIdParser = new AttrXmlParser("appId");
			String appIdValue = appIdParser.getXMLValue(xmlInfo, "widget");

			AttrXmlParser versionParser = new AttrXmlParser("version");
			String versionValue = versionParser.getXMLValue(xmlInfo, "widget");

			AttrXmlParser iconParser = new AttrXmlParser("src");
			String iconValue = iconParser.getXMLValue(xmlInfo, "icon");
			String json = StringUtil.generateJSON(new String[] { "name", "appId", "updateurl", "description", "icon", "version" },
					new String[] { nameValue, appIdValue, updateurlValue, descValue, iconValue, versionValue });

			WebViewUtil.executeJS(Constants.JS_OBJECT_PREFIX + "Widget.cbGetWidgetInfo (0,1," + json + ")", view);
		}

	}

	/**
	 * 读取Assets文件
	 */
	public static String readAssetsFile(String fileName, Context context) {

		// Same joining as readTextFile, but an IOException is caught here and the text read so far
		// is returned.
		StringBuffer buffer = new StringBuffer();
		try {
			InputStream inputStream = context.getAssets().open(fileName);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					inputStream));
			String temp = null; // 用来包存每行读取到的字符串
			while ((temp = in.readLine()) != null) {
				buffer.append(temp);
			}
		} catch (IOException e) {
			LogUtil.d(TAG, "buffer.toString() ===  " + buffer.toString());
			e.printStackTrace();
		}
		return buffer.toString();
	}

	public static void readFileByBytes(String filePath) {
	}

	public static void readFileByRandomAccess(String fileName) {

	}

	public static String readFileByLines(String fileName) {
		return fileName;
	}

	public static void readFileByChars(String fileName) {
	}

	/**
	 * 将字节输入流转换成文本
	 * 
	 * @param inputStream
	 * @throws Exception
	 */
	private static String readTextFile(InputStream inputStream)
			throws Exception {
		StringBuffer buffer = new StringBuffer();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				inputStream));
		String temp = null; // 用来包存每行读取到的字符串
		// readLine drops line endings, so "a\nb" comes back as "ab"; the platform default charset
		// decodes the bytes.
		while ((temp = in.readLine()) != null) {
			buffer.append(temp);
		}
		return buffer.toString();
	}

	public static void saveToSdcard(byte[] bytes, String newPath)
			throws Exception {
		String fsFile;
		if (SDCardUtil.isAvailable()) {
			// newPath is a name under clientapp/temp on external storage, and FileOutputStream
			// truncates any existing file. When storage is not available, nothing is written and
			// no exception is thrown.
			fsFile = Environment.getExternalStorageDirectory() + "/clientapp/temp/";
			File file = new File(fsFile);
			if (!file.exists())
				file.mkdirs();
			File f = new File(file, newPath);
			if (!f.exists())
				f.createNewFile();
			FileOutputStream fos = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(bytes);
			bos.flush();
			bos.close();
			fos.close();
		}
	}
}
