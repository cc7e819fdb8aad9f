/*
 * Lists a book's coupons, showing each one's title and description. Coupons whose received flag is
 * "y", in any case, get a disabled background and the received text; the rest get a claimable
 * background and the receive text.
 */
package com.ralritia.books.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.base.MyBaseAdapter;
import com.ralritia.books.bean.BookDetailsData;

import java.util.List;

public class CouponAdapter extends MyBaseAdapter<BookDetailsData.BookCoupons>{
    /**
     * Chosen by the caller; the value 5 selects one set of coupon backgrounds and any other value
     * selects the second set.
     */
    private int currLanguage;

    public CouponAdapter(Context context, List<BookDetailsData.BookCoupons> models,int currLanguage) {
        super(context, models);
        this.currLanguage = currLanguage;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null==view){
            view = setContentView(R.layout.item_coupons,R.layout.item_coupons_ar);
            holder = new ViewHolder();
            holder.ll_item_coupon = (LinearLayout) view.findViewById(R.id.ll_item_coupon);
            holder.tv_coupon_state = (TextView) view.findViewById(R.id.tv_coupon_state);
            holder.tv_coupons_title = (TextView) view.findViewById(R.id.tv_coupons_title);
            holder.tv_coupons_cont = (TextView) view.findViewById(R.id.tv_coupons_cont);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        BookDetailsData.BookCoupons coupons = models.get(i);
        holder.tv_coupons_title.setText(coupons.getTitle());
        holder.tv_coupons_cont.setText(coupons.getDescription());
        // Both branches set the background and the state text, so a recycled row never keeps the
        // previous coupon's look.
        if (coupons.getCouponsGet().equalsIgnoreCase("y")) {
            holder.ll_item_coupon.setBackgroundResource(currLanguage == 5?R.drawable.ic_coupon_disable:R.drawable.ic_en_coupon_disable);
            holder.tv_coupon_state.setText(R.string.recved_coupon);
        } else {
            holder.ll_item_coupon.setBackgroundResource(currLanguage == 5?R.drawable.ic_book_coupon_fore:R.drawable.ic_coupon_en);
            holder.tv_coupon_state.setText(R.string.receive_coupon);
        }
        return view;
    }

    static class ViewHolder {
        LinearLayout ll_item_coupon;
        TextView tv_coupon_state;
        TextView tv_coupons_title;
        TextView tv_coupons_cont;
    }
}
