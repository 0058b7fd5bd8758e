/*
 * Process-wide state shared by all screens as static fields: song-row indexes, list types, gateway
 * and file locations, broadcast action names, preference keys, screen flags and the in-memory song
 * lists. Other classes set and read these fields directly, with no locking, so a reader sees
 * whatever the last writer stored. Four int flags act as one-shot requests that
 * MainActivity.onStart checks for 1 and resets to 0.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.content.SharedPreferences;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

public class Constants {

	// Indexes of a song row (String[]). Catalog rows hold eight fields; player-queue rows hold
	// seven, with the track id at YOUTTUBE_URI.
	public static final int SONG_TITILE = 0;
	public static final int SONG_URI = 1;
	public static final int ARTIST_NAME = 2;
	public static final int IMAGE_URI = 3;
	public static final int IMAGE_URI2 = 4;
	public static final int SONG_DURATION = 5;
	public static final int YOUTTUBE_URI = 6;
	public static final int TRACK_ID = 7;

	// List types of ProgrammedListTable and CommonMethods.getProgramAndBannerListFromDb
	public static final int PROGRAM_LIST = 1;
	public static final int BANNER_LIST = 2;

	public static final String MyPREFERENCES = "TimesMusicPrefs";
	public static final String appid = "tamil_devotional";
	/**
	 * CommonMethods.report appends the RId value and the m::p3 to m::p6 parameters to this prefix.
	 */
	public static final String GATEWAY_URL = "http://203.0.113.10:8080/Gateway/GatewayServlet?RS=BRTimes&RId=";
	public static String strBaseUrl = "http://203.0.113.10:8080/Gateway/files/";
	public static String apkName = "tamil_devotional.apk";

	/**
	 * Action of the alarm broadcast that MainActivity.cancelAlarm cancels.
	 */
	public static final String RELOAD = "com.zenlelia.timesmusic.tamil_devotional.RELOAD";
	/**
	 * Action names for error broadcasts to AudioPlayerBroadcastReceiver; CommonMethods.UpdateApp
	 * sends ERR_SERVER through BroadCastErrorAlert.
	 */
	public static final String ERR_TIMEOUT = "com.zenlelia.timesmusic.tamil_devotional.ERR_TIMEOUT";
	public static final String ERR_SERVER = "com.zenlelia.timesmusic.tamil_devotional.ERR_SERVER";
	public static final String ERR_NETWORK = "com.zenlelia.timesmusic.tamil_devotional.ERR_NETWORK";

	// Keys and ids of outside services are placeholders
	public static boolean bisAdEnabled = true;
	public static final String AdSense_Id_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static final String fortumoserviceId = "YOUR_FORTUMO_SERVICE_ID";
	public static final String fortumoinAppSecret = "YOUR_FORTUMO_APP_SECRET";
	public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
	public static AdRequest adRequestInterstitial;

	/**
	 * Must be assigned before CommonMethods.LoadSharedPreferences or SetConstantValues runs.
	 */
	public static SharedPreferences sharedPreferences;
	/**
	 * Root of the download and albumThumbnails folders that CommonMethods reads and writes.
	 */
	public static String ApplicationCachePath;
	/**
	 * Filled from preferences by SetConstantValues; null until then.
	 */
	public static String stream_quality;
	public static String download_quality;

	public static boolean bSongButton, bVideoButton, bWallButton, bInFavourite;
	public static boolean bOffline, bAppPause, bisFirstTime, bisSignedIn, bIsFirstTimeToLoadData;
	/**
	 * True while an openAlert dialog is up; its OK button resets it.
	 */
	public static boolean ERR_MSG_SHOWN;
	public static boolean forceUpradeChecking, isForceAppUpdateAvailble;
	/**
	 * bpausebtnClicked becomes true in pauseButtonClick and false in playButtonClick, and
	 * firePuaseButtonTouch restores its earlier value.
	 */
	public static boolean bpausebtnClicked, bIsSongNoti;

	/**
	 * MainActivity.onStart checks each of these for 1 and resets it to 0.
	 */
	public static int playSong, loadNotification, loadAlbumNotification, loadDownloadQueueScreen;
	public static int iNumberOfAttempts, REQ_CODE, PaymentSuccess;

	/**
	 * URL that playButtonClick plays; firePlayButtonTouch sets it before touching the play button.
	 */
	public static String strCurrentSong_URL = "";
	public static String strCurrentSongYoutube_URL;

	// Program titles and, at the same index, the program's song rows
	public static String[] astrListTitle, astrListTitleTemp;
	public static ArrayList<String[][]> astrProgramListSong, astrProgramListSongTemp;
	// Banner rows: {title, image url, grid}
	public static String[][] astrBannerList;
	// Program lists that failed to load: "index,type,programid"
	public static ArrayList<String> arrDirtyProgramList = new ArrayList<String>();

	/**
	 * In-memory copy of the stored player queue, loaded from PlayerQTable in MainActivity.onCreate
	 * when empty. PlaySong appends new rows both here and to the table.
	 */
	public static ArrayList<String[]> player_queue = new ArrayList<String[]>();
	/**
	 * Favourite rows, loaded from the song table in MainActivity.onCreate when empty.
	 */
	public static ArrayList<String[]> favorite_queue = new ArrayList<String[]>();
}
