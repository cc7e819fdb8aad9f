/*
 * Holds one book download's metadata and its latest progress: the download thread writes sizes
 * through onProgressChange, and invalidate reads them to log progress.
 */
package com.ralritia.books.download.utils;

import android.content.Context;

import com.along.mobile.netroid.toolbox.FileDownloader;
import com.ralritia.util.LogUtil;

/**
 * 一个图书下载任务。文件保存在 LoadFileUtils.getAppSDCardRootPath() 下，文件名即 bookId。
 */
public class DownloadTask {
	private static final String TAG = "DownloadTask";

	public String name;
	public String url;
	public String titleImg;
	public String author;
	public String bookId;
	public String bookType;
	public String bookSize;
	/** 相对存放路径，解压时按 bookId 读取，所以与 bookId 相同 */
	public String storeFileName;

	private FileDownloader.DownloadController controller;
	/**
	 * Volatile because the sizes are written by the download thread and may be read on another;
	 * the two are set separately, so a reader can see a new fileSize with an old downloadedSize.
	 */
	private volatile long fileSize;
	private volatile long downloadedSize;

	/**
	 * storeFileName is set to bookId, so the saved file is named after the id.
	 */
	public DownloadTask(Context context, String name, String url, String titleImg, String author, String bookId, String bookType, String bookSize) {
		this.name = name;
		this.url = url;
		this.titleImg = titleImg;
		this.author = author;
		this.bookId = bookId;
		this.bookType = bookType;
		this.bookSize = bookSize;
		this.storeFileName = bookId;
	}

	public void setController(FileDownloader.DownloadController controller) {
		this.controller = controller;
	}

	/** 刷新进度显示（目前只记录日志） */
	public void invalidate() {
		// Logs e.g. "Title: 2048/10240"; both numbers are 0 before the first progress callback.
		LogUtil.d(TAG, name + ": " + downloadedSize + "/" + fileSize);
	}

	/** 下载线程回调的进度 */
	public void onProgressChange(long fileSize, long downloadedSize) {
		this.fileSize = fileSize;
		this.downloadedSize = downloadedSize;
	}
}
