package com.ralritia.books.bean;

/**
 * Reply of the coupon check. code "0" = rejected (message says why); otherwise price is the
 * price after the coupon.
 */
public class BookCouponsData {
	private String code;
	private String message;
	private String price;
	private String description;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getPrice() {
		return price;
	}

	public String getDescription() {
		return description;
	}
}
