package org.ixdero.readerapp.bean;

/**
 * One item of a /dpbmi list (a book, a chart or a category). type "hotspot" = a hot book.
 */
public class Data1ItemsBean {
	public String id;
	public String type;
	public String title;
	public String author;
	public String cover;
	/**
	 * Detail url of the item (for JsonService.getBookInfo / getBookInfoList).
	 */
	public String url;

	public Data1ItemsBean() {
	}

	public String getType() {
		return type;
	}
}
