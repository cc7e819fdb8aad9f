/*
 * Drives MainTabActivity against the test server from ServerTest. It covers which tab the host
 * shows and the tab index kept in MainApplication.mtabIndex, and the signed-out account button. It
 * also covers an H5 home tab taken from a cached address, the two-press back exit, keys reaching
 * focused views, the stored rental and self-publish links, and the bookId and actionUrl extras
 * that open a book. The tab index, the preferences and the static exit flag outlive each activity,
 * so tests set or wait out what they rely on.
 */
package com.ralritia.books.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.utils.SharePrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The launcher's tabs, back key, bottom links and the bookId / actionUrl extras (its agreement: AgreeMentDialogTest). */
public class MainTabActivityTest extends ServerTest {
	/**
	 * Application context, used for the preference and local-broadcast state the activity reads
	 * when it starts.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs the activity through setup, so it is created, started, resumed and visible before any
	 * tap.
	 */
	private static MainTabActivity start() {
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	private static void click(Activity main, int id) {
		main.findViewById(id).performClick();
	}

	@Test
	public void tabsSwitchAndSignedOutAccountOpensLoginKeepingTheTab() {
		MainTabActivity main = start();
		TabHost host = main.getTabHost();
		assertEquals(MainTabActivity.TAB_STORE, host.getCurrentTabTag());
		// The store tab's own activity is built from the intent that tab holds; its pager is
		// expected to hold three pages.
		MessageActivity message = Robolectric.buildActivity(MessageActivity.class, tab(main, MainTabActivity.TAB_STORE)).setup().get();
		assertEquals(3, ((ViewPager) message.findViewById(R.id.vp_message)).getAdapter().getCount());

		click(main, R.id.btn_BookShelf);
		assertEquals(MainTabActivity.TAB_SHELF, host.getCurrentTabTag());
		assertEquals(1, MainApplication.getInstance().mtabIndex);
		click(main, R.id.btn_Accunt);
		next(main, LoginActivity.class);
		// Signed out, the account button leads to login, and the host stays on the shelf with
		// index 1.
		assertEquals(MainTabActivity.TAB_SHELF, host.getCurrentTabTag());
		assertEquals(1, MainApplication.getInstance().mtabIndex);

		signIn("1001", null);
		// Moving to the store first makes the later switch to the account tab observable.
		click(main, R.id.btn_BookStore);
		click(main, R.id.btn_Accunt);
		assertEquals(MainTabActivity.TAB_ACCOUNT, host.getCurrentTabTag());
		assertEquals(2, MainApplication.getInstance().mtabIndex);
	}

	@Test
	public void h5HomeComesFirstAndTheSavedTabComesBackOnResume() {
		String home = server.base + "/h5/zuyue.html";
		// With a cached home address the activity adds an H5 tab at index 0, which moves the other
		// tabs one place right.
		SharePrefUtil.saveString(app, "home_h5_url_cache", home);
		final int[] shelfPage = {-1};
		// Records the tab_index carried by the chang_tab broadcast; it stays -1 if none arrives.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				shelfPage[0] = intent.getIntExtra("tab_index", -1);
			}
		}, new IntentFilter("chang_tab"));
		MainApplication.getInstance().mtabIndex = 2; // the shelf, now behind the H5 tab

		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		TabHost host = controller.get().getTabHost();
		host.setCurrentTab(0);
		assertEquals(MainTabActivity.TAB_H5_HOME, host.getCurrentTabTag());
		assertEquals(home, tab(controller.get(), MainTabActivity.TAB_H5_HOME).getDataString());
		// Pausing and resuming restores the saved index 2, which is now the shelf, and a chang_tab
		// broadcast with tab_index 1 is expected.
		controller.pause().resume();
		assertEquals(MainTabActivity.TAB_SHELF, host.getCurrentTabTag());
		assertEquals(1, shelfPage[0]);

		click(controller.get(), R.id.btn_BookStore);
		// With the H5 tab in front, the store button saves index 1 rather than 0.
		assertEquals(1, MainApplication.getInstance().mtabIndex);
	}

	@Test
	public void twoBackPressesWithinTwoSecondsExit() {
		MainTabActivity main = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		// The first back press only shows the press-again toast.
		assertEquals(main.getString(R.string.again_according_to_exit_the_program), ShadowToast.getTextOfLatestToast());
		// After 2001 ms, just past the two-second window, the next press counts as a first press
		// again and does not finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		// A third press inside the new window finishes the activity.
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001)); // isExit is static
	}

	@Test
	public void keysOtherThanBackReachTheViews() {
		MainTabActivity main = start();
		// With focus on the shelf button, a DPAD centre press and release acts as a click on it,
		// so keys other than back pass through to the views.
		assertTrue(main.findViewById(R.id.btn_BookShelf).requestFocus());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(MainTabActivity.TAB_SHELF, main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void rentalAndSelfPublishLinksAreFetchedAtStartAndOpenOnTheFirstTap() throws Exception {
		final MainTabActivity main = start();
		// The links are fetched in the background at start and the rental one is saved under the
		// zuyue preference, so the tap waits until that value is non-empty.
		waitFor(() -> !SharePrefUtil.getString(main, "zuyue", "").isEmpty());
		click(main, R.id.btn_BookRental);
		assertEquals(server.base + "/h5/zuyue.html", next(main, WebViewActivity.class).getDataString());
		click(main, R.id.btn_BookSelfPublish);
		assertEquals(server.base + "/h5/selfPublish.html", next(main, WebViewActivity.class).getDataString());
	}

	@Test
	public void bookIdAndPushUrlExtrasOpenTheBook() {
		// A bookId extra at launch leads to BooksDetailsActivity with that id.
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class,
				new Intent().putExtra("bookId", "3")).setup();
		assertEquals("3", next(controller.get(), BooksDetailsActivity.class).getStringExtra("bookId"));

		// An actionUrl delivered later through onNewIntent opens the book named by its bookId
		// query parameter, here 5.
		controller.newIntent(new Intent().putExtra("actionUrl", "xiyuege://open.detail.cmd?bookId=5"));
		assertEquals("5", next(controller.get(), BooksDetailsActivity.class).getStringExtra("bookId"));
	}
}
