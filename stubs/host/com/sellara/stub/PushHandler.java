package com.sellara.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MDM push server that com.dalretra.mdm.service.PushService posts to (push_service_url, /push).
 * A message (content, and bcontent "key=value") is queued for every device with {@link #push} or with a request
 * that carries content and bcontent. A device polls with devicetoken and jsoncallback (form or query) and gets
 * callback({"pushmsg":[{"content":…,"bcontent":…}]}) with the messages it has not had yet; each goes to each device once.
 */
public class PushHandler implements HttpHandler {

	private final List<JsonObject> messages = new ArrayList<JsonObject>();
	/** device token → how many messages it has had */
	private final Map<String, Integer> delivered = new HashMap<String, Integer>();

	public synchronized void push(String content, String bcontent) {
		JsonObject m = new JsonObject();
		m.addProperty("content", content);
		m.addProperty("bcontent", bcontent);
		messages.add(m);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StandInServer.query(ex);
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		if (p.containsKey("content") && p.containsKey("bcontent")) {
			push(p.get("content"), p.get("bcontent"));
			StandInServer.reply(ex, 200, "text/plain; charset=UTF-8", "queued " + messages.size());
			return;
		}
		String token = p.get("devicetoken");
		if (token == null || token.isEmpty()) {
			StandInServer.reply(ex, 400, "text/plain; charset=UTF-8", "devicetoken missing");
			return;
		}
		JsonArray list = new JsonArray();
		synchronized (this) {
			int from = delivered.containsKey(token) ? delivered.get(token) : 0;
			for (JsonObject m : messages.subList(from, messages.size()))
				list.add(m);
			delivered.put(token, messages.size());
		}
		JsonObject body = new JsonObject();
		body.add("pushmsg", list);
		String callback = p.containsKey("jsoncallback") ? p.get("jsoncallback") : "jsonp";
		StandInServer.reply(ex, 200, "text/javascript; charset=UTF-8", callback + "(" + body + ")");
	}
}
