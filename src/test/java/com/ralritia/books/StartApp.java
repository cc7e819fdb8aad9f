package com.ralritia.books;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralritia.books.activity.MainTabActivity;
import com.ralritia.books.server.BookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does, against the backend stand-in, and prints what the main screen shows:
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * (named so that the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BookServer server = BookServer.start();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Robolectric's TabHost starts no tab content: start the current tab's activity as the host would
		Intent tab = ServerTest.tab(main, main.getTabHost().getCurrentTabTag());
		Activity store = Robolectric.buildActivity(
				Class.forName(tab.getComponent().getClassName()).asSubclass(Activity.class), tab).setup().get();
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + main.getTitle() + ": tab bar");
		print(main.findViewById(R.id.rg_group), "  ");
		System.out.println("== tab " + main.getTabHost().getCurrentTabTag() + " (" + store.getClass().getSimpleName() + ")");
		print(store.getWindow().getDecorView(), "  ");
		server.stop();
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
