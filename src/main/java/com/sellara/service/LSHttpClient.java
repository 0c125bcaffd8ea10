package com.sellara.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpException;

/**
 * http请求，servicePath 已带 "?"，参数以 "&" 连接；post/put 发送 JSON 正文
 */
public class LSHttpClient {
	public enum LSHttpMode {
		Post, Delete, Put, Get
	}

	private String mUrl;

	public LSHttpClient(String servicePath) {
		mUrl = servicePath;
	}

	/**
	 * 原样追加，如 "action=urlcommentList"
	 */
	public void addUrlAction(String action) {
		append(action);
	}

	public void addUrlParam(String name, String value) {
		if (value == null)
			return;
		try {
			append(name + "=" + URLEncoder.encode(value, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void append(String param) {
		if (!mUrl.endsWith("?") && !mUrl.endsWith("&"))
			mUrl += mUrl.indexOf('?') >= 0 ? "&" : "?";
		mUrl += param;
	}

	public String get(Header[] headers) throws HttpException, IOException {
		return request("GET", null, headers);
	}

	public String post(String body, Header[] headers) throws HttpException, IOException {
		return request("POST", body, headers);
	}

	public String put(String body, Header[] headers) throws HttpException, IOException {
		return request("PUT", body, headers);
	}

	public String delete(Header[] headers) throws HttpException, IOException {
		return request("DELETE", null, headers);
	}

	private String request(String method, String body, Header[] headers) throws HttpException, IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			con.setRequestMethod(method);
			if (headers != null) {
				for (Header h : headers)
					con.setRequestProperty(h.getName(), h.getValue());
			}
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = con.getResponseCode();
			if (code < 200 || code >= 300)
				throw new HttpException(code + " " + con.getResponseMessage() + ": " + mUrl);
			InputStream in = con.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				text.write(buf, 0, n);
			in.close();
			return text.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}
}
