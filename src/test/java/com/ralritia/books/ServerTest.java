package com.ralritia.books;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralritia.books.server.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Base of the tests that run the app against the backend stand-in (started per test, reached through books.server). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected BookServer server;

	@Before
	public void startServer() throws Exception {
		server = BookServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper while background requests run, until the condition holds; fails after 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not reached in 10 s");
	}
}
