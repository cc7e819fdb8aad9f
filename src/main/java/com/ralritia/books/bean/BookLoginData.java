package com.ralritia.books.bean;

/**
 * Login reply. code "0" = logged in, "3" = logged in but the e-mail is not verified yet (message
 * says so); anything else is a wrong user name or password.
 */
public class BookLoginData {
	private String code;
	public String message;
	public String userId;
	public String username;
	private String currency;
	private String token;

	public String getCode() {
		return code;
	}

	public String getUserId() {
		return userId;
	}

	public String getCurrency() {
		return currency;
	}

	public String getToken() {
		return token;
	}
}
