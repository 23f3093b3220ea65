/*
 * Runs the system camera to record a video into the caller's folder, under a name made from the
 * current milliseconds. It returns the path as "filepath" with RESULT_OK only when the camera
 * succeeded and the file exists, and RESULT_CANCELED otherwise. The planned path is saved in the
 * instance state so that a recreated activity can still check it.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * 录制视频: 调用系统录像把视频写到调用方给的目录(extra "folderPath"), 返回 extra "filepath"
 */
public class VideoRecordActivity extends Activity {
	private static final int RECORD = 1;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString("file") != null) {
			file = new File(savedInstanceState.getString("file"));
			// After recreation the camera is already running, so it is not launched a second time.
			return;
		}
		File folder = new File(getIntent().getStringExtra("folderPath"));
		folder.mkdirs();
		file = new File(folder, System.currentTimeMillis() + ".mp4");
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			startActivityForResult(intent, RECORD);
		} catch (Exception e) {
			// Reached when no app can handle video capture.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (file != null) {
			outState.putString("file", file.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RECORD && resultCode == RESULT_OK && file.exists()) {
			setResult(RESULT_OK, new Intent().putExtra("filepath", file.getAbsolutePath()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
