/*
 * Lists the user's wish list in pages of ten on an XListView, with pull-to-refresh and load-more.
 * onResume starts the first load only while no list is held, and initdata posts a page request.
 * parseData either appends a later page to the shared data list or, when that list is empty, takes
 * the response as the new list and builds the adapter. onRefresh and onLoadMore run after a
 * one-second delay through mHandler and move pageNo, which parseData reads to decide whether to
 * append, so pageNo has to be set before each request goes out.
 */
package com.ralritia.books.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralritia.books.R;
import com.ralritia.books.adapter.MyWishListAdapter;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.BaseActivity;
import com.ralritia.books.bean.BookMyWishListData;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.ralritia.books.view.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的收藏页面
 */
public class MyWishListActivity extends BaseActivity implements XListView.IXListViewListener {
    private String curLanguage;
    private String userId;
    private String _site_key;
    Context context;
    private MyWishListAdapter adapter;
    private Handler mHandler;
    private XListView my_wishlist_lv;
    private ImageView my_wishlist_back;
    /**
     * The list the adapter shows. It is null until the first page with items, and it is cleared on
     * refresh so that the next response replaces it.
     */
    private List<BookMyWishListData.MyWishListData> data;
    /**
     * Page last requested, starting at 1; onFailure steps it back when a load-more page fails.
     */
    int pageNo = 1;
    /**
     * The server's total item count as text; it is updated on every parsed response and compared
     * with the list size in onLoadMore.
     */
    private String totalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //activity添加到MainApplication列表中
        MainApplication.getInstance().addActivity(this);
        _site_key = SharePrefUtil.getString(MainApplication.getContext(), "_site_key", "");
        setConView(R.layout.mine_mywishlist, R.layout.mine_mywishlist_ar);
        my_wishlist_back = (ImageView) findViewById(R.id.my_wishlist_back);
        my_wishlist_lv = (XListView) findViewById(R.id.my_wishlist_lv);
        // Load-more is enabled from the start, and onLoadMore decides when the end has been
        // reached.
        my_wishlist_lv.setPullLoadEnable(true);
        my_wishlist_lv.setXListViewListener(this);
        mHandler = new Handler();
        my_wishlist_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();

            }
        });

        userId = SharePrefUtil.getString(MainApplication.getContext(), "userId", "");
        curLanguage = SharePrefUtil.getString(MainApplication.getContext(), "curLanguage", "");
    }

    @Override
    protected void onRestart() {

        super.onRestart();
        // Returning to this screen reloads from page 1 after a 1 s delay. onResume, which runs after
        // onRestart, requests nothing more once a list has loaded.
        onRefresh();
    }

    /**
     * 数据初始化方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        // These locals shadow the fields; onRefresh and onLoadMore use the field values read in
        // onCreate instead.
        String userId = SharePrefUtil.getString(MainApplication.getContext(), "userId", "");
        String _site_key = SharePrefUtil.getString(MainApplication.getContext(), "_site_key", "");
        String curLanguage = SharePrefUtil.getString(MainApplication.getContext(), "curLanguage", "");
        if (data == null) {
            initdata(curLanguage, _site_key, userId, pageNo);
        }

    }

    /**
     * requestPageNo is final so that onFailure can compare it with pageNo when the reply arrives,
     * since a newer request may have moved pageNo by then.
     */
    private void initdata(String curLanguage, String _site_key, String userId, final int requestPageNo) {
        RequestParams params = new RequestParams();
        String URL = "https://app.bookstore.example//interface/getWishList.jspx";
        params.put("curLanguage", curLanguage);
        params.put("_site_key", _site_key);
        params.put("userId", userId);
        params.put("pageNo", requestPageNo);
        params.put("pageSize", 10);
        HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String result = new String(responseBody);
                    parseData(result);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // A failed load-more page is asked for again by the next load-more.
                if (requestPageNo > 1 && requestPageNo == pageNo) {
                    pageNo--;
                }
                error.printStackTrace();
            }

        });
    }

    /**
     * 解析数据
     */
    private void parseData(String result) {
        // Bodies under three characters are treated as a network error and nothing else changes.
        if (result == null || result.length() < 3) {
            ToastUtil.makeText(MainApplication.getContext(), getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
            return;
        }
        Gson gson = new Gson();
        BookMyWishListData bookMyWishListdata = gson.fromJson(result, BookMyWishListData.class);
        totalCount = bookMyWishListdata.getTotalCount();
        // With a list already held, only a later page is appended; a page-1 response that arrives
        // while the list has items is dropped, apart from its totalCount.
        if (data != null && data.size() > 0) {
            // ** 如果不是第一页则刷新当前adater
            if (pageNo > 1) {
                List<BookMyWishListData.MyWishListData> cachedata = bookMyWishListdata.items;
                if (cachedata != null && cachedata.size() > 0) {
                    data.addAll(cachedata);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            // An empty list here means a first load or a refresh, so the response list becomes
            // data and a new adapter is bound to it. If the response has no items, data stays null
            // or empty and no adapter is set.
            data = bookMyWishListdata.items;
            if (data != null && data.size() > 0) {
                adapter = new MyWishListAdapter(getApplicationContext(), data);
                my_wishlist_lv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                pageNo = 1;
                // Emptying the list makes the next parseData take the first-page branch. The list
                // view is told, as the adapter shows this same list.
                if (data != null) {
                    data.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // The request is sent before onLoad, so the refresh indicator stops at once rather
                // than when the response arrives.
                initdata(curLanguage, _site_key, userId, pageNo);
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (data != null) {
                    // totalCount must hold a decimal number here. Example: with totalCount "25",
                    // after pages 1 and 2 the list holds 20, so page 3 is requested; after that it
                    // holds 25 and the last-page toast shows. If no list has loaded yet, nothing
                    // happens.
                    if (data.size() >= Integer.parseInt(totalCount)) {
                        ToastUtil.makeText(getApplicationContext(), R.string.Has_been_to_the_last_page,
                                Toast.LENGTH_SHORT).show();
                        my_wishlist_lv.stopLoadMore();
                    } else {
                        pageNo++;
                        initdata(curLanguage, _site_key, userId, pageNo);
                        onLoad();
                    }
                }
            }
        }, 1000);
    }

    /**
     * 停止加载
     */
    private void onLoad() {
        // Stops both indicators and stamps the current time as the last refresh.
        my_wishlist_lv.stopRefresh();
        my_wishlist_lv.stopLoadMore();
        // The "HH" pattern gives a 24-hour clock.
        my_wishlist_lv.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }
}
