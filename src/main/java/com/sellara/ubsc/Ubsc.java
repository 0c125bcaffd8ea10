/*
 * Makes blocking login and registration requests to the UBSC server on the caller's own thread.
 * Each method adds URL parameters to a Client aimed at Server_UBSC, performs a GET, and maps the
 * JSON reply onto a response class with Gson. Client errors propagate to the caller as
 * HttpException or IOException.
 */
package com.sellara.ubsc;

import com.google.gson.Gson;
import com.sellara.User;
import com.sellara.epg.Client;
import com.sellara.epg.HttpException;
import com.sellara.res.ProductConfig;

import java.io.IOException;

public class Ubsc {
	/**
	 * Read once, when this class loads. It holds whatever ProductConfig computed from its
	 * properties at that time.
	 */
	private static final String mServer = ProductConfig.Server_UBSC;

	public static LoginResponse login(final String username, final String pwd,
			final String openId, final String longitude, final String latitude,
			final String platform, final String version, final String sim,
			final String devicetoken, final String channel, final String source,
			final String appId, final String jsoncallback)
			throws HttpException, IOException {
		Client client = new Client(mServer + "/login.do");
		client.addUrlParam("username", username);
		client.addUrlParam("pwd", pwd);
		client.addUrlParam("platform", platform);
		client.addUrlParam("version", version);
		client.addUrlParam("source", source);

		// Blocks until the reply arrives, so this must not be called on a thread that has to stay
		// responsive.
		String json = client.get();

		Gson gs = new Gson();
		return gs.fromJson(json, LoginResponse.class);
	}

	public static RegisterResponse reg(final String username, final String pwd,
			final String source, final String appId, final String nickname)
			throws HttpException, IOException {
		// Sends username, pwd, source, appId and nickname as URL parameters of a GET to regist.do.
		Client client = new Client(mServer + "/regist.do");
		client.addUrlParam("username", username);
		client.addUrlParam("pwd", pwd);
		client.addUrlParam("source", source);
		client.addUrlParam("appId", appId);
		client.addUrlParam("nickname", nickname);

		String json = client.get();

		Gson gs = new Gson();
		return gs.fromJson(json, RegisterResponse.class);
	}
	
	public static User us = null;
}
