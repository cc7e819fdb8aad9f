/*
 * Fills ListView rows for search results, showing each result's cover, author, date, price and a
 * title with the search key highlighted. When no recycled row is given, getView inflates a layout
 * chosen from the stored site key and caches its views in a ViewHolder kept as the row's tag. It
 * then binds the item at the position. Tapping the row's detail area opens the book or audio
 * detail screen for the item's content and model ids.
 */
package com.ralritia.books.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.bean.BookSearchData;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.Constants;
import com.ralritia.books.utils.IntentAction;
import com.ralritia.books.utils.SharePrefUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MianSearchDetailAdapter extends BaseAdapter {
	Context context;
	private BitmapUtils utils;
	/**
	 * Search results, read by position; getCount and getItem need the list to be non-null.
	 */
	private List<BookSearchData.SearchData> data;
	/**
	 * Text to highlight in titles; the match is literal and case-sensitive.
	 */
	private String findKey ;
	private String current_currency;
	private String currency_symbol;

	public MianSearchDetailAdapter(Context context,List<BookSearchData.SearchData> data,String findKey) {
		this.context = context;
		this.data = data;
		this.findKey=findKey;
		// One image loader per adapter, showing a placeholder while each cover loads.
		this.utils = new BitmapUtils(context);
		this.utils.configDefaultLoadingImage(R.drawable.common_book_background);

	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The layout is chosen only when a row is inflated, so a recycled row keeps the layout it
		// was built with; site key "5" selects the _ar layout, and any other value, including
		// empty, selects the default layout.
		if (convertView == null) {
			current_currency = SharePrefUtil.getString(MainApplication.getContext(),"current_currency","");
			currency_symbol =  SharePrefUtil.getString(MainApplication.getContext(),"currency_symbol", "");
            String _site_key = SharePrefUtil.getString(MainApplication.getContext(),"_site_key", "");
			if (_site_key.equals("5")) {
				convertView = View.inflate(context, R.layout.search_item_layout_ar, null);
			} else {
				convertView = View.inflate(context, R.layout.search_item_layout, null);
			}

			holder = new ViewHolder();
			holder.titleImg = (ImageView) convertView
					.findViewById(R.id.search_image);
			holder.author = (TextView) convertView
					.findViewById(R.id.search_author_content);
			holder.title = (TextView) convertView
					.findViewById(R.id.search_title);
			holder.pubDate = (TextView) convertView
					.findViewById(R.id.search_date_content);
			holder.price = (TextView) convertView
					.findViewById(R.id.search_price);

			holder.search_star = (RatingBar) convertView
					.findViewById(R.id.search_star);

			holder.searchdetail_detail = (RelativeLayout) convertView
					.findViewById(R.id.searchdetail_detail);



			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BookSearchData.SearchData item = (BookSearchData.SearchData) getItem(position);
		holder.author.setText(CommonUtil.isStringEmpty(item
				.getAuthor()));
		// TextUtils.isEmpty treats null and empty alike, so the author view is hidden in both
		// cases.
		if(TextUtils.isEmpty(item
				.getAuthor())){
			holder.author.setVisibility(View.GONE);
		} else {
			holder.author.setVisibility(View.VISIBLE);
		}
		String oldname = item.getTitle();

		String hotkey = "<font color='red'>"+findKey+"</font>";//高亮加入的内容

		// Every occurrence of the key is wrapped in a red font tag and the result is parsed as
		// HTML; e.g. title "Java Basics" with key "Java" becomes "<font color='red'>Java</font>
		// Basics". If the title or the key is null, the title view is not written here.
		if(oldname!=null&&findKey!=null){
			String hotname = oldname.replace(findKey, hotkey);
			Spanned fromHtmlhotName = Html.fromHtml(hotname);

			holder.title.setText(fromHtmlhotName);
		}
		Constants.setPriceText(holder.price, item.getPrice());

		String subStr = CommonUtil.isStringEmpty(item.getPubDate());
		// Only the first 10 characters of a longer date string are shown. A value of 10 characters
		// or fewer is shown as it is, so a recycled row does not keep the previous date.
		if (subStr.length() > 10) {
			String sub = subStr.substring(0, 10);
			holder.pubDate.setText(CommonUtil.isStringEmpty(sub));
		} else {
			holder.pubDate.setText(subStr);
		}

		// The "?h=300" suffix is appended to each cover URL before loading.
		utils.display(holder.titleImg, CommonUtil.isStringEmpty(item.titleImg)+"?h=300");

		holder.searchdetail_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// item is final and captured, so the listener opens the result that was bound when
				// the listener was set.
				if (item != null) {
					IntentAction.startBookOrAudioDetailActivity(context,item.getContentId(),item.getModelId());
				}
			}
		});

		return convertView;
	}
	class ViewHolder {
		private TextView author;//作者
		private TextView title;//书籍标题
		private TextView price;//价格
		private TextView pubDate;//出版时间
		private ImageView titleImg;
		private RatingBar search_star;

		private RelativeLayout searchdetail_detail;

	}
}
