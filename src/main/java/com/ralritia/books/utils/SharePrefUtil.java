/*
 * Reads and writes string and boolean settings in a single private preferences file named config,
 * looking the file up through the context on every call. Writes use apply, so the new value can be
 * read in memory at once and reaches disk asynchronously.
 */
package com.ralritia.books.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置，全部存放在同一个 "config" 文件中
 */
public class SharePrefUtil {
	private static final String SP_NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		// The edit is committed with apply, so the method returns before the disk write finishes
		// and reports no failure.
		getSp(context).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).apply();
	}
}
