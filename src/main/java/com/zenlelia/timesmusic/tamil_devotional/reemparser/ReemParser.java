/*
 * Fetches the gateway's text answers over HTTP and splits them into records of name/value pairs.
 * It turns those records into app state: sign-in preferences, an update dialog, and SongTable and
 * CRBTTable rows. getPlainRecord is the only network step, and the other methods read its records
 * through getValueofRecord. A failure surfaces as a null list after an error broadcast, and
 * saveSongs and getListItems pass it on as null song rows.
 */
package com.zenlelia.timesmusic.tamil_devotional.reemparser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.zenlelia.timesmusic.tamil_devotional.CommonMethods;
import com.zenlelia.timesmusic.tamil_devotional.Constants;
import com.zenlelia.timesmusic.tamil_devotional.database.CRBTTable;
import com.zenlelia.timesmusic.tamil_devotional.database.DataBaseHelper;
import com.zenlelia.timesmusic.tamil_devotional.database.SongTable;
import com.zenlelia.timesmusic.tamil_devotional.util.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the gateway's answers. An answer is plain UTF-8 text: one record a line, its fields
 * separated by tabs, each field "name=value".
 */
public class ReemParser {

	/** The records at strUrl, each a list of {name, value}; null, after an error broadcast, on failure. */
	public ArrayList<String[][]> getPlainRecord(String strUrl, Context context) {
		HttpURLConnection connection = null;
		try {
			// Only spaces are escaped here, so other characters must arrive already encoded, as
			// getListItems does with Uri.encode.
			connection = (HttpURLConnection) new URL(strUrl.replace(" ", "%20")).openConnection();
			// The connect and read limits of 15 s and 30 s raise SocketTimeoutException when
			// exceeded, which broadcasts ERR_TIMEOUT.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// A status other than 200 becomes an IOException, so it takes the generic path below
			// and reports a server or network error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			ArrayList<String[][]> records = new ArrayList<String[][]>();
			for (String line; (line = reader.readLine()) != null;) {
				// Blank and whitespace-only lines yield no record.
				if (line.trim().length() == 0)
					continue;
				String[] fields = line.split("\t");
				String[][] record = new String[fields.length][];
				for (int i = 0; i < fields.length; i++) {
					// Splits at the first '=', so a value may itself hold '='. "title=A=B" gives
					// {title, A=B}, and a field without '=' gives {field, ""}.
					int eq = fields[i].indexOf('=');
					record[i] = eq < 0 ? new String[] { fields[i], "" }
							: new String[] { fields[i].substring(0, eq), fields[i].substring(eq + 1) };
				}
				records.add(record);
			}
			reader.close();
			return records;
		} catch (SocketTimeoutException e) {
			CommonMethods.BroadCastErrorAlert(context, Constants.ERR_TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
			CommonMethods.BroadCastErrorAlert(context,
					Utilities.isNetworkAvailable(context) ? Constants.ERR_SERVER : Constants.ERR_NETWORK);
		} finally {
			// Runs on every path, including after the return above, so the connection is always
			// released.
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	/**
	 * Returns the value of the first field whose name matches ignoring case, or null when there is
	 * none.
	 */
	public String getValueofRecord(String[][] record, String name) {
		for (String[] field : record)
			if (field[0].equalsIgnoreCase(name))
				return field[1];
		return null;
	}

	/** Keeps the user's details when the gateway knows the user (status 1). */
	public boolean validateUser(ArrayList<String[][]> arrUserDetails) {
		// Only the first record counts, and only a status of exactly "1" signs in; an empty list
		// signs out.
		boolean bValid = arrUserDetails.size() > 0 && "1".equals(getValueofRecord(arrUserDetails.get(0), "status"));
		SharedPreferences.Editor editor = Constants.sharedPreferences.edit();
		// On failure the stored name and id are left as they were; only isSignedIn turns false.
		if (bValid) {
			editor.putString("first_name", getValueofRecord(arrUserDetails.get(0), "first_name"));
			editor.putString("user_id", getValueofRecord(arrUserDetails.get(0), "user_id"));
		}
		editor.putBoolean("isSignedIn", bValid);
		editor.commit();
		Constants.bisSignedIn = bValid;
		return bValid;
	}

	/** Offers the gateway's version when it is newer than the installed one; a forced one blocks the app. */
	public void setAppVersion(ArrayList<String[][]> arrAppVersion, final Context context) {
		if (arrAppVersion == null || arrAppVersion.size() == 0)
			return;
		String[][] record = arrAppVersion.get(0);
		String strInstalled;
		try {
			strInstalled = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return;
		}
		String strVersion = getValueofRecord(record, "version");
		// Nothing is shown when the version is missing or not newer than the installed one.
		if (strVersion == null || compareVersions(strVersion, strInstalled) <= 0)
			return;
		String strApk = getValueofRecord(record, "apk");
		// An empty or missing apk keeps the current Constants.apkName, which the Update button
		// reads when tapped.
		if (strApk != null && strApk.length() > 0)
			Constants.apkName = strApk;
		boolean bForce = "1".equals(getValueofRecord(record, "force"));
		Constants.isForceAppUpdateAvailble = bForce;

		// A forced update can't be dismissed by back or an outside touch and has no Later button,
		// so Update is the only choice.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Update available")
				.setMessage("Version " + strVersion + " of the app is available." + (bForce ? " Please update to go on." : ""))
				.setCancelable(!bForce)
				.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CommonMethods.UpdateApp(Constants.strBaseUrl + Constants.apkName, context);
					}
				});
		if (!bForce)
			builder.setNegativeButton("Later", null);
		builder.show();
	}

	/**
	 * Compares dot-separated numeric parts from the left, a missing part counting as 0. "1.10"
	 * against "1.9" compares 10 with 9 and gives 1; "2.0" against "2" gives 0.
	 */
	static int compareVersions(String a, String b) {
		String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (va != vb)
				return va < vb ? -1 : 1;
		}
		return 0;
	}

	/**
	 * Stores song records under kind (a program id, or "banner", "notification") with their
	 * caller-tune codes (fields CRBT_&lt;operator&gt;), and returns their song rows; null when none.
	 */
	public String[][] saveSongs(ArrayList<String[][]> arrRecords, String kind, Context context) {
		// A failed fetch and an empty answer both give null, so callers can't tell them apart.
		if (arrRecords == null || arrRecords.size() == 0)
			return null;
		String[][] rows = new String[arrRecords.size()][];
		try {
			DataBaseHelper db = DataBaseHelper.getSingleTonDatabase(context);
			Dao<SongTable, Integer> songDao = db.getSongTableDao();
			Dao<CRBTTable, Integer> crbtDao = db.getCRBTTableDao();
			for (int i = 0; i < rows.length; i++) {
				String[][] record = arrRecords.get(i);
				rows[i] = new String[] { getValueofRecord(record, "title"), getValueofRecord(record, "songurl"),
						getValueofRecord(record, "artist"), getValueofRecord(record, "image"),
						getValueofRecord(record, "image2"), getValueofRecord(record, "duration"),
						getValueofRecord(record, "youtube"), getValueofRecord(record, "trackid") };
				SongTable song = new SongTable(rows[i], kind);
				// Matching on both track id and kind lets one track have a row per kind. A match
				// lends its id, so createOrUpdate updates instead of inserting, and keeps the
				// seqno and favourite flag that the record doesn't carry.
				List<SongTable> existing = songDao.queryBuilder().where().eq("trackid", new SelectArg(song.trackid)).and()
						.eq("programid", new SelectArg(kind)).query();
				if (existing.size() > 0) {
					song.id = existing.get(0).id;
					song.seqno = existing.get(0).seqno;
					song.song_favourite = existing.get(0).song_favourite;
				}
				songDao.createOrUpdate(song);

				CRBTTable crbt = null;
				// Reads CRBT_ plus each operator name, ignoring case. The CRBT row is loaded or
				// made only at the first code found, so a record without codes leaves CRBTTable
				// untouched, and codes the record lacks keep their stored values.
				for (int op = 0; op < CRBTTable.OPERATORS.length; op++) {
					String code = getValueofRecord(record, "CRBT_" + CRBTTable.OPERATORS[op]);
					if (code == null)
						continue;
					if (crbt == null) {
						List<CRBTTable> known = crbtDao.queryBuilder().where().eq("trackid", new SelectArg(song.trackid)).query();
						crbt = known.size() > 0 ? known.get(0) : new CRBTTable();
						crbt.trackid = song.trackid;
					}
					crbt.setCode(op, code);
				}
				if (crbt != null)
					crbtDao.createOrUpdate(crbt);
			}
		} catch (Exception e) {
			// An exception ends the loop and is only printed; rows is returned all the same.
			e.printStackTrace();
		}
		return rows;
	}

	/** The song rows of a program's list, fetched from the gateway and stored; null on failure. */
	public String[][] getListItems(String strListItemType, String strProgramid, Context context) {
		// The program id and item type are URL-encoded before they join the query.
		ArrayList<String[][]> arrRecords = getPlainRecord(Constants.GATEWAY_URL + "GETLISTITEMS&m::p3="
				+ Uri.encode(strProgramid) + "&m::p4=" + Uri.encode(strListItemType), context);
		return saveSongs(arrRecords, strProgramid, context);
	}
}
