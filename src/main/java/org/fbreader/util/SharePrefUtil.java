/*
 * Forwards string reads and writes to the app's SharePrefUtil, so reader-side settings share its
 * preferences file and keys.
 */
package org.fbreader.util;

import android.content.Context;

/**
 * 阅读器一侧的配置读写，与应用的 SharePrefUtil 使用同一个 "config" 文件
 */
public class SharePrefUtil {

	public static String getString(Context context, String key, String defValue) {
		return com.ralritia.books.utils.SharePrefUtil.getString(context, key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		com.ralritia.books.utils.SharePrefUtil.saveString(context, key, value);
	}
}
