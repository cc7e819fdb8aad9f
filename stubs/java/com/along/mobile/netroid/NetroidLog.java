// Stand-in for Netroid (com.along.mobile.netroid): its log helper.
package com.along.mobile.netroid;

import android.util.Log;

public final class NetroidLog {
	private static final String TAG = "Netroid";

	private NetroidLog() {
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
