/*
 * Checks the order confirmation screen: the price it shows, the two ways to lower it, and the
 * order it creates. One way is a coupon picked on MyCouponsActivity; the other is a typed discount
 * code the server checks. Results between screens are passed by hand: the intent started for a
 * result is opened as its own activity, and the result intent that screen sets is fed back with
 * receiveResult. Orders are read back from server.data, where each test expects its one order at
 * index 0.
 */
package com.ralritia.books.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.server.BookServer;
import com.ralritia.books.utils.SharePrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

public class ConfirmOrderActivityTest extends ServerTest {

	/**
	 * Every test runs as user 1001 with CNY as the current currency, which the ¥ prices asserted
	 * below assume.
	 */
	@Before
	public void signedInAsAlice() {
		signIn("1001", null);
		SharePrefUtil.saveString(MainApplication.getContext(), "current_currency", "CNY");
	}

	/**
	 * Builds the extras ConfirmOrderActivity reads: a cover URL on the test server, a fixed name,
	 * attach type 4, the book id and the price text.
	 */
	private ConfirmOrderActivity confirm(String bookId, String price) {
		Intent intent = new Intent().putExtra("coverPath", server.base + "/cover/" + bookId + ".png").putExtra("bookName", "书")
				.putExtra("attachType", "4").putExtra("contentId", bookId).putExtra("bookPrice", price);
		return Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
	}

	/**
	 * Only the first order is read, since each test places at most one successful order.
	 */
	private JsonObject order() {
		return server.data.getAsJsonArray("orders").get(0).getAsJsonObject();
	}

	@Test
	public void pickedCouponLowersPriceAndNextOpensOrderPaidOnItsWebPage() throws Exception {
		final ConfirmOrderActivity confirm = confirm("3", "25.00");
		assertEquals("¥25.00", text(confirm, R.id.tv_book_price));
		confirm.findViewById(R.id.rl_mycoupons).performClick();
		// The coupon row opens MyCouponsActivity for a result, and that request's intent is used
		// to build the coupons screen directly.
		ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();

		MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, pick.intent).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.lv_mycoupons);
		waitFor(() -> list.getChildCount() == 2);
		list.getChildAt(1).findViewById(1).performClick(); // 行 1 的勾选按钮（id 为行号）
		coupons.findViewById(R.id.btn_ok_return).performClick();
		// The result carries the code, the rate, the description, and in shippingMethodCount the
		// picked row index (1).
		Intent chosen = shadowOf(coupons).getResultIntent();
		assertEquals("HISTORY20", chosen.getStringExtra("couponCode"));
		assertEquals("20.00", chosen.getStringExtra("discountRate"));
		assertEquals("《大运河两千年》八折", chosen.getStringExtra("description"));
		assertEquals(1, chosen.getIntExtra("shippingMethodCount", -1));

		shadowOf(confirm).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
		// The rate is a percentage off: 25.00 × (1 − 0.20) = 20.00. The order then stores the
		// coupon code with that price.
		assertEquals("¥20.00", text(confirm, R.id.tv_real));
		confirm.findViewById(R.id.btn_next_step).performClick();
		waitFor(confirm::isFinishing);
		assertEquals("HISTORY20", order().get("coupon").getAsString());
		assertEquals("20.00", order().get("price").getAsString());
		// The order list gets the server's order id, and paying there opens a web page whose URL
		// carries source, user id and that order id.
		Intent orderIntent = shadowOf(confirm).getNextStartedActivity();
		assertEquals(order().get("orderId").getAsString(), orderIntent.getStringExtra("orderId"));

		OrderListActivity orderList = Robolectric.buildActivity(OrderListActivity.class, orderIntent).setup().get();
		orderList.findViewById(R.id.btn_order_pay).performClick();
		assertEquals("https://app.bookshop.example//api/buy/3?source=android&userId=1001&orderId=" + orderIntent.getStringExtra("orderId"),
				shadowOf(orderList).getNextStartedActivity().getDataString());
	}

	@Test
	public void typedDiscountCodeIsCheckedOnTheServer() throws Exception {
		final ConfirmOrderActivity confirm = confirm("3", "25.00");
		// Submitting with the code field empty is refused locally with a toast before any request.
		confirm.findViewById(R.id.rl_zhekou).performClick();
		confirm.findViewById(R.id.btn_submit_zhekou).performClick();
		assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());

		((EditText) confirm.findViewById(R.id.et_zhekouma)).setText("WELCOME10");
		confirm.findViewById(R.id.btn_submit_zhekou).performClick();
		// WELCOME10 takes 10 percent off: 25.00 × 0.90 = 22.50.
		waitFor(() -> "¥22.50".equals(text(confirm, R.id.tv_real)));
		assertEquals("全部图书九折", text(confirm, R.id.tv_coupons_code));

		((EditText) confirm.findViewById(R.id.et_zhekouma)).setText("OLD50");
		confirm.findViewById(R.id.btn_submit_zhekou).performClick();
		waitFor(() -> ShadowToast.showedToast("优惠码已过期"));
		assertEquals("¥22.50", text(confirm, R.id.tv_real));

		// 被拒或请求失败后，按钮仍可再点
		server.route("/api/order/checkCoupons.jspx", r -> new BookServer.Reply(500, "text/plain", "down".getBytes(StandardCharsets.UTF_8)));
		touch(confirm.findViewById(R.id.btn_submit_zhekou));
		waitFor(() -> ShadowToast.showedToast(confirm.getString(R.string.failes_submit_coupons)));
		assertTrue(confirm.findViewById(R.id.btn_submit_zhekou).isClickable());
	}

	@Test
	public void storedCouponRowPastTheListIsNotPreselected() throws Exception {
		// A stored row index of 5 points past the two rows, so nothing is preselected and OK keeps
		// the screen open.
		Intent intent = new Intent().putExtra("contentId", "3").putExtra("shippingMethodCount", 5);
		MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, intent).setup().get();
		final ListView list = (ListView) coupons.findViewById(R.id.lv_mycoupons);
		waitFor(() -> count(list) == 2);
		coupons.findViewById(R.id.btn_ok_return).performClick();
		assertFalse(coupons.isFinishing());
	}

	@Test
	public void choosingDiscountCodeDropsThePickedCoupon() throws Exception {
		final ConfirmOrderActivity confirm = confirm("3", "25.00");
		confirm.findViewById(R.id.rl_mycoupons).performClick();
		// A coupon result is fed in directly. Switching to the code row then drops it, so the
		// price returns to 25.00 and the order goes out with an empty coupon.
		Intent picked = new Intent().putExtra("couponCode", "HISTORY20").putExtra("discountRate", "20.00");
		shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivity(), Activity.RESULT_OK, picked);
		confirm.findViewById(R.id.rl_zhekou).performClick();
		assertEquals("¥25.00", text(confirm, R.id.tv_real));
		confirm.findViewById(R.id.btn_next_step).performClick();
		waitFor(confirm::isFinishing);
		assertEquals("", order().get("coupon").getAsString());
		assertEquals("25.00", order().get("price").getAsString());
	}

	@Test
	public void failedOrderKeepsScreenAndServerFailureShowsToast() throws Exception {
		final ConfirmOrderActivity confirm = confirm("1", "12.00"); // 已购买：回复 "failed"
		confirm.findViewById(R.id.btn_next_step).performClick();
		// Idles the main looper for about one second (20 × 50 ms) so a reply can arrive; the
		// screen must then stay open and start nothing.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(confirm.isFinishing());
		assertNull(shadowOf(confirm).getNextStartedActivity());

		// A 500 from the order endpoint shows the failure toast and also keeps the screen open.
		server.route("/interface/eBookBuildOrder.jspx", r -> new BookServer.Reply(500, "text/plain", "down".getBytes(StandardCharsets.UTF_8)));
		confirm.findViewById(R.id.btn_next_step).performClick();
		waitFor(() -> ShadowToast.showedToast("创建订单失败"));
		assertFalse(confirm.isFinishing());
	}
}
