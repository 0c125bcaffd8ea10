/*
 * Works like a set of XMLHttpRequest slots keyed by an integer index. open creates an
 * AsyncHttpClient with a timeout and records its method and URL, plus an empty parameter map for
 * POST; setPostData fills that map; send dispatches a GET or POST; close cancels the slot's
 * requests. Results reach the caller's response handler, and after each successful response the
 * client's cookie store is saved in a static field and applied to the next slot that sends, so
 * cookies carry across requests and instances.
 */
package com.dalretra.mdm.component;

import android.content.Context;

import com.dalretra.mdm.exception.MDMException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalretra.mdm.util.NetUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.AbstractHttpClient;

public class TmbXmlHttpMgr {

	private Context context;
	/**
	 * Reassigned on each open; the client used for a given slot is the one stored in ascMap.
	 */
	private static AsyncHttpClient client; // 异步请求对象
	private static CookieStore cookieStore;
	public Map<String, AsyncHttpClient> ascMap = new HashMap<String, AsyncHttpClient>();

	private Map<String, String> methodMap = new HashMap<String, String>(); // xmlHttp的请求方法类型

	/**
	 * Keyed by the Integer index, unlike the other maps, which use its decimal string.
	 */
	private HashMap<Integer, Map<String, String>> paramsMap = new HashMap<Integer, Map<String, String>>(); // 参数

	private Map<String, String> urlMap = new HashMap<String, String>(); // 请求地址

	public static String GET_METHOD = "GET";
	public static String POST_METHOD = "POST";

	public TmbXmlHttpMgr(Context context) {
		this.context = context;
	}

	private void httpGet(int url_xhr_index,
			final AsyncHttpResponseHandler responseHandler,
			final AsyncHttpClient client) {
		final AsyncHttpResponseHandler handler = responseHandler;
		client.get(urlMap.get(url_xhr_index + ""), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailure(error, content);
			}

			@Override
			public void onSuccess(String content) {
				handler.onSuccess(content);
				// Captured after the caller's handler has run, so a request started inside that
				// handler does not see these cookies yet.
				cookieStore = ((AbstractHttpClient) client.getHttpClient())
						.getCookieStore();
			}
		});
	}

	private void httpPost(int url_xhr_index,
			final AsyncHttpResponseHandler responseHandler,
			final AsyncHttpClient client) {
		RequestParams requestParams = new RequestParams(
				paramsMap.get(url_xhr_index));
		final AsyncHttpResponseHandler handler = responseHandler;
		client.post(urlMap.get(url_xhr_index + ""), requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailure(error, content);
					}

					@Override
					public void onSuccess(String content) {
						handler.onSuccess(content);
						cookieStore = ((AbstractHttpClient) client
								.getHttpClient()).getCookieStore();
					}
				});
	}

	// ////////////////////JS components
	// /////////////////////////////////////
	public void close(int url_xhr_index) {
		AsyncHttpClient client = ascMap.get(url_xhr_index + "");
		if (client != null) {
			// Cancels the requests tied to this context with interruption allowed; the slot's
			// entries stay in the maps.
			client.cancelRequests(context, true);
		}
	}

	public void open(int url_xhr_index, String method, String url, int timeout) {
		// Without a network the call throws MDMException and records nothing for the index.
		if (NetUtils.isNetworkAvailable(context)) {
			if (POST_METHOD.equalsIgnoreCase(method)) {
				paramsMap.put(url_xhr_index, new HashMap<String, String>());

			}
			client = new AsyncHttpClient(); // 创建异步请求对象
			// A timeout of 0 means 20000 ms; any other value, such as 5000, is used as given.
			int timedelay = timeout == 0 ? 20000
					: timeout;
			client.setTimeout(timedelay);
			ascMap.put(url_xhr_index + "", client);
			methodMap.put(url_xhr_index + "", method);
			urlMap.put(url_xhr_index + "", url);
		} else {
			throw new MDMException("没有网络连接");
		}

	}

	/**
	 * 设置请求参数
	 * 
	 * @param url_xhr_index
	 * @param key
	 * @param value
	 */
	public void setPostData(int url_xhr_index, int index, String key,
			String value) {
		Map<String, String> map = paramsMap.get(url_xhr_index);
		// Values are stored only for a slot opened as POST; for other slots they are dropped, and
		// a repeated key overwrites the earlier value.
		if (map != null)
			map.put(key, value);

	}

	public void send(int url_xhr_index, AsyncHttpResponseHandler responseHandler) {
		AsyncHttpClient client = ascMap.get(url_xhr_index + "");
		// Applies the most recently saved cookie store from any earlier successful request before
		// dispatching.
		if (client != null && client.getHttpClient() != null && cookieStore != null) {
			((AbstractHttpClient) client.getHttpClient()).setCookieStore(cookieStore);
		}

		String method = methodMap.get(url_xhr_index + "");
		// The method matches case-insensitively; an unopened index gives a null method, so neither
		// branch runs and nothing is sent.
		if (POST_METHOD.equalsIgnoreCase(method)) {
			httpPost(url_xhr_index, responseHandler, client);
		}
		if (GET_METHOD.equalsIgnoreCase(method)) {
			httpGet(url_xhr_index, responseHandler, client);
		}

	}

}
