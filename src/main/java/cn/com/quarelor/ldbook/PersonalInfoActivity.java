/*
 * Shows the signed-in teacher's profile, which arrives as a serialized model in the launching
 * intent, and sends edits to the server. onCreate fills the avatar, name, email, phone, sex
 * buttons and date picker from the model, and copies those values into the sex, email, phone and
 * birthday fields. Submit copies the current form into those fields and posts them through
 * updateInfo with an empty path. Tapping the main layout while the stored login flag is set opens
 * the image picker, and each path it returns is posted through updateInfo as a file. Every post
 * first shows the static progress dialog, which the response handler dismisses.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.event.UpdateInfoEvent;
import cn.com.quarelor.ldbook.model.PersonInfoModel;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.CustomDatePicker;
import cn.com.quarelor.ldbook.widget.CustomProgressDialog;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	private PersonInfoModel personInfoModel;
	private SharedPreferences loginshare;
	private RadioButton male_rb, famale_rb;
	private SimpleDraweeView avatarView;
	private EditText emailText, phoneText;
	private TextView nameText;
	private RelativeLayout mainView;
	private String tempImgPath;
	private String imagePath;
	private Button submit;
	/**
	 * Being static, this holds the last dialog made by showEmpsUpdateDialog in any instance, and
	 * the response handler dismisses whatever it refers to then.
	 */
	public static CustomProgressDialog progressDialog = null;
	/**
	 * Becomes "1" for male or "0" for female once a button is clicked; until then it holds the
	 * model's raw value.
	 */
	private String sex = "";
	private CustomDatePicker datePicker;
	private String birthday = "";
	private String email = "";
	private String phone = "";
	/**
	 * Extra key under which the picker returns its chosen paths, read for request 3099.
	 */
	public static final String EXTRA_RESULT = "select_result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		TextView textView = (TextView) findViewById(android.support.v4.R.id.title);
		textView.setText(getString(R.string.person_info));

		setLeftButton();
		personInfoModel = (PersonInfoModel) getIntent().getSerializableExtra("model");
		loginshare = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
		// Without a model there is nothing to show, so the screen closes before any view is looked
		// up or any listener is set.
		if (personInfoModel == null) {
			ToastUtil.showMessage(this, getString(R.string.net_error_reload));
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			return;
		} else {
			mainView = (RelativeLayout) findViewById(R.id.main);
			avatarView = (SimpleDraweeView) findViewById(R.id.image);
			male_rb = (RadioButton) findViewById(R.id.male_rb);
			famale_rb = (RadioButton) findViewById(R.id.famale_rb);
			nameText = (TextView) findViewById(R.id.name);
			emailText = (EditText) findViewById(R.id.email);
			phoneText = (EditText) findViewById(R.id.phone);
			submit = (Button) findViewById(R.id.submit);
			datePicker = (CustomDatePicker) findViewById(R.id.datePicker);
			datePicker.setDividerColor(getResources().getColor(R.color.main_green));
			if (!TextUtils.isEmpty(personInfoModel.getHeadPhoto())) {
				// The server's headPhoto value is appended to the API base after every "/wekids/"
				// in it is removed.
				avatarView.setImageURI(Constant.API_URL().replace("/wekids/", "") + personInfoModel.getHeadPhoto());
			} else {
				// With no stored photo, a fixed res: URI is shown instead.
				Uri uri = Uri.parse("res:///2130838215");
				avatarView.setImageURI(uri);
			}
			nameText.setText(personInfoModel.getTeacherName());
			if (!TextUtils.isEmpty(personInfoModel.getEmail())) {
				email = personInfoModel.getEmail();
				emailText.setText(personInfoModel.getEmail());
			} else {
				email = "";
				emailText.setText("");
			}
			if (!TextUtils.isEmpty(personInfoModel.getMobilephone())) {
				phone = personInfoModel.getMobilephone();
				phoneText.setText(personInfoModel.getMobilephone());
			} else {
				phone = "";
				phoneText.setText("");
			}
			sex = personInfoModel.getSex();
			// Only "0" selects female; null or any other value checks male, while sex keeps that
			// value until a button is clicked.
			if ("0".equals(sex)) {
				male_rb.setChecked(false);
				famale_rb.setChecked(true);
			} else {
				male_rb.setChecked(true);
				famale_rb.setChecked(false);
			}
			if (!TextUtils.isEmpty(personInfoModel.getBirthday())) {
				birthday = personInfoModel.getBirthday();
				datePicker.setDate(personInfoModel.getBirthday());
			} else {
				// Defaults to 1990-01-01 so the picker and a later submit always have a date.
				birthday = "1990-01-01";
				datePicker.setDate("1990-01-01");
			}
			mainView.setOnClickListener(this);
			submit.setOnClickListener(this);
			// Each button unchecks the other itself and sets sex, so the field always matches the
			// visible choice.
			male_rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sex = "1";
					male_rb.setChecked(true);
					famale_rb.setChecked(false);

				}
			});
			famale_rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sex = "0";
					famale_rb.setChecked(true);
					male_rb.setChecked(false);

				}
			});
		}
	}

	public void setLeftButton() {
		ImageView left_btn = (ImageView) findViewById(R.id.btn_left);
		left_btn.setImageResource(R.drawable.back);
		left_btn.setOnClickListener(this);
	}

	/**
	 * With an empty path it sends the four profile fields from the member fields; otherwise it
	 * sends only teacherId and the file as a multipart upload. Callers must show the progress
	 * dialog first, because every response path dismisses it. If the file cannot be opened, the
	 * request is still sent without it.
	 */
	private void updateInfo(String path) {
		String url = Constant.API_URL() + "ls_updateTeacherInfo.do";
		RequestParams params = new RequestParams();
		try {
			params.put("teacherId", MyApp.getInstance().getAccount().getUserid());
			if (TextUtils.isEmpty(path)) {
				params.put("sex", sex);
				params.put("email", email);
				params.put("mobilePhone", phone);
				params.put("birthday", birthday);
			} else {
				params.put("file", new File(path));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		MyApp.getInstance().getHttpClient().post(this, url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				progressDialog.dismiss();
				try {
					// The reply is read as an error object whose errorID of 0 means success, plus
					// a result array whose first entry may carry headPhoto.
					JSONObject error = response.getJSONObject("error");
					int errorID = error.getInt("errorID");
					if (0 == errorID) {
						// Subscribers hear of the update before the avatar and the toast are
						// handled.
						EventBus.getDefault().post(new UpdateInfoEvent());
						JSONArray result = response.getJSONArray("result");
						if (result.length() > 0) {
							JSONObject object = result.getJSONObject(0);
							// The avatar is replaced only when the first result has a non-empty
							// headPhoto; a missing key throws JSONException and is reported as a
							// failed request.
							if (!TextUtils.isEmpty(object.getString("headPhoto"))) {
								avatarView.setImageURI(Constant.API_URL().replace("/wekids/", "")
										+ object.getString("headPhoto"));
							}

						}
						ToastUtil.showMessage(PersonalInfoActivity.this,
								getResources().getString(R.string.toast_success_update));
					} else {
						ToastUtil.showMessage(PersonalInfoActivity.this, error.getString("errorMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showMessage(PersonalInfoActivity.this, getString(R.string.request_fail));
				}
			}

			@Override
			protected Object parseResponse(byte[] responseBody) throws JSONException {
				// The body is parsed before onSuccess or onFailure runs, so the dialog also closes
				// here.
				progressDialog.dismiss();
				return super.parseResponse(responseBody);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				progressDialog.dismiss();
				ToastUtil.showMessage(PersonalInfoActivity.this, getString(R.string.net_error_reload));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.main:
			// The login flag is read fresh on each tap, and a missing key counts as offline.
			SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
			boolean isOnLine = loginshare.getBoolean("isonline", false);
			if (!isOnLine) {

				ToastUtil.showMessage(this, R.string.need_login_tip);
				return;
			} else {
				// 多选图片
				doSelectMultiPhoto();
			}
			break;
		case R.id.submit:
			// The form is copied into the fields because updateInfo reads the fields, not the
			// views.
			showEmpsUpdateDialog();
			birthday = datePicker.getDate();
			email = emailText.getText().toString();
			phone = phoneText.getText().toString();
			updateInfo("");
			break;

		}

	}

	// 多选
	protected void doSelectMultiPhoto() {
		// Mode 0 and request code 3099 are what onActivityResult later matches.
		int selectedMode = 0;
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示拍摄图片
		intent.putExtra("show_camera", true);

		// 设置模式
		intent.putExtra("select_count_mode", selectedMode);
		startActivityForResult(intent, 3099);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	/**
	 * 用系统的API获取图片URI的真实地址
	 * 
	 * @param uri
	 * @return
	 */
	public String getPath(Uri uri) {
		// The "_data" column is asked for; null comes back when there is no row, and an exception
		// is thrown when the resolver gives no cursor.
		String[] projection = { "_data" };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		} else {
			throw new RuntimeException(String.format("Could not resolve file name for url: %s", uri.toString()));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Anything but RESULT_CANCELED is handled. imagePath is reset so a stale path never
		// reaches the crop screen.
		if (resultCode != RESULT_CANCELED) {
			// Cleared first so a path from an earlier result never reaches the crop screen.
			imagePath = null;
			switch (requestCode) {
			// Codes 3021 and 3023 share path resolution. With no data, the image is taken from
			// tempImgPath and rewritten in place as JPEG at quality 100.
			case 3021:
			case 3023:
				if (data != null) {
					Uri uri = data.getData();
					boolean darwFlag = data.getBooleanExtra("drawFlag", false);
					if (darwFlag) {
						// With drawFlag set, the URI string is used unchanged as the path.
						imagePath = uri.toString();
					} else {
						String prefix = "file:///";
						if (uri == null)
							break;
						if (uri.toString().startsWith(prefix)) {
							imagePath = uri.toString().substring(prefix.length() - 1);
						} else {
							imagePath = getPath(uri);
						}
					}
				} else {
					try {
						imagePath = tempImgPath;
						Bitmap photo = DisplayUtil.decodeFile(imagePath);
						OutputStream outputFileStream = new FileOutputStream(imagePath);
						photo.compress(Bitmap.CompressFormat.JPEG, 100, outputFileStream);
						 outputFileStream.flush();
						outputFileStream.close();
					} catch (Exception e) {
					}
				}
				if (imagePath != null) {
					// The resolved path goes to the crop screen, whose result returns as 3026.
					Intent intent = new Intent(this, ImageCropActivity.class);
					intent.putExtra("file", imagePath);
					intent.putExtra("model", true);
					startActivityForResult(intent, 3026);

					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			case 3026:// 剪切图片返回
				showEmpsUpdateDialog();
				// The avatar is set from the stored "icon" preference, or from the icon_detail
				// drawable when that is empty.
				String url = loginshare.getString("icon", "");
				if (TextUtils.isEmpty(url)) {
					Uri uri = Uri.parse("res:///" + R.drawable.icon_detail);
					avatarView.setImageURI(uri);
				} else {
					Uri uri = Uri.parse(url);
					avatarView.setImageURI(uri);
				}
				data.getStringExtra("file");
				break;
			case 3099:
				if (data != null) {
					// Each non-empty path gets its own dialog and upload, so several paths mean
					// several posts at once.
					mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
					for (String p : mSelectPaths) {
						if (!TextUtils.isEmpty(p)) {
							showEmpsUpdateDialog();
							updateInfo(p);
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Paths last returned by the picker.
	 */
	private ArrayList<String> mSelectPaths;

	/**
	 * A new dialog is built on each call and replaces the one in the static field.
	 */
	private void showEmpsUpdateDialog() {
		progressDialog = CustomProgressDialog.createDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading_msg_02));
		progressDialog.show();
	}

}
