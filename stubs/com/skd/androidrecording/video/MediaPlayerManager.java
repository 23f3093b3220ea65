package com.skd.androidrecording.video;

import android.media.MediaPlayer;

/**
 * Stand-in for skd androidrecording (not the real library): holds the MediaPlayer of a playback.
 */
public class MediaPlayerManager {

	private final MediaPlayer player = new MediaPlayer();

	public MediaPlayer getPlayer() {
		return player;
	}

	public void stopPlaying() {
		try {
			player.stop();
		} catch (IllegalStateException e) {
			// not started
		}
	}

	public void release() {
		player.release();
	}
}
