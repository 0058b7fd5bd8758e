/*
 * Robolectric tests of the app's background work: song downloads and the download queue,
 * notifications posted by the notify service and what tapping them opens, alarms that reload
 * failed program lists, and alerts raised by error broadcasts. Each test reaches the main screen
 * through main(), then drives rows, broadcasts or pending intents. It waits on static state in
 * Constants, HomeFragment and MainActivity, or on files that CommonMethods locates. The helpers
 * find notifications by title and alarms by action in Robolectric's records, and the gateway
 * server answers the app's requests and can be told to fail one request type.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlelia.timesmusic.tamil_devotional.util.AudioPlayerBroadcastReceiver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServicesTest extends AppHost {
	/**
	 * P prefixes the app's broadcast actions; song URLs are U followed by the file name, as the
	 * comparisons with strCurrentSong_URL show.
	 */
	static final String P = "com.zenlelia.timesmusic.tamil_devotional.", U = "http://203.0.113.10:8080/Gateway/files/";

	void main() throws Exception {
		// Reaching the main screen is not enough: the tests read rows only after the app's threads
		// finish and 100 ms more pass.
		startToMain();
		waitFor(AppHost::appThreadsDone, 15000);
		advance(100);
	}

	View row(int i) {
		// No waiting here, unlike MenuTest's row; callers run main() first.
		return HomeFragment.lv_SongList.getChildAt(i);
	}

	void send(String action) {
		app.sendBroadcast(new Intent(app, AudioPlayerBroadcastReceiver.class).setAction(action));
		// Idling the main looper delivers the broadcast and runs the work it posts before send
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Notification noti(String title) {
		// Returns the first posted notification whose title extra equals title, or null; title
		// must not be null.
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications())
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE)))
				return n;
		return null;
	}

	ScheduledAlarm alarm(String action) {
		// Returns the first scheduled alarm whose PendingIntent carries this action, or null when
		// none is scheduled, which is how a cancelled alarm shows.
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	// Android makes a new instance of a manifest receiver for each broadcast
	void deliver(String action) {
		// onReceive runs directly and synchronously, so a dialog it shows can be checked right
		// after with no looper step.
		new AudioPlayerBroadcastReceiver().onReceive(app, new Intent(app, AudioPlayerBroadcastReceiver.class).setAction(action));
	}

	String alertText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null both when no dialog exists and when the latest one is closed, so tests can tell a
		// dismissed alert from a shown one.
		return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.exitmsg)).getText().toString();
	}

	boolean downloaded(String url) {
		// A song counts as downloaded only when both CommonMethods checks agree.
		return CommonMethods.isSongDownloaded(url, app) && CommonMethods.isSongExitsOnSD(url, "");
	}

	@Test
	public void downloadFromRowThenPlayAndOpenQueue() throws Exception {
		main();
		row(0).findViewById(R.id.btn_download_container).performClick();
		waitFor(() -> downloaded(U + "t101.mp3"), 15000);
		// The saved file must match the gateway's copy byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/gateway/files/t101.mp3")),
				Files.readAllBytes(CommonMethods.getDownloadFile(U + "t101.mp3", "").toPath()));
		waitFor(() -> noti("Download complete") != null, 5000);
		noti("Download complete").contentIntent.send();
		waitFor(() -> (U + "t101.mp3").equals(Constants.strCurrentSong_URL), 5000);
		assertTrue(GenericOnTouchListner.mediaPlayer.isPlaying());
		// FLAG_NO_CREATE returns the PendingIntent already registered for a SplashActivity intent
		// with request code 0 and never makes one, so this finds the app's own.
		PendingIntent progress = PendingIntent.getActivity(app, 0, new Intent(app, SplashActivity.class),
				PendingIntent.FLAG_NO_CREATE);
		open(shadowOf(progress).getSavedIntent()).findViewById(R.id.song).performClick();
		assertTrue(follow(1000) instanceof MainActivity);
		// After a download the row's title gains the " - downloaded" suffix.
		assertTrue(texts(current.getWindow().getDecorView()).contains("Vel Vel Muruga - downloaded"));
	}

	@Test
	public void downloadMarkChecks() throws Exception {
		main();
		CommonMethods.AddToDownloadQueue(app, Constants.astrProgramListSong.get(0)[0], 0, "audio", 1);
		File f = CommonMethods.getDownloadFile(U + "t101.mp3", "");
		// createNewFile needs the parent folder, which may not exist yet.
		f.getParentFile().mkdirs();
		f.createNewFile();
		// The second song gets an empty file only in the "temp" location; its row must then report
		// it as queued.
		CommonMethods.getDownloadFile(U + "t102.mp3", "temp").createNewFile();
		row(0).findViewById(R.id.btn_download_container).performClick();
		assertEquals("Song is already downloaded.", ShadowToast.getTextOfLatestToast());
		row(0).findViewById(R.id.btn_download_container).performClick();
		// A second click on the downloaded row adds no toast: the count stays at the first one.
		assertEquals(1, ShadowToast.shownToastCount());
		HomeFragment.coverFlow.getChildAt(0).performClick();
		advance(100);
		row(1).findViewById(R.id.btn_download_container).performClick();
		assertEquals("Please wait..song is in download queue", ShadowToast.getTextOfLatestToast());
		HomeFragment.coverFlow.getChildAt(0).performClick();
		advance(100);
		// Offline, the third row's download shows the no-connection alert instead of a toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row(2).findViewById(R.id.btn_download_container).performClick();
		assertEquals("No internet connection.", alertText());
	}

	@Test
	public void startDownloadServiceFetchesNextQueued() throws Exception {
		main();
		CommonMethods.AddToDownloadQueue(app, Constants.astrProgramListSong.get(0)[1], 0, "audio", 0);
		// The broadcast starts the download service, which must fetch the queued second song
		// within 15 s.
		send(P + "START_DOWNLOAD_SERVICE");
		waitFor(() -> downloaded(U + "t102.mp3"), 15000);
	}

	@Test
	public void thumbnailsAndRefresh() throws Exception {
		main();
		// Thumbnails are cached under albumThumbnails, and the first row shows a bitmap.
		assertTrue(new File(Constants.ApplicationCachePath + "/albumThumbnails/p3.png").length() > 1000);
		assertArrayEquals(new String[] { "Murugan Songs", "Amman Songs", "Vinayagar Songs" }, Constants.astrListTitleTemp);
		assertTrue(((ImageView) row(0).findViewById(R.id.item_thunbnail)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void failedProgramListReloadedByAlarm() throws Exception {
		// With GETLISTITEMS answered by 500, each program's list load fails and lands in
		// arrDirtyProgramList as "index,song,id".
		gateway.fail("GETLISTITEMS", true);
		main();
		assertEquals(asList("0,song,P1", "1,song,P2", "2,song,P3"), Constants.arrDirtyProgramList);
		gateway.fail("GETLISTITEMS", false);
		// Firing the RELOAD alarm retries the dirty lists once the gateway answers again; the
		// alarm stays scheduled after they clear.
		alarm(Constants.RELOAD).operation.send();
		waitFor(() -> Constants.arrDirtyProgramList.isEmpty(), 15000);
		assertNotNull(alarm(Constants.RELOAD));
		// A RELOAD broadcast received with the dirty list empty leaves no RELOAD alarm.
		send(Constants.RELOAD);
		assertNull(alarm(Constants.RELOAD));
	}

	@Test
	public void notificationsFromNotifyService() throws Exception {
		main();
		alarm(P + "START_NOTIFY_SERVICE").operation.send();
		waitFor(() -> noti("Update available") != null, 15000);
		// Tapping a song notification plays it and opens the player drawer; tapping a program
		// notification shows that program's songs.
		noti("Pillaiyar Potri").contentIntent.send();
		waitFor(() -> (U + "t302.mp3").equals(Constants.strCurrentSong_URL), 5000);
		assertTrue(MainActivity.mainPlayerDrawer.isOpened());
		noti("Amman Songs").contentIntent.send();
		advance(100);
		assertTrue(texts(current.getWindow().getDecorView()).contains("Amma Thaaye"));
		noti("Update available").contentIntent.send();
		Intent[] i = new Intent[1];
		// This loop takes and drops every started activity until the ACTION_VIEW one, then checks
		// the downloaded file's size.
		waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(i[0].getAction()), 15000);
		assertEquals(2048, new File(i[0].getData().getPath()).length());
	}

	@Test
	public void songNotificationWithAppClosedGoesThroughSplash() throws Exception {
		main();
		send(P + "START_NOTIFY_SERVICE");
		waitFor(() -> noti("Pillaiyar Potri") != null, 15000);
		// appExited marks the app as closed, so the tap must go through MainSplash; after its 2000
		// ms wait the song plays on the main screen.
		MainActivity.appExited = true;
		noti("Pillaiyar Potri").contentIntent.send();
		assertTrue(follow(5000) instanceof MainSplash);
		waitFor(AppHost::appThreadsDone, 15000);
		advance(2000);
		assertTrue(follow(5000) instanceof MainActivity);
		assertEquals(U + "t302.mp3", Constants.strCurrentSong_URL);
		assertTrue(MainActivity.mainPlayerDrawer.isOpened());
	}

	@Test
	public void errorBroadcastsShowOneAlertEach() throws Exception {
		main();
		String[][] cases = { { Constants.ERR_TIMEOUT, "The connection timed out." },
				{ Constants.ERR_SERVER, "Internal server error. The app goes on offline." },
				{ Constants.ERR_NETWORK, "No internet connection." } };
		for (String[] c : cases) {
			// Each error shows one alert: a repeat delivery while it shows makes no new dialog,
			// and after OK the next delivery shows it again.
			deliver(c[0]);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(c[1], alertText());
			deliver(c[0]);
			assertSame(d, ShadowDialog.getLatestDialog());
			d.findViewById(R.id.exitOK).performClick();
			assertNull(alertText());
			deliver(c[0]);
			assertEquals(c[1], alertText());
			// Closing the alert leaves none showing for the next case.
			ShadowDialog.getLatestDialog().findViewById(R.id.exitOK).performClick();
		}
	}
}
