package com.ralritia.books.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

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

		public static Reply text(int status, String body) {
			return new Reply(status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply json(int status, Object body) {
			return new Reply(status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
		}
	}

	public interface Route {
		/** Returns a Reply, a String (sent as text), or any other object (sent as JSON). */
		Object handle(Request request) throws Exception;
	}

	/** A route for a family of paths prefix + id + suffix. */
	public interface IdRoute {
		/** As Route.handle; null when there is no such id (sent as 404). */
		Object handle(Request request, String id) throws Exception;
	}

	private final HttpServer server;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, Route> prefixRoutes = new HashMap<String, Route>();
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

	/** The route registered for the path, e.g. for a test to wrap it. */
	public Route route(String path) {
		return routes.get(path);
	}

	/**
	 * Registers a route for the paths prefix + id + suffix that have no exact route (the longest prefix wins); it is
	 * handed the id.
	 */
	public void route(final String prefix, final String suffix, final IdRoute route) {
		prefixRoutes.put(prefix, r -> {
			int end = r.path.length() - suffix.length();
			Object reply = r.path.endsWith(suffix) && end >= prefix.length() ? route.handle(r, r.path.substring(prefix.length(), end)) : null;
			return reply == null ? notFound() : reply;
		});
	}

	/** The exact route for the path, else the one of its longest registered prefix, else null. */
	private Route routeFor(String path) {
		if (routes.containsKey(path)) {
			return routes.get(path);
		}
		String longest = null;
		for (String prefix : prefixRoutes.keySet()) {
			if (path.startsWith(prefix) && (longest == null || prefix.length() > longest.length())) {
				longest = prefix;
			}
		}
		return longest == null ? null : prefixRoutes.get(longest);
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
		Route route = routeFor(r.path);
		try {
			reply = route == null ? notFound() : toReply(route.handle(r));
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, String.valueOf(e));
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
		return Reply.json(200, result);
	}

	static Reply notFound() {
		return Reply.text(404, "not found");
	}

	// ---- the data, shared by AppApi and DpbmiApi ----

	/** The books that pass the filter, in data order (read live: tests add books). */
	List<JsonObject> books(Predicate<JsonObject> filter) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject b : list(data, "books")) {
			if (filter.test(b)) {
				found.add(b);
			}
		}
		return found;
	}

	JsonObject book(String id) {
		return find(data, "books", "id", id);
	}

	/** The cover image that AppApi serves. */
	String cover(JsonObject b) {
		return base + "/cover/" + str(b, "id") + ".png";
	}

	static double price(JsonObject b) {
		return Double.parseDouble(str(b, "price"));
	}

	/** Whether the user has this user name or e-mail (any case). */
	static boolean named(JsonObject u, String name) {
		return name != null && !name.isEmpty() && (name.equals(str(u, "username")) || name.equalsIgnoreCase(str(u, "email")));
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The member of owner's array whose field equals value; null when none is, or when value is null or empty. */
	static JsonObject find(JsonObject owner, String array, String field, String value) {
		return value == null || value.isEmpty() ? null : find(owner, array, o -> value.equals(str(o, field)));
	}

	static JsonObject find(JsonObject owner, String array, Predicate<JsonObject> test) {
		for (JsonObject o : list(owner, array)) {
			if (test.test(o)) {
				return o;
			}
		}
		return null;
	}

	/** The objects in o's array under key; none when o is null or has no such key. */
	static List<JsonObject> list(JsonObject o, String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (o != null && o.has(key)) {
			for (JsonElement e : o.getAsJsonArray(key)) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	/** The value under key as a string; "" when o is null or the key is missing or null. */
	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** A JSON object from key, value, key, value, ... in that order. */
	static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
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
