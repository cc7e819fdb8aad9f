/*
 * A broadcast receiver that only logs the current network type on each broadcast it gets; it
 * changes no state and notifies no one.
 */
package com.ralritia.books.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralritia.util.LogUtil;

/**
 * 网络变化监听（由 MainTabActivity 动态注册）
 */
public class GNetworkReceiver extends BroadcastReceiver {
	private static final String TAG = "GNetworkReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// 0 无网络，1 Wi-Fi，2 移动网络
		LogUtil.i(TAG, "network changed, type=" + CommonUtil.isNetworkAvailable(context));
	}
}
