/*
 * A ListView with a clickable header and footer that start refresh and load-more through an
 * IXListViewListener. A refresh starts on a header tap, or when the finger lifts after a long
 * enough downward drag while the first row is visible. Load-more starts on a footer tap, or when
 * scrolling stops at the last row, but only after setPullLoadEnable(true). mRefreshing and
 * mLoading block repeat calls until the owner calls stopRefresh or stopLoadMore.
 */
package com.ralritia.books.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralritia.books.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 在顶部下拉或点击头部时调用onRefresh；点击尾部或滑到底部时调用onLoadMore（需setPullLoadEnable(true)）。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** 下拉超过此距离(dp)松手即刷新 */
	private static final int PULL_DISTANCE_DP = 60;

	private IXListViewListener mListener;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterHint;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means no press is being tracked; a finger lift without a recorded press is ignored.
	 */
	private float mDownY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		// Passing false makes the header unselectable as a list item; its own click listener still
		// fires.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer stays hidden until setPullLoadEnable(true) shows it.
		mFooterHint.setVisibility(GONE);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 是否启用上拉加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterHint.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startRefresh() {
		// Ignored while a refresh is running or when no listener is set, so onRefresh runs once
		// per refresh cycle.
		if (mRefreshing || mListener == null) {
			return;
		}
		mRefreshing = true;
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		mListener.onRefresh();
	}

	private void startLoadMore() {
		// Needs load-more enabled, no load already running and a listener, so onLoadMore runs once
		// until stopLoadMore.
		if (!mPullLoadEnable || mLoading || mListener == null) {
			return;
		}
		mLoading = true;
		mFooterHint.setText(R.string.xlistview_header_hint_loading);
		mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates measure the finger's travel on screen, not in view
			// coordinates.
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// 在顶部向下拉够距离后松手
			float pull = ev.getRawY() - mDownY;
			// Example: at density 3 the threshold is 60 × 3 = 180 px, so lifting 200 px below the
			// press point with row 0 visible starts a refresh.
			if (mDownY >= 0 && getFirstVisiblePosition() == 0
					&& pull > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
				startRefresh();
			}
			// Reset so a later lift can't reuse this press point.
			mDownY = -1;
			break;
		default:
			break;
		}
		// The event still goes to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停止在最后一项时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer, so this fires when scrolling stops with the
			// footer row visible.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
