/*
 * Immutable description of an imported book file, set once in the constructor and read through
 * getters; size and date are kept as the strings that were passed in.
 */
package com.ralritia.books.download.utils.localbook;

/**
 * 本地导入的图书文件
 */
public class LocalFile {
	private String fileName;
	private String localbookId;
	private String filePath;
	private String fileSize;
	private String bookType;
	private String date;

	/**
	 * No argument is checked, so any of them may be null.
	 */
	public LocalFile(String fileName, String localbookId, String filePath, String fileSize, String bookType, String date) {
		this.fileName = fileName;
		this.localbookId = localbookId;
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.bookType = bookType;
		this.date = date;
	}

	public String getFileName() {
		return fileName;
	}

	public String getLocalbookId() {
		return localbookId;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getBookType() {
		return bookType;
	}

	public String getDate() {
		return date;
	}
}
