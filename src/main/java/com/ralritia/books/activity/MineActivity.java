/*
 * Account screen: onCreate binds the views and the two entry buttons. onResume refreshes the
 * decrypted stored username and the balance, which is fetched for the stored userId and set only
 * on success. onClick routes the wishlist and coupons buttons to their screens.
 */
package com.ralritia.books.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.module.util.TBNetworkUtils;
import com.ralritia.books.utils.DES3Utils;
import com.ralritia.books.utils.SharePrefUtil;

/**
 * 账户标签页：用户名、余额，我的收藏和我的优惠券入口（登录后才能进入）
 */
public class MineActivity extends Activity implements View.OnClickListener {
	private TextView tv_mine_name;
	private TextView tv_mine_balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine);
		tv_mine_name = (TextView) findViewById(R.id.tv_mine_name);
		tv_mine_balance = (TextView) findViewById(R.id.tv_mine_balance);
		findViewById(R.id.btn_mine_wishlist).setOnClickListener(this);
		findViewById(R.id.btn_mine_coupons).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Done in onResume rather than onCreate, so a name or balance changed elsewhere shows when
		// the user returns.
		super.onResume();
		// 用户名以3DES加密保存
		tv_mine_name.setText(DES3Utils.tripleDecryptVL(SharePrefUtil.getString(this, "username", "")));
		// Only a success callback is given, so on failure the balance keeps its previous text.
		// Without a stored userId an empty string is sent.
		TBNetworkUtils.getBalance(SharePrefUtil.getString(this, "userId", ""), new TBNetworkUtils.GetBalanceListener() {
			@Override
			public void onSuccess(String account) {
				tv_mine_balance.setText(getString(R.string.mine_balance, account));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_mine_wishlist) {
			startActivity(new Intent(this, MyWishListActivity.class));
		} else if (v.getId() == R.id.btn_mine_coupons) {
			Intent intent = new Intent(this, MyCouponsActivity.class);
			intent.putExtra("isMineCoupon", true);
			startActivity(intent);
		}
	}
}
