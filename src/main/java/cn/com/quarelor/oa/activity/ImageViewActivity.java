/*
 * Full-screen viewer that shows one image in a PhotoView under an ActionBar whose home action
 * closes the screen. The image source is chosen from the Intent: a "current" value starting with
 * "||" takes priority over "localpath". Both paths decode the file in two passes, reading its
 * bounds first, then decoding with a sample size targeting 960x1600.
 */
package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.util.DisplayUtil;

import java.io.File;

import cn.com.quarelor.ldbook.photoview.PhotoView;

public class ImageViewActivity extends Activity {
	public PhotoView photoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.oa_image_only);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		// The home action supplies the back icon and the viewer title; getTitle returns null.
		actionBar.setHomeAction(new ActionBar.Action() {

			@Override
			public String getTitleMsg() {
				return getResources().getString(R.string.oa_img_viewer);
			}

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.back;
			}

			@Override
			public String getTitle() {
				return null;
			}
		});

		photoView = (PhotoView) findViewById(R.id.image);

		String current = getIntent().getStringExtra("current");
		String localpath = getIntent().getStringExtra("localpath");
		// TextUtils.isEmpty runs first, so a null "current" falls through to the localpath branch.
		if (!TextUtils.isEmpty(current) && current.startsWith("||")) {

		    String msg = "";
			File file = new File(msg);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = DisplayUtil.calculateInSampleSize(options,
					960, 1600);
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
					options);
			photoView.setImageBitmap(bitmap);

		} else if (!TextUtils.isEmpty(localpath)) {
			File file = new File(localpath);
			// A missing file leaves the PhotoView empty rather than failing, as does an empty
			// localpath.
			if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				options.inJustDecodeBounds = false;
				// For example, a 4000x3000 image against 960x1600 gets a power-of-two factor so
				// the decoded size stays close to the requested bounds, keeping memory use down.
				options.inSampleSize = DisplayUtil.calculateInSampleSize(
						options, 960, 1600);
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
						options);
				photoView.setImageBitmap(bitmap);
			}

		}
	}
}
