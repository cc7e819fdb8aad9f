package com.ralritia.books.bean;

/**
 * One discounted book of the store: price is the discounted price, orgPrice the original one.
 */
public class DiscountedData {
	public String contentId;
	public String title;
	public String author;
	public String titleImg;
	public String price;
	public String orgPrice;
}
