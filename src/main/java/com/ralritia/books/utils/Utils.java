/*
 * Hands screen width to ScreenUtils and dp-to-pixel conversion to CommonUtil, taking the dp value
 * as the first argument.
 */
package com.ralritia.books.utils;

import android.content.Context;

/**
 * 尺寸工具
 */
public class Utils {

	public static int getScreenWidth(Context context) {
		return ScreenUtils.getScreenWidth(context);
	}

	public static int dp2px(float dp, Context context) {
		return CommonUtil.dip2px(context, dp);
	}
}
