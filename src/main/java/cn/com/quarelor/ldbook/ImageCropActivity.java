/*
 * Shows a picked image in ImageCutView for cropping, then writes the crop to the user's avatar
 * path. When started with the "model" extra set, it returns that path to the caller; otherwise it
 * uploads the file as the user's photo. On a success reply it stores the returned icon in the
 * login preferences, the account and the matching PersonPojo row, and broadcasts an icon-update
 * action.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.ImageCutView;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

public class ImageCropActivity extends Activity implements View.OnClickListener {
	// 图片裁剪显示
	private ImageCutView mImageCutView = null;
	/**
	 * From the boolean "model" extra, false by default; true means return the cropped file path
	 * instead of uploading.
	 */
	private boolean needFlag;
	// 显示屏幕
	private DisplayMetrics mMetrics = new DisplayMetrics();
	/**
	 * Created per upload with a 30-second timeout.
	 */
	private AsyncHttpClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.crop);

		needFlag = getIntent().getBooleanExtra("model", false);
		this.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		mImageCutView = (ImageCutView) findViewById(R.id.icv_imageCutView);
		String imagePath = getIntent().getStringExtra("file");
		// The first decode reads only the bounds; computeSampleSize then uses them with the screen
		// pixel limit to pick inSampleSize, so the second decode loads a reduced bitmap.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = DisplayUtil.computeSampleSize(options, -1,
				DisplayUtil.getMaxNumOfPixels(this));
		Bitmap picBitmap = BitmapFactory.decodeFile(imagePath, options);
		mImageCutView.setImageBitmap(picBitmap);

		// 设置按钮监听
		findViewById(com.dalong.recordlib.R.id.button1).setOnClickListener(this);
		findViewById(com.dalong.recordlib.R.id.button2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// button1 closes without a result; button2 crops and then either returns the path or
		// uploads it.
		switch (v.getId()) {
		case com.dalong.recordlib.R.id.button1:
			finish();
			break;
		case com.dalong.recordlib.R.id.button2:

			try {
				// The path is derived from the user id; a null path stops the action with a toast
				// before anything is cropped.
				String path = FileUtil.createMyAvatar(MyApp.getInstance()
						.getAccount().getUserid() + "");
				if (path == null) {
					Toast.makeText(ImageCropActivity.this,
							getResources().getString(R.string.get_path_fail),
							Toast.LENGTH_SHORT).show();
					return;
				}
				mImageCutView.cutImageBitmap(path);

				// In caller mode the result is 1 with the path in "file", and no upload happens.
				if (needFlag) {
					Intent intent = new Intent();
					intent.putExtra("file", path);
					setResult(1, intent);
					finish();
					return;
				}
				client = new AsyncHttpClient();
				client.setTimeout(30000);

				RequestParams param = new RequestParams();
				param.put("uid", MyApp.getInstance().getAccount().getUserid());
				// Putting a File into RequestParams throws FileNotFoundException when the file is
				// missing, which is caught at the end of this case.
				param.put("iconfile", new File(path));
				param.put("icontype", FileUtil.getFileType(path));

				final Dialog dialog = new TwDialogBuilder(ImageCropActivity.this)
						.setTitle(R.string.attention)
						.setMessage(
								getResources().getString(R.string.upload_headimg))
						.setRotate().create();
				// The dialog stays up until one of the callbacks dismisses it.
				dialog.show();

				client.post(ImageCropActivity.this, MyApp.getInstance()
						.getHttpBaseUrl() + "api/savephoto", param,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject arg0) {
								try {
									dialog.dismiss();
									// A reply with success false shows its message and keeps the
									// screen open; any JSON error in this callback is logged.
									if (arg0.getBoolean("success")) {
										Toast.makeText(
												ImageCropActivity.this,
												arg0.getString("message"),
												Toast.LENGTH_SHORT).show();
										setResult(1);
										// When the reply carries an icon it is saved in three
										// places: the login preferences, the in-memory account,
										// and the PersonPojo row matching user id, cid and vid if
										// one exists; a broadcast then announces the change.
										if (arg0.has("icon")) {
											String icon = arg0
													.getString("icon");
											SharedPreferences loginshare = ImageCropActivity.this
													.getSharedPreferences(
															"LOGIN_PREFERENCE",
															Context.MODE_PRIVATE);
											loginshare.edit()
													.putString("icon", icon)
													.commit();

											PersonModel account = MyApp
													.getInstance().getAccount();
											account.setIcon(icon);
											PersonPojo pojo = new Select()
													.from(PersonPojo.class)
													.where("pid=? and cid=? and vid=?",
															account.getUserid(),
															account.getCid(),
															account.getVid())
													.executeSingle();
											if (pojo != null) {
												pojo.setIcon(icon);
												pojo.save();
											}

											sendBroadcast(new Intent(
													"zwtx_action_update_icon"));
										}
										ImageCropActivity.this.finish();
									} else {
										Toast.makeText(
												ImageCropActivity.this,
												arg0.getString("message"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Logger.e(e.getMessage());
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								// Both failure overloads dismiss the dialog and show the
								// upload-failed toast, leaving the screen open.
								super.onFailure(statusCode, headers,
										responseString, throwable);
								if (dialog != null)
									dialog.dismiss();
								Toast.makeText(
										ImageCropActivity.this,
										ImageCropActivity.this.getResources()
												.getString(R.string.upload_fail),
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								if (dialog != null)
									dialog.dismiss();
								Toast.makeText(
										ImageCropActivity.this,
										ImageCropActivity.this.getResources()
												.getString(R.string.upload_fail),
										Toast.LENGTH_SHORT).show();
							}
						});
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				Logger.e(e1.getMessage());
			}
			break;
		}
	}
}
