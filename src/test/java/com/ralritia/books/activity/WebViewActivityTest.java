/*
 * Exercises WebViewActivity and WebViewH5ProjectActivity: the address and headers a page loads
 * with, and the page's calls into the app that open a book, the main screen, login or a project
 * page. It also checks that back walks the web history first. A project link gets the login token
 * added to its query and the user's union id as an extra, and a link to another site opens
 * nothing.
 */
package com.ralritia.books.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralritia.books.ServerTest;
import com.ralritia.books.base.BaseWebviewActivityWx;

import org.junit.Test;

public class WebViewActivityTest extends ServerTest {
	@Test
	public void pageLoadsWithTokenAndBridgeOpensBookMainAndLogin() throws Exception {
		signIn("1001", "tok-alice");
		// The address names a public host, yet the load is expected at the test server's base with
		// the same path, carrying the login token as a header.
		String url = "https://app.bookshop.example/h5/zuyue.html";
		WebViewActivity web = page(url);
		assertEquals(server.base + "/h5/zuyue.html", web(web).getLastLoadedUrl()); // books.server
		assertEquals("tok-alice", web(web).getLastAdditionalHttpHeaders().get("token"));

		callApp(web, "gopenBookDetail", "8");
		assertEquals("8", next(web, BooksDetailsActivity.class).getStringExtra("bookId"));
		assertTrue(web.isFinishing());

		// The previous page is finishing, so each bridge call gets a freshly built page.
		web = page(url);
		callApp(web, "gopenIndex");
		next(web, MainTabActivity.class);
		assertTrue(web.isFinishing());

		web = page(url);
		callApp(web, "doLogin");
		next(web, LoginActivity.class);
	}

	@Test
	public void backGoesBackInHistoryBeforeLeaving() {
		WebViewActivity web = page(server.base + "/h5/selfPublish.html");
		// WebView 的历史：打开的页面，再点了页面里的链接
		web(web).pushEntryToHistory(server.base + "/h5/selfPublish.html");
		web(web).pushEntryToHistory(server.base + "/h5/project.html");
		// With two history entries, the first back press goes back one page and keeps the screen;
		// the second press leaves it.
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
		callApp(web, "gopenProject", "https://app.example/h5/project.html?from=app");
		// The project page is not started at once, so the test waits for it.
		waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		Intent project = shadowOf(web).getNextStartedActivity();
		// The link already has a query, so the token is joined with &: ?from=app becomes
		// ?from=app&token=tok-bob.
		assertEquals("https://app.example/h5/project.html?from=app&token=tok-bob", project.getDataString());
		assertEquals("union-bob", project.getStringExtra(BaseWebviewActivityWx.KEY_WX_UNION_ID));

		WebViewH5ProjectActivity h5 = open(WebViewH5ProjectActivity.class, project);
		assertEquals(server.base + "/h5/project.html?from=app&token=tok-bob", web(h5).getLastLoadedUrl());
		assertEquals("union-bob", web(h5).getLastAdditionalHttpHeaders().get("gz-union-id"));
		assertEquals("tok-bob", web(h5).getLastAdditionalHttpHeaders().get("gz-token"));
		// The empty book id is expected to start nothing, so the next started screen is the one
		// for book 6.
		callApp(h5, "gopenBook", "");
		callApp(h5, "gopenBook", "6");
		assertEquals("6", next(h5, BooksDetailsActivity.class).getStringExtra("bookId"));

		// 已有 token= 时只换掉它的值，其后的参数保留
		callApp(web, "gopenProject", server.base + "/h5/project.html?token=old&from=app");
		waitFor(() -> shadowOf(web).peekNextStartedActivity() != null);
		assertEquals(server.base + "/h5/project.html?token=tok-bob&from=app", shadowOf(web).getNextStartedActivity().getDataString());
	}

	@Test
	public void projectLinkToAnotherSiteIsNotOpenedWithTheLoginToken() throws Exception {
		signIn("1002", "tok-bob");
		WebViewActivity web = page(server.base + "/h5/selfPublish.html");
		WebViewH5ProjectActivity h5 = open(WebViewH5ProjectActivity.class, new Intent().setData(Uri.parse(server.base + "/h5/project.html")));
		callApp(web, "gopenProject", "https://other.example/page.html");
		callApp(h5, "gopenProject", "https://other.example/page.html");
		// Nothing should start, so there is no condition to wait on. The loop gives background
		// work one second, as 20 steps of 50 ms, and drains the main looper after each step.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(shadowOf(web).getNextStartedActivity());
		assertNull(shadowOf(h5).getNextStartedActivity());
	}
}
