/*
 * Refreshes the program list, each program's songs and the banner list from the gateway, and
 * stores them. It caches every image they name under albumThumbnails. load() runs on its own
 * thread per start request, and the service stops itself when it returns. Programs whose songs
 * came back null are recorded in Constants.arrDirtyProgramList, and while that list has entries a
 * repeating alarm broadcasts Constants.RELOAD every minute.
 */
package com.zenlelia.timesmusic.tamil_devotional.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.zenlelia.timesmusic.tamil_devotional.CommonMethods;
import com.zenlelia.timesmusic.tamil_devotional.Constants;
import com.zenlelia.timesmusic.tamil_devotional.database.DataBaseHelper;
import com.zenlelia.timesmusic.tamil_devotional.database.ProgrammedListTable;
import com.zenlelia.timesmusic.tamil_devotional.reemparser.ReemParser;
import com.zenlelia.timesmusic.tamil_devotional.util.AudioPlayerBroadcastReceiver;
import com.zenlelia.timesmusic.tamil_devotional.util.Utilities;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

public class DownloadServicesImages8 extends Service {

	ReemParser parser = new ReemParser();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(() -> {
			load();
			stopSelf();
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * Inserts one list entry built from a gateway record and returns it so load can read its
	 * title, image and programid.
	 */
	ProgrammedListTable entry(Dao<ProgrammedListTable, Integer> dao, int type, int seqno, String[][] record)
			throws SQLException {
		ProgrammedListTable entry = new ProgrammedListTable();
		entry.listtype = type;
		entry.seqno = seqno;
		entry.title = parser.getValueofRecord(record, "title");
		entry.imageurl = parser.getValueofRecord(record, "image");
		entry.programid = parser.getValueofRecord(record, "programid");
		entry.tracktype = parser.getValueofRecord(record, "tracktype");
		entry.grid = parser.getValueofRecord(record, "grid");
		dao.create(entry);
		return entry;
	}

	void clear(Dao<ProgrammedListTable, Integer> dao, int type) throws SQLException {
		DeleteBuilder<ProgrammedListTable, Integer> delete = dao.deleteBuilder();
		delete.where().eq("listtype", new SelectArg(type));
		delete.delete();
	}

	void load() {
		// With no network, or when the program list can't be fetched, the stored lists stay as
		// they are.
		if (!Utilities.isNetworkAvailable(this))
			return;
		ArrayList<String[][]> programs = parser
				.getPlainRecord(Constants.GATEWAY_URL + "GETPROGRAMS&m::p3=" + Constants.appid, this);
		if (programs == null)
			return;
		ArrayList<String> images = new ArrayList<String>();
		try {
			Dao<ProgrammedListTable, Integer> dao = DataBaseHelper.getSingleTonDatabase(this).getProgrammedListTableDao();
			// The program rows are cleared only after a successful fetch, then reinserted in
			// answer order.
			clear(dao, Constants.PROGRAM_LIST);
			String[] titles = new String[programs.size()];
			ArrayList<String[][]> songs = new ArrayList<String[][]>();
			for (int i = 0; i < titles.length; i++) {
				ProgrammedListTable program = entry(dao, Constants.PROGRAM_LIST, i, programs.get(i));
				titles[i] = program.title;
				images.add(program.imageurl);
				String[][] rows = parser.getListItems("song", program.programid, this);
				// Null comes both from a failed fetch and from a program without songs, and either
				// marks the program dirty as "index,song,programid", e.g. "2,song,p7", added once.
				// The empty array keeps songs aligned by index with titles.
				if (rows == null) {
					String item = i + ",song," + program.programid;
					if (!Constants.arrDirtyProgramList.contains(item))
						Constants.arrDirtyProgramList.add(item);
					rows = new String[0][];
				}
				for (String[] row : rows)
					images.add(row[Constants.IMAGE_URI]);
				songs.add(rows);
			}
			Constants.astrListTitleTemp = titles;
			Constants.astrProgramListSongTemp = songs;
			ArrayList<String[][]> banners = parser
					.getPlainRecord(Constants.GATEWAY_URL + "GETBANNERS&m::p3=" + Constants.appid, this);
			// Banners are cleared only when their own fetch succeeded, so a failed fetch keeps the
			// old ones.
			if (banners != null) {
				clear(dao, Constants.BANNER_LIST);
				for (int i = 0; i < banners.size(); i++)
					images.add(entry(dao, Constants.BANNER_LIST, i, banners.get(i)).imageurl);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		File dir = new File(Constants.ApplicationCachePath + "/albumThumbnails");
		dir.mkdirs();
		for (String url : images) {
			if (url == null || !url.contains("/"))
				continue;
			// Files are named by the url's last path segment, so a url ending in /img/a1.jpg
			// becomes a1.jpg. Two urls with the same segment share one file, and the second is
			// skipped as existing.
			File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
			try {
				if (!file.exists())
					CommonMethods.downloadFile(url, file);
			} catch (Exception e) {
				e.printStackTrace();
				// Removing the partial file lets the exists check try it again on the next load.
				file.delete();
			}
		}
		// RTC fires only while the device is awake. Setting an alarm with an equal PendingIntent
		// again replaces the earlier alarm instead of adding another.
		if (!Constants.arrDirtyProgramList.isEmpty())
			((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC,
					System.currentTimeMillis() + 60000, 60000, PendingIntent.getBroadcast(this, 0,
							new Intent(this, AudioPlayerBroadcastReceiver.class).setAction(Constants.RELOAD), 0));
	}
}
