/*
 * Shows and cancels the one ongoing now-playing notification. Its tap and its four buttons each
 * get a PendingIntent that broadcasts to AudioPlayerBroadcastReceiver, with the action built as
 * ACTION plus a suffix. The request codes 0 to 4 keep these PendingIntents apart, because
 * FLAG_UPDATE_CURRENT would otherwise merge intents that differ only in their extras.
 */
package com.zenlelia.timesmusic.tamil_devotional.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenlelia.timesmusic.tamil_devotional.Constants;
import com.zenlelia.timesmusic.tamil_devotional.R;

public class NotificationHelper {

	/**
	 * Every call to createSongInfoNotification uses this id, so a new song replaces the old
	 * notification instead of adding another, and clearNotification removes it.
	 */
	public static final int NOTIFICATION_ID = 1000000;
	private static final String ACTION = "com.zenlelia.timesmusic.tamil_devotional.";
	private final Context mContext;
	private final NotificationManager mNotificationManager;

	public NotificationHelper(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private PendingIntent broadcast(int requestCode, Intent intent) {
		return PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private Intent intent(String action) {
		return new Intent(mContext, AudioPlayerBroadcastReceiver.class).setAction(ACTION + action);
	}

	/**
	 * row is a song row indexed by the Constants column positions. playing only changes the label,
	 * "Pause" or "Play": both labels send the same PAUSE action.
	 */
	public void createSongInfoNotification(String[] row, boolean playing) {
		Notification notification = new Notification.Builder(mContext).setSmallIcon(R.drawable.noti_icon)
				.setContentTitle(row[Constants.SONG_TITILE]).setContentText(row[Constants.ARTIST_NAME]).setOngoing(true)
				.setContentIntent(broadcast(0, intent("ACTION_PLAY_SONGINFONOTI").putExtra("from", "songInfoNotification")
						.putExtra("song_url", row[Constants.SONG_URI]).putExtra("song_title", row[Constants.SONG_TITILE])))
				.addAction(0, "Previous", broadcast(1, intent("PREVIOUS")))
				.addAction(0, playing ? "Pause" : "Play", broadcast(2, intent("PAUSE")))
				.addAction(0, "Next", broadcast(3, intent("NEXT")))
				.addAction(0, "Close", broadcast(4, intent("CLOSENOTI"))).build();
		mNotificationManager.notify(NOTIFICATION_ID, notification);
		// Set after posting, so the flag is true whenever the notification has been sent to the
		// manager.
		Constants.bIsSongNoti = true;
	}

	/**
	 * Cancels only NOTIFICATION_ID, which leaves the gateway notifications that use ids from 100
	 * up.
	 */
	public void clearNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
