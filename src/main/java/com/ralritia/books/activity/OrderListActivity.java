/*
 * Order screen: the orderId and contentId extras are read once in onCreate and captured by the pay
 * button's listener. The listener opens WebViewActivity on the buy page for that book, with the
 * stored userId and the orderId added as query parameters.
 */
package com.ralritia.books.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.utils.SharePrefUtil;

/**
 * 订单页：显示订单号，通过网页支付页（附带订单号）付款
 */
public class OrderListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_list);
		final String orderId = getIntent().getStringExtra("orderId");
		final String contentId = getIntent().getStringExtra("contentId");
		((TextView) findViewById(R.id.tv_order_id)).setText(getString(R.string.order_id, orderId));
		findViewById(R.id.btn_order_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = SharePrefUtil.getString(OrderListActivity.this, "userId", "");
				String url = "https://app.bookshop.example//api/buy/{bookId}?source=android&userId=";
				// Example: contentId "42", userId "7" and orderId "A1" give
				// .../api/buy/42?source=android&userId=7&orderId=A1, with each value concatenated
				// exactly as given.
				url = url.replace("{bookId}", contentId);
				Intent intent = new Intent(OrderListActivity.this, WebViewActivity.class);
				intent.setData(Uri.parse(url + userId + "&orderId=" + orderId));
				startActivity(intent);
			}
		});
	}
}
