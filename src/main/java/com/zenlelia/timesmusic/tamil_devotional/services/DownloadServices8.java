/*
 * Downloads songs on background threads, one at a time. A start request either names a url or asks
 * for the oldest queued song. download() fetches it into a temp file, moves the file into place
 * and marks its DownloadQueueTable row done. It then swaps the progress notification for one that
 * plays the song, and a url not yet queued is first queued from CommonMethods' song details.
 */
package com.zenlelia.timesmusic.tamil_devotional.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.zenlelia.timesmusic.tamil_devotional.CommonMethods;
import com.zenlelia.timesmusic.tamil_devotional.R;
import com.zenlelia.timesmusic.tamil_devotional.SplashActivity;
import com.zenlelia.timesmusic.tamil_devotional.database.DataBaseHelper;
import com.zenlelia.timesmusic.tamil_devotional.database.DownloadQueueTable;
import com.zenlelia.timesmusic.tamil_devotional.util.AudioPlayerBroadcastReceiver;
import com.zenlelia.timesmusic.tamil_devotional.util.Utilities;

import java.io.File;
import java.sql.SQLException;

public class DownloadServices8 extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or a missing extra leaves fileName null. Any non-null downloadNextSong
		// value, whatever its text, asks for the queue's next song.
		final String[] fileName = intent == null ? null : intent.getStringArrayExtra("fileName");
		final boolean next = intent != null && intent.getStringExtra("downloadNextSong") != null;
		new Thread(() -> {
			try {
				String url = fileName != null ? fileName[0] : null;
				// An explicit url wins. Without one, the queue supplies the status-0 row with the
				// smallest id, the oldest insert.
				if (url == null && next) {
					DownloadQueueTable row = dao().queryBuilder().orderBy("id", true).where().eq("status", new SelectArg(0))
							.queryForFirst();
					if (row != null)
						url = row.songurl;
				}
				if (url != null)
					download(url);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// stopSelf(startId) stops the service only if no newer start request has arrived, so a
			// later request's thread keeps it running.
			stopSelf(startId);
		}).start();
		return START_NOT_STICKY;
	}

	Dao<DownloadQueueTable, Integer> dao() throws SQLException {
		return DataBaseHelper.getSingleTonDatabase(this).getDownloadQueueTableDao();
	}

	DownloadQueueTable queued(String url) throws SQLException {
		return dao().queryBuilder().where().eq("songurl", new SelectArg(url)).queryForFirst();
	}

	Notification.Builder notification(String title, String text) {
		return new Notification.Builder(this).setSmallIcon(R.drawable.noti_icon).setContentTitle(title).setContentText(text);
	}

	/**
	 * Synchronized on the service, so threads of overlapping requests download one after another.
	 */
	synchronized void download(String url) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		File temp = CommonMethods.getDownloadFile(url, "temp");
		try {
			DownloadQueueTable row = queued(url);
			if (row == null) {
				String[] song = CommonMethods.getSongDetails(url, this);
				if (song != null)
					CommonMethods.AddToDownloadQueue(this, song, Utilities.getCurrentDateTimeinMillis(), "audio", 0);
				// Re-queried so row holds the inserted record. It stays null when no details came
				// back, and the url then serves as the title.
				row = queued(url);
			}
			String title = row != null ? row.title : url;
			Intent open = new Intent(this, SplashActivity.class).putExtra("fromDownloadNotification", "1");
			manager.notify(2, notification("Downloading", title).setProgress(0, 0, true).setOngoing(true)
					.setContentIntent(PendingIntent.getActivity(this, 0, open, 0)).build());
			// The final name is taken only after a complete download. A failure deletes the temp
			// file and leaves the row at status 0.
			temp.getParentFile().mkdirs();
			CommonMethods.downloadFile(url, temp);
			temp.renameTo(CommonMethods.getDownloadFile(url, ""));
			if (row != null) {
				row.status = 1;
				dao().update(row);
			}
			manager.cancel(2);
			Intent play = new Intent(this, AudioPlayerBroadcastReceiver.class)
					.setAction("com.zenlelia.timesmusic.tamil_devotional.ACTION_PLAY").putExtra("from", "downloadNotification")
					.putExtra("song_url", url).putExtra("song_title", title);
			// With the fixed id 3, each completion replaces the previous completion notice.
			// Tapping it broadcasts ACTION_PLAY with the url and title.
			manager.notify(3, notification("Download complete", title).setAutoCancel(true)
					.setContentIntent(PendingIntent.getBroadcast(this, 0, play, PendingIntent.FLAG_UPDATE_CURRENT)).build());
			CommonMethods.UpdateDownloadORStreamOnServer(2, title, 1, this);
		} catch (Exception e) {
			e.printStackTrace();
			temp.delete();
			manager.cancel(2);
		}
	}
}
