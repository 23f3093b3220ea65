/*
 * Runs a sign-in screen that shows the current time and a place text taken from the launching
 * intent, lets the user attach photos from a multi-image picker (asked for at most nine) or the
 * camera, and submits the record. The picker and camera are started with request codes 3040 and
 * 3023. onActivityResult turns their results into paths held in two lists: photos, which
 * PhotoAdapter displays and the upload sends, and mSelectPaths, which goes back to the picker as
 * its preselection and counts toward the nine-photo limit. The upload click builds a JSON record
 * and a JSON array of photo entries and passes both to HttpUpload.upLoad on a new thread. Its
 * success callback shows a toast and closes the screen; its failure callback only shows a toast.
 */
package cn.com.quarelor.ldbook.kqgl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignSecondActivity extends Activity {
	private AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Key under which the picker's result list is read in onActivityResult.
	 */
	public static final String EXTRA_RESULT = "select_result";

	private TextView cancel;
	private GridView gridView;
	private TextView btnUpload;
	private ImageView photoBtn;
	private EditText remarkEdit;
	private String titleIntent;
	private String descIntent;

	private TextView time;
	private TextView place;
	/**
	 * Raw coordinate strings from the intent extras "latitude" and "lontitude", sent unchanged as
	 * qdzb_y and qdzb_x.
	 */
	private String lantitudeIntent;
	private String longtitudeIntent;
	private PhotoDialog photoDialog;
	/**
	 * Last path resolved in onActivityResult; the camera branch also uses it for the MIME type
	 * check.
	 */
	private String imagePath = null;
	/**
	 * Paths chosen so far. This list is passed to the picker as default_list, replaced by the
	 * picker's result, appended to by camera shots, and its size is checked against 9 before the
	 * camera opens.
	 */
	private ArrayList<String> mSelectPaths;
	/**
	 * File the camera is told to write into; set in doTakePhoto and read back when the capture
	 * result has no data or no URI.
	 */
	private String tempImgPath;
	/**
	 * Backing list for both the grid and the upload payload.
	 */
	private List<String> photos = new ArrayList<String>();
	PhotoAdapter photoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign_second);
		// Created before any result can arrive, because both result branches and doTakePhoto call
		// methods on it.
		mSelectPaths = new ArrayList<String>();
		cancel = (TextView) findViewById(R.id.cancel);
		gridView = (GridView) findViewById(R.id.gridView);
		btnUpload = (TextView) findViewById(R.id.btnUpload);
		photoBtn = (ImageView) findViewById(R.id.photoBtn);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The click runs only after onCreate has returned, so place and remarkEdit, which are
		// assigned further down, are already set when it reads them.
		btnUpload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Full timestamp to the second for qdsj. It is taken at click time, while the
					// label set below shows the time the screen opened, as HH:mm only.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdfIntent = new SimpleDateFormat(
							"MM月dd日 HH:mm");
					final JSONObject jo = new JSONObject();
					jo.put("qdrid", MyApp.getInstance().getAccount()
							.getUserid());
					jo.put("qdrxm", MyApp.getInstance().getAccount()
							.getUsername());
					jo.put("qdsj", sdf.format(new Date()));
					jo.put("qddd", place.getText().toString());
					jo.put("qdzb_y", lantitudeIntent);
					jo.put("qdzb_x", longtitudeIntent);

					jo.put("bz", remarkEdit.getText().toString());

					// Each attached path becomes one {"path": ..., "type": "image"} entry; with no
					// photos the array is sent empty.
					final JSONArray ja = new JSONArray();
					for (String path : photos) {
						JSONObject jo2 = new JSONObject();
						jo2.put("path", path);
						jo2.put("type", "image");
						ja.put(jo2);
					}
					// The upload runs on a separate thread so the click handler returns at once.
					new Thread() {

						@Override
						public void run() {
							super.run();
							HttpUpload
									.upLoad("http://203.0.113.10:4681/ts/dkqd_saveDkqd.do", jo, ja,
											new HttpUpload.UpBackInterface() {

												@Override
												public void upSuccess(
														String result) {
													// Toast and finish must run on the UI thread, so
													// each callback posts its work back with
													// runOnUiThread.
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															Toast.makeText(
																	SignSecondActivity.this,
																	"签到成功",
																	Toast.LENGTH_SHORT)
																	.show();

															// The screen closes only on success; on failure the
															// form stays filled in so the user can submit again.
															finish();
														}
													});

												}

												@Override
												public void upFailed(
														String result) {
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															Toast.makeText(
																	SignSecondActivity.this,
																	"提交失败,请重试",
																	Toast.LENGTH_SHORT)
																	.show();

														}
													});

												}

											});
						}

					}.start();

				} catch (Exception e) {
					// A JSON error is printed and nothing is sent; the user gets no message.
					e.printStackTrace();
				}

			}
		});
		// These views are looked up after the upload listener is registered, which works because
		// they are used only inside the click.
		time = (TextView) findViewById(R.id.time);
		place = (TextView) findViewById(R.id.place);
		// getStringExtra gives null for a missing extra, and string concatenation then shows the
		// word null in the place label.
		titleIntent = getIntent().getStringExtra("title");
		descIntent = getIntent().getStringExtra("desc");
		lantitudeIntent = getIntent().getStringExtra("latitude");
		longtitudeIntent = getIntent().getStringExtra("lontitude");
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		time.setText(sdf.format(new Date()));
		// With title "Office" and desc "Floor 2" the label reads "Office,Floor 2"; this text is
		// what the upload sends as qddd.
		place.setText(titleIntent + "," + descIntent);
		remarkEdit = (EditText) findViewById(R.id.bz);
		photoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				photoDialog = new PhotoDialog(SignSecondActivity.this,
						R.style.newdialog);
				photoDialog.show();
				photoDialog
						.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
								// The dialog records the user's choice in callType before it is
								// dismissed: 1 opens the picker, 2 opens the camera, and any other
								// value does nothing.
								int callType = photoDialog.callType;
								if (callType == 1) {
									doSelectMultiPhoto();
								} else if (callType == 2) {
									doTakePhoto();
								}
							}
						});
				photoDialog.show();
			}
		});
		// The adapter reads photos directly, so every change to that list must be followed by
		// notifyDataSetChanged.
		photoAdapter = new PhotoAdapter();
		gridView.setAdapter(photoAdapter);
	}

	/**
	 * Opens the picker with no camera tile, mode 1 and a maximum of 9. The current selection is
	 * passed in, so the returned list can stand for the whole selection.
	 */
	protected void doSelectMultiPhoto() {
		final boolean showCamera = false;
		final int selectedMode = 1;
		final int maxNum = 9;
		Intent intent = new Intent(SignSecondActivity.this,
				Multi9ImageSelectorActivity.class);

		intent.putExtra("show_camera",
				showCamera);

		intent.putExtra("max_select_count", maxNum);

		intent.putExtra("select_count_mode",
				selectedMode);

		if (mSelectPaths != null && mSelectPaths.size() > 0) {
			intent.putExtra("default_list",
					mSelectPaths);
		}

		// Request code matched by the first case in onActivityResult.
		startActivityForResult(intent,
				3040);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick or capture leaves the photo list unchanged.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case 3040: // 从本地多图选择返回

			if (data != null) {
				// The returned list replaces the selection, and photos is then cleared and rebuilt
				// from exactly this list. Paths are kept only if the picker returns them.
				mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
				for (String p : mSelectPaths) {
					if (p != null) {
						imagePath = p;
						if (!imagePath.endsWith(".pl.droidsonroids.gif")) {
						}
					}
				}

				try {
					photos.clear();
				} catch (Exception e) {
				}
				photos.addAll(mSelectPaths);
				photoAdapter.notifyDataSetChanged();
			}
			break;
		// Both branches add the resulting photo to the list, and imagePath is also used for the
		// type check.
		case 3023: // 拍照
			String type = null;
			if (data != null) {
				Uri uri = data.getData();
				// 如果是叠加草图
				if (data.getBooleanExtra("drawFlag", false)) {
					// A drawn image is kept as its URI string, without resolving it to a file
					// path.
					imagePath = uri.toString();
				} else {
					String start = "file:///";
					if (uri == null) {
						// No URI means the camera wrote into the file prepared in doTakePhoto.
						imagePath = tempImgPath;
					} else if (uri.toString().startsWith(start)) {
						imagePath = uri.toString().substring(start.length() - 1);
					} else {
						// Any other URI, such as a content URI, is resolved through the MediaStore
						// lookup in getPath.
						imagePath = getPath(uri);
					}
				}
				if (imagePath != null) {
					photos.add(imagePath);
					mSelectPaths.add(imagePath);
					photoAdapter.notifyDataSetChanged();
				}
			} else {// 相机已写入临时文件
				// With no result intent the capture is read from the temporary file passed as
				// EXTRA_OUTPUT.
				imagePath = tempImgPath;
				photos.add(imagePath);
				mSelectPaths.add(imagePath);
				photoAdapter.notifyDataSetChanged();
				Log.e("AppLog", "ChatActivity imagePath : " + imagePath);

			}
			// The MIME type is worked out from the file path; a drawn image's URI string goes
			// through the same call.
			if (imagePath != null) {
				File file = new File(imagePath);
				type = Utils.getMIMEType(file);
			}
			// 如果选择的不是图片则提示
			if (data != null && data.getBooleanExtra("drawFlag", false)
					|| type != null && type.startsWith("image")) {
			} else {
				// This check only warns the user; the path stays in both lists.
				ToastUtil.showMessage(this, R.string.chose_img_tip);
			}
			break;
		}
	}

	/**
	 * Resolves a content URI through the MediaStore DATA column and returns the first row, or
	 * null when there is no row. It throws when the query returns no cursor.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor == null) {
			throw new RuntimeException(String.format(
					"Could not resolve file name for url: %s", uri.toString()));
		}
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		System.out.println(cursor.getCount());
		String ret = cursor.getString(0);
		cursor.close();
		return ret;
	}

	protected void doTakePhoto() {
		// The count covers picker and camera paths together, so a ninth entry of either kind
		// blocks the camera.
		if (mSelectPaths.size() >= 9) {
			ToastUtil.showMessage(this, "最多可以添加9张图片");
			return;
		}
		Intent picIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// Each shot gets a fresh temporary path, stored in the field so onActivityResult can find
		// the file.
		tempImgPath = FileUtil.tempPicPath();
		File photo = new File(tempImgPath);
		try {
			// The empty file is created before the camera starts; if that fails, the error is
			// logged and the capture is still launched.
			photo.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		// With EXTRA_OUTPUT set, the camera saves the full image to this file rather than
		// returning it in the result, which is why the result branch falls back to tempImgPath.
		picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(picIntent, 3023);
	}

	/**
	 * Holds the cell's ImageView so a recycled cell skips findViewById.
	 */
	public static class ViewHolder {
		public ImageView imageView;
	}

	class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when the grid has no recycled view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(SignSecondActivity.this)
						.inflate(R.layout.grid_photo, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// Subsampling decodes a smaller bitmap for thumbnails; every bind decodes the file
			// again, with no caching.
			options.inSampleSize = 10; // width，hight设为原来的十分一
			// decodeFile returns null for a path it cannot decode, which leaves the cell empty.
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(
					photos.get(position), options));
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first back event closes the screen; repeated events from a held key go to
			// the default handling.
			if (event.getRepeatCount() == 0) {

				finish();
				result = true;
			} else
				result = super.onKeyDown(keyCode, event);
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

}
