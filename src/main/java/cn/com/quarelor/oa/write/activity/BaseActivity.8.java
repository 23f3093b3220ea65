package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.office.OfficeModel;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.UploadDataUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.widget.EditSignView;
import cn.com.quarelor.word.widget.EditWidget;
import cn.com.quarelor.word.widget.MoveImageView;
import cn.com.quarelor.word.widget.RecordView;

import java.io.File;
import org.json.JSONObject;

/**
 * Abstract base for the document editing screens. It holds the form routing state, the top, side
 * and bottom bars, the comment editing widgets and the save and submit flow.
 */
public abstract class BaseActivity extends Activity implements
		CombineListener, View.OnClickListener, NativeComponentAddInterf,
		AttachListener, AttachDataListener {
	/**
	 * 是否正在保存
	 */
	protected boolean isHaveSaved = false;

	protected Dialog opendDialog;
	
	private TranslateAnimation popDownAnimation, popUpAnimation;

	protected OfficeModel officeModel;
	//表单--------------------------
	public String detailInfoJson;
	protected String fromType;
	protected String callHashId;
	protected String routeType;//路由类型
	protected String backNodeList;//可回退节点
	protected String isDoEnd;//是否是"结束"
	protected boolean isShowBatch;
	protected JSONObject trueJson;
	protected String trueform;
	protected boolean trueFormFlag;
	protected FileObject fileObj;
	protected boolean viewFlag;

	protected ReaderViewListener readerView;

	protected RecordView recordView;

	protected Handler handler;

	private EditWidget editText;
	private EditSignView editTextSign;

	protected TrueFormShape.EditRect editRect;
	//----------底部菜单实现
	protected RelativeLayout pagerBar;
	private LinearLayout slideBar;
	private FrameLayout processView; // 进度条
	//----------顶部菜单实现
	private LinearLayout topBar;// 顶部工具栏
	protected View currentButton;

	protected View officesContainer;

	// 用于记录当前文件所在文件夹
	protected String currentFolder;
	private Dialog saveDialog;

	/**
	 * Compared only with "1". A last step always goes to selecting the next handler.
	 */
	private String lastStep; // 是否最后一步
	private PopupWindow mobilePopupWindow;

	private MoveImageView picImageView;

	protected String[] personalComments;

	private Dialog picPickDialog;

	private TextView button3;

	private boolean needFinishForce;
	
	private void showSignDialog(final int x, final int y, final int mWidth, final int height,
			final float[] orginXY, String text, boolean restoreFlag) {

		// A zero by zero area has nothing to sign into, so no dialog opens.
		if (mWidth == 0 && height == 0)
			return;

		// No comment can be started while the recording view is visible.
		if(recordView != null && recordView.getVisibility() == View.VISIBLE){
			Toast.makeText(BaseActivity.this, R.string.oa_recording+",请先关闭录音", Toast.LENGTH_SHORT)
			.show();
		}else{
			SignEditWindow ew = new SignEditWindow(BaseActivity.this, text, personalComments, restoreFlag);
			
			ew.create(new SignEditWindow.SignCallBack() {

				@Override
				public void cancel() {
				}

				@Override
				public void callBack(String text, int flag) {
					int width = mWidth;
					float signSignHeight = 16 * MyApplication.getPointF().x / 1024;
					float signSize = 0;
					// Modes 9 and 10 take the width saved for the current tool, or 18 if none is
					// saved. Other modes scale the tool text size by screen width over 1024. For
					// example, size 20 on a 2048 wide screen gives 40.
					if(fileObj.getMode() == 9 || fileObj.getMode() == 10) {
						if(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName()+"_width"))) {
							signSize = 18;
						} else {
							signSize = Float.parseFloat(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName()+"_width"));
						}
					} else {
						signSize = ToolBox.getInstance().getTextSize() * MyApplication.getPointF().x / 1024;
					}
					// The edit box is the scaled area plus 15dp of padding on every side. For
					// example, width 100 at scale 1.5 with 30px padding gives 150 + 60 = 210.
					int paddingb = DisplayUtil.convertDIP2PX(15);
					editText.setRect(x - paddingb, y - paddingb, (int) (width * readerView.getScale()) + paddingb * 2, (int) (height * readerView.getScale()) + paddingb * 2);
					// The tag keeps the unscaled page origin so the text can be placed back on the
					// page.
					editText.setTag(orginXY);
					editText.setVisibility(View.VISIBLE);
					editText.getEditText().setText(text);
					// The signature tag is the unscaled bottom-right corner of the area.
					editTextSign.setTag(new float[]{(orginXY[0] + width), (orginXY[1] + height)});
					// Modes 2 and 6 show no signature line.
					editTextSign.setVisibility(fileObj.getMode() == 2 || fileObj.getMode() == 6 ? View.GONE : View.VISIBLE);
					editTextSign
					.setTextSize(DisplayUtil.convertPX2DIP((int)(signSize)) * readerView.getScale());

					// Text date 0 and 1 pick their own formats. Any other value uses the format
					// with seconds.
					if(ToolBox.getInstance().getTextDate() == 0) {
						commentTime = DisplayUtil.getCommentCurrentDate();
					} else if (ToolBox.getInstance().getTextDate() == 1) {
						commentTime = DisplayUtil.getCurrentDate();
					} else {
						commentTime = DisplayUtil.getCurrentDateSecond();
					}
					
					// Name and time are split by a newline when APP_NAME contains "市委", and by a
					// space otherwise.
					editTextSign.setText(getCommentName() + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " ")
							+  commentTime + " ");
					// The signature is anchored at the right edge, below the taller of the area
					// and the sign size, in screen coordinates.
					editTextSign.initLocation((int)(x + width * readerView.getScale()), (int)(y + Math.max(height, signSize) * readerView.getScale()), false);

					// combine() is posted 200 ms later, after the edit views above have been set.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							combine();
						}
					}, 200);
				}
			}).show();
		}
	}

	/**
	 * 显示移动图片的视图
	 * 
	 * @param moveImage
	 */
	@Override
	public void showMoveView(MoveImage moveImage) {
		picImageView.setVisibility(View.VISIBLE);
		picImageView.initLocation(moveImage);

	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Modes 9 and 10 leave on back without the save below.
			if(fileObj.getMode() == 9 || fileObj.getMode() == 10) {
				return super.onKeyDown(keyCode, event);
			}
			//标记已保存
			isHaveSaved = true;
			//批注或印章时全屏保存时不会重复保存
			if (null != saveDialog && saveDialog.isShowing()) {
				return true;
			}
			// Not cancelable, so the user cannot dismiss it while the pages are being written.
			saveDialog = new TwDialogBuilder(this)
					.setTitle(R.string.word_to_save)
					.setMessage(R.string.word_saving).setRotate()
					.setCancelable(false).create();
			saveDialog.show();
			AsyncTask<Object, Void, Object> asyncTask = new AsyncTask<Object, Void, Object>() {

				@Override
				protected Object doInBackground(Object... params) {

					// All pages are written off the UI thread, under the current folder and hash
					// id.
					trueManager.saveAllPage(currentFolder,
							getHashId());
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					if (saveDialog.isShowing()) {
						saveDialog.dismiss();
					}
					// Mode 4 skips onBack, so the shared true-form flag is not reset there.
					if(fileObj.getMode() != 4){
						onBack();
					}
					BaseActivity.this.finish();

				};
			};
			asyncTask.execute();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears the shared true-form flag on ToolBox before the activity closes.
	 */
	protected void onBack() {
		ToolBox.getInstance().setTrueFormFlag(false);
	}

	/**
	 * 主要是在手写和表单模式下返回
	 * 
	 * @return
	 */
	protected boolean filterBack() {
		if (null != processView && processView.getVisibility() == View.VISIBLE) {
			processView.setVisibility(View.GONE);
			return true;
		}
		if (currentButton != null
				&& (R.id.edit_keyboard == currentButton.getId() || R.id.edit_hand_write == currentButton
				.getId()) && editRect != null) {
			findViewById(R.id.read).performClick();
			return true;
		}
		return false;
	}

	protected TrueManager trueManager;
	private String commentTime;

	/**
	 * layout由顶部和底部栏构成
	 */
	@Override
	public void showBar() {
		// 点击的时候判断底部菜单是否展示，展示就隐藏
		if (mobilePopupWindow.isShowing()) {
			mobilePopupWindow.dismiss();
		}
		// 底部栏通过动画展示
		if (viewFlag && (officeModel == null || officeModel.getFiles().isEmpty())) {

			if (pagerBar.getVisibility() == View.GONE) {
				pagerBar.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.word_push_up_in));
				pagerBar.setVisibility(View.VISIBLE);
			} else {
				pagerBar.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.word_push_up_out));
				pagerBar.setVisibility(View.GONE);
			}

		} else {

			ToolBox.getInstance().getShapeCache(getHashId())
					.getAttachs();
			// 顶部栏通过动画展示
			if (slideBar.getVisibility() == View.GONE) {

				// Both animations are built once. They keep the top bar position read at that
				// time.
				if (popDownAnimation == null) {
					popDownAnimation = new TranslateAnimation(0, 0, -100,
							topBar.getTop());
					popDownAnimation.setDuration(500);
				}
				if (officeModel != null && !officeModel.getFiles().isEmpty()) {
					officesContainer.setAnimation(AnimationUtils.loadAnimation(
							this, R.anim.word_push_up_in));
					officesContainer.setVisibility(View.VISIBLE);
				}

				topBar.startAnimation(popDownAnimation);
				topBar.setVisibility(View.VISIBLE);

				// With the zoom edit button current, the bottom bar stays hidden.
				if (currentButton.getId() != R.id.zoom_edit
						&& (officeModel == null || officeModel.getFiles().isEmpty())) {
					pagerBar.setAnimation(AnimationUtils.loadAnimation(this,
							R.anim.word_push_up_in));
					pagerBar.setVisibility(View.VISIBLE);
				}

				slideBar.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.oa_push_left_in));
				slideBar.setVisibility(View.VISIBLE);

			} else {
				if (popUpAnimation == null) {
					popUpAnimation = new TranslateAnimation(0, 0, topBar
							.getTop(), -100);
					popUpAnimation.setDuration(500);
				}
				if (officesContainer.getVisibility() == View.VISIBLE) {
					officesContainer.setAnimation(AnimationUtils.loadAnimation(
							this, R.anim.word_push_up_out));
					officesContainer.setVisibility(View.GONE);
				}

				topBar.startAnimation(popUpAnimation);
				// INVISIBLE keeps the top bar's space in the layout, while the side bar is removed
				// with GONE.
				topBar.setVisibility(View.INVISIBLE);
				if (officeModel == null || officeModel.getFiles().isEmpty()) {
					if (currentButton.getId() != R.id.zoom_edit) {
						pagerBar.setAnimation(AnimationUtils.loadAnimation(
								this, R.anim.word_push_up_out));
						pagerBar.setVisibility(View.GONE);
					} else {
						// In zoom edit the bar is hidden without an animation.
						pagerBar.setVisibility(View.GONE);
					}
				}

				slideBar.setAnimation(AnimationUtils.loadAnimation(this,
						R.anim.oa_push_right_out));
				slideBar.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * 提交
	 */
	private void toSubmit() {
		checkInput();
		
		// An empty isMaster counts as "", which matches neither branch below and ends in the error
		// toast.
		String isMaster = TextUtils.isEmpty((CharSequence)MyApplication.getCurrentHandler(callHashId).get("isMaster")) ? "" :
				((String)MyApplication.getCurrentHandler(callHashId).get("isMaster")).trim();
		//结束或者是主办不需要选择人员
		if(("0".equals(isMaster) && (!"1".equals(lastStep) || "1".equals(isDoEnd))) && !isShowBatch) {

			postUploadInfo(true);
			
		} else if("1".equals(isMaster) || ("1".equals(lastStep) || isShowBatch)){
			// A master handler, the last step, or batch handling goes to picking the next handler.
			needFinishForce = false;
			// 跳转到选择下一步处理人
			Intent intent = new Intent(BaseActivity.this,SelectPersonActivity.class);
			// 将detailInfoJson写入临时文件
			cn.com.quarelor.oa.tools.FileUtil.saveTempTrueFile(detailInfoJson);
			intent.putExtra("fileobj", fileObj);
			
			intent.putExtra("fromType", fromType);
			
			intent.putExtra("hashId", callHashId);
			
			intent.putExtra("trueFormFlag", trueFormFlag);

			intent.putExtra("hashCode", getHashId());
			
			intent.putExtra("isShowBatch",isShowBatch);//判断是否为手持批量处理
			
			intent.putExtra("routeType", routeType);
			
			if(!TextUtils.isEmpty("backNodeList")) {
				intent.putExtra("backNodeList", backNodeList);
			}
			
			intent.putExtra("isDoEnd", isDoEnd);
			
			// The next screen reads these static fields. trueform is set only outside form mode,
			// and trueJson is always set.
			if(!trueFormFlag) {
				C.trueform = trueform;
			}
			
			C.trueJson = trueJson;
			startActivity(intent);
			
			// 取消选择状态
			button3.setSelected(false);
		} else {
			
			LogUtil.showToast(getString(R.string.oa_value_error));
			
			// 取消选择状态
			button3.setSelected(false);
		}

	}

	/**
	 * 子类重写该方法然后调用,按照原有功能进行关闭和保存
	 */
	protected void saveTrue() {

	}
	
	private void toolBarPic() {
		if (null == picPickDialog) {
			picPickDialog = new TwDialogBuilder(this)
					.setTitle(R.string.word_add_pic)
					.setItems(
							new String[] { getString(R.string.word_albrum),
									getString(R.string.oa_camera) },
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									if (which == 0) {
										doPickPhotoFromGallery();
									} else {
										doTakePhoto();
									}
								}
							}).create();
		}
		picPickDialog.show();
	}
	
	/**
	 * 上传信息
	 */
	private void uploadData(String postUrl) {
		// A missing folder id is replaced by the current time in milliseconds, so the upload has a
		// folder to name.
		if(TextUtils.isEmpty(fileObj.getFolderId())) {
			fileObj.setFolderId(String.valueOf(System.currentTimeMillis()));
		}
		UploadDataUtil.uploadData(BaseActivity.this, postUrl, fileObj, false, getRequestUploadOtherJson(), new UploadDataUtil.UploadListener() {
			
			@Override
			public void uploadFinish(String message) {
				opendDialog.dismiss();
				if("ok".equals(message)) {
					// After "ok", the local folder and its ".true" file are removed.
					if (fileObj.getFolderId() != null) {
						FileUtil
								.deleteFile(new File(TrueManager
										.getBasePath(), fileObj
										.getFolderId())
										.getAbsolutePath());
						FileUtil
								.deleteFile(new File(TrueManager
										.getBasePath(), fileObj
										.getFolderId()
										+ ".true")
										.getAbsolutePath());
					}
					// 刷新列表
					if (MyApplication.exit()) {
						// 刷新待办列表
						Intent intent1 = new Intent(
								"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
						sendBroadcast(intent1);
						// 刷新办理列表
						Intent intent2 = new Intent(
								"cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
						LocalBroadcastManager.getInstance(BaseActivity.this)
								.sendBroadcast(intent2);

					}

					LogUtil.showToast(getString(R.string.oa_submit_success_tip));

				} else if("exist".equals(message)) {
					LogUtil.showToast(getString(R.string.oa_daily_exist));
				} else {
					LogUtil.showToast(getString(R.string.oa_submit_fail));
				}
			}

			@Override
			public void uploadBegin() {
				opendDialog.show();
			}
		}, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
	}
	
	private void toPostMedia() {
		// The callbacks switch to the UI thread before touching the dialog and button.
		UploadDataUtil.uploadMedia(this, ApiUtil.getInstance().UPLOAD_MEDIA(), (String)MyApplication.getCurrentHandler(callHashId).get("instanceId"), new UploadDataUtil.UploadListener() {
			
			@Override
			public void uploadFinish(final String message) {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						opendDialog.dismiss();
						// A non-empty result means the media went up. The form data follows with
						// false, so the media are not sent again.
						if(!TextUtils.isEmpty(message)) {
							postUploadInfo(false);
						} else {
							button3.setSelected(false);
							Utils.showToast("附件上传失败！", getActivity());
						}
					}
				});
				
			}
			
			@Override
			public void uploadBegin() {
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						opendDialog.show();
					}
				});
				
			}
		});
	}
	
	private void postUploadInfo(boolean isMediaUpload) {
		button3.setSelected(true);
		// Media are uploaded first only when some exist and the caller asked for it.
		if(ToolBox.getInstance().getMedias() != null && ToolBox.getInstance().getMedias().size() > 0 && isMediaUpload) {
			toPostMedia();
		} else {
			// "extend" = "1" picks the extended save URL. An ending step overrides both with the
			// end URL.
			String url = (MyApplication.getCurrentHandler(callHashId).containsKey("extend") && "1".equals(MyApplication.getCurrentHandler(callHashId).get("extend"))) ? 
					ApiUtil.getInstance().EXTEND_SAVE_ELEMENT_URL() : ApiUtil.getInstance().SAVE_ELEMENT_URL();
			if("1".equals(isDoEnd)) {
				url = ApiUtil.getInstance().END_ELEMENT_URL();
			}
			UploadDataUtil.uploadData(BaseActivity.this, url, fileObj, true, getRequestUploadJson(null, 0), new UploadDataUtil.UploadListener() {
				
				@Override
				public void uploadFinish(String message) {
					button3.setSelected(false);
					opendDialog.dismiss();
					if("success".equals(message)) {
						LogUtil.showToast(getString(R.string.oa_submit_success_tip));
						// Meeting submissions open the local meeting list page and keep the local
						// files.
						if ("meet".equals(fromType)) {
							String url = "file:///android_asset/www/mr-djlist.html";
							Intent intent = new Intent(BaseActivity.this, WebActivity.class);
							intent.putExtra("urladdress", url);
							intent.putExtra("title", "会议管理");
							startActivity(intent);
						} else {
							FileUtil.deleteFile(new File(TrueManager.getBasePath(),
									fileObj.getFolderId()).getAbsolutePath());
							FileUtil
									.deleteFile(new File(TrueManager
											.getBasePath(), fileObj
											.getFolderId()
											+ ".true")
											.getAbsolutePath());

							// 刷新列表
							if (MyApplication.exit()) {
								// 刷新待办列表
								Intent intent1 = new Intent(
										"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
								sendBroadcast(intent1);
								// 刷新办理列表
								Intent intent2 = new Intent(
										"cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
								LocalBroadcastManager.getInstance(
										BaseActivity.this).sendBroadcast(intent2);
							} else {
								WordTool.switchToWordPad(BaseActivity.this,
										MyApplication.getParentBundle());
								BaseActivity.this.overridePendingTransition(
										R.anim.oa_slide_up_in,
										R.anim.oa_slide_down_out);
							}
						}
                    } else if ("repeat".equals(message)) {
						// 刷新待办 列表
						Intent intent1 = new Intent(
								"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
						sendBroadcast(intent1);
						// 刷新办理列表
						Intent intent2 = new Intent(
								"cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
						LocalBroadcastManager.getInstance(BaseActivity.this)
								.sendBroadcast(intent2);
						LogUtil.showToast(getString(R.string.oa_refersh_handle_list));

					} else if ("over".equals(message)) {
						// 刷新待办 列表
						Intent intent1 = new Intent(
								"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
						sendBroadcast(intent1);
						// 刷新办理列表
						Intent intent2 = new Intent(
								"cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST");
						LocalBroadcastManager.getInstance(BaseActivity.this)
								.sendBroadcast(intent2);

						LogUtil.showToast(getString(R.string.oa_refersh_handle_list));

					} else {
						LogUtil.showToast(getString(R.string.oa_send_fail));
					}
				}

				@Override
				public void uploadBegin() {
					opendDialog.show();
				}
			}, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
		}
	}
}
