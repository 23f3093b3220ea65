package com.skd.androidrecording.video;

import android.hardware.Camera;

/**
 * Stand-in for skd androidrecording (not the real library): opens the back camera, or the next
 * one on switchCamera.
 */
public class CameraManager {

	private Camera camera;
	private int cameraId = 0;

	public Camera getCamera() {
		if (camera == null && Camera.getNumberOfCameras() > 0) {
			try {
				camera = Camera.open(cameraId);
			} catch (RuntimeException e) {
				camera = null;
			}
		}
		return camera;
	}

	public boolean hasMultipleCameras() {
		return Camera.getNumberOfCameras() > 1;
	}

	public void switchCamera() {
		releaseCamera();
		cameraId = (cameraId + 1) % Math.max(1, Camera.getNumberOfCameras());
	}

	public void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
