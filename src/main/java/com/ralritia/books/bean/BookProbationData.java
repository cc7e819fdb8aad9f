/*
 * Mutable holder for one downloaded sample book, filled field by field through its setters; it has
 * no logic of its own, so any field that was never set stays null.
 */
package com.ralritia.books.bean;

/**
 * A downloaded sample (试读) book: bookPath is the unzipped file.
 */
public class BookProbationData {
	private String bookId;
	private String bookImage;
	private String bookName;
	private String bookPath;
	private String bookType;

	/**
	 * The no-argument constructor leaves all five fields null until the setters run.
	 */
	public BookProbationData() {
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookImage() {
		return bookImage;
	}

	public void setBookImage(String bookImage) {
		this.bookImage = bookImage;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
}
