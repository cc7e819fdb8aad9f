/*
 * Holds a bookshelf result: a list of book entries and a total count kept as a string. Each
 * BookListEntity is a plain holder whose fields are all reached through a getter and setter pair.
 * DatabaseConnection.insertToBook reads the path, contentId, attachType, contentName, titleImg,
 * price, bookSize and buyTime of an entry to build its book row.
 */
package com.ralritia.books.download.entity;

import java.util.List;

public class BookShelfEntity {

    /**
     * Public and never set here, so it stays null until something assigns it.
     */
    public List<BookListEntity> bookList;
    public String totalCount;


    /**
     * One shelf entry, and the source of one book row in insertToBook.
     */
    public static class BookListEntity {
        private String titleImg;
        private String contentId;
        private String contentName;
        /**
         * insertToBook writes this value into both the name and the path columns.
         */
        private String path;
        private String bookSize;
        private String buyTime;
        /**
         * Forms the middle of the stored contentId key (contentId + attachType + type).
         */
        private String attachType;
        /**
         * insertToBook writes it as price + "", so a null price is stored as the text "null".
         */
        private String price;
        /**
         * insertToBook does not read this field; download state reaches the row through its own
         * isload argument.
         */
        private String hasDownLoad;
        private String author;
        /**
         * An int, so an unset score reads as 0 rather than null.
         */
        private int score;
        private String lanType;//语言类型
        private String isbn;
        private String order;
        private int model;

        public int getModel() {
            return model;
        }

        public void setModel(int model) {
            this.model = model;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getAttachType() {
            return attachType;
        }

        public void setAttachType(String attachType) {
            this.attachType = attachType;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getContentName() {
            return contentName;
        }

        public void setContentName(String contentName) {
            this.contentName = contentName;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public void setTitleImg(String titleImg) {
            this.titleImg = titleImg;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setBookSize(String bookSize) {
            this.bookSize = bookSize;
        }

        public void setBuyTime(String buyTime) {
            this.buyTime = buyTime;
        }

        public String getContentId() {
            return contentId;
        }

        public String getTitleImg() {
            return titleImg;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPath() {
            return path;
        }

        public String getBookSize() {
            return bookSize;
        }

        public String getBuyTime() {
            return buyTime;
        }

        public String getHasDownLoad() {
            return hasDownLoad;
        }

        public void setHasDownLoad(String hasDownLoad) {
            this.hasDownLoad = hasDownLoad;
        }

        public String getLanType() {
            return lanType;
        }

        public void setLanType(String lanType) {
            this.lanType = lanType;
        }

        public String getIsbn() {
            return isbn;
        }

        public void setIsbn(String isbn) {
            this.isbn = isbn;
        }
    }
}
