/*
 * Of the handler only getDisplayRotation is used, onPrepareRecording and getVideoSize are never
 * called, and both listener arguments are ignored; camera errors in setPreviewSize are swallowed,
 * so a failed preview shows nothing instead of throwing.
 */
package com.skd.androidrecording.video;

import android.hardware.Camera;
import android.media.MediaRecorder;

/**
 * Stand-in for skd androidrecording (not the real library): camera preview on the surface and
 * recording with MediaRecorder. The listener (the caller's camera-fail callback) is kept only as
 * the caller passes it; a failed start returns false.
 */
public class VideoRecordingManager {

	private final CameraManager cameraManager = new CameraManager();
	private final VideoRecordingHandler handler;
	private AdaptiveSurfaceView surfaceView;
	private MediaRecorder recorder;

	public VideoRecordingManager(AdaptiveSurfaceView surfaceView, VideoRecordingHandler handler, Object listener) {
		this.surfaceView = surfaceView;
		this.handler = handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public void changeSurfaceView(AdaptiveSurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	public void setPreviewSize(Camera.Size size) {
		Camera camera = cameraManager.getCamera();
		if (camera == null) {
			return;
		}
		try {
			if (size != null) {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setPreviewSize(size.width, size.height);
				camera.setParameters(parameters);
			}
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.startPreview();
		} catch (Exception e) {
			// no preview on this device
		}
	}

	public void stopPreview() {
		Camera camera = cameraManager.getCamera();
		if (camera != null) {
			camera.stopPreview();
		}
	}

	public boolean startRecording(String fileName, Camera.Size size, Object listener) {
		Camera camera = cameraManager.getCamera();
		if (camera == null) {
			return false;
		}
		try {
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			if (size != null) {
				recorder.setVideoSize(size.width, size.height);
			}
			recorder.setOrientationHint(handler.getDisplayRotation());
			recorder.setOutputFile(fileName);
			recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
			recorder.prepare();
			recorder.start();
			return true;
		} catch (Exception e) {
			stopRecording();
			return false;
		}
	}

	public void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// nothing recorded
			}
			recorder.release();
			recorder = null;
		}
	}

	public void dispose() {
		stopRecording();
		cameraManager.releaseCamera();
	}
}
