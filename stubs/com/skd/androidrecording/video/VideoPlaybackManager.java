/*
 * The Context is not used; setupPlayback prepares synchronously and rethrows any failure as a
 * RuntimeException, so a missing or unreadable file throws to the caller.
 */
package com.skd.androidrecording.video;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Stand-in for skd androidrecording (not the real library): plays a video file with a
 * MediaPlayer and reports prepare/completion to the handler.
 */
public class VideoPlaybackManager {

	private final MediaPlayerManager playerManager = new MediaPlayerManager();
	private final PlaybackHandler handler;
	private final AdaptiveSurfaceView surfaceView;

	public VideoPlaybackManager(Context context, AdaptiveSurfaceView surfaceView, PlaybackHandler handler) {
		this.surfaceView = surfaceView;
		this.handler = handler;
		playerManager.getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				VideoPlaybackManager.this.handler.onCompletion();
			}
		});
	}

	public void setupPlayback(String fileName) {
		MediaPlayer player = playerManager.getPlayer();
		try {
			player.reset();
			player.setDataSource(fileName);
			player.setDisplay(surfaceView.getHolder());
			player.prepare();
			handler.onPreparePlayback();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void start() {
		playerManager.getPlayer().start();
	}

	public void pause() {
		try {
			playerManager.getPlayer().pause();
		} catch (IllegalStateException e) {
			// not playing
		}
	}

	public MediaPlayerManager getPlayerManager() {
		return playerManager;
	}

	public void dispose() {
		playerManager.stopPlaying();
		playerManager.release();
	}
}
