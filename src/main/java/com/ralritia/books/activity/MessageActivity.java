/*
 * Store screen plus the shared initPages helper, which LocalAndCloudBookActivity also uses.
 * initPages builds a pager adapter over the given fragments and keeps the pager and the radio
 * group in step in both directions.
 */
package com.ralritia.books.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralritia.books.R;
import com.ralritia.books.fragment.CategoryFragment;
import com.ralritia.books.fragment.HomeMainFragment;
import com.ralritia.books.fragment.Main_FreeBookFragment;

import org.geometerplus.android.fbreader.FBFragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 书城标签页：推荐、分类、免费三页
 */
public class MessageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		initPages(this, (ViewPager) findViewById(R.id.vp_message), (RadioGroup) findViewById(R.id.rg_message),
				new HomeMainFragment(), new CategoryFragment(), new Main_FreeBookFragment());
	}

	/**
	 * 页面与单选按钮联动：RadioGroup 的第 i 个按钮对应第 i 页
	 */
	static void initPages(FragmentActivity activity, final ViewPager pager, final RadioGroup group, Fragment... pages) {
		// The asList view is wrapped in a new ArrayList so the adapter gets a resizable list.
		FBFragmentViewPagerAdapter adapter = new FBFragmentViewPagerAdapter(activity.getSupportFragmentManager(),
				pager, new ArrayList<Fragment>(Arrays.asList(pages)));
		// Swiping to page i checks radio button i. The cast assumes each child of the group is a
		// RadioButton, in page order.
		adapter.setOnExtraPageChangeListener(new FBFragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int position) {
				((RadioButton) group.getChildAt(position)).setChecked(true);
			}
		});
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// A checked button's index among the group's children selects the page; the second
				// button shows page 1. A check caused by a swipe sets the page the pager already
				// shows.
				pager.setCurrentItem(radioGroup.indexOfChild(radioGroup.findViewById(checkedId)));
			}
		});
		pager.setAdapter(adapter);
	}
}
