/*
 * Reports whether any network is connected, using the application context and CommonUtil's network
 * check.
 */
package com.ralritia.books.utils;

import com.ralritia.books.application.MainApplication;

/**
 * 网络状态判断
 */
public class GNetWorkUtils {

	/** 有可用网络（Wi-Fi 或移动网络）时为 true */
	public static boolean isGoodNet() {
		return CommonUtil.isNetworkAvailable(MainApplication.getContext()) != 0;
	}
}
