/*
 * Fills each row of the shared base list layout with a search result's title, author, price and
 * cover, and opens the book's detail screen when the row is tapped, but only while the network
 * check passes.
 */
package com.ralritia.books.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ralritia.books.R;
import com.ralritia.books.activity.BooksDetailsActivity;
import com.ralritia.books.bean.BookSearchData;
import com.ralritia.books.utils.CommonUtil;
import com.ralritia.books.utils.Constants;
import com.ralritia.books.utils.GNetWorkUtils;
import com.ralritia.books.utils.ToastUtil;

import java.util.List;

public class NewReleaseAdapter extends BaseMoreAdapter<BookSearchData.SearchData> {


    public NewReleaseAdapter(Context context, List<BookSearchData.SearchData> models) {
        super(context, models);
    }

    @Override
    protected void updateItemView(BaseMoreAdapter.ViewHolder holder, int position) {
        final BookSearchData.SearchData item = models.get(position);
        holder.bookname.setText(CommonUtil.isStringEmpty(item
                .getTitle()));
        // The localized label is prefixed directly to the author, with no separator added here.
        String authorLabel = context.getString(R.string.author);
        holder.author.setText(authorLabel + CommonUtil.isStringEmpty(item
                .getAuthor()));
        Constants.setPriceText(holder.tv_item_price,item.getPrice());
        utils.display(holder.ivPic, CommonUtil.isStringEmpty(item.titleImg)+"?h=300");
        holder.newrelease_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a good connection, only a long toast is shown and no screen opens.
                if (!GNetWorkUtils.isGoodNet()) {
                    ToastUtil.makeText(context, R.string.no_netWork, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(context,
                            BooksDetailsActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("bookId", item.getId());
                    context.startActivity(intent);
                }

            }

        });
    }
}
