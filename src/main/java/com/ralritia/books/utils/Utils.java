package com.ralritia.books.utils;

import android.content.Context;

/**
 * 尺寸工具
 */
public class Utils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dp2px(float dp, Context context) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
