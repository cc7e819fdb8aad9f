/*
 * Registers one BookServer handler per app endpoint; each handler reads request parameters and
 * answers with maps, HTML strings or BookServer.Reply objects. Everything it changes lives in
 * server.data, and the constructor replaces the sessions, orders, events, mails and deviceTokens
 * entries with empty ones, so such state from the starting data is dropped. Whether a file may be
 * had goes through canRead: the book is free, bought, or rented through the end of the rental's
 * last day in Asia/Shanghai time. Book files, samples, covers and audio are generated from the
 * chapter data, and the zip, sample and wav bytes are built once per book id and then served from
 * the maps.
 */
package com.ralritia.books.server;

import static com.ralritia.books.server.BookServer.find;
import static com.ralritia.books.server.BookServer.list;
import static com.ralritia.books.server.BookServer.map;
import static com.ralritia.books.server.BookServer.price;
import static com.ralritia.books.server.BookServer.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralritia.books.utils.DES3Utils;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

/**
 * Stand-in for the app's own backends (app.bookstore/bookshop/books.example, app.example): store lists, book details,
 * search, shelf, account (login and member information as DES3 text, like DES3Utils), wish list, coupons, orders,
 * the WeChat code exchange, files (password zips holding book/<id>.epub or .pdf, samples, covers, audio) and the web
 * pages the app opens. The state it keeps is written into server.data beside the data it starts from: users[]
 * (purchases, rentals, wishList, balance, unionId, new users), sessions {token: userId}, orders[], events[], mails[],
 * deviceTokens[].
 */
class AppApi {
	/** As LoadFileUtils.unZipAndSaveDb opens the download: prefix + "[" + bookId + "]" */
	private static final String ZIP_PASSWORD = "<zip-password-prefix>[";
	private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	private static final int[] COLORS = {0x3F6FB5, 0xC0504D, 0x9BBB59, 0x8064A2, 0x4BACC6, 0xF79646, 0x2C4D75, 0x772C2A};

	private final BookServer server;
	private final JsonObject data;
	// bookId -> zip bytes (built once)
	private final Map<String, byte[]> zips = new HashMap<String, byte[]>();
	private final Map<String, byte[]> samples = new HashMap<String, byte[]>();
	private final Map<String, byte[]> wavs = new HashMap<String, byte[]>();

	private AppApi(BookServer server) {
		this.server = server;
		this.data = server.data;
		data.add("sessions", new JsonObject());
		for (String key : new String[] {"orders", "events", "mails", "deviceTokens"}) {
			data.add(key, new JsonArray());
		}
	}

	static void register(BookServer server) {
		final AppApi a = new AppApi(server);
		// ---- 书城 ----
		server.route("/api/book/index.jspx", a::home);
		server.route("/interface/getcategory.jspx", r -> {
			List<JsonObject> all = list(a.data, "categories");
			List<Map<String, Object>> sortList = new ArrayList<Map<String, Object>>();
			for (JsonObject c : page(all, num(r, "storePageNo", 1), num(r, "storePageSize", 5))) {
				sortList.add(map("id", str(c, "id"), "name", str(c, "name"), "titleImg", server.base + "/images/category/" + str(c, "id") + ".png"));
			}
			return map("sortList", sortList, "count", String.valueOf(all.size()));
		});
		server.route("/interface/freebook.jspx", r -> {
			List<JsonObject> free = server.books(b -> price(b) == 0);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (JsonObject b : page(free, num(r, "pageNo", 1), num(r, "pageSize", 9))) {
				items.add(map("contentId", str(b, "id"), "title", str(b, "title"), "author", str(b, "author"),
						"titleImg", server.cover(b), "orgPrice", b.has("orgPrice") ? str(b, "orgPrice") : str(b, "price")));
			}
			return map("freeBook", items, "totalCount", String.valueOf(free.size()));
		});
		// 最新、特辑、有声：按出版日期从新到旧的裸数组
		server.route("/api/book/news/list.jspx", r -> a.moreList(r, b -> true));
		server.route("/api/book/special/list.jspx", r -> a.moreList(r, b -> b.has("special") && b.get("special").getAsBoolean()));
		server.route("/api/book/audio/list.jspx", r -> a.moreList(r, AppApi::audio));
		server.route("/interface/categoryDetail.jspx", r -> {
			List<JsonObject> in = server.books(b -> str(b, "categoryId").equals(r.param("categoryId")));
			int pageNo = num(r, "pageNo", 1);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (JsonObject b : page(in, pageNo, num(r, "pageSize", 12))) {
				items.add(map("contentId", str(b, "id"), "title", str(b, "title"), "author", str(b, "author"),
						"ISBN", str(b, "isbn"), "pubDate", str(b, "pubDate"), "releaseDate", str(b, "pubDate"),
						"price", str(b, "price"), "titleImg", server.cover(b), "language", str(b, "lanType"),
						"description", str(b, "description")));
			}
			return map("totalCount", String.valueOf(in.size()), "pageNo", String.valueOf(pageNo), "categoryBook", items);
		});
		server.route("/ar/bottomUrl.jspx", r -> {
			List<Map<String, Object>> urls = new ArrayList<Map<String, Object>>();
			for (JsonObject u : list(a.data, "bottomUrls")) {
				urls.add(map("name", str(u, "name"), "url", server.base + str(u, "path")));
			}
			return urls;
		});
		// ---- 图书 ----
		server.route("/api/book/detail.jspx", a::detail);
		server.route("/interface/bookDetail.jspx", a::bookDetail);
		server.route("/interface/readSample.jspx", r -> {
			JsonObject b = server.book(r.param("contentId"));
			if (b == null) {
				return map("code", "0", "message", "图书不存在");
			}
			if (audio(b) || (b.has("sample") && !b.get("sample").getAsBoolean())) {
				return map("code", "2", "message", "本书没有试读");
			}
			return map("code", "1", "bookSize", a.sample(b).length + "B", "path", server.base + "/files/sample.jspx?bookId=" + str(b, "id"),
					"bookType", attachType(b), "bookImage", server.cover(b), "bookName", str(b, "title"));
		});
		server.route("/interface/searchWordForName.jspx", a::search);
		server.route("/interface/searchWordForCatDetails.jspx", a::search);
		server.route("/interface/bookshelf.jspx", a::bookshelf);
		// ---- 账户 ----
		server.route("/api/login.jspx", r -> {
			String name = DES3Utils.tripleDecryptVL(String.valueOf(r.param("username")));
			String password = DES3Utils.tripleDecryptVL(String.valueOf(r.param("password")));
			JsonObject u = a.userByName(name);
			if (u == null || !str(u, "password").equals(password)) {
				return DES3Utils.tripleEncryptVL(new Gson().toJson(map("code", "1", "message", "用户名或密码错误")));
			}
			Map<String, Object> m = a.signIn(u);
			if (!u.get("verified").getAsBoolean()) {
				m.put("code", "3");
				m.put("message", "邮箱 " + str(u, "email") + " 尚未验证，是否重新发送验证邮件？");
			}
			return DES3Utils.tripleEncryptVL(new Gson().toJson(m));
		});
		server.route("/api/member/information.jspx", r -> {
			JsonObject u = a.user(r.param("userId"));
			Object m = u == null ? map("code", "1", "message", "用户不存在")
					: map("userId", str(u, "userId"), "username", str(u, "username"), "nickname", str(u, "nickname"), "email", str(u, "email"));
			return DES3Utils.tripleEncryptVL(new Gson().toJson(m));
		});
		server.route("/api/member/thirdLogin.jspx", a::thirdLogin);
		server.route("/interface/emailValidate.jspx", r -> {
			JsonObject u = a.user(r.param("userId"));
			if (u == null) {
				return map("status", false, "message", "用户不存在");
			}
			if (u.get("verified").getAsBoolean()) {
				return map("status", false, "message", "邮箱已验证");
			}
			a.mail(u, "validate");
			return map("status", true, "message", "验证邮件已发送到 " + str(u, "email"));
		});
		server.route("/api/push/saveToken.jspx", r -> {
			String token = r.param("token");
			if (token == null || token.isEmpty()) {
				return map("code", "fail", "message", "缺少 token");
			}
			JsonObject t = new JsonObject();
			t.addProperty("token", token);
			t.addProperty("mode", r.param("mode"));
			JsonArray tokens = a.data.getAsJsonArray("deviceTokens");
			if (!tokens.contains(t)) {
				tokens.add(t);
			}
			return map("code", "success");
		});
		server.route("/api/account", r -> {
			JsonObject u = a.user(r.param("userId"));
			return u == null ? map("code", "fail", "message", "用户不存在") : map("code", "success", "account", str(u, "balance"));
		});
		server.route("/api/unionid", r -> {
			JsonObject u = a.user(r.param("userId"));
			if (u == null) {
				return map("code", "fail", "message", "用户不存在");
			}
			return str(u, "unionId").isEmpty() ? map("code", "success") : map("code", "success", "unionId", str(u, "unionId"));
		});
		server.route("/api/up/unionid", r -> {
			JsonObject u = a.user(r.param("userId"));
			String unionId = r.param("unionId");
			if (u == null || unionId == null || unionId.isEmpty()) {
				return map("code", "fail", "message", u == null ? "用户不存在" : "缺少 unionId");
			}
			JsonObject owner = a.userByUnionId(unionId);
			if (owner != null && owner != u) {
				return map("code", "fail", "message", "该微信已绑定其他账号");
			}
			u.addProperty("unionId", unionId);
			return map("code", "success");
		});
		server.route("/api/wx/access_token", r -> {
			// Only the code is looked up here, and any known code gets fresh tokens; this differs
			// from WeChat's OAuth access_token endpoint, which also checks the appid and secret
			// sent with the code.
			JsonObject w = find(a.data, "wechat", "code", r.param("code"));
			return w == null ? map("errcode", 40029, "errmsg", "invalid code")
					: map("access_token", BookServer.newToken(), "expires_in", 7200, "refresh_token", BookServer.newToken(),
							"openid", str(w, "openid"), "scope", "snsapi_userinfo", "unionid", str(w, "unionid"));
		});
		server.route("/api/content/statistical.jspx", r -> {
			JsonObject e = new JsonObject();
			for (String key : new String[] {"event", "id", "userId", "_site_key", "curLanguage"}) {
				e.addProperty(key, r.param(key));
			}
			e.addProperty("time", System.currentTimeMillis());
			a.data.getAsJsonArray("events").add(e);
			return map("code", "success");
		});
		// ---- 收藏与购买 ----
		server.route("/interface/addOrDelWishList.jspx", r -> {
			JsonObject u = a.user(r.param("userId"));
			String bookId = r.param("contentId");
			String operate = r.param("operate");
			if (u == null || server.book(bookId) == null || !("add".equals(operate) || "del".equals(operate))) {
				return BookServer.Reply.json(400, map("code", "fail", "message", "unknown user, book or operate"));
			}
			JsonArray wish = array(u, "wishList");
			JsonElement id = new Gson().toJsonTree(bookId);
			if ("add".equals(operate) && !wish.contains(id)) {
				wish.add(id);
			} else if ("del".equals(operate)) {
				wish.remove(id);
			}
			return map("code", "success", "totalCount", String.valueOf(wish.size()));
		});
		server.route("/interface/getWishList.jspx", r -> {
			JsonObject u = a.user(r.param("userId"));
			List<JsonObject> wished = new ArrayList<JsonObject>();
			if (u != null) {
				for (JsonElement id : array(u, "wishList")) {
					wished.add(server.book(id.getAsString()));
				}
			}
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (JsonObject b : page(wished, num(r, "pageNo", 1), num(r, "pageSize", 10))) {
				items.add(map("contentId", str(b, "id"), "title", str(b, "title"), "author", str(b, "author"),
						"titleImg", server.cover(b), "price", str(b, "price")));
			}
			return map("totalCount", String.valueOf(wished.size()), "items", items);
		});
		server.route("/api/order/showPersonCoupons.jspx", r -> {
			JsonObject b = server.book(r.param("contentId"));
			List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
			for (JsonObject c : list(a.data, "coupons")) {
				boolean mine = array(c, "userIds").contains(new Gson().toJsonTree(String.valueOf(r.param("userId"))));
				if (mine && !expired(c) && (b == null || applies(c, b))) {
					Map<String, Object> m = map("couponCode", str(c, "couponCode"), "name", str(c, "name"), "description", str(c, "description"),
							"endDate", str(c, "endDate"), "url", server.base + "/coupon.html?couponCode=" + str(c, "couponCode"));
					if (b != null) {
						m.put("price", money(price(b) * Double.parseDouble(str(c, "discount"))));
					}
					coupons.add(m);
				}
			}
			return map("coupons", coupons);
		});
		server.route("/api/order/checkCoupons.jspx", r -> {
			JsonObject c = a.coupon(r.param("coupons"));
			JsonObject b = server.book(r.param("contentId"));
			String refused = c == null ? "优惠码不存在" : expired(c) ? "优惠码已过期" : b == null ? "图书不存在" : !applies(c, b) ? "该优惠码不适用于本书" : null;
			if (refused != null) {
				return map("code", "0", "message", refused);
			}
			return map("code", "1", "message", "ok", "price", money(price(b) * Double.parseDouble(str(c, "discount"))),
					"description", str(c, "description"));
		});
		server.route("/interface/eBookBuildOrder.jspx", a::buildOrder);
		// ---- 文件 ----
		server.route("/files/book.jspx", r -> {
			JsonObject b = server.book(r.param("bookId"));
			if (b == null || audio(b)) {
				return BookServer.Reply.text(404, "no such book");
			}
			if (!a.canRead(a.userByToken(r.param("token")), b)) {
				return BookServer.Reply.text(403, "not bought");
			}
			return new BookServer.Reply(200, "application/zip", a.zip(b));
		});
		server.route("/files/sample.jspx", r -> {
			JsonObject b = server.book(r.param("bookId"));
			return b == null || audio(b) ? BookServer.Reply.text(404, "no sample") : new BookServer.Reply(200, "application/zip", a.sample(b));
		});
		// one route per family; the id is looked up when asked for, unknown ids get 404
		server.route("/cover/", ".png", (r, id) -> server.book(id) == null ? null : image(60, 80, id));
		server.route("/api/buy/", "", (r, id) -> server.book(id) == null ? null : a.payPage(r, id));
		server.route("/files/audio/", ".wav", (r, id) -> {
			JsonObject b = server.book(id);
			return b == null || !audio(b) ? null : new BookServer.Reply(200, "audio/wav", a.wav(b));
		});
		server.route("/images/category/", ".png", (r, id) -> a.category(id) == null ? null : image(48, 48, "c" + id));
		server.route("/images/banner/", ".png", (r, id) -> find(a.data, "banners", "id", id) == null ? null : image(320, 120, "g" + id));
		// ---- 网页 ----
		server.route("/app/guizhou/regist.jspx", a::registerPage);
		server.route("/app/guizhou/forget.jspx", r -> {
			if (!"POST".equals(r.method)) {
				return page("忘记密码", "<form method=\"post\">邮箱 <input name=\"email\"> <button>发送重置邮件</button></form>");
			}
			JsonObject u = a.userByName(r.param("email"));
			if (u == null) {
				return page("忘记密码", "<p>该邮箱未注册</p>");
			}
			a.mail(u, "reset");
			return page("忘记密码", "<p>重置密码邮件已发送到 " + esc(str(u, "email")) + "</p>");
		});
		server.route("/coupon.html", r -> {
			JsonObject c = a.coupon(r.param("couponCode"));
			return c == null ? page("优惠券", "<p>优惠券不存在</p>") : page(str(c, "name"), "<p>" + esc(str(c, "description"))
					+ "</p><p>券码 " + esc(str(c, "couponCode")) + "，有效期至 " + esc(str(c, "endDate")) + (expired(c) ? "（已过期）" : "") + "</p>");
		});
		for (final JsonObject p : list(server.data, "pages")) {
			server.route(str(p, "path"), r -> a.infoPage(p));
		}
		server.route("/h5/project.html", r -> {
			JsonObject u = a.userByUnionId(r.exchange.getRequestHeaders().getFirst("gz-union-id"));
			return page("公众号专区", u == null ? "<p>请先绑定微信</p>" : "<p>" + esc(str(u, "nickname")) + "，欢迎来到公众号专区</p>");
		});
	}

	// ---- 书城 ----

	private Object home(BookServer.Request r) {
		int pageNo = num(r, "storePageNo", 1), size = num(r, "storePageSize", 6);
		List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
		for (JsonObject g : list(data, "banners")) {
			banners.add(map("id", str(g, "id"), "url", server.base + "/images/banner/" + str(g, "id") + ".png", "detailUrl", server.base + str(g, "detailUrl")));
		}
		List<Map<String, Object>> cats = new ArrayList<Map<String, Object>>();
		for (final JsonObject c : list(data, "categories")) {
			List<JsonObject> in = server.books(b -> str(b, "categoryId").equals(str(c, "id")));
			if (!in.isEmpty()) {
				cats.add(map("id", str(c, "id"), "name", str(c, "name"), "list", homeItems(page(in, pageNo, size))));
			}
		}
		return map("guanggao", banners, "newBook", homeItems(page(newest(b -> true), pageNo, size)), "cats", cats);
	}

	private List<Map<String, Object>> homeItems(List<JsonObject> books) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (JsonObject b : books) {
			items.add(map("id", str(b, "id"), "title", str(b, "title"), "author", str(b, "author"), "titleImg", server.cover(b), "price", str(b, "price")));
		}
		return items;
	}

	private Object moreList(BookServer.Request r, Predicate<JsonObject> filter) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (JsonObject b : page(newest(filter), num(r, "storePageNo", 1), num(r, "storePageSize", 90))) {
			items.add(map("id", str(b, "id"), "title", str(b, "title"), "author", str(b, "author"), "price", str(b, "price"),
					"pubDate", str(b, "pubDate"), "modelId", Integer.parseInt(str(b, "model")), "titleImg", server.cover(b)));
		}
		return items;
	}

	// ---- 图书 ----

	/** api/book/detail.jspx: canRead / isCollect / hasDownLoad are for the userId sent. */
	private Object detail(BookServer.Request r) throws IOException {
		JsonObject b = server.book(r.param("bookId"));
		if (b == null) {
			return BookServer.Reply.json(404, map("content", new ArrayList<Object>()));
		}
		JsonObject u = user(r.param("userId"));
		boolean read = canRead(u, b);
		StringBuilder dir = new StringBuilder();
		for (JsonObject c : list(b, "chapters")) {
			dir.append(dir.length() == 0 ? "" : "\n").append(str(c, "title"));
		}
		JsonObject c = category(str(b, "categoryId"));
		List<Map<String, Object>> epub = new ArrayList<Map<String, Object>>();
		if (!audio(b)) {
			epub.add(map("productId", str(b, "id"), "attachType", attachType(b), "attachUrl", path(b), "hasDownLoad", read ? "1" : "0"));
		}
		Map<String, Object> m = map("bookId", str(b, "id"), "title", str(b, "title"), "author", str(b, "author"), "press", str(b, "press"),
				"pubDate", str(b, "pubDate"), "ISBN", str(b, "isbn"), "bookCategory", c == null ? "" : str(c, "name"),
				"description", str(b, "description"), "dir", dir.toString(), "price", str(b, "price"), "lanType", str(b, "lanType"),
				"canRead", read ? 1 : 0, "titleImg", server.cover(b), "isCollect", u != null && array(u, "wishList").contains(new Gson().toJsonTree(str(b, "id"))) ? "1" : "0",
				"bookSize", size(b), "version", b.has("version") ? str(b, "version") : "1", "epub", epub);
		return map("content", Collections.singletonList(m));
	}

	/** interface/bookDetail.jspx: the user's rent (zyBuy, zyList end date) and whether the file is available to them. */
	private Object bookDetail(BookServer.Request r) throws IOException {
		JsonObject b = server.book(r.param("bookId"));
		if (b == null) {
			return map("content", new ArrayList<Object>());
		}
		JsonObject u = user(r.param("userId"));
		JsonObject rent = rental(u, str(b, "id"));
		List<Map<String, Object>> zyList = new ArrayList<Map<String, Object>>();
		if (rent != null) {
			zyList.add(map("endDate", endOfDay(str(rent, "endDate"))));
		}
		Map<String, Object> m = map("bookId", str(b, "id"), "title", str(b, "title"), "titleImg", server.cover(b), "price", str(b, "price"),
				"bookSize", size(b), "pubDate", str(b, "pubDate"), "model", str(b, "model"), "path", path(b), "booktype", attachType(b),
				"zyBuy", rent == null ? "n" : "y", "zyList", zyList,
				"epub", Collections.singletonList(map("status", canRead(u, b) ? "1" : "0")));
		return map("content", Collections.singletonList(m));
	}

	/**
	 * The books whose title, author or ISBN hold searchWord, of category catId when one is sent (searchWordForCatDetails).
	 * hasDownLoad "1": the user may download the file (free, bought or rented; audio books are played, not downloaded).
	 */
	private Object search(BookServer.Request r) throws IOException {
		String word = r.param("searchWord") == null ? "" : r.param("searchWord").toLowerCase(Locale.ROOT);
		String catId = r.param("catId");
		List<JsonObject> found = server.books(b -> (catId == null || catId.isEmpty() || catId.equals(str(b, "categoryId")))
				&& (str(b, "title") + "\n" + str(b, "author") + "\n" + str(b, "isbn")).toLowerCase(Locale.ROOT).contains(word));
		JsonObject u = user(r.param("userId"));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (JsonObject b : page(found, num(r, "pageNo", 1), num(r, "pageSize", 10))) {
			items.add(map("contentId", str(b, "id"), "contentTitle", str(b, "title"), "contentAuthor", str(b, "author"),
					"contentPrice", str(b, "price"), "contentTitleImg", server.cover(b), "contentPubDate", str(b, "pubDate"),
					"contentIsbn", str(b, "isbn"), "bookSize", size(b), "bookType", attachType(b), "path", path(b),
					"model", Integer.parseInt(str(b, "model")), "hasDownLoad", !audio(b) && canRead(u, b) ? "1" : "0",
					"siteId", r.param("_site_key"), "userId", r.param("userId")));
		}
		return map("totalCount", String.valueOf(found.size()), "items", items);
	}

	/** The user's purchases, newest first; model filters by book model (14 = audio). */
	private Object bookshelf(BookServer.Request r) throws IOException {
		JsonObject u = user(r.param("userId"));
		String model = r.param("model");
		// {purchase, book}
		List<JsonObject[]> bought = new ArrayList<JsonObject[]>();
		for (JsonObject p : list(u, "purchases")) {
			JsonObject b = server.book(str(p, "bookId"));
			if (b != null && (model == null || model.isEmpty() || model.equals(str(b, "model")))) {
				bought.add(0, new JsonObject[] {p, b});
			}
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (JsonObject[] pb : page(bought, num(r, "pageNo", 1), num(r, "pageSize", 12))) {
			JsonObject p = pb[0], b = pb[1];
			items.add(map("contentId", str(b, "id"), "contentName", str(b, "title"), "author", str(b, "author"), "titleImg", server.cover(b),
					"path", path(b), "bookSize", size(b), "buyTime", str(p, "buyTime"), "attachType", attachType(b),
					"price", str(b, "price"), "hasDownLoad", "1", "lanType", str(b, "lanType"), "isbn", str(b, "isbn"),
					"model", Integer.parseInt(str(b, "model"))));
		}
		return map("totalCount", String.valueOf(bought.size()), "bookList", items);
	}

	// ---- 账户 ----

	private Map<String, Object> signIn(JsonObject u) {
		String token = BookServer.newToken();
		data.getAsJsonObject("sessions").addProperty(token, str(u, "userId"));
		return map("code", "0", "message", "登录成功", "userId", str(u, "userId"), "username", str(u, "username"),
				"currency", str(u, "currency"), "token", token);
	}

	/** The app URL-encodes key, username, userImg and email itself before loopj encodes them again. */
	private Object thirdLogin(BookServer.Request r) throws IOException {
		String key = decode(r.param("key")), type = String.valueOf(r.param("thirdType"));
		if (key.isEmpty()) {
			return map("code", "1", "message", "缺少第三方账号");
		}
		for (JsonObject u : list(data, "users")) {
			for (JsonObject t : list(u, "thirdAccounts")) {
				if (key.equals(str(t, "key")) && type.equals(str(t, "thirdType"))) {
					return signIn(u);
				}
			}
		}
		JsonObject third = new JsonObject();
		third.addProperty("thirdType", type);
		third.addProperty("key", key);
		String name = decode(r.param("username"));
		JsonObject u = newUser(decode(r.param("email")), name.isEmpty() ? key : name, "", true);
		array(u, "thirdAccounts").add(third);
		return signIn(u);
	}

	// ---- 购买 ----

	/** A new order; with a price of 0 (free book or full discount) it is paid at once and the book is the user's. */
	private Object buildOrder(BookServer.Request r) {
		JsonObject u = user(r.param("userId"));
		JsonObject b = server.book(r.param("contentId"));
		if (u == null || b == null) {
			return map("code", "failed", "message", u == null ? "用户不存在" : "图书不存在");
		}
		if (purchase(u, str(b, "id")) != null) {
			return map("code", "failed", "message", "已购买");
		}
		JsonObject c = coupon(r.param("coupons"));
		double price = price(b);
		if (c != null && !expired(c) && applies(c, b)) {
			price *= Double.parseDouble(str(c, "discount"));
		}
		JsonArray orders = data.getAsJsonArray("orders");
		JsonObject o = new JsonObject();
		o.addProperty("orderId", LocalDate.now(ZONE).format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", orders.size() + 1));
		o.addProperty("userId", str(u, "userId"));
		o.addProperty("bookId", str(b, "id"));
		o.addProperty("coupon", c == null ? "" : str(c, "couponCode"));
		o.addProperty("price", money(price));
		o.addProperty("status", "unpaid");
		orders.add(o);
		if (price == 0) {
			pay(u, b, o);
		}
		return map("code", "success", "payOrderMsg", map("orderId", str(o, "orderId"), "price", str(o, "price"), "status", str(o, "status")));
	}

	private void pay(JsonObject u, JsonObject b, JsonObject order) {
		JsonObject p = new JsonObject();
		p.addProperty("bookId", str(b, "id"));
		p.addProperty("buyTime", LocalDate.now(ZONE).toString());
		if (order != null) {
			p.addProperty("orderId", str(order, "orderId"));
			order.addProperty("status", "paid");
		}
		array(u, "purchases").add(p);
	}

	/** The pay page of a book: GET shows it, POST pays the order (or the book's price) from the balance. */
	private Object payPage(BookServer.Request r, String bookId) {
		JsonObject b = server.book(bookId);
		JsonObject u = user(r.param("userId"));
		JsonObject order = u == null ? null : find(data, "orders", o -> str(o, "orderId").equals(r.param("orderId"))
				&& str(o, "userId").equals(str(u, "userId")) && str(o, "bookId").equals(bookId));
		String title = "支付 - " + str(b, "title");
		if (u == null) {
			return page(title, "<p>请先登录</p><p><a href=\"javascript:callApp.doLogin()\">登录</a></p>");
		}
		if (purchase(u, bookId) != null) {
			return page(title, "<p>已购买</p><p><a href=\"javascript:callApp.gopenBookDetail('" + bookId + "')\">返回图书</a></p>");
		}
		double price = order == null ? price(b) : Double.parseDouble(str(order, "price"));
		double balance = Double.parseDouble(str(u, "balance"));
		if (!"POST".equals(r.method)) {
			return page(title, "<p>价格 " + money(price) + "，余额 " + money(balance) + "</p><form method=\"post\">"
					+ "<input type=\"hidden\" name=\"userId\" value=\"" + esc(str(u, "userId")) + "\">"
					+ (order == null ? "" : "<input type=\"hidden\" name=\"orderId\" value=\"" + esc(str(order, "orderId")) + "\">")
					+ "<button>用余额支付</button></form>");
		}
		if (balance < price) {
			return page(title, "<p>余额不足</p>");
		}
		u.addProperty("balance", money(balance - price));
		pay(u, b, order);
		return page(title, "<p>支付成功</p><p><a href=\"javascript:callApp.gopenBookDetail('" + bookId + "')\">返回图书</a></p>");
	}

	// ---- 网页 ----

	/** GET: the form; POST: a new, unverified account and its validation mail. */
	private Object registerPage(BookServer.Request r) {
		if (!"POST".equals(r.method)) {
			return page("注册", "<form method=\"post\">邮箱 <input name=\"email\"><br>用户名 <input name=\"username\"><br>"
					+ "密码 <input type=\"password\" name=\"password\"><br><button>注册</button></form>");
		}
		String email = String.valueOf(r.param("email")).trim(), name = String.valueOf(r.param("username")).trim(), password = String.valueOf(r.param("password"));
		if (!email.contains("@") || name.isEmpty() || password.isEmpty()) {
			return page("注册", "<p>请填写邮箱、用户名和密码</p>");
		}
		if (userByName(email) != null || userByName(name) != null) {
			return page("注册", "<p>该邮箱或用户名已注册</p>");
		}
		JsonObject u = newUser(email, name, password, false);
		mail(u, "validate");
		return page("注册", "<p>注册成功，验证邮件已发送到 " + esc(email) + "</p>");
	}

	private Object infoPage(JsonObject p) {
		StringBuilder body = new StringBuilder("<p>" + esc(str(p, "text")) + "</p>");
		for (JsonElement id : array(p, "bookIds")) {
			JsonObject b = server.book(id.getAsString());
			body.append("<p><a href=\"javascript:callApp.gopenBookDetail('").append(str(b, "id")).append("')\">")
					.append(esc(str(b, "title"))).append("</a> ").append(esc(str(b, "author"))).append("</p>");
		}
		if (p.has("projectPath")) {
			body.append("<p><a href=\"javascript:callApp.gopenProject('").append(server.base).append(str(p, "projectPath")).append("')\">进入</a></p>");
		}
		return page(str(p, "title"), body.toString());
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- 文件 ----

	/** The download: a zip with password prefix[bookId] holding book/<id>.epub or .pdf. */
	private byte[] zip(JsonObject b) throws IOException {
		String id = str(b, "id");
		if (!zips.containsKey(id)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out, (ZIP_PASSWORD + id + "]").toCharArray());
			ZipParameters p = new ZipParameters();
			p.setEncryptFiles(true);
			p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			p.setFileNameInZip("book/" + id + ("2".equals(attachType(b)) ? ".pdf" : ".epub"));
			zip.putNextEntry(p);
			zip.write(file(b, Integer.MAX_VALUE));
			zip.closeEntry();
			zip.close();
			zips.put(id, out.toByteArray());
		}
		return zips.get(id);
	}

	/** The sample: a plain zip (unzipped with ZipUtils) holding the first chapter as book/<id>.epub or .pdf. */
	private byte[] sample(JsonObject b) throws IOException {
		String id = str(b, "id");
		if (!samples.containsKey(id)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("book/" + id + ("2".equals(attachType(b)) ? ".pdf" : ".epub")));
			zip.write(file(b, 1));
			zip.closeEntry();
			zip.close();
			samples.put(id, out.toByteArray());
		}
		return samples.get(id);
	}

	/** The book's file with at most the given number of chapters. */
	private byte[] file(JsonObject b, int chapters) throws IOException {
		List<JsonObject> list = list(b, "chapters");
		list = list.subList(0, Math.min(chapters, list.size()));
		if ("2".equals(attachType(b))) {
			return pdf(str(b, "title"), list);
		}
		Book book = new Book();
		book.getMetadata().addTitle(str(b, "title"));
		book.getMetadata().addAuthor(new Author(str(b, "author")));
		book.getMetadata().setLanguage(str(b, "lanType"));
		int n = 0;
		for (JsonObject c : list) {
			String html = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
					+ esc(str(c, "title")) + "</title></head><body><h1>" + esc(str(c, "title")) + "</h1><p>" + esc(str(c, "text")) + "</p></body></html>";
			book.addSection(str(c, "title"), new Resource(html.getBytes(StandardCharsets.UTF_8), "chapter" + ++n + ".xhtml"));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new EpubWriter().write(book, out);
		return out.toByteArray();
	}

	/** A minimal PDF: one page per chapter, Helvetica, ASCII text. */
	static byte[] pdf(String title, List<JsonObject> chapters) {
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < chapters.size(); i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + chapters.size() + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < chapters.size(); i++) {
			StringBuilder s = new StringBuilder("BT /F1 16 Tf 16 TL 30 360 Td (" + pdfText(title) + ") Tj T* /F1 12 Tf T* ("
					+ pdfText(str(chapters.get(i), "title")) + ") Tj /F1 10 Tf 14 TL");
			String line = "";
			for (String word : str(chapters.get(i), "text").split(" ")) {
				if (line.length() + word.length() > 45) {
					s.append(" T* (").append(pdfText(line)).append(") Tj");
					line = "";
				}
				line += (line.isEmpty() ? "" : " ") + word;
			}
			s.append(" T* (").append(pdfText(line)).append(") Tj ET");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
			objects.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(pdf.length());
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String pdfText(String s) {
		return s.replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}

	/** A solid w x h PNG in the colour key picks. */
	private static BookServer.Reply image(int w, int h, String key) throws IOException {
		int rgb = COLORS[Math.abs(key.hashCode()) % COLORS.length];
		return new BookServer.Reply(200, "image/png", png(w, h, new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb}));
	}

	private static byte[] png(int w, int h, byte[] rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(z);
		deflater.write(raw.toByteArray());
		deflater.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(body);
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(body.length);
		d.write(name);
		d.write(body);
		d.writeInt((int) crc.getValue());
	}

	/** The audio book's file (built once): two seconds of an 8 kHz, 8-bit mono tone of a pitch picked by its id. */
	private byte[] wav(JsonObject b) {
		return wavs.computeIfAbsent(str(b, "id"), id -> tone(220 + 40 * Math.abs(id.hashCode() % 8)));
	}

	private static byte[] tone(int hz) {
		int rate = 8000, n = 2 * rate;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		for (int i = 0; i < n; i++) {
			b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / rate)));
		}
		return b.array();
	}

	// ---- 数据 ----

	private List<JsonObject> newest(Predicate<JsonObject> filter) {
		List<JsonObject> found = server.books(filter);
		Collections.sort(found, (x, y) -> str(y, "pubDate").compareTo(str(x, "pubDate")));
		return found;
	}

	private JsonObject category(String id) {
		return find(data, "categories", "id", id);
	}

	private JsonObject user(String userId) {
		return find(data, "users", "userId", userId);
	}

	private JsonObject userByName(String name) {
		return find(data, "users", u -> BookServer.named(u, name));
	}

	private JsonObject userByUnionId(String unionId) {
		return find(data, "users", "unionId", unionId);
	}

	private JsonObject userByToken(String token) {
		JsonElement id = token == null ? null : data.getAsJsonObject("sessions").get(token);
		return id == null ? null : user(id.getAsString());
	}

	private JsonObject newUser(String email, String name, String password, boolean verified) {
		int max = 1000;
		for (JsonObject u : list(data, "users")) {
			max = Math.max(max, Integer.parseInt(str(u, "userId")));
		}
		JsonObject u = new JsonObject();
		u.addProperty("userId", String.valueOf(max + 1));
		u.addProperty("email", email);
		u.addProperty("password", password);
		u.addProperty("username", name);
		u.addProperty("nickname", name);
		u.addProperty("verified", verified);
		u.addProperty("currency", "CNY");
		u.addProperty("balance", "0.00");
		data.getAsJsonArray("users").add(u);
		return u;
	}

	private void mail(JsonObject u, String type) {
		JsonObject m = new JsonObject();
		m.addProperty("userId", str(u, "userId"));
		m.addProperty("email", str(u, "email"));
		m.addProperty("type", type);
		data.getAsJsonArray("mails").add(m);
	}

	/** By code, any case. */
	private JsonObject coupon(String code) {
		return find(data, "coupons", c -> str(c, "couponCode").equalsIgnoreCase(code));
	}

	private static boolean expired(JsonObject c) {
		return LocalDate.now(ZONE).isAfter(LocalDate.parse(str(c, "endDate")));
	}

	private static boolean applies(JsonObject c, JsonObject b) {
		JsonArray ids = array(c, "bookIds");
		return ids.size() == 0 || ids.contains(new Gson().toJsonTree(str(b, "id")));
	}

	private static JsonObject purchase(JsonObject u, String bookId) {
		return find(u, "purchases", "bookId", bookId);
	}

	private static JsonObject rental(JsonObject u, String bookId) {
		return find(u, "rentals", "bookId", bookId);
	}

	/** Free, bought, or rented until a date not yet past. */
	private boolean canRead(JsonObject u, JsonObject b) {
		JsonObject rent = rental(u, str(b, "id"));
		return price(b) == 0 || purchase(u, str(b, "id")) != null || (rent != null && endOfDay(str(rent, "endDate")) > System.currentTimeMillis());
	}

	private static long endOfDay(String date) {
		return LocalDate.parse(date).plusDays(1).atStartOfDay(ZONE).toInstant().toEpochMilli() - 1;
	}

	private static boolean audio(JsonObject b) {
		return "14".equals(str(b, "model"));
	}

	/** "3" audio, "2" pdf, "4" epub (the bookType values the shelf opens). */
	private static String attachType(JsonObject b) {
		return audio(b) ? "3" : "pdf".equals(str(b, "format")) ? "2" : "4";
	}

	/** The audio file of an audio book, else the download (the app appends "&tversion=..&token=.."). */
	private String path(JsonObject b) {
		return audio(b) ? server.base + "/files/audio/" + str(b, "id") + ".wav" : server.base + "/files/book.jspx?bookId=" + str(b, "id");
	}

	/** Bytes of the file the path serves, with a one-character unit the app cuts off. */
	private String size(JsonObject b) throws IOException {
		return (audio(b) ? wav(b) : zip(b)).length + "B";
	}

	// ---- 工具 ----

	/** The array under key, created empty when missing. */
	private static JsonArray array(JsonObject o, String key) {
		if (!o.has(key)) {
			o.add(key, new JsonArray());
		}
		return o.getAsJsonArray(key);
	}

	private static int num(BookServer.Request r, String name, int fallback) {
		try {
			return Integer.parseInt(r.param(name));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** Page pageNo (from 1; 0 counts as 1) of size items. */
	private static <T> List<T> page(List<T> all, int pageNo, int size) {
		int from = Math.min(all.size(), (Math.max(pageNo, 1) - 1) * Math.max(size, 0));
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + Math.max(size, 0))));
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static String decode(String value) throws IOException {
		return value == null ? "" : URLDecoder.decode(value, "UTF-8");
	}
}
