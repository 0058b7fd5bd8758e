/*
 * Static helpers shared by the screens. They read and write the ORMLite tables through the
 * DataBaseHelper, keep the in-memory lists in Constants in step with those tables, and build paths
 * of cached and downloaded files. They also fetch files over HTTP, report events to the gateway on
 * background threads and show alert dialogs. Song data moves as String[] rows indexed by the
 * Constants fields: catalog rows have eight fields and player-queue rows have seven. Most database
 * methods catch SQLException, log it and return null, false or an empty array, so callers must
 * handle those results.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.zenlelia.timesmusic.tamil_devotional.database.CRBTTable;
import com.zenlelia.timesmusic.tamil_devotional.database.DataBaseHelper;
import com.zenlelia.timesmusic.tamil_devotional.database.DownloadQueueTable;
import com.zenlelia.timesmusic.tamil_devotional.database.PlayerQTable;
import com.zenlelia.timesmusic.tamil_devotional.database.ProgrammedListTable;
import com.zenlelia.timesmusic.tamil_devotional.database.SongTable;
import com.zenlelia.timesmusic.tamil_devotional.reemparser.ReemParser;
import com.zenlelia.timesmusic.tamil_devotional.util.AudioPlayerBroadcastReceiver;
import com.zenlelia.timesmusic.tamil_devotional.util.SongListAdapter;
import com.zenlelia.timesmusic.tamil_devotional.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CommonMethods {

	/**
	 * Each call asks getSingleTonDatabase for the helper, and all table access in this class goes
	 * through it.
	 */
	static DataBaseHelper db(Context context) {
		return DataBaseHelper.getSingleTonDatabase(context);
	}

	/**
	 * Values are wrapped in SelectArg so ORMLite binds them as query parameters rather than
	 * placing them in the SQL text. A URL or title that contains a quote is therefore passed as
	 * data.
	 */
	static SelectArg arg(Object value) {
		return new SelectArg(value);
	}

	/**
	 * Takes the text after the last '/', so "a/b.mp3" gives "b.mp3". With no slash, lastIndexOf
	 * returns -1 and the whole string comes back. It names both cached thumbnails and downloaded
	 * files.
	 */
	static String lastSegment(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Linear search for the first row whose SONG_URI equals url, skipping rows with a null URI. It
	 * returns -1 when nothing matches, and the Check methods turn that into a boolean.
	 */
	static int indexOf(ArrayList<String[]> queue, String url) {
		for (int i = 0; i < queue.size(); i++)
			if (queue.get(i)[Constants.SONG_URI] != null && queue.get(i)[Constants.SONG_URI].equals(url))
				return i;
		return -1;
	}

	/** The song rows stored for a program. */
	static String[][] getProgramSongs(Context context, String programid) throws SQLException {
		// Rows come back in id order. An unknown programid gives an empty array, not null. Unlike
		// most lookups here, SQLException is passed on to the caller.
		List<SongTable> rows = db(context).getSongTableDao().queryBuilder().orderBy("id", true).where()
				.eq("programid", arg(programid)).query();
		String[][] data = new String[rows.size()][];
		for (int j = 0; j < data.length; j++)
			data[j] = rows.get(j).toRow();
		return data;
	}

	/**
	 * Loads one list type from ProgrammedListTable in seqno order. For PROGRAM_LIST it replaces
	 * astrListTitle and astrProgramListSong together, so index i of the titles matches index i of
	 * the song lists. Any other type fills astrBannerList with {title, imageurl, grid} rows. The
	 * fields are assigned only after the loops finish, so an SQLException, including one from
	 * getProgramSongs partway through, leaves the previous values in place.
	 */
	public static void getProgramAndBannerListFromDb(int type, Context context) {
		try {
			List<ProgrammedListTable> list = db(context).getProgrammedListTableDao().queryBuilder().orderBy("seqno", true)
					.where().eq("listtype", arg(type)).query();
			if (type == Constants.PROGRAM_LIST) {
				String[] titles = new String[list.size()];
				ArrayList<String[][]> songs = new ArrayList<String[][]>();
				for (int i = 0; i < titles.length; i++) {
					titles[i] = list.get(i).title;
					// Each program costs one extra query to fetch its songs.
					songs.add(getProgramSongs(context, list.get(i).programid));
				}
				Constants.astrListTitle = titles;
				Constants.astrProgramListSong = songs;
			} else {
				String[][] banners = new String[list.size()][];
				for (int i = 0; i < banners.length; i++)
					banners[i] = new String[] { list.get(i).title, list.get(i).imageurl, list.get(i).grid };
				Constants.astrBannerList = banners;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first song row with this URL, or null when there is none or the query fails.
	 */
	public static String[] getSongDetails(String url, Context context) {
		try {
			SongTable song = db(context).getSongTableDao().queryBuilder().where().eq("songurl", arg(url)).queryForFirst();
			return song == null ? null : song.toRow();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Appends one row to the stored queue, passing the table's row count before the insert (0 for
	 * an empty table). The in-memory player_queue is not changed here.
	 */
	public static void addtoPlayerQue(Context context, String[] row) {
		try {
			Dao<PlayerQTable, Integer> dao = db(context).getPlayerQTableDao();
			dao.create(new PlayerQTable(row, (int) dao.countOf()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the whole stored queue: it deletes every row, then inserts the rows in array order
	 * with their index. An SQLException stops the loop and keeps only the rows inserted before it.
	 */
	public static void addDataInPlayerQ(Context context, String[][] rows) {
		try {
			Dao<PlayerQTable, Integer> dao = db(context).getPlayerQTableDao();
			dao.deleteBuilder().delete();
			for (int i = 0; i < rows.length; i++)
				dao.create(new PlayerQTable(rows[i], i));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the stored queue in id order. On failure it returns an empty array rather than null.
	 */
	public static String[][] getPlayerQueueFromDb(Context context) {
		try {
			List<PlayerQTable> list = db(context).getPlayerQTableDao().queryBuilder().orderBy("id", true).query();
			String[][] rows = new String[list.size()][];
			for (int i = 0; i < rows.length; i++)
				rows[i] = list.get(i).toRow();
			return rows;
		} catch (SQLException e) {
			e.printStackTrace();
			return new String[0][];
		}
	}

	/**
	 * Checks by SONG_URI against the in-memory queue only, not against the table.
	 */
	public static boolean CheckSongExistsinPlayerQueue(String[] row) {
		return indexOf(Constants.player_queue, row[Constants.SONG_URI]) != -1;
	}

	/**
	 * Sets song_favourite on every row with this trackid in the given table and returns how many
	 * rows changed. The method is generic so one body serves both SongTable and PlayerQTable.
	 */
	static <T> int setFavourite(Dao<T, Integer> dao, String trackid, String value) throws SQLException {
		UpdateBuilder<T, Integer> update = dao.updateBuilder();
		update.updateColumnValue("song_favourite", arg(value)).where().eq("trackid", arg(trackid));
		return update.update();
	}

	/** Sets song_favourite of a track in the songs and the player queue; true when a song changed. */
	static boolean setFavourite(Context context, String trackid, String value) {
		try {
			// Only the song table's count decides the result. The player-queue rows are updated as
			// well, and finding none there does not change the result.
			int changed = setFavourite(db(context).getSongTableDao(), trackid, value);
			setFavourite(db(context).getPlayerQTableDao(), trackid, value);
			return changed > 0;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean setSongAsFav(Context context, String trackid) {
		return setFavourite(context, trackid, "1");
	}

	/**
	 * Favourites are song rows whose song_favourite is "1", read in id order. The HashSet keeps
	 * only the first row of each trackid, so a trackid stored in several rows appears once. It
	 * returns null, not an empty array, when there are none or the query fails, and HomeFragment
	 * uses that null to show its no-favourites layout.
	 */
	public static String[][] getFavouritSongsFromDB(Context context) {
		try {
			List<SongTable> list = db(context).getSongTableDao().queryBuilder().orderBy("id", true).where()
					.eq("song_favourite", arg("1")).query();
			ArrayList<String[]> rows = new ArrayList<String[]>();
			HashSet<String> ids = new HashSet<String>();
			for (SongTable song : list)
				if (ids.add(song.trackid))
					rows.add(song.toRow());
			return rows.isEmpty() ? null : rows.toArray(new String[0][]);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Picks the track id by row length as described in Constants, then clears the flag in both
	 * tables. The in-memory favorite_queue is left as it is.
	 */
	public static boolean RemoveFavouritSongsFromDB(String[] row, Context context) {
		return setFavourite(context, row.length == 7 ? row[Constants.YOUTTUBE_URI] : row[Constants.TRACK_ID], "0");
	}

	public static boolean CheckSongExistsinFavorite(String[] row) {
		return indexOf(Constants.favorite_queue, row[Constants.SONG_URI]) != -1;
	}

	/**
	 * Removes only the first match from favorite_queue. The database flag is changed separately,
	 * through RemoveFavouritSongsFromDB.
	 */
	public static void CheckSongExistsinFavoriteAndRemoveFromList(String[] row) {
		int i = indexOf(Constants.favorite_queue, row[Constants.SONG_URI]);
		if (i != -1)
			Constants.favorite_queue.remove(i);
	}

	/**
	 * True only when one song row has both this URL and song_favourite "1". A failed query counts
	 * as false.
	 */
	public static boolean CheckFavSongExistInFavFolder(String url, Context context) {
		try {
			return db(context).getSongTableDao().queryBuilder().where().eq("songurl", arg(url)).and()
					.eq("song_favourite", arg("1")).queryForFirst() != null;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the first CRBT row for the trackid, or null. The entries of codes() line up by index
	 * with CRBTTable.OPERATORS.
	 */
	static CRBTTable crbt(Context context, String trackid) throws SQLException {
		return db(context).getCRBTTableDao().queryBuilder().where().eq("trackid", arg(trackid)).queryForFirst();
	}

	/**
	 * True when any operator code is non-null and is not the text "null" in any letter case. An
	 * empty code counts as present here, unlike in getCRBTSingleDb.
	 */
	public static boolean isCRBTcontaints(String trackid, Context context) {
		try {
			CRBTTable row = crbt(context, trackid);
			if (row != null)
				for (String code : row.codes())
					if (code != null && !code.equalsIgnoreCase("null"))
						return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Wraps the row's codes in a one-element array. It returns null when the track has no CRBT row
	 * or the query fails.
	 */
	public static String[][] getCRBTListFromDb(Context context, String trackid) {
		try {
			CRBTTable row = crbt(context, trackid);
			return row == null ? null : new String[][] { row.codes() };
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Finds the operator's index in OPERATORS by case-insensitive name and returns the code at the
	 * same index of codes(). An unknown operator or a missing row gives null.
	 */
	public static String getCRBTSingleDb(Context context, String trackid, String operatorName) {
		try {
			CRBTTable row = crbt(context, trackid);
			for (int i = 0; row != null && i < CRBTTable.OPERATORS.length; i++)
				if (CRBTTable.OPERATORS[i].equalsIgnoreCase(operatorName)) {
					String code = row.codes()[i];
					// "" marks an operator that offers the tune with its code held at the gateway
					return code == null || code.length() == 0 || code.equalsIgnoreCase("null") ? null : code;
				}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A URL that is already in the download queue is ignored, so repeated requests produce one
	 * row. The track id is chosen by row length as in RemoveFavouritSongsFromDB, and time, type
	 * and status are stored exactly as given.
	 */
	public static void AddToDownloadQueue(Context context, String[] row, long time, String type, int status) {
		try {
			Dao<DownloadQueueTable, Integer> dao = db(context).getDownloadQueueTableDao();
			if (dao.queryBuilder().where().eq("songurl", arg(row[Constants.SONG_URI])).queryForFirst() != null)
				return;
			DownloadQueueTable item = new DownloadQueueTable();
			item.trackid = row.length == 7 ? row[Constants.YOUTTUBE_URI] : row[Constants.TRACK_ID];
			item.title = row[Constants.SONG_TITILE];
			item.songurl = row[Constants.SONG_URI];
			item.artist = row[Constants.ARTIST_NAME];
			item.imageurl = row[Constants.IMAGE_URI];
			item.addedon = time;
			item.type = type;
			item.status = status;
			dao.create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A song counts as downloaded only when its queue row has status 1, the same status
	 * DownloadQueueFragment labels as downloaded.
	 */
	public static boolean isSongDownloaded(String url, Context context) {
		try {
			return db(context).getDownloadQueueTableDao().queryBuilder().where().eq("songurl", arg(url)).and()
					.eq("status", arg(1)).queryForFirst() != null;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The path is <cache>/download/<last URL segment><type>. Type is appended directly, so ""
	 * keeps the server's file name.
	 */
	public static File getDownloadFile(String url, String type) {
		return new File(Constants.ApplicationCachePath + "/download", lastSegment(url) + type);
	}

	public static boolean isSongExitsOnSD(String url, String type) {
		return getDownloadFile(url, type).exists();
	}

	/**
	 * Looks only for the suffix-free file in the download folder. A file removed from storage
	 * therefore reads as absent even when the queue marks it downloaded.
	 */
	public static boolean CheckSongFileExistInDownloadFolder(String url, String title, Context context) {
		return isSongExitsOnSD(url, "");
	}

	/**
	 * Writes fixed stream and download qualities of "64" and "128", then copies them into
	 * Constants. Constants.sharedPreferences must already be assigned.
	 */
	public static void LoadSharedPreferences() {
		Constants.sharedPreferences.edit().putString("stream_quality", "64").putString("download_quality", "128").commit();
		SetConstantValues();
	}

	/**
	 * Copies both qualities into Constants; a key that was never written gives null.
	 */
	public static void SetConstantValues() {
		Constants.stream_quality = Constants.sharedPreferences.getString("stream_quality", null);
		Constants.download_quality = Constants.sharedPreferences.getString("download_quality", null);
	}

	/**
	 * Only spaces in the URL are encoded, as %20. Connecting may take at most 15 s and each read
	 * at most 30 s. Any status other than 200 throws IOException before the output file is opened.
	 * The body is copied in 8 KB chunks, both streams close through try-with-resources, and the
	 * connection is released in finally. The call blocks, so it belongs off the main thread.
	 */
	public static void downloadFile(String url, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Downloads the package on a new thread into the download folder of external storage, named
	 * apkName. It then posts to the main looper to start an install view of that file.
	 * FLAG_ACTIVITY_NEW_TASK is set because the context passed in may not be an activity. Any
	 * exception broadcasts ERR_SERVER instead.
	 */
	public static void UpdateApp(final String url, final Context context) {
		new Thread(() -> {
			try {
				File dir = new File(Environment.getExternalStorageDirectory() + "/download");
				dir.mkdirs();
				File file = new File(dir, Constants.apkName);
				downloadFile(url, file);
				new Handler(Looper.getMainLooper()).post(() -> {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				});
			} catch (Exception e) {
				e.printStackTrace();
				BroadCastErrorAlert(context, Constants.ERR_SERVER);
			}
		}).start();
	}

	/**
	 * Builds the gateway URL from RId plus m::p3 (type), m::p4 (the URI-encoded name), m::p5
	 * (status) and m::p6 (the value of Utilities.getIMEINumber). It requests that URL on a new
	 * thread and ignores the reply.
	 */
	static void report(String rid, int type, String name, int status, Context context) {
		String url = Constants.GATEWAY_URL + rid + "&m::p3=" + type + "&m::p4=" + Uri.encode(name) + "&m::p5=" + status
				+ "&m::p6=" + Utilities.getIMEINumber(context);
		new Thread(() -> new ReemParser().getPlainRecord(url, context)).start();
	}

	/**
	 * Reports a stream or download event under RId UPDSTREAM.
	 */
	public static void UpdateDownloadORStreamOnServer(int type, String name, int status, Context context) {
		report("UPDSTREAM", type, name, status, context);
	}

	/**
	 * Sends the same report under RId UPDCRBT for caller-tune events.
	 */
	public static void UpdateCRBTOnServer(int type, String name, int status, Context context) {
		report("UPDCRBT", type, name, status, context);
	}

	/**
	 * Logs an analytics event named by category, with name and action as its two parameters.
	 */
	public static void callFlurryAgentForUserPath(Context context, String category, String name, String action) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("action", action);
		FlurryAgent.logEvent(category, params);
	}

	/**
	 * Sends the action as an explicit broadcast to AudioPlayerBroadcastReceiver; UpdateApp uses it
	 * to send ERR_SERVER.
	 */
	public static void BroadCastErrorAlert(Context context, String action) {
		context.sendBroadcast(new Intent(context, AudioPlayerBroadcastReceiver.class).setAction(action));
	}

	/**
	 * Uses the first non-null context among MainActivity, MainSplash and SplashActivity, and falls
	 * back to the argument. The message and the OK button are looked up in the messagedialogexit
	 * layout, which is set after show().
	 */
	static void openAlert(Context context, int message) {
		Context c = MainActivity.cContext != null ? MainActivity.cContext
				: MainSplash.context != null ? MainSplash.context
				: SplashActivity.context != null ? SplashActivity.context : context;
		final AlertDialog alertDialog = new AlertDialog.Builder(c).create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.messagedialogexit);
		((TextView) alertDialog.findViewById(R.id.exitmsg)).setText(message);
		// Stays true until OK is pressed, marking that an error dialog is showing.
		Constants.ERR_MSG_SHOWN = true;
		alertDialog.findViewById(R.id.exitOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Constants.ERR_MSG_SHOWN = false;
				alertDialog.dismiss();
			}
		});
	}

	public static void openNetworkAlert(Context context) {
		openAlert(context, R.string.toast_internet_connection_error);
	}

	public static void openInternalServerAlert(Context context) {
		openAlert(context, R.string.dialog_internal_server_error);
	}

	public static void openConnetionTimeoutAlert(Context context) {
		openAlert(context, R.string.dialog_connection_timeout_error);
	}

	/**
	 * Stores data in HomeFragment.data even when no list view exists. The adapter is built only
	 * when lv_SongList is set, using the current strTitle.
	 */
	public static void CallSongListAdapter(Context context, String[][] data) {
		HomeFragment.data = data;
		if (HomeFragment.lv_SongList != null)
			HomeFragment.lv_SongList.setAdapter(new SongListAdapter(context, data, HomeFragment.strTitle, 0));
	}

	/**
	 * Uses only an already cached thumbnail, named after the URL's last segment, and fetches
	 * nothing. A missing file or a missing albumImage view leaves the image as it was. The view is
	 * searched from v's root, so any view in the screen can be passed as v.
	 */
	public static void setBackgroundImage(View v, String imageUrl, Context context) {
		if (imageUrl == null)
			return;
		File file = new File(Constants.ApplicationCachePath + "/albumThumbnails/" + lastSegment(imageUrl));
		ImageView image = (ImageView) v.getRootView().findViewById(R.id.albumImage);
		if (file.exists() && image != null)
			image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
	}

	/**
	 * Posts the song-info notification for the queue row of the current URL, together with whether
	 * playback is running. It does nothing when there is no helper or the URL is not in
	 * player_queue.
	 */
	public static void createSongInfoNotification() {
		int i = indexOf(Constants.player_queue, Constants.strCurrentSong_URL);
		if (MainActivity.mNotificationHelper != null && i != -1)
			MainActivity.mNotificationHelper.createSongInfoNotification(Constants.player_queue.get(i),
					GenericOnTouchListner.mediaPlayer != null && GenericOnTouchListner.mediaPlayer.isPlaying());
	}
}
