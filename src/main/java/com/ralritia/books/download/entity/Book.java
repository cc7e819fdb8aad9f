/*
 * Row object for the book table, with one public field per column, read directly by
 * DatabaseValue.createContentValues.
 */
package com.ralritia.books.download.entity;

/**
 * book 表的一行
 */
public class Book {
	public String table_name;
	public String table_contentId;
	public String table_contentName;
	public String table_titleImg;
	public String table_price;
	public String table_path;
	public String table_bookSize;
	public String table_bookType;
	public String table_buyTime;
	public String table_isload;
	public String table_sdpath;
	public String table_userId;
	/**
	 * Neither constructor here sets it; it stays null unless a subclass or direct assignment fills
	 * it.
	 */
	public String table_endDate;

	public Book() {
	}

	/**
	 * All twelve parameters are strings in table column order, so the compiler cannot catch two
	 * swapped arguments.
	 */
	public Book(String name, String contentId, String contentName, String titleImg, String price, String path,
				String bookSize, String bookType, String buyTime, String isload, String sdpath, String userId) {
		this.table_name = name;
		this.table_contentId = contentId;
		this.table_contentName = contentName;
		this.table_titleImg = titleImg;
		this.table_price = price;
		this.table_path = path;
		this.table_bookSize = bookSize;
		this.table_bookType = bookType;
		this.table_buyTime = buyTime;
		this.table_isload = isload;
		this.table_sdpath = sdpath;
		this.table_userId = userId;
	}
}
