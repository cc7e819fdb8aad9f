/*
 * Drives the book details screen and its download path against the test server held by ServerTest.
 * Before each step it changes server.data, so the screen reads an altered book, wish list, session
 * or file route. Each test signs a user in through the inherited helpers, opens or reuses details
 * screens, and waits on UI, server or database state. The one exception is the test that proves
 * nothing starts. The download tests follow one book from the queued task, through the unpacked
 * file, to the shelf reload, and check what each failure path leaves in the database.
 */
package com.ralritia.books.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.download.entity.Book;
import com.ralritia.books.download.utils.FileEncryptAndDecrypt;
import com.ralritia.books.download.utils.LanTypeUtils;
import com.ralritia.books.download.utils.LoadFileUtils;
import com.ralritia.books.fragment.CloudBookFragment;
import com.ralritia.books.server.BookServer;
import com.ralritia.books.utils.SharePrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BooksDetailsActivityTest extends ServerTest {

	/**
	 * Reads user 1001's wish list as JSON text with quoted ids, so a check for "\"3\"" cannot
	 * match ids such as 13 or 30.
	 */
	private String wishList() {
		return alice().get("wishList").toString();
	}

	@Test
	public void detailsFollowTheSignedInUserAndBuyGoesThroughTheOrderScreen() throws Exception {
		// The price is set on entry index 2 of the books array, which the assertions below read as
		// book 3. With the symbol "¥" saved, the screen is expected to show the text "¥990" for
		// the stored "9.90".
		server.data.getAsJsonArray("books").get(2).getAsJsonObject().addProperty("price", "9.90");
		SharePrefUtil.saveString(MainApplication.getContext(), "currency_symbol", "¥");
		ActivityController<BooksDetailsActivity> c = Robolectric.buildActivity(BooksDetailsActivity.class, new Intent().putExtra("bookId", "3")).setup();
		BooksDetailsActivity a = c.get();
		// Details arrive asynchronously, so the title is awaited before the other fields are read.
		waitFor(() -> text(a, R.id.tv_bookdetail_title).equals("大运河两千年"));
		assertEquals("陈启明", text(a, R.id.tv_book_author));
		assertEquals("历史传记", text(a, R.id.tv_book_category_basic));
		assertEquals("¥990", text(a, R.id.tv_book_price));
		assertEquals("立即购买", text(a, R.id.tv_read));
		assertEquals("收藏", text(a, R.id.tv_collection));
		// With nobody signed in, tapping the collect label is expected to open LoginActivity
		// instead of changing any wish list.
		a.findViewById(R.id.tv_collection).performClick();
		next(a, LoginActivity.class);

		// back from signing in: the details load again, for alice, who wished for this book
		signIn("1001", null);
		// Pausing and resuming the same controller plays the return from the login screen. The
		// details load again and now show the book as collected, because user 1001's wish list
		// holds it.
		c.pause().resume();
		waitFor(() -> text(a, R.id.tv_collection).equals("已收藏"));
		// Each tap on the collected icon toggles the server-side wish list: the first removes "3"
		// and the second adds it back. Each change is awaited because it reaches the server
		// asynchronously.
		a.findViewById(R.id.iv_has_collected).performClick();
		waitFor(() -> !wishList().contains("\"3\""));
		a.findViewById(R.id.iv_has_collected).performClick();
		waitFor(() -> wishList().contains("\"3\""));

		touch(a.findViewById(R.id.ll_read));
		// The buy intent carries the book id, attach type 4, the title and the price as the server
		// sent it ("9.90"), not the displayed text.
		Intent buy = next(a, ConfirmOrderActivity.class);
		assertEquals("3", buy.getStringExtra("contentId"));
		assertEquals("9.90", buy.getStringExtra("bookPrice"));
		assertEquals("4", buy.getStringExtra("attachType"));
		assertEquals("大运河两千年", buy.getStringExtra("bookName"));

		// her bought book reads: download (with her session's token), then the shelf
		server.data.getAsJsonObject("sessions").addProperty("tok-alice", "1001");
		signIn("1001", "tok-alice");
		next(download("1"), MainTabActivity.class);
		waitFor(() -> loaded("141001"));
	}

	@Test
	public void readOnAPageWhoseDetailsNeverLoadedStartsNothing() throws Exception {
		// Book 9999 is not in the server data, so the details never fill in. The half-second sleep
		// lets any reply arrive, and a touch on the read row must then start no activity.
		signIn("1001", null);
		BooksDetailsActivity a = open(BooksDetailsActivity.class, new Intent().putExtra("bookId", "9999"));
		Thread.sleep(500);
		touch(a.findViewById(R.id.ll_read));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void freeBookDownloadsIntoTheShelfEncryptedWithItsLanguage() throws Exception {
		signIn("1001", null);
		// The trailing dot on the server title is expected to be dropped from the queued task's
		// name, as the assertion below checks.
		server.data.getAsJsonArray("books").get(1).getAsJsonObject().addProperty("title", "山城旧事.");
		GridView grid = grid(shelf(CloudBookFragment.class));
		// the file is held back until the queued task is seen, as a finished download leaves the queue
		CountDownLatch release = new CountDownLatch(1);
		// The original file route is kept and wrapped. The new handler blocks up to 10 s on the
		// latch, then serves the file, or returns null if the latch timed out.
		BookServer.Route file = server.route("/files/book.jspx");
		server.route("/files/book.jspx", r -> release.await(10, TimeUnit.SECONDS) ? file.handle(r) : null);
		next(download("2"), MainTabActivity.class);
		// Starting the download switches the main tabs to index 1 and queues the task with a
		// database row marked not loaded ("0") while the file is still held back.
		assertEquals(1, MainApplication.getInstance().mtabIndex);
		assertEquals("山城旧事", MainApplication.getInstance().getmDownloadList().getFirst().name);
		assertEquals("0", rows(true).get(0).table_isload);
		// Releasing the latch lets the held file reply go out; the success toast then marks the
		// end of the download.
		release.countDown();

		// the unpacked book is in the database, and the shelf reloads at once
		waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		// The finished row points at book/2.epub with the expected six-byte tail. The download
		// path named by the bare book id is gone, and the language map records "zh" for book 2.
		Book row = rows(false).get(0);
		assertTrue(row.table_sdpath.endsWith("/book/2.epub"));
		assertEquals("docldm", FileEncryptAndDecrypt.readFileLastByte(row.table_sdpath, 6));
		assertFalse(new File(LoadFileUtils.getAppSDCardRootPath() + "2").exists());
		assertEquals("zh", LanTypeUtils.getInstance().sLanTypeMap.get("2"));
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The first adapter is kept so the later wait can detect the second reload by identity
		// rather than by content.
		ListAdapter first = grid.getAdapter();
		assertEquals(1, first.getCount());
		// ... and again 7 s after the download
		waitFor(() -> grid.getAdapter() != first);

		// Asking to download a book that is already on the shelf is expected to go straight to the
		// main tabs and finish the details screen.
		BooksDetailsActivity again = download("2");
		next(again, MainTabActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void failedDownloadDeletesTheRowAndACorruptZipLeavesItUnloaded() throws Exception {
		signIn("1001", null);
		// A 404 for the file is expected to end in a failure toast and leave no row for the book.
		server.route("/files/book.jspx", r -> new BookServer.Reply(404, "text/plain", "gone".getBytes()));
		download("2");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载失败"));
		assertTrue(rows(true).isEmpty());

		// A one-element array lets the anonymous receiver set a flag the lambda below reads, since
		// captured locals must be effectively final.
		boolean[] unzipped = {false};
		LocalBroadcastManager.getInstance(MainApplication.getContext()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unzipped[0] = true;
			}
		}, new IntentFilter(LoadFileUtils.BROADCAST_NAME));
		// A body that merely starts like a zip still ends the unpack step with the broadcast, but
		// the row stays at "0" and the book is not loaded.
		server.route("/files/book.jspx", r -> new BookServer.Reply(200, "application/zip", "PK not a zip".getBytes()));
		download("2");
		waitFor(() -> unzipped[0]);
		assertEquals("0", rows(true).get(0).table_isload);
		assertFalse(loaded("241001"));
	}

	@Test
	public void bookWithoutEpubHasNothingToDownload() throws Exception {
		signIn("1001", null);
		// Book 5 has no epub, so the no-resources toast is already shown when download returns and
		// no row is written.
		download("5");
		assertEquals(MainApplication.getContext().getString(R.string.the_book_no_reources), ShadowToast.getTextOfLatestToast());
		assertTrue(rows(true).isEmpty());
	}
}
