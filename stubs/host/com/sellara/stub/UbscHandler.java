// Stand-in for the UBSC user server (login.do, regist.do, comment.do under /ubsc).
package com.sellara.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Logs users in and registers them against its own user store (seeded from the shipped data), and
 * keeps the comments posted for each url (keyed by the url value as it arrives).
 */
public class UbscHandler implements HttpHandler {

	/** username -> user (userid, username, pwd, usertoken) */
	final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonArray> comments = new HashMap<String, JsonArray>();
	private int tokens;

	public UbscHandler(JsonArray shipped) {
		for (JsonElement u : shipped)
			users.put(u.getAsJsonObject().get("username").getAsString(), u.getAsJsonObject());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StandInServer.query(ex);
		JsonObject r = new JsonObject();
		if (path.endsWith("/login.do")) {
			JsonObject u = users.get(q.get("username"));
			if (u == null)
				fail(r, "1", "用户不存在");
			else if (!u.get("pwd").getAsString().equals(q.get("pwd")))
				fail(r, "2", "密码错误");
			else
				answerUser(r, u);
		} else if (path.endsWith("/regist.do")) {
			String name = q.get("username"), pwd = q.get("pwd");
			if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty())
				fail(r, "4", "参数错误");
			else if (users.containsKey(name))
				fail(r, "3", "用户已存在");
			else {
				JsonObject u = new JsonObject();
				u.addProperty("userid", "u" + (users.size() + 1));
				u.addProperty("username", name);
				u.addProperty("pwd", pwd);
				u.addProperty("nickname", q.getOrDefault("nickname", name));
				users.put(name, u);
				answerUser(r, u);
				r.addProperty("username", name);
			}
		} else if (path.endsWith("/comment.do")) {
			String url = q.get("url");
			if (url == null || url.isEmpty()) {
				fail(r, "5", "url为空");
			} else if ("urlcommentList".equals(q.get("action"))) {
				JsonArray items = comments.get(url);
				r.add("items", items == null ? new JsonArray() : items);
			} else if ("urlcomment".equals(q.get("action"))) {
				JsonObject u = byId(q.get("userid"));
				String text = q.get("content");
				if (u == null)
					fail(r, "6", "请先登录");
				else if (text == null || text.isEmpty())
					fail(r, "7", "评论为空");
				else {
					JsonObject c = new JsonObject();
					c.addProperty("username", u.get("username").getAsString());
					c.addProperty("userid", u.get("userid").getAsString());
					c.addProperty("headPicUrl", "");
					c.addProperty("content", text);
					c.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					c.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
					c.addProperty("status", "0");
					c.addProperty("nickName", u.has("nickname") ? u.get("nickname").getAsString() : u.get("username").getAsString());
					comments.computeIfAbsent(url, k -> new JsonArray()).add(c);
				}
			} else {
				fail(r, "8", "未知操作");
			}
		} else {
			StandInServer.reply(ex, 404, "text/plain", "not found: " + path);
			return;
		}
		if (!r.has("retcode")) {
			r.addProperty("retcode", "0");
			r.addProperty("retdesc", "ok");
		}
		StandInServer.json(ex, r.toString());
	}

	private void answerUser(JsonObject r, JsonObject u) {
		String id = u.get("userid").getAsString();
		u.addProperty("usertoken", "t" + id + "." + (++tokens));
		r.addProperty("userid", id);
		r.addProperty("usertoken", u.get("usertoken").getAsString());
		r.addProperty("headimg", "head/" + id + ".jpg");
		r.addProperty("tdc_img", "tdc/2014/" + id + ".tif");
	}

	private JsonObject byId(String id) {
		for (JsonObject u : users.values())
			if (u.get("userid").getAsString().equals(id))
				return u;
		return null;
	}

	private static void fail(JsonObject r, String code, String desc) {
		r.addProperty("retcode", code);
		r.addProperty("retdesc", desc);
	}
}
