package com.ralritia.books.bean;

import java.util.List;

/**
 * One page of free books. totalCount is a string and must be parsed before numeric use.
 */
public class BookFreebookData {
	public List<FreebookData> freeBook;
	public String totalCount;
}
