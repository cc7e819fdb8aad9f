/*
 * Tests the purchased-audio shelf fragment against the test server that ServerTest provides. The
 * first test adds extra purchases, signs in, and uses pull gestures to check paging, a failed
 * request and a refresh. The second test checks the empty view shown when nobody is signed in. The
 * paging checks depend on the order of the pulls, because each pull-up acts on the pages already
 * loaded.
 */
package com.ralritia.books.module.audio.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralritia.books.R;
import com.ralritia.books.ServerTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AudioBuyFragmentTest extends ServerTest {

	@Test
	public void signedInGridLoadsTwelvePerPageUntilTotalCount() throws Exception {
		// twelve copies of audio book 4 make thirteen audio purchases
		String[] ids = new String[12];
		for (int i = 0; i < 12; i++) {
			// Copies the fourth entry of the server's book list (index 3), so each new book keeps
			// every field of that book except the id and title set below.
			JsonObject b = server.data.getAsJsonArray("books").get(3).getAsJsonObject().deepCopy();
			b.addProperty("id", ids[i] = "40" + i);
			b.addProperty("title", "有声书" + i);
			server.data.getAsJsonArray("books").add(b);
		}
		// Gives 13 purchases in all, so at twelve per page the first page is full and the second
		// page holds a single book.
		buy(ids);
		signIn("1001", "t");
		final PullToRefreshGridView gv = (PullToRefreshGridView) shelf(AudioBuyFragment.class).findViewById(R.id.gv_bookshelf);
		final GridView grid = gv.getRefreshableView();
		// Waits until exactly the page size has arrived, which means only page one has loaded.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		// newest purchase first
		assertEquals("有声书11", text(grid.getAdapter().getView(0, null, grid), R.id.tv_audio_buy_title));

		// page 2 fails once; the next pull asks for page 2 again
		failOnce("/interface/bookshelf.jspx");
		// Passing true pulls from the end, which asks for the next page; the failed request shows
		// up only as the access_error toast.
		pull(gv, true);
		waitFor(() -> gv.getContext().getString(R.string.access_error).equals(ShadowToast.getTextOfLatestToast()));
		pull(gv, true);
		waitFor(() -> grid.getAdapter().getCount() == 13);
		// With 13 of 13 loaded, this is asserted at once without waitFor, so the last-page toast
		// must be shown before the pull returns.
		pull(gv, true);
		assertEquals(gv.getContext().getString(R.string.Has_been_to_the_last_page), ShadowToast.getTextOfLatestToast());

		// Passing false pulls from the top, which reloads from page one, so the count falls from
		// 13 back to 12.
		pull(gv, false);
		waitFor(() -> grid.getAdapter().getCount() == 12);
	}

	@Test
	public void signedOutShowsTheEmptyView() {
		// No signIn runs here, so the fragment has no user to load purchases for.
		View page = shelf(AudioBuyFragment.class);
		assertEquals(View.GONE, page.findViewById(R.id.gv_bookshelf).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_root).getVisibility());
	}
}
