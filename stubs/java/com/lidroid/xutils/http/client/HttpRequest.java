// Stand-in for xUtils 2 (com.lidroid.xutils): holder of the request methods HttpUtils sends.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}

	private HttpRequest() {
	}
}
