package com.ralritia.books.bean;

/**
 * One free book of the store. orgPrice is the original price, shown crossed out.
 */
public class FreebookData {
	public String contentId;
	public String title;
	public String author;
	public String titleImg;
	public String orgPrice;

	public String getContentId() {
		return contentId;
	}
}
