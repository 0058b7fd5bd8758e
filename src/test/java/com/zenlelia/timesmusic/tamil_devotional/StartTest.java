/*
 * Robolectric tests of the app's start paths against the gateway server: a first online start,
 * starts while offline, a start with the gateway down, and optional and forced app updates. Each
 * test sets up the network, preferences or gateway before starting. It then checks what reached
 * the gateway, the database columns, saved preferences, scheduled alarms, cached thumbnails and
 * the screens and dialogs shown. Several tests start the app a second time with newProcess() to
 * check that favourites and the first start's registration carry over.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.zenlelia.timesmusic.tamil_devotional.database.DataBaseHelper;
import com.zenlelia.timesmusic.tamil_devotional.util.SongListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppHost {
	/**
	 * Device id the telephony shadow reports in firstStart; the gateway receives it as p3.
	 */
	static final String IMEI = "356938035643809";

	List<String> shown() {
		return texts(current.getWindow().getDecorView());
	}

	List<String> columns(String table) {
		List<String> out = new ArrayList<>();
		try (Cursor c = DataBaseHelper.getSingleTonDatabase(app).getReadableDatabase()
				.rawQuery("PRAGMA table_info(" + table + ")", null)) {
			while (c.moveToNext())
				out.add(c.getString(1));
		}
		return out;
	}

	void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void firstStart() throws Exception {
		// Set before the start so that the app reads this id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		assertTrue(startToMain() instanceof MainActivity);
		assertTrue(shown().contains("Murugan Songs"));
		assertTrue(columns("SongTable").containsAll(List.of("seqno", "song_favourite")));
		assertTrue(columns("PlayerQTable").containsAll(List.of("seqno", "song_favourite")));
		assertTrue(columns("ProgrammedListTable").contains("tracktype"));
		// received() gives each request's m:: parameters joined with &, so CLREPORT came exactly
		// once, carrying only p3.
		assertEquals(List.of("p3=" + IMEI), gateway.received("CLREPORT"));
		assertTrue(gateway.received("VLDTUSR").get(0).startsWith("p3=" + IMEI));
		// The gateway's user record for this device is kept as signed in, with its first name
		// saved.
		assertTrue(app.getSharedPreferences(Constants.MyPREFERENCES, MODE_PRIVATE).getBoolean("isSignedIn", false));
		assertEquals("Kavitha", app.getSharedPreferences(Constants.MyPREFERENCES, MODE_PRIVATE).getString("first_name", null));
		assertEquals(1, gateway.count("APPVERSION"));
		boolean notify = false;
		// Looks for an alarm with the notify service action, skipping alarms that have no
		// PendingIntent.
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			notify |= a.operation != null && "com.zenlelia.timesmusic.tamil_devotional.START_NOTIFY_SERVICE"
					.equals(shadowOf(a.operation).getSavedIntent().getAction());
		assertTrue(notify);
		waitFor(AppHost::appThreadsDone, 15000);
		assertEquals(4908, new File(Constants.ApplicationCachePath + "/albumThumbnails/p1.png").length());
		advance(100);
		// Marking the first song as a favourite before the restart checks that it is stored, not
		// only shown.
		HomeFragment.lv_SongList.getChildAt(0).findViewById(R.id.favButton).performClick();

		newProcess();
		assertTrue(startToMain() instanceof MainActivity);
		// The gateway keeps its counts across processes, so 1 means the second start sent no
		// CLREPORT.
		assertEquals(1, gateway.count("CLREPORT"));
		assertEquals("T101", CommonMethods.getFavouritSongsFromDB(app)[0][Constants.TRACK_ID]);
	}

	@Test
	public void offlineStart() throws Exception {
		offline();
		assertTrue(startToMain() instanceof MainActivity);
		assertTrue(shown().containsAll(List.of("Murugan Songs", "Amman Songs", "Vel Vel Muruga")));
		// Offline, none of these requests reach the gateway.
		for (String rid : List.of("CLREPORT", "VLDTUSR", "APPVERSION", "GETPROGRAMS"))
			assertEquals(rid, 0, gateway.count(rid));
		// the rows' thumbnails are missing: their loaders give up
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith(SongListAdapter.class.getName() + "$")), 5000);
		// a favourite stays when the app starts offline again
		HomeFragment.lv_SongList.getChildAt(0).findViewById(R.id.favButton).performClick();
		newProcess();
		assertTrue(startToMain() instanceof MainActivity);
		assertEquals("T101", CommonMethods.getFavouritSongsFromDB(app)[0][Constants.TRACK_ID]);
	}

	@Test
	public void offlineStartWithoutProgramsFinishes() throws Exception {
		offline();
		// commit writes at once, so the launch sees isFirstTime as false.
		app.getSharedPreferences(Constants.MyPREFERENCES, MODE_PRIVATE).edit().putBoolean("isFirstTime", false).commit();
		launch();
		waitFor(AppHost::appThreadsDone, 15000);
		// With no programs to show, the launched screen finishes by itself.
		assertEquals(0, Constants.astrListTitle.length);
		assertTrue(current.isFinishing());
	}

	@Test
	public void gatewayFailureAtStart() throws Exception {
		// With the gateway stopped, every request fails.
		gateway.stop();
		assertTrue(startToMain() instanceof MainActivity);
		waitFor(AppHost::appThreadsDone, 15000);
		int alerts = 0;
		// Counts shown dialogs carrying the server error message, skipping dialogs without an
		// exitmsg view; exactly one must be found.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView msg = d.findViewById(R.id.exitmsg);
			alerts += msg != null && msg.getText().toString().equals(app.getString(R.string.dialog_internal_server_error)) ? 1 : 0;
		}
		assertEquals(1, alerts);
		// The failure also switches the app to offline mode.
		assertTrue(Constants.bOffline);
	}

	@Test
	public void appUpdate() throws Exception {
		// the splash's 2 s wait comes before the version check is handled on the main thread
		Robolectric.buildActivity(MainSplash.class).create();
		// Moves the clock past the splash wait, then sleeps in real time until the app's threads
		// end, since they are real threads.
		ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
		while (!AppHost.appThreadsDone())
			Thread.sleep(20);
		boolean[] hung = new boolean[1];
		// After 5 s the watchdog records whether forceUpradeChecking is still set and clears it,
		// so a wait on that flag that does not end is released and fails on hung instead of
		// hanging the test.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(5000);
				hung[0] = Constants.forceUpradeChecking;
				Constants.forceUpradeChecking = false;
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		advance(500);
		// advance returned in time, so the watchdog is stopped before it fires.
		watchdog.interrupt();
		assertFalse(hung[0]);
		assertTrue(follow(1000) instanceof MainActivity);

		newProcess();
		gateway.setAppVersion("2.0", false);
		assertTrue(startToMain() instanceof MainActivity);
		// An update that is not forced shows a cancelable dialog, and the start still reaches the
		// main screen.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());

		newProcess();
		gateway.setAppVersion("2.0", true);
		launch();
		waitFor(AppHost::appThreadsDone, 15000);
		advance(2000);
		// A forced update keeps the main screen from opening and shows a dialog that cannot be
		// cancelled.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(Constants.isForceAppUpdateAvailble);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(update).isCancelable());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Its positive button downloads the APK and starts the installer within 10 s; the file
		// must match the gateway's copy.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory() + "/download/tamil_devotional.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/gateway/files/tamil_devotional.apk")), Files.readAllBytes(apk.toPath()));
	}
}
