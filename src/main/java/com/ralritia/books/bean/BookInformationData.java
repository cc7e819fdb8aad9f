package com.ralritia.books.bean;

/**
 * Member information of member/information.jspx (sent DES3 encoded).
 */
public class BookInformationData {
	public String userId;
	public String username;
	public String nickname;
	public String email;
}
