/*
 * Gives a WebView page file operations on paths resolved by FileUtils.generalFilePath, and reports
 * each outcome by running a FileMgr callback script built by getFileScript. A static map from
 * caller-chosen integer keys to File objects links the calls: createFile and openFile register a
 * key, readFile and writeFile look it up, and closeFile removes it. Most status callbacks pass
 * operation code 2, with result 0 for success and 1 for failure.
 */
package com.dalretra.mdm.callback;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.LogUtil;
import com.dalretra.mdm.util.StringUtil;
import com.dalretra.mdm.util.WebViewUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** 文件相关 */

public class FileMgrCallback extends BaseCallback {

	/** Log标识 */
	private final static String TAG = FileMgrCallback.class.getSimpleName();
	/** 封装File对象 */
	private static Map<Integer, File> fileMap = new HashMap<Integer, File>();

	/*********************** 构造 ********************/

	public FileMgrCallback(Context context, WebView currentWebView) {
		super(context, currentWebView);
	}

	/**
	 * For key 3, callback cbCreateFile, operCode 2 and resultCode 0 this yields JS_OBJECT_PREFIX
	 * followed by FileMgr.cbCreateFile(3,2,0).
	 */
	private String getFileScript(int key, String callback, int operCode,
			int resultCode) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.JS_OBJECT_PREFIX).append("FileMgr").append(".")
				.append(callback).append("(").append(key).append(",")
				.append(operCode).append(",").append(resultCode).append(")");
		return sb.toString();
	}

	/**
	 * Same shape as the numeric overload, but the text is wrapped in single quotes, as in
	 * FileMgr.cbGetFileRealPath(0,0,'/a/b'); the text must therefore contain no unescaped single
	 * quote.
	 */
	private String getFileScript(int key, String callback, int operCode,
			String realPath) {
		StringBuilder sb = new StringBuilder();
		sb.append(Constants.JS_OBJECT_PREFIX).append("FileMgr").append(".")
				.append(callback).append("(").append(key).append(",")
				.append(operCode).append(",").append("'").append(realPath)
				.append("'").append(")");
		return sb.toString();
	}

	/**
	 * 创建文件
	 * 
	 * @param key
	 *            :标识，后续能通过fileAddress得到该值
	 * 
	 * @param inPath
	 */
	public void createFile(int key, String inPath) {
		// 校验路径
		if (TextUtils.isEmpty(inPath)) {
			LogUtil.d(TAG, "文件路径为空！");

			WebViewUtil.executeJS(
					getFileScript(key, "cbCreateFile", 2, 1), currentWebView);
			return;
		}

		String realPath = FileUtils.generalFilePath(inPath);

		final File file = new File(realPath);

		// An existing file or directory at the path counts as failure, and the key is not
		// registered.
		if (file.exists()) {
			WebViewUtil.executeJS(
					getFileScript(key, "cbCreateFile", 2, 1), currentWebView);
			LogUtil.d(TAG, "创建单个文件" + realPath + "失败，目标文件已存在！");
			return;
		}

		// A path ending in the separator returns here without any callback to the page.
		if (realPath.endsWith(File.separator)) {
			LogUtil.d(TAG, "创建单个文件" + realPath + "失败，目标不能是目录！");
			return;
		}

		if (!file.getParentFile().exists()) {
			LogUtil.d(TAG, "目标文件所在路径不存在，准备创建。。。");
			if (!file.getParentFile().mkdirs()) {
				WebViewUtil.executeJS(
						getFileScript(key, "cbCreateFile", 2, 1), currentWebView);
				LogUtil.d(TAG, "创建目录文件所在的目录失败！");
				return;
			}
		}

		try {
			// createNewFile returns false if the file appeared after the exists check. Only a true
			// result maps the key, which readFile and writeFile need.
			if (file.createNewFile()) {
				fileMap.put(key, file);

				WebViewUtil.executeJS(
						getFileScript(key, "cbCreateFile", 2, 0), currentWebView);

				LogUtil.d(TAG, "创建单个文件" + realPath + "成功！");

			} else {
				WebViewUtil.executeJS(
						getFileScript(key, "cbCreateFile", 2, 1), currentWebView);

				LogUtil.d(TAG, "创建单个文件" + realPath + "失败！");
			}
		} catch (IOException e) {
			e.printStackTrace();

			WebViewUtil.executeJS(
					getFileScript(key, "cbCreateFile", 2, 1), currentWebView);

			LogUtil.d(TAG, "创建单个文件" + realPath + "失败！");
		}

	}

	/**
	 * 创建目录
	 * 
	 * @param key
	 * @param inPath
	 */
	public void createDir(int key, String inPath) {
		// Unlike createFile, an empty path returns without any callback to the page.
		if (TextUtils.isEmpty(inPath)) {
			LogUtil.d(TAG, "文件夹路径为空！");
			return;
		}
		String realPath = FileUtils.generalFilePath(inPath);
		final File file = new File(realPath);
		if (file.exists()) {
			WebViewUtil.executeJS(
					getFileScript(key, "cbCreateDir", 2, 1), currentWebView);
			LogUtil.d(TAG, "创建目录" + realPath + "失败，目标目录已存在！");
			return;
		}

		// The added separator only changes the logged path, because file was built from the path
		// before this step.
		if (!realPath.endsWith(File.separator)) {
			realPath += File.separator;
		}

		// mkdirs also creates missing parents, and it returns false if any level cannot be made.
		if (file.mkdirs()) {
			WebViewUtil.executeJS(
					getFileScript(key, "cbCreateDir", 2, 0), currentWebView);

			LogUtil.d(TAG, "创建目录" + realPath + "成功！");
		} else {
			WebViewUtil.executeJS(
					getFileScript(key, "cbCreateDir", 2, 1), currentWebView);

			LogUtil.d(TAG, "创建目录" + realPath + "失败！");
		}
	}

	/**
	 * 获取文件绝对路径
	 * 
	 * @param inPath
	 */
	public void getFileRealPath(String inPath) {
		// A missing file only logs, so cbGetFileRealPath reaches the page only for an existing
		// path, with key and operation code both 0.
		String realPath = FileUtils.generalFilePath(inPath);

		File file = new File(realPath);

		if (!file.exists()) {
			LogUtil.d(TAG, "文件不存在，获取文件绝对路径出错！");
			return;
		}

		WebViewUtil.executeJS(
				getFileScript(0, "cbGetFileRealPath", 0,
						realPath), currentWebView);

	}

	/**
	 * The key must have been registered by createFile or openFile; for an unknown key, file is
	 * null and the FileReader constructor throws a NullPointerException that is not caught here.
	 */
	public void readFile(int key, int length) {
		File file = fileMap.get(key);

		FileReader fr = null;
		try {
			fr = new FileReader(file);
			StringBuffer sb = new StringBuffer();

			// 如果输出的 长度为-1，读取完整的文件内容
			length = (length == -1 ? (int) file.length() : length);

			// For -1 the buffer is sized by file.length(), a byte count, which is at least the
			// char count for UTF-8 text: two Chinese characters take 6 bytes but read back as 2
			// chars. One read call may return fewer chars than requested.
			char[] content = new char[length];
			int rl = fr.read(content, 0, length);
			// 已在文件末尾时 read 返回 -1，内容为空
			if (rl != -1) {
				sb.append(content, 0, rl);
			}

			// The text passes through StringUtil.checkJsonStr before it is single-quoted into
			// cbReadFile, which is called with key 0 rather than the requested key.
			WebViewUtil
					.executeJS(
							getFileScript(0, "cbReadFile",
									0, StringUtil.checkJsonStr(sb.toString())),
							currentWebView);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 写入内容到文件
	 * 
	 */
	public void writeFile(int key, int contentType, String fileContent) {

		// FileWriter without the append flag replaces the whole file, and no callback reaches the
		// page either way; an unknown key gives a null File, as in readFile.
		File file = fileMap.get(key);

		try {
			FileWriter fw = new FileWriter(file);

			fw.write(fileContent);

			fw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据文件路径删除文件
	 * 
	 * @param inPath
	 */
	public void deleteFileByPath(String inPath) {
		String realPath = FileUtils.generalFilePath(inPath);

		if (TextUtils.isEmpty(realPath)) {
			LogUtil.d(TAG, "删除文件出错，文件路径为空!");
			WebViewUtil.executeJS(
					getFileScript(0, "cbDeleteFileByPath", 2, 1), currentWebView);
			return;
		}

		try {
			File file = new File(realPath);

			// File.delete removes a file or an empty directory. A missing path, a failed delete
			// and any exception all report 1; only a successful delete falls through to report 0.
			if (file.exists()) {// 判断文件是否存在
				if (!file.delete()) {
					WebViewUtil.executeJS(
							getFileScript(0, "cbDeleteFileByPath", 2, 1), currentWebView);
					return;
				}
			} else {
				LogUtil.d(TAG, "删除文件失败，文件不存在！");
				WebViewUtil.executeJS(
						getFileScript(0, "cbDeleteFileByPath", 2, 1), currentWebView);
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
			WebViewUtil.executeJS(
					getFileScript(0, "cbDeleteFileByPath", 2, 1), currentWebView);
			return;
		}
		WebViewUtil.executeJS(
				getFileScript(0, "cbDeleteFileByPath", 2, 0), currentWebView);
	}

	public void isFileExistByPath(String inPath) {
		// Delegates with key 0.
		isFileExistByPath(0, inPath);
	}

	public void isFileExistByPath(int key, String inPath) {
		String realPath = FileUtils.generalFilePath(inPath);

		File file = new File(realPath);
		// Here 1 means the path exists, so an existing path yields
		// FileMgr.cbIsFileExistByPath(key,2,1).
		int status = (file.exists() ? 1 : 0);
		WebViewUtil.executeJS(getFileScript(key, "cbIsFileExistByPath", 2,
				status), currentWebView);
	}

	/**
	 * 打开文件
	 * 
	 * 
	 * @param inPath
	 */
	public void openFile(int key, String inPath, int inFlag) {
		// An empty path returns without any callback to the page.
		if (TextUtils.isEmpty(inPath)) {
			return;
		}

		String realPath = FileUtils.generalFilePath(inPath);

		File file = new File(realPath);
		if (!file.exists()) {
			WebViewUtil.executeJS(
					getFileScript(key, "cbOpenFile", 2, 1),
					currentWebView);
			LogUtil.d(TAG, "打开文件出错，文件不存在！");
		} else {
			WebViewUtil.executeJS(
					getFileScript(key, "cbOpenFile", 2, 0), currentWebView);
			// An existing entry for the same key is replaced, so createFile and openFile share one
			// key space.
			fileMap.put(key, file);
		}

	}

	public void closeFile(int key) {
		try {
			// HashMap.remove returns null for an absent key rather than throwing, so an unknown
			// key is simply ignored.
			fileMap.remove(key);
		} catch (Exception e) {
			LogUtil.e(TAG, "Key:" + key + "对应的File不存在");
		}
	}

}
