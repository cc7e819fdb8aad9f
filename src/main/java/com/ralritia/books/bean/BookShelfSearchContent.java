/*
 * Holds a book-shelf search result: status code, message and total count as strings, plus a list
 * of entries. Each entry describes one content item, with its title, author, price, cover, ids,
 * size, type, download flag and local path. Every entry field is public, and each one also has a
 * getter and a setter.
 */
package com.ralritia.books.bean;

import java.util.List;

public class BookShelfSearchContent {
	/**
	 * The code and the total count are strings, not numbers, so callers have to parse them before
	 * comparing or counting.
	 */
	public String code,message, totalCount;
	public List<SearchContent> items;

	/**
	 * A non-static inner class, so each entry is tied to an enclosing BookShelfSearchContent.
	 */
	public class SearchContent {

		public String contentTitle, contentId, contentAuthor, contentPrice,
				contentTitleImg, siteId, userId;
		/**
		 * model is the only numeric field in an entry, and it defaults to 0 when it is never set.
		 */
		public int model;

		public String contentPubDate,bookSize,bookType;

		/**
		 * Kept as a string, not a boolean, so its values have to be compared as text.
		 */
		public String hasDownLoad;
		public String path;

		/**
		 * Getters and setters read and write the public fields directly, so direct field access
		 * and accessor calls always see the same value.
		 */
		public String getContentAuthor() {
			return contentAuthor;
		}

		public void setContentAuthor(String contentAuthor) {
			this.contentAuthor = contentAuthor;
		}

		public String getContentId() {
			return contentId;
		}

		public void setContentId(String contentId) {
			this.contentId = contentId;
		}

		public String getContentPrice() {
			return contentPrice;
		}

		public void setContentPrice(String contentPrice) {
			this.contentPrice = contentPrice;
		}

		public String getContentTitle() {
			return contentTitle;
		}

		public void setContentTitle(String contentTitle) {
			this.contentTitle = contentTitle;
		}

		public String getContentTitleImg() {
			return contentTitleImg;
		}

		public void setContentTitleImg(String contentTitleImg) {
			this.contentTitleImg = contentTitleImg;
		}

		public String getSiteId() {
			return siteId;
		}

		public void setSiteId(String siteId) {
			this.siteId = siteId;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getContentPubDate() {
			return contentPubDate;
		}

		public void setContentPubDate(String contentPubDate) {
			this.contentPubDate = contentPubDate;
		}

		public String getBookSize() {
			return bookSize;
		}

		public void setBookSize(String bookSize) {
			this.bookSize = bookSize;
		}

		public String getBookType() {
			return bookType;
		}

		public void setBookType(String bookType) {
			this.bookType = bookType;
		}

		public String getHasDownLoad() {
			return hasDownLoad;
		}

		public void setHasDownLoad(String hasDownLoad) {
			this.hasDownLoad = hasDownLoad;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		/**
		 * Declared after the other accessors but treated the same way: a public field with its own
		 * getter and setter.
		 */
		public String contentIsbn;

		public String getContentIsbn() {
			return contentIsbn;
		}

		public void setContentIsbn(String contentIsbn) {
			this.contentIsbn = contentIsbn;
		}
	}
}
