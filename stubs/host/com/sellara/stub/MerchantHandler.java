package com.sellara.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the merchant ticket server that com.zalvomex.android.dtd.ticket.TicketCreator posts its
 * TicketRequest JSON to. No payment can be taken here, so every ticket request is refused as unpaid (402):
 * the answer is the error JSON the kit parses (success, timestamp, errorResponse.errorCode/message), worked out
 * from the request; a body that is no ticket request gets 400.
 */
public class MerchantHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		JsonObject req;
		try {
			req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			req = null;
		}
		JsonObject error = new JsonObject();
		int code;
		if (req == null || !"POST".equals(ex.getRequestMethod()) || !req.has("merchantTitleId")) {
			code = 400;
			error.addProperty("errorCode", "400");
			error.addProperty("message", "Not a ticket request");
		} else {
			code = 402;
			error.addProperty("errorCode", "402");
			error.addProperty("message", "Payment not received for title " + text(req, "merchantTitleId")
					+ " (transaction " + text(req, "merchantTransactionId") + ", " + text(req, "price") + " "
					+ text(req, "currency") + "): no ticket issued");
		}
		JsonObject body = new JsonObject();
		body.add("errorResponse", error);
		body.addProperty("success", "false");
		body.addProperty("timestamp", Long.toString(System.currentTimeMillis()));
		StandInServer.reply(ex, code, "application/json; charset=UTF-8", body.toString());
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}
}
