/*
 * Lists the user's coupons with a single-choice check button on each row. Selection is kept in a
 * map from position to flag, which the constructor fills with false for every coupon. A click
 * clears all flags, sets the clicked position and redraws the list. The isChecked flag only
 * decides whether the check buttons are visible.
 */
package com.ralritia.books.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.base.MyBaseAdapter;
import com.ralritia.books.bean.MineCoupons;
import com.ralritia.books.utils.CommonUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineCouponsAdapter extends MyBaseAdapter<MineCoupons.Coupons> {
	private boolean isChecked;
	/**
	 * getView unboxes the entry for each position it shows, so the map needs an entry for every
	 * shown position; the constructor sets this up for the initial list.
	 */
	private Map<Integer, Boolean> isSelected = new HashMap<>();
	public BitmapUtils utils;


	@SuppressLint("UseSparseArrays")
	public MineCouponsAdapter(Context context, List<MineCoupons.Coupons> models) {
		super(context, models);
		int count = models.size();
		for (int i = 0; i < count; i++) {
			isSelected.put(i, false);
		}
	}
	 /**
	  * Controls only whether check buttons are shown; the change appears on the next getView pass.
	  */
	 public void setChecked(boolean isChecked){
		 this.isChecked = isChecked;
	 }

	/**
	 * Returns the map itself, so any change made through it is what getView reads.
	 */
	public Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Map<Integer, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		utils = new BitmapUtils(context);
		utils.configDefaultLoadingImage(R.drawable.common_book_background);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Both arguments name the same layout, so the base class gets that layout either way.
			convertView = setContentView(R.layout.coupons_mine_ar, R.layout.coupons_mine_ar);
			holder.tv_mycoupons_name = (TextView) convertView
					.findViewById(R.id.tv_mycoupons_name);
			holder.tv_mycoupons_des = (TextView) convertView
					.findViewById(R.id.tv_mycoupons_des);
			holder.tv_endDate = (TextView) convertView
					.findViewById(R.id.tv_endDate);
			holder.btn_mycoupons_check=(Button) convertView
					.findViewById(R.id.btn_mycoupons_check);
			holder.iv_coupons=(ImageView) convertView
					.findViewById(R.id.iv_coupons);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MineCoupons.Coupons item = models.get(position);
		holder.tv_mycoupons_name.setText(CommonUtil.isStringEmpty(item
				.getName()));
		holder.tv_mycoupons_des.setText(CommonUtil.isStringEmpty(item
				.getDescription()));
		holder.tv_endDate.setText(CommonUtil.isStringEmpty(item
				.getEndDate()));
		// The button's id is set to the row position so the click handler can recover the
		// position; e.g. tapping row 2 sets every entry false and then entry 2 true.
		holder.btn_mycoupons_check.setId(position);
		holder.btn_mycoupons_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				for (Map.Entry<Integer, Boolean> entry : isSelected.entrySet()) {
					entry.setValue(false);
				}
				isSelected.put(id, true);
				// Redraws all rows so only one button shows the selected icon.
				notifyDataSetChanged();
			}
		});
		Boolean selected = isSelected.get(position);
		holder.btn_mycoupons_check.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		if (selected) {
			holder.btn_mycoupons_check.setBackgroundResource(R.drawable.common_icon_selecte_ok);
		} else {
			holder.btn_mycoupons_check.setBackgroundResource(R.drawable.common_icon_selecte);
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_mycoupons_name;
		private TextView tv_mycoupons_des;
		private TextView tv_endDate;
		private Button btn_mycoupons_check;
		private ImageView iv_coupons;
		private RelativeLayout rl_web;


	}

}
