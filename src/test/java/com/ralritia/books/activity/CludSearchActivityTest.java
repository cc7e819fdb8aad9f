package com.ralritia.books.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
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

	/** Searches the shelf for a word and returns the first row's tick box. */
	private CheckBox search(String catId, String word) throws Exception {
		a = Robolectric.buildActivity(CludSearchActivity.class, new Intent().putExtra("catId", catId)).setup().get();
		list = (ListView) a.findViewById(R.id.clude_listView);
		waitFor(() -> list.getAdapter() != null);
		EditText et = (EditText) a.findViewById(R.id.bookshelf_et_search);
		et.setText(word);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> list.getAdapter().getCount() == 1);
		return (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_download);
	}

	private String title(int position) {
		return text(list.getAdapter().getView(position, null, list), R.id.textView_title);
	}

	@Test
	public void categoryAndWordListBooksAndATickDownloadsOnce() throws Exception {
		signIn("1001", null);
		SharePrefUtil.saveBoolean(MainApplication.getContext(), "ischeck", true);
		a = Robolectric.buildActivity(CludSearchActivity.class, new Intent().putExtra("catId", "2")).setup().get();
		list = (ListView) a.findViewById(R.id.clude_listView);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("大运河两千年", title(0));

		CheckBox tick = search("1", "山城");
		assertEquals("山城旧事", title(0));
		tick.performClick();
		waitFor(() -> loaded("241001"));
		tick.performClick();
		assertTrue(tick.isChecked());
		assertEquals(a.getString(R.string.You_have_to_download_the_book), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(true).size());

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(a, LocalAndCloudBookActivity.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void onAMobileNetworkATickAsksFirst() throws Exception {
		signIn("1001", null);
		CheckBox tick = search("1", "山城");
		tick.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> loaded("241001"));
	}

	@Test
	public void wordWithoutMatchesEmptiesTheList() throws Exception {
		search("1", "山城");
		EditText et = (EditText) a.findViewById(R.id.bookshelf_et_search);
		et.setText("没有这本书");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> count(list) == 0);
	}
}
