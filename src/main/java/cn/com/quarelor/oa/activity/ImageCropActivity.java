/*
 * Loads an image file downscaled to the device's pixel budget, lets the user crop it in an
 * ImageCutView, and saves the crop as the current user's avatar. The avatar path is derived from
 * the MD5 of the account's user id. On confirm, the saved path is returned to the caller in a
 * result Intent under "file".
 */
package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.ldbook.widget.ImageCutView;
import cn.com.quarelor.word.util.DisplayUtil;

public class ImageCropActivity extends Activity implements View.OnClickListener {
	private ImageCutView mImageCutView = null;
	private DisplayMetrics mMetrics = new DisplayMetrics();
	/**
	 * When true, a successful crop returns the path and closes the screen.
	 */
	private boolean needFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_crop);
		needFlag = getIntent().getBooleanExtra("model", false);
		needFlag = true;
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		mImageCutView = (ImageCutView) findViewById(R.id.icv_imageCutView);
		String imagePath = getIntent().getStringExtra("file");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass only reads the dimensions into options; the second decodes with the
		// sample size computed from them, so a large image never loads at full size.
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		// -1 leaves the minimum side length unconstrained, so only the pixel budget from
		// DisplayUtil sets the sample size.
		options.inSampleSize = DisplayUtil.computeSampleSize(options, -1,
				DisplayUtil.getMaxNumOfPixels(this));
		Bitmap picBitmap = BitmapFactory.decodeFile(imagePath, options);
		mImageCutView.setImageBitmap(picBitmap);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			finish();
			break;
		case R.id.button2:
			try {
				// Hashing the user id gives each account one fixed avatar file, which is
				// overwritten on each crop.
				String path = FileUtil.createMyAvatar(""
						+ Md5.encode(MyOAApp.getInstance().getAccount()
								.getUserId()));
				if (path != null) {
					mImageCutView.cutImageBitmap(path);
					if (needFlag) {
						Intent intent = new Intent();
						intent.putExtra("file", path);
						// Result code 1 with the "file" extra is what the caller receives.
						setResult(1, intent);
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}

	}
}
