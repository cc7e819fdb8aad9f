// Stand-in for Netroid (com.along.mobile.netroid) FileDownloader: downloads a URL into a file on a
// background thread, at most parallelTaskCount at once, reporting progress to a Listener.
package com.along.mobile.netroid.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.along.mobile.netroid.Listener;
import com.along.mobile.netroid.NetroidError;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {
	/** 两次进度回调的最小间隔(毫秒) */
	private static final long PROGRESS_INTERVAL = 200;
	private static final int TIMEOUT = 15 * 1000;

	private final ExecutorService mExecutor;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public FileDownloader(int parallelTaskCount) {
		mExecutor = Executors.newFixedThreadPool(parallelTaskCount);
	}

	/** 排队下载 url 到 storeFilePath */
	public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
		final DownloadController controller = new DownloadController(storeFilePath, url, listener);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				controller.download();
			}
		});
		return controller;
	}

	/** 一个下载任务 */
	public class DownloadController {
		private final String mStoreFilePath;
		private final String mUrl;
		private final Listener<Void> mListener;

		DownloadController(String storeFilePath, String url, Listener<Void> listener) {
			mStoreFilePath = storeFilePath;
			mUrl = url;
			mListener = listener;
		}

		private void download() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListener.onPreExecute();
				}
			});
			NetroidError error = null;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(mUrl).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				int code = conn.getResponseCode();
				if (code >= 300) {
					throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
				}
				long fileSize = conn.getContentLength();
				InputStream in = conn.getInputStream();
				// This stub writes straight into storeFilePath and always starts from the first
				// byte; Netroid's FileDownloader can resume a partial download with a Range
				// request.
				OutputStream out = new FileOutputStream(mStoreFilePath);
				try {
					byte[] buffer = new byte[8192];
					long downloaded = 0;
					long lastReport = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						downloaded += n;
						long now = System.currentTimeMillis();
						if (now - lastReport >= PROGRESS_INTERVAL) {
							lastReport = now;
							mListener.onProgressChange(fileSize, downloaded);
						}
					}
					mListener.onProgressChange(fileSize, downloaded);
				} finally {
					out.close();
					in.close();
				}
			} catch (IOException e) {
				error = new NetroidError(e.toString(), e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			final NetroidError result = error;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (result == null) {
						mListener.onSuccess(null);
					} else {
						mListener.onError(result);
					}
					mListener.onFinish();
				}
			});
		}
	}
}
