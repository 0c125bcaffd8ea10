/*
 * Gives script-facing window actions for a single WebView and context: an action sheet built as an
 * AlertDialog, plus alert and toast requests that are posted as messages to a MessageHandler
 * created for this window. Results go back to the page by running Window callbacks through
 * WebViewUtil.executeJS on the held WebView, which GetWebView also hands to other code. The
 * context must be an Activity for the action sheet, because item taps are cast to Activity to
 * reach runOnUiThread.
 */
package com.dalretra.mdm.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;

import com.dalretra.mdm.callback.WebViewHolder;
import com.dalretra.mdm.util.Constants;
import com.dalretra.mdm.util.FileUtils;
import com.dalretra.mdm.util.MessageHandler;
import com.dalretra.mdm.util.WebViewUtil;

@SuppressLint("SetJavaScriptEnabled")
public class SimpleWindow implements WebViewHolder {

	private static final String TAG = SimpleWindow.class.getSimpleName();
	private Context context;
	private MessageHandler mMessageHandler;
	private WebView currentWebView;

	public MessageHandler getmMessageHandler() {
		return mMessageHandler;
	}

	public Context getContext() {
		return context;
	}

	public SimpleWindow(Context context, WebView currentWebView) {
		this.context = context;
		this.currentWebView = currentWebView;
		// The handler gets this window as its holder, so the messages sent by alert and toast are
		// handled against this window's context and WebView.
		mMessageHandler = new MessageHandler(context, this);
	}

	/**
	 * 生成新的html页面
	 * 
	 * @param pageContent
	 *            页面内容
	 * @param pagePar
	 *            页面路径
	 * @return 返回生成的html
	 */
	private String generateHtmlContent(String pageContent, String pagePar) {
		String content = "";
		String entry = "file://" + Constants.WWW_DIRECTORY;
		if (pagePar.startsWith(entry)) {
			pagePar = pagePar.substring(entry.length());
			if (Constants.WWW_DIRECTORY.equals("/android_asset/")) {
				content = FileUtils.getFromAssets(pagePar, context);
			} else {
				content = FileUtils.getFromSDcard(Constants.WWW_DIRECTORY + pagePar);
			}
			// The template is expected to stop before its body close, since the page content and
			// the closing tags are appended after it.
			content = content + pageContent + "</body></html>";
		} else {
			pagePar = pagePar.substring(pagePar.lastIndexOf("/") + 1);
			String tmp = Constants.ASSESTS_BASE_URL + pagePar;
			tmp = tmp.substring(entry.length());
			content = FileUtils.getFromAssets(tmp, context);
			content = content + pageContent + "</body></html>";
		}
		return content;
	}

	/**
	 * Every item opens the same url with ACTION_VIEW; the tapped index only decides what is
	 * reported to cbActionSheet.
	 */
	public void actionSheet(final String url, final String inCancel,
			String[] inButtonLabels) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setItems(inButtonLabels,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {

						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// An exception from the script call or from startActivity, such as
								// when no app handles the URI, is printed and dropped, so the page
								// gets no error callback.
								try {
									// 返回所选按钮的index
									String resultContent = Constants.JS_OBJECT_PREFIX+"Window.cbActionSheet('', 2, '" + which
											+ "')";
									WebViewUtil.executeJS(resultContent, GetWebView());
									Intent intent = new Intent();
									intent.setAction("android.intent.action.VIEW");
									Uri resourceUri = Uri.parse(url);
									intent.setData(resourceUri);
									context.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					}
				});

		// Cancel only dismisses the dialog; no callback reaches the page.
		dialogBuilder.setNegativeButton(inCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialogBuilder.create();// 创建对话框
		dialogBuilder.show();// 显示对话框
	}

	/**
	 * The handler reads the title, message and button label back from these bundle keys, so the
	 * key names must match on both sides.
	 */
	public void alert(String inTitle, String inMessage, String inButtonLable) {
		Message msg = mMessageHandler.obtainMessage();
		msg.what = Constants.ALERT_DIALOG_MEESAGE;
		Bundle b = new Bundle();
		b.putString("alert_title", inTitle);
		b.putString("alert_message", inMessage);
		b.putString("alert_button", inButtonLable);
		msg.setData(b);
		// The message was obtained from mMessageHandler, so sendToTarget delivers it to that
		// handler.
		msg.sendToTarget();
	}

	public void confirm(String inTitle, String inMessage, String[] inButtonLables) {

	}

	public void evaluateScript(String inWindowName, String inType,
			String inScript) {

	}

	/**
	 * Posts OPEN_DIALOG_MESSAGE carrying type, message and duration for the handler to show.
	 */
	public void toast(String type, int location, String msg, int duration) {
		Message message = mMessageHandler.obtainMessage();
		message.what = Constants.OPEN_DIALOG_MESSAGE;
		Bundle bd = new Bundle();
		bd.putString("type", type);
		bd.putString("message", msg);
		bd.putInt("duration", duration);
		message.setData(bd);
		mMessageHandler.sendMessage(message);
	}

	@Override
	public WebView GetWebView() {
		return currentWebView;
	}

}
