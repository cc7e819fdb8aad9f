/*
 * A ViewPager that shows a list of ad images and moves forward one page every ROLL_DELAY ms
 * through a Handler runnable that re-posts itself. After the last page it wraps back to the first.
 * Each page is an ImageView loaded through Universal Image Loader, and a tap reports the page
 * position to the callback. A page-change listener repaints the dot views. Rolling starts on
 * startRoll, or on attach once setUriList has run, and stops on detach.
 */
package com.ralritia.books.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralritia.books.bean.NewHomeBookBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播广告：自动翻页，指示点随页面切换背景，点击回调 onPagerClick
 */
public class RolllViewPager extends ViewPager {
	/** 自动翻页间隔(毫秒) */
	private static final int ROLL_DELAY = 3000;

	private ArrayList<View> mDots;
	private int mFocusedRes;
	private int mNormalRes;
	private OnPagerClickCallback mCallback;
	private List<NewHomeBookBean.GuangGaoBean> mUriList;
	private Handler mHandler = new Handler();
	private Runnable mRollTask = new Runnable() {
		@Override
		public void run() {
			// The modulo wraps the index: with 4 ads, page 3 moves to (3 + 1) % 4 = 0. mUriList
			// must be set before this runs.
			setCurrentItem((getCurrentItem() + 1) % mUriList.size());
			// Re-posting itself keeps the loop going until removeCallbacks cancels it.
			mHandler.postDelayed(this, ROLL_DELAY);
		}
	};

	public RolllViewPager(Context context, ArrayList<View> dots, int focusedRes, int normalRes, OnPagerClickCallback callback) {
		super(context);
		mDots = dots;
		mFocusedRes = focusedRes;
		mNormalRes = normalRes;
		mCallback = callback;
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mDots.size(); i++) {
					// Dot i gets the focused background only when i equals the selected page; all
					// other dots get the normal one.
					mDots.get(i).setBackgroundResource(i == position ? mFocusedRes : mNormalRes);
				}
			}
		});
	}

	public void setUriList(List<NewHomeBookBean.GuangGaoBean> uriList) {
		mUriList = uriList;
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUriList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// A new ImageView is made each time a page is instantiated; destroyItem removes it
				// from the container again.
				ImageLoader.getInstance().displayImage(mUriList.get(position).getUrl(), imageView);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is final and captured per page, so each image reports its own
						// index.
						mCallback.onPagerClick(position);
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void startRoll() {
		// Removing any pending task first leaves only one scheduled roll, so repeated calls don't
		// make pages advance faster.
		mHandler.removeCallbacks(mRollTask);
		mHandler.postDelayed(mRollTask, ROLL_DELAY);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 页面重新显示时继续轮播
		if (mUriList != null) {
			startRoll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling the task on detach stops the pager from turning pages while it is off screen.
		mHandler.removeCallbacks(mRollTask);
		super.onDetachedFromWindow();
	}

	public interface OnPagerClickCallback {
		void onPagerClick(int position);
	}
}
