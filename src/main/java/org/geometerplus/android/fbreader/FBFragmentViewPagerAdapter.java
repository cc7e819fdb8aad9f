/*
 * Pages come from a fixed fragment list. instantiateItem adds a fragment without a container the
 * first time it is needed and runs the transaction at once, so its view exists; it then places
 * that view in the pager. destroyItem only detaches the view, so fragments stay added and their
 * views are reused. The constructor registers the adapter as the pager's page-change listener.
 */
package org.geometerplus.android.fbreader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows a list of fragments as the pages of a ViewPager: each fragment is added once to the
 * FragmentManager and its view becomes the page. Page changes are passed on to an
 * OnExtraPageChangeListener.
 */
public class FBFragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private final FragmentManager fragmentManager;
	private final ArrayList<Fragment> fragments;
	/**
	 * Null until set; after that, every page selection is passed on to it.
	 */
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public FBFragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, ArrayList<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		viewPager.addOnPageChangeListener(this);
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener listener) {
		onExtraPageChangeListener = listener;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			// 不指定容器添加, 页面视图由这里放进 ViewPager
			fragmentManager.beginTransaction().add(fragment, fragment.getClass().getSimpleName() + position).commitAllowingStateLoss();
			// Runs the add now so onCreateView has built the view read just below; without it,
			// getView would still return null here.
			fragmentManager.executePendingTransactions();
		}
		View view = fragment.getView();
		// A page brought back after destroyItem has a detached view and is added again; addView
		// would throw for a view that already has a parent.
		if (view.getParent() == null) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view leaves the pager; the fragment stays in the FragmentManager for the next
		// instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 页面切换的额外监听, 按需覆写
	 */
	public static class OnExtraPageChangeListener {
		public void onExtraPageSelected(int position) {
		}
	}
}
