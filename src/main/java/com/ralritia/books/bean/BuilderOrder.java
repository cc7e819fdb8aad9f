package com.ralritia.books.bean;

/**
 * Reply of the order building. code "failed" = no order was made.
 */
public class BuilderOrder {
	public String code;
	public PayOrderMsg payOrderMsg;

	public static class PayOrderMsg {
		private String orderId;

		public String getOrderId() {
			return orderId;
		}
	}
}
