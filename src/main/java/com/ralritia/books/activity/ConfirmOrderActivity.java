/*
 * Confirms the purchase of one book. It shows the cover, title and price passed in the launching
 * intent, and lets the user apply a coupon either by typing a code that the server checks or by
 * picking one in MyCouponsActivity. The typed code in zhekouId and the picked code in mycoupons
 * are kept apart until builderOrder, which sends the typed one if it is present. A reply for a
 * price above zero opens OrderListActivity with the order id, and any reply that is not a failure
 * finishes this screen. Views must be bound in initViewAndEvent before initConfigData fills them.
 */
package com.ralritia.books.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralritia.books.R;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.BaseActivity;
import com.ralritia.books.bean.BookCouponsData;
import com.ralritia.books.bean.BuilderOrder;
import com.ralritia.books.module.util.TBUtils;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_bookcover;
    private TextView tv_book_name;
    private TextView tv_book_price;
    /**
     * Loads the cover image and shows common_book_background until the load completes.
     */
    private BitmapUtils utils;
    private Button btn_cancel;
    private Button btn_next_step;
    private Button btn_submit_zhekou;
    private EditText et_zhekouma;
    private LinearLayout rl_mycoupons;
    private LinearLayout rl_zhekou;
    private String coverPath;
    private String bookName;
    private String contentId;
    private String bookPrice;
    private String attachType;
    private String userId;
    private String _site_key;
    private String curLanguage;
    private String couponCode;
    private String description;
    private String discountRate;
    /**
     * The coupon code actually sent with the order. It is set from the picker result, overwritten
     * by a typed code in builderOrder, and cleared when code entry is chosen.
     */
    private String mycoupons;
    /**
     * Holds the code that was in et_zhekouma when the submit button was pressed; it is stored
     * before the server has checked it.
     */
    private String zhekouId;
    private String current_currency;
    private BuilderOrder builderorder;
    /**
     * The last coupon-check reply. getInfomation assigns it before ParsezhekouData reads its price
     * and description.
     */
    private BookCouponsData couponsdata;
    /**
     * Guards against duplicate order posts; both order callbacks set it back to true.
     */
    private boolean canClick = true;
    private RelativeLayout rl_yanzheng;
    private TextView tv_real;
    private TextView tv_offer;
    private TextView tv_coupons_des;
    private TextView tv_coupons_code;

    private Intent intentData;
    private Typeface timeFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, since Android only accepts window features before the
        // content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_create_ar);
        initViewAndEvent();

        initConfigData();
    }

    private void initViewAndEvent() {
        utils = new BitmapUtils(this);
        utils.configDefaultLoadingImage(R.drawable.common_book_background);
        // Loaded from the app assets and applied to the three price labels, so amounts render in
        // that font.
        timeFace = Typeface.createFromAsset(getAssets(), "fonts/times.ttf");

        iv_bookcover = (ImageView) findViewById(R.id.iv_bookcover);
        tv_book_name = (TextView) findViewById(R.id.tv_book_name);
        tv_book_price = (TextView) findViewById(R.id.tv_book_price);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_next_step = (Button) findViewById(R.id.btn_next_step);
        btn_submit_zhekou = (Button) findViewById(R.id.btn_submit_zhekou);
        et_zhekouma = (EditText) findViewById(R.id.et_zhekouma);
        rl_mycoupons = (LinearLayout) findViewById(R.id.rl_mycoupons);
        rl_zhekou = (LinearLayout) findViewById(R.id.rl_zhekou);
        rl_yanzheng = (RelativeLayout) findViewById(R.id.rl_yanzheng);

        tv_real = (TextView) findViewById(R.id.tv_real);
        tv_offer = (TextView) findViewById(R.id.tv_offer);
        tv_coupons_des = (TextView) findViewById(R.id.tv_coupons_des);
        tv_coupons_code = (TextView) findViewById(R.id.tv_coupons_code);

        tv_real.setTypeface(timeFace);
        tv_offer.setTypeface(timeFace);
        tv_book_price.setTypeface(timeFace);

        btn_cancel.setOnClickListener(this);
        btn_next_step.setOnClickListener(this);
        btn_submit_zhekou.setOnClickListener(this);
        rl_mycoupons.setOnClickListener(this);
        rl_zhekou.setOnClickListener(this);

    }

    /**
     * Reads identity and currency from shared preferences and the book details from the intent
     * extras; bookPrice stays null when the intent lacks that extra.
     */
    private void initConfigData() {
        intentData = getIntent();
        userId = SharePrefUtil.getString(ConfirmOrderActivity.this, "userId", "");
        _site_key = SharePrefUtil.getString(ConfirmOrderActivity.this, "_site_key", "");
        curLanguage = SharePrefUtil.getString(ConfirmOrderActivity.this, "curLanguage", "");
        current_currency = SharePrefUtil.getString(ConfirmOrderActivity.this, "current_currency", "");// 当前货币
        coverPath = intentData.getStringExtra("coverPath");
        bookName = intentData.getStringExtra("bookName");
        attachType = intentData.getStringExtra("attachType");
        contentId = intentData.getStringExtra("contentId");
        tv_book_name.setText(CommonUtil.isStringEmpty(bookName));
        utils.display(iv_bookcover, CommonUtil.isStringEmpty(coverPath));

        if (intentData.hasExtra("bookPrice")) {
            bookPrice = intentData.getStringExtra("bookPrice");
            // tv_real starts as the bare price with no currency sign; later updates add the sign.
            tv_real.setText(bookPrice);
        }
        // USD and CNY put a symbol before the amount, so USD gives "$" followed by the price text;
        // any other currency code is appended after the amount instead.
        if ("USD".equals(current_currency)) {
            tv_book_price.setText("$" + (CommonUtil.isStringEmpty(bookPrice)));
        } else if ("CNY".equals(current_currency)) {
            tv_book_price.setText("¥" + (CommonUtil.isStringEmpty(bookPrice)));
        } else {
            tv_book_price.setText((CommonUtil.isStringEmpty(bookPrice)) + current_currency);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            finish();
        } else if (id == R.id.btn_next_step) {
            if (canClick) {
                // blocks repeated taps until the order request returns
                canClick = false;
                builderOrder();
            }
        } else if (id == R.id.btn_submit_zhekou) {
            // A non-empty trimmed code is the only local check; the server validates the code
            // itself in getInfomation.
            zhekouId = et_zhekouma.getText().toString().trim();
            if (zhekouId.length() > 0) {
                getInfomation(zhekouId, contentId);
                // Stays unclickable until the coupon check returns.
                btn_submit_zhekou.setClickable(false);
            } else {
                ToastUtil.makeText(ConfirmOrderActivity.this, R.string.please_input_coupons, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.rl_mycoupons) {
            // Choosing the coupon list hides code entry and clears zhekouId, so builderOrder will
            // not let an earlier typed code replace the coupon picked there.
            rl_yanzheng.setVisibility(View.GONE);
            tv_coupons_code.setText("");
            zhekouId = "";
            Intent intent = new Intent(ConfirmOrderActivity.this, MyCouponsActivity.class);
            intent.putExtra("attachType", attachType);
            intent.putExtra("contentId", contentId);
            intent.putExtra("coverPath", coverPath);
            intent.putExtra("bookName", bookName);
            intent.putExtra("bookPrice", bookPrice);
            // Request code 3333 identifies this result in onActivityResult.
            startActivityForResult(intent, 3333);
        } else if (id == R.id.rl_zhekou) {
            rl_yanzheng.setVisibility(View.VISIBLE);
            tv_coupons_des.setText("");
            // Switching to code entry resets the shown discount, drops the picked coupon and shows
            // the original price from the launching intent again.
            tv_offer.setText("0");
            if ("USD".equals(current_currency)) {
                tv_real.setText("$" +(CommonUtil.isStringEmpty(getIntent().getStringExtra("bookPrice"))));
            } else if ("CNY".equals(current_currency)) {
                tv_real.setText("¥" + (CommonUtil.isStringEmpty(getIntent().getStringExtra("bookPrice"))));
            } else {
                tv_real.setText((CommonUtil.isStringEmpty(getIntent().getStringExtra("bookPrice"))) + current_currency);
            }
            // With mycoupons empty, the order carries only a typed code, or an empty coupons field
            // if no code was submitted.
            mycoupons = "";
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 3333 that carries data is used; a cancelled picker leaves
        // the current coupon state untouched.
        if (resultCode == RESULT_OK && requestCode == 3333) {
            if (data != null) {
                // 获取我的代金券的码
                if (data.hasExtra("couponCode")) {
                    // The picked code becomes the coupon sent by builderOrder, unless a typed code
                    // is present when the order is placed.
                    couponCode = data.getStringExtra("couponCode");
                    mycoupons = couponCode;
                }
                // 获取优惠券
                description = data.getStringExtra("description");
                // An empty description keeps whatever text is already shown.
                if (!TextUtils.isEmpty(description)) {
                    tv_coupons_des.setText(CommonUtil.isStringEmpty(description));
                }

                if (data.hasExtra("discountRate")) {
                    // 获取折扣率
                    discountRate = data.getStringExtra("discountRate");
                    // The returned discountRate is shown as the payable amount, with the same
                    // currency formatting as the price label; the plain setText just below is
                    // replaced at once by one of the branches that follow it.
                    if (!TextUtils.isEmpty(discountRate)) {
                        tv_real.setText(discountRate);
                        if ("USD".equals(current_currency)) {
                            tv_real.setText("$" + discountRate);
                        } else if ("CNY".equals(current_currency)) {
                            tv_real.setText("¥" + discountRate);
                        } else {
                            tv_real.setText(discountRate + current_currency);
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the order with the chosen coupon, and a non-empty typed code takes precedence over a
     * picked one. For example, picking coupon A and then typing and submitting B sends B, while
     * typing B and then picking A sends A, because picking clears zhekouId.
     */
    private void builderOrder() {
        if (!TextUtils.isEmpty(zhekouId)) {
            mycoupons = zhekouId;
        }
        String URL = "https://app.bookstore.example//interface/eBookBuildOrder.jspx";
        RequestParams params = new RequestParams();
        params.put("curLanguage", curLanguage);
        params.put("_site_key", _site_key);
        params.put("contentId", contentId);
        params.put("userId", userId);
        params.put("coupons", mycoupons);
        params.put("currency", current_currency);
        params.put("attachType", attachType);

        HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Reset before parsing, so the user can try again even if the reply reports a
                // failure.
                canClick = true;
                if (statusCode == 200) {
                    String result = new String(response);
                    ParseData(result);
                } else {
                    ToastUtil.makeText(getApplicationContext(), getString(R.string.caeate_order_faild), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                canClick = true;
                ToastUtil.makeText(getApplicationContext(), R.string.caeate_order_faild, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        });
    }

    /**
     * 获取折扣信息
     */
    private void getInfomation(String zhekouId, String bookId) {
        // Uses the xUtils client rather than HttpClientUtils, and TBUtils adds the shared common
        // parameters to the body.
        com.lidroid.xutils.http.RequestParams requesstparams = new com.lidroid.xutils.http.RequestParams();
        requesstparams.addBodyParameter("_site_key", _site_key);
        requesstparams.addBodyParameter("curLanguage", curLanguage);
        requesstparams.addBodyParameter("contentId", bookId);
        requesstparams.addBodyParameter("coupons", zhekouId);
        requesstparams.addBodyParameter("currency", current_currency);
        requesstparams.addBodyParameter("tversion", HttpClientUtils.tversion);
        TBUtils.addCommonParameter(requesstparams);

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, HttpClientUtils.toServer("https://app.bookstore.example//api/order/checkCoupons.jspx?"), requesstparams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Any reply, a rejection too, lets the user try another code.
                btn_submit_zhekou.setClickable(true);
                String result = responseInfo.result;
                if (result != null && result.length() > 0) {
                    couponsdata = new Gson().fromJson(result, BookCouponsData.class);
                    // A code of "0" means the server rejected the coupon, and its message is
                    // shown; any other code is treated as acceptance and updates the price.
                    if (couponsdata.getCode().equals("0")) {
                        ToastUtil.makeText(MainApplication.getContext(), couponsdata.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        ParsezhekouData(result);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                btn_submit_zhekou.setClickable(true);
                ToastUtil.makeText(getBaseContext(), R.string.failes_submit_coupons, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Replies under three characters are ignored and leave the screen open; a "failed" code also
     * returns early without finishing.
     */
    private void ParseData(String result) {
        if (result != null && result.length() >= 3) {
            Gson gson = new Gson();
            builderorder = gson.fromJson(result, BuilderOrder.class);
            String code = builderorder.code;
            if ("failed".equals(code)) {
                return;
            }
            // bookPrice must parse as a float. A price of "0" only finishes this screen, while
            // "9.99" first opens OrderListActivity with the new order id.
            if (Float.valueOf(bookPrice) > 0) {
                Intent payintent = new Intent();
                payintent.setClass(getApplicationContext(), OrderListActivity.class);
                String orderId = builderorder.payOrderMsg.getOrderId();
                payintent.putExtra("orderId", orderId);
                // These values are forwarded from the launching intent, so modelId reaches the
                // order list only if the caller supplied it.
                payintent.putExtra("contentId", getIntent().getStringExtra("contentId"));
                payintent.putExtra("attachType", getIntent().getStringExtra("attachType"));
                payintent.putExtra("modelId", getIntent().getStringExtra("modelId"));
                startActivity(payintent);
            }
            finish();
        }
    }

    /**
     * Shows the server's discounted price as the payable amount and the coupon description in
     * tv_coupons_code; couponsdata must already hold the parsed reply.
     */
    private void ParsezhekouData(String result) {
        if (result != null && result.length() >= 3) {
            // The submit button was already enabled again when the reply arrived.
            btn_submit_zhekou.setClickable(true);
            if ("USD".equals(current_currency)) {
                tv_real.setText("$" +(CommonUtil.isStringEmpty(couponsdata.getPrice())));

            } else if ("CNY".equals(current_currency)) {
                tv_real.setText("¥" + (CommonUtil.isStringEmpty(couponsdata.getPrice())));
            } else {
                tv_real.setText((CommonUtil.isStringEmpty(couponsdata.getPrice())) + current_currency);
            }
            tv_coupons_code.setText(CommonUtil.isStringEmpty(couponsdata.getDescription()));
        }
    }
}
