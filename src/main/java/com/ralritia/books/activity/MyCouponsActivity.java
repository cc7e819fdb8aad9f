/*
 * Shows the user's coupons in one of two modes set by the launching intent. In the browse mode,
 * tapping a row opens its URL in WebViewActivity. In the choose mode, a confirm bar is shown and
 * the picked coupon is returned to the caller. onCreate reads intent extras and saved preferences,
 * initview wires the views and then calls initdata, and initdata posts the request whose
 * successful reply ParsezhekouData turns into the adapter. onClick reads the adapter's selection
 * map and copies the chosen row from couponslist, so both must come from the same parsed response.
 */
package com.ralritia.books.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritia.books.R;
import com.ralritia.books.adapter.MineCouponsAdapter;
import com.ralritia.books.base.BaseActivity;
import com.ralritia.books.bean.MineCoupons;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;

/** 我的优惠卷Activity
 */
public class MyCouponsActivity extends BaseActivity implements View.OnClickListener {

	private TextView textView1;
	/**
	 * True for browsing the user's own coupons and false for choosing one; it is read from the
	 * "isMineCoupon" extra, which falls back to this field's default of false.
	 */
	private boolean isMineCoupons;
	private RelativeLayout rl_float_bar;
	private ListView lv_mycoupons;
	private MineCouponsAdapter minecouponsadapter;
	private ImageView iv_coupons_return;
	private String userId;
	private String _site_key;
	private String curLanguage;
	private MineCoupons minecoupons;
	private List<MineCoupons.Coupons> couponslist;
	private String current_currency;
	private String contentId;
	private Button btn_ok_return;
	/**
	 * Row index to preselect, taken from the launch extra of the same name (0 if absent); the
	 * confirmed row's index is sent back under the same key.
	 */
	private int shippingMethodCount;

	/** 日志标记位  */
	private String TAG = MyCouponsActivity.class.getSimpleName();
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setConView(R.layout.activity_mycoupons, R.layout.activity_mycoupons_ar);
		Intent intent = getIntent();
		mContext = this;
		contentId = intent.getStringExtra("contentId");
		isMineCoupons = intent.getBooleanExtra("isMineCoupon", isMineCoupons);
		userId = SharePrefUtil.getString(this, "userId", "");
		_site_key = SharePrefUtil.getString(this, "_site_key", "");
		curLanguage = SharePrefUtil.getString(this, "curLanguage", "");
		current_currency = SharePrefUtil.getString(this, "current_currency", "");
		shippingMethodCount = getIntent().getIntExtra("shippingMethodCount", 0);
		initview();
	}

	private void initview() {
		textView1 = (TextView) findViewById(R.id.textView1);
		// Only the browse mode replaces the layout's title text.
		if(isMineCoupons){
			textView1.setText(getString(R.string.mine_my_coupons));
		}
		rl_float_bar = (RelativeLayout) findViewById(R.id.rl_float_bar);
		lv_mycoupons = (ListView) findViewById(R.id.lv_mycoupons);
		//条目监听
		lv_mycoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// In the choose mode this listener stays in place after loading; in the browse
				// mode ParsezhekouData replaces it with one that also skips a null item.
				if (isMineCoupons) {
					MineCoupons.Coupons mCoupon = (MineCoupons.Coupons) minecouponsadapter.getItem(position);
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.setData(Uri.parse(mCoupon.getUrl()));
					startActivity(intent);
				} else {
					String couponCode = couponslist.get(position).getCouponCode();
				}
			}
		});
		iv_coupons_return = (ImageView) findViewById(R.id.iv_coupons_return);
		iv_coupons_return.setOnClickListener(this);
		btn_ok_return = (Button) findViewById(R.id.btn_ok_return);
		btn_ok_return.setOnClickListener(this);
		//仅在选择优惠券时显示确定栏
		rl_float_bar.setVisibility(isMineCoupons?View.GONE:View.VISIBLE);
		initdata();
	}

	private void initdata() {
		RequestParams params = new RequestParams();
		String URL = "https://app.bookstore.example//api/order/showPersonCoupons.jspx?";
		// The content id is sent only when choosing a coupon; the browse mode asks without it.
		if (!isMineCoupons) {
			params.put("contentId", contentId);
		}
		params.put("curLanguage", curLanguage);
		params.put("_site_key", _site_key);
		params.put("userId", userId);
		params.put("currency", current_currency);
		HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Other success codes are ignored, which leaves the list empty.
				if (statusCode == 200) {
					String result = new String(response);
					Log.e(TAG, result);
					ParsezhekouData(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
				ToastUtil.makeText(getApplicationContext(), R.string.access_error, Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
		});
	}

	/**
	 * 解析折扣数据
	 */
	private void ParsezhekouData(String result) {
		// Bodies shorter than three characters count as empty and nothing is shown; a coupon list
		// that parses as null or empty also leaves the screen without an adapter.
		if (result != null && result.length()>=3) {
			Gson gson = new Gson();
			minecoupons = gson.fromJson(result, MineCoupons.class);
			couponslist = minecoupons.coupons;
			if (couponslist != null && couponslist.size()>0) {
				minecouponsadapter = new MineCouponsAdapter(MyCouponsActivity.this,couponslist);
				// Marks row shippingMethodCount as selected before the list is shown, when the list
				// still has that row. Confirming without tapping a row then returns that coupon.
				if (shippingMethodCount < couponslist.size()) {
					minecouponsadapter.getIsSelected().put(shippingMethodCount,true);
				}
				minecouponsadapter.setChecked(!isMineCoupons);
				lv_mycoupons.setAdapter(minecouponsadapter);
				if (isMineCoupons) {
					lv_mycoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
												long id) {
							MineCoupons.Coupons mCoupon = (MineCoupons.Coupons) minecouponsadapter.getItem(position);
							if(mCoupon!=null) {
								Intent intent = new Intent(mContext, WebViewActivity.class);
								intent.setData(Uri.parse(mCoupon.getUrl()));
								startActivity(intent);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_coupons_return:
			finish();
			break;
		case R.id.btn_ok_return:
			// With no rows loaded the button just closes without a result; with rows but nothing
			// selected it does nothing and the screen stays open.
			if (minecouponsadapter != null && minecouponsadapter.getCount() > 0) {
					Map<Integer, Boolean> isSelected = minecouponsadapter.getIsSelected();
				boolean hasSelection = isSelected.containsValue(true);
				if(hasSelection) {
					Set<Entry<Integer, Boolean>> entrySet = isSelected.entrySet();
					for (Entry<Integer, Boolean> entry : entrySet) {
						Boolean value = entry.getValue();
						if (value) {
							// The launching intent is reused as the result, so its original extras
							// go back too, with shippingMethodCount overwritten by the chosen
							// index. The coupon's price goes under "discountRate". For example,
							// with row 2 selected the caller gets shippingMethodCount 2 plus row
							// 2's code, price and description.
							Intent intent = getIntent();
							intent.putExtra("couponCode", couponslist.get(entry.getKey()).getCouponCode());
							intent.putExtra("discountRate", couponslist.get(entry.getKey()).getPrice());
							intent.putExtra("description", couponslist.get(entry.getKey()).getDescription());
							intent.putExtra("shippingMethodCount", entry.getKey());
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				}
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}
}
