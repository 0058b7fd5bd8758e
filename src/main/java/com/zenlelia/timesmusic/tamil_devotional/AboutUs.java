/*
 * Shows the about screen: one text view gets the installed package's versionName from the
 * PackageManager and another gets a fixed description. A failed version lookup is only logged, so
 * the version view keeps whatever the layout gave it.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class AboutUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		try {
			((TextView) findViewById(R.id.text_version)).setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.text)).setText(
				"Devotional songs and videos: stream them, download them, keep your favourites and set caller tunes.");
	}
}
