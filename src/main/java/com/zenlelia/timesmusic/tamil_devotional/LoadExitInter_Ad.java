/*
 * Exit screen that shows a non-cancelable closing dialog and tries to show one interstitial ad. It
 * closes itself three seconds after the ad closes, fails to load or the back key is pressed. With
 * ads disabled in Constants no ad object is made, and the screen just waits and closes. Closing
 * the first ad sets bFirstAdClosed before the reloaded ad arrives, so onAdLoaded does not show a
 * second one.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class LoadExitInter_Ad extends Activity {

	public boolean bFirstAdClosed = false;
	public boolean bExitAdShown = false;
	ProgressBar progrBar;
	ProgressDialog progress;
	ProgressDialog progressDialog;
	InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_inter_ad);

		progrBar = (ProgressBar) this.findViewById(R.id.progressBar);

		progressDialog = ProgressDialog.show(this, null, "Closing the app....", true, false);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		ConfigureAd(this);
		if (interstitial != null)
			interstitial.loadAd(Constants.adRequestInterstitial);
		else
			WaitToCloseApp();
	}

	/**
	 * Dismisses the dialog and finishes the activity 3000 ms later, on the main thread whose
	 * Handler is created here when called from onCreate, the ad callbacks or the back key.
	 */
	private void WaitToCloseApp() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				progressDialog.dismiss();
				LoadExitInter_Ad.this.finish();

			}
		}, 3000);

	}

	public void ConfigureAd(final LoadExitInter_Ad loadExitInter_Ad) {
		if (Constants.bisAdEnabled) {
			interstitial = new InterstitialAd(loadExitInter_Ad);
			interstitial.setAdUnitId(Constants.AdSense_Id_INTERSTITIAL);

			// The request is stored in Constants and reused by the reload in onAdClosed; the
			// listed test devices receive test ads.
			Constants.adRequestInterstitial = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("72D212DB078E9149E8A673701D65D002").build();

			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (!bExitAdShown) {
						if (!bFirstAdClosed) {
							interstitial.show();
						}

					}

					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					WaitToCloseApp();
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdClosed() {
					if (!bExitAdShown) {
						interstitial.loadAd(Constants.adRequestInterstitial);
						bFirstAdClosed = true;
					}

					super.onAdClosed();
					WaitToCloseApp();
				}
			});

		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		WaitToCloseApp();
	}
}
