// Stand-in for xUtils 2 (com.lidroid.xutils) BitmapUtils: loads an image from an http(s) URL or a
// file path on a background thread, decodes it and sets it on the ImageView on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	/** 每个 ImageView 最后要显示的地址, 列表复用时旧的结果不再设置 */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mDefaultImage;

	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(int resId) {
		mDefaultImage = resId;
	}

	public void display(final ImageView imageView, final String uri) {
		if (mDefaultImage != 0) {
			imageView.setImageResource(mDefaultImage);
		}
		synchronized (PENDING) {
			PENDING.put(imageView, uri);
		}
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (PENDING) {
							if (!uri.equals(PENDING.get(imageView))) {
								return;
							}
							PENDING.remove(imageView);
						}
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/** 解码失败或取不到时返回 null, 保留默认图 */
	private static Bitmap load(String uri) {
		// Nothing is cached here, so every display call loads and decodes the image again; xUtils
		// BitmapUtils keeps decoded bitmaps in a memory cache and downloaded images in a disk
		// cache.
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return BitmapFactory.decodeFile(uri);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
