/*
 * Shows book categories as a list that loads more pages on pull-up. onCreateView resets paging,
 * then either parses the cached last response or requests page 1, depending on
 * CommonUtil.isNetworkAvailable. Every successful response is cached and handed to parseData. The
 * first non-empty page sets count and builds the adapter; later pages are appended to the same
 * list. Pull-up compares the loaded size with count, and a failed request rolls the page number
 * back.
 */
package com.ralritia.books.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralritia.books.R;
import com.ralritia.books.adapter.CategoryAdapter;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.BaseFragment;
import com.ralritia.books.bean.BookCategoryData;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class CategoryFragment extends BaseFragment{
	private View v;
	/*本地缓存数据的最小有效长度*/
	private int TEMP_RESULY_SIZE = 100;
    BookCategoryData.CategoryData categorydata;
	private String curLanguage,_site_key,count;
    private List<BookCategoryData.CategoryData> mCategoryDataList;
    
    Context context;
    private BookCategoryData bookcategorydata;
    private CategoryAdapter mAdapter;
    Activity activity;
    private PullToRefreshListView lv;
    private Handler mHandler;
    int storePageNo = 1;
	String URL;
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because parseData builds the adapter from this activity.
        this.activity=activity;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	_site_key = SharePrefUtil.getString(MainApplication.getContext(), "_site_key", "");
		v=setConView(R.layout.category, R.layout.category);

		context = getActivity();
		lv=(PullToRefreshListView) v.findViewById(R.id.category_lv);
        mHandler = new Handler();
        lv.setClickable(false);
        //获取国家信息
        curLanguage = SharePrefUtil.getString(MainApplication.getContext(), "curLanguage", "");
        // 视图重建时（如从返回栈回来）从第一页重新加载，新的列表才会拿到适配器
        mCategoryDataList = null;
        storePageNo = 1;
        // 判断网络连接
		if (CommonUtil.isNetworkAvailable(context) == 0) {
			// 从本地读取
			String result = SharePrefUtil.getString(context, "category", "");
			// Only the last cached response is parsed here, and no network request is made in this
			// branch.
			if(result!=null&&result.length()>TEMP_RESULY_SIZE){
				parseData(result);
			}
			
		} else {
			initData(curLanguage, _site_key, storePageNo, 5);
		}
        setPullListViewOnRefresh();
		return v;
	}
    
	private void setPullListViewOnRefresh() {
		lv . setMode ( PullToRefreshBase . Mode . PULL_FROM_END ) ;
		//上啦加载更多
		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(false, true);
	    startLabels.setPullLabel(getString(R.string.xlistview_header_hint_normal));
	    startLabels.setRefreshingLabel(getString(R.string.xlistview_header_hint_loading));
	    startLabels.setReleaseLabel(getString(R.string.xlistview_footer_hint_normal)); 
	    lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {

			}

			@Override
			public void onPullUpToRefresh( PullToRefreshBase refreshView) {
				// count is null until a first page has been parsed and must be a decimal string;
				// e.g. 10 rows loaded with count "23" moves storePageNo from 2 to 3.
				if (mCategoryDataList != null && count != null) {
					if (mCategoryDataList.size() >= Integer.parseInt(count)) {
						ToastUtil.makeText(context, R.string.Has_been_to_the_last_page, Toast.LENGTH_SHORT).show();
						// Completion is posted rather than called directly, so it runs after this
						// pull callback has returned.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								lv.onRefreshComplete();
							}
						});
					} else {
						// The page number advances before the request is sent; a failed request
						// sets it back, so the next pull-up asks for the same page again.
						storePageNo++;
						initData(curLanguage, _site_key, storePageNo, 5);
						// The refresh indicator is cleared right after sending, without waiting;
						// the new rows appear when parseData appends them.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								lv.onRefreshComplete();
							}
						});
					}
				} else {
					ToastUtil.makeText(context, R.string.Has_been_to_the_last_page, Toast.LENGTH_SHORT).show();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							lv.onRefreshComplete();
						}
					});
				}

			}
		});
	}
    
    /***
     * 从后台获取数据
     * @param curLanguage
     * @param _site_key
     * @param storePageNo
     * @param storePageSize
     */
	 public void initData(String curLanguage, String _site_key, int storePageNo,
			int storePageSize) {
		RequestParams params = new RequestParams();
		URL = "https://app.books.example//interface/getcategory.jspx";
		params.put("curLanguage", curLanguage);
		params.put("_site_key", _site_key);
		params.put("storePageNo", storePageNo);
		params.put("storePageSize", 5);
		HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Any other success code is dropped: nothing is cached or parsed and the page
				// number is not rolled back.
				if (statusCode == HttpStatus.SC_OK) {
					String result = new String(responseBody);
					
					// Each page overwrites the cache, so offline start shows whichever page was
					// fetched last, not page 1.
					SharePrefUtil.saveString(context, "category", result);
					parseData(result);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				// 这一页没有加载到：退回页码，下次上拉重新请求它
				CategoryFragment.this.storePageNo = storePageNo - 1;
				ToastUtil.makeText(context, R.string.access_error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	 
	/**
	 * 解析数据
	 */
	private void parseData(String result){
		// Replies shorter than three characters are treated as a network failure.
		if(result==null||result.length()<3){
			ToastUtil.makeText(MainApplication.getContext(), R.string.network_anomaly, Toast.LENGTH_SHORT).show();
		}else{
			Gson gson = new Gson();
			try {
				bookcategorydata = gson.fromJson(result, BookCategoryData.class);
			} catch (JsonSyntaxException e) {
				bookcategorydata = null;
			}
			// 不是 JSON 的回复（如错误页）或 "null"：列表不变
			if (bookcategorydata == null) {
				ToastUtil.makeText(MainApplication.getContext(), R.string.network_anomaly, Toast.LENGTH_SHORT).show();
				return;
			}
			// A non-empty list means this is a later page: rows are appended and count is kept.
			// Otherwise count and the list are replaced. The adapter then wraps sortList itself,
			// so later addAll calls change the list it shows. An empty first page builds no
			// adapter, and the next reply takes this branch again.
			if (mCategoryDataList != null && mCategoryDataList.size() > 0) {
				List<BookCategoryData.CategoryData> cache = bookcategorydata.sortList;
				if (cache != null && cache.size() > 0) {
					mCategoryDataList.addAll(cache);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
 			} else {
				count = bookcategorydata.count;
				mCategoryDataList = bookcategorydata.sortList;
				if (mCategoryDataList != null && mCategoryDataList.size() > 0) {
					mAdapter = new CategoryAdapter(activity, mCategoryDataList);
					lv.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
}
