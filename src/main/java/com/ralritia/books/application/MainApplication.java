/*
 * Process-wide holder: onCreate stores the instance for static access, sets up the image loader
 * with defaults and registers the MusicPlayer receiver. Screens record themselves with
 * addActivity, and removeActivity finishes them all at once. The download list, file downloader
 * and music service are plain fields that other code sets and reads.
 */
package com.ralritia.books.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.along.mobile.netroid.toolbox.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralritia.books.download.utils.DownloadTask;
import com.ralritia.books.module.audio.musicplayer.MusicPlayer;
import com.ralritia.books.module.audio.service.MusicService;
import com.ralritia.books.utils.SharePrefUtil;

import java.util.LinkedList;

/**
 * 应用全局状态：当前 Tab、打开的 Activity、下载任务、共享下载器和音乐服务
 */
public class MainApplication extends Application {
	/**
	 * Set in onCreate; getContext and getInstance return null if called before that.
	 */
	private static MainApplication instance;

	/** MainTabActivity 当前选中的 Tab */
	public int mtabIndex;

	private LinkedList<Activity> mActivityList = new LinkedList<>();
	private LinkedList<DownloadTask> mDownloadList = new LinkedList<>();
	private FileDownloader mFileDownloader;
	private MusicService mMusicService;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Runs at application start so ImageLoader is initialised before any screen uses it.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		registerMusicReceiver();
	}

	public static Context getContext() {
		return instance;
	}

	public static MainApplication getInstance() {
		return instance;
	}

	// 通知栏按钮发出的五个广播交给 MusicPlayer 处理
	private void registerMusicReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("INTENT_ACTION_PAUSE");
		filter.addAction("INTENT_ACTION_PLAY");
		filter.addAction("INTENT_ACTION_PREV");
		filter.addAction("INTENT_ACTION_NEXT");
		filter.addAction("cardream.intent.action.EXIT");
		// From Android 13 a runtime receiver can be flagged. RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out, while older versions register without the flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(MusicPlayer.getInstance(), filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(MusicPlayer.getInstance(), filter);
		}
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	/** 退出时关闭记录的所有 Activity */
	public void removeActivity() {
		// Skips activities already finishing, then empties the list, so a second call does
		// nothing.
		for (Activity activity : mActivityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivityList.clear();
	}

	public LinkedList<DownloadTask> getmDownloadList() {
		return mDownloadList;
	}

	/**
	 * Replaces the list object, so callers still holding the list from getmDownloadList no longer
	 * see later changes.
	 */
	public void setmDownloadList(LinkedList<DownloadTask> downloadList) {
		this.mDownloadList = downloadList;
	}

	public FileDownloader getFileDownloader() {
		return mFileDownloader;
	}

	public void setFileDownloader(FileDownloader fileDownloader) {
		this.mFileDownloader = fileDownloader;
	}

	/** 与 MainTabActivity 一致：缓存了 H5 首页地址时才有 H5 首页 Tab */
	public boolean isHasH5FirstTab() {
		// An empty cached address counts the same as none.
		return !TextUtils.isEmpty(SharePrefUtil.getString(this, "home_h5_url_cache", ""));
	}

	public MusicService getMusicService() {
		return mMusicService;
	}

	public void setMusicService(MusicService musicService) {
		this.mMusicService = musicService;
	}
}
