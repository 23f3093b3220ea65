package com.skd.androidrecording.video;

/**
 * Stand-in for skd androidrecording (not the real library): playback callbacks.
 */
public interface PlaybackHandler {

	void onPreparePlayback();

	void onCompletion();
}
