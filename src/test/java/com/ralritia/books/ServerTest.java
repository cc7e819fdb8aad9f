package com.ralritia.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralritia.books.activity.BooksDetailsActivity;
import com.ralritia.books.activity.LocalAndCloudBookActivity;
import com.ralritia.books.activity.MainTabActivity;
import com.ralritia.books.activity.WebViewActivity;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.dialog.AgreeMentDialog;
import com.ralritia.books.download.db.DatabaseConnection;
import com.ralritia.books.download.db.DatabaseValue;
import com.ralritia.books.download.entity.Book;
import com.ralritia.books.server.BookServer;
import com.ralritia.books.utils.SharePrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** Base of the tests that run the app against the backend stand-in (started per test, reached through books.server). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	/** Pages opened with open(): web pages register with EventBus, so they are destroyed after each test. */
	private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	protected BookServer server;

	@Before
	public void startServer() throws Exception {
		// the agreement dialog is one shared instance: it would keep the activity an earlier test showed it on
		ReflectionHelpers.setStaticField(AgreeMentDialog.class, "_instance", null);
		server = BookServer.start();
	}

	@After
	public void stopServer() {
		try {
			for (ActivityController<?> c : opened) {
				c.destroy();
			}
		} finally {
			opened.clear();
			server.stop();
		}
	}

	/** Idles the main looper while background requests run, until the condition holds; fails after 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not reached in 10 s");
	}

	// --- the signed-in user

	/** Signs the user in as LoginActivity stores them; a null token is not stored. */
	protected static void signIn(String userId, String token) {
		Context c = MainApplication.getContext();
		SharePrefUtil.saveString(c, "userId", userId);
		if (token != null) {
			SharePrefUtil.saveString(c, "token", token);
		}
	}

	/** alice (1001) as the server has her. */
	protected JsonObject alice() {
		return server.data.getAsJsonArray("users").get(0).getAsJsonObject();
	}

	/** alice gets the given books as purchases (besides book 4). */
	protected void buy(String... bookIds) {
		for (String id : bookIds) {
			JsonObject p = new JsonObject();
			p.addProperty("bookId", id);
			alice().getAsJsonArray("purchases").add(p);
		}
	}

	/** The next request to the path gets a 500; later ones are answered as before. */
	protected void failOnce(String path) {
		final BookServer.Route route = server.route(path);
		final AtomicBoolean failed = new AtomicBoolean();
		server.route(path, r -> failed.getAndSet(true) ? route.handle(r) : BookServer.Reply.text(500, "down"));
	}

	// --- screens and views

	/** The next activity the context started, checked to be the expected screen. */
	protected static Intent next(ContextWrapper context, Class<?> expected) {
		Intent intent = shadowOf(context).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The intent of a tab of the main screen: Robolectric's TabHost starts no tab content, the test starts it. */
	public static Intent tab(MainTabActivity main, String tag) {
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** A page of the shelf tab: CloudBookFragment (e-books) or AudioBuyFragment (audio books). */
	protected static View shelf(Class<? extends Fragment> page) {
		for (Fragment f : Robolectric.buildActivity(LocalAndCloudBookActivity.class).setup().get().getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	/** The book grid of a shelf page. */
	protected static GridView grid(View shelf) {
		return ((PullToRefreshGridView) shelf.findViewById(R.id.gv_bookshelf)).getRefreshableView();
	}

	/** Taps a shelf book; returns the shelf's screen, to ask what it started. */
	protected static Activity tap(GridView grid, int position) {
		grid.performItemClick(null, position, position);
		return (Activity) grid.getContext();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The adapter of a list (a plain one, or the list in a pull-to-refresh view), without its header wrapper. */
	protected static Adapter adapter(View list) {
		Adapter a = (list instanceof PullToRefreshAdapterViewBase
				? ((PullToRefreshAdapterViewBase<?>) list).getRefreshableView() : (AbsListView) list).getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The rows of a list, as adapter() finds them; 0 before it has an adapter. */
	protected static int count(View list) {
		return adapter(list) == null ? 0 : adapter(list).getCount();
	}

	/** The pull gesture's end: the listener the screen set (touch drags don't measure under Robolectric). */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshBase<?> view, boolean up) {
		PullToRefreshBase.OnRefreshListener2<View> listener = ReflectionHelpers.getField(view, "mOnRefreshListener2");
		if (up) {
			listener.onPullUpToRefresh((PullToRefreshBase<View>) view);
		} else {
			listener.onPullDownToRefresh((PullToRefreshBase<View>) view);
		}
	}

	// --- books on the shelf

	/** Taps read on the details of a free book, the storage permissions granted. */
	protected static BooksDetailsActivity download(String bookId) throws Exception {
		shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		final BooksDetailsActivity a = Robolectric.buildActivity(BooksDetailsActivity.class, new Intent().putExtra("bookId", bookId)).setup().get();
		waitFor(() -> text(a, R.id.tv_bookdetail_title).length() > 0);
		touch(a.findViewById(R.id.ll_read));
		return a;
	}

	/** A finger's tap: unlike performClick, an unclickable view ignores it. */
	protected static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean loaded(String key) {
		return new DatabaseConnection(MainApplication.getContext()).findbookBybookId(key);
	}

	/** The signed-in user's book rows: all of them, or the downloaded ones. */
	protected static List<Book> rows(boolean all) {
		return new DatabaseConnection(MainApplication.getContext()).queryLoadBookToList(DatabaseValue.columns_table_book, all);
	}

	// --- web pages

	/** Starts the screen; it is destroyed after the test. */
	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		opened.add(c);
		return c.get();
	}

	protected static WebViewActivity page(String url) {
		return open(WebViewActivity.class, new Intent().setData(Uri.parse(url)));
	}

	protected static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.wv_web_view));
	}

	/** 网页的 JS 调用 callApp 的方法 */
	protected static void callApp(Activity a, String method, String... args) throws Exception {
		Object bridge = web(a).getJavascriptInterface("callApp");
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
