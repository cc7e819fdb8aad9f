/*
 * Tests the cloud-book shelf fragment built from rows in the download database. It covers
 * downloaded books showing their type badge, opening in FBReader or MuPDF from a decrypted copy,
 * and deletion by long press. It also covers end dates that expire a book or get refreshed, files
 * no reader can open, and the empty view when signed out. Rows come either from real downloads
 * through the test server or from the row helpers writing the book table directly.
 */
package com.ralritia.books.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.download.db.DatabaseConnection;
import com.ralritia.books.download.entity.Book;
import com.ralritia.books.download.utils.LanTypeUtils;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ConcurrentModificationException;

public class CloudBookFragmentTest extends ServerTest {

	/**
	 * Reads the file the reader was given, from the readpath extra or else the intent's data path,
	 * and returns its first n characters. ISO-8859-1 maps each byte to one character, so "PK" and
	 * "%PDF" check the leading bytes of a zip-based epub and of a PDF.
	 */
	static String head(Intent reader, int n) throws Exception {
		return new String(Files.readAllBytes(new File(reader.getStringExtra("readpath") != null
				? reader.getStringExtra("readpath") : reader.getData().getPath()).toPath()), "ISO-8859-1").substring(0, n);
	}

	@Test
	public void downloadedBooksShowAndOpenInTheirReaderUntilDeleted() throws Exception {
		signIn("1001", null);
		server.data.getAsJsonArray("books").get(5).getAsJsonObject().addProperty("price", "0.00");
		download("2");
		// The content id joins book id, type and user id, as the row helper does: 2, 4 and 1001
		// give 241001, the epub. Book 6 of type 2 gives 621001, the PDF.
		waitFor(() -> loaded("241001"));
		download("6");
		waitFor(() -> loaded("621001"));
		// Keeps the first row's file path so its removal can be checked after deletion.
		String file = rows(false).get(0).table_sdpath;

		GridView grid = grid(shelf(CloudBookFragment.class));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(R.drawable.thatbooks_type_epub, shadowOf(grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_booktype).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.thatbooks_type_pdf, shadowOf(grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_booktype).getBackground()).getCreatedFromResId());

		Intent read = next(tap(grid, 0), FBReader.class);
		assertEquals("241001", read.getStringExtra("bookId"));
		assertEquals("zh", read.getStringExtra("lanTypeX"));
		assertEquals("PK", head(read, 2));
		// opened again, the book's decrypted copy is written over, not added to
		next(tap(grid, 0), FBReader.class);
		assertEquals(1, new File(MainApplication.getContext().getFilesDir(), "books").list().length);
		// the server's thread may be adding an event while this reads them: read again then
		waitFor(() -> {
			try {
				return server.data.getAsJsonArray("events").toString().contains("\"event\":\"readBook\",\"id\":\"2\"");
			} catch (ConcurrentModificationException e) {
				return false;
			}
		});
		Intent pdf = next(tap(grid, 1), MuPDFActivity.class);
		assertEquals("%PDF", head(pdf, 4));

		// Long-pressing the first book and confirming removes its row, its file and book 2's entry
		// in the language-type map.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> rows(true).size() == 1);
		assertFalse(new File(file).exists());
		assertFalse(LanTypeUtils.getInstance().sLanTypeMap.containsKey("2"));
	}

	/**
	 * Writes an epub row (type 4) whose file does not exist, so opening it can only report the
	 * missing file.
	 */
	private static void row(String bookId, long endDate) {
		row(bookId, endDate, "4", "/missing/" + bookId + ".epub");
	}

	private static void row(String bookId, long endDate, String type, String sdpath) {
		ContentValues v = new ContentValues();
		// Same pattern as the downloads: row("3", ...) with type 4 gives 341001.
		v.put("contentId", bookId + type + "1001");
		v.put("path", "/files/" + bookId);
		v.put("bookType", type);
		v.put("isload", "1");
		v.put("sdpath", sdpath);
		v.put("userId", "1001");
		v.put("endDate", String.valueOf(endDate));
		new DatabaseConnection(MainApplication.getContext()).insert("book", v);
	}

	@Test
	public void bookIsReadableThroughItsLastDayAndTheEndDateIsRefreshed() throws Exception {
		signIn("1001", null);
		ZoneId zone = ZoneId.of("Asia/Shanghai");
		// Midnight at the start of today in the Shanghai zone, in epoch milliseconds. A row ending
		// then is still in its last day; one ending a millisecond earlier has expired.
		long today = LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli();
		row("3", today);
		// rented on the server until 2030
		row("8", today - 1);
		GridView grid = grid(shelf(CloudBookFragment.class));
		String missing = MainApplication.getContext().getString(R.string.no_readingfile);
		tap(grid, 0);
		// Book 3 is not expired, so the tap gets as far as the file and reports it missing.
		assertEquals(missing, ShadowToast.getTextOfLatestToast());
		tap(grid, 1);
		assertEquals(MainApplication.getContext().getString(R.string.dingyue_guoqi), ShadowToast.getTextOfLatestToast());
		// the database row, then (on the same background thread) the shelf's own copy that the tap reads
		waitFor(() -> !String.valueOf(today - 1).equals(rows(false).get(1).table_endDate)
				&& !String.valueOf(today - 1).equals(((Book) grid.getAdapter().getItem(1)).table_endDate));
		// Once both the row and the adapter's item hold a new end date, the same tap passes the
		// date check and reports the missing file instead of expiry.
		tap(grid, 1);
		assertEquals(missing, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBookThatCannotBeOpenedOpensNothingAndLeavesTheShelfTappable() throws Exception {
		signIn("1001", null);
		File dir = MainApplication.getContext().getFilesDir();
		File audio = new File(dir, "5.wav");
		Files.write(audio.toPath(), "not a book".getBytes());
		File empty = new File(dir, "3.epub");
		empty.createNewFile();
		// 86400000 ms is 24 hours ahead, so neither row is expired.
		long tomorrow = System.currentTimeMillis() + 86400000L;
		// a type no reader opens, then a broken (empty) download
		row("5", tomorrow, "3", audio.getPath());
		row("3", tomorrow, "4", empty.getPath());
		GridView grid = grid(shelf(CloudBookFragment.class));
		tap(grid, 0);
		Activity shelf = tap(grid, 1);
		// Neither tap starts a reader; the last toast is the missing-file one for the empty epub.
		assertEquals(MainApplication.getContext().getString(R.string.no_readingfile), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}

	@Test
	public void signedOutShelfShowsTheEmptyView() {
		// With no one signed in, the empty-state root shows and the grid is hidden.
		View shelf = shelf(CloudBookFragment.class);
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.rl_root).getVisibility());
		assertEquals(View.GONE, shelf.findViewById(R.id.gv_bookshelf).getVisibility());
	}
}
