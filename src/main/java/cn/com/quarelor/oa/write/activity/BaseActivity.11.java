package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.ImageViewActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.TimeDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.view.BigerView;
import cn.com.quarelor.word.view.MagnifiterViewGroup;
import cn.com.quarelor.word.widget.EditFormView;
import cn.com.quarelor.word.widget.EditSignView;
import cn.com.quarelor.word.widget.EditWidget;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import org.apache.cordova.core.VideoActivity;

public abstract class BaseActivity extends Activity implements CombineListener, View.OnClickListener, NativeComponentAddInterf, AttachListener,
		AttachDataListener {
	protected View currentButton;
	private LinearLayout bigView;
	protected MagnifiterViewGroup magnifiterViewGroup;
	private FrameLayout processView;
	private EditSignView editTextSign;
	private EditWidget editText;
	private EditFormView formEditText;
	private WebView operationWebView;
	//批示回填时的时间
	private String commentTime;
	protected ReaderViewListener readerView;
	protected FileObject fileObj;
	protected String currentFolder;
	protected String[] personalComments;
	protected String fileName;
	//正在操作的表单元素
	protected TrueFormShape.EditRect editRect;
	//已点击了签章按钮
	protected TrueFormShape.EditRect signEdit;
	private int editType;
	protected Handler handler;
	protected BigerView biggerView;
	protected String callHashId;

	public void attachDataDownloaded() {
		List<AttachObject> attachs = ToolBox.getInstance().getShapeCache(getHashId()).getAttachs();
		for (AttachObject attach : attachs) {

			if (!TextUtils.isEmpty(attach.getFilepath())) {
				attach.setFlagType(AttachObject.FLAG_TYPE.LOCAL);
			} else {
				String filePath = RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath() + File.separator + attach.getFilename();
				File file = new File(filePath);
				if (!file.exists() && (!"false".equals(attach.getNewfile()) || !attach.getFilename().contains(getString(R.string.oa_picture)))) {
					attach.setFlagType(AttachObject.FLAG_TYPE.NOT_DOWN);
				} else {
					attach.setFlagType(AttachObject.FLAG_TYPE.DOWNED);
					attach.setFilepath(filePath);
				}
			}
			addAttachOfContainer(attach);
		}
	}

	@Override
	public void addAttachs() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				attachDataDownloaded();
			}
		});
	}

	@Override
	public void attachDataDownloaded(List<AttachObject> attachs) {
	}

	private void hideSoft(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void onEditBarClick(View v) {

	}

	@Override
	public void showEidtText(final MoveText text, int left, int top, final boolean isDate) {
		float defaultSize = ToolBox.getInstance().getTextSize() * MyApplication.getPointF().x / 1024.0F;// 转公共宽度下的字号
		editText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, readerView.getScale() * defaultSize);

		float[] newXY = text.getXY();
		newXY[0] = text.getXY()[0] * readerView.getScale() + left;
		newXY[1] = text.getXY()[1] * readerView.getScale() + top;
		editText.setRect((int) newXY[0] - DisplayUtil.convertDIP2PX(15), (int) newXY[1] - DisplayUtil.convertDIP2PX(15),
				(int) (text.getWidth() * readerView.getScale()) + DisplayUtil.convertDIP2PX(40),
				text.getHeight() + DisplayUtil.convertDIP2PX(20));
		newXY = text.getXY();
		if (currentButton.getId() == R.id.input_edit) {//文本
			if (isDate) {
				String style;
				if (ToolBox.getInstance().getTextDate() == 0) {
					style = "yyyy-MM-dd";
				} else if (ToolBox.getInstance().getTextDate() == 1) {
					style = "yyyy-MM-dd HH:mm";
				} else {
					style = "yyyy-MM-dd HH:mm:ss";
				}
				new TimeDialogBuilder(getActivity(), style).setCallback(timePickCallback).create().show();
			}
			editText.setVisibility(View.VISIBLE);

			editText.getEditText().setText(text.getText());
			editText.setTag(newXY);
			editText.getEditText().requestFocus();
			InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, 0);
			if (fileObj.getMode() != 9 && fileObj.getMode() != 10) {
				final boolean hasDraged;
				if (text.getSignY() != 0) {
					hasDraged = true;
				} else {
					hasDraged = false;
				}
				final int[] signXY = text.getSignXY();
				editTextSign.setTag(new float[] { hasDraged ? signXY[0] : (newXY[0] + text.getWidth()),
						hasDraged ? signXY[1] : (newXY[1] + text.getHeight()) });
				editTextSign.setTextSize(DisplayUtil.convertPX2DIP((int) defaultSize) * readerView.getScale());

				if (ToolBox.getInstance().getTextDate() == 0) {
					commentTime = DisplayUtil.getCommentCurrentDate();
				} else if (ToolBox.getInstance().getTextDate() == 1) {
					commentTime = DisplayUtil.getCurrentDate();
				} else {
					commentTime = DisplayUtil.getCurrentDateSecond();
				}
				editTextSign.setText(getCommentName() + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " ") + commentTime + " ");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						editTextSign.initLocation((int) (hasDraged ? (signXY[0] * readerView.getScale()) : editText.getRight()),
								(int) (hasDraged ? (signXY[1] * readerView.getScale()) : editText.getBottom()), hasDraged);
						editTextSign.setVisibility(fileObj.getMode() != 2 && fileObj.getMode() != 6
								? View.VISIBLE : View.GONE);

					}
				}, 250);
			} else {
				editTextSign.setVisibility(View.GONE);
			}

		} else {
			showSignDialog((int) text.getX(), (int) text.getY(), text.getWidth(), text.getHeight(), newXY, text.getText(), true);
		}
	}

	/**
	 * 根据分辨率，将大小为转换为在界面中的实际大小
	 */
	public int convertSize(float size) {
		DisplayMetrics metrics = MyApplication.getDispalyMetrics();
		int scrrenWidth = metrics.widthPixels;
		return (int) (size / 1024.0F * scrrenWidth * getScale());
	}

	/**
	 * 根据分辨率，将大小为转换为在界面中的实际大小
	 */
	public float convertFloatSize(float size) {
		DisplayMetrics metrics = MyApplication.getDispalyMetrics();
		int scrrenWidth = metrics.widthPixels;
		return size / 1024.0F * scrrenWidth * getScale();
	}

	@Override
	public void hideEditForm() {
		formEditText.setVisibility(View.GONE);
	}

	private void setFormRect() {
		TrueFormShape.BaseForm form = editRect.getForm();
		RectF historyForm = form.getHistoryRect();
		float formScale = editRect.getScale();
		historyForm.set(historyForm.left * formScale, historyForm.top * formScale, historyForm.right * formScale, historyForm.bottom * formScale);
		magnifiterViewGroup.setRects(historyForm);
	}

	protected void formSignEdit() {
		final int Mtop = readerView.getMtop();

		initMagnifiter();

		biggerView.reset();
		showBar();
		biggerView.prepare();
		readerView.changeViewModel(C.Mode.Big);
		magnifiterViewGroup.setShapesHistory(readerView.getCurrentShapes());
		magnifiterViewGroup.setImageViewVisible();
		ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
		bigView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.word_push_up_in));
		bigView.setVisibility(View.VISIBLE);
		magnifiterViewGroup.getEditView().setFilterFlag(true);
		List<TrueFormShape.BaseForm> forms = editRect.getSubForms();
		readerView.handleShape(editRect, forms, biggerView, Mtop, getRealName(), getProcessId());
		setFormRect();
	}

	private void play(final SignDrawShape shape) {
		String path = "";
		if (!TextUtils.isEmpty(shape.getFilePath())) {
			path = shape.getFilePath();
		} else if (ToolBox.getInstance().getMedias().containsKey(shape.getId()) && ((FileObject) ToolBox.getInstance().getMedias().get(shape.getId())).getFile() != null) {
			path = ((FileObject) ToolBox.getInstance().getMedias().get(shape.getId())).getFile().getAbsolutePath();
		}
		if (TextUtils.isEmpty(path)) {
			Utils.showToast("未找到文件!", getActivity());
			return;
		} else if ("img".equals(shape.getType())) {
			Intent it = new Intent(this, ImageViewActivity.class);
			it.putExtra("localpath", path);
			startActivity(it);
			return;
		} else {
			Intent it = new Intent(this, VideoActivity.class);
			it.putExtra("video", "video".equals(shape.getType()));
			if (!TextUtils.isEmpty(shape.getFilePath())) {
				it.putExtra("url", shape.getFilePath());
			} else {
				it.putExtra("url", (Serializable) ToolBox.getInstance().getMedias().get(shape.getId()));
			}
			it.putExtra("url", path);
			startActivity(it);
		}
	}

	@Override
	public void showMediaForm(final SignDrawShape shape, final TrueFormShape.EditRect rect) {
		if (!"img".equals(shape.getType())) {
			if (!shape.isNowFlag()) {
				play(shape);
			} else {
				new TwDialogBuilder(this).setItems(new String[] { "播放", "删除" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int position) {
						if (position == 0) {
							play(shape);
						} else {
							readerView.removeMedia(shape, rect);
							findViewById(R.id.read).performClick();
						}
					}
				}).create().show();
			}
		} else {
			if (!shape.isNowFlag()) {
				play(shape);
			} else {
				new TwDialogBuilder(this).setItems(new String[] { "查看", "删除" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int position) {
						if (position == 0) {
							play(shape);
						} else {
							readerView.removeMedia(shape, rect);
							findViewById(R.id.read).performClick();
						}
					}
				}).create().show();
			}
		}

	}

    @Override
    public void showEditForm(final TrueFormShape.EditRect rect) {
	    editRect = rect;
	    if ("sign".equals(rect.getType())) {
	        if (currentButton != null && currentButton.getId() == R.id.form_edit) {
				new TwDialogBuilder(getActivity()).setItems(getResources().getStringArray(R.array.oa_attachment),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        if(position == 0){
	                        new TwDialogBuilder(getActivity()).setTitle(R.string.word_add_pic).setItems(new String[]{getString(R.string.word_albrum),getString(R.string.oa_camera)}, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick(DialogInterface dialog, int which) {
			                        if(which==0){
				                        doPickPhotoFromGallery();
			                        }else{
				                        doTakePhoto();
			                        }
		                        }
	                        }).create().show();
                        }else if(position == 1){
                            toRecord();
                        }else{
                            toVideo();
                        }
                    }
                }).create().show();
	        } else if (currentButton != null && currentButton.getId() == R.id.edit_keyboard) {
	            SignEditWindow ew = new SignEditWindow(getActivity(), editRect.getText(getProcessId()), personalComments, false);
	            ew.showDelBtn();
	            ew.create(new SignEditWindow.SignCallBack() {
	
	                @Override
	                public void callBack(String text, int flag) {
	                    if (flag == 1) {
	                        editRect.setText("", "", getProcessId());
	                        editRect = null;
	                        findViewById(R.id.read).performClick();
	                    } else {
	                        if (TextUtils.isEmpty(text.trim()) || TextUtils.isEmpty(text.replaceAll("\u3000", ""))) {
	                            editRect.setText("", "", getProcessId());
	                            editRect = null;
	                            findViewById(R.id.read).performClick();
	
	                        } else {
	                            if (ToolBox.getInstance().getTextDate() == 0) {
	                                commentTime = DisplayUtil.getCommentCurrentDate();
	                            } else if (ToolBox.getInstance().getTextDate() == 1) {
	                                commentTime = DisplayUtil.getCurrentDate();
	                            } else {
	                                commentTime = DisplayUtil.getCurrentDateSecond();
	                            }
	                            String signText = getCommentName() + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " ") + commentTime + " ";
	                            editRect.setText(text, signText, getProcessId());
	                            editRect = null;
	                            findViewById(R.id.read).performClick();
	                        }
	                    }
	                }
	
	                @Override
	                public void cancel() {
	                    editRect = null;
	
	                }
	            }).show();
	
	        } else {
	            findViewById(R.id.finish).setVisibility(View.VISIBLE);
	            signEdit = editRect;
	            if (readerView.isMin()) {
	                formSignEdit();
	            } else {
	                readerView.initView();
	                handler.postDelayed(new Runnable() {
	
	                    @Override
	                    public void run() {
	                        if (readerView != null) {
	                            formSignEdit();
	                        }
	                    }
	                }, 1000);
	
	            }
	        }
		} else if (!TextUtils.isEmpty(editRect.getType()) && editRect.getType().startsWith("web:")) {
			processView.setVisibility(View.VISIBLE);
			if (editRect.getType().contains("check.html")) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtil.convertDIP2PX(200));
				int margin = DisplayUtil.convertDIP2PX(10);
				lp.gravity = Gravity.CENTER;
				lp.setMargins(margin, margin, margin, margin);
				processView.setLayoutParams(lp);
			}
			operationWebView.loadUrl(editRect.getType().substring("web:".length()));
		} else if ("radio".equals(editRect.getType()) || "select".equals(editRect.getType())) {
			final String value = rect.getValue();
			if (!TextUtils.isEmpty(value)) {
				final String[] values = value.split(",");
                TwDialogBuilder build = new TwDialogBuilder(getActivity()).setTitle(R.string.oa_please_select).setItems(values, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int position) {
                        editRect.setText(values[position], null, getProcessId());
                        findViewById(R.id.read).performClick();
                    }
                });
				if("select".equals(editRect.getType()) && 1 == editRect.editType()){//editRight
					build.setEditRightBtn(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TwDialogBuilder builder = new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention);
							final EditText et = builder.setEditView("请输入");
							builder.setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if(TextUtils.isEmpty(et.getText().toString().trim())){
										Utils.showToast("内容不能为空！",getActivity());
									}else{
										editRect.setText(et.getText().toString().trim(),null,getProcessId());
										findViewById(R.id.read).performClick();
									}
								}
							}).create().show();
						}
					}).create().show();
				}else{
                    build.create().show();
                }
			}
		} else if ("checkbox".equals(editRect.getType())) {
			editRect.setText(null, null, null);
			findViewById(R.id.read).performClick();
			findViewById(R.id.edit_keyboard).performClick();
		}else{
			final SignEditWindow ew = new SignEditWindow(getActivity(), editRect.getText(getProcessId()), null, false);//其他表单元素
			ew.showDelBtn();
			ew.create( new SignEditWindow.SignCallBack() {
				@Override
				public void callBack(String text,int flag) {
					if (flag == 1) {
						editRect.setText("", "", getProcessId());
						editRect = null;
						findViewById(R.id.read).performClick();
					} else {
						if (ToolBox.getInstance().getTextDate() == 0) {
							commentTime = DisplayUtil.getCommentCurrentDate();
						} else if (ToolBox.getInstance().getTextDate() == 1) {
							commentTime = DisplayUtil.getCurrentDate();
						} else {
							commentTime = DisplayUtil.getCurrentDateSecond();
						}
						String signText = getCommentName() + (Constant.getValue("APP_NAME").contains("市委") ? "\n" : " ") + commentTime + " ";
						editRect.setText(text, signText, getProcessId());
						editRect = null;
						findViewById(R.id.read).performClick();
					}
				}
				@Override
				public void cancel() {
					editRect = null;

				}
			}).show();
		}

	}

	@JavascriptInterface
	public String getFileName() {
		return fileName;
	}

	@JavascriptInterface
	public String getUserName() {
		return MyOAApp.getInstance().getAccount().getRealName();
	}

    @JavascriptInterface
    public String getSocketFlag(){
        return findViewById(R.id.read).getVisibility() == View.GONE ? "true":"false";
    }

    @JavascriptInterface
    public String getSockOrigin(){
        return Constant.SOCK_ORIGIN();
    }

    @JavascriptInterface
    public String getSockUrl(){
        return Constant.WORKFLOW_URL()+"/socket_isThisStepOver.do";
    }

    @JavascriptInterface
    public String getAccountUserId(){
        return MyOAApp.getInstance().getAccount().getUserId();
    }

    @JavascriptInterface
    public String getInstanceId(){
        return (String) MyApplication.getCurrentHandler(callHashId).get("instanceId");
    }

	public void registerScreenOff() {
	}
}
