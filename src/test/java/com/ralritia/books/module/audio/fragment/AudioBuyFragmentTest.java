package com.ralritia.books.module.audio.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.activity.LocalAndCloudBookActivity;
import com.ralritia.books.activity.MainTabActivity;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.server.BookServer;
import com.ralritia.books.utils.SharePrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AudioBuyFragmentTest extends ServerTest {

	/** Opens the shelf tab from the main screen and returns the audio page (page 0). */
	public static View openShelf() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainTabActivity.TAB_SHELF)).getContentAsIntent();
		FragmentActivity shelf = Robolectric.buildActivity(LocalAndCloudBookActivity.class, tab).setup().get();
		for (Fragment f : shelf.getSupportFragmentManager().getFragments()) {
			if (f instanceof AudioBuyFragment) {
				return f.getView();
			}
		}
		return null;
	}

	/** Signs alice (1001) in as LoginActivity stores her; she gets the given books as purchases besides book 4. */
	public static void signInAlice(BookServer server, String... bookIds) {
		JsonObject alice = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
		for (String id : bookIds) {
			JsonObject p = new JsonObject();
			p.addProperty("bookId", id);
			alice.getAsJsonArray("purchases").add(p);
		}
		Context app = MainApplication.getContext();
		SharePrefUtil.saveString(app, "userId", "1001");
		SharePrefUtil.saveString(app, "token", "t");
	}

	@Test
	public void signedInGridLoadsTwelvePerPageUntilTotalCount() throws Exception {
		// twelve copies of audio book 4 make thirteen audio purchases
		String[] ids = new String[12];
		for (int i = 0; i < 12; i++) {
			JsonObject b = server.data.getAsJsonArray("books").get(3).getAsJsonObject().deepCopy();
			b.addProperty("id", ids[i] = "40" + i);
			b.addProperty("title", "有声书" + i);
			server.data.getAsJsonArray("books").add(b);
		}
		signInAlice(server, ids);
		final PullToRefreshGridView gv = (PullToRefreshGridView) openShelf().findViewById(R.id.gv_bookshelf);
		final GridView grid = gv.getRefreshableView();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 12);
		// newest purchase first
		assertEquals("有声书11", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_audio_buy_title)).getText());

		PullToRefreshBase.OnRefreshListener2 pull = ReflectionHelpers.getField(gv, "mOnRefreshListener2");
		pull.onPullUpToRefresh(gv);
		waitFor(() -> grid.getAdapter().getCount() == 13);
		pull.onPullUpToRefresh(gv);
		assertEquals(gv.getContext().getString(R.string.Has_been_to_the_last_page), ShadowToast.getTextOfLatestToast());

		pull.onPullDownToRefresh(gv);
		waitFor(() -> grid.getAdapter().getCount() == 12);
	}

	@Test
	public void signedOutShowsTheEmptyView() {
		View page = openShelf();
		assertEquals(View.GONE, page.findViewById(R.id.gv_bookshelf).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_root).getVisibility());
	}
}
