/*
 * Drives JsonService against the local book server that ServerTest provides (reached through
 * server.base and server.route) and checks the codes, messages and item ids it gets back. Each
 * test runs its calls in a fixed order because later steps rely on server state that earlier ones
 * leave behind. login supplies the token for every account call, a registration makes the same
 * name fail a second time, and a favorite, purchase or review added in one step is read back in
 * the next. The helpers ids and read turn replies and streams into plain lists and byte arrays so
 * the assertions can compare them whole.
 */
package org.ixdero.readerapp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralritia.books.ServerTest;
import com.ralritia.books.server.BookServer;

import org.ixdero.readerapp.bean.All1ReviewBean;
import org.ixdero.readerapp.bean.Data1ItemsBean;
import org.ixdero.readerapp.bean.Key1DataBean;
import org.ixdero.readerapp.bean.People1InfoDataBean;
import org.ixdero.readerapp.bean.Result1Bean;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** JsonService's calls against the /dpbmi stand-in (reached through books.server). */
public class JsonServiceTest extends ServerTest {
	private final JsonService service = new JsonService();

	/**
	 * Posts the credentials with fixed device fields and fails the test at once unless the code is
	 * "0". It returns the id of the first data item, which every later account call takes as its
	 * token.
	 */
	private String login(String name, String password) throws Exception {
		Result1Bean r = service.postLogin(name, password, "android", "dev-1", "reader", "1.0");
		assertEquals("0", r.getCode());
		return r.getData().getItems().get(0).id;
	}

	private static List<String> ids(Result1Bean r) {
		return ids(r.getData().getItems());
	}

	/**
	 * Keeps the order of the items, so an assertion against Arrays.asList checks both which ids
	 * come back and their order.
	 */
	private static List<String> ids(List<Data1ItemsBean> items) {
		List<String> ids = new ArrayList<String>();
		for (Data1ItemsBean item : items) {
			ids.add(item.id);
		}
		return ids;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The loop ends when read returns -1 at end of stream; a 0 cannot occur with a 4096-byte
		// buffer. The stream is closed here, so a caller must not reuse it.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void catalog() throws Exception {
		// 已购的 1、4、5 最热门
		Map<String, List<Data1ItemsBean>> recommend = service.getRecommend("");
		// The eight catalog books split between the two lists: 1, 4 and 5 in hotspotList and the
		// other five in otherList, each in ascending id order.
		assertEquals(Arrays.asList("1", "4", "5"), ids(recommend.get("hotspotList")));
		assertEquals(Arrays.asList("2", "3", "6", "7", "8"), ids(recommend.get("otherList")));
		assertEquals(Arrays.asList("2", "5"), ids(service.getFree("").get("hotspotList")));

		Result1Bean charts = service.getCharts("");
		assertEquals("chart", charts.getData().getItems().get(0).type);
		// With "0" and "2" as the last two arguments, the sales chart gives exactly two ids, 1
		// then 4.
		assertEquals(Arrays.asList("1", "4"), ids(service.getChartsDetail("", "sales", "0", "2")));
		Result1Bean categories = service.getCategory("");
		assertEquals("category", categories.getData().getItems().get(0).type);
		assertEquals("历史传记", service.getCategoryDetail("", "2", null, null).getMessage());
		assertEquals("keyword", service.getSearch("").getData().getItems().get(0).type);
		Data1ItemsBean bridges = service.getSearchDetail("", "guide to bridges", "0", "10").getData().getItems().get(0);
		assertEquals("6", bridges.id);
		// The url comes from the search reply itself, so this checks that a url handed out by the
		// server leads back to the same book.
		assertEquals("6.50", service.getBookInfo(bridges.url, "t").price);
		// The first chart's url is reused as the list url; with "1" and "1" it yields the single
		// book 4.
		assertEquals(Arrays.asList("4"), ids(service.getBookInfoList(charts.getData().getItems().get(0).url, "", "1", "1")));

		assertArrayEquals(new String[] {"A Short Guide to Bridges"}, service.getHotwords("3", "&lang=en"));
		// Only book 6's cover url is checked, and it must be built on server.base.
		assertTrue(service.getEventImg(Arrays.asList("1", "6")).contains(server.base + "/cover/6.png"));
	}

	@Test
	public void account() throws Exception {
		// 帐号字段按 UTF-8 发出
		assertEquals("0", service.postRegister("张伟@example.com", "秘密2024", "android", "d", "reader", "1.0").getCode());
		// Registering an existing name gives code "3", and a wrong password for it gives "1".
		assertEquals("3", service.postRegister("张伟@example.com", "x", "android", "d", "reader", "1.0").getCode());
		assertEquals("1", service.postLogin("张伟@example.com", "密码2024", "android", "d", "reader", "1.0").getCode());
		// Logging in with the password given at registration shows that the non-ASCII password
		// reaches the server unchanged.
		login("张伟@example.com", "秘密2024");
		String token = login("alice", "alice123");
		assertEquals("0", service.getUserInfoStatus(token).getCode());
		// Binding dev-2 lists two devices and unbinding the same device lists one, so each call
		// returns the whole current device list.
		assertEquals(2, service.postUserDeviceBind(token, "android", "dev-2", "reader", "1.0").getData().getItems().size());
		assertEquals(1, service.postUserDeviceUnBind(token, "android", "dev-2", "reader", "1.0").getData().getItems().size());
		assertEquals("0", service.postUpdateDevToken(token, "android", "push-1").getCode());
		assertEquals("0", service.postPubkeyAdd(token, "PUBKEY").getCode());
		// Here the result is read from getMessage; errorPaths reads getCode of the same call when
		// the password is wrong.
		assertEquals("1", service.getUserCountStatus("alice@example.com", "alice123").getMessage());

		// 中文经 convert 以 ASCII 发出
		assertEquals("小爱", service.updateUserInfoPost(token, "小爱", "").nickname);
		assertEquals("0", service.feedBackPost(token, "很好看，谢谢").code);
		File img = File.createTempFile("head", ".png");
		img.deleteOnExit();
		// Six bytes that start like a PNG are enough, because the test only checks that the
		// uploaded bytes come back unchanged. The url in the upload reply must also be the headimg
		// that getUserInfo reports.
		Files.write(img.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff});
		String url = service.postUserImg(img.getPath(), token).getMessage();
		People1InfoDataBean people = service.getUserInfo(token);
		assertEquals(url, people.headimg);
		assertArrayEquals(Files.readAllBytes(img.toPath()), read(JsonService.getInPutStream(url)));
		assertEquals("ok", service.getPurchaseConsult("ann@example.com", "IT", "123", "Reader", "desc", "Ann"));

		// After logout the same token gets code "1" from getUserInfoStatus, so the server no
		// longer accepts it.
		assertEquals("0", service.logoutPost(token).getCode());
		assertEquals("1", service.getUserInfoStatus(token).getCode());
	}

	@Test
	public void library() throws Exception {
		String token = login("alice@example.com", "alice123");
		// Book 1 already has a key and book 3 has none until getOrdersBuy. Once bought, 3 is added
		// to the end of the order list, after 1 and 4.
		Key1DataBean cert = service.getBookCert(token, "1");
		assertEquals("0", cert.code);
		assertNotNull(cert.key);
		assertNull(service.getBookCert(token, "3").key);
		assertEquals("0", service.getOrdersBuy(token, "3").getCode());
		assertNotNull(service.getBookCert(token, "3").key);
		assertEquals(Arrays.asList("1", "4", "3"), ids(service.getOrders(token)));
		assertTrue(service.postTradeCreate(token, "6").tradeId.startsWith("T"));

		// Null passes for the optional filter arguments. With 6 and 7 added, "short guide" matches
		// only 6, whose catalog title is "A Short Guide to Bridges".
		assertEquals(0, service.getFavorite(token, null, null, null).getData().getItems().size());
		service.postFavoriteAdd(token, "6");
		service.postFavoriteAdd(token, "7");
		assertEquals(Arrays.asList("6"), ids(service.getFavorite(token, "short guide", null, null)));
		service.postFavoriteDelete(token, "6");
		assertEquals(Arrays.asList("7"), ids(service.getFavorite(token, null, null, null)));

		assertEquals("0", service.addReviewPost(token, "3", "5", "值得一读").getCode());
		// The review carries the account's display name, not the login name used in this test.
		All1ReviewBean.Review1Bean review = service.SeeReviewPost(token, "3", "0", "10").reviews.get(0);
		assertEquals("爱丽丝", review.username);
		assertEquals("值得一读", review.comment);
	}

	@Test
	public void helpers() throws Exception {
		String text = "读书 Read 1";
		assertEquals("\\u0041", service.convert("A"));
		assertEquals(text, service.revert(service.convert(text)));

		Result1Bean source = new Result1Bean(), copy = new Result1Bean();
		source.setCode("0");
		source.setMessage("ok");
		source.setData(new Result1Bean.Data1Bean());
		// The message is copied but getData stays null, so the nested data bean is not carried
		// over.
		service.BeanCopyProperties(source, copy);
		assertEquals("ok", copy.getMessage());
		assertNull(copy.getData());

		byte[] cover = read(JsonService.getInPutStream(server.base + "/cover/1.png"));
		// Byte 1 of the PNG signature is 'P'. A cover that does not exist gives null rather than
		// an exception.
		assertEquals('P', cover[1]);
		assertNull(JsonService.getInPutStream(server.base + "/cover/99.png"));
	}

	@Test
	public void errorPaths() throws Exception {
		// 非 200：空文本让 readValue 抛出，或在代码检查处得 null
		assertThrows(Exception.class, () -> service.getBookInfo(server.base + "/dpbmi/book?id=99", "t"));
		String token = login("alice", "alice123");
		// The route is replaced only after login, so login still gets a normal reply. The empty
		// 503 reply then makes postUserDeviceBind return null instead of throwing.
		server.route("/dpbmi/device/bind", r -> new BookServer.Reply(503, "text/plain", new byte[0]));
		assertNull(service.postUserDeviceBind(token, "android", "dev-2", "reader", "1.0"));

		// 密码错误：登录被拒，令牌计数得到空 data 的回复
		Result1Bean denied = service.postLogin("alice@example.com", "wrong", "android", "d", "reader", "1.0");
		assertEquals("1", denied.getCode());
		assertNull(denied.getData());
		Result1Bean count = service.getUserCountStatus("alice@example.com", "wrong");
		assertEquals("1", count.getCode());
		assertNull(count.getData());
	}
}
