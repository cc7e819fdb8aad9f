/*
 * Paging grid screen: onCreate reads language and site key from preferences and asks the subclass
 * for page 1 through initData. Each pull-up runs loadMore, which either ends the refresh with a
 * last-page toast or asks initData for the next page. Subclasses share mDataList, totalCount and
 * gv_more with this class. They must call refreshOver when a request ends, or the grid stays in
 * its refreshing state.
 */
package com.ralritia.books.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.ralritia.books.R;
import com.ralritia.books.base.BaseActivity;
import com.ralritia.books.utils.SharePrefUtil;
import com.ralritia.books.utils.ToastUtil;

import java.util.List;

/**
 * "更多"列表页基类：标题栏 + 上拉加载更多的网格。
 * 子类在 initData 里请求第 storePageNo 页，填充 mDataList、totalCount 和 gv_more 的适配器，结束时调用 refreshOver。
 */
public abstract class BaseMoreActivity<T> extends BaseActivity {
	protected List<T> mDataList;
	protected PullToRefreshGridView gv_more;
	/** 总条数，mDataList 达到该数量后不再翻页 */
	protected String totalCount;

	/**
	 * Page last requested. It starts at 1 and is raised by one before each further request.
	 */
	private int storePageNo = 1;
	/**
	 * Read once in onCreate and passed unchanged to every initData call, together with _site_key.
	 */
	private String curLanguage;
	private String _site_key;

	protected abstract void initData(String curLanguage, String _site_key, int storePageNo);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_base_more);

		TextView tv_title = (TextView) findViewById(R.id.tv_more_title);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(TextUtils.isEmpty(title) ? getString(R.string.more) : title);
		findViewById(R.id.tv_more_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gv_more = (PullToRefreshGridView) findViewById(R.id.gv_more);
		// Only pulling from the end triggers a refresh, so the pull-down callback is left empty.
		gv_more.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gv_more.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadMore();
			}
		});

		curLanguage = SharePrefUtil.getString(this, "curLanguage", "");
		_site_key = SharePrefUtil.getString(this, "_site_key", "");
		initData(curLanguage, _site_key, storePageNo);
	}

	// 上拉：已取完全部数据时提示最后一页，否则请求下一页
	private void loadMore() {
		// Example: with totalCount "24" and 24 items loaded, no request is made. While mDataList
		// or totalCount is still null, the next page is requested anyway. parseInt throws if
		// totalCount is not a number.
		if (mDataList != null && totalCount != null && mDataList.size() >= Integer.parseInt(totalCount)) {
			ToastUtil.makeText(this, R.string.Has_been_to_the_last_page, Toast.LENGTH_SHORT).show();
			refreshOver();
			return;
		}
		storePageNo++;
		initData(curLanguage, _site_key, storePageNo);
	}

	/** 结束上拉加载状态 */
	protected void refreshOver() {
		gv_more.onRefreshComplete();
	}
}
