/*
 * Tests the store tab's three pager pages (home, categories and free books) inside
 * MessageActivity, and FreeBookActivity and CategoryDetailActivity on their own. All run against
 * the test server, whose data the tests edit first. Helpers find a page's view by fragment tag,
 * and the lists fill after server replies, so tests wait on counts. Three categories and two free
 * books exist before a test adds more; five categories or nine free books make a page. The rest
 * covers refresh, currency changes, pages cached for an offline start, and replies that fail, come
 * back short or are error pages.
 */
package com.ralritia.books.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.activity.BooksDetailsActivity;
import com.ralritia.books.activity.CategoryDetailActivity;
import com.ralritia.books.activity.FreeBookActivity;
import com.ralritia.books.activity.MessageActivity;
import com.ralritia.books.activity.NewReleaseMoreActivity;
import com.ralritia.books.server.BookServer;
import com.ralritia.books.utils.SharePrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The store tab's home, category and free-book pages, with their cache and error paths. */
public class StoreTabTest extends ServerTest {

	/**
	 * Looks up a pager page by its fragment tag. The page must already exist, or findFragmentByTag
	 * returns null and this throws.
	 */
	private static View page(MessageActivity store, String tag) {
		return store.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static RecyclerView rows(MessageActivity store) {
		return (RecyclerView) page(store, "HomeMainFragment0").findViewById(R.id.rv_book_cats);
	}

	private static PullToRefreshAdapterViewBase<?> categories(MessageActivity store) {
		return (PullToRefreshAdapterViewBase<?>) page(store, "CategoryFragment1").findViewById(R.id.category_lv);
	}

	/** The free page: the pager builds it once it is shown. */
	private static PullToRefreshAdapterViewBase<?> free(MessageActivity store) {
		((ViewPager) store.findViewById(R.id.vp_message)).setCurrentItem(2);
		return (PullToRefreshAdapterViewBase<?>) page(store, "Main_FreeBookFragment2").findViewById(R.id.gv_freebook);
	}

	/** Copies of book 1 with the given price and category. */
	private void addBooks(int n, String price, String categoryId) {
		for (int i = 0; i < n; i++) {
			// Deep copies leave book 1 itself unchanged. Ids are "10" plus the index, so n = 9
			// gives 100 to 108.
			JsonObject b = server.data.getAsJsonArray("books").get(0).getAsJsonObject().deepCopy();
			b.addProperty("id", "10" + i);
			b.addProperty("price", price);
			b.addProperty("categoryId", categoryId);
			server.data.getAsJsonArray("books").add(b);
		}
	}

	@Test
	public void homeShowsBannersAndRowsNewestFirstAndOpensBooksAndMore() throws Exception {
		final MessageActivity store = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// The rows come from the home reply, so the test waits until an adapter is set.
		waitFor(() -> rows(store).getAdapter() != null);
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rows(store).getAdapter();
		// Four rows: the newest row first, then one per category.
		assertEquals(4, adapter.getItemCount());
		ViewGroup dots = (ViewGroup) page(store, "HomeMainFragment0").findViewById(R.id.roll_ll);
		ViewPager banners = (ViewPager) ((ViewGroup) page(store, "HomeMainFragment0").findViewById(R.id.top_news_viewpager)).getChildAt(0);
		assertEquals(2, dots.getChildCount());
		assertEquals(2, banners.getAdapter().getCount());
		// Moving to banner 1 fills its dot and empties dot 0; tapping that banner then opens
		// category 2.
		banners.setCurrentItem(1);
		assertEquals(R.drawable.bookshelf_icon_reading, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bookshelf_icon_reading_empty, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
		assertEquals("2", next(store, CategoryDetailActivity.class).getStringExtra("categoryId"));

		// One holder is created with view type 0 and bound first to position 0, the newest row. It
		// is later rebound to position 1, the first category's row, and the more link opens a
		// different screen for each.
		RecyclerView.ViewHolder newest = adapter.createViewHolder(rows(store), 0);
		adapter.bindViewHolder(newest, 0);
		assertEquals("最新上架", text(newest.itemView, R.id.tv_category_title));
		((View) newest.itemView.findViewById(R.id.iv_book_cover).getParent()).performClick();
		// The newest book, id 7, is the first cover.
		assertEquals("7", next(store, BooksDetailsActivity.class).getStringExtra("bookId"));
		newest.itemView.findViewById(R.id.tv_more).performClick();
		next(store, NewReleaseMoreActivity.class);
		adapter.bindViewHolder(newest, 1);
		newest.itemView.findViewById(R.id.tv_more).performClick();
		Intent more = next(store, CategoryDetailActivity.class);
		assertEquals("1", more.getStringExtra("categoryId"));
		assertEquals("文学小说", more.getStringExtra("title"));

		// pull to refresh shows what the server has now
		addCategories(9, 9);
		// One book in the new category 9 gives that category a row, so a refresh from the top
		// makes five.
		addBooks(1, "1.00", "9");
		pull((PullToRefreshBase<?>) page(store, "HomeMainFragment0").findViewById(R.id.root_scrollview), false);
		waitFor(() -> rows(store).getAdapter().getItemCount() == 5);
	}

	/**
	 * Adds categories with ids from `from` to `to` inclusive, each named by the fixed prefix plus
	 * its id.
	 */
	private void addCategories(int from, int to) {
		for (int i = from; i <= to; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("id", "" + i);
			c.addProperty("name", "分类" + i);
			server.data.getAsJsonArray("categories").add(c);
		}
	}

	@Test
	public void categoriesPageByFiveUntilTheCountAndOpenTheirBooks() throws Exception {
		// Three categories plus four make seven. At five a page they arrive as 5, then 2, then a
		// last-page toast.
		addCategories(4, 7);
		final MessageActivity store = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitFor(() -> count(categories(store)) == 5);
		pull(categories(store), true);
		waitFor(() -> count(categories(store)) == 7);
		pull(categories(store), true);
		assertEquals(store.getString(R.string.Has_been_to_the_last_page), ShadowToast.getTextOfLatestToast());

		adapter(categories(store)).getView(0, null, categories(store).getRefreshableView()).performClick();
		Intent intent = next(store, CategoryDetailActivity.class);
		assertEquals("文学小说", intent.getStringExtra("title"));
		// The currency is saved before the detail screen starts, so prices read 12.00 CNY.
		SharePrefUtil.saveString(store, "current_currency", "CNY");
		final CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
		final PullToRefreshAdapterViewBase<?> grid = (PullToRefreshAdapterViewBase<?>) detail.findViewById(R.id.gv_more);
		// Category 1 is expected to hold three books, with book 1 first.
		waitFor(() -> count(grid) == 3);
		View first = adapter(grid).getView(0, null, grid.getRefreshableView());
		assertEquals("长夜行舟", text(first, R.id.tv_categorydetail_title));
		assertEquals("12.00 CNY", text(first, R.id.tv_categorydetail_price));
		grid.getRefreshableView().performItemClick(first, 0, 0);
		assertEquals("1", next(detail, BooksDetailsActivity.class).getStringExtra("bookId"));
	}

	@Test
	public void freeBooksPageByNineStruckThroughAndReloadInANewCurrency() throws Exception {
		// Nine free books in category 1 plus the two already free make eleven: a page of 9, then
		// 2, then the last-page toast.
		addBooks(9, "0.00", "1");
		SharePrefUtil.saveString(RuntimeEnvironment.getApplication(), "current_currency", "CNY");
		FreeBookActivity activity = Robolectric.buildActivity(FreeBookActivity.class).setup().get();
		final PullToRefreshAdapterViewBase<?> grid = (PullToRefreshAdapterViewBase<?>) activity.findViewById(R.id.gv_freebook);
		waitFor(() -> count(grid) == 9);
		TextView price = (TextView) adapter(grid).getView(0, null, grid.getRefreshableView()).findViewById(R.id.tv_free_price);
		assertEquals("8.00 CNY", price.getText().toString());
		// A free book's price is shown struck through.
		assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		pull(grid, true);
		waitFor(() -> count(grid) == 11);
		pull(grid, true);
		assertEquals(activity.getString(R.string.Has_been_to_the_last_page), ShadowToast.getTextOfLatestToast());
		// The first free item is book 2.
		grid.getRefreshableView().performItemClick(null, 0, 0);
		assertEquals("2", next(activity, BooksDetailsActivity.class).getStringExtra("bookId"));

		SharePrefUtil.saveString(activity, "current_currency", "USD");
		// After USD is saved, the changeCurrency broadcast makes the page replace its adapter and
		// load its first page again: nine items priced in USD.
		final Adapter before = adapter(grid);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("changeCurrency"));
		waitFor(() -> adapter(grid) != before);
		assertEquals(9, count(grid));
		assertEquals("8.00 USD", text(adapter(grid).getView(0, null, grid.getRefreshableView()), R.id.tv_free_price));
	}

	@Test
	public void offlineStartShowsTheCachedPages() throws Exception {
		// Both screens first load online, so their caches are filled before the network is
		// removed.
		final MessageActivity online = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final FreeBookActivity free = Robolectric.buildActivity(FreeBookActivity.class).setup().get();
		waitFor(() -> rows(online).getAdapter() != null && count(categories(online)) == 3
				&& count((PullToRefreshAdapterViewBase<?>) free.findViewById(R.id.gv_freebook)) == 2);

		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MessageActivity offline = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// Asserted right after setup with no wait: offline, the cached pages are already shown
		// when setup returns.
		assertEquals(4, rows(offline).getAdapter().getItemCount());
		assertEquals(3, count(categories(offline)));
		FreeBookActivity offlineFree = Robolectric.buildActivity(FreeBookActivity.class).setup().get();
		assertEquals(2, count((PullToRefreshAdapterViewBase<?>) offlineFree.findViewById(R.id.gv_freebook)));
	}

	@Test
	public void failedShortOrErrorPageRepliesKeepTheListsAndSaySo() throws Exception {
		addCategories(4, 7);
		final MessageActivity store = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitFor(() -> rows(store).getAdapter() != null && count(categories(store)) == 5);
		RecyclerView.Adapter<?> rows = rows(store).getAdapter();
		Adapter categories = adapter(categories(store));
		PullToRefreshBase<?> home = (PullToRefreshBase<?>) page(store, "HomeMainFragment0").findViewById(R.id.root_scrollview);

		// A 500 reply to the home request gives the access-error toast and keeps the current
		// adapter.
		server.route("/api/book/index.jspx", r -> new BookServer.Reply(500, "text/plain", "down".getBytes()));
		pull(home, false);
		waitFor(() -> store.getString(R.string.access_error).equals(ShadowToast.getTextOfLatestToast()));
		assertSame(rows, rows(store).getAdapter());

		// a short reply, then an error page sent with a success status
		final String page = "<html><body>Service busy</body></html>";
		for (String reply : new String[] {"{}", page}) {
			// Reset so the wait only matches a toast raised by this pull.
			ShadowToast.reset();
			// Both replies come with a success status but carry no home data, so the
			// network-anomaly toast shows and the rows stay.
			server.route("/api/book/index.jspx", r -> reply);
			pull(home, false);
			waitFor(() -> store.getString(R.string.network_anomaly).equals(ShadowToast.getTextOfLatestToast()));
			assertSame(rows, rows(store).getAdapter());
		}

		for (String reply : new String[] {"", page}) {
			ShadowToast.reset();
			server.route("/interface/getcategory.jspx", r -> reply);
			// A failed next-page request keeps the same adapter with its five categories.
			pull(categories(store), true);
			waitFor(() -> store.getString(R.string.network_anomaly).equals(ShadowToast.getTextOfLatestToast()));
			assertSame(categories, adapter(categories(store)));
			assertEquals(5, categories.getCount());
		}

		for (String reply : new String[] {"", page}) {
			server.route("/interface/freebook.jspx", r -> reply);
			ShadowToast.reset();
			// Each reply is tried on a newly started free-book screen, whose first load then
			// fails.
			Robolectric.buildActivity(FreeBookActivity.class).setup();
			waitFor(() -> store.getString(R.string.network_anomaly).equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void anEmptyNewReleaseListLeavesTheCategoryRows() throws Exception {
		// An empty newest list drops the newest row, while a category with an empty list still
		// gets a row: one row in all.
		server.route("/api/book/index.jspx", r -> "{\"newBook\":[],\"cats\":[{\"id\":\"1\",\"name\":\"文学小说\",\"list\":[]}]}");
		final MessageActivity store = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitFor(() -> rows(store).getAdapter() != null);
		assertEquals(1, rows(store).getAdapter().getItemCount());
	}

	@Test
	public void aHomeRequestFailingAfterTheStoreIsLeftOnlySaysSo() throws Exception {
		// The latch holds the home reply until the screen has been paused, stopped and destroyed.
		// The 500 that follows is still expected to end in the access-error toast.
		final CountDownLatch left = new CountDownLatch(1);
		server.route("/api/book/index.jspx", r -> {
			left.await(10, TimeUnit.SECONDS);
			return BookServer.Reply.text(500, "down");
		});
		ActivityController<MessageActivity> store = Robolectric.buildActivity(MessageActivity.class).setup();
		store.pause().stop().destroy();
		left.countDown();
		final String error = store.get().getString(R.string.access_error);
		waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedNextPageComesWithTheNextPull() throws Exception {
		addCategories(4, 7);
		addBooks(9, "0.00", "1");
		final MessageActivity store = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitFor(() -> count(categories(store)) == 5 && count(free(store)) == 9);
		// After failOnce on both next-page routes, each check pulls both lists again until 7
		// categories and 11 free books are shown.
		failOnce("/interface/getcategory.jspx");
		failOnce("/interface/freebook.jspx");
		// the user pulls again until the page comes
		waitFor(() -> {
			pull(categories(store), true);
			pull(free(store), true);
			return count(categories(store)) == 7 && count(free(store)) == 11;
		});
	}

	@Test
	public void rebuiltPagesShowTheirListsAndReloadOnceOnACurrencyChange() throws Exception {
		addBooks(9, "0.00", "1");
		final MessageActivity store = Robolectric.buildActivity(MessageActivity.class).setup().get();
		waitFor(() -> count(categories(store)) == 3 && count(free(store)) == 9);
		// the pages' views are built again, as when they come back from the back stack
		for (String tag : new String[] {"CategoryFragment1", "Main_FreeBookFragment2"}) {
			Fragment f = store.getSupportFragmentManager().findFragmentByTag(tag);
			// commitNow applies the detach and the attach at once, so both views are rebuilt
			// before the wait.
			store.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
			store.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
		}
		waitFor(() -> count(categories(store)) == 3 && count(free(store)) == 9);
		final Adapter before = adapter(free(store));
		// One currency change replaces the free page's adapter. The next pull then brings the
		// total to 11, so paging carries on from the reloaded first page.
		LocalBroadcastManager.getInstance(store).sendBroadcast(new Intent("changeCurrency"));
		waitFor(() -> adapter(free(store)) != before);
		pull(free(store), true);
		waitFor(() -> count(free(store)) == 11);
	}
}
