// Stand-in for the YouTube player API's YouTubePlayer: a plain stand-in interface, see YouTubePlayerView.StandInPlayer.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	enum PlayerStyle { DEFAULT }

	interface OnInitializedListener {
		void onInitializationSuccess(YouTubePlayer player, boolean wasRestored);
	}

	void setPlayerStyle(PlayerStyle style);

	void loadVideo(String videoId);

	void play();

	boolean isPlaying();

	void setFullscreen(boolean fullscreen);

	void setManageAudioFocus(boolean manage);
}
