/*
 * Robolectric tests of the menu screen that back from the main screen opens, checking where each
 * of its buttons leads. The song and video buttons reopen the main screen in one of two list
 * modes, the wallpaper and about buttons open their screens, and back asks before exiting through
 * an ad screen; an upgrade broadcast and the payment screen are checked here too. Each test first
 * reaches the main screen through AppHost, then clicks views by id. It reads the outcome from
 * Robolectric's records of activity starts, dialogs, toasts and notifications, and from static
 * fields such as Constants and HomeFragment.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import static android.os.Looper.getMainLooper;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.zenlelia.timesmusic.tamil_devotional.services.NotifyService;
import com.zenlelia.timesmusic.tamil_devotional.util.AudioPlayerBroadcastReceiver;
import com.zenlelia.timesmusic.tamil_devotional.util.NotificationHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppHost {

	/**
	 * Returns the screen that back from the current one leads to, after checking it is
	 * SplashActivity started with extra frommain "1"; the tests treat that screen as the menu and
	 * keep it to check later whether it finishes.
	 */
	private Activity back() throws Exception {
		current.onBackPressed();
		Activity menu = follow(5000);
		assertTrue(menu instanceof SplashActivity);
		assertEquals("1", menu.getIntent().getStringExtra("frommain"));
		return menu;
	}

	/**
	 * Clicks the view with this id on the current screen and peeks at the next recorded activity
	 * start without taking it off Robolectric's list; null means the click started nothing yet, as
	 * with the song button, whose start only comes once the main looper runs.
	 */
	private Intent click(int id) {
		current.findViewById(id).performClick();
		return shadowOf(app).peekNextStartedActivity();
	}

	private void offline() {
		// With no active network info, ConnectivityManager reports no connection, so the app's
		// next online check sees the device offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private View row(int i) throws Exception {
		// Waits up to 15 s for the app's threads, then advances 100 ms before reading a row;
		// getChildAt gives null when fewer than i + 1 rows are laid out.
		waitFor(AppHost::appThreadsDone, 15000);
		advance(100);
		return HomeFragment.lv_SongList.getChildAt(i);
	}

	private int videoMark() throws Exception {
		// GONE in song mode and VISIBLE in video mode, as menuSong and menuVideo assert.
		return row(0).findViewById(R.id.btn_video_container).getVisibility();
	}

	@Test
	public void menuSong() throws Exception {
		startToMain();
		Activity menu = back();
		// Online, the song button starts nothing at once: it shows a progress dialog, and only
		// idling the main looper closes it, finishes the menu and queues MainActivity with
		// fromsplash "1".
		assertNull(click(R.id.song));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		shadowOf(getMainLooper()).idle();
		assertFalse(progress.isShowing());
		assertTrue(menu.isFinishing());
		assertEquals("1", shadowOf(app).peekNextStartedActivity().getStringExtra("fromsplash"));
		assertTrue(follow(1000) instanceof MainActivity);
		// The two Constants flags hold the list mode: the song button sets bSongButton and leaves
		// bVideoButton clear.
		assertTrue(Constants.bSongButton && !Constants.bVideoButton);
		assertEquals(View.GONE, videoMark());
		assertTrue(texts(current.getWindow().getDecorView()).contains("Vel Vel Muruga"));

		back();
		offline();
		// Offline the same button shows a toast and starts MainActivity straight away, so the
		// peeked intent is not null here.
		Intent next = click(R.id.song);
		assertEquals("You are offline...", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void menuVideo() throws Exception {
		startToMain();
		back();
		// Unlike the song button, the video button starts MainActivity at once, and it sets the
		// opposite flags.
		assertEquals(MainActivity.class.getName(), click(R.id.video).getComponent().getClassName());
		follow(1000);
		assertTrue(Constants.bVideoButton && !Constants.bSongButton);
		assertEquals(View.VISIBLE, videoMark());
	}

	@Test
	public void menuWall() throws Exception {
		startToMain();
		back();
		assertNull(click(R.id.wall));
		assertTrue(follow(1000) instanceof Wallpaper_Gallery);
		// The gallery caches wallpapers as files under the app cache path; both the adapter and
		// the laid-out grid hold three items.
		File dir = new File(Constants.ApplicationCachePath, "wallpaper");
		assertTrue(new File(dir, "wallpaper1.png").isFile());
		GridView grid = current.findViewById(R.id.ImagesList);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(3, grid.getChildCount());

		// With one cached file deleted and the network off in a fresh process, the gallery still
		// lists three entries, so its count does not come from the files left on disk.
		new File(dir, "wallpaper3.png").delete();
		newProcess();
		startToMain();
		back();
		offline();
		click(R.id.wall);
		assertTrue(follow(1) instanceof Wallpaper_Gallery);
		assertEquals(3, ((GridView) current.findViewById(R.id.ImagesList)).getAdapter().getCount());
	}

	@Test
	public void menuAbout() throws Exception {
		startToMain();
		Activity menu = back();
		click(R.id.about);
		// The menu is already finishing right after about is clicked, before the next screen is
		// followed.
		assertTrue(menu.isFinishing());
		assertTrue(follow(1000) instanceof AboutUs);
		assertTrue(texts(current.getWindow().getDecorView()).contains("1.0"));
	}

	@Test
	public void backOnMenuExits() throws Exception {
		Activity main = startToMain();
		// Playing a row posts the player notification, which the exit path below must remove.
		row(0).findViewById(R.id.playButton).performClick();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(NotificationHelper.NOTIFICATION_ID));
		Activity menu = back();
		menu.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The negative button closes the dialog and leaves the menu running.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing() || menu.isFinishing());

		Activity exit = exit(menu);
		// the OK thread ends before the menu is paused
		waitFor(AppHost::appThreadsDone, 5000);
		// callActivityOnPause runs the menu's onPause as leaving it would; the checks below on the
		// player, the notification and the static context are made after it.
		getInstrumentation().callActivityOnPause(menu);
		assertTrue(exit instanceof LoadExitInter_Ad);
		assertNull(GenericOnTouchListner.mediaPlayer);
		assertNull(shadowOf(nm).getNotification(NotificationHelper.NOTIFICATION_ID));
		assertTrue(main.isFinishing() && menu.isFinishing() && MainActivity.cContext == null);
		// Idling runs posted work; the exit screen must still be open 2900 ms later and finished
		// 100 ms after that, so it closes between 2900 and 3000 ms after the idle.
		shadowOf(getMainLooper()).idle();
		advance(2900);
		assertFalse(exit.isFinishing());
		advance(100);
		assertTrue(exit.isFinishing());
		// with no ad to show, or ads turned off, the exit screen closes all the same
		InterstitialAd.noFill = true;
		// With noFill the ad stub reports failure after 1000 ms; the screen must still finish
		// within 4000 ms.
		exit = open(new Intent(app, LoadExitInter_Ad.class));
		advance(4000);
		assertTrue(exit.isFinishing());
		Constants.bisAdEnabled = false;
		exit = open(new Intent(app, LoadExitInter_Ad.class));
		advance(3000);
		assertTrue(exit.isFinishing());
	}

	private Activity exit(Activity menu) throws Exception {
		// Back on the menu opens the confirm dialog; its positive button starts the exit, and the
		// screen that follows is returned.
		menu.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		return follow(5000);
	}

	@Test
	public void upgradePaths() throws Exception {
		// The installer is expected to open this file, in the public download folder under the
		// name held in Constants.
		File apk = new File(Environment.getExternalStorageDirectory(), "download/" + Constants.apkName);
		startToMain();
		// An explicit ACTION_UPGRADE broadcast to the player receiver is enough to lead to the
		// installer.
		app.sendBroadcast(new Intent(app, AudioPlayerBroadcastReceiver.class)
				.setAction("com.zenlelia.timesmusic.tamil_devotional.ACTION_UPGRADE"));
		installer(apk);

		// the update notification tapped in a new process, where no screen has run
		apk.delete();
		newProcess();
		app.startService(new Intent(app, NotifyService.class));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 15 s for notification id 102 from NotifyService; sending its content intent
		// does what a tap does.
		waitFor(() -> shadowOf(nm).getNotification(102) != null, 15000);
		shadowOf(nm).getNotification(102).contentIntent.send();
		assertEquals("upgrade", follow(1000).getIntent().getStringExtra("upgrade"));
		// The APK was deleted before the new process, so this check proves it was fetched again
		// rather than left over from the first path.
		installer(apk);
	}

	private void installer(File apk) throws Exception {
		// A one-element array lets the lambda hand back the intent it takes;
		// getNextStartedActivity removes each start it returns, so the first start recorded within
		// 10 s is the one checked.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		assertEquals("application/vnd.android.package-archive", next[0].getType());
		assertEquals(apk.getPath(), next[0].getData().getPath());
		assertEquals(2048, apk.length());
	}

	@Test
	public void purchaseScreen() throws Exception {
		startToMain();
		// row(0) is called for its wait, so HomeFragment.data holds the first song before the
		// payment screen opens with it.
		row(0);
		open(new Intent(app, InAppPayment.class).putExtra("songData", HomeFragment.data[0]));
		assertEquals("Purchase song::Vel Vel Muruga", ((TextView) current.findViewById(R.id.payment_text1)).getText());
		// radio1 shows no toast, while radio0 reports the payment for this song as not completed.
		current.findViewById(R.id.radio1).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		current.findViewById(R.id.radio0).performClick();
		assertEquals("Payment not completed: Vel Vel Muruga", ShadowToast.getTextOfLatestToast());
	}
}
