/*
 * Stores trial-read book records as one JSON array string in app preferences and rewrites the
 * whole array on each add. addBook reads the array, or an empty one if none is stored. It drops
 * entries with the same bookId, appends the new record and saves the array back.
 */
package com.ralritia.books.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.bean.BookProbationData;

import java.util.Iterator;
import java.util.List;

/**
 * 试读书记录，以 JSON 列表存放在配置文件的 "probation_books" 中
 */
public class BookProbationUtil {
	private static final String KEY = "probation_books";

	/** 记录一本试读书，同一 bookId 的旧记录被替换 */
	public static void addBook(BookProbationData book) {
		Gson gson = new Gson();
		List<BookProbationData> books = gson.fromJson(
				SharePrefUtil.getString(MainApplication.getContext(), KEY, "[]"),
				new TypeToken<List<BookProbationData>>() {
				}.getType());
		Iterator<BookProbationData> it = books.iterator();
		while (it.hasNext()) {
			String id = it.next().getBookId();
			// A stored record with a null id is never removed. If the new book's id is null,
			// nothing is removed and the record is just appended.
			if (id != null && id.equals(book.getBookId())) {
				it.remove();
			}
		}
		books.add(book);
		SharePrefUtil.saveString(MainApplication.getContext(), KEY, gson.toJson(books));
	}
}
