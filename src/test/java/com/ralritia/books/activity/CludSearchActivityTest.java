/*
 * Exercises the shelf search screen, which lists server books for a category id and narrows them
 * by a typed word, and its per-row tick box that starts a download. The fields a and list hold the
 * screen from the latest open call, so search and title act on that screen. The ischeck preference
 * decides whether a tick downloads at once or first asks in a dialog; tests that leave it unset
 * get the dialog.
 */
package com.ralritia.books.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.utils.SharePrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CludSearchActivityTest extends ServerTest {

	private CludSearchActivity a;
	private ListView list;

	/** Opens the shelf search on a category and waits for its list. */
	private void open(String catId) throws Exception {
		a = Robolectric.buildActivity(CludSearchActivity.class, new Intent().putExtra("catId", catId)).setup().get();
		list = (ListView) a.findViewById(R.id.clude_listView);
		// The list is filled only after the category reply arrives, so a non-null adapter marks
		// the first load.
		waitFor(() -> list.getAdapter() != null);
	}

	/** Searches the shelf for a word and returns the first row's tick box. */
	private CheckBox search(String catId, String word) throws Exception {
		open(catId);
		EditText et = (EditText) a.findViewById(R.id.bookshelf_et_search);
		et.setText(word);
		// onEditorAction with the search action follows the keyboard's search key. The wait for
		// exactly one row assumes the word matches a single book in that category.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The row is built from the adapter with no convertView, so the returned tick box belongs
		// to row 0 but is not attached to the list.
		return (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_download);
	}

	private String title(int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.textView_title);
	}

	@Test
	public void categoryAndWordListBooksAndATickDownloadsOnce() throws Exception {
		signIn("1001", null);
		// With ischeck true, a tick downloads without asking.
		SharePrefUtil.saveBoolean(MainApplication.getContext(), "ischeck", true);
		open("2");
		// Category 2 holds two books, with 大运河两千年 first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("大运河两千年", title(0));

		CheckBox tick = search("1", "山城");
		assertEquals("山城旧事", title(0));
		// The first tick downloads. After the book is loaded, a second tick only toasts that it is
		// already downloaded, leaves the box ticked and adds no second row.
		tick.performClick();
		waitFor(() -> loaded("241001"));
		tick.performClick();
		assertTrue(tick.isChecked());
		assertEquals(a.getString(R.string.You_have_to_download_the_book), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(true).size());

		// Back is sent through onKeyDown, so the screen returns to LocalAndCloudBookActivity and
		// finishes.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(a, LocalAndCloudBookActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void onAMobileNetworkATickAsksFirst() throws Exception {
		signIn("1001", null);
		CheckBox tick = search("1", "山城");
		tick.performClick();
		// Without ischeck the tick raises a dialog, and its positive button starts the download.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> loaded("241001"));
	}

	@Test
	public void wordWithoutMatchesEmptiesTheList() throws Exception {
		search("1", "山城");
		EditText et = (EditText) a.findViewById(R.id.bookshelf_et_search);
		et.setText("没有这本书");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A word with no match empties the list instead of keeping the earlier row.
		waitFor(() -> count(list) == 0);
	}

	@Test
	public void aRecycledRowShowsAndDownloadsOnlyItsOwnBook() throws Exception {
		signIn("1001", null);
		SharePrefUtil.saveBoolean(MainApplication.getContext(), "ischeck", true);
		open("1");
		// Row 1 is built and its book downloaded. The same view is then passed back as convertView
		// for position 0, as the list does when scrolling.
		View row = list.getAdapter().getView(1, null, list);
		CheckBox tick = (CheckBox) row.findViewById(R.id.cb_download);
		tick.performClick();
		waitFor(() -> loaded("241001"));

		// the row scrolls to a book not downloaded, on a network that asks first
		SharePrefUtil.saveBoolean(MainApplication.getContext(), "ischeck", false);
		list.getAdapter().getView(0, row, list);
		// The recycled box must show position 0's own unticked state. A tick with ischeck false
		// must only raise the dialog, so no toast appears.
		assertFalse(tick.isChecked());
		ShadowToast.reset();
		tick.performClick();
		// it only asks: no download of the row's earlier book starts
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
