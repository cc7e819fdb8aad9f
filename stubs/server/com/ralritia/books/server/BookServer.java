package com.ralritia.books.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backends (app.bookstore/bookshop/books.example, app.example, portal/userapi.example) and the
 * /dpbmi server of JsonService: one in-process HTTP server on 127.0.0.1, computed from books-server-data.json and its
 * own state. start() points the app at it through the system property books.server.
 */
public class BookServer implements HttpHandler {

	/** One request: its path (repeated slashes collapsed), query + form parameters, raw body and headers. */
	public static class Request {
		public String method;
		public String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public byte[] body;
		public HttpExchange exchange;

		public String param(String name) {
			return params.get(name);
		}
	}

	/** The reply: text (JSON or HTML) or bytes, with a status and a content type. */
	public static class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	public interface Route {
		/** Returns a Reply, a String (sent as text), or any other object (sent as JSON). */
		Object handle(Request request) throws Exception;
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	public final JsonObject data;
	public final String base;

	private BookServer() throws IOException {
		InputStream in = BookServer.class.getResourceAsStream("/books-server-data.json");
		data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		AppApi.register(this);
		DpbmiApi.register(this);
	}

	/** Starts a server on a free port and sets books.server to it. */
	public static BookServer start() throws IOException {
		BookServer s = new BookServer();
		System.setProperty("books.server", s.base);
		return s;
	}

	public void stop() {
		System.clearProperty("books.server");
		server.stop(0);
	}

	/** Registers a route for a path such as "/api/login.jspx" (matched after collapsing repeated slashes). */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Request r = new Request();
		r.exchange = exchange;
		r.method = exchange.getRequestMethod();
		// from the raw request target: URI reads "//api/x" as host "api" and path "/x"
		r.path = exchange.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/{2,}", "/");
		r.body = readAll(exchange.getRequestBody());
		parse(exchange.getRequestURI().getRawQuery(), r.params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(r.body, StandardCharsets.UTF_8), r.params);
		}
		Reply reply;
		Route route = routes.get(r.path);
		try {
			reply = route == null ? new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)) : toReply(route.handle(r));
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private static Reply toReply(Object result) {
		if (result instanceof Reply) {
			return (Reply) result;
		}
		if (result instanceof String) {
			String text = (String) result;
			String type = text.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
			return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
		}
		return new Reply(200, "application/json; charset=utf-8", new Gson().toJson(result).getBytes(StandardCharsets.UTF_8));
	}

	static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			try {
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				// not form data
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
