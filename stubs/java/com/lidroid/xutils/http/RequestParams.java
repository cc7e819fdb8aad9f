// Stand-in for xUtils 2 (com.lidroid.xutils): form body parameters and headers of a request.
package com.lidroid.xutils.http;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {
	private final List<Map.Entry<String, String>> mBodyParams = new ArrayList<Map.Entry<String, String>>();
	private final List<Map.Entry<String, String>> mHeaders = new ArrayList<Map.Entry<String, String>>();

	public void addBodyParameter(String name, String value) {
		mBodyParams.add(new AbstractMap.SimpleEntry<String, String>(name, value));
	}

	public void addHeader(String name, String value) {
		mHeaders.add(new AbstractMap.SimpleEntry<String, String>(name, value));
	}

	public List<Map.Entry<String, String>> getBodyParams() {
		return mBodyParams;
	}

	public List<Map.Entry<String, String>> getHeaders() {
		return mHeaders;
	}
}
