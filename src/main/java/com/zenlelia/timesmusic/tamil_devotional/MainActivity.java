/*
 * The main screen. It stores itself and its player views in static fields that other classes use,
 * wires the play, pause, next and previous buttons to one GenericOnTouchListner, and restores the
 * player and favourite lists from the database when they are empty. Fragments are swapped in
 * content_frame with state loss allowed. Requests made before the activity started, such as
 * playing a song from a notification or opening an album, arrive as one-shot flags in Constants
 * that onStart reads and resets. Playback from code works by synthesising a touch on the play or
 * pause button, so it follows the same path as a tap.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;
import com.j256.ormlite.stmt.SelectArg;
import com.zenlelia.timesmusic.tamil_devotional.database.DataBaseHelper;
import com.zenlelia.timesmusic.tamil_devotional.database.ProgrammedListTable;
import com.zenlelia.timesmusic.tamil_devotional.util.AudioPlayerBroadcastReceiver;
import com.zenlelia.timesmusic.tamil_devotional.util.NotificationHelper;

import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity {

	public static Context cContext;
	public static boolean appExited, isOnResume;
	public static YouTubePlayerView youTubeView;
	public static Button playButton, pauseButton;
	public static SlidingDrawer mainPlayerDrawer;
	public static NotificationHelper mNotificationHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Set before any static helper that reads cContext runs, such as the dialogs in
		// CommonMethods.openAlert and the player calls.
		cContext = this;
		appExited = false;
		youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		youTubeView.initialize(Constants.YOUTUBE_API_KEY, new YTOnInitializedListener());
		mainPlayerDrawer = (SlidingDrawer) findViewById(R.id.player_sliding_drawer);
		playButton = (Button) findViewById(R.id.playBtn);
		pauseButton = (Button) findViewById(R.id.pauseBtn);
		GenericOnTouchListner listener = new GenericOnTouchListner();
		playButton.setOnTouchListener(listener);
		pauseButton.setOnTouchListener(listener);
		findViewById(R.id.nextBtn).setOnTouchListener(listener);
		findViewById(R.id.prevBtn).setOnTouchListener(listener);
		// SplashActivity shares the same helper.
		SplashActivity.mNotificationHelper = mNotificationHelper = new NotificationHelper(this);
		try {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(new WhitePhoneStateListener(),
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String[][] rows;
		// getPlayerQueueFromDb returns an empty array on failure, so the null check passes and
		// nothing is added. The favourites lookup returns null when there are none.
		if (Constants.player_queue.isEmpty() && (rows = CommonMethods.getPlayerQueueFromDb(this)) != null)
			Collections.addAll(Constants.player_queue, rows);
		if (Constants.favorite_queue.isEmpty() && (rows = CommonMethods.getFavouritSongsFromDB(this)) != null)
			Collections.addAll(Constants.favorite_queue, rows);
		show(this, new HomeFragment());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs the HomeFragment transaction from onCreate now, so its static views exist before
		// the flags below use them.
		getFragmentManager().executePendingTransactions();
		// Each flag is reset before its action runs, so a later onStart does not repeat it.
		if (Constants.loadNotification == 1) {
			Constants.loadNotification = 0;
			PlaySong(getIntent().getStringArrayExtra("noti_songDetails"));
			mainPlayerDrawer.open();
		}
		if (Constants.loadAlbumNotification == 1) {
			Constants.loadAlbumNotification = 0;
			LaunchHomeFragAlbumSong(getIntent().getStringExtra("noti_item_id"));
		}
		if (Constants.playSong == 1) {
			Constants.playSong = 0;
			mainPlayerDrawer.open();
		}
		if (Constants.loadDownloadQueueScreen == 1) {
			Constants.loadDownloadQueueScreen = 0;
			show(this, new DownloadQueueFragment());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnResume = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isOnResume = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Set before the HomeFragment is created, because its onCreateView reads the flag. Any
		// item other than favourites or the queue opens the download list.
		Constants.bInFavourite = id == R.id.menu_fSongs;
		show(this, id == R.id.menu_fSongs ? new HomeFragment()
				: id == R.id.menu_q ? new PlayerQueueFragment() : new DownloadQueueFragment());
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back from favourites or from another fragment returns to the home programs. Only when
		// those programs are already showing does it open SplashActivity with frommain set.
		if (!showHome(this))
			startActivity(new Intent(this, SplashActivity.class).putExtra("frommain", "1"));
	}

	/**
	 * commitAllowingStateLoss lets the replace run even after the activity has saved its state.
	 * The change may then be lost if that state is restored.
	 */
	static void show(Activity a, Fragment f) {
		a.getFragmentManager().beginTransaction().replace(R.id.content_frame, f).commitAllowingStateLoss();
	}

	// Shows the home programs unless they are shown; true when it had to
	static boolean showHome(Activity a) {
		if (!Constants.bInFavourite && a.getFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment)
			return false;
		Constants.bInFavourite = false;
		show(a, new HomeFragment());
		return true;
	}

	/**
	 * Sends a synthetic ACTION_DOWN at (0,0), which GenericOnTouchListner handles as a press.
	 */
	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	public static void firePuaseButtonTouch() {
		if (pauseButton == null)
			return;
		// pauseButtonClick sets bpausebtnClicked to true, so the saved value is written back to
		// keep the flag as it was before this call.
		boolean bClicked = Constants.bpausebtnClicked;
		touch(pauseButton);
		Constants.bpausebtnClicked = bClicked;
	}

	public static void firePlayButtonTouch(String url) {
		// The URL must be set before the touch, because playButtonClick reads strCurrentSong_URL.
		Constants.strCurrentSong_URL = url;
		if (playButton != null)
			touch(playButton);
	}

	public static void PlaySong(String[] row) {
		if (row == null)
			return;
		// A row new to the queue is appended to both the in-memory list and the table.
		if (!CommonMethods.CheckSongExistsinPlayerQueue(row)) {
			Constants.player_queue.add(row);
			CommonMethods.addtoPlayerQue(cContext, row);
		}
		// The index is looked up after any append, so a new row gets the last position.
		GenericOnTouchListner.SetCurrentSong(GenericOnTouchListner.GetCurrentSongPostion(row[Constants.SONG_URI]));
		showSongInfo(row);
		firePlayButtonTouch(row[Constants.SONG_URI]);
	}

	public static void showSongInfo(String[] row) {
		Activity a = (Activity) cContext;
		if (a == null || row == null)
			return;
		((TextView) a.findViewById(R.id.player_handle_title)).setText(row[Constants.SONG_TITILE]);
		((TextView) a.findViewById(R.id.song_name)).setText(row[Constants.SONG_TITILE]);
		// The duration is checked as a number with ':' read as '.'. For example, "3:45" becomes
		// 3.45 and is shown again as "3:45". Text that does not parse, or a null value, shows
		// "4:00".
		String duration = row[Constants.SONG_DURATION];
		try {
			Double.parseDouble(duration.replace(":", "."));
		} catch (Exception e) {
			duration = "4.00";
		}
		((TextView) a.findViewById(R.id.songTotalDurationLabel)).setText(duration.replace(".", ":"));
	}

	/**
	 * Rebuilds the PendingIntent with request code 0 and action RELOAD for
	 * AudioPlayerBroadcastReceiver; AlarmManager cancels alarms whose intent matches it.
	 */
	public static void cancelAlarm() {
		if (cContext == null)
			return;
		((AlarmManager) cContext.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(cContext, 0,
				new Intent(cContext, AudioPlayerBroadcastReceiver.class).setAction(Constants.RELOAD), 0));
	}

	public static void LaunchHomeFragAlbumSong(String itemId) {
		Activity a = (Activity) cContext;
		if (a == null || itemId == null)
			return;
		try {
			// An item with no stored songs returns early and changes nothing.
			String[][] rows = CommonMethods.getProgramSongs(a, itemId);
			if (rows.length == 0)
				return;
			// Only the title comes from the program table; an unknown program shows an empty
			// title.
			List<ProgrammedListTable> programs = DataBaseHelper.getSingleTonDatabase(a).getProgrammedListTableDao().queryBuilder().where()
					.eq("programid", new SelectArg(itemId)).and().eq("listtype", Constants.PROGRAM_LIST).query();
			// The switch to home is completed at once, so tv_listTitle and lv_SongList point to
			// the new fragment's views before they are set.
			if (showHome(a))
				a.getFragmentManager().executePendingTransactions();
			HomeFragment.strTitle = programs.isEmpty() ? "" : programs.get(0).title;
			HomeFragment.tv_listTitle.setText(HomeFragment.strTitle);
			CommonMethods.CallSongListAdapter(a, rows);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
