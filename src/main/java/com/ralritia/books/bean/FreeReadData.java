package com.ralritia.books.bean;

/**
 * The sample (free read) of a book. code "1" = a sample exists, "2" = none.
 */
public class FreeReadData {
	private String code;
	/**
	 * Size in bytes followed by one unit character, e.g. "20480B".
	 */
	private String bookSize;
	/**
	 * Download url of the sample zip.
	 */
	private String path;
	/**
	 * "4" epub, "2" pdf
	 */
	private String bookType;
	private String bookImage;
	private String bookName;

	public String getCode() {
		return code;
	}

	public String getBookSize() {
		return bookSize;
	}

	public String getPath() {
		return path;
	}

	public String getBookType() {
		return bookType;
	}

	public String getBookImage() {
		return bookImage;
	}

	public String getBookName() {
		return bookName;
	}
}
