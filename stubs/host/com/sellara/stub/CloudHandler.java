// Stand-in for the camera-monitor cloud (/openhcs/logon.php, getdevicelist.php, snapshot.php, record.php), reached through an HTTP proxy setting.
package com.sellara.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Logs a user of the UBSC store in by the MD5 headers the app sends, hands out an auth code, and
 * answers the device list, snapshot and record requests of a holder of that code.
 */
public class CloudHandler implements HttpHandler {
	private final UbscHandler users;
	private final JsonArray devices;
	private final Set<String> codes = new HashSet<String>();

	public CloudHandler(UbscHandler users, JsonArray devices) {
		this.users = users;
		this.devices = devices;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StandInServer.query(ex);
		JsonObject r = new JsonObject();
		boolean known = codes.contains(q.get("userauthcode"));
		if (path.endsWith("/logon.php")) {
			JsonObject u = users.users.get(ex.getRequestHeaders().getFirst("Username"));
			String pw = ex.getRequestHeaders().getFirst("Password");
			if (u != null && md5(u.get("pwd").getAsString()).equals(pw)
					&& md5("ABCDEFGHIJKLMNOP").equals(ex.getRequestHeaders().getFirst("AccessKeySecret"))) {
				String code = UUID.randomUUID().toString();
				codes.add(code);
				JsonObject res = new JsonObject();
				res.addProperty("userauthcode", code);
				r.add("result", res);
			}
		} else if (path.endsWith("/getdevicelist.php")) {
			if (known)
				r.add("result", devices);
		} else if (path.endsWith("/snapshot.php") || path.endsWith("/record.php")) {
			for (JsonElement d : devices)
				if (known && d.getAsJsonObject().get("deviceid").getAsString().equals(q.get("deviceID")))
					r.addProperty("result", "ok");
		} else {
			StandInServer.reply(ex, 404, "text/plain", "not found: " + path);
			return;
		}
		r.addProperty("status", r.has("result") ? 0 : 1);
		StandInServer.json(ex, r.toString());
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
