/*
 * Second step of a location sign-in: it shows the current time and the place passed in by intent
 * extras, lets the user attach photos from a multi-image picker or the camera, and shows them in a
 * grid. On submit, photos upload one at a time. Each successful response is appended to fjArr and
 * advances the index p, and the next upload starts from the success callback, so the requests run
 * strictly in sequence. When the list runs out, or when there are no photos, a LocationSignEvent
 * with the time, place, description, remark, coordinates and collected responses is posted on the
 * EventBus and the activity finishes.
 */
package cn.com.quarelor.ldbook.kqgl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.LocationSignEvent;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;

public class NewSignSecondActivity extends Activity{

	private TextView cancel,time,place;
	private EditText bz;

	private AsyncHttpClient client = new AsyncHttpClient();

	private PhotoDialog pd;
	private ImageView photoBtn;
	/**
	 * Values copied from the launching intent's extras in onCreate; the coordinates travel as
	 * strings straight into the posted event.
	 */
	private String titleIntent,descIntent,lantitudeIntent,longtitudeIntent;
	private String imagePath = null;
	/**
	 * File the camera writes to; it is set in doTakePhoto before launch and read back in
	 * onActivityResult when the result carries no usable URI.
	 */
	private String tempImgPath;
	/**
	 * Paths shown in the grid and uploaded in this order; a picker result replaces the whole list,
	 * while camera results append to it.
	 */
	private List<String> photos = new ArrayList<String>();
	private GridView gridView;
	private TextView btnUpload;
	/**
	 * Current selection, passed to the picker as its default list so earlier choices stay checked;
	 * doTakePhoto also counts it against the nine-photo cap.
	 */
	private ArrayList<String> mSelectPaths;

	/** 选择返回结果 */
	public static final String EXTRA_RESULT = "select_result";

	PhotoAdapter pa;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // must requestWindowFeature
		setContentView(R.layout.activity_sign_second);
		mSelectPaths = new ArrayList<String>();
		cancel=(TextView)findViewById(R.id.cancel);
		gridView = (GridView)findViewById(R.id.gridView);
		btnUpload = (TextView)findViewById(R.id.btnUpload);
		photoBtn = (ImageView) findViewById(R.id.photoBtn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset the upload cursor and the collected responses so a second tap starts again
				// from the first photo with an empty array.
				p=0;
				fjArr = new JSONArray();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 HH:mm");
				try {
					if(photos.size() > 0) {
						showDialog("提示", "提交中...");
						// Not cancelable, so the progress dialog stays up while the chained
						// uploads run; only the upload callbacks and error paths dismiss it.
						mdialog.setCancelable(false);
						// Starts the chain with the first photo; the success callback uploads the
						// rest.
						uploadImg(photos.get(0));
					} else {
						// With no photos the event goes out at once, with an empty attachment
						// array and the full place text.
						EventBus.getDefault().post(new LocationSignEvent(sdf2.format(new Date()), place.getText().toString(), descIntent, bz.getText().toString(), longtitudeIntent, lantitudeIntent, fjArr));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		time = (TextView) findViewById(R.id.time);
		place = (TextView) findViewById(R.id.place);
		titleIntent = getIntent().getStringExtra("title");
		descIntent = getIntent().getStringExtra("desc");
		lantitudeIntent = getIntent().getStringExtra("latitude");
		longtitudeIntent = getIntent().getStringExtra("lontitude");
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		time.setText(sdf.format(new Date()));
		// Place is the title and description joined by a comma; the success path later splits on
		// that comma and sends only the first part.
		place.setText(titleIntent + "," +descIntent);
		bz = (EditText) findViewById(R.id.bz);
		photoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog on each tap; its callType is read on dismiss: 1 opens the
				// multi-picker, 2 the camera, and any other value does nothing.
				pd = new PhotoDialog(NewSignSecondActivity.this, R.style.newdialog);
				pd.show();
				pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						int callType = pd.callType;
						if (callType == 1) {
							doSelectMultiPhoto();
						} else if (callType == 2) {
							doTakePhoto();
						}
					}
				});
				pd.show();
			}
		});
		pa=new PhotoAdapter();
		gridView.setAdapter(pa);
	}
	/**
	 * Index into photos of the upload in progress; only the success callback advances it.
	 */
	int p = 0;
	/**
	 * Server responses, one per uploaded photo in upload order, sent as the event's attachment
	 * list.
	 */
	JSONArray fjArr = new JSONArray();
	/**
	 * Returns false when the file does not exist or cannot be decoded. True means the request was sent, not that
	 * the upload succeeded.
	 */
	private boolean uploadImg(String imgPath) {
		boolean flag = false;
		final File srcFile = new File(imgPath);
		if (srcFile.exists()) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!srcFile.getName().endsWith("pl/droidsonroids/gif")) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions, so the sample size can be computed
				// without allocating the full bitmap.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
				options.inJustDecodeBounds = false;
				// Downsample toward about 480x800 before the real decode to limit memory use and
				// upload size.
				options.inSampleSize = DisplayUtil.calculateInSampleSize(options, 480, 800);
				Bitmap bitImg = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
				if (bitImg == null) {
					disMissDialog();
					ToastUtil.showMessage(NewSignSecondActivity.this, "上传图片失败");
					return false;
				}
				// PNG is lossless, and Android ignores the quality argument for this format.
				bitImg.compress(Bitmap.CompressFormat.PNG, 50, baos);
			} else {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(srcFile);
					byte[] buffer = new byte[4096];
					int n = 0;
					// Copy the whole file into memory in 4 KB chunks; read returns -1 at end of
					// file.
					while (-1 != (n = fis.read(buffer))) {
						baos.write(buffer, 0, n);
					}
				} catch (Exception e) {
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
							Logger.e(e.getMessage());
						}
					}
				}
			}
			// Endpoint is the app's file base URL plus "postdata?type=image".
			String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s", "image");
			try {
				// The encoded image is posted as the raw request body, not as a multipart form.
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(baos.toByteArray());
				MyApp.getInstance().getHttpClient()
						.post(this, url, byteArrayEntity, null, new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									String responseString, Throwable throwable) {
								// A failed upload ends the chain: the dialog closes, no event is
								// posted and the activity stays open, so a new submit restarts
								// from the first photo.
								disMissDialog();
								ToastUtil.showMessage(NewSignSecondActivity.this, "上传图片失败");
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String response) {
								SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日 HH:mm");
								// A response of length 0 or 1 ends the chain early: the event is
								// posted with whatever has been collected so far, plus the full
								// place text.
								if(response.length() > 1){
									fjArr.put(response);
									String[] split = response.split("\\|\\|");
									p++;
									// Example: with three photos, p becomes 1 and then 2, each
									// triggering another upload; at 3 the size check fails and the
									// event is posted.
									if(photos.size() > p){
										uploadImg(photos.get(p));
									} else {
										disMissDialog();
										EventBus.getDefault().post(new LocationSignEvent(sdf2.format(new Date()), place.getText().toString().split(",")[0], descIntent, bz.getText().toString(), longtitudeIntent, lantitudeIntent, fjArr));
										finish();
									}
								} else {
									disMissDialog();
									EventBus.getDefault().post(new LocationSignEvent(sdf2.format(new Date()), place.getText().toString(), descIntent, bz.getText().toString(), longtitudeIntent, lantitudeIntent, fjArr));
									finish();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(e.getMessage());
				disMissDialog();
				ToastUtil.showMessage(NewSignSecondActivity.this, "上传图片失败");
			}
			flag = true;
		} else {
			// A missing file ends the chain with a failure message and no event.
			flag = false;
			disMissDialog();
			ToastUtil.showMessage(NewSignSecondActivity.this, "上传图片失败");
		}
		return flag;
	}

	/**
	 * 选择图片
	 * */
	protected void doSelectMultiPhoto() {
		// Picker options: no camera tile, at most nine images, and count mode 1 as the picker
		// interprets it.
		boolean showCamera =false;
		int maxNum = 9;
		int selectedMode =1;
		Intent intent = new Intent(this, Multi9ImageSelectorActivity.class);
		intent.putExtra("show_camera",
				showCamera);
		intent.putExtra("max_select_count", maxNum);
		intent.putExtra("select_count_mode",
				selectedMode);
		// Preselect the current choices so reopening the picker edits the set instead of starting
		// over.
		if (mSelectPaths != null && mSelectPaths.size() > 0) {
			intent.putExtra("default_list",
					mSelectPaths);
		}
		// The result arrives in onActivityResult under this same request code.
		startActivityForResult(intent, 3040);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored for both request codes.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
				// Camera result for the request started in doTakePhoto.
				case 3023:
					if (null != data) {
						Uri uri = data.getData();
						String uriPrefix = "file:///";
						// When drawFlag is set, the URI string itself becomes the path and nothing
						// is added to the grid.
						if (data.getBooleanExtra("drawFlag",
								false)) {
							imagePath = uri.toString();
						} else {
							if (uri != null) {
								if (uri.toString().startsWith(uriPrefix)) {
									imagePath = uri.toString().substring(
											uriPrefix.length() - 1);
								} else {
									// Other URIs are resolved to a file path through the content
									// resolver.
									imagePath = getPath(uri);
								}
								if (imagePath != null) {
									mSelectPaths.add(imagePath);
									photos.add(imagePath);
									pa.notifyDataSetChanged();
								}
							} else {
								// No URI means the camera wrote to the EXTRA_OUTPUT file, so the
								// temp path is used.
								imagePath = tempImgPath;
								mSelectPaths.add(imagePath);
								photos.add(imagePath);
								pa.notifyDataSetChanged();
							}
						}
					} else {
						// 只有在通过调用系统相机拍照时才返回null
						imagePath = tempImgPath;
						mSelectPaths.add(imagePath);
						photos.add(imagePath);
						pa.notifyDataSetChanged();
						Log.e("YYL", "ChatActivity imagePath : " + imagePath);
					}
					// The type is checked after the path has been added; a non-image type only
					// shows a hint toast and leaves the path in the list.
					String mimeType = null;
					if (imagePath != null) {
						mimeType = Utils.getMIMEType(new File(imagePath));
					}
					if ((data != null && data.getBooleanExtra(
							"drawFlag", false))
							|| (mimeType != null && mimeType
							.startsWith("image"))) {
					} else {
						ToastUtil.showMessage(this, R.string.chose_img_tip);
					}
					break;
				// Picker result: the returned list replaces both the selection and the grid
				// contents.
				case 3040:
					if (null != data) {
						mSelectPaths = data
								.getStringArrayListExtra(EXTRA_RESULT);
						// After the loop, imagePath holds the last non-null path.
						for (String path : mSelectPaths) {
							if (path != null) {
								imagePath=path;
								if(!path.endsWith(".pl.droidsonroids.gif")){
								}
							}
						}
						try{
							photos.clear();
						}catch(Exception e){}
						photos.addAll(mSelectPaths);
						pa.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Reads the DATA column of the first row, or null when there is no row. Throws when the
	 * resolver returns no cursor.
	 */
	public String getPath(Uri uri) {
		// Only the file path column is requested.
		String[] projection = { MediaColumns.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			System.out.println(cursor.getCount());
			String string = cursor.getString(0);
			cursor.close();
			return string;
		}
		throw new RuntimeException(String.format(
				"Could not resolve file name for url: %s", uri.toString()));
	}

	protected void doTakePhoto() {
		// The cap counts mSelectPaths, which holds both picker and camera paths.
		if (mSelectPaths.size() >= 9) {
			ToastUtil.showMessage(this, "最多可以添加9张图片");
			return;
		}
		Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// The capture file is created first and its URI passed as EXTRA_OUTPUT, so the camera
		// writes there and onActivityResult can fall back to tempImgPath.
		tempImgPath = FileUtil.tempPicPath();
		File photo = new File(tempImgPath);
		try {
			photo.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(picIntent, 3023);
	}

	/**
	 * Grid adapter reading straight from photos; callers must call notifyDataSetChanged after
	 * changing that list.
	 */
	class PhotoAdapter extends BaseAdapter{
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
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(NewSignSecondActivity.this).inflate(R.layout.grid_photo, null);
				vh = new ViewHolder();
				vh.imageView = ((ImageView) convertView.findViewById(R.id.imageView));
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Each cell decodes its file at about a tenth of the width and height, since the
			// decoder may round the sample size down to a power of two such as 8; a file that
			// fails to decode leaves the cell blank.
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = false;
			op.inSampleSize=10;

			vh.imageView.setImageBitmap(BitmapFactory.decodeFile(photos.get(position), op));


			return convertView;
		}
	}
	public static class ViewHolder {
		public ImageView imageView;
	}

	/**
	 * 返回键关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event of a back press finishes the activity; repeats from a held key
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Dialog mdialog;
	/**
	 * Each call replaces mdialog, so disMissDialog acts only on the latest dialog.
	 */
	public void showDialog(String title,String message){
		mdialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.create();
		mdialog.show();
	}

	public void disMissDialog(){
		// Does nothing when no dialog has been shown or it is already closed.
		if(mdialog!=null&&mdialog.isShowing()){
			mdialog.dismiss();
		}
	}
}
