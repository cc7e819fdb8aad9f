package com.ralritia.books.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.BaseWebviewActivityWx;
import com.ralritia.books.utils.SharePrefUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebViewActivityTest extends ServerTest {
	/** 网页页面向 EventBus 注册，测试后销毁 */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void destroyPages() {
		closeAll();
	}

	public static void closeAll() {
		for (ActivityController<?> c : opened) {
			c.destroy();
		}
		opened.clear();
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	public static WebViewActivity page(String url) {
		return open(WebViewActivity.class, new Intent().setData(Uri.parse(url)));
	}

	static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.wv_web_view));
	}

	/** 网页的 JS 调用 callApp 的方法 */
	public static void callApp(Activity a, String method, String... args) throws Exception {
		Object bridge = web(a).getJavascriptInterface("callApp");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void signIn(String userId, String token) {
		Context c = MainApplication.getContext();
		SharePrefUtil.saveString(c, "userId", userId);
		SharePrefUtil.saveString(c, "token", token);
	}

	@Test
	public void pageLoadsWithTokenAndBridgeOpensBookMainAndLogin() throws Exception {
		signIn("1001", "tok-alice");
		String url = server.base + "/h5/zuyue.html";
		WebViewActivity web = page(url);
		assertEquals(url, web(web).getLastLoadedUrl());
		assertEquals("tok-alice", web(web).getLastAdditionalHttpHeaders().get("token"));

		callApp(web, "gopenBookDetail", "8");
		Intent detail = shadowOf(web).getNextStartedActivity();
		assertEquals(BooksDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("8", detail.getStringExtra("bookId"));
		assertTrue(web.isFinishing());

		web = page(url);
		callApp(web, "gopenIndex");
		assertEquals(MainTabActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());

		web = page(url);
		callApp(web, "doLogin");
		assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backGoesBackInHistoryBeforeLeaving() {
		WebViewActivity web = page(server.base + "/h5/selfPublish.html");
		// WebView 的历史：打开的页面，再点了页面里的链接
		web(web).pushEntryToHistory(server.base + "/h5/selfPublish.html");
		web(web).pushEntryToHistory(server.base + "/h5/project.html");
		web.onBackPressed();
		assertEquals(1, web(web).getGoBackInvocations());
		assertFalse(web.isFinishing());
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	@Test
	public void projectPageOfBoundUserOpensWithUnionIdAndLoginToken() throws Exception {
		signIn("1002", "tok-bob");
		WebViewActivity web = page(server.base + "/h5/selfPublish.html");
		callApp(web, "gopenProject", server.base + "/h5/project.html?from=app");
		waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		Intent project = shadowOf(web).getNextStartedActivity();
		assertEquals(server.base + "/h5/project.html?from=app&token=tok-bob", project.getDataString());
		assertEquals("union-bob", project.getStringExtra(BaseWebviewActivityWx.KEY_WX_UNION_ID));

		WebViewH5ProjectActivity h5 = open(WebViewH5ProjectActivity.class, project);
		assertEquals(project.getDataString(), web(h5).getLastLoadedUrl());
		assertEquals("union-bob", web(h5).getLastAdditionalHttpHeaders().get("gz-union-id"));
		assertEquals("tok-bob", web(h5).getLastAdditionalHttpHeaders().get("gz-token"));

		// 已有 token= 时换成当前的 token，其后的参数丢掉
		callApp(web, "gopenProject", server.base + "/h5/project.html?token=old&from=app");
		waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		assertEquals(server.base + "/h5/project.html?token=tok-bob", shadowOf(web).getNextStartedActivity().getDataString());
	}
}
