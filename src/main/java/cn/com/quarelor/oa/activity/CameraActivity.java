/*
 * An activity that launches the system camera to write a photo to a temporary path. It returns a
 * file URI of that path only if the photo file exists, and otherwise returns cancel. The path is
 * kept across recreation.
 */
package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.com.quarelor.word.util.RecordUtil;

import java.io.File;

/**
 * 拍照: 调用系统相机把照片写到临时图片路径, 返回 file:/// 路径
 */
public class CameraActivity extends Activity {
	private static final int TAKE_PHOTO = 1;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the camera has already been launched, so only the path is restored and
		// the result is awaited.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path");
			return;
		}
		path = RecordUtil.tempPicPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this file instead of returning it in the result
		// intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		try {
			startActivityForResult(intent, TAKE_PHOTO);
		} catch (Exception e) {
			// When no camera activity can be started, this screen cancels and closes.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the path so that onActivityResult can still find the file after recreation.
		outState.putString("path", path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Success needs the request code, an OK result and the file on disk.
		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && new File(path).exists()) {
			setResult(RESULT_OK, new Intent().setData(Uri.parse("file:///" + path)));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
