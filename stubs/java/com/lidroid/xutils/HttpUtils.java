// Stand-in for xUtils 2 (com.lidroid.xutils) HttpUtils: requests over HttpURLConnection on a
// background thread, with the RequestCallBack methods run on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final String CHARSET = "UTF-8";

	private final int mTimeout;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public HttpUtils() {
		this(15 * 1000);
	}

	/** @param connTimeout 连接和读取的超时(毫秒) */
	public HttpUtils(int connTimeout) {
		mTimeout = connTimeout;
	}

	/** 这里没有 HTTP 缓存, 每个请求都会发出 */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	/** POST 时 params 的 body 参数作为表单提交; headers 两种方法都带上 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		request(method, url, params, callBack, new Reader<String>() {
			@Override
			public String read(HttpURLConnection conn) throws IOException {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(conn.getInputStream(), out, -1, null);
				return new String(out.toByteArray(), CHARSET);
			}
		});
	}

	/** GET url 写入 target 文件, 过程中回调 onLoading(total, current, false) */
	public void download(String url, final String target, final RequestCallBack<File> callBack) {
		request(HttpRequest.HttpMethod.GET, url, null, callBack, new Reader<File>() {
			@Override
			public File read(HttpURLConnection conn) throws IOException {
				OutputStream out = new FileOutputStream(target);
				try {
					copy(conn.getInputStream(), out, conn.getContentLength(), callBack);
				} finally {
					out.close();
				}
				return new File(target);
			}
		});
	}

	/** 读取成功(状态码小于 300)的回复 */
	private interface Reader<T> {
		T read(HttpURLConnection conn) throws IOException;
	}

	/** 在后台线程发出请求, 用 reader 读取回复; 结果或错误回调到主线程, 连接总会断开 */
	private <T> void request(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack, final Reader<T> reader) {
		postStart(callBack);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					connect(conn, method, params);
					postSuccess(callBack, reader.read(conn));
				} catch (IOException e) {
					postFailure(callBack, new HttpException(e.toString(), e));
				} catch (HttpException e) {
					postFailure(callBack, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/** 发出请求(POST 时写入表单), 状态码不小于 300 时抛出 HttpException */
	private void connect(HttpURLConnection conn, HttpRequest.HttpMethod method, RequestParams params)
			throws IOException, HttpException {
		conn.setConnectTimeout(mTimeout);
		conn.setReadTimeout(mTimeout);
		conn.setRequestMethod(method.name());
		if (params != null) {
			for (Map.Entry<String, String> header : params.getHeaders()) {
				conn.addRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (method == HttpRequest.HttpMethod.POST) {
			StringBuilder form = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> p : params.getBodyParams()) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(p.getKey(), CHARSET)).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), CHARSET));
				}
			}
			byte[] body = form.toString().getBytes(CHARSET);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}
		int code = conn.getResponseCode();
		if (code >= 300) {
			throw new HttpException("HTTP " + code + " " + conn.getResponseMessage(), null);
		}
	}

	/** 拷贝数据流; progress 不为空时每读一块就回调一次进度 */
	private void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<File> progress)
			throws IOException {
		try {
			byte[] buffer = new byte[8192];
			long current = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				current += n;
				// A progress callback is posted for every 8192-byte block, whereas xUtils
				// RequestCallBack limits onLoading to its rate, one second by default.
				if (progress != null) {
					final long loaded = current;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							progress.onLoading(total, loaded, false);
						}
					});
				}
			}
		} finally {
			in.close();
		}
	}

	private <T> void postStart(final RequestCallBack<T> callBack) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	private <T> void postSuccess(final RequestCallBack<T> callBack, final T result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private <T> void postFailure(final RequestCallBack<T> callBack, final HttpException error) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
