/*
 * Builds the home screen: a rolling banner with dot indicators above a vertical list of book
 * category rows, all filled from one JSON reply. On creation the last saved reply is parsed at
 * once from preferences, and when the network is reachable the same POST request is sent. A
 * successful reply is parsed only when it differs from the cached text, then saved as the new
 * cache. Pull-down on the outer scroll view repeats the request. parseData is the single path from
 * reply text to views, so cached and live data build the same layout.
 */
package com.ralritia.books.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.ralritia.books.R;
import com.ralritia.books.adapter.HorizontalListViewAdapterGuiZhou;
import com.ralritia.books.base.BaseFragment;
import com.ralritia.books.bean.NewHomeBookBean;
import com.ralritia.books.module.util.TBUtils;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.Constants;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.ScreenUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.ralritia.books.view.RolllViewPager;
import com.ralritia.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页的fragment
 */
public class HomeMainFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = HomeMainFragment.class.getSimpleName();
    private View mRootView;
    private Context mContext;
    private PullToRefreshScrollView root_scrollview;
    private BitmapUtils bitmapUtils;
    /**
     * Dot indicator views built by initRoll and handed to RolllViewPager; dot i stands for banner
     * i, so the list is rebuilt whenever the banner count may change.
     */
    private ArrayList<View> mGuangGaoViewList;
    private LinearLayout top_news_viewpager;
    private LinearLayout roll_ll;
    private Handler mHandler;
    private RecyclerViewHeader header_book_cats;
    private RecyclerView rv_book_cats;
    private int mScreenHeight;
    private int mScreenWidth;
    private DisplayImageOptions mDisplayImageOptions;
    /**
     * Text read from the cache at creation; "" means nothing was stored, which is the only case
     * where initdatas shows the loading dialog.
     */
    private String mHomeDataCatche = "";
    /**
     * Cached text must be longer than this many characters to be parsed; shorter values count as
     * no usable cache.
     */
    private static final int TEMP_RESULY_SIZE = 100;
    private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_home_main, container, false);
        mContext = getActivity();
        bitmapUtils = new BitmapUtils(mContext);
        mHandler = new Handler();

        initView();
        // A result of 0 is taken as offline. The cache is loaded in both branches so the screen
        // fills immediately, and the request follows only when online.
        if (CommonUtil.isNetworkAvailable(mContext) == 0) {
            loadDataFromCache();
        } else {
            loadDataFromCache();
            // Same fixed arguments as the pull-down refresh, so both fetch the same first store
            // page.
            initdatas("en", "5", 0);
        }
        return mRootView;
    }

    /**
     * 从本地缓存中加载数据
     */
    private void loadDataFromCache() {
        mHomeDataCatche = SharePrefUtil.getString(mContext, "home_request_cache", "");
        // Example: a cached string of exactly 100 characters is skipped, one of 101 is parsed.
        if (null != mHomeDataCatche && mHomeDataCatche.length() > TEMP_RESULY_SIZE) {
            parseData(mHomeDataCatche);
        }
    }


    @Override
    public void onClick(View v) {

    }

    private void initdatas(String curLanguage, String _site_key, int storePageNo) {
        // The dialog appears only when the field is exactly "", so a short but non-empty cache
        // starts the request without it.
        if ("".equals(mHomeDataCatche)) {
            showLoadingDialog();
        }
        // Read on every request, so a changed currency is sent the next time; "" is sent when none
        // was saved.
        String current_currency = SharePrefUtil.getString(mContext, "current_currency", "");
        RequestParams requesstparams = new RequestParams();
        String strUrl = "https://app.bookstore.example//api/book/index.jspx";
        requesstparams.addBodyParameter("curLanguage", curLanguage);
        requesstparams.addBodyParameter("_site_key", _site_key);
        requesstparams.addBodyParameter("currency", current_currency);
        requesstparams.addBodyParameter("storePageNo", storePageNo + "");
        requesstparams.addBodyParameter("storePageSize", "6");
        requesstparams.addBodyParameter("bannerTime", "201810");
        requesstparams.addBodyParameter("tversion", HttpClientUtils.tversion);
        if (Constants.currentEdition == Constants.EditionType.OPERATOR) {
            requesstparams.addBodyParameter("appType", "5");//用于区分运营版
        }
        LogUtil.d(TAG, "initdatas---->>>request: " + strUrl);
        // Shared parameters are added after the page-specific ones, on the same params object.
        TBUtils.addCommonParameter(requesstparams);
        HttpUtils http = new HttpUtils();
        // 设置当前请求的缓存时间(1秒钟,毫秒为单位)
        http.configCurrentHttpCacheExpiry(1000);
        //请求方法 访问方式  get 或 post
        http.send(HttpRequest.HttpMethod.POST, HttpClientUtils.toServer(strUrl), requesstparams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissLoadingDialog();
                LogUtil.d(TAG, "initdatas<<<----onSuccess response: " + responseInfo.result);
                String result = responseInfo.result;
                // The field still holds the text read at creation, because the save below writes
                // only to preferences; later refreshes therefore compare against that first value,
                // not the last reply.
                if (!mHomeDataCatche.equals(result)) {//如果相等，数据无更新，不刷新界面
                    parseData(result);
                }
                //将当前的返回数据保存到本地
                SharePrefUtil.saveString(mContext, "home_request_cache", result);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // Nothing is parsed or cached on failure, so the cached screen stays as it was.
                LogUtil.e(TAG, "initdatas<<<----onFailure response: " + msg);
                dismissLoadingDialog();
                // mContext, not the fragment: the user may have left the screen before the request failed
                ToastUtil.makeText(mContext, mContext.getString(R.string.access_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置ScrollView的下来刷新
     */
    private void setPullScrollViewOnRefresh() {
        root_scrollview = (PullToRefreshScrollView) mRootView.findViewById(R.id.root_scrollview);
        // Only the top edge pulls, so onPullUpToRefresh is never reached.
        root_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout startLabels = root_scrollview.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getString(R.string.xlistview_header_hint_normal));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.xlistview_header_hint_loading));// 刷新时
        startLabels.setReleaseLabel(getString(R.string.xlistview_footer_hint_normal));// 下来达到一定距离时，显示的提示
        root_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            // 带头部和底部的scrollview
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                initdatas("en", "5", 0);
                // The header is closed on the next main-loop pass, right after the request starts,
                // not when the reply arrives.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        root_scrollview.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });
    }


    private void initView() {
        top_news_viewpager = (LinearLayout) mRootView.findViewById(R.id.top_news_viewpager);
        roll_ll = (LinearLayout) mRootView.findViewById(R.id.roll_ll);
        header_book_cats = (RecyclerViewHeader) mRootView.findViewById(R.id.header_book_cats);
        rv_book_cats = (RecyclerView) mRootView.findViewById(R.id.rv_book_cats);
        // Category rows stack vertically; each row's horizontal layout is left to the adapter.
        rv_book_cats.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Runs after the layout manager is set, so the header attaches to a list that is already
        // configured.
        header_book_cats.attachTo(rv_book_cats);
        mScreenWidth = ScreenUtils.getScreenWidth(mContext);
        mScreenHeight = ScreenUtils.getScreenHeight(mContext);
        setPullScrollViewOnRefresh();
        Drawable placeholder = getResources().getDrawable(R.drawable.common_book_background);
        // One options object shared by every category row: the book placeholder for loading, empty
        // URI and failure, a memory cache, RGB_565 bitmaps and corners rounded with radius 10.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(100)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565) //设置创建位图所需的信息。
                .displayer(new RoundedBitmapDisplayer(10))//设置图片四个角的弧度
                .build();
    }

    /**
     * 初始化roll
     */
    private void initRoll(int size) {
        // A new list each call, and the old dots are removed, so the dot count always equals the
        // banner count. Example: size 3 gives one filled dot and two empty ones, each 6dp square
        // with 5px side margins.
        mGuangGaoViewList = new ArrayList<View>();
        roll_ll.removeAllViews();
        for (int i = 0; i < size; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    CommonUtil.dip2px(mContext, 6), CommonUtil.dip2px(mContext, 6));
            layoutParams.setMargins(5, 0, 5, 0);
            View guangGaoView = new View(mContext);
            if (i == 0) {
                guangGaoView.setBackgroundResource(R.drawable.bookshelf_icon_reading);
            } else {
                guangGaoView.setBackgroundResource(R.drawable.bookshelf_icon_reading_empty);
            }
            guangGaoView.setLayoutParams(layoutParams);
            roll_ll.addView(guangGaoView);
            mGuangGaoViewList.add(guangGaoView);
        }
    }

    private void parseData(String result) {
        // Replies shorter than 3 characters are treated as a network error, not parsed.
        if (result == null || result.length() < 3) {
            ToastUtil.makeText(mContext, mContext.getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
        } else {
            LogUtil.i(TAG, "HomeMainFragment, parseData(): " + result);
            Gson gson = new Gson();
            NewHomeBookBean mHomeBookBean = null;
            try {
                mHomeBookBean = gson.fromJson(result, NewHomeBookBean.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // A reply that is not JSON (such as an error page) or is "null" leaves the screen as it is.
            if (mHomeBookBean == null) {
                ToastUtil.makeText(mContext, mContext.getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
                return;
            }
            List<NewHomeBookBean.GuangGaoBean> guangGaoBeanList = mHomeBookBean.getGuanggao();
            LogUtil.d(TAG, "parseData(), before banner");
            // The banner is rebuilt only when banners arrive; an empty or missing list leaves the
            // previous banner in place.
            if (guangGaoBeanList != null && guangGaoBeanList.size() > 0) {
                initRoll(guangGaoBeanList.size());
                RolllViewPager viewPager = new RolllViewPager(mContext, mGuangGaoViewList,
                        R.drawable.bookshelf_icon_reading, R.drawable.bookshelf_icon_reading_empty,
                        new RolllViewPager.OnPagerClickCallback() {
                            @Override
                            public void onPagerClick(int position) {
                                // position indexes the same list passed to setUriList, so a tap
                                // opens the detail URL of the banner shown.
                                TBUtils.dealADClick(guangGaoBeanList.get(position).getDetailUrl(), mContext, false);
                            }
                        });
                viewPager.setUriList(guangGaoBeanList);
                viewPager.startRoll();
                // Old pager removed first so a refresh replaces the banner instead of stacking a
                // second one.
                top_news_viewpager.removeAllViews();
                top_news_viewpager.addView(viewPager);
            }
            LogUtil.d(TAG, "parseData(), end banner");
            LogUtil.d(TAG, "parseData(), before new release");
            List<NewHomeBookBean.NewBookBean> newBookList = mHomeBookBean.getNewBook();
            LogUtil.d(TAG, "parseData(), end new release");
            List<NewHomeBookBean.CatsBean> bookCatsList = mHomeBookBean.getCats();
            // The adapter is replaced only when categories arrive. A non-empty new-book list is
            // prepended at index 0 as a category named "最新上架" with id "0", so it is always the
            // first row.
            if (!bookCatsList.isEmpty()) {
                if (null != newBookList && !newBookList.isEmpty()) {
                    NewHomeBookBean.NewBookBean bean = newBookList.get(0);
                    NewHomeBookBean.CatsBean catsBeanTmp = new NewHomeBookBean.CatsBean();
                    catsBeanTmp.setName("最新上架");
                    catsBeanTmp.setId("0");
                    catsBeanTmp.setList(newBookList);
                    // Inserted into the parsed list itself, which is then handed to the adapter.
                    bookCatsList.add(0, catsBeanTmp);
                }
                // A new adapter for each reply, sharing mDisplayImageOptions for every row's
                // images.
                HorizontalListViewAdapterGuiZhou adapterGuiZhou = new HorizontalListViewAdapterGuiZhou(mContext, bookCatsList, mDisplayImageOptions);
                LogUtil.d(TAG, "parseData(), before setAdapter");
                rv_book_cats.setAdapter(adapterGuiZhou);
                LogUtil.d(TAG, "parseData(), after setAdapter");
            }
        }
    }

    public void showLoadingDialog() {
        // A new dialog is built only when none is showing, so repeated requests do not stack
        // dialogs.
        if (null == alertDialog || !alertDialog.isShowing()) {
            alertDialog = new AlertDialog.Builder(mContext).create();
            // A default ColorDrawable has color 0, which removes the dialog frame so only the
            // loading layout is visible.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            alertDialog.setCancelable(true);
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes Back and Search, so despite setCancelable(true) the
                    // dialog closes only through dismissLoadingDialog.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            alertDialog.show();
            // Called after show(), because AlertDialog installs its own content the first time it
            // is shown and would replace a layout set earlier.
            alertDialog.setContentView(R.layout.loading_alert_layout);
            alertDialog.setCanceledOnTouchOutside(false);
        }

    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog exists or it is already hidden, so both request callbacks
        // can call it unconditionally.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }
}
