/*
 * Wishlist adapter: each bind looks up the row's views and loads the cover through BitmapUtils. It
 * fills title, author and price, the price through Constants.setPriceText. It also sets a click
 * listener that opens the detail screen for the item's contentId.
 */
package com.ralritia.books.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.base.MyBaseAdapter;
import com.ralritia.books.bean.BookMyWishListData;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.Constants;
import com.ralritia.books.utils.IntentAction;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 我的收藏列表：封面、书名、作者、价格，点击进入图书详情
 */
public class MyWishListAdapter extends MyBaseAdapter<BookMyWishListData.MyWishListData> {
    /**
     * Shows the default book background while a cover loads.
     */
    private BitmapUtils utils;

    public MyWishListAdapter(Context context, List<BookMyWishListData.MyWishListData> models) {
        super(context, models);
        utils = new BitmapUtils(context);
        utils.configDefaultLoadingImage(R.drawable.common_book_background);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Both arguments are the same layout, so the site key makes no difference.
            convertView = setContentView(R.layout.item_mywishlist, R.layout.item_mywishlist);
        }
        final BookMyWishListData.MyWishListData item = models.get(position);
        // No holder is kept, so views are looked up with findViewById on every bind.
        utils.display((ImageView) convertView.findViewById(R.id.iv_wishlist_cover), CommonUtil.isStringEmpty(item.titleImg));
        ((TextView) convertView.findViewById(R.id.tv_wishlist_title)).setText(CommonUtil.isStringEmpty(item.title));
        ((TextView) convertView.findViewById(R.id.tv_wishlist_author)).setText(context.getString(R.string.author)
                + CommonUtil.isStringEmpty(item.author));
        Constants.setPriceText((TextView) convertView.findViewById(R.id.tv_wishlist_price), item.price);
        // Set on every bind so a recycled row opens the item it now shows. The third argument
        // passed to the launcher is always 0.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context 可能是 ApplicationContext，IntentAction 会加 NEW_TASK
                IntentAction.startBookOrAudioDetailActivity(context, item.contentId, 0);
            }
        });
        return convertView;
    }
}
