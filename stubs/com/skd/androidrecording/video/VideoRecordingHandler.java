package com.skd.androidrecording.video;

import android.hardware.Camera;

/**
 * Stand-in for skd androidrecording (not the real library): recording callbacks.
 */
public interface VideoRecordingHandler {

	boolean onPrepareRecording();

	Camera.Size getVideoSize();

	int getDisplayRotation();
}
