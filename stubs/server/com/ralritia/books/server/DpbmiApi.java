package com.ralritia.books.server;

import static com.ralritia.books.server.BookServer.list;
import static com.ralritia.books.server.BookServer.map;
import static com.ralritia.books.server.BookServer.str;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for JsonService's /dpbmi backend and userinterface.php (hot words, event images, purchase consult, head image
 * upload), answering as the org.ixdero.readerapp beans read them. Code "0" = success, "1" = wrong credentials or
 * unknown token, "2" = unknown or missing item, "3" = name already taken. A login token comes back as data.items[0].id.
 */
class DpbmiApi {
	private static final String OK = "0", DENIED = "1", MISSING = "2", TAKEN = "3";

	private final BookServer server;
	private final List<JsonObject> accounts = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> tokens = new LinkedHashMap<String, JsonObject>();
	// userId -> devSerialNo -> device item; userId -> bookIds; userId -> bookId -> orderId
	private final Map<String, Map<String, Map<String, Object>>> devices = new HashMap<String, Map<String, Map<String, Object>>>();
	private final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
	private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private final Map<String, String> pubkeys = new HashMap<String, String>();
	private final Map<String, List<Map<String, Object>>> reviews = new HashMap<String, List<Map<String, Object>>>();
	// uploaded head images by the file name after /upload/headimg/
	private final Map<String, BookServer.Reply> headImages = new HashMap<String, BookServer.Reply>();
	// chart id -> its title and the measure it ranks the books by
	private final Map<String, Chart> charts = new LinkedHashMap<String, Chart>();
	private int consults;
	private int seq;

	private static class Chart {
		final String title;
		final ToDoubleFunction<JsonObject> measure;

		Chart(String title, ToDoubleFunction<JsonObject> measure) {
			this.title = title;
			this.measure = measure;
		}
	}

	private DpbmiApi(BookServer server) {
		this.server = server;
		for (JsonObject u : list(server.data, "users")) {
			JsonObject a = u.deepCopy();
			accounts.add(a);
			// 数据文件里的已购图书算作订单
			for (JsonObject p : list(a, "purchases")) {
				orders(a).put(str(p, "bookId"), "O" + ++seq);
			}
		}
		charts.put("sales", new Chart("畅销榜", this::sales));
		charts.put("favorites", new Chart("收藏榜", this::favorited));
		charts.put("rating", new Chart("好评榜", this::rating));
	}

	static void register(BookServer server) {
		final DpbmiApi a = new DpbmiApi(server);
		// 书目
		server.route("/dpbmi/recommend", r -> a.split(server.books(b -> true)));
		server.route("/dpbmi/free", r -> a.split(server.books(b -> BookServer.price(b) == 0)));
		server.route("/dpbmi/charts", a::charts);
		server.route("/dpbmi/category", a::category);
		server.route("/dpbmi/search", a::search);
		server.route("/dpbmi/book", r -> {
			JsonObject b = server.book(r.param("id"));
			if (b == null) {
				return BookServer.Reply.text(404, "");
			}
			Map<String, Object> m = a.item(b, "book");
			m.put("price", str(b, "price"));
			m.put("description", str(b, "description"));
			return m;
		});
		// 账户
		server.route("/dpbmi/login", r -> {
			JsonObject body = body(r);
			JsonObject u = a.account(str(body, "username"), str(body, "password"));
			return u == null ? result(DENIED, "wrong username or password", null) : a.signIn(u, body);
		});
		server.route("/dpbmi/register", r -> {
			JsonObject body = body(r);
			String name = str(body, "username"), password = str(body, "password");
			if (name.isEmpty() || password.isEmpty()) {
				return result(MISSING, "username and password are required", null);
			}
			for (JsonObject u : a.accounts) {
				if (BookServer.named(u, name)) {
					return result(TAKEN, "username already registered", null);
				}
			}
			JsonObject u = new JsonObject();
			u.addProperty("userId", "r" + ++a.seq);
			u.addProperty("email", name);
			u.addProperty("username", name);
			u.addProperty("password", password);
			a.accounts.add(u);
			return a.signIn(u, body);
		});
		server.route("/dpbmi/logout", r -> a.tokens.remove(str(body(r), "token")) == null ? refusal(null) : result(OK, "logged out", null));
		server.route("/dpbmi/device/bind", r -> {
			JsonObject body = body(r), u = a.user(str(body, "token"));
			if (u == null) {
				return refusal(u);
			}
			a.bind(u, body);
			return result(OK, "bound", a.devices(u));
		});
		server.route("/dpbmi/device/unbind", r -> {
			JsonObject body = body(r), u = a.user(str(body, "token"));
			if (u == null) {
				return refusal(u);
			}
			if (a.devicesOf(u).remove(str(body, "devSerialNo")) == null) {
				return result(MISSING, "device not bound", a.devices(u));
			}
			return result(OK, "unbound", a.devices(u));
		});
		server.route("/dpbmi/updateDevToken", r -> a.user(str(body(r), "token")) == null ? refusal(null) : result(OK, "device token updated", null));
		server.route("/dpbmi/pubkey/add", r -> {
			JsonObject body = body(r), u = a.user(str(body, "token"));
			if (u == null) {
				return refusal(u);
			}
			a.pubkeys.put(id(u), str(body, "pubkey"));
			return result(OK, "public key added", null);
		});
		server.route("/dpbmi/token/valid", r -> {
			JsonObject u = a.user(r.param("token"));
			return u == null ? refusal(u) : result(OK, "valid", Collections.singletonList(a.tokenItem(r.param("token"), u)));
		});
		server.route("/dpbmi/token/count", r -> {
			JsonObject body = body(r), u = a.account(str(body, "username"), str(body, "password"));
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, JsonObject> t : a.tokens.entrySet()) {
				if (t.getValue() == u) {
					items.add(a.tokenItem(t.getKey(), u));
				}
			}
			// 无令牌或密码错误时 data 为空字符串
			Map<String, Object> m = u == null ? result(DENIED, "wrong username or password", null)
					: result(OK, String.valueOf(items.size()), items.isEmpty() ? null : items);
			m.putIfAbsent("data", "");
			return m;
		});
		server.route("/dpbmi/people", r -> a.people(a.user(r.param("token")), "ok"));
		server.route("/dpbmi/people/update", r -> {
			JsonObject body = body(r), u = a.user(str(body, "token"));
			if (u != null && !str(body, "nickname").isEmpty()) {
				u.addProperty("nickname", str(body, "nickname"));
			}
			if (u != null && !str(body, "password").isEmpty()) {
				u.addProperty("password", str(body, "password"));
			}
			return a.people(u, "updated");
		});
		server.route("/dpbmi/feedback", r -> a.people(a.user(str(body(r), "token")), "feedback received"));
		// 收藏、订单、交易、书评
		server.route("/dpbmi/favorite", r -> {
			JsonObject u = a.user(r.param("token"));
			if (u == null) {
				return refusal(u);
			}
			String word = r.param("keyword") == null ? "" : r.param("keyword").toLowerCase();
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject b : a.books(a.favoritesOf(u))) {
				if ((str(b, "title") + " " + str(b, "author")).toLowerCase().contains(word)) {
					list.add(b);
				}
			}
			return result(OK, String.valueOf(list.size()), a.items(page(list, r), "favorite"));
		});
		server.route("/dpbmi/favorite/add", r -> a.favorite(body(r), true));
		server.route("/dpbmi/favorite/delete", r -> a.favorite(body(r), false));
		server.route("/dpbmi/orders", r -> {
			JsonObject u = a.user(r.param("token"));
			return u == null ? refusal(u) : result(OK, String.valueOf(a.orders(u).size()), a.items(a.books(a.orders(u).keySet()), "order"));
		});
		server.route("/dpbmi/orders/add", r -> {
			JsonObject body = body(r), u = a.user(str(body, "token")), b = server.book(str(body, "bookId"));
			if (u == null || b == null) {
				return refusal(u);
			}
			String orderId = a.orders(u).computeIfAbsent(str(b, "id"), id -> "O" + ++a.seq);
			return result(OK, orderId, Collections.singletonList(a.item(b, "order")));
		});
		server.route("/dpbmi/trade/create", r -> {
			JsonObject body = body(r), u = a.user(str(body, "token")), b = server.book(str(body, "bookId"));
			if (u == null || b == null) {
				return refusal(u);
			}
			Map<String, Object> m = result(OK, str(b, "price"), null);
			m.put("tradeId", "T" + ++a.seq);
			return m;
		});
		server.route("/dpbmi/book/cert", r -> {
			JsonObject u = a.user(r.param("token"));
			String bookId = r.param("bookId"), orderId = u == null ? null : a.orders(u).get(bookId);
			Map<String, Object> m = u == null ? refusal(u)
					: orderId == null ? result(MISSING, "book not bought", null)
					: result(OK, "ok", null);
			m.put("bookId", bookId);
			if (orderId != null) {
				String pubkey = a.pubkeys.containsKey(id(u)) ? a.pubkeys.get(id(u)) : "";
				m.put("key", sha256(orderId + ":" + bookId + ":" + pubkey));
			}
			return m;
		});
		server.route("/dpbmi/reviews", r -> {
			if (server.book(r.param("bookId")) == null) {
				return result(MISSING, "no such book", null);
			}
			List<Map<String, Object>> list = a.reviews(r.param("bookId"));
			Map<String, Object> m = result(OK, String.valueOf(list.size()), null);
			m.put("reviews", page(list, r));
			return m;
		});
		server.route("/dpbmi/reviews/add", r -> {
			JsonObject body = body(r), u = a.user(str(body, "token")), b = server.book(str(body, "bookId"));
			if (u == null || b == null) {
				return refusal(u);
			}
			a.reviews(str(b, "id")).add(map("username", name(u), "rating", str(body, "rating"), "comment", str(body, "comment")));
			return result(OK, "review added", null);
		});
		server.route("/userinterface.php", a::userInterface);
		server.route("/upload/headimg/", "", (r, name) -> a.headImages.get(name));
	}

	// ---- 书目 ----

	/** hotspot = the three books most ordered and favourited; the rest keep their order as "book". */
	private Map<String, Object> split(List<JsonObject> books) {
		Set<String> hot = new LinkedHashSet<String>();
		for (JsonObject b : ranked(books, this::popularity)) {
			if (hot.size() < 3) {
				hot.add(str(b, "id"));
			}
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (JsonObject b : books) {
			items.add(item(b, hot.contains(str(b, "id")) ? "hotspot" : "book"));
		}
		return result(OK, String.valueOf(items.size()), items);
	}

	private Object charts(BookServer.Request r) {
		String id = r.param("id");
		if (id == null) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Chart> c : charts.entrySet()) {
				items.add(listItem(c.getKey(), "chart", c.getValue().title, "/dpbmi/charts?id=" + c.getKey()));
			}
			return result(OK, String.valueOf(items.size()), items);
		}
		Chart chart = charts.get(id);
		if (chart == null) {
			return result(MISSING, "no such chart", null);
		}
		return result(OK, id, items(page(ranked(server.books(b -> true), chart.measure), r), "book"));
	}

	private Object category(BookServer.Request r) {
		String id = r.param("id");
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (JsonObject c : list(server.data, "categories")) {
			if (id == null) {
				items.add(listItem(str(c, "id"), "category", str(c, "name"), "/dpbmi/category?id=" + str(c, "id")));
			} else if (id.equals(str(c, "id"))) {
				return result(OK, str(c, "name"), items(page(server.books(b -> id.equals(str(b, "categoryId"))), r), "book"));
			}
		}
		return id == null ? result(OK, String.valueOf(items.size()), items) : result(MISSING, "no such category", null);
	}

	/** With a keyword: the books whose title, author or description holds it; without: the hot words. */
	private Object search(BookServer.Request r) throws Exception {
		String word = r.param("keyword");
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if (word == null || word.isEmpty()) {
			for (String w : hotWords(null, null)) {
				items.add(listItem(w, "keyword", w, "/dpbmi/search?keyword=" + URLEncoder.encode(w, "UTF-8")));
			}
			return result(OK, String.valueOf(items.size()), items);
		}
		List<JsonObject> found = server.books(b -> (str(b, "title") + " " + str(b, "author") + " " + str(b, "description"))
				.toLowerCase().contains(word.toLowerCase()));
		return result(OK, String.valueOf(found.size()), items(page(found, r), "book"));
	}

	/** Titles of the most popular books, of one category when classid is given, in one language (lanType) when lang is. */
	private List<String> hotWords(String classid, String lang) {
		List<String> words = new ArrayList<String>();
		for (JsonObject b : ranked(server.books(x -> true), this::popularity)) {
			if (words.size() < 8 && (classid == null || classid.isEmpty() || classid.equals(str(b, "categoryId")))
					&& (lang == null || lang.isEmpty() || lang.equals(str(b, "lanType")))) {
				words.add(str(b, "title"));
			}
		}
		return words;
	}

	// ---- userinterface.php ----

	private Object userInterface(BookServer.Request r) throws Exception {
		if ("Uploadheadimg".equals(r.param("act"))) {
			return upload(r);
		}
		if (r.params.containsKey("classid")) {
			return hotWords(r.param("classid"), r.param("lang"));
		}
		if (r.params.containsKey("ddocnames")) {
			// 活动图片：每个名字（书号）对应其封面
			List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
			for (String name : r.param("ddocnames").split(",")) {
				JsonObject b = server.book(name);
				if (b != null) {
					images.add(map("ddocname", name, "title", str(b, "title"), "img", server.cover(b)));
				}
			}
			return images;
		}
		// 购买咨询：表单数据（application/x-www-form-urlencoded，已读入 params）；回复带上它的序号
		return map("status", r.params.containsKey("email") ? "ok" : "error", "id", ++consults);
	}

	/** multipart/form-data: part "headimg" (the file) and "usertoken"; stores the file and answers with its URL. */
	private Object upload(BookServer.Request r) {
		String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		Map<String, String[]> parts = new HashMap<String, String[]>();
		Pattern header = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
		for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = header.matcher(h < 0 ? "" : part.substring(0, h));
			if (m.find() && part.endsWith("\r\n")) {
				parts.put(m.group(1), new String[] {m.group(3), part.substring(h + 4, part.length() - 2)});
			}
		}
		JsonObject u = user(parts.containsKey("usertoken") ? new String(parts.get("usertoken")[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null);
		String[] file = parts.get("headimg");
		if (u == null) {
			return refusal(u);
		}
		if (file == null) {
			return result(MISSING, "no headimg file", null);
		}
		String name = file[0] == null ? "headimg" : file[0];
		String stored = id(u) + "-" + ++seq + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
		String path = "/upload/headimg/" + stored, mime = URLConnection.guessContentTypeFromName(name);
		headImages.put(stored, new BookServer.Reply(200, mime == null ? "application/octet-stream" : mime, file[1].getBytes(StandardCharsets.ISO_8859_1)));
		u.addProperty("headimg", server.base + path);
		return result(OK, server.base + path, Collections.singletonList(listItem(id(u), "headimg", name, path)));
	}

	// ---- 账户 ----

	private JsonObject account(String name, String password) {
		for (JsonObject u : accounts) {
			if (BookServer.named(u, name) && password.equals(str(u, "password"))) {
				return u;
			}
		}
		return null;
	}

	private JsonObject user(String token) {
		return token == null ? null : tokens.get(token);
	}

	/** A new token for the account (the sending device is bound too); the token is data.items[0].id. */
	private Map<String, Object> signIn(JsonObject u, JsonObject body) {
		String token = BookServer.newToken();
		tokens.put(token, u);
		bind(u, body);
		return result(OK, "ok", Collections.singletonList(tokenItem(token, u)));
	}

	private void bind(JsonObject u, JsonObject body) {
		if (!str(body, "devSerialNo").isEmpty()) {
			devicesOf(u).put(str(body, "devSerialNo"), listItem(str(body, "devSerialNo"), str(body, "devType"),
					str(body, "appName") + " " + str(body, "appVersion"), null));
		}
	}

	private List<Map<String, Object>> devices(JsonObject u) {
		return new ArrayList<Map<String, Object>>(devicesOf(u).values());
	}

	private Map<String, Object> tokenItem(String token, JsonObject u) {
		return listItem(token, "token", name(u), "/dpbmi/people?token=" + token);
	}

	private Map<String, Object> people(JsonObject u, String message) {
		if (u == null) {
			return refusal(u);
		}
		Map<String, Object> m = result(OK, message, null);
		m.put("username", str(u, "username"));
		m.put("nickname", name(u));
		m.put("headimg", u.has("headimg") ? str(u, "headimg") : null);
		return m;
	}

	private Map<String, Object> favorite(JsonObject body, boolean add) {
		JsonObject u = user(str(body, "token")), b = server.book(str(body, "bookId"));
		if (u == null || b == null) {
			return refusal(u);
		}
		Set<String> set = favoritesOf(u);
		if (!add && !set.remove(str(b, "id"))) {
			return result(MISSING, "not in favorites", null);
		}
		if (add) {
			set.add(str(b, "id"));
		}
		return result(OK, String.valueOf(set.size()), items(books(set), "favorite"));
	}

	// ---- 状态与数据 ----

	private Map<String, Map<String, Object>> devicesOf(JsonObject u) {
		return devices.computeIfAbsent(id(u), k -> new LinkedHashMap<String, Map<String, Object>>());
	}

	private Set<String> favoritesOf(JsonObject u) {
		return favorites.computeIfAbsent(id(u), k -> new LinkedHashSet<String>());
	}

	private Map<String, String> orders(JsonObject u) {
		return orders.computeIfAbsent(id(u), k -> new LinkedHashMap<String, String>());
	}

	private List<Map<String, Object>> reviews(String bookId) {
		return reviews.computeIfAbsent(bookId, k -> new ArrayList<Map<String, Object>>());
	}

	private List<JsonObject> books(Iterable<String> ids) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String id : ids) {
			list.add(server.book(id));
		}
		return list;
	}

	/** How many users have ordered the book. */
	private long sales(JsonObject b) {
		return orders.values().stream().filter(o -> o.containsKey(str(b, "id"))).count();
	}

	/** How many users have the book among their favourites. */
	private long favorited(JsonObject b) {
		return favorites.values().stream().filter(f -> f.contains(str(b, "id"))).count();
	}

	private double popularity(JsonObject b) {
		return sales(b) + favorited(b);
	}

	private double rating(JsonObject b) {
		double sum = 0;
		List<Map<String, Object>> list = reviews(str(b, "id"));
		for (Map<String, Object> r : list) {
			try {
				sum += Double.parseDouble((String) r.get("rating"));
			} catch (NumberFormatException e) {
				// 非数字评分不计
			}
		}
		return list.isEmpty() ? 0 : sum / list.size();
	}

	/** Highest first; ties keep the data order. */
	private static List<JsonObject> ranked(List<JsonObject> books, final ToDoubleFunction<JsonObject> measure) {
		List<JsonObject> list = new ArrayList<JsonObject>(books);
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject x, JsonObject y) {
				return Double.compare(measure.applyAsDouble(y), measure.applyAsDouble(x));
			}
		});
		return list;
	}

	// ---- 回复 ----

	/** {code, message, data: {items}}; no data when items is null. */
	private static Map<String, Object> result(String code, String message, List<Map<String, Object>> items) {
		Map<String, Object> m = map("code", code, "message", message);
		if (items != null) {
			m.put("data", Collections.singletonMap("items", items));
		}
		return m;
	}

	/** The refusal when u, the token's user, is null ("1" invalid token), else the one for an unknown book ("2"). */
	private static Map<String, Object> refusal(JsonObject u) {
		return u == null ? result(DENIED, "invalid token", null) : result(MISSING, "no such book", null);
	}

	private List<Map<String, Object>> items(List<JsonObject> books, String type) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (JsonObject b : books) {
			items.add(item(b, type));
		}
		return items;
	}

	private Map<String, Object> item(JsonObject b, String type) {
		Map<String, Object> m = listItem(str(b, "id"), type, str(b, "title"), "/dpbmi/book?id=" + str(b, "id"));
		m.put("author", str(b, "author"));
		m.put("cover", server.cover(b));
		return m;
	}

	private Map<String, Object> listItem(String id, String type, String title, String path) {
		Map<String, Object> m = map("id", id, "type", type, "title", title);
		if (path != null) {
			m.put("url", server.base + path);
		}
		return m;
	}

	private static <T> List<T> page(List<T> list, BookServer.Request r) {
		int start = r.param("startIndex") == null ? 0 : Math.min(list.size(), Integer.parseInt(r.param("startIndex")));
		int count = r.param("count") == null ? list.size() : Integer.parseInt(r.param("count"));
		return new ArrayList<T>(list.subList(start, Math.min(list.size(), start + count)));
	}

	private static JsonObject body(BookServer.Request r) {
		JsonObject o = new Gson().fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
		return o == null ? new JsonObject() : o;
	}

	private static String id(JsonObject u) {
		return str(u, "userId");
	}

	private static String name(JsonObject u) {
		return u.has("nickname") ? str(u, "nickname") : str(u, "username");
	}

	private static String sha256(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
