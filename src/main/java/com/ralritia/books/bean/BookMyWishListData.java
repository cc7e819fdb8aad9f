package com.ralritia.books.bean;

import java.util.List;

/**
 * One page of the user's wish list.
 */
public class BookMyWishListData {
	private String totalCount;
	public List<MyWishListData> items;

	public String getTotalCount() {
		return totalCount;
	}

	/**
	 * One wished book.
	 */
	public static class MyWishListData {
		public String contentId;
		public String title;
		public String author;
		public String titleImg;
		public String price;
	}
}
