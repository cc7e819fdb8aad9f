/*
 * Holds the book-store home data: lists of new releases, recommendations, free and discounted
 * books, and ads, each with its total count as a string. Three of the entry types are defined here
 * as inner classes.
 */
package com.ralritia.books.bean;

import java.util.List;

public class BookStoreData {
	public List<newReleaseData> newRelease;
	public List<ContentListData> recommendList;
	public List<FreebookData> freeBookList;
	public List<DiscountedData> discountList;
	/**
	 * Unlike the other fields, this one starts with a capital letter, and that exact name is the
	 * one a mapper must match.
	 */
	public List<GuangGaoData> GuangGao;
	/**
	 * The totals are separate strings, not the sizes of the lists, so the two can differ.
	 */
	public String freeBookTotalCount;
	public String newReleaseTotalCount;
	public String discountTotalCount;
	public String recommendTotalcount;

	  /**
	   * These instance fields hide the interface's null constants of the same names, so reads
	   * through a GuangGaoData reference see these values.
	   */
	  public class GuangGaoData implements IGuanGaoData{
		public String url;
		public String id;
		public String detailUrl;
		
		@Override
		public String toString() {
			return "GuangGaoData[url=" + url + "]";
		}
	}

	public class ContentListData {
		public String price;
		public String ID;
		public String title;
		public String ISBN;
		public String keyWord;
		public String releaseDate;
		public String titleImg;
		public String author;
		public String weight;
		public String folio;
		public String language;
		public String pages;
		public String pubDate;
		public String bookContent;
		public int score;

		@Override
		public String toString() {
			return "contentLData[title=" + title + "]";
		}
	}

	/**
	 * It shares the fields of ContentListData but has modelId and model in place of score.
	 */
	public class newReleaseData  {
		public String price;
		public String ID;
		public String title;
		public String ISBN;
		public String keyWord;
		public String releaseDate;
		public String titleImg;
		public String author;
		public String weight;
		public String folio;
		public String language;
		public String pages;
		public String pubDate;
		public String bookContent;
		public int modelId;
		public int model;

		@Override
		public String toString() {
			return "newReleaseData[title=" + title + "]";
		}
	}
}
