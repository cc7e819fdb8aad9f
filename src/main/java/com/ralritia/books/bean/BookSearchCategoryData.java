package com.ralritia.books.bean;

import java.util.List;

/**
 * Books of one category found by the cloud search. Like BookShelfSearchContent, the items are a
 * non-static inner class.
 */
public class BookSearchCategoryData {
	public List<SearchCategoryData> items;

	public class SearchCategoryData {
		public String contentId, contentTitle, contentAuthor, contentPrice, contentTitleImg,
				contentPubDate, bookSize, bookType, path;
		// 下载勾选用（经 BookSearchCategoryAdapter 转成 SearchContent）: "1" 可下载
		public String hasDownLoad;

		public String getContentId() {
			return contentId;
		}

		public String getContentTitle() {
			return contentTitle;
		}

		public String getContentAuthor() {
			return contentAuthor;
		}

		public String getContentPrice() {
			return contentPrice;
		}

		public String getContentTitleImg() {
			return contentTitleImg;
		}

		public String getContentPubDate() {
			return contentPubDate;
		}

		public String getBookSize() {
			return bookSize;
		}

		public String getBookType() {
			return bookType;
		}

		public String getPath() {
			return path;
		}
	}
}
