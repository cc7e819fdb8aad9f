/*
 * Category book grid: initData posts the categoryId extra, page number, page size 12, language,
 * site key and currency to the category endpoint. parseData turns the JSON reply into the shared
 * mDataList. The first parsed page creates the adapter and stores totalCount, which
 * BaseMoreActivity uses to stop paging. Later pages are appended. parseData and the failure
 * callback both end with refreshOver.
 */
package com.ralritia.books.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ralritia.books.R;
import com.ralritia.books.adapter.CateGoryDetailDataAdapter;
import com.ralritia.books.bean.BookCateGoryDetailData;
import com.ralritia.books.utils.HttpClientUtils;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/** 分类图书页：extras categoryId、title（标题由 BaseMoreActivity 显示）
 */
public class CategoryDetailActivity extends BaseMoreActivity<BookCateGoryDetailData.CateGoryDetailData> {
	private CateGoryDetailDataAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Positions map straight onto mDataList, which holds the loaded pages in order, so a tap
		// opens that book's contentId.
		gv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BooksDetailsActivity.startActivity(CategoryDetailActivity.this, mDataList.get(position).contentId);
			}
		});
	}

	@Override
	protected void initData(String curLanguage, String _site_key, int storePageNo) {
		String URL = "https://app.bookstore.example//interface/categoryDetail.jspx";
		RequestParams params = new RequestParams();
		params.put("curLanguage", curLanguage);
		params.put("_site_key", _site_key);
		params.put("categoryId", getIntent().getStringExtra("categoryId"));
		// The page number comes from BaseMoreActivity, which starts at 1 and raises it on each
		// pull-up.
		params.put("pageNo", storePageNo);
		params.put("pageSize", 12);
		params.put("currency", SharePrefUtil.getString(this, "current_currency", ""));
		HttpClientUtils.post(URL, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					// Only a 200 status is parsed. The body is decoded with the platform default
					// charset.
					parseData(new String(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				refreshOver();
			}
		});
	}

	private void parseData(String result) {
		// A reply shorter than three characters counts as a network error: only a toast is shown
		// and the list is left as it was.
		if (result.length() < 3) {
			ToastUtil.makeText(this, getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
		} else {
			BookCateGoryDetailData data = new Gson().fromJson(result, BookCateGoryDetailData.class);
			// 第一页建立适配器，之后的页追加到同一列表
			if (mDataList == null) {
				// totalCount is taken from the first page only; later pages do not change it.
				totalCount = data.totalCount;
				mDataList = data.categoryBook;
				// If the first page has no categoryBook, mDataList stays null, so the next reply
				// is handled as a first page again.
				if (mDataList != null) {
					mAdapter = new CateGoryDetailDataAdapter(this, mDataList);
					gv_more.setAdapter(mAdapter);
				}
			} else if (data.categoryBook != null) {
				// mAdapter was created with this list object; notifyDataSetChanged asks the grid
				// to redraw after the append.
				mDataList.addAll(data.categoryBook);
				mAdapter.notifyDataSetChanged();
			}
		}
		// Reached after both the error toast and a parsed page, so the pull-up state ends in
		// either case.
		refreshOver();
	}
}
