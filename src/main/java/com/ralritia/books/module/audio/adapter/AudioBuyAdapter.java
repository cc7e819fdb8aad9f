/*
 * List adapter for purchased audio books that recycles rows through a ViewHolder. On a tap it
 * turns the whole bought list into ContainAudioData tracks, hands them to the MusicPlayer
 * singleton starting at the tapped row, and opens the player screen. The playlist index equals the
 * adapter position because each model becomes exactly one track in the same order.
 */
package com.ralritia.books.module.audio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.base.MyBaseAdapter;
import com.ralritia.books.bean.ContainAudioData;
import com.ralritia.books.download.entity.BookShelfEntity;
import com.ralritia.books.module.audio.activity.MusicPlayerActivity;
import com.ralritia.books.module.audio.musicplayer.MusicPlayer;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购有声书：封面和书名。点击后以全部已购有声书为播放列表播放，并打开音乐详情页。
 */
public class AudioBuyAdapter extends MyBaseAdapter<BookShelfEntity.BookListEntity> {
	private BitmapUtils utils;

	public AudioBuyAdapter(Context context, List<BookShelfEntity.BookListEntity> models, String userId) {
		super(context, models);
		utils = new BitmapUtils(context);
		utils.configDefaultLoadingImage(R.drawable.audio_cover_default);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; recycled rows reuse the holder kept
		// as their tag.
		if (convertView == null) {
			convertView = setContentView(R.layout.item_audio_buy, R.layout.item_audio_buy);
			holder = new ViewHolder();
			holder.iv_audio_buy_cover = (ImageView) convertView.findViewById(R.id.iv_audio_buy_cover);
			holder.tv_audio_buy_title = (TextView) convertView.findViewById(R.id.tv_audio_buy_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookShelfEntity.BookListEntity item = models.get(position);
		holder.tv_audio_buy_title.setText(item.getContentName());
		// The cover url gets "?h=300" appended, e.g. "cover.jpg" becomes "cover.jpg?h=300".
		utils.display(holder.iv_audio_buy_cover, item.getTitleImg() + "?h=300");
		// A new listener is set on every bind, replacing the recycled row's old one, so position
		// is always the row now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 新建列表：MusicPlayer.release 会清空传入的列表
				ArrayList<ContainAudioData> playList = new ArrayList<ContainAudioData>();
				// Each book's path becomes the track url, which is also what ContainAudioData uses
				// for equality.
				for (BookShelfEntity.BookListEntity book : models) {
					ContainAudioData audio = new ContainAudioData();
					audio.setTitle(book.getContentName());
					audio.setAuthor(book.getAuthor());
					audio.setAlbumImg(book.getTitleImg());
					audio.setAttachUrl(book.getPath());
					playList.add(audio);
				}
				// position indexes playList directly, e.g. tapping the third row starts track 2.
				MusicPlayer.getInstance().playAlbum(playList, position);
				// context 是 Application
				Intent intent = new Intent(context, MusicPlayerActivity.class);
				// Needed to start an activity from outside an activity context; without it
				// startActivity throws.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_audio_buy_cover;//封面
		TextView tv_audio_buy_title;//书名
	}
}
