/*
 * Tests how TBUtils.dealADClick handles URLs that MainTabActivity receives in its actionUrl extra.
 * A cmd in the query opens the named screen and passes the ids as extras. needLogin=y sends a
 * signed-out user to login instead. target=_blank goes to an outside browser, and the token is
 * added only for one host. A true third argument finishes the caller.
 */
package com.ralritia.books.module.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralritia.books.activity.BooksDetailsActivity;
import com.ralritia.books.activity.CategoryDetailActivity;
import com.ralritia.books.activity.FreeBookActivity;
import com.ralritia.books.activity.LoginActivity;
import com.ralritia.books.activity.MainTabActivity;
import com.ralritia.books.activity.NewReleaseMoreActivity;
import com.ralritia.books.activity.SpecialMoreActivity;
import com.ralritia.books.activity.WebViewActivity;
import com.ralritia.books.ServerTest;
import com.ralritia.books.module.audio.activity.AudioMoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Ad and push URLs, as the launcher hands its actionUrl extra to TBUtils.dealADClick. */
public class DealAdClickTest extends ServerTest {
	/**
	 * Each test builds this again before calling push.
	 */
	private ActivityController<MainTabActivity> main;

	/** Pushes the URL to the launcher and returns what it started, checking the screen when one is named. */
	private Intent push(String url, Class<?> expected) {
		// newIntent delivers the URL to the launcher that is already running, rather than starting
		// a new one.
		main.newIntent(new Intent().putExtra("actionUrl", url));
		// With no expected class, returns the raw next started intent; this is used for browser
		// hand-offs that name no app screen.
		return expected == null ? shadowOf(main.get()).getNextStartedActivity() : next(main.get(), expected);
	}

	@Test
	public void adUrlsOpenTheirScreens() {
		main = Robolectric.buildActivity(MainTabActivity.class).setup();
		String page = server.base + "/h5/zuyue.html";

		// A URL without cmd opens as a web page, with the whole URL kept as the intent data.
		assertEquals(page, push(page, WebViewActivity.class).getDataString());
		assertEquals("3", push(page + "?cmd=openBookDetail&bookId=3", BooksDetailsActivity.class).getStringExtra("bookId"));
		// categoryName arrives percent-encoded and must come out decoded in the title extra.
		Intent category = push(page + "?cmd=openBookCategory&categoryId=2&categoryName=%E5%8E%86%E5%8F%B2%E4%BC%A0%E8%AE%B0",
				CategoryDetailActivity.class);
		assertEquals("2", category.getStringExtra("categoryId"));
		assertEquals("历史传记", category.getStringExtra("title"));
		push(page + "?cmd=openAudioBookList", AudioMoreActivity.class);
		Class<?>[] more = {NewReleaseMoreActivity.class, SpecialMoreActivity.class, FreeBookActivity.class,
				FreeBookActivity.class, AudioMoreActivity.class};
		// morePageId values 1 to 5 map onto the array at id-1; ids 3 and 4 both open
		// FreeBookActivity and differ only by the tag id-3, so 3 gives "0" and 4 gives "1".
		for (int id = 1; id <= 5; id++) {
			Intent intent = push(page + "?cmd=openMorePage&morePageId=" + id, more[id - 1]);
			if (id == 3 || id == 4) {
				assertEquals(String.valueOf(id - 3), intent.getStringExtra("tag"));
			}
		}
	}

	@Test
	public void loginBrowserAndCloseRules() {
		main = Robolectric.buildActivity(MainTabActivity.class).setup();
		String detail = server.base + "/h5/zuyue.html?cmd=openBookDetail&bookId=3&needLogin=y";
		push(detail, LoginActivity.class);
		// Signing in, even with a null token, is enough for the same needLogin URL to reach the
		// detail screen.
		signIn("1001", null);
		push(detail, BooksDetailsActivity.class);

		// the token goes only to the app's own host
		signIn("1001", "tok");
		String own = "https://app.bookstore.example/h5/a.html?x=1&target=_blank";
		Intent browser = push(own, null);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The token is appended after the existing query as &tokend=tok.
		assertEquals(own + "&tokend=tok", browser.getDataString());
		// The test server's host gets no token, so its URL comes back unchanged.
		assertEquals(server.base + "/a?target=_blank", push(server.base + "/a?target=_blank", null).getDataString());

		TBUtils.dealADClick(server.base + "/h5/zuyue.html", main.get(), true);
		assertTrue(main.get().isFinishing());
	}
}
