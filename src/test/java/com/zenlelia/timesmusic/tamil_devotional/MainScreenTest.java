/*
 * Robolectric tests of the main screen covering browsing programs, playback from rows, the player
 * bar and the notification, downloaded songs served by the app's local server on port 2000,
 * favourites that outlive a new process, reordering the player queue by drag, video mode, and
 * pausing for audio focus and calls. Most helpers act on a view and then run 100 ms of the main
 * looper, so that work the app posts has happened before the next assertion.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView.StandInPlayer;
import com.zenlelia.timesmusic.tamil_devotional.util.AudioPlayerBroadcastReceiver;
import com.zenlelia.timesmusic.tamil_devotional.util.NotificationHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppHost {

	/**
	 * url(201) gives ".../files/t201.mp3", the URL the gateway's data holds for track 201.
	 */
	static String url(int t) {
		return "http://203.0.113.10:8080/Gateway/files/t" + t + ".mp3";
	}

	void main() throws Exception {
		startToMain();
		waitFor(AppHost::appThreadsDone, 15000);
		advance(100);
	}

	/** Taps the program's title in the cover flow. */
	void program(String title) {
		// Clicks every cover-flow item whose text equals title; an unknown title clicks nothing
		// and the song list stays as it was.
		for (int i = 0; i < HomeFragment.coverFlow.getChildCount(); i++)
			if (((TextView) HomeFragment.coverFlow.getChildAt(i)).getText().toString().equals(title))
				HomeFragment.coverFlow.getChildAt(i).performClick();
		advance(100);
	}

	/**
	 * Uses the visible child index, so only rows currently laid out can be reached.
	 */
	static View row(ViewGroup list, int i) {
		return list.getChildAt(i);
	}

	static View row(int i) {
		return row(HomeFragment.lv_SongList, i);
	}

	void click(int row, int id) {
		row(row).findViewById(id).performClick();
		advance(100);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static List<String> titles(ViewGroup list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(text(list.getChildAt(i), R.id.txtPrimary_SongTitle));
		return out;
	}

	/**
	 * Compares the resource a row icon was created from, which is how the tests tell, for example,
	 * download_hover from download_hover3.
	 */
	static int res(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	void touch(int id) {
		// Only ACTION_DOWN is sent, so these player buttons must react to the down event for the
		// assertions after touch to hold.
		current.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 0, 0, 0));
		advance(100);
	}

	static boolean playing() {
		return GenericOnTouchListner.mediaPlayer.isPlaying();
	}

	static void assertPlays(int t) {
		assertEquals(DataSource.toDataSource(url(t)), shadowOf(GenericOnTouchListner.mediaPlayer).getDataSource());
		assertTrue(playing());
	}

	static List<String> queueUrls(String[][] rows) {
		List<String> out = new ArrayList<>();
		for (String[] r : rows)
			out.add(r[Constants.SONG_URI]);
		return out;
	}

	/**
	 * executePendingTransactions makes the fragment change happen now, so the list read next is
	 * the new fragment's list.
	 */
	void menu(int id) {
		shadowOf(current).clickMenuItem(id);
		current.getFragmentManager().executePendingTransactions();
		advance(100);
	}

	@Test
	public void browseShowsProgramSongRows() throws Exception {
		main();
		assertEquals(List.of("Murugan Songs", "Amman Songs"), texts(HomeFragment.coverFlow));
		program("Amman Songs");
		assertEquals(List.of("Amma Thaaye", "Amman Potri", "Sakthi Thaaye"), titles(HomeFragment.lv_SongList));
		View r = row(0);
		assertEquals("K. Meenakshi", text(r, R.id.txtSecondary_SongArtist));
		assertTrue(new File(Constants.ApplicationCachePath + "/albumThumbnails/p2.png").exists());
		assertNotNull(((ImageView) r.findViewById(R.id.item_thunbnail)).getDrawable());
		assertEquals(R.drawable.download_hover, res(r, R.id.btn_fav));
		assertEquals(R.drawable.fav_hover, res(r, R.id.btn_favSong));
		assertEquals(View.VISIBLE, r.findViewById(R.id.btn_caller_container).getVisibility());
		assertEquals(View.GONE, row(1).findViewById(R.id.btn_caller_container).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.btn_video_container).getVisibility());
		// in a list a row and a half high, rows that scroll back into view show their own songs
		ListView list = HomeFragment.lv_SongList;
		// The list is made a row and a half high. With h = 100 it is 150 px tall, scrolls down 112
		// px and back up 25 px, and the recycled rows must still be bound to their own songs.
		int h = r.getHeight();
		list.getLayoutParams().height = h * 3 / 2;
		list.requestLayout();
		advance(100);
		list.scrollListBy(h + h / 8);
		list.scrollListBy(-h / 4);
		assertEquals(List.of("Amma Thaaye", "Amman Potri", "Sakthi Thaaye"), titles(list));
	}

	@Test
	public void playFromRowPausesResumesAndSteps() throws Exception {
		main();
		program("Amman Songs");
		click(0, R.id.playButton);
		// The first play queues the song both in memory and in the database.
		assertEquals(List.of(url(201)), queueUrls(Constants.player_queue.toArray(new String[0][])));
		assertEquals(List.of(url(201)), queueUrls(CommonMethods.getPlayerQueueFromDb(app)));
		assertPlays(201);
		assertEquals("Amma Thaaye", text(current.getWindow().getDecorView(), R.id.player_handle_title));
		// The shadow player reports 270000 ms (4:30), so the 4:02 shown comes from the song's own
		// data, not from the player.
		assertEquals("4:02", text(current.getWindow().getDecorView(), R.id.songTotalDurationLabel));
		// A second tap on the playing row pauses it, and a third resumes the same song.
		click(0, R.id.playButton);
		assertFalse(playing());
		click(0, R.id.playButton);
		assertPlays(201);
		// Playing another row appends it to the queue, so the queue then holds 201 and 202 in that
		// order.
		click(1, R.id.playButton);
		assertPlays(202);
		assertEquals(List.of(url(201), url(202)), queueUrls(CommonMethods.getPlayerQueueFromDb(app)));
		assertEquals("6:15", text(current.getWindow().getDecorView(), R.id.songTotalDurationLabel));
		// Previous and next step through the queue order, and the player bar's song name follows.
		touch(R.id.prevBtn);
		assertPlays(201);
		assertEquals("Amma Thaaye", text(current.getWindow().getDecorView(), R.id.song_name));
		touch(R.id.nextBtn);
		assertPlays(202);
		touch(R.id.pauseBtn);
		assertFalse(playing());
		assertEquals(View.VISIBLE, MainActivity.playButton.getVisibility());
		touch(R.id.playBtn);
		assertPlays(202);
		// played again from its row, a queued song is not queued twice
		click(0, R.id.playButton);
		assertEquals(2, CommonMethods.getPlayerQueueFromDb(app).length);
		// a song with no duration shows 4:00
		HomeFragment.data[2][Constants.SONG_DURATION] = "";
		click(2, R.id.playButton);
		assertEquals("4:00", text(current.getWindow().getDecorView(), R.id.songTotalDurationLabel));
	}

	@Test
	public void downloadedSongPlaysThroughLocalServer() throws Exception {
		main();
		// A file at the download path stands for a finished download: the row then shows
		// download_hover3 and plays through the local server instead of the remote URL.
		byte[] song = Files.readAllBytes(new File("stubs/gateway/files/t201.mp3").toPath());
		File file = CommonMethods.getDownloadFile(url(201), "");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), song);
		program("Amman Songs");
		assertEquals(R.drawable.download_hover3, res(row(0), R.id.btn_fav));
		click(0, R.id.playButton);
		assertEquals(DataSource.toDataSource("http://127.0.0.1:2000/"),
				shadowOf(GenericOnTouchListner.mediaPlayer).getDataSource());
		assertTrue(playing());
		byte[] got;
		// Reads until the server closes the socket; the response must be a bare status line, a
		// blank line, and then the file's exact bytes.
		try (Socket s = new Socket("127.0.0.1", 2000); InputStream in = s.getInputStream()) {
			s.setSoTimeout(5000);
			got = in.readAllBytes();
		}
		byte[] head = "HTTP/1.1 200 OK\r\n\r\n".getBytes();
		byte[] want = new byte[head.length + song.length];
		System.arraycopy(head, 0, want, 0, head.length);
		System.arraycopy(song, 0, want, head.length, song.length);
		assertArrayEquals(want, got);
		// served, the server lets the port go
		MediaPlayerServer.ms.join(5000);
		new ServerSocket(2000, 50, InetAddress.getLoopbackAddress()).close();
		// with the port taken, the next server ends without crashing the app
		Files.write(CommonMethods.getDownloadFile(url(202), "").toPath(), song);
		// With port 2000 held here, the next server cannot bind; it must end, and AppHost's check
		// after each test fails the test if any thread crashed.
		try (ServerSocket taken = new ServerSocket(2000, 50, InetAddress.getLoopbackAddress())) {
			click(1, R.id.playButton);
			MediaPlayerServer.ms.join(5000);
		}
	}

	@Test
	public void favouritesAddListAndRemove() throws Exception {
		main();
		program("Amman Songs");
		// A second tap on the same row gives the "already added" toast instead of adding a
		// duplicate.
		click(0, R.id.favButton);
		assertEquals("Added song in favorite", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.fav, res(row(0), R.id.btn_favSong));
		click(0, R.id.favButton);
		assertEquals("Song is alredy added in favorite", ShadowToast.getTextOfLatestToast());
		// a new process still knows its favourites
		newProcess();
		main();
		program("Amman Songs");
		assertEquals(R.drawable.fav, res(row(0), R.id.btn_favSong));
		click(0, R.id.favButton);
		assertEquals("Song is alredy added in favorite", ShadowToast.getTextOfLatestToast());
		click(1, R.id.favButton);
		assertEquals("Added song in favorite", ShadowToast.getTextOfLatestToast());
		// The favourites list shows the remove button and hides the add button on each row.
		menu(R.id.menu_fSongs);
		assertEquals(List.of("Amma Thaaye", "Amman Potri"), titles(HomeFragment.lv_SongList));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.favButtonHover).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.favButton).getVisibility());
		click(0, R.id.favButtonHover);
		assertEquals("Removed Song", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Amman Potri"), titles(HomeFragment.lv_SongList));
		// Removing the last favourite shows the empty-list alert, hides the album details, and
		// leaves both the database and favorite_queue empty.
		click(0, R.id.favButtonHover);
		assertEquals(View.VISIBLE, HomeFragment.ll_AlertOf_fav_Songs.getVisibility());
		assertEquals(View.GONE, HomeFragment.album_details_layout.getVisibility());
		assertNull(CommonMethods.getFavouritSongsFromDB(app));
		assertTrue(Constants.favorite_queue.isEmpty());
	}

	@Test
	public void playerQueueDragSavesNewOrder() throws Exception {
		main();
		program("Amman Songs");
		click(0, R.id.playButton);
		click(1, R.id.playButton);
		menu(R.id.menu_q);
		DraggableListView list = PlayerQueueFragment.playerQueue_List;
		assertEquals(List.of("Amma Thaaye", "Amman Potri"), titles(list));
		// Dragging row 0 onto row 1 swaps them, and the new order is saved both in memory and in
		// the database.
		drag(list, 0, 1);
		List<String> order = List.of(url(202), url(201));
		assertEquals(order, queueUrls(Constants.player_queue.toArray(new String[0][])));
		assertEquals(order, queueUrls(CommonMethods.getPlayerQueueFromDb(app)));
		assertEquals(List.of("Amman Potri", "Amma Thaaye"), titles(PlayerQueueFragment.playerQueue_List));
		// and back up
		drag(PlayerQueueFragment.playerQueue_List, 1, 0);
		assertEquals(List.of(url(201), url(202)), queueUrls(CommonMethods.getPlayerQueueFromDb(app)));
	}

	private void drag(DraggableListView list, int from, int to) {
		View a = row(list, from), b = row(list, to);
		// Each gesture starts at the vertical centre of the from row and ends at the centre of the
		// target row.
		float ya = a.getTop() + a.getHeight() / 2f, yb = b.getTop() + b.getHeight() / 2f;
		// Down, move and up are sent 10 ms apart at x = 1, the shortest sequence that makes a
		// drag.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 1, ya, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, ACTION_MOVE, 1, yb, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, ACTION_UP, 1, yb, 0));
		advance(100);
	}

	@Test
	public void videoRowPlaysYouTubeAndReports() throws Exception {
		main();
		// Back from MainActivity returns to SplashActivity, and its video button reopens
		// MainActivity in video mode.
		current.onBackPressed();
		assertTrue(follow(5000) instanceof SplashActivity);
		current.findViewById(R.id.video).performClick();
		assertTrue(follow(5000) instanceof MainActivity);
		assertTrue(Constants.bVideoButton);
		advance(100);
		program("Amman Songs");
		// In video mode rows show the video button instead of the play button.
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.btn_video_container).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.playButton).getVisibility());
		click(0, R.id.btn_video_container);
		// The row's video id reaches the YouTube player, and playback starts there rather than in
		// the media player.
		StandInPlayer player = (StandInPlayer) YTOnInitializedListener.youTubePlayer;
		assertEquals("yt_t201_pld", player.videoId);
		assertTrue(player.playing);
		assertEquals(View.VISIBLE, MainActivity.youTubeView.getVisibility());
		// The stream report arrives after the video starts, so the test polls for it.
		waitFor(() -> gateway.count("UPDSTREAM") > 0, 5000);
		assertTrue(gateway.received("UPDSTREAM").get(0).startsWith("p3=3&p4=Amma Thaaye&p5=1"));
	}

	/**
	 * Null once the notification with the helper's fixed id has been cancelled.
	 */
	Notification noti() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationHelper.NOTIFICATION_ID);
	}

	/**
	 * Action indexes follow NotificationHelper's order: 0 Previous, 1 Pause or Play, 2 Next, 3
	 * Close.
	 */
	void send(int action) throws Exception {
		noti().actions[action].actionIntent.send();
		advance(100);
	}

	@Test
	public void nowPlayingNotificationControlsPlayer() throws Exception {
		main();
		program("Amman Songs");
		click(0, R.id.playButton);
		assertEquals("Amma Thaaye", noti().extras.getString(Notification.EXTRA_TITLE));
		// the app closed: CLEARNOTI cancels the notification left behind, whose Pause then does nothing
		PendingIntent pause = noti().actions[1].actionIntent;
		newProcess();
		// CLEARNOTI must cancel a notification even when the process that posted it is gone, and
		// the stale Pause sent afterwards must not crash.
		app.sendBroadcast(new Intent(app, AudioPlayerBroadcastReceiver.class)
				.setAction("com.zenlelia.timesmusic.tamil_devotional.CLEARNOTI"));
		advance(100);
		assertNull(noti());
		pause.send();
		advance(100);
		newProcess();
		main();
		program("Amman Songs");
		click(0, R.id.playButton);
		click(1, R.id.playButton);
		assertEquals("Amman Potri", noti().extras.getString(Notification.EXTRA_TITLE));
		// The Pause action pauses playback and the notification is rebuilt with a Play label; the
		// same action then resumes.
		send(1);
		assertFalse(playing());
		assertEquals("Play", noti().actions[1].title.toString());
		send(1);
		assertPlays(202);
		send(0);
		assertPlays(201);
		assertEquals("Amma Thaaye", noti().extras.getString(Notification.EXTRA_TITLE));
		send(2);
		assertPlays(202);
		Activity main = current;
		// Tapping the notification body reaches the open MainActivity, which must be the same
		// instance, and opens its player drawer.
		noti().contentIntent.send();
		assertSame(main, follow(1000));
		assertTrue(((SlidingDrawer) main.findViewById(R.id.player_sliding_drawer)).isOpened());
		// Close removes the notification and stops playback.
		send(3);
		assertNull(noti());
		assertFalse(playing());
	}

	@Test
	public void audioFocusAndCallsPausePlayback() throws Exception {
		main();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// No audio focus is requested until a song plays.
		assertNull(shadowOf(am).getLastAudioFocusRequest());
		program("Amman Songs");
		click(0, R.id.playButton);
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
		// A transient loss pauses without counting as the user's pause, so the gain that follows
		// resumes.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(playing());
		assertFalse(Constants.bpausebtnClicked);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertPlays(201);
		// After the user's own pause, the focus loss and gain must leave playback stopped.
		touch(R.id.pauseBtn);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(playing());
		touch(R.id.playBtn);
		// A ringing call is seen by the phone-state listener, which counts it and pauses playback.
		shadowOf((TelephonyManager) current.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		advance(100);
		assertEquals(1, WhitePhoneStateListener.iCallStateRinging);
		assertFalse(playing());
		// the focus change that a ringing call brings resumes nothing
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(playing());
		touch(R.id.playBtn);
		assertTrue(playing());
		// An outgoing-call broadcast also pauses playback.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		advance(100);
		assertFalse(playing());
	}
}
