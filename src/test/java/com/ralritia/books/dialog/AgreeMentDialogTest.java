/*
 * Walks the agreement dialog shown when MainTabActivity first starts. Its two links open web
 * pages, the back key leaves it up, and declining finishes the activity. Agreeing saves
 * isAgreeMent in the preferences, so a later start shows no dialog.
 */
package com.ralritia.books.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.activity.MainTabActivity;
import com.ralritia.books.activity.WebViewActivity;
import com.ralritia.books.utils.SharePrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AgreeMentDialogTest extends ServerTest {

	/**
	 * Finds the dialog fragment by its tag and returns its dialog, or null when the activity added
	 * no such fragment.
	 */
	private static Dialog agreement(MainTabActivity main) {
		AgreeMentDialog fragment = (AgreeMentDialog) main.getFragmentManager().findFragmentByTag("AgreeMentDialog");
		return fragment == null ? null : fragment.getDialog();
	}

	@Test
	public void firstStartAsksLinksOpenPagesBackKeepsItAndAnswersReachTheListener() {
		ActivityController<MainTabActivity> first = Robolectric.buildActivity(MainTabActivity.class).setup();
		Dialog dialog = agreement(first.get());
		TextView content = (TextView) dialog.findViewById(R.id.tx_agreement_content);
		Spanned text = (Spanned) content.getText();
		// Exactly two spans in the text are clickable.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, links.length);
		for (ClickableSpan link : links) {
			link.onClick(content);
			Intent page = next(first.get(), WebViewActivity.class);
			String title = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
			assertEquals(title, page.getStringExtra("title"));
			// The span's text is the page title. The privacy title maps to the privacy address,
			// and any other title to the service address.
			assertEquals(first.get().getString(title.equals(first.get().getString(R.string.title_privacy_policy))
					? R.string.url_privacy_policy : R.string.url_service), page.getDataString());
		}

		// A full back press, down then up, still leaves the dialog showing.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());

		// 不同意：退出
		dialog.findViewById(R.id.btn_disagree).performClick();
		assertTrue(first.get().isFinishing());
		// The declined activity is destroyed and the main looper drained before the second start.
		// Since isAgreeMent was never set, the dialog appears again.
		first.destroy();
		shadowOf(Looper.getMainLooper()).idle();

		// 再次启动仍然询问；同意：记住并关闭，下次启动不再询问
		MainTabActivity second = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		dialog = agreement(second);
		dialog.findViewById(R.id.btn_agree).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(SharePrefUtil.getBoolean(second, "isAgreeMent", false));
		// Runs the dismissal's pending transaction so the fragment is gone before the lookup.
		second.getFragmentManager().executePendingTransactions();
		assertNull(second.getFragmentManager().findFragmentByTag("AgreeMentDialog"));
		assertNull(agreement(Robolectric.buildActivity(MainTabActivity.class).setup().get()));
	}
}
