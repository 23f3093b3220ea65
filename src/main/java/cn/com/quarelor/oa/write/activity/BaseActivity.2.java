package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.model.RecordModel;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.view.BigerView;
import cn.com.quarelor.word.view.MagnifiterViewGroup;
import cn.com.quarelor.word.widget.RecordListener;
import cn.com.quarelor.word.widget.RecordView;
import cn.com.quarelor.word.widget.RecordWidget;
import cn.com.quarelor.word.widget.TwPickDialogBuilder;
import cn.com.quarelor.word.widget.TwPopupWindowBuilder;
import cn.com.quarelor.word.widget.TwRecordDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

public abstract class BaseActivity extends Activity implements
		CombineListener, View.OnClickListener, NativeComponentAddInterf,
		AttachListener, AttachDataListener {

	private MediaPlayer player;
	private C.Mode lastMode;

	protected TextView pageTextView;
	protected FileObject fileObj;
	protected String fileName;
	protected String currentFolder;
	protected TrueFormShape.EditRect editRect;

	protected ReaderViewListener readerView;
	protected String uploadState;
	protected boolean isHaveSaved = false;

	protected MagnifiterViewGroup magnifiterViewGroup;

	private Dialog pickDialogBig;
	private Dialog earsePickDialog;
	protected BigerView biggerView;

	private Dialog textPickDialog;
	private Button button1;
	private TextView button3;
	private TextView buttonMove;
	private Dialog deletePageDialog;

	private View.OnClickListener biggerBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without an adapter, only the back button responds. Every other button is ignored.
			if (readerView.getAdapter() == null) {
				if (v.getId() == R.id.back) {
					onBack();
				}

			} else {
				// combine() runs before any button is handled, including back.
				combine();
				if (v.getId() == R.id.back) {
					isHaveSaved = true;
					onBack();
				} else if (v.getId() == R.id.select) {
					// lastMode is saved only when select mode is entered. Leaving select mode
					// restores it.
					if (v.isSelected()) {
						selectBtn.setSelected(false);
						readerView.changeViewModel(lastMode);
						moveImageSetting();
					} else {

						selectBtn.setSelected(true);
						lastMode = readerView.getMode();
						readerView.changeViewModel(C.Mode.SELECT);
					}
				} else if (v.getId() == R.id.btn_left) {
					biggerView.moveLeft();
				} else if (v.getId() == R.id.btn_right) {
					biggerView.moveRight(0);
				} else if (v.getId() == R.id.finish) {
					if (editRect != null) {
						int mTop = readerView.getMtop();
						readerView.handleShape(editRect, null, biggerView,
								mTop, getRealName(), getProcessId());
						// editRect is cleared after the shape is handled, so a second finish click
						// does nothing.
						editRect = null;
						findViewById(R.id.read).performClick();
					}
				} else if (v.getId() == R.id.btn_enter) {
					if (editRect != null) {

						// At the bottom edge, both the edited rect and the magnifier grow by the
						// same pixel height, so they stay aligned. C.BigHeight is converted from
						// dip to px first.
						if (biggerView.bottomSide()) {
							float height = DisplayUtil
									.convertDIP2PXF(C.BigHeight);
							editRect.extend(height);
							biggerView.extend(height);
							biggerView.moveEnter();
							readerView.refersh();
						} else {
							biggerView.moveEnter();
						}
					} else {
						biggerView.moveEnter();
					}
				} else if (v.getId() == R.id.undo || v.getId() == R.id.big_undo) {
					// While move mode is on, undo cancels the move rather than stepping back in
					// history. It restores the same Viewing mode and LINE tool that case 16
					// restores when move mode is turned off.
					if (!buttonMove.isSelected()) {
						// When the undo step would involve a deleted page, the user is asked first
						// through deletePageDialog instead of undoing at once.
						if (readerView.isNeedDeletePageUndo()) {
							deletePageDialog.show();
						} else {
							readerView.undo();
							magnifiterViewGroup.unDo();
							setUnDoReDo(readerView.disenableUndo(),
									readerView.disenableRedo());
						}
					}else{
						readerView.undoMove();
						buttonMove.setSelected(false);
						readerView.changeViewModel(C.Mode.Viewing);
	    				ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
	    				dismissEditWindow();
	    				dismissPasteWindow();
					}
				} else if (v.getId() == R.id.redo || v.getId() == R.id.big_redo) {
					// Redo is ignored while move mode is on.
					if (!buttonMove.isSelected()) {
						try {
							LogsUtil.saveLog(getString(R.string.oa_resotre));
						} catch (IOException e) {
							e.printStackTrace();
						}
						readerView.reDo();
						magnifiterViewGroup.reDo();
						setUnDoReDo(readerView.disenableUndo(),
								readerView.disenableRedo());
					}

				} else if (v.getId() == R.id.toggle) {
					// Only the eraser switches to the pen. Any other current tool switches to the
					// eraser.
					if (ToolBox.ToolName.ERASER == ToolBox.getInstance()
							.getCurrentTool().getName()) {
						ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
						((ImageButton) findViewById(R.id.toggle))
								.setImageResource(R.drawable.word_btn_pan_icon_pressed);
					} else {
						ToolBox.getInstance().changeTool(ToolBox.ToolName.ERASER);
						((ImageButton) findViewById(R.id.toggle))
								.setImageResource(R.drawable.word_btn_eraser_pressed);
					}
				}
			}
		}
	};
	protected View currentButton;
	private ImageView selectBtn;
	private View.OnClickListener onToolBarClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (readerView.getAdapter() != null) {
				combine();
				// The tag must be an Integer. A toolbar view with no tag fails on unboxing, and an
				// unknown number falls through to default and does nothing.
				int flag = (Integer) view.getTag();
				switch (flag) {
				case 1:
					if (ToolBox.ToolName.LINE == ToolBox.getInstance()
							.getCurrentTool().getName()) {
						// pick penPaint
						if (view.getId() == R.id.button1) {
							new TwPopupWindowBuilder(BaseActivity.this)
									.setContentView(R.layout.word_pan_layout,
											DisplayUtil.convertDIP2PX(250))
									.setPenWindow().create()
									.showAtLocation(getWindow().getDecorView(),
											Gravity.CENTER, 0, 0);
						}// pick bigpenPaint
						else {
							// The dialog is built on first use and then reused.
							if (pickDialogBig == null)
								pickDialogBig = new TwPickDialogBuilder(
										BaseActivity.this)
										.createBiggerPaintDialog();
							pickDialogBig.show();
						}
					} else if (ToolBox.ToolName.ERASER == ToolBox.getInstance()
							.getCurrentTool().getName()) {
						if (earsePickDialog == null)
							earsePickDialog = new TwPickDialogBuilder(
									BaseActivity.this).createEarseDialog();
						earsePickDialog.show();
					}
					break;
				case 2:// pic
					toolBarPic();
					break;
				case 3:
					// Only one recorder at a time. A visible one blocks a new recording, and a
					// hidden one is removed and replaced.
					if (recordView != null
							&& recordView.getVisibility() == View.VISIBLE) {
						Toast.makeText(BaseActivity.this,
								R.string.oa_recording, Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (recordView != null) {
						recordLayout.removeView(recordView);
						recordView = null;
					}
					recordView = new RecordView(BaseActivity.this);
					recordView.setRecordListener(recordListener);
					recordView.initRecord();
					recordLayout.addView(recordView);
					// The file name is the current time in milliseconds plus ".amr".
					recordView.setFileName(new Date().getTime() + ".amr");
					recordView.setVisibility(View.VISIBLE);
					break;
				case 5:// font
					if (textPickDialog == null)
						textPickDialog = new TwPickDialogBuilder(
								BaseActivity.this)
								.createTextDialog(BaseActivity.this);
					textPickDialog.show();
					break;
				case 6:// clean draw
					Dialog dialog = new TwDialogBuilder(BaseActivity.this)
							.setTitle(R.string.word_to_clean)
							.setPositiveButton(R.string.oa_ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											cleanDraw();

										}
									})
							.setNegativeButton(R.string.oa_cancel, null)
							.create();
					dialog.show();
					break;
	            case 10:
	                // is waiting
	                if (button3.isSelected()) {
	                    Utils.showToast("正在处理中", getActivity());
	                    return;
	                }
	                button3.setSelected(true);
	                try {
	                    LogsUtil.saveLog(getString(R.string.oa_submitting));
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	                // An open keyboard or handwriting edit is closed through the read button
	                // before combine(), so the edited rect is included in what gets checked and
	                // submitted.
	                if (currentButton != null
	                        && (R.id.edit_keyboard == currentButton.getId() || R.id.edit_hand_write == currentButton
	                                .getId()) && editRect != null) {
	                    findViewById(R.id.read).performClick();
	                }
	                combine();

	                final String msg = checkForms();
	                if (TextUtils.isEmpty(msg)) {
	                    if (!TextUtils.isEmpty(warningMsg())) {
	                        new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage(R.string.oa_post_empty_msg)
	                            .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
	
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                    toSubmit();
	                                }
	                            }).setNegativeButton(R.string.oa_cancel, new DialogInterface.OnClickListener() {
	
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                button3.setSelected(false);
	                                }
	                            }).setCancelable(false).create().show();
	                        return;
	                    }
	                   toSubmit();
	                } else {
	                    button3.setSelected(false);
	                    LogUtil.showToast(String.format(
	                            getString(R.string.oa_please_input), msg));
	                }
	                break;
	                
				case 16:
					dismissEditWindow();
					dismissPasteWindow();
					// Move mode is a toggle. Entering it uses Drawing mode with the RECT tool, and
					// leaving it goes back to Viewing mode with the LINE tool.
					if (buttonMove.isSelected()) {
					    try {
                            LogsUtil.saveLog(getString(R.string.oa_crop_end));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
						buttonMove.setSelected(false);
						readerView.changeViewModel(C.Mode.Viewing);
						ToolBox.getInstance()
								.changeTool(ToolBox.ToolName.LINE);
					} else {
					    try {
                            LogsUtil.saveLog(getString(R.string.oa_crop_begin));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
						buttonMove.setSelected(true);
						readerView.changeViewModel(C.Mode.Drawing);
						ToolBox.getInstance().changeTool(ToolBox.ToolName.RECT);
					}
					break;
				case 24:// forms
					combine();
					final String msgUpload = checkForms();
					if(TextUtils.isEmpty(msgUpload)){
					   checkInput();
					    new TwDialogBuilder(BaseActivity.this).setTitle(R.string.word_reminder)
                           .setItems(new String[]{getString(R.string.oa_save), getString(R.string.oa_submit)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The indexes follow the item order: 0 is save and 1 is submit.
                                // uploadState is set before uploadData is called.
                                if (which == 0) {
                                    uploadState = "save";
                                    uploadData(Constant.ATTACHMENT_SERVER_D());
                                } else if (which == 1) {
                                    uploadState = "submit";
                                    uploadData(Constant.ATTACHMENT_SERVER_D());
                                }
                            }
                        }).create().show();
					 } else {
					     LogUtil.showToast(String.format(
					             getString(R.string.oa_please_input), msgUpload));
					 }
                    break;

				case 25:
					deletePageDialog.show();

					break;
				case 26:
					saveTrue();
					break;
				default:
					break;

				}
			}// end if
		}
	};
	protected PopupWindow recordMoreWindow;
	protected FrameLayout recordLayout;
	protected RecordView recordView;
	private TwRecordDialogBuilder recordBuilder;
	private DialogInterface.OnClickListener favListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int page) {
			// The dialog gives a 1-based page number and the reader uses 0-based indexes. For
			// example, page 3 shows index 2 and the text "3/N".
			readerView.setDisplayedViewIndex(page - 1);

			pageTextView.setText(page + "/"
					+ readerView.getAdapter().getCount());
		}
	};
	public RecordListener recordListener = new RecordListener() {
		private RecordWidget currentRecord;
		private boolean pauseFlag;
		// finishedFlag starts true, so stop() before any playback leaves the player untouched.
		private boolean finishedFlag = true;

		@Override
		public void finishRecord(String path, String fileName,
				String time) {
			recordView.setVisibility(View.GONE);
			//if a rect is edited
			if(editRect != null){
				readerView.addMedia("audio", path, editRect,getRealName());
				editRect = null;
				findViewById(R.id.read).performClick();
			}
			else if(fileObj.getMode() == 9
						|| fileObj.getMode() == 10){
					attachImg(path, 0, time);
			} else {
			    AttachObject attach = new AttachObject(ApiUtil
			            .getInstance().ATTACHMENT_SERVER());
			    attach.setFilepath(path);
			    attach.setTime(time);
			    attach.setFilename(getString(R.string.oa_audio) + Utils.currentTime());
			    // The type is the text after the last dot, so ".../a.amr" gives "amr". A path
			    // without a dot gives the whole path.
			    attach.setFiletype(path.substring(path.lastIndexOf(".") + 1, path.length()));
			    attach.setNewfile("true");
			    attach.setFlagType(AttachObject.FLAG_TYPE.LOCAL);
			    addAttach(attach);
			}

		}

		@Override
		public void startPaly() {
			recordMoreWindow.dismiss();
			MoveRecord record = (MoveRecord) currentRecord.getTag();
			String fileName = record.getName();
			String filePass = RecordUtil.getRecordBasePath(
					currentFolder).getAbsolutePath()
					+ File.separator + fileName;
			try {
				File file = new File(filePass);
				FileInputStream fis = new FileInputStream(file);
				player.setDataSource(fis.getFD());
				fis.close();
				player.prepare();
				player.start();
				int duration = player.getDuration();
				finishedFlag = false;
				pauseFlag = false;
				// The playback dialog is built once. Its duration and player are updated on every
				// play.
				if (recordBuilder == null) {
					recordBuilder = new TwRecordDialogBuilder(
							BaseActivity.this)
							.setCancelable(false)
							.setPositiveButton(
									R.string.word_stop_play,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											stop();

										}
									});
					recordBuilder.setListener(recordListener);
				}
				recordBuilder.setDuration(duration, player);
				recordBuilder.create().show();
			} catch (Exception e) {
				Toast.makeText(BaseActivity.this,
						getString(R.string.oa_paly_fail),
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}

		@Override
		public void delete() {
			MoveRecord record = (MoveRecord) currentRecord.getTag();
			String fileName = record.getName();
			String filePass = RecordUtil.getRecordBasePath(
					currentFolder).getAbsolutePath()
					+ File.separator + fileName;
			File recordFile = new File(filePass);
			// The file is deleted only if it exists. The widget and its shape are removed either
			// way.
			if (recordFile.exists())
				recordFile.delete();
			recordLayout.removeView(currentRecord);
			recordMoreWindow.dismiss();

			readerView.getCurrentShapes().removedShape(record);
		}

		@Override
		public void setCurrentRecord(RecordWidget record) {
			currentRecord = record;

		}

		@Override
		public boolean isPalying() {
			return player.isPlaying();
		}

		@Override
		public boolean isFinish() {
			return finishedFlag;
		}

		@Override
		public boolean isPause() {
			return pauseFlag;
		}

		@Override
		public void pause() {
			// Requires recordBuilder, which is only created by startPaly.
			pauseFlag = true;
			player.pause();
			recordBuilder.pause();
		}

		@Override
		public void continuePlay() {
			pauseFlag = false;
			player.start();
			recordBuilder.playing();
		}

		@Override
		public void stop() {
			recordBuilder.end();
			// The player is reset only once per playback. Repeated stop calls only end the dialog.
			if (!finishedFlag) {
				finishedFlag = true;
				player.reset();
				if (currentRecord != null)
					currentRecord
							.setBackgroundResource(R.drawable.word_true_sound);
			}
		}

		@Override
		public File currentPath() {
			return RecordUtil.getRecordBasePath(currentFolder);
		}

	};
	public AdapterView.OnItemClickListener recordMoreItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			RecordModel item = (RecordModel) parent
					.getItemAtPosition(position);
			int stringId = item.getStringId();
			// Menu items are matched by their string resource id.
			if (stringId == R.string.oa_play) {
				recordListener.startPaly();
			} else if (stringId == R.string.oa_delete) {
				recordListener.delete();
			} else if (stringId == R.string.oa_cancel) {
				recordMoreWindow.dismiss();
			}
		}
	};


}
