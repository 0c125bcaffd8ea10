package com.sellara.stub;

import com.dalretra.mdm.util.PropertiesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers that the app talks to (EPG, UBSC and the static-file host), on the JDK's HTTP server,
 * listening on this machine at the serverip that config.properties names. Handlers for each path are added with
 * {@link #createContext}; every other path is a static file, looked up first in {@link #FILES} (where tests drop
 * files) and then in the data shipped under stubs/host/files, with Content-Length, Range and 206.
 * The EPG (/epg), UBSC (/ubsc) and monitor cloud (/openhcs) answers are computed from data.json;
 * /img and /qrs answer a small picture for any name. While it runs, the JVM's HTTP proxy setting points at it, so
 * that the monitor cloud's fixed host reaches /openhcs.
 */
public class StandInServer {

	/** files that tests and the start add at run time */
	public static final File FILES = new File("target/stand-in");
	/** files shipped with the stand-in */
	public static final File SHIPPED = new File("stubs/host/files");

	public final HttpServer http;
	/** the MDM push server: tests queue messages on it */
	public final PushHandler push = new PushHandler();
	public final EpgHandler epg;
	public final UbscHandler ubsc;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(executor);
		http.createContext("/", StandInServer::serveFile);
		JsonObject data = JsonParser.parseReader(new InputStreamReader(
				StandInServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		epg = new EpgHandler(data, "http://127.0.0.1:" + port);
		ubsc = new UbscHandler(data.getAsJsonArray("users"));
		http.createContext("/epg/", epg);
		http.createContext("/ubsc/", ubsc);
		http.createContext("/openhcs/", new CloudHandler(ubsc, data.getAsJsonArray("devices")));
		http.createContext("/img/", StandInServer::servePicture);
		http.createContext("/qrs/", StandInServer::servePicture);
		http.createContext("/merchant", new MerchantHandler());
		http.createContext("/echo", new EchoHandler());
		http.createContext("/upload", new UploadHandler());
		http.createContext("/push", push);
	}

	/** the port of serverip=127.0.0.1:PORT in config.properties */
	public static int port() {
		String ip = PropertiesUtil.readValue("serverip");
		return Integer.parseInt(ip.substring(ip.indexOf(':') + 1));
	}

	public static StandInServer start() throws IOException {
		StandInServer s = new StandInServer(port());
		FILES.mkdirs();
		s.http.start();
		// the monitor cloud's fixed host is reached through the proxy setting; loopback stays direct
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.http.getAddress().getPort()));
		return s;
	}

	public void createContext(String path, HttpHandler handler) {
		http.createContext(path, handler);
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		http.stop(0);
		executor.shutdownNow();
	}

	public static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	public static void json(HttpExchange ex, String body) throws IOException {
		reply(ex, 200, "application/json; charset=UTF-8", body);
	}

	/** the decoded parameters of the request's query string */
	public static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	/** a 16x16 picture in one colour that follows from the path */
	private static void servePicture(HttpExchange ex) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = ex.getRequestURI().getPath().hashCode() | 0x404040;
		for (int i = 0; i < 256; i++)
			img.setRGB(i % 16, i / 16, rgb);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, b.size());
		try (OutputStream o = ex.getResponseBody()) {
			b.writeTo(o);
		}
	}

	private static void serveFile(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		File f = new File(FILES, path);
		if (!f.isFile()) f = new File(SHIPPED, path);
		if (path.contains("..") || !f.isFile()) {
			reply(ex, 404, "text/plain", "not found: " + path);
			return;
		}
		long len = f.length(), from = 0, to = len - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		int code = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			from = Long.parseLong(r[0].trim());
			if (r.length > 1 && r[1].trim().length() > 0) to = Math.min(to, Long.parseLong(r[1].trim()));
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", path.endsWith(".txt") ? "text/plain; charset=UTF-8" : "application/octet-stream");
		long n = to - from + 1;
		ex.sendResponseHeaders(code, n == 0 ? -1 : n);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream o = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			while (n > 0) {
				int k = in.read(buf, 0, (int) Math.min(buf.length, n));
				if (k < 0) break;
				o.write(buf, 0, k);
				n -= k;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:" + port());
	}
}
