/*
 * Tests the MusicPlayer singleton from start to end. A tap on the audio shelf or a direct call
 * sets up a play list, and MusicPlayer then starts MusicService with integer commands. The test
 * plays the host's part and delivers those intents itself. The drive helper is central: after each
 * player call it idles the main looper, passes every queued start intent to one MusicService
 * controller, and returns the command codes, so a test can assert which commands a call produced.
 * The current index is read from UpdateMusicInfoEvent posts on EventBus, and the notification's
 * title and buttons are read and clicked through Robolectric shadows.
 */
package com.ralritia.books.module.audio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralritia.books.R;
import com.ralritia.books.ServerTest;
import com.ralritia.books.activity.MainTabActivity;
import com.ralritia.books.application.MainApplication;
import com.ralritia.books.bean.ContainAudioData;
import com.ralritia.books.module.audio.activity.MusicPlayerActivity;
import com.ralritia.books.module.audio.event.UpdateMusicInfoEvent;
import com.ralritia.books.module.audio.fragment.AudioBuyFragment;
import com.ralritia.books.module.audio.service.MusicService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicPlayerTest extends ServerTest {
	/**
	 * This is a singleton, so the same player object lives across every test, and tearDown's
	 * release call resets it between tests.
	 */
	private final MusicPlayer player = MusicPlayer.getInstance();
	private ServiceController<MusicService> service;
	/**
	 * Holds the index from the last UpdateMusicInfoEvent received; the starting value of -2
	 * differs from both list indexes and the -1 posted for a track outside the list.
	 */
	private int eventIndex = -2;
	/**
	 * Set by tapFirstAudioBook and reused by the float-logo test to tap the first cell again after
	 * exit.
	 */
	private GridView grid;

	@Before
	public void setUp() {
		// Registers a 60000 ms media entry with no preparation delay for every URL the tests play,
		// so ShadowMediaPlayer can prepare each one; "x" is the track later kept out of the list.
		for (String id : new String[] {"4", "5", "x"}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base + "/files/audio/" + id + ".wav"),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
		player.release();
	}

	@Subscribe
	public void onUpdateMusicInfo(UpdateMusicInfoEvent event) {
		eventIndex = event.getCurrentIndex();
	}

	/** Does the host's part: hands each command MusicPlayer started to MusicService; returns the commands. */
	private List<Integer> drive() {
		List<Integer> cmds = new ArrayList<Integer>();
		// Idles first, so that work MusicPlayer posted to the main looper has run and queued its
		// service starts.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf((Application) MainApplication.getContext()).getNextStartedService()) != null) {
			// Builds one controller from the first intent and reuses it for all later intents, so
			// the service keeps its state across commands.
			if (service == null) {
				service = Robolectric.buildService(MusicService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 0);
			// Returns 0 when the extra is missing; a track change is expected to send 106 then
			// 101, and a call with no effect sends nothing.
			cmds.add(intent.getIntExtra("MusicServiceCMD", 0));
		}
		// Idles again, so work the commands posted has settled before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return cmds;
	}

	private String notified() {
		// Requires that drive has already created the service, because service is null until then.
		return shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
	}

	/** alice, who owns audio books 4 and 5, taps the first cell of her shelf. */
	private void tapFirstAudioBook() throws Exception {
		buy("5");
		signIn("1001", "t");
		grid = grid(shelf(AudioBuyFragment.class));
		waitFor(() -> grid.getAdapter() != null);
		// Cell 0 holds the first of the two books, so playback starts at index 0, which has a next
		// track but no previous one.
		grid.getAdapter().getView(0, null, grid).performClick();
	}

	@Test
	public void tappedAudioBookPlaysOnTheServiceAndFollowsTheList() throws Exception {
		tapFirstAudioBook();
		// Checks that the tap opened MusicPlayerActivity before anything reaches the service.
		next((Application) MainApplication.getContext(), MusicPlayerActivity.class);
		assertEquals(Arrays.asList(106, 101), drive());
		assertEquals("星空简史", notified());
		assertTrue(player.isPlaying());
		assertEquals(0, eventIndex);
		assertTrue(player.hasNext());
		assertFalse(player.hasPrevious());

		player.pause();
		// Every control call is followed by drive, so its commands reach the service before the
		// assertion.
		drive();
		assertFalse(player.isPlaying());
		// start and seek are delivered together in one drive, and the position then reads back as
		// 1500 ms.
		player.start();
		player.seek(1500);
		drive();
		assertTrue(player.isPlaying());
		assertEquals(1500, player.getCurrentPosition());

		// Moving to the next track sends the same 106 and 101 pair as the first play did.
		player.playNext();
		assertEquals(Arrays.asList(106, 101), drive());
		assertEquals("丝路商旅", notified());
		assertEquals(1, eventIndex);
		assertFalse(player.hasNext());
		assertTrue(player.hasPrevious());
		player.playPrevious();
		drive();
		assertEquals(0, player.getCurrentIndex());
		assertEquals("星空简史", notified());
	}

	@Test
	public void nextAtTheEndPreviousAtTheStartAndATrackNotInTheListSendNothing() throws Exception {
		ArrayList<ContainAudioData> list = new ArrayList<ContainAudioData>();
		for (String id : new String[] {"4", "5", "x"}) {
			ContainAudioData track = new ContainAudioData();
			track.setAttachUrl(server.base + "/files/audio/" + id + ".wav");
			list.add(track);
		}
		// After the removal the list holds only tracks 4 and 5, and track "x" can still be played
		// but lies outside the list.
		ContainAudioData foreign = list.remove(2);
		// Starts at index 1, the last of the two tracks, so playNext has nowhere to go and must
		// leave the index unchanged.
		player.playAlbum(list, 1);
		drive();
		player.playNext();
		assertEquals(Arrays.asList(), drive());
		assertEquals(1, player.getCurrentIndex());

		player.playAlbum(list, 0);
		drive();
		player.playPrevious();
		assertEquals(Arrays.asList(), drive());
		assertEquals(0, player.getCurrentIndex());

		// A track outside the list still plays, is posted with index -1, and then offers neither a
		// next nor a previous track.
		player.changeMusic(foreign);
		assertEquals(Arrays.asList(106, 101), drive());
		assertEquals(-1, eventIndex);
		assertFalse(player.hasNext() || player.hasPrevious());
		player.playNext();
		player.playPrevious();
		assertEquals(Arrays.asList(), drive());
		// The ignored next and previous calls leave the foreign track playing.
		assertTrue(player.isPlaying());
	}

	/** Presses a button of the service's notification, as the user does in the status bar. */
	private void press(int button) {
		// Inflates the notification's big RemoteViews into a real view tree, so its buttons can be
		// clicked; drive then delivers whatever they started to the service.
		shadowOf(service.get()).getLastForegroundNotification().bigContentView
				.apply(MainApplication.getContext(), null).findViewById(button).performClick();
		drive();
	}

	private View floatLogo(ShadowWindowManagerImpl window) {
		// Returns the first ImageView in the window, or null once the logo has been removed.
		for (View v : window.getViews()) {
			if (v instanceof ImageView) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void exitFromTheNotificationOfATrackPlayedWithoutAList() {
		player.setPlayList(null); // as at process start: no list was ever set
		ContainAudioData track = new ContainAudioData();
		track.setAttachUrl(server.base + "/files/audio/4.wav");
		player.changeMusic(track);
		drive();
		press(R.id.btn_notify_exit);
		assertNull(player.getCurMusicInfo());
		assertTrue(shadowOf(service.get()).isForegroundStopped());
	}

	@Test
	public void floatLogoOpensThePlayerAndTheNotificationControlsAndExitsIt() throws Exception {
		tapFirstAudioBook();
		drive();
		// The main screen is set up only after a track is playing, and the floating logo is looked
		// for in its window.
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		ShadowWindowManagerImpl window = Shadow.extract(main.get().getWindowManager());
		floatLogo(window).performClick();
		// The logo click starts MusicPlayerActivity; the screen is built from that intent to check
		// that it shows the current track.
		Intent open = shadowOf(main.get()).getNextStartedActivity();
		MusicPlayerActivity screen = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
		TextView title = (TextView) screen.findViewById(R.id.tv_music_title);
		assertEquals("星空简史", title.getText().toString());
		// The title changes without a call to drive, so the screen's next button updates the title
		// by itself.
		screen.findViewById(R.id.btn_music_next).performClick();
		assertEquals("丝路商旅", title.getText().toString());
		// With a track playing, this button pauses it.
		screen.findViewById(R.id.btn_music_play).performClick();
		drive();
		assertFalse(player.isPlaying());

		press(R.id.btn_notify_play);
		assertTrue(player.isPlaying());
		// The notification buttons act through the service, and the title on the open screen
		// follows them.
		press(R.id.btn_notify_prev);
		assertEquals("星空简史", title.getText().toString());
		press(R.id.btn_notify_next);
		assertEquals("丝路商旅", notified());
		press(R.id.btn_notify_pause);
		assertFalse(player.isPlaying());

		press(R.id.btn_notify_exit);
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		assertNull(player.getCurMusicInfo());
		assertTrue(player.getPlayList().isEmpty());
		assertNull(floatLogo(window));
		// a new track brings the logo back
		grid.getAdapter().getView(0, null, grid).performClick();
		// After the cell tap, a pause and resume of the main screen brings the logo back.
		main.pause().resume();
		assertNotNull(floatLogo(window));

		// Destroying the main screen makes the service stop itself.
		main.pause().stop().destroy();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
