/*
 * Shows a paged grid of bookshelf entries fetched from the server for the user id stored in
 * preferences, twelve entries per page. onResume rereads that id, resets to page one, empties the
 * list and requests again. With no user id, the grid is hidden, rl_root is shown and nothing is
 * requested. Pull-down repeats the reset, while pull-up derives the next page from how many
 * entries are loaded and stops once totalCount is reached. Each accepted response goes through
 * showResult, which parses it with Gson, records totalCount and either appends to bookList or
 * replaces it and builds a new adapter.
 */
package com.ralritia.books.module.audio.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralritia.books.R;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.BaseFragment;
import com.ralritia.books.download.entity.BookShelfEntity;
import com.ralritia.books.module.audio.adapter.AudioBuyAdapter;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class AudioBuyFragment extends BaseFragment {
    private String userId;
    private int pageNo=1;
    private Handler mHandler;
    private String _site_key;
    private String curLanguage;
    private String totalCount;
    private PullToRefreshGridView gv_bookshelf;
    private List<BookShelfEntity.BookListEntity> bookList;
    private AudioBuyAdapter audioBuyAdapter;
    private RelativeLayout rl_root;
    /**
     * Puts the id in the arguments bundle, which Android keeps when it recreates the fragment;
     * onResume later takes the id from preferences instead.
     */
    public static AudioBuyFragment newInstance(String userId) {
        AudioBuyFragment audioBuyFragment=new AudioBuyFragment();
        Bundle bundle=new Bundle();
        bundle.putString("userId",userId);
        audioBuyFragment.setArguments(bundle);
        return audioBuyFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        if (null!=bundle){
            userId = bundle.getString("userId","");
        }
        mHandler=new Handler();
        // The site key and language are read once here, so a change to either preference reaches
        // the request only when the fragment is created again, whereas userId is reread on every
        // onResume.
        _site_key= SharePrefUtil.getString(MainApplication.getContext(),"_site_key","");
        curLanguage= SharePrefUtil.getString(MainApplication.getContext(),"curLanguage","");
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         View mView=setConView(R.layout.activity_bookshelf, R.layout.activity_bookshelf_ar);
        initViews(mView);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        userId = SharePrefUtil.getString(MainApplication.getContext(),"userId","");
        pageNo=1;
        // Clearing first means showResult finds an empty list and takes its replace branch, so the
        // first page builds a fresh adapter instead of appending to the old one.
        if (null!=bookList){
            bookList.clear();
        }
        initData(userId, curLanguage, _site_key,pageNo);
    }

    /**
     * 初始化数据
     */
    private void initData(String userId, String curLanguage, String _site_key,int pageNo) {
        // An empty or null id means no user: the placeholder is shown and no request goes out,
        // leaving bookList and totalCount as they were.
        if (TextUtils.isEmpty(userId)) {
            gv_bookshelf.setVisibility(View.GONE);
            rl_root.setVisibility(View.VISIBLE);
        } else {
            gv_bookshelf.setVisibility(View.VISIBLE);
            rl_root.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            String URL = "https://app.example//interface/bookshelf.jspx";
            params.put("userId", userId);
            params.put("curLanguage", curLanguage);
            params.put("_site_key", _site_key);
            params.put("pageNo", pageNo);
            // Must match the 12 that onPullUpToRefresh divides by, or the derived page number
            // skips or repeats entries.
            params.put("pageSize", 12);
            params.put("origin", "google_thatsbooks_ar");
            params.put("model", 14);
            HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    if (statusCode == HttpStatus.SC_OK) {
                        // Decodes the body with the platform default charset.
                        String result = new String(response);
                        // A response that arrives while the fragment is paused or hidden is
                        // dropped; the next pull-up asks for that page again.
                        if (isResumed()&&isVisible()) {
                            showResult(result);
                        }
                    }else {
                        ToastUtil.makeText(MainApplication.getContext().getApplicationContext(),R.string.access_error,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    ToastUtil.makeText(MainApplication.getContext().getApplicationContext(),R.string.access_error,Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }
            });
        }
    }

    /**
     * 初始化控件
     * @param mView
     */
    private void initViews(View mView) {
        gv_bookshelf = (PullToRefreshGridView) mView.findViewById(R.id.gv_bookshelf);
        rl_root = (RelativeLayout) mView.findViewById(R.id.rl_root);


        setPullListViewOnRefresh();
    }
    /**
     * 给列表设置刷新事件
     */
    private void setPullListViewOnRefresh() {
        // 设置上拉刷新或下拉加载更多
        //第一个参数：上拉刷新或者下拉加载的显示类型,第二个参数，是否刷新头部或底部
        gv_bookshelf.setMode(PullToRefreshBase.Mode.BOTH);
        // With includeStart false and includeEnd true, these labels go only to the footer layout
        // shown when pulling up.
        ILoadingLayout startLabels = gv_bookshelf.getLoadingLayoutProxy(false, true);
        //下拉刷新提示文字
        startLabels.setPullLabel(getString(R.string.xlistview_header_hint_normal));
        startLabels.setRefreshingLabel(getString(R.string.xlistview_header_hint_loading));
        //松开刷新提示文字
        startLabels.setReleaseLabel(getString(R.string.xlistview_footer_hint_normal));
        gv_bookshelf.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                //刷新
                if (null!=bookList) {
                    pageNo=1;
                    bookList.clear();
                    initData(userId,curLanguage, _site_key, pageNo);
                }
                // Posting defers the call until this listener has returned; the indicator
                // therefore ends right away, not when the response arrives.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        gv_bookshelf.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                //加载

                if (null!=bookList&&null!=totalCount) {
                    if (bookList.size()>=Integer.parseInt(totalCount)){
                        ToastUtil.makeText(MainApplication.getContext().getApplicationContext(),R.string.Has_been_to_the_last_page,Toast.LENGTH_SHORT).show();
                        //暂停刷新
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                gv_bookshelf.onRefreshComplete();
                            }
                        });
                    }else {
                        // The next page follows what was loaded, so a page that failed or was
                        // dropped is asked for again.
                        pageNo = bookList.size() / 12 + 1;
                        initData(userId, curLanguage, _site_key,pageNo);
                        //暂停刷新
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                gv_bookshelf.onRefreshComplete();
                            }
                        });
                    }
                }
            }
        });
    }

    private void showResult(String result) {
        // Bodies shorter than three characters count as a failed load and only toast
        // network_anomaly; anything longer is handed to Gson as a BookShelfEntity.
        if (null!=result&&result.length()>=3) {
            Gson gson = new Gson();
            BookShelfEntity bookShelfEntity = gson.fromJson(result, BookShelfEntity.class);

            // Replaced by each parsed response, so the last-page check compares against the newest
            // count.
            totalCount = bookShelfEntity.totalCount;
            if (null != bookList && bookList.size() > 0) {
                bookList.addAll(bookShelfEntity.bookList);
                if (null != audioBuyAdapter) {
                    audioBuyAdapter.notifyDataSetChanged();
                }
            } else {
                bookList = bookShelfEntity.bookList;
                // An adapter is created only for a non-empty first page; later pages reuse it and
                // just notify it of the appended entries.
                if(null!=bookList&&bookList.size()>0) {
                    audioBuyAdapter = new AudioBuyAdapter(MainApplication.getContext(), bookList,userId);
                    gv_bookshelf.setAdapter(audioBuyAdapter);
                }

            }
        } else {
            ToastUtil.makeText(MainApplication.getContext(), R.string.network_anomaly, Toast.LENGTH_SHORT).show();
        }
    }
}
