/*
 * Overrides only getUrl, so paging, parsing and display all come from NewReleaseMoreActivity.
 */
package com.ralritia.books.activity;

/** 首页特辑更多页面，与最新上架同样的列表，只是接口不同
 */
public class SpecialMoreActivity extends NewReleaseMoreActivity {
	@Override
	protected String getUrl() {
		return "https://app.bookstore.example//api/book/special/list.jspx";
	}
}
