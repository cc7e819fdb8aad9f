/*
 * Names the columns of the book table and maps a Book row object to ContentValues for inserts and
 * updates. The column array also drives table creation in DatabaseHelper, so a column added there
 * must get a matching Book field and put call here. The numbered createContentValues variants all
 * delegate to the same Book mapping, so every subclass is stored identically and differs only in
 * which fields its constructor filled.
 */
package com.ralritia.books.download.db;

import android.content.ContentValues;

import com.ralritia.books.download.entity.Book;
import com.ralritia.books.download.entity.LocalBook;
import com.ralritia.books.download.entity.NewLocalBook;
import com.ralritia.books.download.entity.SearchCatDetails;
import com.ralritia.books.download.entity.SearchWordBook;

/**
 * book 表的列名和各实体到 ContentValues 的转换
 */
public class DatabaseValue {
	public static final String table_name = "name";
	public static final String table_contentId = "contentId";
	public static final String table_contentName = "contentName";
	public static final String table_titleImg = "titleImg";
	public static final String table_price = "price";
	public static final String table_path = "path";
	public static final String table_bookSize = "bookSize";
	public static final String table_bookType = "bookType";
	public static final String table_buyTime = "buyTime";
	public static final String table_isload = "isload";
	public static final String table_sdpath = "sdpath";
	public static final String table_userId = "userId";
	public static final String table_endDate = "endDate";

	/** 查询时的列顺序，与 DatabaseConnection 按下标读取的顺序一致 */
	public static final String[] columns_table_book = {table_name, table_contentId, table_contentName,
			table_titleImg, table_price, table_path, table_bookSize, table_bookType, table_buyTime,
			table_isload, table_sdpath, table_userId, table_endDate};

	/**
	 * Copies all thirteen fields under their column names; a null field is put as SQL NULL rather
	 * than left out, so using this map in an update also clears those columns.
	 */
	public static ContentValues createContentValues(Book book) {
		ContentValues values = new ContentValues();
		values.put(table_name, book.table_name);
		values.put(table_contentId, book.table_contentId);
		values.put(table_contentName, book.table_contentName);
		values.put(table_titleImg, book.table_titleImg);
		values.put(table_price, book.table_price);
		values.put(table_path, book.table_path);
		values.put(table_bookSize, book.table_bookSize);
		values.put(table_bookType, book.table_bookType);
		values.put(table_buyTime, book.table_buyTime);
		values.put(table_isload, book.table_isload);
		values.put(table_sdpath, book.table_sdpath);
		values.put(table_userId, book.table_userId);
		values.put(table_endDate, book.table_endDate);
		return values;
	}

	/** 详情页下载的书（带结束时间） */
	public static ContentValues createContentValues2(LocalBook book) {
		// Same mapping as the base method; endDate holds a value only when the LocalBook
		// constructor taking endTime was used.
		return createContentValues(book);
	}

	/** 搜索结果下载的书 */
	public static ContentValues createContentValues3(SearchWordBook book) {
		// Adds nothing to the base mapping; endDate goes in as null unless it was assigned
		// directly.
		return createContentValues(book);
	}

	/** 分类搜索下载的书 */
	public static ContentValues createContentValues4(SearchCatDetails book) {
		// Adds nothing to the base mapping; endDate goes in as null unless it was assigned
		// directly.
		return createContentValues(book);
	}

	/** 本地导入的书 */
	public static ContentValues createContentValues5(NewLocalBook book) {
		// Adds nothing to the base mapping; endDate goes in as null unless it was assigned
		// directly.
		return createContentValues(book);
	}
}
