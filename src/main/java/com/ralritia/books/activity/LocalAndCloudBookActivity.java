/*
 * Bookshelf screen: the pages are wired to a radio group through MessageActivity.initPages. The
 * audio page is built for the stored userId. The tab receiver lives from onCreate to onDestroy.
 * The search box opens the search screen with its trimmed text when the keyboard search action
 * fires.
 */
package com.ralritia.books.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.fragment.CloudBookFragment;
import com.ralritia.books.module.audio.fragment.AudioBuyFragment;
import com.ralritia.books.utils.SharePrefUtil;

/**
 * 书架标签页：第0页有声书，第1页电子书；收到 "chang_tab" 广播时切到 tab_index 页
 */
public class LocalAndCloudBookActivity extends FragmentActivity {
	private ViewPager mPager;

	private BroadcastReceiver mTabReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing tab_index falls back to page 0, the audio page.
			mPager.setCurrentItem(intent.getIntExtra("tab_index", 0));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_local_and_cloud_book);
		mPager = (ViewPager) findViewById(R.id.vp_shelf);
		String userId = SharePrefUtil.getString(this, "userId", "");
		// The fragment order must match the order of the radio buttons in rg_shelf, because
		// initPages links button i to page i.
		MessageActivity.initPages(this, mPager, (RadioGroup) findViewById(R.id.rg_shelf),
				AudioBuyFragment.newInstance(userId), new CloudBookFragment());
		// Registered after mPager is assigned, so onReceive always has a pager to move.
		LocalBroadcastManager.getInstance(this).registerReceiver(mTabReceiver, new IntentFilter("chang_tab"));

		EditText et_search = (EditText) findViewById(R.id.et_shelf_search);
		// 键盘上的搜索键打开搜索页
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false for other actions leaves them to the editor's normal handling.
				if (actionId != EditorInfo.IME_ACTION_SEARCH) {
					return false;
				}
				Intent intent = new Intent(LocalAndCloudBookActivity.this, CludSearchActivity.class);
				// An empty box still opens the search screen, with an empty string.
				intent.putExtra("search_content", v.getText().toString().trim());
				startActivity(intent);
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. Without it, the local broadcast manager would
		// keep referencing this finished activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mTabReceiver);
	}
}
