/*
 * Shows the notes and folders whose parent id arrives as the "mid" extra, in a grid whose items
 * can be reordered by dragging. A mode kept in currentModel decides what a tap does: in mode 0 it
 * opens the item, in mode 1 it renames it, and in mode 2 it toggles the item's check mark for
 * deletion. The bottom buttons call btnChange to switch modes and swap the visible controls.
 * button1 opens a popup whose entries call showEditDialog to create a note file (flag 1) or a
 * folder (flag 0). The name dialogs share the inputView field set by modifyNameDialog. A drag sets
 * change, and changeIndex writes the grid's positions back when the user leaves by Back or the
 * left title button.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.NoteGridAdapter;
import cn.com.quarelor.ldbook.model.NoteFilePojo;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.oalibrary.widgets.DynamicGridView;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

/**
 * 笔记文件列表
 * 
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * A new window is built on each tap of button1, and ButtonOnClickListener dismisses whichever
	 * one this field holds at that moment.
	 */
	private PopupWindow popupWindow;
	private View popupWindowView;
	private DynamicGridView gridView;
	// 一个int保存状态就行了
	private int currentModel;
	private ImageView btn1;
	private ImageView btn2;
	private ImageView btn3;
	private TextView delBtn;
	private TextView finishBtn;
	private NoteGridAdapter adapter;
	/**
	 * Parent id of the listed items, read from the "mid" extra with 0 when absent; it is cast to
	 * int both for the query and for createFile.
	 */
	private long pid;
	/**
	 * Set by a drag that moves an item; changeIndex saves the order only while this is true.
	 */
	private boolean change = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);

		pid = getIntent().getLongExtra("mid", 0l);
		findViewById(cn.com.quarelor.word.R.id.btn_left).setOnClickListener(this);
		TextView title = (TextView) findViewById(android.support.v4.R.id.title);
		title.setText(R.string.jsb);

		btn1 = (ImageView) findViewById(com.dalong.recordlib.R.id.button1);
		btn2 = (ImageView) findViewById(com.dalong.recordlib.R.id.button2);
		btn3 = (ImageView) findViewById(com.dalong.recordlib.R.id.button3);
		finishBtn = (TextView) findViewById(cn.com.quarelor.word.R.id.button4);
		delBtn = (TextView) findViewById(R.id.btn_del);
		finishBtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		
		// 第一个非编辑模式
		btnChange(0);
		
		gridView = (DynamicGridView) findViewById(R.id.menu_gridView);

		// Loads the children of pid once here; later changes reach the grid only through
		// adapter.add and notifyDataSetChanged.
		adapter = new NoteGridAdapter(this, NoteFilePojo.findList((int) pid),
				3);
		// 加载数据
		gridView.setAdapter(adapter);

		// 列表排序
		gridView.setOnDragListener(new DynamicGridView.OnDragListener() {

			@Override
			public void onDragStarted(int position) {
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				// Edit mode is stopped at the first position change, and change is set so the new
				// order is saved on exit.
				gridView.stopEditMode();
				change = true;
			}
		});

		gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
				gridView.stopEditMode();
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Starts dragging from the pressed cell; returning true consumes the long press,
				// so onItemClick does not also fire.
				gridView.startEditMode(position);
				return true;
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				NoteFilePojo pojo = (NoteFilePojo) adapter.getItem(position);
				// Any mode other than 1 or 2 falls through to opening the item.
				if (currentModel == 1) {
					// 重命名
					reNameDialog(pojo);
				} else if (currentModel == 2) {
					// 选择
					pojo.setCheckFlag(pojo.isCheckFlag() ? false : true);
					// Redraws the grid so the toggled check mark appears.
					adapter.notifyDataSetChanged();
				} else {
					// Flag 1 marks a note file, which opens in TextWebActivity with the whole item
					// as "target"; any other flag is a folder, reopened in a new NoteActivity
					// whose "mid" becomes that folder's id.
					if (pojo.getFlag() == 1) {
						// 打开笔记文件
						Intent intent = new Intent(NoteActivity.this,
								TextWebActivity.class);
						intent.putExtra("mid", pojo.mId);
						intent.putExtra("target", pojo);
						startActivity(intent);
					} else {
						// 打开笔记文件夹
						Intent intent = new Intent(NoteActivity.this,
								NoteActivity.class);
						intent.putExtra("mid", pojo.mId);
						startActivity(intent);
					}
				}
			}
		});
	}

	// 点击返回按钮时，保存改变后的列表次序
	@Override
	public void onBackPressed() {
		// 如果在推拽状态，再按返回键，应该退出推拽
		if (gridView.isEditMode()){
			// While dragging, Back only ends the drag; otherwise the order is saved before the
			// screen closes.
			gridView.stopEditMode();
		} else {
			changeIndex();
			super.onBackPressed();
		}

	}
	
	/**
	 * Gives each item its current adapter position as mIndex and saves every item, e.g. dragging
	 * the third item to the front stores it as 0 and the former first two as 1 and 2; nothing is
	 * written while change is false.
	 */
	private void changeIndex() {
		if (change) {
			int len = adapter.getCount();
			for (int i = 0; i < len; i++) {
				NoteFilePojo pojo = (NoteFilePojo) adapter.getItem(i);
				pojo.setmIndex(i);
				pojo.save();
			}
		}
	}

	/**
	 * Reassigned by every modifyNameDialog call; the button callbacks read it, so they always see
	 * the edit box of the most recent dialog.
	 */
	private EditText inputView;

	private Dialog modifyNameDialog(Context context, String title, String text,
			DialogInterface.OnClickListener onClickListener) {

		// An empty starting text means a new item and labels the button "create"; a non-empty one
		// (a rename) labels it "modify".
		int okBtn = R.string.create;
		if (!TextUtils.isEmpty(text)) {
			// 修改
			okBtn = R.string.modify;
		}

		TwDialogBuilder dialogBuilder = new TwDialogBuilder(context)
				.setTitle(title)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel hides the soft keyboard, using the edit box's window token.
						InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm2.hideSoftInputFromWindow(inputView.getWindowToken(), 0);						
					}
				})
				.setPositiveButton(okBtn, onClickListener);

		inputView = dialogBuilder.setEditView("");
		inputView.setText(text);
		// Puts the cursor after the existing name so typing appends to it.
		inputView.setSelection(inputView.getText().length());
		return dialogBuilder.create();
	}

	/**
	 * Rejects a name that is blank after trimming, then checks the length of the untrimmed text:
	 * 19 letters plus two trailing spaces count as 21 and are refused. It then requires a network
	 * connection before renaming with the trimmed text.
	 */
	private void reNameDialog(final NoteFilePojo pojo) {
		Dialog dialog = modifyNameDialog(this,
				getString(R.string.insert_new_filename),
				pojo.getFileNmae(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 重命名
						if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
							Toast.makeText(
									NoteActivity.this,
									getString(R.string.filename_noempty),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// 长度限制
						if (inputView.getText().toString().length() > 20) {
							Toast.makeText(
									NoteActivity.this,
									getString(R.string.filename_maxlen),
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (!UtilsHelper.haveInternet()) {
							ToastUtil.showMessage(NoteActivity.this,
									R.string.network_not_available);
							return;
						}
						NoteFilePojo.reName(pojo, inputView.getText().toString()
								.trim());
						adapter.notifyDataSetChanged();
					}
				});

		dialog.show();
	}

	private void showEditDialog(final int flag) {

		// Flag 1 asks for a note file name; any other flag asks for a folder name.
		String titleMsg = getString(R.string.insert_notefolder_name);
		if (flag == 1) {
			titleMsg = getString(R.string.insert_file_name);
		}
		final String finalMsg = titleMsg;
		
		Dialog dialog = modifyNameDialog(this,
				finalMsg,
				"",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// A blank name is replaced by DateUtil.currentTime(), so the empty check
						// below fires only if that call also returns an empty string.
						String name = inputView.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							// 没命名使用当前时间命名
							name = DateUtil.currentTime();
						}

						// 笔记文件或文件夹名称不能为空
						if (TextUtils.isEmpty(name)) {
							Toast.makeText(NoteActivity.this, finalMsg,
									Toast.LENGTH_SHORT).show();
							return;
						}

						// Unlike the rename dialog, this checks the length of the trimmed name.
						if (name.length() > 20) {
							Toast.makeText(
									NoteActivity.this,
									getString(R.string.filename_maxlen),
									Toast.LENGTH_SHORT).show();
							return;
						}

						if (!UtilsHelper.haveInternet()) {
							ToastUtil.showMessage(NoteActivity.this,
									R.string.network_not_available);
							return;
						}
						createFile(name, flag);
					}
				});

		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title button saves the order like Back, then closes with a slide-right
		// animation.
		case cn.com.quarelor.word.R.id.btn_left:
			changeIndex();
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;

		case com.dalong.recordlib.R.id.button1:
			// 操作菜单
			popupWindowView = LayoutInflater.from(this).inflate(R.layout.pick_window, null);
			popupWindow = new PopupWindow(popupWindowView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			// Gives the popup a background drawable, which older PopupWindow versions need before
			// an outside touch or Back will dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.popupAnimation);

			// The popup layout reuses the ids button1 to button3, which ButtonOnClickListener
			// switches on; button4 is hidden.
			Button button1 = (Button) popupWindowView.findViewById(com.dalong.recordlib.R.id.button1);
			button1.setText(R.string.create_note_file);
			button1.setOnClickListener(new ButtonOnClickListener());

			Button button2 = (Button) popupWindowView.findViewById(com.dalong.recordlib.R.id.button2);
			button2.setText(R.string.create_folder);
			button2.setOnClickListener(new ButtonOnClickListener());

			View button3 = popupWindowView.findViewById(com.dalong.recordlib.R.id.button3);
			button3.setOnClickListener(new ButtonOnClickListener());

			View button4 = popupWindowView.findViewById(cn.com.quarelor.word.R.id.button4);
			button4.setVisibility(View.GONE);
			popupWindow.showAtLocation(
					(View) popupWindowView.findViewById(com.dalong.recordlib.R.id.button1), Gravity.CENTER,
					0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case com.dalong.recordlib.R.id.button2:
			// Enters rename mode and shows a hint that cannot be cancelled, only closed with OK.
			btnChange(1);
			// 弹出提示
			new TwDialogBuilder(this)
					.setTitle(R.string.attention)
					.setMessage(getString(R.string.click_to_rename))
					.setPositiveButton(cn.com.quarelor.oa.R.string.ok, null)
					.setCancelable(false).create().show();
			break;
		case com.dalong.recordlib.R.id.button3:
			// Enters select mode and tells the adapter to show check marks.
			btnChange(2);
			adapter.setCheck(true);
			break;

		case R.id.btn_del:
			toDelete();
			break;

		case cn.com.quarelor.word.R.id.button4:
			// The adapter's check display is turned off only when leaving select mode; either way
			// the screen returns to mode 0.
			if (currentModel == 2) {
				adapter.setCheck(false);
			}
			btnChange(0);
			break;

		default:
			break;
		}
	}

	/**
	 * Stores the mode, then sets the bottom buttons. Mode 0 resets the three action icons and
	 * hides finish and delete, mode 1 shows only finish, and any other value shows both finish and
	 * delete.
	 */
	private void btnChange(int model) {
		currentModel = model;
		if (model == 0) {
			// 非编辑模式
			btn1.setImageResource(R.drawable.note_create);
			btn2.setImageResource(R.drawable.note_rname);
			btn3.setImageResource(R.drawable.note_edit);
			btn1.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
			btn3.setVisibility(View.VISIBLE);
			finishBtn.setVisibility(View.GONE);
			delBtn.setVisibility(View.GONE);
		} else if (model == 1) {
			// 重命名
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			finishBtn.setVisibility(View.VISIBLE);
			delBtn.setVisibility(View.GONE);
		} else {
			// 选择
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			finishBtn.setVisibility(View.VISIBLE);
			delBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hands the adapter's whole list to NoteFilePojo.deleteCheck, then redraws the grid.
	 */
	private void toDelete() {
		// 删除选中项
		NoteFilePojo.deleteCheck(adapter.getItems());
		adapter.notifyDataSetChanged();
	}

	/**
	 * The popup's button1 creates a note file (flag 1), button2 creates a folder (flag 0) and
	 * button3 cancels; each of them dismisses the popup.
	 */
	private class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case com.dalong.recordlib.R.id.button1:
				showEditDialog(1);
				popupWindow.dismiss();
				break;
			case com.dalong.recordlib.R.id.button2:
				showEditDialog(0);
				popupWindow.dismiss();
				break;
			case com.dalong.recordlib.R.id.button3:
				// 取消
				popupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 创建笔记文件夹或创建笔记文件，根据标记判断
	 */
	private void createFile(final String name, int flag) {
		// Creates the item under pid, then appends it to the adapter so it shows at the end of the
		// grid.
		NoteFilePojo pojo = NoteFilePojo.createFile(name, flag, (int) pid, "");
		adapter.add(pojo);
		adapter.notifyDataSetChanged();
	}
}
