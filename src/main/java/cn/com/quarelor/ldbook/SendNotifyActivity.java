/*
 * Lets the user write a notice with a title, a body and an optional picture, and sends it to the
 * recipient passed in the launching intent under the "user" extra. A tap on send checks the input
 * and shows a spinning dialog. If there is no picture, the notice is sent at once. Otherwise the
 * picture bytes are first posted over HTTP, and the response text becomes the notice's image
 * address. The notice bytes come from SendRequest.NoticeMessage and go to PushSDK on the app
 * executor. The outcome arrives only as one of two broadcasts, which clear the isSubmit guard,
 * close the dialog, and either finish with RESULT_OK or ask the user to retry. The picture comes
 * from the camera or the gallery, chosen in a popup and received in onActivityResult.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.R;

import com.koushikdutta.async.future.Future;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class SendNotifyActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {

	private EditText title, content;
	private ImageView preview, del;
	/**
	 * Local path of the chosen picture. Null or empty means no picture, and the send path tests it
	 * with TextUtils.isEmpty.
	 */
	private String imagePath;
	/**
	 * Holds the last notice built by sendNotify. The executor task reads this field when it runs.
	 */
	private byte[] noticeBody;
	private Method.FontInfo fontInfo;
	private Dialog mDialog;
	/**
	 * Set when a send starts and cleared by either broadcast or by a failed image upload, so extra
	 * taps on send do nothing while a send is in flight.
	 */
	private boolean isSubmit;
	private TalkerRow target;
	private PopupWindow popupWindow;
	private View popupWindowView;
	/**
	 * File the camera is told to write into. onActivityResult reads it back when the camera
	 * returns no data intent.
	 */
	private String tempImgPath;
	private AsyncHttpClient httpClient;
	private static final String IMAGE_JPEG = "image/jpeg";

	/**
	 * Registered in onCreate and unregistered in onDestroy, so a result broadcast after the
	 * activity is destroyed is not received.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("zwtx_action_send_notice_success".equals(intent.getAction())){
				isSubmit = false;
				dismissDialog();
				// The result is set before finish so the launching screen receives RESULT_OK.
				SendNotifyActivity.this.setResult(RESULT_OK);
				ToastUtil.showMessage(SendNotifyActivity.this, "发送成功");
				finish();
			}
			if("zwtx_action_send_notice_failed".equals(intent.getAction())){
				isSubmit = false;
				dismissDialog();
				ToastUtil.showMessage(SendNotifyActivity.this, "发送失败，请重试!");
			}
		}
		
	};
	
	Future<String> uploading = null;

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
		return getString(R.string.send_notifys);
	}

	@Override
	public BarItem getRight() {
		return null;
	}
	
	/**
	 * Callers on every outcome path can call this without checking. It does nothing when no dialog
	 * is showing, and it ignores exceptions thrown by dismiss.
	 */
	private void dismissDialog(){
		if (mDialog!=null && mDialog.isShowing()) {
			try{
				mDialog.dismiss();
			}catch (Exception e) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_send_notify);
		// Recipient whose pid and name both sendNotify overloads put into the notice, so this
		// extra must be present before a send.
		target = (TalkerRow) getIntent().getSerializableExtra("user");
		httpClient = new AsyncHttpClient();
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("zwtx_action_send_notice_failed");
		filter.addAction("zwtx_action_send_notice_success");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initView() {
		title = (EditText) findViewById(R.id.editText1);
		content = (EditText) findViewById(R.id.editText2);
		preview = (ImageView) findViewById(R.id.imageView1);
		del = (ImageView)findViewById(R.id.imageView2);
	}

	/**
	 * Handles the send button, the preview image (opens the picture menu) and the delete icon
	 * (clears the picture).
	 */
	public void onViewClick(View v) {
		switch (v.getId()) {
			case R.id.button1:
				// checkInput runs first so its toasts appear even during a send. The isSubmit test
				// then stops a second send from starting.
				if (checkInput()&&!isSubmit) {
					isSubmit = true;
					mDialog = new TwDialogBuilder(this)
					.setTitle(R.string.attention)
					.setMessage("网络请求中，请稍后...")
					.setRotate()
					.create();
					mDialog.show();
					// Without a picture the notice goes out with an empty image field. With a
					// picture the flow continues in imgResponseHandler after the upload.
					if (TextUtils.isEmpty(imagePath)) {
						sendNotify(title.getText().toString().trim(), content.getText().toString().trim());
					}else{
						uploadImg();
					}
				}
				break;
			case R.id.imageView1:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				
				// Hides the soft keyboard before the full-screen picker popup appears.
				imm.hideSoftInputFromWindow(preview.getWindowToken(), 0);
				showPopMenu();
				break;
			case R.id.imageView2:
				preview.setImageResource(R.drawable.ic_notice_img);
				del.setVisibility(View.GONE);
				// An empty string is enough to mark no picture, because the send path checks with
				// TextUtils.isEmpty.
				imagePath = "";
				break;
			default:
				break;
		}
	}

	/**
	 * Checks, in order, a non-blank title, non-blank content and network access. Only the first
	 * failure is toasted, and the method returns true only when all three pass.
	 */
	private boolean checkInput() {
		if (TextUtils.isEmpty(title.getText().toString().trim())) {
			ToastUtil.showMessage(this, "公告标题不能为空！");
		} else if (TextUtils.isEmpty(content.getText().toString().trim())) {
			ToastUtil.showMessage(this, "公告内容不能为空！");
		} else if (!UtilsHelper.haveInternet()) {
			ToastUtil.showMessage(this, R.string.network_not_available);
		} else{
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap picBitmap;
		// Returning on cancel keeps a cancelled camera from taking over tempImgPath.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
			// 3021 is the gallery pick and 3023 the camera capture, matching the codes passed to
			// startActivityForResult.
			case 3021:
			case 3023:
				if (data != null) {
					try {
						Uri uri = data.getData();
						if (uri == null) return;
						String prefix = "file:///";
						if (uri.toString().startsWith(prefix)) {
							imagePath = uri.toString().substring(prefix.length() - 1);
						} else {
							imagePath = getPath(uri);
						}
					} catch (Exception e) {
						// If the lookup fails, imagePath keeps its previous value and the preview
						// is not refreshed.
						break;
					}
				} else {
					// Camera result without data: the photo was written to tempImgPath
					try {
						// The captured file is decoded and rewritten in place as JPEG at quality
						// 100. Any failure is ignored, and imagePath still points at the temp
						// file.
						imagePath = tempImgPath;
						Bitmap bitmap = DisplayUtil.decodeFile(imagePath);
						OutputStream os = new FileOutputStream(imagePath);
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG,100,os);
							os.flush();
						} finally {
							os.close();
						}
					} catch (Exception e) {
					}
				}
				try {
					if (imagePath != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// First pass reads only the dimensions. The second pass decodes with a
						// sample size derived from DisplayUtil.getMaxNumOfPixels, giving a
						// down-sampled preview bitmap.
						options.inJustDecodeBounds = true;
						picBitmap = BitmapFactory.decodeFile(imagePath, options);
						options.inJustDecodeBounds = false;
						options.inSampleSize = DisplayUtil.computeSampleSize(options, -1, DisplayUtil.getMaxNumOfPixels(this));
						picBitmap = BitmapFactory.decodeFile(imagePath, options);
						preview.setImageBitmap(picBitmap);
						// Showing the delete icon lets the user clear the picture again.
						del.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}
				break;
		}
	}

	/**
	 * Reads the DATA column of the first row for a content URI and closes the cursor. If the
	 * resolver returns no cursor it throws, and onActivityResult catches that.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null)
			throw new RuntimeException(String.format("Could not resolve file name for url: %s", uri.toString()));
		try {
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Creates an empty file at a fresh temp path and asks the camera app to write the photo there.
	 * A failure to create the file is only logged, and the camera is still launched.
	 */
	protected void doTakePhoto() {
		Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		tempImgPath= FileUtil.tempPicPath();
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

	public Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		return intent;
	}

	/**
	 * If no app can handle the pick intent, the tap silently does nothing.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, 3021);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * A new full-screen, focusable popup is inflated on each call. Its three buttons are routed to
	 * onClick, which closes the popup before acting.
	 */
	private void showPopMenu() {
		popupWindowView = LayoutInflater.from(this).inflate(R.layout.pick_window, null);
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		popupWindowView.findViewById(R.id.button1).setOnClickListener(this);
		popupWindowView.findViewById(R.id.button2).setOnClickListener(this);
		popupWindowView.findViewById(R.id.button3).setOnClickListener(this);
		popupWindow.showAtLocation(preview, Gravity.CENTER, 0, 0);
	}

	/**
	 * Only the popup's buttons use this listener, so button1 here means the camera choice, not the
	 * send button handled in onViewClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button3:
				popupWindow.dismiss();
				break;
			case R.id.button1:
				popupWindow.dismiss();
				doTakePhoto();
				break;
			case R.id.button2:
				popupWindow.dismiss();
				doPickPhotoFromGallery();
				break;
		}
	}

	/**
	 * Down-samples the picture the same way as the preview and encodes it to PNG in memory. The
	 * raw bytes are posted asynchronously, and imgResponseHandler carries the flow on from there.
	 */
	private void uploadImg() {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = DisplayUtil.computeSampleSize(options, -1, DisplayUtil.getMaxNumOfPixels(this));
		Bitmap picBitmap = BitmapFactory.decodeFile(imagePath, options);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Produces the file server base URL followed by postdata?type=notify_img.
		String url = String.format(MyApp.getInstance().getFileBaseUrl(1)+"postdata?type=%s", "notify_img");
		try {
			HttpEntity entity = new ByteArrayEntity(out.toByteArray());
			httpClient.post(this, url, entity, null, imgResponseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}
	
	/**
	 * On success the whole response body is used as the image address, and the dialog stays open
	 * until the push broadcast arrives. On failure the guard and dialog are reset so the user can
	 * retry.
	 */
	private AsyncHttpResponseHandler imgResponseHandler = new TextHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			sendNotify(title.getText().toString().trim(), content.getText().toString().trim(), responseString);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			isSubmit = false;
			dismissDialog();
			ToastUtil.showMessage(SendNotifyActivity.this, "图片上传失败!");
		}
	};
	
	/**
	 * Builds the notice from the recipient, the current account, title, content, image address and
	 * fixed font settings. It then sends it off the UI thread on the app executor, and the outcome
	 * comes back only through the receiver.
	 */
	private void sendNotify(String s,String c, String imgUrl) {
		PersonModel account = MyApp.getInstance().getAccount();
		fontInfo = new Method.FontInfo();
		fontInfo.szFontType = "宋体";
		fontInfo.fontSize = 9;
		fontInfo.fontColor = 7237230;
		noticeBody = SendRequest.NoticeMessage(target.getPid(), target.getName(), account.getUserid(), account.getName(), Method.MessageType.MessageType_NoticeText, s, c, imgUrl, fontInfo);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {
			@Override
			public void run() {
				PushSDK.getInstance().sendData(SendNotifyActivity.this, noticeBody);
			}
		});
	}
	
	/**
	 * Same as the three-argument form, with an empty image address.
	 */
	private void sendNotify(String s, String c) {
		PersonModel account = MyApp.getInstance().getAccount();
		fontInfo = new Method.FontInfo();
		fontInfo.szFontType = "宋体";
		fontInfo.fontSize = 9;
		fontInfo.fontColor = 7237230;
		noticeBody = SendRequest.NoticeMessage(target.getPid(), target.getName(), account.getUserid(), account.getName(), Method.MessageType.MessageType_NoticeText, s, c, "", fontInfo);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {
			@Override
			public void run() {
				PushSDK.getInstance().sendData(SendNotifyActivity.this, noticeBody);
			}
		});
	}
}
