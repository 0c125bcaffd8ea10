package com.sellara.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the upload endpoint that UploaderMgr posts files to: reads a multipart/form-data request and answers
 * 200 with what it received, {"parts":[{"name":..,"filename":..,"size":..}]}; anything else gets 400.
 */
public class UploadHandler implements HttpHandler {

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		Matcher b = type == null ? null : BOUNDARY.matcher(type);
		if (!"POST".equals(ex.getRequestMethod()) || b == null || !type.startsWith("multipart/form-data") || !b.find()) {
			StandInServer.reply(ex, 400, "text/plain", "not a multipart upload");
			return;
		}
		// ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + b.group(1);
		JsonArray parts = new JsonArray();
		int at = text.indexOf(delimiter);
		while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
			int headers = at + delimiter.length() + 2;
			int content = text.indexOf("\r\n\r\n", headers);
			int next = text.indexOf("\r\n" + delimiter, content);
			if (content < 0 || next < 0) {
				break;
			}
			String head = text.substring(headers, content);
			JsonObject part = new JsonObject();
			part.addProperty("name", group(NAME, head));
			part.addProperty("filename", group(FILENAME, head));
			part.addProperty("size", next - content - 4);
			parts.add(part);
			at = next + 2;
		}
		JsonObject answer = new JsonObject();
		answer.add("parts", parts);
		StandInServer.json(ex, answer.toString());
	}

	private static String group(Pattern p, String s) {
		Matcher m = p.matcher(s);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}
}
