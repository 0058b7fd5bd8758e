// Stand-in for Google Mobile Ads' AdListener: a plain stand-in, the callbacks that InterstitialAd reports.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
