/*
 * Holds one page of books in a category: total count and page number as strings, plus the list of
 * book entries with their catalogue fields.
 */
package com.ralritia.books.bean;

import java.util.List;

public class BookCateGoryDetailData {
	public String totalCount;
	public String pageNo;
	public List<CateGoryDetailData> categoryBook;

	/**
	 * A non-static inner class, so each instance is tied to an enclosing BookCateGoryDetailData.
	 */
	public class CateGoryDetailData {
		public String title;
		public String ISBN;
		public String keyWord;
		public String pubDate;
		/**
		 * Starts as "0.0" when built through its constructor, so price is not null unless set so.
		 */
		public String price = "0.0";

		public String titleImg;
		public String author;
		public String weight;
		public String folio;
		public String language;
		public String pages;
		public String releaseDate;
		public String contentId;

		public String description;

		@Override
		public String toString() {
			return "CateGoryDetailData[title=" + title + "]";
		}
	}

}
