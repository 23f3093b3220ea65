/*
 * Lets a user pick photos or a video, upload them, attach labels to each uploaded item, and then
 * save those labels to the server. The mediaType extra fixes which picker the footer image opens
 * and how upload results are read. Picked files come back through onActivityResult; pictures are
 * compressed on a worker thread, and all files are then posted by uploadImg. Each item the server
 * returns becomes a PictureTagModel appended to list, which the adapter mirrors. Label pickers
 * write back into list by position, and the upload button sends every item's labels through
 * saveTags, which posts an AddPictureEvent and closes the screen on success.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.PictureTagAdapter;
import cn.com.quarelor.ldbook.event.AddPictureEvent;
import cn.com.quarelor.ldbook.model.PictureTagModel;
import cn.com.quarelor.ldbook.model.StudentModel;
import cn.com.quarelor.ldbook.model.SubLabelModel;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.CustomProgressDialog;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import de.greenrobot.event.EventBus;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拍照上传和视频上传
 */
public class AddPictureActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept in a field because the worker thread started in onActivityResult reads it.
	 */
	private ArrayList<String> mSelectPaths;

	/**
	 * Extra key under which the image picker returns its selected paths.
	 */
	public static final String EXTRA_RESULT = "select_result";

	private CheckBox checkBox;
	private TextView add_label;
	private PictureTagAdapter adapter;
	private ListView listView;
	// 存放上传的图片
	private List<PictureTagModel> list = new ArrayList<PictureTagModel>();
	/**
	 * Defaults to 1 when the intent has no extra. onClick treats every value other than 1 as
	 * video, while the title, footer image and upload parsing handle only 1 and 2.
	 */
	private int mediaType;// 1 表示上传图片,2表示上传视频

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_video_01);

		setLeftButton();
		setRightButton();

		mediaType = getIntent().getIntExtra("mediaType", 1);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		add_label = (TextView) findViewById(R.id.add_label);
		adapter = new PictureTagAdapter(this);
		listView = (ListView) findViewById(R.id.listView);

		add_label.setOnClickListener(this);

		// The footer row reuses the item_picture layout with its checkbox, labels and tag area
		// hidden, leaving only the image, whose clicks onClick routes through R.id.image.
		View view = LayoutInflater.from(this).inflate(R.layout.item_picture,
				null);
		view.findViewById(R.id.checkbox).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.add_label).setVisibility(View.GONE);
		view.findViewById(R.id.detail_label).setVisibility(View.GONE);
		view.findViewById(R.id.tagLayout).setVisibility(View.INVISIBLE);
		SimpleDraweeView image = (SimpleDraweeView) view
				.findViewById(R.id.image);

		if (mediaType == 1) {
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(getResources().getString(R.string.add_picture));
			image.setImageURI("res:///2130838220");
		} else if (mediaType == 2) {
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(getResources().getString(R.string.add_video));
			image.setImageURI("res:///2130838236");
		}

		image.setOnClickListener(this);

		// On older Android versions a ListView footer has to be added before setAdapter is called,
		// so this order is kept.
		listView.addFooterView(view);
		listView.setAdapter(adapter);

		// Select-all sets the flag on every item in list and hands the whole list back to the
		// adapter; the add_label handler later reads these flags to build its positions string.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (PictureTagModel m : list) {
					m.setSelected(isChecked);
				}
				adapter.addAll(list);
			}
		});
	}

	public void setLeftButton() {
		ImageView left_btn = (ImageView) this.findViewById(R.id.btn_left);
		left_btn.setImageResource(R.drawable.back);
		left_btn.setOnClickListener(this);
	}

	/**
	 * Title-bar upload button; onClick routes its clicks to saveTags.
	 */
	public void setRightButton() {
		Button btn_right = (Button) this.findViewById(R.id.btn_right);
		btn_right.setTextColor(getResources().getColor(R.color.main_green));
		btn_right.setText(getResources().getString(R.string.upload));
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result is ignored.
		if (resultCode == RESULT_CANCELED)
			return;

		switch (requestCode) {

		// Compression does file I/O, so it runs on a plain thread, and uploadImg is posted back to
		// the UI thread afterwards. The progress dialog shown here is dismissed in uploadImg's
		// callbacks.
		case 3040://选择图片
			if (data != null) {

				showEmpsUpdateDialog(getResources().getString(
						R.string.uploading_pic));
				mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
				// Keyed by file name, so two compressed files with the same name keep only the
				// last one.
				final HashMap<String, File> fileMap = new HashMap<String, File>();
				new Thread() {
					@Override
					public void run() {
						for (String path : mSelectPaths) {
							if (!TextUtils.isEmpty(path)) {
								File tempFile = compressFile(path);
								// 压缩失败时跳过该图片
								if (tempFile != null) {
									fileMap.put(tempFile.getName(), tempFile);
								}
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								uploadImg(fileMap);
							}
						});
					}
				}.start();
			}

			break;
		case 3047://选择视频
			// The video picker returns a single path under "video". If that file does not exist,
			// no dialog appears and nothing is uploaded.
			String path = data.getStringExtra("video");

			Log.d("aaaaaaa", "path:" + path);

			File file = new File(path);
			HashMap<String, File> fileMap = new HashMap<String, File>();

			if (file.exists()) {
				showEmpsUpdateDialog(getResources().getString(R.string.uploading_video));
				fileMap.put(file.getName(), file);
				uploadImg(fileMap);
			}

			break;
		case 3044://选择标签
			// positions is a comma list such as "0,2,"; split drops the trailing empty token,
			// giving items 0 and 2, and the same picked labels are appended to each of them.
			String positions = data.getStringExtra("positions");
			String[] t = positions.split(",");
			@SuppressWarnings("unchecked")
			ArrayList<SubLabelModel> temList = (ArrayList<SubLabelModel>) data
					.getSerializableExtra("list");
			for (int i = 0; i < t.length; i++) {
				list.get(Integer.parseInt(t[i])).getLabelList().addAll(temList);
			}
			adapter.addAll(list);
			break;
		// Result of editing one item: its labels are replaced, not appended, with those of the
		// returned model at the given position (default 0).
		case 3045:
			int p = data.getIntExtra("position", 0);
			PictureTagModel m = (PictureTagModel) data
					.getSerializableExtra("model");
			list.get(p).getLabelList().clear();
			list.get(p).getLabelList().addAll(m.getLabelList());

			adapter.addAll(list);
			break;

		default:
			break;
		}
	}

	/**
	 * Files already under the temp picture directory are reused as they are. Others are scaled to
	 * fit within 720x1280 and written there as JPEG. Returns null when compression throws
	 * IOException, and the caller skips that path.
	 */
	private File compressFile(String path) {
		File tempFile = null;
		if (path.contains(FileUtil.getTempPicPath())) {
			tempFile = new File(path);
		} else {
			try {
				tempFile = new Compressor(this).setMaxWidth(720)
						.setMaxHeight(1280)
						.setDestinationDirectoryPath(FileUtil.getTempPicPath())
						.setCompressFormat(Bitmap.CompressFormat.JPEG)
						.compressToFile(new File(path));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tempFile;
	}

	// 保存图片的标签
	private void saveTags() {
		showEmpsUpdateDialog(getResources().getString(R.string.loading_msg_02));
		// One JSON object per item holds its picId plus seven strings, one per label type, each an
		// "id@name," list. For example, two student labels 5/a and 7/b give stuIdsAndNames
		// "5@a,7@b,".
		final JSONArray picList = new JSONArray();

		for (int i = 0; i < list.size(); i++) {

			// A JSONException drops only this item from picList.
			try {
				JSONObject object = new JSONObject();

				String stuIdsAndNames = "";
				String tagIdsAndNames = "";
				String msIdAndNames = "";
				String nlzbIdAndNames = "";
				String lcbIdAndNames = "";
				String jrdtIdAndNames = "";
				String faceJson = "";

				object.put("picId", list.get(i).getPicId());

				ArrayList<SubLabelModel> labelList = list.get(i).getLabelList();
				for (int j = 0; j < labelList.size(); j++) {

					SubLabelModel labelModel = labelList.get(j);

					// The label type is found by comparing typeName with localized strings, so a
					// label matching none of them is left out. label_06 labels, which uploadImg
					// creates from the server's tags, go to faceJson.
					if (getResources().getString(R.string.student).equals(
							labelModel.getTypeName())) {
						stuIdsAndNames += labelModel.getId() + "@"
								+ labelModel.getName() + ",";
					} else if (getResources()
							.getString(R.string.label_05).equals(
									labelModel.getTypeName())) {
						tagIdsAndNames += labelModel.getId() + "@"
								+ labelModel.getName() + ",";
					} else if (getResources()
							.getString(R.string.label_03).equals(
									labelModel.getTypeName())) {
						msIdAndNames += labelModel.getId() + "@"
								+ labelModel.getName() + ",";
					} else if (getResources()
							.getString(R.string.label_01).equals(
									labelModel.getTypeName())) {
						nlzbIdAndNames += labelModel.getId() + "@"
								+ labelModel.getName() + ",";
					} else if (getResources()
							.getString(R.string.label_02).equals(
									labelModel.getTypeName())) {
						lcbIdAndNames += labelModel.getId() + "@"
								+ labelModel.getName() + ",";
					} else if (getResources()
							.getString(R.string.label_04).equals(
									labelModel.getTypeName())) {
						jrdtIdAndNames += labelModel.getId() + "@"
								+ labelModel.getName() + ",";
					} else if (getResources().getString(R.string.label_06)
							.equals(labelModel.getTypeName())) {
						faceJson += labelModel.getId() + "@"
								+ labelModel.getName() + ",";
					}
				}
				object.put("stuIdsAndNames", stuIdsAndNames);
				object.put("tagIdsAndNames", tagIdsAndNames);
				object.put("msIdAndNames", msIdAndNames);
				object.put("nlzbIdAndNames", nlzbIdAndNames);
				object.put("lcbIdAndNames", lcbIdAndNames);
				object.put("jrdtIdAndNames", jrdtIdAndNames);
				object.put("faceJson", faceJson);

				picList.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		String url = Constant.API_URL() + "ls_saveTags.do";

		RequestParams params = new RequestParams();

		// The whole array is sent as the single "param" entry, with the JSON streamer enabled,
		// through the shared client's get call.
		params.setUseJsonStreamer(true);
		params.put("param", picList);

		MyApp.getInstance().getHttpClient()
				.get(this, url, params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						// The static dialog is dismissed on both the success and the failure
						// callback.
						dialog.dismiss();
						try {
							JSONObject error = response.getJSONObject("error");
							// errorID 0 means success: subscribers get an AddPictureEvent and the
							// screen closes. Any other ID shows the server's errorMessage and
							// keeps the screen open.
							if (error.getInt("errorID") == 0) {
								ToastUtil.showMessage(
										AddPictureActivity.this,
										getResources().getString(
												R.string.success_add));
								EventBus.getDefault().post(
										new AddPictureEvent());
								AddPictureActivity.this.finish();
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
							} else {
								ToastUtil.showMessage(AddPictureActivity.this,
										error.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showMessage(AddPictureActivity.this,
									getResources().getString(
											R.string.request_fail));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						dialog.dismiss();
						ToastUtil.showMessage(AddPictureActivity.this,
								getResources().getString(
										R.string.net_error_reload));
					}
				});

	}

	/**
	 * Static, so it holds the latest dialog from any instance. Each showEmpsUpdateDialog call
	 * replaces it, and the callbacks dismiss whichever dialog is current.
	 */
	public static CustomProgressDialog dialog = null;

	// 显示进度对话框
	private void showEmpsUpdateDialog(String message) {
		dialog = CustomProgressDialog.createDialog(this);
		dialog.setMessage(message);
		dialog.show();
	}

	// 上传图片或视频
	private void uploadImg(HashMap<String, File> fileMap) {
		// Posts the files as multipart field "pics" together with the teacher, class and school
		// ids of the current account.
		String url = Constant.API_URL() + "ls_upload.do";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("teacherId", MyApp.getInstance().getAccount().getUserid());
		map.put("classId", MyApp.getInstance().getAccount().getClassId());
		map.put("schoolId", MyApp.getInstance().getAccount().getSchoolId());

		OkHttpUtils.getInstance();
		((PostFormBuilder) OkHttpUtils.post()
				.url(url)).params(map).files("pics", fileMap).build()
				.connTimeOut(50000).readTimeOut(50000).writeTimeOut(50000)
				.execute(new MyJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject array) {
						super.onSuccess(array);
						try {
							JSONObject error = array.getJSONObject("error");
							if (error.getInt("errorID") == 0) {
								JSONArray result = array.getJSONArray("result");
								if (result.length() > 0) {
									for (int i = 0; i < result.length(); i++) {
										JSONObject object = result
												.getJSONObject(i);
										PictureTagModel model = new PictureTagModel();
										model.setPicId(object.getString("id"));

										// For pictures, src is the display URL. For video,
										// relatedId becomes the display URL and src the video URL.
										if (mediaType == 1) {
											model.setUrl(object
													.getString("src"));
										} else if (mediaType == 2) {
											model.setUrl(object
													.getString("relatedId"));
											model.setVideoUrl(object
													.getString("src"));
										}

										// Each server tag is stored twice: as a StudentModel, and
										// as a label of the label_06 type with type 1, so saveTags
										// later sends it back in faceJson.
										JSONArray tags = object
												.getJSONArray("tag");
										for (int j = 0; j < tags.length(); j++) {
											JSONObject tag = tags
													.getJSONObject(j);
											StudentModel studentModel = new StudentModel();
											studentModel.setStudentId(tag
													.getString("studentId"));
											studentModel.setStudentName(tag
													.getString("studentName"));
											model.getStudentList().add(
													studentModel);

											SubLabelModel subLabelModel = new SubLabelModel();
											subLabelModel.setId(tag
													.getString("studentId"));
											subLabelModel.setName(tag
													.getString("studentName"));
											subLabelModel
													.setTypeName(getResources()
															.getString(
																	R.string.label_06));
											subLabelModel.setType(1);

											model.getLabelList().add(
													subLabelModel);
										}
										// New items are appended after existing ones, and the list
										// then scrolls to the last item.
										list.add(model);
									}

									adapter.addAll(list);
									listView.smoothScrollToPosition(list.size() - 1);
								}
							} else {
								ToastUtil.showMessage(AddPictureActivity.this,
										error.getString("errorMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showMessage(AddPictureActivity.this,
									getResources().getString(
											R.string.request_fail));
						}
						// Reached after both the success branch and the error branch, including a
						// JSON parse failure.
						dialog.dismiss();
					}

					@Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
						dialog.dismiss();
						ToastUtil.showMessage(AddPictureActivity.this,
								getResources().getString(
										R.string.net_error_reload));
					}
				});

	}

	/**
	 * Opens the multi-image picker with the camera shown, up to 50 picks and select mode 1. The
	 * result comes back as request 3040.
	 */
	protected void doSelectMultiPhoto() {

		int DEFAULT_SELECTED_MODE = 1;
		boolean showCamera = true;
		final int REQUEST_IMAGE = 3040;
		// 最大图片选择数量
		int maxNum = 50;//一次最多只允许拍摄50张照片

		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		intent.putExtra("show_camera", showCamera);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", maxNum);
		// 选择模式
		intent.putExtra("select_count_mode", DEFAULT_SELECTED_MODE);
		startActivityForResult(intent, REQUEST_IMAGE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// 选择视频
	private void doSelectVideo() {
		// The result comes back as request 3047 and is handled in onActivityResult.
		final int REQUEST_IMAGE = 3047;
		Intent intent = new Intent(this, SelectVideoActivity.class);
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image://拍照

			if (mediaType == 1) {//拍照
				doSelectMultiPhoto();
			} else {
				doSelectVideo();
			}

			break;
		case R.id.add_label://添加标签

			// Builds a comma list of selected indices; for example, items 0 and 2 selected give
			// "0,2,". The 3044 handler reads a positions extra in this same format.
			String positions = "";

			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelected()) {
					positions += i + ",";
				}
			}

			if (TextUtils.isEmpty(positions)) {
				ToastUtil.showMessage(AddPictureActivity.this, getResources()
						.getString(R.string.toast_no_select_pic));
				return;
			}

			Intent intent = new Intent(this, SelectLabelActivity.class);
			intent.putExtra("positions", positions);
			startActivityForResult(intent, 3044);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.btn_left:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_right:
			// Saving needs at least one uploaded item in list.
			if (list.size() == 0) {
				ToastUtil.showMessage(AddPictureActivity.this, getResources()
						.getString(R.string.toast_no_select_pic));
				return;
			}
			saveTags();
			break;
		default:
			break;
		}
	}

}
