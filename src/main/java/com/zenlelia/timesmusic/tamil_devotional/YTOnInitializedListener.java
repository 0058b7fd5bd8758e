/*
 * Keeps the YouTube player handed over on successful initialization in a static field that other
 * classes read.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import com.google.android.youtube.player.YouTubePlayer;

public class YTOnInitializedListener implements YouTubePlayer.OnInitializedListener {

	public static YouTubePlayer youTubePlayer;

	@Override
	public void onInitializationSuccess(YouTubePlayer player, boolean wasRestored) {
		youTubePlayer = player;
	}
}
