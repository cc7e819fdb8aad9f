// Stand-in for Netroid (com.along.mobile.netroid): the callbacks of a FileDownloader task.
// onPreExecute, onSuccess, onError and onFinish run on the main thread, onProgressChange on the
// download thread.
package com.along.mobile.netroid;

public abstract class Listener<T> {

	public void onPreExecute() {
	}

	public void onSuccess(T response) {
	}

	public void onError(NetroidError error) {
	}

	public void onFinish() {
	}

	public void onProgressChange(long fileSize, long downloadedSize) {
	}
}
