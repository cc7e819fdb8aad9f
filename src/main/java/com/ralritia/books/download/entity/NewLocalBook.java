/*
 * Book row for an imported local file; it adds no fields and passes all twelve values to Book,
 * leaving table_endDate null.
 */
package com.ralritia.books.download.entity;

/**
 * 本地导入的书
 */
public class NewLocalBook extends Book {

	public NewLocalBook(String name, String contentId, String contentName, String titleImg, String price, String path,
			String bookSize, String bookType, String buyTime, String isload, String sdpath, String userId) {
		super(name, contentId, contentName, titleImg, price, path, bookSize, bookType, buyTime, isload, sdpath, userId);
	}
}
