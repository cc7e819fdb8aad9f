/*
 * Foreground service owning the single MediaPlayer, driven by integer commands in start intents.
 * Playback is asynchronous: play resets and calls prepareAsync, and only onPrepared sets mPrepared
 * and starts sound if MusicPlayer is not paused, so resume, seek, position and duration all wait
 * on that flag. Every command rebuilds the ongoing notification. The service registers itself with
 * MainApplication while alive, and a finished track asks MusicPlayer for the next one.
 */
package com.ralritia.books.module.audio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralritia.books.R;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.module.audio.musicplayer.MusicPlayer;

/**
 * 音乐播放服务。MusicPlayer 通过 startService 发送 MusicServiceCMD 命令，
 * 通知栏按钮发送 MusicPlayer.onReceive 处理的广播。
 */
public class MusicService extends Service {
	private static final String TAG = "MusicService";
	private static final String CHANNEL_ID = "music";
	private static final int NOTIFY_ID = 1001;

	private MediaPlayer mPlayer;
	// prepareAsync 完成后才能 start/seek
	private boolean mPrepared = false;
	private String mMusicName = "";
	private String mMusicArtist = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// Published so other code can query position and duration; cleared again in onDestroy.
		MainApplication.getInstance().setMusicService(this);
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				// Honours a pause pressed while the track was preparing: the player becomes ready
				// but stays silent until command 103.
				if (!MusicPlayer.getInstance().isPaused()) {
					mp.start();
				}
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "onError " + what + ", " + extra);
				// Returning true marks the error handled, so onCompletion is not called and no
				// skip to the next track follows; after reset a new 101 is needed.
				mPrepared = false;
				mp.reset();
				return true;
			}
		});
		// 播放完成，下一首
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				MusicPlayer.getInstance().playNext();
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.music_channel_name), NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int cmd = intent.getIntExtra("MusicServiceCMD", 0);
		// 101 play url, 102 pause, 103 resume, 104 seek, 105 reset, 106 set name and artist; a
		// missing extra gives 0, which only refreshes the notification.
		switch (cmd) {
		case 101:
			play(intent.getStringExtra("MusicServiceUrl"));
			break;
		case 102:
			// Skipped while preparing; MusicPlayer's paused flag then keeps onPrepared from
			// starting.
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			break;
		case 103:
			// Ignored before preparation ends; onPrepared starts playback itself when MusicPlayer
			// is not paused.
			if (mPrepared) {
				mPlayer.start();
			}
			break;
		case 104:
			if (mPrepared) {
				// Seek target in milliseconds; a missing extra gives 0, the start.
				mPlayer.seekTo(intent.getIntExtra("MusicServiceSeekPosition", 0));
			}
			break;
		case 105:
			mPrepared = false;
			mPlayer.reset();
			break;
		case 106:
			// Only stored; they appear because startForeground below rebuilds the notification.
			mMusicName = intent.getStringExtra("MUSIC_SERVICE_MUSIC_NAME");
			mMusicArtist = intent.getStringExtra("MUSIC_SERVICE_MUSIC_ARTIST");
			break;
		}
		// 每次 startForegroundService 之后都要调用 startForeground
		startForeground(NOTIFY_ID, buildNotification());
		// 107 still passes through startForeground first, then stopForeground(true) removes the
		// notification; the service itself keeps running.
		if (cmd == 107) {
			// 清除通知栏，停止播放
			mPrepared = false;
			mPlayer.reset();
			stopForeground(true);
		}
		// Not sticky: a killed service is not recreated until a new command arrives, so no null
		// intent reaches getIntExtra.
		return START_NOT_STICKY;
	}

	private void play(String url) {
		// Cleared before reset so every guarded command treats the player as unprepared until
		// onPrepared fires for the new url.
		mPrepared = false;
		mPlayer.reset();
		try {
			mPlayer.setDataSource(url);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			// A bad url only logs; the player stays idle with mPrepared false, so resume and seek
			// do nothing.
			Log.e(TAG, "play failed: " + url, e);
		}
	}

	private Notification buildNotification() {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_music);
		views.setTextViewText(R.id.tv_notify_music_name, mMusicName);
		views.setTextViewText(R.id.tv_notify_music_artist, mMusicArtist);
		views.setOnClickPendingIntent(R.id.btn_notify_prev, actionIntent("INTENT_ACTION_PREV", 1));
		views.setOnClickPendingIntent(R.id.btn_notify_play, actionIntent("INTENT_ACTION_PLAY", 2));
		views.setOnClickPendingIntent(R.id.btn_notify_pause, actionIntent("INTENT_ACTION_PAUSE", 3));
		views.setOnClickPendingIntent(R.id.btn_notify_next, actionIntent("INTENT_ACTION_NEXT", 4));
		views.setOnClickPendingIntent(R.id.btn_notify_exit, actionIntent("cardream.intent.action.EXIT", 5));
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.music_notify_icon)
				.setContentTitle(mMusicName)
				.setContentText(mMusicArtist)
				.setCustomBigContentView(views)
				.setOngoing(true)
				.build();
	}

	private PendingIntent actionIntent(String action, int requestCode) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		// FLAG_IMMUTABLE is required on newer API levels; UPDATE_CURRENT refreshes an existing
		// intent with the same action and code.
		return PendingIntent.getBroadcast(this, requestCode, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public int getCurrentPosition() {
		// Returns 0 instead of asking MediaPlayer while unprepared.
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The reference is cleared before release so callers stop reaching this player.
		MainApplication.getInstance().setMusicService(null);
		mPlayer.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started only, never bound: bindService yields no interface.
		return null;
	}
}
