/*
 * List adapter that shows each category name and, on tap, opens CategoryDetailActivity with the
 * category's id and name.
 */
package com.ralritia.books.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.activity.CategoryDetailActivity;
import com.ralritia.books.base.MyBaseAdapter;
import com.ralritia.books.bean.BookCategoryData;

import java.util.List;

/**
 * 分类列表：每行显示分类名，点击进入该分类的图书页
 */
public class CategoryAdapter extends MyBaseAdapter<BookCategoryData.CategoryData> {

    public CategoryAdapter(Activity activity, List<BookCategoryData.CategoryData> models) {
        super(activity, models);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Both arguments are the same layout, so the site key has no effect here. The row root
            // must be a TextView for the cast below.
            convertView = setContentView(R.layout.item_category, R.layout.item_category);
        }
        final BookCategoryData.CategoryData item = models.get(position);
        ((TextView) convertView).setText(item.name);
        // The listener is replaced on every bind, so a recycled row opens the category it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CategoryDetailActivity.class);
                // The title extra becomes the heading of the detail screen, and categoryId is sent
                // to the server.
                intent.putExtra("categoryId", item.id);
                intent.putExtra("title", item.name);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
