/*
 * Opens the book details screen for a content id and model id, passing both to it as String
 * extras.
 */
package com.ralritia.books.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralritia.books.activity.BooksDetailsActivity;

/**
 * 页面跳转
 */
public class IntentAction {

	/**
	 * 打开图书详情。有声书（model 14）没有单独的详情页，同样由 BooksDetailsActivity 按 bookId 展示。
	 */
	public static void startBookOrAudioDetailActivity(Context context, String contentId, int modelId) {
		Intent intent = new Intent(context, BooksDetailsActivity.class);
		intent.putExtra("bookId", contentId);
		// modelId is sent as a String, so the receiving screen must read it with getStringExtra
		// and not getIntExtra.
		intent.putExtra("modelId", String.valueOf(modelId));
		// A context that is not an Activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is
		// needed for startActivity to work.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
