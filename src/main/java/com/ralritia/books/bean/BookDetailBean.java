/*
 * Gson-filled holder for book details. Every field is private and set only by deserialization,
 * then read through getters. Flags stay as the strings the server sends, except canRead, which is
 * an int. Fields absent from the JSON stay null, or 0 for canRead.
 */
package com.ralritia.books.bean;

import java.util.List;

/**
 * Book details of api/book/detail.jspx; the book is the first entry of content.
 */
public class BookDetailBean {
	/**
	 * Null when the reply has no content array, so callers check it and its size before taking the
	 * first entry.
	 */
	private List<ContentBean> content;

	public List<ContentBean> getContent() {
		return content;
	}

	public static class ContentBean {
		private String bookId;
		private String title;
		private String author;
		private String press;
		private String pubDate;
		/**
		 * With Gson's default naming the JSON key must be ISBN in capitals, the same as the field
		 * name.
		 */
		private String ISBN;
		private String bookCategory;
		private String description;
		private String dir;
		private String price;
		private String lanType;
		/**
		 * 1 = readable, otherwise it has to be bought
		 */
		private int canRead;
		private String titleImg;
		/**
		 * "1" collected, "0" not
		 */
		private String isCollect;
		private String bookSize;
		private String version;
		/**
		 * Each entry is one downloadable file. It is null when the reply has no epub array.
		 */
		private List<EpubBean> epub;

		public String getBookId() {
			return bookId;
		}

		public String getTitle() {
			return title;
		}

		public String getAuthor() {
			return author;
		}

		public String getPress() {
			return press;
		}

		public String getPubDate() {
			return pubDate;
		}

		public String getISBN() {
			return ISBN;
		}

		public String getBookCategory() {
			return bookCategory;
		}

		public String getDescription() {
			return description;
		}

		public String getDir() {
			return dir;
		}

		public String getPrice() {
			return price;
		}

		public String getLanType() {
			return lanType;
		}

		public int getCanRead() {
			return canRead;
		}

		public String getTitleImg() {
			return titleImg;
		}

		public String getIsCollect() {
			return isCollect;
		}

		public String getBookSize() {
			return bookSize;
		}

		public String getVersion() {
			return version;
		}

		public List<EpubBean> getEpub() {
			return epub;
		}

		/**
		 * One downloadable file of the book.
		 */
		public static class EpubBean {
			private String productId;
			private String attachType;
			private String attachUrl;
			/**
			 * "1" = the user may download it
			 */
			private String hasDownLoad;

			public String getProductId() {
				return productId;
			}

			public String getAttachType() {
				return attachType;
			}

			public String getAttachUrl() {
				return attachUrl;
			}

			public String getHasDownLoad() {
				return hasDownLoad;
			}
		}
	}
}
