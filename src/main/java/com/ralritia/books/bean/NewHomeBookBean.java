package com.ralritia.books.bean;

import java.util.List;

/**
 * Home page of api/book/index.jspx: banners, new releases and the books of each category.
 */
public class NewHomeBookBean {
	private List<GuangGaoBean> guanggao;
	private List<NewBookBean> newBook;
	private List<CatsBean> cats;

	public List<GuangGaoBean> getGuanggao() {
		return guanggao;
	}

	public List<NewBookBean> getNewBook() {
		return newBook;
	}

	public List<CatsBean> getCats() {
		return cats;
	}

	/**
	 * One category with its books; id "0" is the new release row.
	 */
	public static class CatsBean {
		private String id;
		private String name;
		private List<NewBookBean> list;

		public CatsBean() {
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<NewBookBean> getList() {
			return list;
		}

		public void setList(List<NewBookBean> list) {
			this.list = list;
		}
	}

	public static class NewBookBean {
		private String id;
		private String title;
		private String author;
		private String titleImg;
		private String price;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getAuthor() {
			return author;
		}

		public String getTitleImg() {
			return titleImg;
		}

		public String getPrice() {
			return price;
		}
	}

	/**
	 * One banner: url is its image, detailUrl the page it links to.
	 */
	public static class GuangGaoBean {
		private String id;
		private String url;
		private String detailUrl;

		public String getId() {
			return id;
		}

		public String getUrl() {
			return url;
		}

		public String getDetailUrl() {
			return detailUrl;
		}
	}
}
