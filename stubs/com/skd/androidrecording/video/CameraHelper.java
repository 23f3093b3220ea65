package com.skd.androidrecording.video;

import android.hardware.Camera;

import java.util.List;

/**
 * Stand-in for skd androidrecording (not the real library): picks a recording size the camera
 * supports (the first video size, else the first preview size; null without a camera).
 */
public class CameraHelper {

	public static Camera.Size getCameraSupportedVideoSizes(Camera camera) {
		if (camera == null) {
			return null;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
		if (sizes == null || sizes.isEmpty()) {
			sizes = parameters.getSupportedPreviewSizes();
		}
		return sizes == null || sizes.isEmpty() ? null : sizes.get(0);
	}
}
