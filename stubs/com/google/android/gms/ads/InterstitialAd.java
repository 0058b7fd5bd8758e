// Stand-in for Google Mobile Ads' InterstitialAd: a plain stand-in that shows no ad and reports load (or, as a test sets, no fill) and close on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	/** Set by a test: no ad to serve, which a load reports after a second. */
	public static boolean noFill;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener l) {
		listener = l;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				if (noFill) {
					listener.onAdFailedToLoad(3); // no fill
					return;
				}
				loaded = true;
				listener.onAdLoaded();
			}
		}, noFill ? 1000 : 0);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAdClosed();
			}
		});
	}
}
