/*
 * Holds the common reply as a status code, a message and a data wrapper whose items list holds the
 * entries. Any field the reply leaves out stays null, so reading getData().getItems() needs a null
 * check at each level.
 */
package org.ixdero.readerapp.bean;

import java.util.List;

/**
 * The common /dpbmi reply: code, message and data (a list of items).
 */
public class Result1Bean {
	private String code;
	private String message;
	private Data1Bean data;

	public Result1Bean() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Data1Bean getData() {
		return data;
	}

	public void setData(Data1Bean data) {
		this.data = data;
	}

	/**
	 * Nested because the items list sits inside the reply's data object, not at the top level.
	 */
	public static class Data1Bean {
		private List<Data1ItemsBean> items;

		public Data1Bean() {
		}

		public List<Data1ItemsBean> getItems() {
			return items;
		}

		public void setItems(List<Data1ItemsBean> items) {
			this.items = items;
		}
	}
}
