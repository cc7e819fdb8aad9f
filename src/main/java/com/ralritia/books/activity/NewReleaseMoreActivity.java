/*
 * Fills the inherited more-list screen with new releases, asking for pages of 90 items. initData
 * posts the page number, language, site key and saved currency to the address from getUrl.
 * parseData reads the reply as a JSON array. When the inherited mDataList already has items it
 * appends the reply; otherwise it makes the reply the list and binds a new adapter to gv_more.
 * refreshOver is called when parsing ends and when the request fails.
 */
package com.ralritia.books.activity;

import android.widget.Toast;

import com.ralritia.books.R;
import com.ralritia.books.adapter.NewReleaseAdapter;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.bean.BookSearchData;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;

/** 首页新书更多页面
 */
public class NewReleaseMoreActivity extends BaseMoreActivity<BookSearchData.SearchData> {
	private List<BookSearchData.SearchData> bookstoredata;
	private NewReleaseAdapter mnewReleaseAdapter;
    @Override
    protected void initData(String curLanguage,String _site_key,int storePageNo) {
		//获取货币类型
        String mcurrency = SharePrefUtil.getString(MainApplication.getContext(), "current_currency","");
		String URL = getUrl();
		RequestParams params = new RequestParams();
        params.put("curLanguage", curLanguage);
        params.put("_site_key", _site_key);
        params.put("storePageNo",storePageNo );
        params.put("storePageSize",90);
        params.put("currency",mcurrency);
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
				ToastUtil.makeText(getApplicationContext(), R.string.access_error, Toast.LENGTH_SHORT).show();
				refreshOver();
				error.printStackTrace();
			}

		});

	}
    
	/** 列表接口，子类（特辑、有声）换成自己的 */
	protected String getUrl() {
		return "https://app.bookstore.example//api/book/news/list.jspx";
	}

	/**
	 * @Description: 解析数据
	 */
	private void parseData(String result) {
		// A body under three characters shows the network toast and returns without calling
		// refreshOver.
		if (result==null || result.length()<3) {
			ToastUtil.makeText(MainApplication.getContext(), getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
            return;
        }
        Gson gson = new Gson();
        try {
            // The body is parsed as a bare JSON array of SearchData. If parsing fails, the method
            // ends loading and says so.
            Type type = new TypeToken<List<BookSearchData.SearchData>>() {
            }.getType();
            bookstoredata = gson.fromJson(result, type);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(MainApplication.getContext(), getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
            refreshOver();
            return;
        }
        // ** 如果不是第一页则刷新当前adater
        if (mDataList != null && mDataList.size() > 0) {
            List<BookSearchData.SearchData> cachedata = bookstoredata;
            if (cachedata != null && cachedata.size() > 0) {
                mDataList.addAll(cachedata);
                if (mnewReleaseAdapter != null) {
                    mnewReleaseAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // totalCount is set only from the first page, as that page's size: a first page of 90
            // items gives "90", and later pages leave it unchanged.
            totalCount = "" + bookstoredata.size();
            mDataList = bookstoredata;
            if (mDataList != null && mDataList.size() > 0) {
                // The adapter is built on mDataList itself, so appended pages show after
                // notifyDataSetChanged.
                mnewReleaseAdapter = new NewReleaseAdapter(getApplicationContext(), mDataList);
                gv_more.setAdapter(mnewReleaseAdapter);
            }
        }
        refreshOver();
    }
	
  	
}
