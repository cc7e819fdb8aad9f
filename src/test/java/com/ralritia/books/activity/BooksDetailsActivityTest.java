package com.ralritia.books.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.download.db.DatabaseConnection;
import com.ralritia.books.download.db.DatabaseValue;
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
import java.util.List;

public class BooksDetailsActivityTest extends ServerTest {

	public static void signIn() {
		SharePrefUtil.saveString(MainApplication.getContext(), "userId", "1001");
	}

	/** The details of a book, once its reply has filled them. */
	public static BooksDetailsActivity open(String bookId) throws Exception {
		BooksDetailsActivity a = Robolectric.buildActivity(BooksDetailsActivity.class, new Intent().putExtra("bookId", bookId)).setup().get();
		waitFor(() -> text(a, R.id.tv_bookdetail_title).length() > 0);
		return a;
	}

	/** Taps read on the details of a free book, the storage permissions granted. */
	public static BooksDetailsActivity download(String bookId) throws Exception {
		shadowOf(MainApplication.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		BooksDetailsActivity a = open(bookId);
		a.findViewById(R.id.ll_read).performClick();
		return a;
	}

	public static boolean loaded(String key) {
		return new DatabaseConnection(MainApplication.getContext()).findbookBybookId(key);
	}

	/** The signed-in user's book rows: all of them, or the downloaded ones. */
	public static List<Book> rows(boolean all) {
		return new DatabaseConnection(MainApplication.getContext()).queryLoadBookToList(DatabaseValue.columns_table_book, all);
	}

	/** The e-book page of the shelf tab. */
	public static View shelf() {
		for (Fragment f : Robolectric.buildActivity(LocalAndCloudBookActivity.class).setup().get().getSupportFragmentManager().getFragments()) {
			if (f instanceof CloudBookFragment) {
				return f.getView();
			}
		}
		return null;
	}

	public static GridView grid(View shelf) {
		return ((PullToRefreshGridView) shelf.findViewById(R.id.gv_bookshelf)).getRefreshableView();
	}

	static String text(BooksDetailsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String wishList() {
		return server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("wishList").toString();
	}

	@Test
	public void detailsFillStarNeedsSignInAndUnboughtBookOpensPayPage() throws Exception {
		ActivityController<BooksDetailsActivity> c = Robolectric.buildActivity(BooksDetailsActivity.class, new Intent().putExtra("bookId", "1")).setup();
		BooksDetailsActivity a = c.get();
		waitFor(() -> text(a, R.id.tv_bookdetail_title).equals("长夜行舟"));
		assertEquals("林远", text(a, R.id.tv_book_author));
		assertEquals("文学小说", text(a, R.id.tv_book_category_basic));
		assertEquals("立即购买", text(a, R.id.tv_read));
		a.findViewById(R.id.tv_collection).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// back from signing in: the details load again
		signIn();
		((TextView) a.findViewById(R.id.tv_bookdetail_title)).setText("");
		c.pause().resume();
		waitFor(() -> text(a, R.id.tv_bookdetail_title).length() > 0);
		a.findViewById(R.id.iv_has_collected).performClick();
		waitFor(() -> wishList().contains("\"1\""));
		a.findViewById(R.id.iv_has_collected).performClick();
		waitFor(() -> !wishList().contains("\"1\""));

		a.findViewById(R.id.ll_read).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
		assertTrue(pay.getDataString().endsWith("/api/buy/1?source=android&userId=1001"));
	}

	@Test
	public void freeBookDownloadsIntoTheShelfEncryptedWithItsLanguage() throws Exception {
		signIn();
		server.data.getAsJsonArray("books").get(1).getAsJsonObject().addProperty("title", "山城旧事.");
		View shelf = shelf();
		GridView grid = grid(shelf);
		BooksDetailsActivity a = download("2");
		assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, MainApplication.getInstance().mtabIndex);
		assertEquals("山城旧事", MainApplication.getInstance().getmDownloadList().getFirst().name);
		assertEquals("0", rows(true).get(0).table_isload);

		// the unpacked book is in the database, and the shelf reloads at once
		waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		Book row = rows(false).get(0);
		assertTrue(row.table_sdpath.endsWith("/book/2.epub"));
		assertEquals("docldm", FileEncryptAndDecrypt.readFileLastByte(row.table_sdpath, 6));
		assertFalse(new File(LoadFileUtils.getAppSDCardRootPath() + "2").exists());
		assertEquals("zh", LanTypeUtils.getInstance().sLanTypeMap.get("2"));
		assertEquals(View.VISIBLE, grid.getVisibility());
		ListAdapter first = grid.getAdapter();
		assertEquals(1, first.getCount());
		// ... and again 7 s after the download
		waitFor(() -> grid.getAdapter() != first);

		BooksDetailsActivity again = download("2");
		assertEquals(MainTabActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void failedDownloadDeletesTheRowAndACorruptZipLeavesItUnloaded() throws Exception {
		signIn();
		server.route("/files/book.jspx", r -> new BookServer.Reply(404, "text/plain", "gone".getBytes()));
		download("2");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载失败"));
		assertTrue(rows(true).isEmpty());

		boolean[] unzipped = {false};
		LocalBroadcastManager.getInstance(MainApplication.getContext()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				unzipped[0] = true;
			}
		}, new IntentFilter(LoadFileUtils.BROADCAST_NAME));
		server.route("/files/book.jspx", r -> new BookServer.Reply(200, "application/zip", "PK not a zip".getBytes()));
		download("2");
		waitFor(() -> unzipped[0]);
		assertEquals("0", rows(true).get(0).table_isload);
		assertFalse(loaded("241001"));
	}

	@Test
	public void bookWithoutEpubHasNothingToDownload() throws Exception {
		signIn();
		download("5");
		assertEquals(MainApplication.getContext().getString(R.string.the_book_no_reources), ShadowToast.getTextOfLatestToast());
		assertTrue(rows(true).isEmpty());
	}
}
