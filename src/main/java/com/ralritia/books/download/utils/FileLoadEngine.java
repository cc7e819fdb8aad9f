/*
 * Creates a fresh FileDownloader limited to two concurrent tasks on every call, so sharing one
 * instance is up to the caller.
 */
package com.ralritia.books.download.utils;

import android.content.Context;

import com.along.mobile.netroid.toolbox.FileDownloader;

/**
 * 创建图书下载器，由 MainApplication 保存共享
 */
public class FileLoadEngine {
	// 同时下载的任务数
	private static final int PARALLEL_TASK_COUNT = 2;

	public static FileDownloader getFileDownloader(Context context) {
		return new FileDownloader(PARALLEL_TASK_COUNT);
	}
}
