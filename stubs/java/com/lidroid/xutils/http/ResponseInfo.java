// Stand-in for xUtils 2 (com.lidroid.xutils): the result handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	/** 响应体 (String) 或下载好的文件 (File) */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
