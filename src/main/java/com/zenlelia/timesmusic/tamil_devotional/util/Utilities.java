/*
 * Static helpers for the network state, device identity, brand and clock, each reading one system
 * service or value per call.
 */
package com.zenlelia.timesmusic.tamil_devotional.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Utilities {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service, or no active network, the result is false rather than an
		// exception.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The device id, or the Android id where the device id can't be read. */
	public static String getIMEINumber(Context context) {
		String strId = null;
		// Any exception from the telephony call, such as a missing permission or service, is
		// printed and falls through to the Android id below.
		try {
			strId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (strId == null)
			strId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return strId;
	}

	public static String getMobileBrand() {
		return Build.BRAND;
	}

	/**
	 * Wall-clock time in epoch milliseconds, so it can jump if the device clock is changed.
	 */
	public static long getCurrentDateTimeinMillis() {
		return System.currentTimeMillis();
	}
}
