/*
 * Launch screen that readies local state, starts background work and then opens MainActivity.
 * onCreate sets paths and preferences, asks for permissions, seeds and updates the database,
 * records network state, then calls onStart1 and Wait. onStart1 runs two worker threads: one
 * queries the server for user and app version data, then sets a repeating notification alarm. The
 * other starts the image download service, loads settings and opens an analytics session. Threads
 * and screen share state only through static Constants fields, and Wait holds the launch while
 * Constants.forceUpradeChecking is true.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.j256.ormlite.table.TableUtils;
import com.zenlelia.timesmusic.tamil_devotional.database.DataBaseHelper;
import com.zenlelia.timesmusic.tamil_devotional.database.DeletedRecordsTable;
import com.zenlelia.timesmusic.tamil_devotional.reemparser.ReemConstants;
import com.zenlelia.timesmusic.tamil_devotional.reemparser.ReemParser;
import com.zenlelia.timesmusic.tamil_devotional.services.DownloadServicesImages8;
import com.zenlelia.timesmusic.tamil_devotional.util.AudioPlayerBroadcastReceiver;
import com.zenlelia.timesmusic.tamil_devotional.util.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class MainSplash extends Activity {

	/**
	 * Set to this activity in onCreate and read by the worker threads and the server callback.
	 */
	public static Context context;
	ReemParser parser;
	ImageView splash;

	public static boolean appExited = false;

	String[] notiSongDetails = null;

	public static Object syncToken = new Object();
	public static Object oBanner = new Object();

	ArrayList<String[][]> arrprogbannlist;
	ArrayList<String[][]> arrBannerList;
	ArrayList<String[][]> arrProgramList;
	ArrayList<String[][]> arrCRBTList;
	ArrayList<String[][]> arrWallList;

	public boolean bExitAdShown = false;
	public boolean bFirstAdClosed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsplash);

		context = this;
		if (getIntent() != null) {

			// Song details from a tapped notification are kept so the delayed launch in Wait can
			// carry them.
			if (getIntent().getStringExtra("fromNotification") != null) {
				notiSongDetails = getIntent().getStringArrayExtra("noti_songDetails");
			}

		}
		Constants.ApplicationCachePath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName();
		Constants.sharedPreferences = getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);

		// Static Constants fields outlive the activity, so the attempt count is reset here.
		// isFirstTime reads as true until the worker thread stores false after the first-run
		// server report.
		Constants.iNumberOfAttempts = 0;
		Constants.bisFirstTime = Constants.sharedPreferences.getBoolean("isFirstTime", true);

		// Permission requests are asynchronous, so onCreate carries on without waiting for the
		// user's answer.
		LoadMarshPermissions();

		Constants.bIsFirstTimeToLoadData = true;

		// Seeds the app database from the bundled HomeFragment.db only on first run, and only when
		// no database file exists yet. The asset bytes are written to that path in 1024-byte
		// chunks until read returns -1. Any failure is printed and start-up goes on.
		if (Constants.bisFirstTime && !getDatabasePath("timeswhite_ganesh.db").exists()) {
			try {
				DataBaseHelper.getSingleTonDatabase(this);
				InputStream myInput = getAssets().open("HomeFragment.db");

				// Path to the just created empty db
				File f = new File(getDatabasePath("timeswhite_ganesh.db").getAbsolutePath());

				// Open the empty db as the output stream
				FileOutputStream myOutput = new FileOutputStream(f);

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) != -1) {
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				myInput.close();

				myOutput.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		try {
			CommonMethods.getProgramAndBannerListFromDb(Constants.PROGRAM_LIST, context);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			DataBaseHelper db = DataBaseHelper.getSingleTonDatabase(context);
			// Each ALTER TABLE sits in its own try because SQLite rejects adding a column that
			// already exists. On later launches these fail and are logged, and the remaining steps
			// still run.
			try {
				db.getSongTableDao().executeRaw("ALTER TABLE ProgrammedListTable ADD COLUMN tracktype text ");
			} catch (Exception e) {
				try {
					Log.e("altertable", "Error in alter table");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			try {
				db.getSongTableDao().executeRaw("ALTER TABLE SongTable ADD COLUMN seqno text ");
			} catch (Exception e) {
				try {
					Log.e("altertable", "Error in alter table");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			try {
				db.getSongTableDao().executeRaw("ALTER TABLE PlayerQTable ADD COLUMN seqno text ");
			} catch (Exception e) {
				try {
					Log.e("altertable", "Error in alter table");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			try {
				// These two share one try, so SongTable gets song_favourite only if the
				// PlayerQTable statement succeeds first.
				db.getSongTableDao().executeRaw("ALTER TABLE PlayerQTable ADD COLUMN song_favourite text ");
				db.getSongTableDao().executeRaw("ALTER TABLE SongTable ADD COLUMN song_favourite text ");
				Log.e("altertable", "alter table successful");
			} catch (Exception e) {
				try {
					Log.e("altertable", "Error in alter table");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			try {
				// Adds DeletedRecordsTable only when absent, leaving an existing table and its
				// rows untouched.
				TableUtils.createTableIfNotExists(db.getConnectionSource(), DeletedRecordsTable.class);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Reset first because the static flag may still be true from an earlier run; the
			// worker thread skips all server calls while it is true.
			Constants.bOffline = false;
			if (!Utilities.isNetworkAvailable(context)) {
				Constants.bOffline = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// onStart1 only starts threads and returns at once, so Wait's 2-second timer runs
		// alongside the server checks.
		onStart1();
		Wait();

	}

	@TargetApi(Build.VERSION_CODES.M)
	private void LoadMarshPermissions() {
		// Asks for all eight permissions with request code 111 whenever any single one is not
		// granted; below Android 6.0 nothing is requested at run time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ArrayList<String> permission = new ArrayList<>();
			boolean askForPermission = false;
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				permission.add(Manifest.permission.READ_PHONE_STATE);
				askForPermission = true;
			}
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permission.add(Manifest.permission.ACCESS_FINE_LOCATION);
				askForPermission = true;
			}

			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				permission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				askForPermission = true;
			}
			if (checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
				permission.add(Manifest.permission.SEND_SMS);
				askForPermission = true;
			}
			if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
				permission.add(Manifest.permission.RECEIVE_SMS);
				askForPermission = true;
			}
			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				askForPermission = true;
			}
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				askForPermission = true;
			}
			if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				permission.add(Manifest.permission.CALL_PHONE);
				askForPermission = true;
			}
			if (askForPermission)
				requestPermissions(
						new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_SMS,
								Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_COARSE_LOCATION,
								Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE }, 111);
		}
	}

	private void Wait() {

		// The Handler belongs to the main thread, so the launch check runs there 2000 ms after
		// onCreate.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				Constants.bSongButton = true;
				Intent iMainIntent = new Intent();
				if (null != notiSongDetails) {
					iMainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					iMainIntent.putExtra("noti_songDetails", notiSongDetails);
					iMainIntent.putExtra("fromNotification", "1");

				}

				// and then launch your activity; the check is cleared on this thread, so look again later
				if (Constants.forceUpradeChecking) {
					// Re-posting the same Runnable polls every 500 ms until the server callback
					// clears the flag. The worker raises the flag only after both server requests
					// return, so a check still running at the 2-second mark is not waited for.
					new Handler().postDelayed(this, 500);
					return;
				}

				// While Constants.isForceAppUpdateAvailble is true, this timer never opens
				// MainActivity.
				if (!Constants.isForceAppUpdateAvailble) {
					MainSplash.this.overridePendingTransition(0, 0);
					launchHomeActivity();
				}

			}
		}, 2000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onStart1() {

		Thread thread1 = new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives this worker a Looper, which Android requires before code on the thread
				// creates a Handler.
				Looper.prepare();
				try {

					Thread.sleep(10);
					final ReemParser parser;

					if (!Constants.bOffline) {
						// Loading data from web server
						parser = new ReemParser();
						final ArrayList<String[][]> arrUserDetailsList;
						final ArrayList<String[][]> arrAppVersionList;

						// First run only: sends a report request keyed by the device IMEI. It then
						// stores isFirstTime as false with commit, which writes synchronously, so
						// later launches skip the report.
						if (Constants.bisFirstTime) {
							String strUrl1 = "http://203.0.113.10:8080/Gateway/GatewayServlet?RS=BRTimes&RId=CLREPORT&m::p3="
									+ Utilities.getIMEINumber(MainSplash.this.getApplicationContext());
							parser.getPlainRecord(strUrl1, MainSplash.this.getApplicationContext());

							SharedPreferences.Editor sharedPrefEditor = Constants.sharedPreferences.edit();
							sharedPrefEditor.putBoolean("isFirstTime", false);
							sharedPrefEditor.commit();
						}

						// The user check sends IMEI, phone brand and app id as m::p3, m::p5 and
						// m::p6; both result lists are handed on only after both calls return.
						String strUrl = "http://203.0.113.10:8080/Gateway/GatewayServlet?RS=BRTimes&RId=VLDTUSR&m::p3="
								+ Utilities.getIMEINumber(MainSplash.this.getApplicationContext()) + "&m::p5="
								+ Utilities.getMobileBrand() + "&m::p6=" + Constants.appid;

						arrUserDetailsList = parser.getPlainRecord(strUrl, MainSplash.this.getApplicationContext());

						arrAppVersionList = parser.getPlainRecord(ReemConstants.chkAppUpdate,
								MainSplash.this.getApplicationContext());

						// Raised before the results go to the main thread, so Wait keeps polling
						// until the callback below has processed them.
						Constants.forceUpradeChecking = true;

						MainSplash.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A null user list is treated as a server failure: an error
								// broadcast goes out and the app switches to offline mode. Both
								// branches clear forceUpradeChecking so Wait can launch.
								if (arrUserDetailsList != null) {
									if (parser.validateUser(arrUserDetailsList)) {
										String userName = null;
										if (Constants.bisSignedIn)
											userName = Constants.sharedPreferences.getString("first_name", null);
									}

									parser.setAppVersion(arrAppVersionList, MainSplash.context);
									Constants.forceUpradeChecking = false;
								} else { // generate a broadcast error message to
											// inform the user
									CommonMethods.BroadCastErrorAlert(MainSplash.this.getApplicationContext(),
											Constants.ERR_SERVER);
									Constants.bOffline = true;
									Constants.forceUpradeChecking = false;
								}

							}
						});

					} // if (!Constants.bOffline)

					// When no forced update is flagged, onPostExecute runs on a further new
					// thread.
					if (!Constants.isForceAppUpdateAvailble) {
						executeAfterSomeTime(0);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// setting alarm manager for Notification

				try {
					AlarmManager alarmManager = (AlarmManager) MainSplash.this.getSystemService(Context.ALARM_SERVICE);

					Intent serviceIntent1 = new Intent(MainSplash.this, AudioPlayerBroadcastReceiver.class);
					serviceIntent1.setAction("com.zenlelia.timesmusic.tamil_devotional.START_NOTIFY_SERVICE");
					PendingIntent pending1 = PendingIntent.getBroadcast(MainSplash.this, 0, serviceIntent1,
							PendingIntent.FLAG_CANCEL_CURRENT);

					// Fires a broadcast to AudioPlayerBroadcastReceiver now and then every fifteen
					// minutes; RTC alarms do not wake the device. FLAG_CANCEL_CURRENT with an
					// equal intent makes each launch replace the earlier alarm rather than add
					// another.
					alarmManager.setRepeating(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES,
							pending1);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		thread1.start();

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();

				Intent intent1 = new Intent(MainSplash.this.getApplicationContext(), DownloadServicesImages8.class);
				MainSplash.this.getApplicationContext().startService(intent1);

				String stream_quality = Constants.sharedPreferences.getString("stream_quality", null);
				String download_quality = Constants.sharedPreferences.getString("download_quality", null);

				// With neither quality setting saved yet, defaults are loaded; otherwise Constants
				// is filled from the saved values.
				if (download_quality == null && stream_quality == null) {

					CommonMethods.LoadSharedPreferences();
				} else {
					CommonMethods.SetConstantValues();
				}

				FlurryAgent.onStartSession(MainSplash.context.getApplicationContext(), "YOUR_FLURRY_API_KEY");

			}
		});

		thread.start();

	}

	/**
	 * Runs onPostExecute on a new thread with its own Looper; exceptions there are printed and end
	 * that thread.
	 */
	public void executeAfterSomeTime(long timeInMillis) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Looper.prepare();

					onPostExecute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		thread.start();

	}

	protected void onPostExecute() {
		parser = new ReemParser();

		// Offline only: reloads the program and banner lists from the database, and closes the
		// splash when Constants.astrListTitle is null or empty.
		if (Constants.bOffline) {
			CommonMethods.getProgramAndBannerListFromDb(Constants.PROGRAM_LIST, context);
			CommonMethods.getProgramAndBannerListFromDb(Constants.BANNER_LIST, context);

			boolean bexitApp = false;
			if (Constants.astrListTitle == null) {
				bexitApp = true;
			} else if (Constants.astrListTitle.length == 0) {
				bexitApp = true;
			}

			if (bexitApp) {
				finish();
			} else {

				try {
					Thread.sleep(30);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * Copies launch extras onto the MainActivity intent and sets each matching Constants flag to 1
	 * when its extra is present and to 0 otherwise, so values from an earlier launch do not
	 * linger. For example, a song notification sets loadNotification to 1 and forwards
	 * noti_songDetails and noti_songTitle.
	 */
	public void launchHomeActivity() {

		Intent launchIntent = new Intent(this, MainActivity.class);
		if (getIntent() != null) {

			if (getIntent().getStringExtra("fromNotification") != null) {
				launchIntent.putExtra("noti_songDetails", getIntent().getStringArrayExtra("noti_songDetails"));
				launchIntent.putExtra("noti_songTitle", getIntent().getStringExtra("noti_songTitle"));
				launchIntent.putExtra("fromNotification", "1");
				Constants.loadNotification = 1;
			} else {
				Constants.loadNotification = 0;
			}

			if (getIntent().getStringExtra("fromAlbumNotification") != null) {
				launchIntent.putExtra("noti_item_id", getIntent().getStringExtra("noti_item_id"));
				launchIntent.putExtra("fromAlbumNotification", "1");
				Constants.loadAlbumNotification = 1;
			} else {
				Constants.loadAlbumNotification = 0;
			}
			Log.e("In play ", "before from1");
			Log.e("In play ", "after from1");
			if (getIntent().getStringExtra("from1") != null) {
				Log.e("In play ", getIntent().getStringExtra("from1"));
				launchIntent.putExtra("song_url", getIntent().getStringExtra("song_url"));
				launchIntent.putExtra("from1", getIntent().getStringExtra("from1"));
				Constants.playSong = 1;
			} else {
				Constants.playSong = 0;
			}

			// fromsplash is forwarded only when frommain equals 1, ignoring case.
			if ((getIntent().getStringExtra("frommain") != null)) {
				if (getIntent().getStringExtra("frommain").equalsIgnoreCase("1")) {
					launchIntent.putExtra("fromsplash", "1");
				}
			}

		} else {
			Constants.loadNotification = 0;
			Constants.loadAlbumNotification = 0;
			Log.e("In play ", "before from1");
			Log.e("In play ", "after from1");
			Constants.playSong = 0;
		}

		startActivity(launchIntent);
		// Finishing removes the splash from the back stack, so pressing back in MainActivity does
		// not return here.
		finish();
	}

}
