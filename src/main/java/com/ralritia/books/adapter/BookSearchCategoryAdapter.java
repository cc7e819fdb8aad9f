/*
 * Converts its category results to search-content items once, in the constructor, and otherwise
 * behaves as BookShelfSearchContentAdapter.
 */
package com.ralritia.books.adapter;

import android.content.Context;

import com.ralritia.books.bean.BookSearchCategoryData;
import com.ralritia.books.bean.BookShelfSearchContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 分类搜索结果列表：条目与搜索结果相同（item_clude 行、勾选下载），
 * 所以把每条 SearchCategoryData 按同名字段转成 SearchContent 交给 BookShelfSearchContentAdapter。
 */
public class BookSearchCategoryAdapter extends BookShelfSearchContentAdapter {

    public BookSearchCategoryAdapter(Context context, List<BookSearchCategoryData.SearchCategoryData> models) {
        super(context, toSearchContent(models));
    }

    private static List<BookShelfSearchContent.SearchContent> toSearchContent(List<BookSearchCategoryData.SearchCategoryData> models) {
        Gson gson = new Gson();
        // The JSON round trip copies fields whose names match. Fields absent from
        // SearchCategoryData keep their defaults, and a null list gives null.
        return gson.fromJson(gson.toJson(models), new TypeToken<List<BookShelfSearchContent.SearchContent>>() {
        }.getType());
    }
}
