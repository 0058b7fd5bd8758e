/*
 * Drives audio playback for the player buttons. One shared touch listener routes ACTION_DOWN on
 * play, pause, next and previous to static methods, which keep a single MediaPlayer, the URL it
 * was loaded with and the current index into Constants.player_queue. Play reuses the player when
 * Constants.strCurrentSong_URL is already loaded. Otherwise it builds a new player, reading a
 * downloaded file through a loopback address when one exists. Next and previous move the index
 * around the queue and reach playButtonClick again through MainActivity.firePlayButtonTouch, as
 * does a finished song with step 1.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.zenlelia.timesmusic.tamil_devotional.util.AudioFocusChange;

public class GenericOnTouchListner implements View.OnTouchListener {

	/**
	 * The one player shared by all buttons; null before the first play. CommonMethods reads it to
	 * tell whether playback is running.
	 */
	public static MediaPlayer mediaPlayer;
	public static View view;
	/**
	 * URL that mediaPlayer was prepared with; a match lets play resume instead of reloading.
	 */
	private static String strLoadedUrl;
	/**
	 * Index into Constants.player_queue; playButtonClick checks it against the queue size before
	 * using it.
	 */
	private static int iCurrentSong;
	// one listener: a second one of the app would take the focus from the first
	private static AudioFocusChange audioFocusChange;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN acts, so one press fires once. Returning true consumes the whole
		// gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view = v;
			switch (v.getId()) {
			case R.id.playBtn:
				playButtonClick(v);
				break;
			case R.id.pauseBtn:
				pauseButtonClick(v);
				break;
			case R.id.nextBtn:
				playNextSong(1);
				break;
			case R.id.prevBtn:
				playPreviousSong(v);
				break;
			}
		}
		return true;
	}

	public static void playButtonClick(View v) {
		Constants.bpausebtnClicked = false;
		String url = Constants.strCurrentSong_URL;
		try {
			// The same URL with a live player resumes. start() is skipped while the song plays, so
			// a repeated tap does not restart it.
			if (mediaPlayer != null && url.equals(strLoadedUrl)) {
				if (!mediaPlayer.isPlaying())
					mediaPlayer.start();
			} else {
				// Any other URL releases the old player first. mediaPlayer stays null until the
				// new player has started.
				if (mediaPlayer != null)
					mediaPlayer.release();
				mediaPlayer = null;
				strLoadedUrl = url;
				String source = url;
				if (CommonMethods.CheckSongFileExistInDownloadFolder(url, null, MainActivity.cContext)) {
					// For a downloaded file, ss of the previous MediaPlayerServer is closed and a
					// new server is created with the file's path. The loop then waits up to 20 ×
					// 100 ms, about 2 s, for ss to report bound before the player reads from port
					// 2000 on the loopback address.
					if (MediaPlayerServer.ms != null && MediaPlayerServer.ms.ss != null)
						MediaPlayerServer.ms.ss.close();
					MediaPlayerServer.ms = new MediaPlayerServer(CommonMethods.getDownloadFile(url, "").getAbsolutePath());
					MediaPlayerServer.ms.start();
					for (int i = 0; i < 20 && (MediaPlayerServer.ms.ss == null || !MediaPlayerServer.ms.ss.isBound()); i++)
						Thread.sleep(100);
					source = "http://127.0.0.1:2000/";
				}
				MediaPlayer player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(source);
				// prepare() blocks until the source is ready. Any exception goes to the catch
				// below, leaving the buttons as they were.
				player.prepare();
				player.start();
				// When a song ends, the next queue entry plays, wrapping to the start.
				player.setOnCompletionListener(mp -> playNextSong(1));
				mediaPlayer = player;
			}
			if (audioFocusChange == null)
				audioFocusChange = new AudioFocusChange();
			((AudioManager) MainActivity.cContext.getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(audioFocusChange,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			MainActivity.pauseButton.setVisibility(View.VISIBLE);
			MainActivity.playButton.setVisibility(View.GONE);
			// Song info is refreshed only when iCurrentSong is in range and still points at the
			// URL being played.
			if (iCurrentSong < Constants.player_queue.size()
					&& url.equals(Constants.player_queue.get(iCurrentSong)[Constants.SONG_URI]))
				MainActivity.showSongInfo(Constants.player_queue.get(iCurrentSong));
			CommonMethods.createSongInfoNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void pauseButtonClick(View v) {
		// The flag and the buttons change even when nothing is playing.
		Constants.bpausebtnClicked = true;
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			mediaPlayer.pause();
		MainActivity.playButton.setVisibility(View.VISIBLE);
		MainActivity.pauseButton.setVisibility(View.GONE);
		CommonMethods.createSongInfoNotification();
	}

	public static void playNextSong(int step) {
		int size = Constants.player_queue.size();
		if (size == 0)
			return;
		// Adding size before the second % keeps the index non-negative. With 3 songs, index 0 and
		// step -1 gives ((-1 % 3) + 3) % 3 = 2, and index 2 with step 1 gives 0.
		iCurrentSong = ((iCurrentSong + step) % size + size) % size;
		MainActivity.firePlayButtonTouch(Constants.player_queue.get(iCurrentSong)[Constants.SONG_URI]);
	}

	public static void playPreviousSong(View v) {
		playNextSong(-1);
	}

	public static void SetCurrentSong(int pos) {
		iCurrentSong = pos;
	}

	/**
	 * First queue index whose URL matches; 0 when none does, so an unknown URL selects the first
	 * entry.
	 */
	public static int GetCurrentSongPostion(String url) {
		for (int i = 0; i < Constants.player_queue.size(); i++)
			if (Constants.player_queue.get(i)[Constants.SONG_URI].equals(url))
				return i;
		return 0;
	}
}
