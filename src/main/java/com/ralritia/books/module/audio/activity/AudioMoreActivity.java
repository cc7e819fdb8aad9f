/*
 * Reuses the new-release list screen, overriding only getUrl so the list is loaded from the audio
 * book endpoint.
 */
package com.ralritia.books.module.audio.activity;

import com.ralritia.books.activity.NewReleaseMoreActivity;

/** 有声书（model 14）更多页面，与最新上架同样的列表，只是接口不同
 */
public class AudioMoreActivity extends NewReleaseMoreActivity {
	@Override
	protected String getUrl() {
		return "https://app.bookstore.example//api/book/audio/list.jspx";
	}
}
