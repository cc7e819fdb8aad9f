package org.ixdero.readerapp.bean;

/**
 * Reply of /dpbmi/book/cert: the certificate (key) of a bought book.
 */
public class Key1DataBean {
	public String code;
	public String message;
	public String bookId;
	public String key;

	public Key1DataBean() {
	}
}
