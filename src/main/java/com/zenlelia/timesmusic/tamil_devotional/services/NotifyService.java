/*
 * Fetches notification records from the gateway on a background thread, posts a system
 * notification for each record it recognises, then stops the service. Each record's "type" picks
 * the broadcast that AudioPlayerBroadcastReceiver gets when the notification is tapped. A "song"
 * record carries the saved song details and title, an "album" record carries its item id, and an
 * "update" record carries no extras. Records of any other type are skipped.
 */
package com.zenlelia.timesmusic.tamil_devotional.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenlelia.timesmusic.tamil_devotional.Constants;
import com.zenlelia.timesmusic.tamil_devotional.R;
import com.zenlelia.timesmusic.tamil_devotional.reemparser.ReemParser;
import com.zenlelia.timesmusic.tamil_devotional.util.AudioPlayerBroadcastReceiver;

import java.util.ArrayList;

public class NotifyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The gateway request blocks, so post runs off the main thread, and the service stops
		// itself only after every record has been handled.
		new Thread(() -> {
			post();
			stopSelf();
		}).start();
		// If the process is killed before the thread finishes, the system does not restart the
		// service until something starts it again.
		return START_NOT_STICKY;
	}

	void post() {
		ReemParser parser = new ReemParser();
		ArrayList<String[][]> records = parser
				.getPlainRecord(Constants.GATEWAY_URL + "GETNOTIFICATIONS&m::p3=" + Constants.appid, this);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A null result from the parser, such as after a failed request, skips the loop and posts
		// nothing.
		for (int i = 0; records != null && i < records.size(); i++) {
			String[][] record = records.get(i);
			String type = parser.getValueofRecord(record, "type"), title = parser.getValueofRecord(record, "title");
			Intent intent = new Intent(this, AudioPlayerBroadcastReceiver.class);
			if ("song".equalsIgnoreCase(type)) {
				ArrayList<String[][]> song = new ArrayList<String[][]>();
				// saveSongs takes a list, so the single record is wrapped in one, and element 0 of
				// its result belongs to this record.
				song.add(record);
				intent.setAction("com.zenlelia.timesmusic.tamil_devotional.ACTION_PLAY_NOTIFICATION")
						.putExtra("noti_songDetails", parser.saveSongs(song, "notification", this)[0])
						.putExtra("noti_songTitle", title);
			} else if ("album".equalsIgnoreCase(type))
				intent.setAction("com.zenlelia.timesmusic.tamil_devotional.ACTION_OPEN_ALBUM").putExtra("noti_item_id",
						parser.getValueofRecord(record, "itemid"));
			else if ("update".equalsIgnoreCase(type))
				intent.setAction("com.zenlelia.timesmusic.tamil_devotional.ACTION_UPGRADE");
			else
				continue;
			// For example, the record at index 2 gets notification id 102 and request code 102, so
			// it never overwrites another record's extras under FLAG_UPDATE_CURRENT. Skipped
			// records still use up their index, so the ids can have gaps.
			manager.notify(100 + i, new Notification.Builder(this).setSmallIcon(R.drawable.noti_icon).setContentTitle(title)
					.setContentText(parser.getValueofRecord(record, "text")).setAutoCancel(true)
					.setContentIntent(PendingIntent.getBroadcast(this, 100 + i, intent, PendingIntent.FLAG_UPDATE_CURRENT))
					.build());
		}
	}
}
