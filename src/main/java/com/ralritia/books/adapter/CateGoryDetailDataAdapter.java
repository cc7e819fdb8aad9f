/*
 * Binds category detail items to grid cells, each showing a cover image, title, an author label
 * followed by the author, and a price formatted through Constants.setPriceText.
 */
package com.ralritia.books.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.MyBaseAdapter;
import com.ralritia.books.bean.BookCateGoryDetailData;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.Constants;
import com.ralritia.books.utils.SharePrefUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CateGoryDetailDataAdapter extends MyBaseAdapter<BookCateGoryDetailData.CateGoryDetailData> {
    private BitmapUtils utils;
    private String current_currency;//货币
    private String currency_symbol;//货币符号
    public CateGoryDetailDataAdapter(Context context, List<BookCateGoryDetailData.CateGoryDetailData> models) {
        super(context, models);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The image loader and the two currency preferences are reloaded on every bind; the
        // currency symbol defaults to "￥" when none is stored.
        this.utils = new BitmapUtils(context);
        this.utils.configDefaultLoadingImage(R.drawable.common_book_background);
        current_currency = SharePrefUtil.getString(MainApplication.getContext(),"current_currency","");
        currency_symbol = SharePrefUtil.getString(MainApplication.getContext(),"currency_symbol","￥");
        ViewHolder holder;
        if (convertView == null) {
            // The same layout is passed for both arguments, so this grid uses one layout whichever
            // one the base class would choose.
            convertView = setContentView(R.layout.details_category_gridview,
                    R.layout.details_category_gridview);
            holder = new ViewHolder();
            holder.iv_categorydetail_pic = (ImageView) convertView.findViewById(R.id.iv_categorydetail_pic);
            holder.tv_categorydetail_title = (TextView) convertView.findViewById(R.id.tv_categorydetail_title);
            holder.tv_categorydetail_author = (TextView) convertView.findViewById(R.id.tv_categorydetail_author);
            holder.tv_categorydetail_price = (TextView) convertView.findViewById(R.id.tv_categorydetail_price);
            // The price font is loaded from assets only when a cell is inflated, so recycled cells
            // keep the font they were given then.
            Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/times.ttf");
            holder.tv_categorydetail_price.setTypeface(face);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookCateGoryDetailData.CateGoryDetailData item = models.get(position);
        holder.tv_categorydetail_title.setText(CommonUtil.isStringEmpty(item.title));
        // The price text is set by the shared helper rather than built here from the currency
        // fields.
        Constants.setPriceText(holder.tv_categorydetail_price,item.price);//设置标价文本
        String authorLabel = MainApplication.getContext().getString(R.string.author);
        holder.tv_categorydetail_author.setText(authorLabel +
                CommonUtil.isStringEmpty(item.author));
        // The size parameter is appended after the empty-string check, so an item with no image
        // still gets a URL ending in "?h=300".
        utils.display(holder.iv_categorydetail_pic,CommonUtil.isStringEmpty(item.titleImg) + "?h=300");
        return convertView;
    }
    static class ViewHolder {  //图书封面图
        public ImageView iv_categorydetail_pic;
        public TextView tv_categorydetail_title;//书名
        public TextView tv_categorydetail_author; //作者
        private TextView tv_categorydetail_price;
    }
}
