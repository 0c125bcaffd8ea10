// Stand-in for the EPG server (channel.do, contentlist.do, category.do, search.do, contentView.do under /epg).
package com.sellara.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Answers the EPG requests from the shipped data: the channels, each channel's contents paged as
 * asked (pageNum echoed), the category tree, search by keyword or by category in a channel, and
 * content views by id. Tests may change {@link #data} while the server runs.
 */
public class EpgHandler implements HttpHandler {

	/** data.json, with the company channel's contents generated */
	public final JsonObject data;

	public EpgHandler(JsonObject data, String site) {
		this.data = data;
		JsonArray leaves = new JsonArray();
		for (JsonElement c : data.getAsJsonArray("category"))
			leaves.addAll(c.getAsJsonObject().getAsJsonArray("subCategory"));
		JsonArray companies = new JsonArray();
		for (int i = 1; i <= data.get("companies").getAsInt(); i++) {
			JsonObject leaf = leaves.get(i % leaves.size()).getAsJsonObject();
			String cat = leaf.get("name").getAsString();
			JsonObject c = new JsonObject(), attr = new JsonObject();
			c.addProperty("id", "c" + i);
			c.addProperty("name", cat + "企业" + i);
			c.addProperty("description", i % 5 == 0 ? "private" : cat + "企业" + i + "的微站");
			c.addProperty("iconUrl", i % 4 == 0 ? "" : "/company/c" + i + ".png");
			c.addProperty("actionUrl", "{site}/site/c" + i + ".html");
			c.addProperty("categoryid", leaf.get("categoryId").getAsInt());
			attr.addProperty("rate", String.valueOf(i % 6));
			attr.addProperty("IncMode", i % 5 == 0 ? "1" : "0");
			attr.addProperty("splash", "/splash/c" + i + ".jpg");
			c.add("extendedAttr", attr);
			companies.add(c);
		}
		data.getAsJsonObject("contents").add(data.get("companyChannel").getAsString(), companies);
		for (Map.Entry<String, JsonElement> ch : data.getAsJsonObject("contents").entrySet())
			for (JsonElement c : ch.getValue().getAsJsonArray()) {
				JsonObject o = c.getAsJsonObject();
				if (o.has("actionUrl"))
					o.addProperty("actionUrl", o.get("actionUrl").getAsString().replace("{site}", site));
			}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StandInServer.query(ex);
		JsonObject r = new JsonObject();
		synchronized (data) {
			if (path.endsWith("/channel.do")) {
				r.add("channels", data.get("channels"));
			} else if (path.endsWith("/category.do")) {
				r.add("category", data.get("category"));
			} else if (path.endsWith("/contentlist.do")) {
				r.add("page", page(channel(q.get("channelId")), q));
			} else if (path.endsWith("/search.do")) {
				JsonArray found = new JsonArray();
				String kw = q.get("keywords");
				Set<Integer> cats = q.containsKey("categoryId") ? subtree(data.getAsJsonArray("category"), Integer.parseInt(q.get("categoryId")), false) : null;
				for (JsonElement c : channel(q.get("channelId"))) {
					JsonObject o = c.getAsJsonObject();
					if (cats != null ? o.has("categoryid") && cats.contains(o.get("categoryid").getAsInt())
							: kw == null || o.get("name").getAsString().contains(kw))
						found.add(o);
				}
				r.add("page", page(found, q));
			} else if (path.endsWith("/contentView.do")) {
				JsonElement c = data.getAsJsonObject("views").get(String.valueOf(q.get("contentId")));
				if (c == null) {
					r.addProperty("resultCode", "1");
					r.addProperty("resultMsg", "no content " + q.get("contentId"));
				}
				r.add("content", c);
			} else {
				StandInServer.reply(ex, 404, "text/plain", "not found: " + path);
				return;
			}
		}
		if (!r.has("resultCode")) {
			r.addProperty("resultCode", "0");
			r.addProperty("resultMsg", "ok");
		}
		StandInServer.json(ex, r.toString());
	}

	private JsonArray channel(String id) {
		JsonElement c = id == null ? null : data.getAsJsonObject("contents").get(id);
		return c == null ? new JsonArray() : c.getAsJsonArray();
	}

	/** one page of items as asked by pageNum (from 1) and pageSize */
	private static JsonObject page(JsonArray all, Map<String, String> q) {
		int num = Math.max(1, Integer.parseInt(q.getOrDefault("pageNum", "1")));
		int size = Math.max(1, Integer.parseInt(q.getOrDefault("pageSize", "30")));
		JsonArray items = new JsonArray();
		for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++)
			items.add(all.get(i));
		JsonObject p = new JsonObject();
		p.addProperty("count", all.size());
		p.addProperty("pageNum", num);
		p.addProperty("totalPage", Math.max(1, (all.size() + size - 1) / size));
		p.add("items", items);
		return p;
	}

	/** the ids of category id and all below it */
	private static Set<Integer> subtree(JsonArray cats, int id, boolean inside) {
		Set<Integer> ids = new HashSet<Integer>();
		for (JsonElement e : cats) {
			JsonObject c = e.getAsJsonObject();
			boolean in = inside || c.get("categoryId").getAsInt() == id;
			if (in)
				ids.add(c.get("categoryId").getAsInt());
			if (c.has("subCategory"))
				ids.addAll(subtree(c.getAsJsonArray("subCategory"), id, in));
		}
		return ids;
	}
}
