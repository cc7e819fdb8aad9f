/*
 * Adapter base over a context and a model list: count and items come straight from the list, an
 * item's id is its position, and setContentView inflates a row by site key.
 */
package com.ralritia.books.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.ralritia.books.utils.SharePrefUtil;

import java.util.List;

/**
 * 列表适配器基类，getView 由子类实现
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	/**
	 * The list given to the constructor, so changes to it show after notifyDataSetChanged; a null
	 * list makes getCount throw.
	 */
	protected List<T> models;

	public MyBaseAdapter(Context context, List<T> models) {
		this.context = context;
		this.models = models;
	}

	@Override
	public int getCount() {
		return models.size();
	}

	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 加载行布局，_site_key 为 "5" 时用 _ar 布局 */
	protected View setContentView(int layoutId, int layoutIdAr) {
		boolean ar = "5".equals(SharePrefUtil.getString(context, "_site_key", ""));
		return View.inflate(context, ar ? layoutIdAr : layoutId, null);
	}
}
