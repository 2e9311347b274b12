package com.elvania.resto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the restaurant web server (RestoWeb/AppRequestProcessor), which can't be had here.
 * A small HTTP server on a free loopback port that keeps its data in memory, seeded from
 * stubs/server/resto-data.txt, and answers each action the app's services send by doing the work
 * on that data. Replies use the app's format: a root element with "e" errors, "m" messages and
 * "row" elements of "s" columns. RestoWeb/FileRendererServlet serves the image files of
 * stubs/server/images by their fileName.
 */
public class RestoServer {

	public interface Action {
		void handle(Request req, Reply reply) throws Exception;
	}

	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final ServerData data;
	private HttpServer http;
	private File images;

	public RestoServer(ServerData data) {
		this.data = data;
		RestaurantActions.register(this);
		MenuActions.register(this);
		OrderActions.register(this);
		BenefitActions.register(this);
		PersonActions.register(this);
	}

	public ServerData getData() {
		return data;
	}

	public void on(String action, String subAction, Action handler) {
		actions.put(action + "/" + subAction, handler);
	}

	/**
	 * Starts a server with the seed data on a free loopback port.
	 */
	public static RestoServer start() throws IOException {
		File dataFile = new File(System.getProperty("resto.data", "stubs/server/resto-data.txt"));
		RestoServer server = new RestoServer(ServerData.load(dataFile));
		server.images = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
		server.listen();
		return server;
	}

	public void listen() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/**
	 * The value for the app's resto.server setting, e.g. http://127.0.0.1:40123
	 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		parseParams(exchange.getRequestURI().getRawQuery(), params, "UTF-8");
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String charset = type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
		parseParams(new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1), params, charset);
		if (exchange.getRequestURI().getPath().endsWith("/FileRendererServlet")) {
			serveImage(exchange, params.get("fileName"));
			return;
		}
		Reply reply = new Reply();
		int status = 200;
		if (!exchange.getRequestURI().getPath().endsWith("/AppRequestProcessor")) {
			status = 404;
		} else {
			Request req = new Request(data, params);
			Action action = actions.get(req.getAction() + "/" + req.getSubAction());
			synchronized (data) {
				if (action == null) {
					reply.error("Unknown request " + req.getAction() + "/" + req.getSubAction());
				} else {
					try {
						action.handle(req, reply);
					} catch (Exception e) {
						reply.error(e.getMessage() == null ? e.toString() : e.getMessage());
					}
				}
			}
		}
		byte[] body = reply.toXml().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private void serveImage(HttpExchange exchange, String fileName) throws IOException {
		File file = fileName == null ? null : new File(images, new File(fileName).getName());
		if (file == null || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			byte[] body = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private static void parseParams(String text, Map<String, String> params, String charset) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
			params.put(name, value);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Runs the stand-in alone until killed and prints its address.
	 */
	public static void main(String[] args) throws IOException {
		RestoServer server = start();
		System.out.println("resto.server=" + server.getBaseUrl());
	}
}
