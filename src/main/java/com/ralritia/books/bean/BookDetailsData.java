package com.ralritia.books.bean;

import java.util.List;

/**
 * Book details of interface/bookDetail.jspx; the book is the first entry of content.
 */
public class BookDetailsData {
	public List<DetailsData> content;

	public static class DetailsData {
		private String bookId;
		private String title;
		private String titleImg;
		private String price;
		private String bookSize;
		private String pubDate;
		/**
		 * 14 = audio book
		 */
		public String model;
		public String path;
		public String booktype;
		/**
		 * "y"/"Y" when the book is rented (zuyue); zyList then holds the rent.
		 */
		public String zyBuy;
		public List<ZYListData> zyList;
		public List<EpubData> epub;

		public String getBookId() {
			return bookId;
		}

		public String getTitle() {
			return title;
		}

		public String getTitleImg() {
			return titleImg;
		}

		public String getPrice() {
			return price;
		}

		public String getBookSize() {
			return bookSize;
		}

		public String getPubDate() {
			return pubDate;
		}

		/**
		 * One rent of the book.
		 */
		public static class ZYListData {
			/**
			 * End of the rent, epoch milliseconds.
			 */
			private long endDate;

			public long getEndDate() {
				return endDate;
			}
		}

		/**
		 * One epub attachment; status "1" = available.
		 */
		public static class EpubData {
			public String status;
		}
	}

	/**
	 * One coupon of the book; couponsGet "y"/"Y" = already received.
	 */
	public static class BookCoupons {
		private String title;
		private String description;
		private String couponsGet;

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getCouponsGet() {
			return couponsGet;
		}
	}
}
