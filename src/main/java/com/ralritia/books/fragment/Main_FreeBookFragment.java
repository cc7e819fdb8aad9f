/*
 * Shows a paged grid of free books. Page one comes from the network when reachable, otherwise from
 * the last saved reply; pulling up at the grid's end asks for the next page of 9 while fewer books
 * than the server's totalCount are loaded. parseData chooses by the state of freebooklist: when it
 * is null or empty the reply becomes the first page and sets totalCount, the list and the adapter;
 * otherwise its books are appended. A local "changeCurrency" broadcast empties the list and
 * refetches page one. pageNo, freebooklist and totalCount are shared by all these paths.
 */
package com.ralritia.books.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralritia.books.R;
import com.ralritia.books.activity.BooksDetailsActivity;
import com.ralritia.books.adapter.FreeBookDataAdapter;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.BaseFragment;
import com.ralritia.books.bean.BookFreebookData;
import com.ralritia.books.bean.FreebookData;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * 主界面的免费书籍界面
 */

public class Main_FreeBookFragment extends BaseFragment {
    private PullToRefreshGridView gv_freebook;
    private List<FreebookData> freebooklist;
    private FreeBookDataAdapter mFreeBookDataAdapter;
    private Handler mHandler;
    Context context;
    private BookFreebookData bookfreebookdata;
    private String totalCount;
    /**
     * Cached text must be longer than 80 characters to be parsed when offline.
     */
    private int TEMP_RESULY_SIZE=80;
    /**
     * One-based page index of the most recently requested page.
     */
    int pageNo=1;
    private String _site_key;
    private String curLanguage;
    private String current_currency;
    Activity activity;

    public Main_FreeBookFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building the adapter in parseData, which runs later from the network callback.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_fragment_freebook,null);
        context =getActivity();
        gv_freebook = (PullToRefreshGridView) view.findViewById(R.id.gv_freebook);
        mHandler = new Handler();

        // A view built again (e.g. back from the back stack) loads from page one, so its new grid
        // gets an adapter.
        freebooklist = null;
        pageNo = 1;
        _site_key = SharePrefUtil.getString(MainApplication.getContext(), "_site_key", "");
        curLanguage = SharePrefUtil.getString(MainApplication.getContext(),"curLanguage", "");

        // Offline, only the cache is used and no request is made; parsing it also sets totalCount,
        // so pull-up paging can start afterwards.
        if (CommonUtil.isNetworkAvailable(context) == 0) {
            String result = SharePrefUtil.getString(context, "free_books", "");
            if (null != result && result.length() > TEMP_RESULY_SIZE) {
                parseData(result);
            }
        } else {
            initdata(curLanguage, _site_key, pageNo);
        }
        setPullListViewOnRefresh();
        gv_freebook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(MainApplication.getContext(), BooksDetailsActivity.class);
                // position indexes freebooklist directly; the adapter holds the same list object,
                // so rows from appended pages line up.
                intent.putExtra("bookId",freebooklist.get(position).getContentId());
                getActivity().startActivity(intent);
            }
        });

        registerBoradcastReceiver();
        return view;
    }
    /**
     * 设置上拉加载更多
     */
    private void setPullListViewOnRefresh() {
        gv_freebook.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout startLabels = gv_freebook.getLoadingLayoutProxy(false, true);
        startLabels.setPullLabel(getString(R.string.xlistview_header_hint_normal));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getString(R.string.xlistview_header_hint_loading));// 刷新时
        startLabels.setReleaseLabel(getString(R.string.xlistview_footer_hint_normal));// 下来达到一定距离时，显示的提示
        gv_freebook.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            // 带头部和底部的gridview
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                // Paging starts only once a first page has set both the list and totalCount;
                // before that a pull-up sends nothing.
                if(freebooklist!=null&&totalCount!=null){
                    // Example: totalCount "20" with 18 loaded after two pages requests page 3;
                    // after it 27 >= 20, so the next pull shows the last-page toast.
                    if(freebooklist.size()>=Integer.parseInt(totalCount)){
                        ToastUtil.makeText(context,R.string.Has_been_to_the_last_page,Toast.LENGTH_SHORT).show();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                gv_freebook.onRefreshComplete();
                            }
                        });
                    }else{
                        // pageNo advances before the request, and a failed request sets it back.
                        // The footer is closed right away rather than on response.
                        pageNo++;
                        initdata(curLanguage, _site_key, pageNo);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                gv_freebook.onRefreshComplete();
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * 获取免费书籍
     */
   private void initdata(String curLanguage, String _site_key, int pageNo){
       // Currency is read per request, so a currency change takes effect on the refetch that
       // follows it.
       current_currency = SharePrefUtil.getString(MainApplication.getContext(), "current_currency", "");
       RequestParams params = new RequestParams();
       String URL = "https://app.bookstore.example//interface/freebook.jspx";
       params.put("curLanguage", curLanguage);
       params.put("_site_key", _site_key);
       params.put("currency", current_currency);
       params.put("pageNo", pageNo);
       // Fixed page size of 9, used in the paging example above.
       params.put("pageSize", 9);
       HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
           @Override
           public void onSuccess(int statusCode, Header[] headers, byte[] response) {
               // Only a 200 reply is used. Every page's reply overwrites "free_books", so the
               // offline cache holds the most recently fetched page, not necessarily page one.
               if (statusCode == HttpStatus.SC_OK) {
                   String result = new String(response);
                   SharePrefUtil.saveString(context, "free_books", result);
                   parseData(result);
               }
           }

           @Override
           public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                 Throwable throwable) {
               // The parameter pageNo shadows the field, hence the explicit field reference below;
               // a failed page one leaves the field at 0.
               throwable.printStackTrace();
               // 这一页没有加载到：下次上拉重新请求它
               Main_FreeBookFragment.this.pageNo = pageNo - 1;
           }

       });
   }

    private void parseData(String result) {
        if (result == null || result.length() < 3) {
            ToastUtil.makeText(MainApplication.getContext(), R.string.network_anomaly, Toast.LENGTH_SHORT).show();
        } else {
            Gson gson = new Gson();
            try {
                bookfreebookdata = gson.fromJson(result, BookFreebookData.class);
            } catch (JsonSyntaxException e) {
                bookfreebookdata = null;
            }
            // A reply that is not JSON (such as an error page) or is "null" leaves the list as it is.
            if (bookfreebookdata == null) {
                ToastUtil.makeText(MainApplication.getContext(), R.string.network_anomaly, Toast.LENGTH_SHORT).show();
                return;
            }
            // A non-empty list means a later page: books are appended only when this reply has
            // some and totalCount still exceeds the loaded count.
            if(freebooklist!=null&&freebooklist.size()>0){
                List<FreebookData> cachedata = bookfreebookdata.freeBook;
                // Example: totalCount 20 with 18 loaded appends the reply's books; with 20 loaded
                // the reply is dropped.
                if(cachedata!=null&&cachedata.size()>0&&Integer.valueOf(totalCount)>freebooklist.size()){
                    freebooklist.addAll(cachedata);
                    if(mFreeBookDataAdapter!=null){
                        mFreeBookDataAdapter.notifyDataSetChanged();
                    }
                }
            }else{
                // totalCount is taken only from a first-page reply and kept for all later pages.
                totalCount=bookfreebookdata.totalCount;
                freebooklist = bookfreebookdata.freeBook;
                if (null != freebooklist&&freebooklist.size()>0) {
                    // The adapter wraps this same list, so the addAll and notifyDataSetChanged
                    // above show later pages without a new adapter.
                    mFreeBookDataAdapter = new FreeBookDataAdapter(activity, freebooklist);
                    gv_freebook.setAdapter(mFreeBookDataAdapter);
                }
            }
        }
    }
    /**
     * 在当前fragment注册广播
     */
    private final String CHANGE_CURRENCY = "changeCurrency";
    /**
     * A LocalBroadcastManager registration, so only "changeCurrency" broadcasts sent inside this
     * app reach the receiver. Registered in onCreateView and unregistered in onDestroyView, so
     * each view has exactly one registration.
     */
    private void registerBoradcastReceiver() {
        // Uses the hosting activity, so the registration is tied to the activity's context.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CHANGE_CURRENCY);
        broadcastManager.registerReceiver(changeCurrencyReceiver, intentFilter);
    }

    /**
     * Field initializer, so the receiver exists before onCreateView registers it.
     */
    BroadcastReceiver changeCurrencyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing makes parseData treat the next response as a first page, replacing the list
            // and adapter with prices in the new currency, so page one is fetched again.
            if(freebooklist!=null){
                freebooklist.clear();
            }
            // The refetch reuses the language and site key read when the view was created.
            pageNo = 1;
            initdata(curLanguage, _site_key, pageNo);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the same receiver instance registered in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeCurrencyReceiver);
    }

}
