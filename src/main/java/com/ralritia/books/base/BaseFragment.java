package com.ralritia.books.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.ralritia.books.utils.SharePrefUtil;

/**
 * Fragment 基类：按站点加载布局
 */
public class BaseFragment extends Fragment {

	/** _site_key 为 "5" 时加载 _ar 布局，返回根 View 供 onCreateView 使用 */
	protected View setConView(int layoutId, int layoutIdAr) {
		boolean ar = "5".equals(SharePrefUtil.getString(getActivity(), "_site_key", ""));
		return LayoutInflater.from(getActivity()).inflate(ar ? layoutIdAr : layoutId, null);
	}
}
