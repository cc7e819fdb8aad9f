package org.ixdero.readerapp.bean;

/**
 * Reply of /dpbmi/trade/create: the trade (payment voucher) made for a book.
 */
public class Result1BeanBuy {
	public String code;
	public String message;
	public String tradeId;

	public Result1BeanBuy() {
	}
}
