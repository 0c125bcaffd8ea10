package com.dalretra.mdm.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 自定义WebViewClient, WebView调用模块内容
 * @public
 */
public class DefaultWebViewClient extends WebViewClient {

	private String TAG = DefaultWebViewClient.class.getSimpleName();
	private Context mContext;
	/**
	 * Written only by getRespStatus, and kept across calls.
	 */
	int status = -1;

	
	public DefaultWebViewClient(){
		
	}

	public DefaultWebViewClient(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Runs a HEAD request on the calling thread, which must not be the UI thread, then returns
	 * whatever status holds at that moment. It starts at -1, and an exception leaves the last
	 * value unchanged.
	 */
	private int getRespStatus(final String url) {
		try {
			HttpHead request = new HttpHead(url);
			HttpResponse response = new DefaultHttpClient()
					.execute(request);
			status = response.getStatusLine().getStatusCode();
		} catch (IOException e) {
		} catch (Exception e) {
			LogUtil.e(TAG, "Current Window Executes JS occurs errors:"
					+ e.toString());
		}
		return status;
	}

	// 显示错误页面
	protected void onErrorWeb(WebView view, String url) {
		// getFromAssets returns "" when error.html cannot be read. The failing URL is passed as
		// both base URL and history URL, so the error page is recorded under that address.
		String html = FileUtils.getFromAssets("error.html",
				mContext);
		view.stopLoading();
		view.loadDataWithBaseURL(url, html, null, "UTF-8", url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// After the default handling, window.<OBJECT_PREFIX>Onload(0) is called in the page as the
		// load-finished notice.
		super.onPageFinished(view, url);
		// 通知页面加载完成
		view.loadUrl("javascript:window." + Constants.OBJECT_PREFIX
				+ "Onload(0)");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		onErrorWeb(view, failingUrl);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		try {
			if (url.startsWith("mailto:")) {
				String address = url.replaceFirst("mailto:", "");
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
				mContext.startActivity(i);
				return true;
			}
			if (url.startsWith("http://") || url.startsWith("www")) {
				// 加载网页之前在后台线程判断是否成功连接到服务器，再回到UI线程加载网页或错误页面
				new Thread(new Runnable() {
					@Override
					public void run() {
						// status is shared across calls, so a request that throws reports the
						// previous status: -1 the first time, or an earlier 200.
						final int RespStatus = getRespStatus(url);
						ActivityUtil.runOnUIThread(mContext, new Runnable() {
							@Override
							public void run() {
								// Any other code, redirects included, shows the error page.
								if (RespStatus != 200) {
									onErrorWeb(view, url);
								} else {
									view.loadUrl(url);
								}
							}
						});
					}
				}).start();
				return true;
			}
			// Every other scheme, https and file among them, loads in the same WebView.
			view.loadUrl(url);
			return true;
		} catch (ActivityNotFoundException e) {
			ToastUtil.promptShortTime(mContext, ResourcesUtil.getStringResIndentifier("email_client_not_found"));
		}
		return false;
	}

}
