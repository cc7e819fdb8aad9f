// Stand-in for the reader engine's crash handler: logs the crash and hands it on to the handler
// that was the default before.
package org.geometerplus.zlibrary.ui.android.library;

import android.content.Context;
import android.util.Log;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UncaughtException";
	private final Context myContext;
	private final Thread.UncaughtExceptionHandler myPrevious;

	public UncaughtExceptionHandler(Context context) {
		myContext = context;
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// 替换自己的上一个实例时, 接到它之前的处理器, 不层层嵌套
		if (previous instanceof UncaughtExceptionHandler) {
			previous = ((UncaughtExceptionHandler) previous).myPrevious;
		}
		myPrevious = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Log.e(TAG, "crash in " + myContext.getClass().getName() + ", thread " + thread.getName(), e);
		if (myPrevious != null) {
			myPrevious.uncaughtException(thread, e);
		}
	}
}
