package com.sellara.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for any web service that a page reaches through XmlHttpMgr: answers 200 with the request's method,
 * query and body, "METHOD query body". A query "wait=MS" holds the answer that long (a slow server).
 */
public class EchoHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null && query.startsWith("wait=")) {
			try {
				Thread.sleep(Long.parseLong(query.substring(5)));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(body);
		}
		StandInServer.reply(ex, 200, "text/plain; charset=UTF-8",
				ex.getRequestMethod() + " " + (query == null ? "" : query) + " " + body.toString(StandardCharsets.UTF_8));
	}
}
