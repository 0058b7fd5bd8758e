// Stand-in for the YouTube player API's YouTubePlayerView: a plain stand-in whose player only records the video and whether it plays.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout {

	public YouTubePlayerView(Context context) {
		super(context);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(String key, YouTubePlayer.OnInitializedListener l) {
		l.onInitializationSuccess(new StandInPlayer(), false);
	}

	public static class StandInPlayer implements YouTubePlayer {

		public String videoId;
		public boolean playing;

		public void setPlayerStyle(PlayerStyle style) {
		}

		public void loadVideo(String id) {
			videoId = id;
		}

		public void play() {
			playing = true;
		}

		public boolean isPlaying() {
			return playing;
		}

		public void setFullscreen(boolean fullscreen) {
		}

		public void setManageAudioFocus(boolean manage) {
		}
	}
}
