/*
 * Holds the user's coupons; each Coupons entry has getters but no setters, and endDate and price
 * stay strings, so any date or number use needs parsing by the caller.
 */
package com.ralritia.books.bean;

import java.util.List;

/**
 * The user's coupons.
 */
public class MineCoupons {
	/**
	 * Null until something assigns it; no empty list is created by default.
	 */
	public List<Coupons> coupons;

	public static class Coupons {
		private String couponCode;
		private String name;
		private String description;
		private String endDate;
		/**
		 * The discounted price (returned as "discountRate").
		 */
		private String price;
		/**
		 * The coupon's web page.
		 */
		private String url;

		public String getCouponCode() {
			return couponCode;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getEndDate() {
			return endDate;
		}

		public String getPrice() {
			return price;
		}

		public String getUrl() {
			return url;
		}
	}
}
