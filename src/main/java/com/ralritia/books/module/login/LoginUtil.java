/*
 * Keeps the current member's data in one shared static field that any code can read or replace; it
 * is null until something assigns it.
 */
package com.ralritia.books.module.login;

import com.ralritia.books.bean.BookInformationData;

/**
 * 当前登录用户的会员信息
 */
public class LoginUtil {
	public static BookInformationData informationData;
}
