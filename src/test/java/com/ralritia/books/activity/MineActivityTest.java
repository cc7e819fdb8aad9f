/*
 * Checks the account tab and the screens it opens, for a user signed in before each test. It
 * covers the name and balance shown, the wish-list and coupon screens, and a coupon opening its
 * page. It also covers the wish list loading ten items a page, ending with a last-page toast and
 * starting again from page one after a pull.
 */
package com.ralritia.books.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.utils.DES3Utils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MineActivityTest extends ServerTest {

	@Before
	public void signedInAsAlice() {
		// User 1001 is signed in without a token. The name is stored encrypted but is expected on
		// screen as plain text, and the currency is set so the balance can be formatted.
		signIn("1001", null);
		Context c = MainApplication.getContext();
		SharePrefUtil.saveString(c, "username", DES3Utils.tripleEncryptVL("alice"));
		SharePrefUtil.saveString(c, "current_currency", "CNY");
	}

	@Test
	public void accountTabShowsNameAndBalanceAndOpensWishListAndMyCoupons() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.btn_Accunt).performClick();
		assertEquals(MainTabActivity.TAB_ACCOUNT, main.getTabHost().getCurrentTabTag());
		final MineActivity mine = Robolectric.buildActivity(MineActivity.class, tab(main, MainTabActivity.TAB_ACCOUNT)).setup().get();
		assertEquals("alice", text(mine, R.id.tv_mine_name));
		// The balance comes from a server reply after the screen is built, so the test waits for
		// its text.
		waitFor(() -> "余额：50.00".equals(text(mine, R.id.tv_mine_balance)));

		mine.findViewById(R.id.btn_mine_wishlist).performClick();
		next(mine, MyWishListActivity.class);
		mine.findViewById(R.id.btn_mine_coupons).performClick();
		Intent coupons = shadowOf(mine).getNextStartedActivity();
		MyCouponsActivity myCoupons = Robolectric.buildActivity(MyCouponsActivity.class, coupons).setup().get();
		final ListView list = (ListView) myCoupons.findViewById(R.id.lv_mycoupons);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Position 1 is the second of the two coupons, and the address of its page carries that
		// coupon's code.
		list.performItemClick(null, 1, 1);
		assertEquals(server.base + "/coupon.html?couponCode=HISTORY20", shadowOf(myCoupons).getNextStartedActivity().getDataString());
	}

	@Test
	public void wishListLoadsTenPerPageUntilTotalCountAndRefreshesFromPageOne() throws Exception {
		JsonArray wish = alice().getAsJsonArray("wishList");
		// Adds eleven ids cycling 2 to 8 and then 1 to 4 (id % 8 + 1). The list is then expected
		// to hold 12 items: ten on the first page and two on the second.
		for (int id = 1; id <= 11; id++) {
			wish.add(String.valueOf(id % 8 + 1));
		}
		MyWishListActivity activity = Robolectric.buildActivity(MyWishListActivity.class).setup().get();
		final XListView list = (XListView) activity.findViewById(R.id.my_wishlist_lv);
		waitFor(() -> count(list) == 10);

		list.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		// Lets the main-looper work posted by the footer click run before waiting for the rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> count(list) == 12);
		list.findViewById(R.id.xlistview_footer_hint_textview).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

		// 在顶部下拉后松手：从第 1 页重新加载
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to y 600 within 100 ms, starting at the top, is the pull that reloads.
		// The count going back to 10 shows the rows were replaced, not appended.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> count(list) == 10);
	}
}
