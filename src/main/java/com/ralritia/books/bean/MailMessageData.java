package com.ralritia.books.bean;

/**
 * Reply of the verification mail request.
 */
public class MailMessageData {
	private boolean status;
	private String message;

	public boolean isStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
