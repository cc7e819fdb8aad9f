/*
 * Small static helpers used across the app: null-to-empty strings, the kind of the active network,
 * dp-to-pixel conversion, recursive deletion, and extraction of password-protected zips through
 * zip4j.
 */
package com.ralritia.books.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.IOException;

/**
 * 通用工具
 */
public class CommonUtil {

	/** null 返回 ""，否则原样返回 */
	public static String isStringEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 当前网络：0 无网络，1 Wi-Fi，2 移动网络
	 */
	public static int isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
		// density 1.75 gives 17.5 + 0.5 = 18.0, which becomes 18.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 删除文件或整个文件夹 */
	public static void delete(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles returns null when the directory can't be listed; the loop is then skipped
			// and the directory itself is still tried.
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		// Children are deleted first because File.delete removes only empty directories; the
		// boolean result is dropped, so failures pass silently.
		file.delete();
	}

	/** 解压带密码的 zip 到 destDir */
	public static void newUnzip(File zipFile, String destDir, String password) throws IOException {
		ZipFile zip = new ZipFile(zipFile, password.toCharArray());
		try {
			zip.extractAll(destDir);
		} finally {
			// Closing in finally releases the zip file even when extraction throws.
			zip.close();
		}
	}
}
