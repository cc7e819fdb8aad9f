/*
 * Thin wrappers over Toast.makeText, one for a string resource id and one for text; each returns
 * the Toast unchanged.
 */
package com.ralritia.books.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具，返回的 Toast 由调用方 show()
 */
public class ToastUtil {

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
