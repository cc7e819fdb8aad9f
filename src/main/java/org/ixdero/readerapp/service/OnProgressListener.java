/*
 * A callback that receives download progress as a current value together with its maximum.
 */
package org.ixdero.readerapp.service;

/**
 * 下载进度监听器
 */
public interface OnProgressListener {
	void onProgress(int progress, int maxProgress);
}
