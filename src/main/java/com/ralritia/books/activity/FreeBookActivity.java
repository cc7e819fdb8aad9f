/*
 * Shows the free books fragment. The title comes from the "tag" extra: "1" gives the audio title,
 * and any other value or none gives the ebook title.
 */
package com.ralritia.books.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.fragment.Main_FreeBookFragment;

/**
 * 免费书页面，tag: "0" 免费电子书，"1" 免费有声书
 */
public class FreeBookActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_free_book);
		boolean isAudio = "1".equals(getIntent().getStringExtra("tag"));
		((TextView) findViewById(R.id.tv_free_book_title)).setText(isAudio ? R.string.free_audio_books : R.string.free_ebooks);
		// After a restore the fragment manager has already re-added the fragment, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fl_free_book, new Main_FreeBookFragment()).commit();
		}
	}
}
