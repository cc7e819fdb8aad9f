package com.ralritia.books.bean;

import java.util.List;

/**
 * One page of book categories; count is the number of categories, as a string.
 */
public class BookCategoryData {
	public List<CategoryData> sortList;
	public String count;

	/**
	 * One category: id is the categoryId of its book list, titleImg its icon.
	 */
	public static class CategoryData {
		public String id;
		public String name;
		public String titleImg;
	}
}
