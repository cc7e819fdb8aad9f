/*
 * Book row that also records an end date, stored in table_endDate by the thirteen-argument
 * constructor.
 */
package com.ralritia.books.download.entity;

/**
 * 详情页下载的书，多一个阅读结束时间
 */
public class LocalBook extends Book {

	/**
	 * Leaves every field, endDate included, null.
	 */
	public LocalBook() {
	}

	public LocalBook(String name, String contentId, String contentName, String titleImg, String price, String path,
					 String bookSize, String bookType, String buyTime, String isload, String sdpath, String userId, String endTime) {
		super(name, contentId, contentName, titleImg, price, path, bookSize, bookType, buyTime, isload, sdpath, userId);
		this.table_endDate = endTime;
	}
}
