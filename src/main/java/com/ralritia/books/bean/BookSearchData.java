package com.ralritia.books.bean;

import java.util.List;

/**
 * Search / new release results. The new release list arrives as a bare array of SearchData.
 */
public class BookSearchData {
	public List<SearchData> items;
	public String totalCount;

	public static class SearchData {
		/**
		 * id is the book id of a new release, contentId that of a search hit.
		 */
		private String id;
		private String contentId;
		private String title;
		private String author;
		private String price;
		private String pubDate;
		/**
		 * 14 = audio book
		 */
		private int modelId;
		public String titleImg;

		public String getId() {
			return id;
		}

		public String getContentId() {
			return contentId;
		}

		public String getTitle() {
			return title;
		}

		public String getAuthor() {
			return author;
		}

		public String getPrice() {
			return price;
		}

		public String getPubDate() {
			return pubDate;
		}

		public int getModelId() {
			return modelId;
		}
	}
}
