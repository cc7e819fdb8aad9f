/*
 * Opens each more-list screen against the test server and checks its first tile, and that a tile
 * opens its book. It also checks that asking for more past the last page gives a toast. With no
 * network, a tap must only show a toast and start nothing.
 */
package com.ralritia.books.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.module.audio.activity.AudioMoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The "more" lists (newest, specials, audio books). */
public class MoreListTest extends ServerTest {

	/**
	 * Builds and sets up the screen, then waits until its gv_more list holds size items, since the
	 * list fills after a server reply.
	 */
	private PullToRefreshAdapterViewBase<?> grid(Class<? extends BaseMoreActivity<?>> cls, final int size) throws Exception {
		final PullToRefreshAdapterViewBase<?> grid = (PullToRefreshAdapterViewBase<?>)
				Robolectric.buildActivity(cls).setup().get().findViewById(R.id.gv_more);
		waitFor(() -> count(grid) == size);
		return grid;
	}

	@Test
	public void moreListsFillAndOpenTheBookOrSayTheNetworkIsPoor() throws Exception {
		assertEquals("长夜行舟", text(adapter(grid(SpecialMoreActivity.class, 2)).getView(0, null, null), R.id.tv_more_bookname));
		assertEquals("丝路商旅", text(adapter(grid(AudioMoreActivity.class, 2)).getView(0, null, null), R.id.tv_more_bookname));
		PullToRefreshAdapterViewBase<?> grid = grid(NewReleaseMoreActivity.class, 8);
		View tile = adapter(grid).getView(0, null, grid.getRefreshableView());
		assertEquals("云上的算法", text(tile, R.id.tv_more_bookname));
		tile.findViewById(R.id.ll_more_item).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// The newest book, id 7, is the first tile; the details screen it starts is looked up on
		// the application.
		assertEquals("7", next(app, BooksDetailsActivity.class).getStringExtra("bookId"));
		pull(grid, true);
		assertEquals(app.getString(R.string.Has_been_to_the_last_page), ShadowToast.getTextOfLatestToast());

		// From here on there is no active network, so the same tile tap is refused.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tile.findViewById(R.id.ll_more_item).performClick();
		assertEquals(app.getString(R.string.no_netWork), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
