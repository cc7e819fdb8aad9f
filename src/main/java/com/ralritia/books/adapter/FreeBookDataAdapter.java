/*
 * Binds free-book items to rows showing a cover, title, author label and the book's original price
 * drawn with a strike-through. The price is formatted from two stored preferences. A non-blank
 * currency symbol is put in front of the converted price; otherwise the plain price is followed by
 * the currency name.
 */
package com.ralritia.books.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.base.MyBaseAdapter;
import com.ralritia.books.bean.FreebookData;
import com.ralritia.books.module.util.TBUtils;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.SharePrefUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import nl.siegmann.epublib.util.StringUtil;

public class FreeBookDataAdapter extends MyBaseAdapter<FreebookData> {
    private BitmapUtils utils;
    private String current_currency;//货币
    private String currency_symbol;//货币符号

    public FreeBookDataAdapter(Context context, List<FreebookData> models) {
        super(context, models);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The font is created on every call but applied only to newly inflated rows.
        Typeface face = Typeface.createFromAsset(context.getAssets(),
                "fonts/times.ttf");
        this.utils = new BitmapUtils(context);
        this.utils.configDefaultLoadingImage(R.drawable.common_book_background);
        current_currency = SharePrefUtil.getString(MainApplication.getContext(),"current_currency","");
        // Defaults to an empty string, unlike the category grid, so with nothing stored the price
        // falls back to the currency-name format below.
        currency_symbol = SharePrefUtil.getString(MainApplication.getContext(),"currency_symbol","");
        ViewHolder holder;
        if (convertView == null) {
            convertView = setContentView(R.layout.freebookadapter,R.layout.freebookadapter_ar);
            holder = new ViewHolder();
            holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_free_item);
            holder.Author = (TextView) convertView
                    .findViewById(R.id.tv_free_author);
            holder.bookname = (TextView) convertView
                    .findViewById(R.id.tv_free_bookname);
            holder.bookprice = (TextView) convertView
                    .findViewById(R.id.tv_free_price);
            holder.bookprice.setTypeface(face);
            holder.freebook_item_ll = (LinearLayout) convertView.findViewById(R.id.freebook_item_ll);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // When the list size differs from getCount, the row is returned without being bound and
        // keeps whatever a recycled view last showed.
        if (models!=null&&models.size() == getCount()){
            FreebookData item = models.get(position);
            holder.bookname.setText(CommonUtil.isStringEmpty(item.title));
            // 若有货币符号字段，则使用升级的货币符号方式，若为空则使用原方式
            if (StringUtil.isNotBlank(currency_symbol)){
                holder.bookprice.setText(currency_symbol + TBUtils.shubiPrice(CommonUtil.isStringEmpty(item.orgPrice)));
            } else {
                // E.g. an original price "10" with current_currency "USD" shows "10 USD".
                holder.bookprice.setText(CommonUtil.isStringEmpty(item.orgPrice) + " " + current_currency);
            }
            // The strike-through flag is OR-ed into the existing paint flags, so setting it again
            // on each bind leaves the other flags and the effect unchanged.
            holder.bookprice.getPaint().setFlags(holder.bookprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);//设置删除线效果
            String authorLabel = context.getString(R.string.author);
            holder.Author.setText(authorLabel + CommonUtil.isStringEmpty(item.author));
            utils.display(holder.ivPic,CommonUtil.isStringEmpty(item.titleImg) + "?h=300");
        }
        return convertView;
    }

    static class ViewHolder {  //图书封面图
        public ImageView ivPic;
        public TextView bookname;//书名
        private TextView Author;  //作者
        public TextView bookprice;
        public LinearLayout freebook_item_ll; //每一本书的
    }
}
