/*
 * Sends GET and POST requests through one shared AsyncHttpClient. Each URL first passes through
 * toServer, so the books.server system property can send every request to another host.
 */
package com.ralritia.books.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralritia.books.download.utils.LoadFileUtils;

/**
 * 共享一个 AsyncHttpClient 的网络请求工具
 */
public class HttpClientUtils {
	/**
	 * Copied once from LoadFileUtils when this class loads; later reassignments there are not seen
	 * here.
	 */
	public static String tversion = LoadFileUtils.tversion;

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(toServer(url), handler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(toServer(url), params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(toServer(url), params, handler);
	}

	/**
	 * 系统属性 books.server（如 http://127.0.0.1:8090）设置时，请求地址的协议、主机和端口换成它；未设置时原样返回
	 */
	public static String toServer(String url) {
		String server = System.getProperty("books.server");
		return server == null || server.isEmpty() || url == null ? url : url.replaceFirst("^[A-Za-z]+://[^/?#]*", server);
	}
}
