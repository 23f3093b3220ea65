package cn.com.quarelor.oa.write.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.TextTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.view.BigerView;
import cn.com.quarelor.word.view.MagnifiterViewGroup;
import cn.com.quarelor.word.widget.EditSignView;
import cn.com.quarelor.word.widget.EditWidget;
import cn.com.quarelor.word.widget.MoveImageView;
import java.io.IOException;

/**
 * Shared base for the document screens: switches the reader between viewing, drawing, form, zoom
 * and sign modes from the toolbar buttons, and commits the floating text or image editor to the
 * page.
 */
public abstract class BaseActivity extends Activity implements
		CombineListener, View.OnClickListener, NativeComponentAddInterf,
		AttachListener, AttachDataListener {

	protected View currentButton;
	private boolean earsed;
	protected ReaderViewListener readerView;
	private FrameLayout moveView;
	private LinearLayout bigView;
	protected BigerView biggerView;
	protected MagnifiterViewGroup magnifiterViewGroup;
	private EditWidget editText;
	private EditSignView editTextSign;
	private MoveImageView picImageView;
	protected RelativeLayout pagerBar;
	private boolean showSignFlag = false;
	private TextView buttonMove;
	private Dialog saveDialog;
	private Dialog pickDialog;
	private Dialog pickDialogBig;
	private Dialog textPickDialog;
	private Dialog picPickDialog;
	private Dialog earsePickDialog;
	private Dialog deletePageDialog;
	protected Dialog opendDialog;
	protected Dialog downLoadDialog;
	private Dialog delFavDialog;
	private Dialog attacListdialog;
	private PopupWindow mobilePopupWindow;
	protected PopupWindow recordMoreWindow;
	private ListView commentsWindow;
	private String commentTime;
	protected TrueFormShape.EditRect editRect;
	private ImageView selectBtn;
	protected FileObject fileObj;// 文件对象

	/**
	 * Dismisses every dialog and popup and drops the reference, so a later null check treats each
	 * one as absent and builds it again.
	 */
	private void clearDialogs() {
		if (saveDialog != null) {
			saveDialog.dismiss();
			saveDialog = null;
		}
		if (pickDialog != null) {
			pickDialog.dismiss();
			pickDialog = null;
		}
		if (pickDialogBig != null) {
			pickDialogBig.dismiss();
			pickDialogBig = null;
		}
		if (textPickDialog != null) {
			textPickDialog.dismiss();
			textPickDialog = null;
		}
		if (picPickDialog != null) {
			picPickDialog.dismiss();
			picPickDialog = null;
		}
		if (earsePickDialog != null) {
			earsePickDialog.dismiss();
			earsePickDialog = null;
		}
		if (deletePageDialog != null) {
			deletePageDialog.dismiss();
			deletePageDialog = null;
		}
		if (opendDialog != null) {
			opendDialog.dismiss();
			opendDialog = null;
		}
		if (downLoadDialog != null) {
			downLoadDialog.dismiss();
			downLoadDialog = null;
		}
		if (delFavDialog != null) {
			delFavDialog.dismiss();
			delFavDialog = null;
		}
		if (attacListdialog != null) {
			attacListdialog.dismiss();
			attacListdialog = null;
		}
		if (mobilePopupWindow != null) {
			mobilePopupWindow.dismiss();
			mobilePopupWindow = null;
		}
		if (recordMoreWindow != null) {
			recordMoreWindow.dismiss();
			recordMoreWindow = null;
		}
	}

	/**
	 * True while the text editor or the image overlay is open and not yet committed to the page.
	 */
	@Override
	public boolean isShowing() {
		return editText.getVisibility() == View.VISIBLE
				|| picImageView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Commits whatever floating editor is open to the page. Returns true only when something was
	 * actually drawn; hidden, empty or image-less editors are closed and give false.
	 */
	@Override
	public boolean combine() {
		if (readerView == null) {
			return false;
		}

		hideSoft(editText.getEditText());
		// 清除添加的评论列表
		if (commentsWindow != null) {
			moveView.removeView(commentsWindow);
			commentsWindow = null;
		}

		if (editText.getVisibility() == View.VISIBLE) {
			try {
				LogsUtil.saveLog(this.getString(R.string.oa_keyboard_input)
						+ editText.getEditText().getText().toString().trim());
			} catch (IOException e) {
				e.printStackTrace();
			}
			editText.setVisibility(View.GONE);
			editTextSign.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getApplication()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// Text that is empty after trimming and removing newlines is discarded instead of
			// drawn.
			if (!TextUtils.isEmpty(editText.getEditText().getText().toString()
					.trim())
					&& !TextUtils.isEmpty(editText.getEditText().getText()
							.toString().trim().replaceAll("\n", ""))) {
				boolean bold = false;
				if (editText.getEditText().getTypeface() != null
						&& editText.getEditText().getPaint().isFakeBoldText()) {
					bold = true;
				} else {
					bold = false;
				}

				float[] xy = (float[]) editText.getTag();// 获取tag旧的xy坐标
				float[] sign = (float[]) editTextSign.getTag();
				TextTool textTool = (TextTool) ToolBox.getInstance()
						.getCurrentTool();
				// Size is converted from screen pixels to page units: subtract the 20dp editor
				// padding, then divide by the reader scale. At density 2 and scale 2, a 500px wide
				// editor gives (500 - 40) / 2 = 230.
				MoveText moveText = TextTool
						.setText(
								editText.getEditText().getText().toString(),
								(int) xy[0],
								(int) xy[1],
								bold,
								(int) ((editText.getEditText().getWidth() - DisplayUtil
										.convertDIP2PX(20)) / readerView
										.getScale()),
								(int) ((editText.getEditText().getHeight() - DisplayUtil
										.convertDIP2PX(20)) / readerView
										.getScale()),
								fileObj.getMode() != 2 && fileObj.getMode() != 6 ? editTextSign
										.getText().toString() : "",
								commentTime,
								editTextSign.isHasDraged() ? (int) sign[0] : 0,
								editTextSign.isHasDraged() ? (int) sign[1] : 0);
				// A zero width would leave the text box with no size, so it gets a 10dp minimum.
				if (moveText.getWidth() < 1) {
					moveText.setWidth(DisplayUtil.convertDIP2PX(10));
				}
				// Copies the shared drawing rectangle, so later edits to ToolBox.drawRectf do not
				// move this text.
				moveText.setCurrentRect(new RectF(ToolBox.drawRectf));

				readerView.drawText(moveText);
				return true;
			}
		} else if (picImageView != null
				&& picImageView.getVisibility() == View.VISIBLE) {
			picImageView.setVisibility(View.GONE);
			if (picImageView.getBitmap() != null) {
				readerView.drawImage(picImageView.getMoveImage());
				return true;
			}
		}

		return false;
	}

	@Override
	public void editChange(int left, int top, int right, int bottom) {
	}

	private void showShapeItem() {
		new TwDialogBuilder(this).setItems(
				getResources().getStringArray(R.array.array_shape),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						findViewById(R.id.undo)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.redo)
								.setVisibility(View.VISIBLE);

						// "which" is the 0-based list index; the tool's modes start at 1. The
						// dialog cannot be cancelled, so a shape must be picked.
						readerView.changeViewModel(C.Mode.Drawing);
						ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
						ToolBox.getInstance().setMode(which + 1);
					}
				}).setCancelable(false).create().show();
	}

	@Override
	public void onClick(View v) {
		// Buttons do nothing until a document with at least one page is loaded.
		if (readerView == null || readerView.getAdapter() == null
				|| readerView.getAdapter().getCount() == 0) {
			return;
		}

		if (v.getId() == R.id.input_voice) {
			// On API 23 and up, voice input without the audio permission only asks for it (request
			// code 1004) and returns, so the tap must be repeated once it is granted.
			if (Build.VERSION.SDK_INT >= 23) {
				String[] mPermissionList = new String[] { Manifest.permission.RECORD_AUDIO };
				for (String permission : mPermissionList) {
					if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(mPermissionList, 1004);
						return;
					}
				}
			}
		}

		// Normal and zoom editing stay blocked while checkForms reports unfilled form input.
		if (R.id.normal_edit == v.getId()
				|| R.id.zoom_edit == v.getId()) {
			String msgUpload = checkForms();
			if (!TextUtils.isEmpty(msgUpload)) {
				LogUtil.showToast(String.format(
						getString(R.string.oa_edit_input), msgUpload));
				return;
			}
		}

		if (mobilePopupWindow.isShowing()) {
			mobilePopupWindow.dismiss();
		}

		// 签批
		if (v.getId() == R.id.showSign
				&& currentButton.getId() == v.getId()) {
			findViewById(R.id.read)
					.performClick();
			return;
		}

		// Tapping the active mode again changes nothing, except that shape reopens its picker. The
		// attach buttons are one-off actions and never become currentButton, so they always pass
		// through.
		if (currentButton.getId() == v.getId()
				&& v.getId() != R.id.attach_pic_edit
				&& v.getId() != R.id.attach_voice_edit
				&& v.getId() != R.id.attach_video_edit
				&& !buttonMove.isSelected()) {
			if (R.id.shape == v.getId()) {
				showShapeItem();
			}
			return;
		}

		dismissEditWindow();
		dismissPasteWindow();

		if (buttonMove.isSelected()) {
			buttonMove.setSelected(false);
		}

		// Erasing is redrawn in full once, when the user leaves the eraser.
		if (earsed) {
			readerView.refreshAll();
			earsed = false;
		}

		if (selectBtn.isSelected()) {
			selectBtn.setSelected(false);
		}

		// Leaving handwriting or keyboard form editing first saves the pending form rectangle,
		// before the mode changes.
		if (currentButton != v
				&& (currentButton.getId() == R.id.edit_hand_write ||
						currentButton.getId() == R.id.edit_keyboard)
				&& editRect != null && biggerView != null) {
			int top = readerView.getMtop();
			// 处理手写
			readerView.handleShape(editRect, null, biggerView, top,
					getRealName(), getProcessId());
			editRect = null;
		}

		// Mode buttons are cast to Button to recolor them, so every view that can become
		// currentButton must be a Button.
		if (v.getId() != R.id.attach_pic_edit
				&& v.getId() != R.id.attach_voice_edit
				&& v.getId() != R.id.attach_video_edit
				&& currentButton != v) {
			v.setSelected(true);
			((Button) v).setTextColor(Color.parseColor("#1E90FF"));
			currentButton.setSelected(false);
			((Button) currentButton).setTextColor(Color.BLACK);
			currentButton = v;
		}

		// Runs after the mode switch so any open text or image is committed before the new tool
		// takes over.
		combine();
		if (editText.getVisibility() == View.VISIBLE) {
			editText.setVisibility(View.GONE);
		}
		if (editTextSign.getVisibility() == View.VISIBLE) {
			editTextSign.setVisibility(View.GONE);
		}
		// The page bar is hidden only in zoom mode; every other mode brings it back.
		if (currentButton.getId() != R.id.zoom_edit
				&& pagerBar.getVisibility() == View.GONE) {
			pagerBar.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.word_push_up_in));
			pagerBar.setVisibility(View.VISIBLE);
		}
		if (bigView.getVisibility() == View.VISIBLE) {
			bigView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.word_push_up_out));
			bigView.setVisibility(View.GONE);
		}

		ToolBox.getInstance().setShowSignFlag(false);
		showSignFlag = false;
		setTab(v.getId());

		if (v.getId() == R.id.read) {
			removeCheck(0);

			if (findViewById(R.id.read)
					.getVisibility() == View.VISIBLE) {
				// Forms have no undo or redo, so both buttons are hidden.
				if (readerView.isFormFlag()) {
					findViewById(R.id.undo).setVisibility(View.GONE);
					findViewById(R.id.redo).setVisibility(View.GONE);
				} else {
					findViewById(R.id.undo).setVisibility(View.VISIBLE);
					findViewById(R.id.redo).setVisibility(View.VISIBLE);
				}
			}

			readerView.changeViewModel(C.Mode.Viewing);
			// The rectangle tool is not kept in viewing mode; it falls back to the line tool.
			if (ToolBox.ToolName.RECT == ToolBox.getInstance()
					.getCurrentTool().getName()) {
				ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
			}
		} else if (v.getId() == R.id.normal_edit) {
			findViewById(R.id.undo).setVisibility(View.VISIBLE);
			findViewById(R.id.redo).setVisibility(View.VISIBLE);

			readerView.changeViewModel(C.Mode.Drawing);
			ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
		} else if (v.getId() == R.id.shape) {
			showShapeItem();
		} else if (v.getId() == R.id.showSign) {
			showSignFlag = true;
			readerView.changeViewModel(C.Mode.Viewing);

			ToolBox.getInstance().setShowSignFlag(true);
		} else if (v.getId() == R.id.zoom_edit) {
			findViewById(R.id.undo).setVisibility(View.GONE);
			findViewById(R.id.redo).setVisibility(View.GONE);

			readerView.changeViewModel(C.Mode.Big);
			magnifiterViewGroup.setShapesHistory(readerView.getCurrentShapes());
			magnifiterViewGroup.setImageViewVisible();
			ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);

			bigView.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.word_push_up_in));
			bigView.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.input_edit
				|| v.getId() == R.id.input_voice) {
			findViewById(R.id.undo).setVisibility(View.VISIBLE);
			findViewById(R.id.redo).setVisibility(View.VISIBLE);

			readerView.changeViewModel(C.Mode.Drawing);
			ToolBox.getInstance().changeTool(ToolBox.ToolName.TEXT);
		} else if (v.getId() == R.id.form_edit
				|| v.getId() == R.id.edit_hand_write
				|| v.getId() == R.id.edit_keyboard) {
			if (readerView.isFormFlag()) {
				findViewById(R.id.undo)
						.setVisibility(View.GONE);
				findViewById(R.id.redo)
						.setVisibility(View.GONE);

				readerView.findForm();
			} else {
				findViewById(R.id.undo).setVisibility(View.VISIBLE);
				findViewById(R.id.redo).setVisibility(View.VISIBLE);
			}
			readerView.changeViewModel(v.getId() == R.id.edit_keyboard ? C.Mode.KEYBOARD_EDIT
					: C.Mode.FORM_EDIT);
		} else if (v.getId() == R.id.earse) {
			earsed = true;
			readerView.changeViewModel(C.Mode.Drawing);
			ToolBox.getInstance().changeTool(ToolBox.ToolName.ERASER);
		} else if (v.getId() == R.id.attach_pic_edit) {
			toolBarPic();
		} else if (v.getId() == R.id.attach_voice_edit) {
			takeRecord();
		} else if (v.getId() == R.id.attach_video_edit) {
			takeVideo();
		}
	}

	@Override
	public void setTextSize(float size) {
		// Font size scales with screen width against a 1024px base: stored size 20 on a 2048px
		// wide screen gives 40px, then multiplied by the reader scale. Modes 9 and 10 use the
		// passed size instead of the stored one.
		float msize = ToolBox.getInstance().getTextSize()
				* MyApplication.getPointF().x / 1024f;
		if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
			msize = MyApplication.getPointF().x * size / 1024f;
		}

		editText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX,
				msize * readerView.getScale());
		editTextSign.setTextSize(DisplayUtil.convertPX2DIP((int) size)
				* readerView.getScale());

		ToolBox.getInstance().getTextPaint().setTextSize(size);
		ToolBox.getInstance().getTextPaint().setStrokeWidth(size);

		// 保存
		DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool().getName()
				+ "_width", "" + size);
	}

	@Override
	public void setTextColor(int color) {
		editText.getEditText().setTextColor(color);

		ToolBox.getInstance().getTextPaint().setColor(color);

		// 保存
		DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool().getName()
				+ "_color", "" + color);
	}

	@Override
	public void setTextBold(boolean flag) {
		if (flag) {
			editText.getEditText().getPaint().setFakeBoldText(true);
			ToolBox.getInstance().getTextPaint().setFakeBoldText(true);
		} else {
			editText.getEditText().getPaint().setFakeBoldText(false);
			ToolBox.getInstance().getTextPaint().setFakeBoldText(false);
		}

		// 保存
		DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool().getName()
				+ "_bold", String.valueOf(flag));
	}
}
