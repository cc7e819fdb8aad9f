/*
 * Screen showing the MusicPlayer singleton's current track with play/pause, previous and next
 * buttons. It keeps no playback state of its own: every redraw reads title, cover, paused flag and
 * neighbours from MusicPlayer. Redraws happen at creation, after play/pause, and whenever an
 * UpdateMusicInfoEvent arrives. EventBus registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.ralritia.books.module.audio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.bean.ContainAudioData;
import com.ralritia.books.module.audio.event.UpdateMusicInfoEvent;
import com.ralritia.books.module.audio.musicplayer.MusicPlayer;
import com.lidroid.xutils.BitmapUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐详情页：显示 MusicPlayer 当前曲目，播放/暂停、上一首、下一首。
 */
public class MusicPlayerActivity extends Activity implements View.OnClickListener {
	private ImageView iv_music_album;
	private TextView tv_music_title;
	private TextView tv_music_author;
	private Button btn_music_prev;
	private Button btn_music_play;
	private Button btn_music_next;
	private BitmapUtils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_player);
		iv_music_album = (ImageView) findViewById(R.id.iv_music_album);
		tv_music_title = (TextView) findViewById(R.id.tv_music_title);
		tv_music_author = (TextView) findViewById(R.id.tv_music_author);
		btn_music_prev = (Button) findViewById(R.id.btn_music_prev);
		btn_music_play = (Button) findViewById(R.id.btn_music_play);
		btn_music_next = (Button) findViewById(R.id.btn_music_next);
		btn_music_prev.setOnClickListener(this);
		btn_music_play.setOnClickListener(this);
		btn_music_next.setOnClickListener(this);
		utils = new BitmapUtils(this);
		utils.configDefaultLoadingImage(R.drawable.audio_cover_default);
		// Registered before the first showMusicInfo, so a track change after this point still
		// triggers a redraw.
		EventBus.getDefault().register(this);
		showMusicInfo();
	}

	@Override
	public void onClick(View v) {
		MusicPlayer player = MusicPlayer.getInstance();
		if (v == btn_music_play) {
			// The button toggles: resume when paused, otherwise pause.
			if (player.isPaused()) {
				player.start();
			} else {
				player.pause();
			}
			// Play/pause is redrawn right here; previous and next are not, and their change
			// reaches the screen only through onUpdateMusicInfo.
			showMusicInfo();
		} else if (v == btn_music_prev) {
			player.playPrevious();
		} else if (v == btn_music_next) {
			player.playNext();
		}
	}

	/**
	 * MAIN thread mode lets the handler touch views even when the event is posted from another
	 * thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateMusicInfo(UpdateMusicInfoEvent event) {
		showMusicInfo();
	}

	private void showMusicInfo() {
		MusicPlayer player = MusicPlayer.getInstance();
		ContainAudioData info = player.getCurMusicInfo();
		// With no current track, the old title, author and cover stay on screen and only the
		// buttons are updated.
		if (info != null) {
			tv_music_title.setText(info.getTitle());
			tv_music_author.setText(info.getAuthor());
			utils.display(iv_music_album, info.getAlbumImg());
		}
		// The label names the action a tap will take: play while paused, pause otherwise.
		btn_music_play.setText(player.isPaused() ? R.string.music_play : R.string.music_pause);
		btn_music_prev.setEnabled(player.hasPrevious());
		btn_music_next.setEnabled(player.hasNext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops EventBus from calling showMusicInfo on this destroyed activity's
		// views.
		EventBus.getDefault().unregister(this);
	}
}
