package org.ixdero.readerapp.bean;

/**
 * The details of one book.
 */
public class Book1Bean {
	public String id;
	public String title;
	public String author;
	public String cover;
	public String price;
	public String description;

	public Book1Bean() {
	}
}
