/*
 * Grid adapter that inflates one row layout and keeps its five views in a ViewHolder stored as the
 * view's tag. It hands the holder and position to updateItemView. Recycled views reuse their
 * holder, so subclasses must set every field they use on each call, or values from an earlier row
 * remain.
 */
package com.ralritia.books.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.ralritia.books.R;
import com.ralritia.books.base.MyBaseAdapter;

import java.util.List;

/**
 * "更多"网格的适配器基类：加载 item_base_more 行布局，由子类在 updateItemView 里填充
 */
public abstract class BaseMoreAdapter<T> extends MyBaseAdapter<T> {
	/**
	 * Shared with subclasses for cover images. Rows show the default book background while an
	 * image loads.
	 */
	protected BitmapUtils utils;

	public BaseMoreAdapter(Context context, List<T> models) {
		super(context, models);
		utils = new BitmapUtils(context);
		utils.configDefaultLoadingImage(R.drawable.common_book_background);
	}

	protected abstract void updateItemView(ViewHolder holder, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list has no view to recycle.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_base_more, null);
			holder = new ViewHolder();
			holder.newrelease_detail = convertView.findViewById(R.id.ll_more_item);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_more_pic);
			holder.bookname = (TextView) convertView.findViewById(R.id.tv_more_bookname);
			holder.author = (TextView) convertView.findViewById(R.id.tv_more_author);
			holder.tv_item_price = (TextView) convertView.findViewById(R.id.tv_more_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		updateItemView(holder, position);
		return convertView;
	}

	/**
	 * Fields are public so subclasses fill them directly in updateItemView.
	 */
	public static class ViewHolder {
		public View newrelease_detail;
		public ImageView ivPic;
		public TextView bookname;
		public TextView author;
		public TextView tv_item_price;
	}
}
