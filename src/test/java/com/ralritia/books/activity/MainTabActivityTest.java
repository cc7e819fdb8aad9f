package com.ralritia.books.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ralritia.books.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Test
	public void storeTabShowsThreePagesAndAccountTabAsksSignedOutUserToLogIn() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();

		Intent store = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(MainTabActivity.TAB_STORE)).getContentAsIntent();
		MessageActivity message = Robolectric.buildActivity(MessageActivity.class, store).setup().get();
		assertEquals(3, ((ViewPager) message.findViewById(R.id.vp_message)).getAdapter().getCount());

		main.findViewById(R.id.btn_Accunt).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
