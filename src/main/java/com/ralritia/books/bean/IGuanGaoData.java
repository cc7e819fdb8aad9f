/*
 * An interface whose three fields are implicit constants, always null.
 */
package com.ralritia.books.bean;

public interface IGuanGaoData {
	public String id = null;
	public String url = null;
	public String detailUrl = null;

}
