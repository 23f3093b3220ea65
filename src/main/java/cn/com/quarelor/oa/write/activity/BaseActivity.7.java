package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.CameraActivity;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.AudioServiceActivityLeak;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Uri2Path;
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
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.view.BigerView;
import cn.com.quarelor.word.view.MagnifiterViewGroup;
import cn.com.quarelor.word.widget.EditSignView;
import cn.com.quarelor.word.widget.EditWidget;
import cn.com.quarelor.word.widget.MoveImageView;
import cn.com.quarelor.word.widget.RecordWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.apache.cordova.core.VideoActivity;

/**
 * Base screen for the document editor. It switches the bottom buttons per tab and turns picker,
 * camera and video results into shapes, attachments or form media. Buttons carry an int tag next
 * to their icon and text, so any change here must keep those tags in step.
 */
public abstract class BaseActivity extends Activity implements CombineListener, android.view.View.OnClickListener, NativeComponentAddInterf, AttachListener, AttachDataListener{
    
    protected View currentButton;
    protected TrueFormShape.EditRect editRect;
    
    private Button button1;
    private TextView button2, button3, buttonMove;
    private TextView btnMore;
    protected MagnifiterViewGroup magnifiterViewGroup;
    protected BigerView biggerView;
    private MoveImageView picImageView;

    protected FileObject fileObj;
    protected ReaderViewListener readerView;
    protected String callHashId;
    protected String headText;
    protected String[] personalComments;
    private String commentTime, imagePathAdd;
    private ArrayAdapter<String> commentAdapter;

    private FrameLayout moveView;
    protected FrameLayout recordLayout;
    private EditWidget editText;
    private EditSignView editTextSign;
    
    private ListView commentsWindow;
    private boolean isToAttac = false;
    
    /**
     * Does nothing for the showSign tab, or while the read view is GONE. Mode 9 or 10 always turns
     * button2 into the save button (tag 26) wherever it is shown.
     */
    private void setTab(int checkid) {
        if (R.id.showSign!=checkid && findViewById(R.id.read).getVisibility() != View.GONE) {
            if (biggerView != null && biggerView.getVisibility() == View.VISIBLE) {
                biggerView.setVisibility(View.GONE);
            }
            // button3 is hidden when the current handler holds a non-empty "meeting" value.
            if(MyApplication.getCurrentHandler(callHashId).containsKey("meeting")
            		&& !TextUtils.isEmpty((CharSequence) MyApplication.getCurrentHandler(callHashId).get("meeting"))) {
                button3.setVisibility(View.GONE);
            } else {
                button3.setVisibility(View.VISIBLE);
            }
            if (fileObj.getMode() == 4) {
                button3.setTag(10);
            } else {
                button3.setTag(24);
            }
            
            btnMore.setVisibility(View.GONE);
            if (checkid == R.id.read) {
                if (fileObj.getMode() == 9 || fileObj.getMode() == 10 ) {
                    button2.setVisibility(View.VISIBLE);
                    button2.setTag(26);
                    button2.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.word_btn_save, 0, 0);
                    button2.setText(R.string.oa_save);
                    button3.setVisibility(View.GONE);
                } else {
                    button2.setVisibility(View.GONE);
                }
                button1.setVisibility(View.GONE);
                if(Constant.DRAW_CUT() != 0){
                	buttonMove.setVisibility(View.VISIBLE);
                }
                buttonMove.setTag(16);
            } else if (checkid == R.id.normal_edit || checkid == R.id.shape) {
            	buttonMove.setVisibility(View.GONE);
                button1.setVisibility(View.VISIBLE);
                button1.setTag(1);
                if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                    button2.setVisibility(View.VISIBLE);
                    button2.setTag(26);
                    button2.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.word_btn_save, 0, 0);
                    button2.setText(R.string.oa_save);
                    button3.setVisibility(View.GONE);
                    btnMore.setVisibility(View.VISIBLE);
                } else {
                    button2.setVisibility(View.GONE);
                }
            } else if (checkid == R.id.zoom_edit) {
            	buttonMove.setVisibility(View.GONE);
            	button1.setVisibility(View.GONE);
                if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                    button2.setVisibility(View.VISIBLE);
                    button2.setTag(26);
                    button2.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.word_btn_save, 0, 0);
                    button2.setText(R.string.oa_save);
                    button3.setVisibility(View.GONE);
                } else {
                    button2.setVisibility(View.GONE);
                }
                // The zoom tab rebuilds its views in this order and calls biggerView.prepare()
                // last, after the bar is shown.
                readerView.initView();
                initMagnifiter();
                findViewById(R.id.finish).setVisibility(View.GONE);
                biggerView.reset();
                magnifiterViewGroup.getEditView().setFilterFlag(false);
                showBar();
                biggerView.prepare();
            } else if (checkid == R.id.input_edit || checkid == R.id.input_voice) {
            	buttonMove.setVisibility(View.GONE);
                button1.setVisibility(View.VISIBLE);
                if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                    button2.setVisibility(View.VISIBLE);
                    button3.setVisibility(View.GONE);
                    
                    button2.setTag(26);
                    button2.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.word_btn_save, 0, 0);
                    button2.setText(R.string.oa_save);
                } else {
                    button2.setVisibility(View.GONE);
                }
                button1.setTag(5);
            } else if (checkid == R.id.form_edit||checkid == R.id.edit_hand_write||checkid == R.id.edit_keyboard) {
            	buttonMove.setVisibility(View.GONE);
                button2.setVisibility(View.GONE);
                button1.setVisibility(View.GONE);
            } else if (checkid == R.id.earse) {
            	button1.setVisibility(View.GONE);
            	buttonMove.setVisibility(View.GONE);
                if(readerView.isCurrentPageCanDelete(readerView.getDisplayedViewIndex())){
                    button2.setVisibility(View.VISIBLE);
                    button2.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.oa_icon_delete, 0, 0);
                    button2.setText(R.string.oa_delete);
                    button2.setTag(25);
                }
                if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                    button2.setVisibility(View.VISIBLE);
                    button2.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.oa_icon_delete, 0, 0);
                    button2.setText(R.string.oa_delete);
                    button2.setVisibility(View.GONE);
                    button2.setTag(25);
                    button3.setVisibility(View.VISIBLE);
                    button3.setCompoundDrawablesWithIntrinsicBounds(0,
                            R.drawable.word_btn_save, 0, 0);
                    button3.setText(R.string.oa_save);
                    button3.setTag(26);
                } else {
                    button2.setVisibility(View.GONE);
                }
            }
        }
    }

    private void cleanDraw() {
        readerView.cleanDraw();
    }

    /**
     * The camera only starts when a temp picture path can be made. Result 3023 may come back
     * without data, in which case the image is read from that same temp path.
     */
    protected void doTakePhoto() {
        String out_file_path = RecordUtil.tempPicPath();
        if (out_file_path != null) {
            Intent picIntent = new Intent(BaseActivity.this, CameraActivity.class);
            startActivityForResult(picIntent, 3023);
        }
    }

    /**
     * Builds an intent for picking an image.
     */
    public Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /**
     * If no app can handle the pick intent, nothing happens and no result arrives.
     */
    protected void doPickPhotoFromGallery() {
        try {
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, 3021);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    public String getPath(Uri uri) {
        return WordTool.getImageAbsolutePath(this, uri);
    }

    @Override
    public void onActivityResult(int requestcode, int resultCode, final Intent data) {
        // Cancelled results are ignored for every request code.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestcode) {
                case 3021:
                case 3023:
                    if (data != null) {
                        Uri uri = data.getData();
                        String name = "file:///";
                        if (uri.toString().startsWith(name)) {
                            imagePathAdd = uri.toString().substring(name.length());
                        } else {
                            imagePathAdd = getPath(uri);
                        }
                    } else {
                        // No data means the camera wrote to the temp path. The bitmap is decoded
                        // before the file is deleted, then written back as PNG at quality 100.
                        try {
                            imagePathAdd = RecordUtil.tempPicPath();
                            Bitmap bitmap = DisplayUtil.decodeFile(imagePathAdd);
                            File file = new File(imagePathAdd);
                            file.delete();
                            file.createNewFile();
                            FileOutputStream fos = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            bitmap.recycle();
                            System.out.println("fileSize: " + imagePathAdd.length());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // A pending form rect takes the media first. It is cleared so a later result
                    // does not reuse it. The two clicks switch to read and then to the keyboard
                    // tab, and break skips the attach logic below.
                    if(editRect != null){
                        readerView.addMedia("img", imagePathAdd, editRect, getRealName());
                        editRect = null;
                    	findViewById(R.id.read).performClick();
                    	findViewById(R.id.edit_keyboard).performClick();    
                    	break;
                    }
                    // Mode 9 or 10 adds the image as type 2, which shows picImageView. Other modes
                    // use the move-image path.
                    if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                    	attachImg(imagePathAdd, 2, "");
                    } else {
                        addInitMoveImage();
                    }
                    break;
                case 3024:
                	// The header text is drawn at x 10 and the application's top padding, in 20sp
                	// dark text. Empty text draws nothing.
                	headText =data.getStringExtra("text");
                	if(!TextUtils.isEmpty(headText)){
                		//添加文字
        				TextShape textShape = new TextShape(MyApplication.getContext()
        						.getResources().getColor(R.color.oa_text_dark),DisplayUtil.sp2px(20f));
        				textShape.setText(headText,10,MyApplication.getPaddingTop());
        				readerView.drawText(textShape);
                	}
                	break;
                case 3025: {
                    final String filePath = data.getStringExtra("filepath");
                    if (editRect != null) {
                        readerView.addMedia("video", filePath, editRect, getRealName());
                        editRect = null;
                        findViewById(R.id.read).performClick();
                    } else if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                        attachImg(filePath, 1, "");
                    } else {
                        String time = getMediaFileTime(filePath);
                        AttachObject att = new AttachObject(ApiUtil.getInstance().ATTACHMENT_SERVER());
                        att.setFilename(getString(R.string.oa_video) + Utils.currentTime());
                        att.setFilepath(filePath);
                        // The file type is the text after the last dot, so "/a/b.mp4" gives "mp4".
                        // With no dot, lastIndexOf returns -1 and the whole path is used.
                        att.setFiletype(filePath.substring(filePath.lastIndexOf(".") + 1,
                                filePath.length()));
                        att.setTime(time);
                        att.setNewfile("true");
                        att.setFlagType(AttachObject.FLAG_TYPE.LOCAL);
                        addAttach(att);
                        isToAttac = false;
                    }
                }
                    break;
                case 3026:
                    // A null URI only shows the failure toast.
                    Uri imgUri = data.getData();
                    if (imgUri != null) {
                        String filePath = Uri2Path.getImageAbsolutePath(this, imgUri);
                        if (editRect != null) {
                            readerView.addMedia("video", filePath, editRect, getRealName());
                        	editRect = null;
                            findViewById(R.id.read).performClick();
                        } else {
                            attachImg(filePath, 1, "");
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.oa_fail_video), Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 3207: {
                    String value = data.getStringExtra("data");
                    commonResult(value);

                }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Hook for request 3207. It does nothing here, and subclasses override it to use the returned
     * "data" extra.
     */
    protected void commonResult(String value) {
    }

    /**
     * Dialog items are 0 play, 1 delete, 2 cancel. Cancel falls through both branches and only
     * closes the dialog.
     */
    protected void showAttachDialog(final ShapesHistory history, final View v) {
        final MoveAttach attach = (MoveAttach) v.getTag();
        TwDialogBuilder builder = new TwDialogBuilder(getActivity());
        builder.setItems(new String[] { getString(R.string.oa_play), getString(R.string.oa_delete),
                getString(R.string.oa_cancel) }, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==0){
                  Intent it = new Intent(getActivity(), VideoActivity.class);
                  // Attach type 1 opens the player in video mode, and any other type opens it in
                  // audio mode.
                  it.putExtra("video", attach.getType()==1?true:false);
                  // A local path is preferred over the stored path when it is not empty.
                  if(!TextUtils.isEmpty(attach.getLocalPath())){
                      it.putExtra("url", attach.getLocalPath());
                  }else{
                      it.putExtra("url", attach.getPath());
                  }
                  startActivity(it);
                }else if(which==1){
                    history.removeAttachShape(attach);
                    recordLayout.removeView(v);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Types 0 and 1 become a MoveAttach placed at (100, 100) plus a RecordWidget in recordLayout.
     * Any other type only shows picImageView with the image.
     */
    private void attachImg(String imagePath, int type, String time) {
    	if (type == 0||type == 1) {
            MoveAttach attach = new MoveAttach();
            attach.setData(100, 100, imagePath, type, time);
            readerView.getCurrentShapes().getAttachShapes().add(attach);
            final View.OnClickListener attachListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current shapes are read at click time, not when the widget was added.
                    showAttachDialog(readerView.getCurrentShapes(), v);
                }
            };
            RecordWidget voiceView = new RecordWidget(getApplicationContext(), attach, attachListener);
            recordLayout.addView(voiceView);
            
        } else {
        	picImageView.setVisibility(View.VISIBLE);
        	picImageView.init(imagePath);
            
        }
    }

    @Override
    public void showText(final int x, final int y, final int mWidth, final int mHeight, final float[] orginXY, final String text){
    	// The inline editor opens only on the input_edit tab. Every other tab goes to
    	// showSignDialog.
    	if(currentButton.getId() == R.id.input_edit ){
    		// A zero-sized box opens nothing.
    		if(mWidth == 0 && mHeight==0){
    			return;
    		}
    		float baseWidth = 16f *MyApplication.getPointF().x /1024f;
    		float f;
    		 if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                 // Mode 9 or 10 takes the size from the "<tool name>_width" preference and falls
                 // back to "18" when it is empty. Other modes scale the toolbox size by screen
                 // width / 1024, so size 16 on a 2048 px wide screen gives 32.
                 String p = DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName()+"_width");
				if(TextUtils.isEmpty(p)){
                    p="18";
                }
                f = Float.parseFloat(p);
             } else {
                f = ToolBox.getInstance().getTextSize() * MyApplication.getPointF().x / 1024f;
             }
    		// The size is then multiplied by the reader scale, because the editor sits over the
    		// scaled page.
    		editText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, this.readerView.getScale() * f);
    		editText.setTag(orginXY);
    		editText.setVisibility(View.VISIBLE);
    		editText.getEditText().setText("");
    		int padding = DisplayUtil.convertDIP2PX(15);
    		// The box grows by 15dp on every side: it moves up-left by one padding and gets two
    		// paddings wider and taller.
    		editText.setRect(x - padding, y-padding, (int) (mWidth * this.readerView.getScale())+2*padding, (int) (mHeight * this.readerView.getScale())+2*padding);
    		// 注释栏
            if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                editTextSign.setVisibility(View.GONE);
            } else {
				// The tag holds the box's bottom-right corner in page coordinates.
				editTextSign.setTag(new float[] { orginXY[0] + mWidth,
						orginXY[1] + mHeight });
				// The signature is hidden in modes 2 and 6.
				editTextSign.setVisibility(fileObj.getMode() == 2
						|| fileObj.getMode() == 6 ? View.GONE : View.VISIBLE);
				editTextSign.setTextSize(DisplayUtil.convertPX2DIP((int) f)
						* this.readerView.getScale());
				// Text date 0 and 1 pick their own date formats. Any other value uses the seconds
				// format.
				if (ToolBox.getInstance().getTextDate() == 0) {
					commentTime = DisplayUtil.getCommentCurrentDate();
				} else if (ToolBox.getInstance().getTextDate() == 1) {
					commentTime = DisplayUtil.getCurrentDate();
				} else {
					commentTime = DisplayUtil.getCurrentDateSecond();
				}
				// The name and time are split by a newline when APP_NAME contains "市委", and by a
				// space otherwise.
				editTextSign.setText(getCommentName()
						+ (Constant.getValue("APP_NAME").contains("市委") ? "\n"
								: " ") + commentTime + " ");
				editTextSign.initLocation(
						(int) (x + mWidth * this.readerView.getScale()),
						(int) (y + Math.max(mHeight, f)
								* this.readerView.getScale()), false);

				// 常用意见列表
				if (personalComments != null && personalComments.length > 0) {
					// The adapter is built once from personalComments. A later change to that
					// field is not picked up.
					if (commentAdapter == null) {
						commentAdapter = new ArrayAdapter<String>(this,
								R.layout.oa_simple_expandable_list_item,
								personalComments);
					}
					// The previous list is removed first so repeated calls never stack lists in
					// moveView.
					if (commentsWindow != null) {
						moveView.removeView(commentsWindow);
						commentsWindow = null;
					}
					commentsWindow = new ListView(getActivity());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							DisplayUtil.convertDIP2PX(200),
							DisplayUtil.convertDIP2PX(160));
					commentsWindow.setLayoutParams(lp);
					commentsWindow.setOnItemClickListener(commentListener);
					commentsWindow.setAdapter(commentAdapter);
					commentsWindow.setTranslationX(x);

					// The list is 160dp tall. If it would pass the bottom of the reader view, it
					// goes above the box when y has room, and otherwise to y + 160dp. With a view
					// 1000 px high, y 900, height 50 and 160dp = 320 px, it lands at 580.
					if ((y + mHeight + DisplayUtil.convertDIP2PX(160)) > ((View) this.readerView)
							.getHeight()) {
						if (y > DisplayUtil.convertDIP2PX(160)) {
							commentsWindow.setTranslationY(y
									- DisplayUtil.convertDIP2PX(160));
						} else {
							commentsWindow.setTranslationY(y
									+ DisplayUtil.convertDIP2PX(160));
						}
					} else {
						commentsWindow.setTranslationY(y + mHeight);
					}
					moveView.addView(commentsWindow);
					// The list is not focusable, so focus stays in the edit field.
					commentsWindow.setFocusable(false);
				}
            }
    		
    		// Focus goes to the inner EditText, not its container. SHOW_FORCED opens the keyboard
    		// even though no touch reached the field.
    		editText.setFocusable(false);
    		editText.getEditText().setFocusable(true);
    		editText.getEditText().requestFocus();
    		InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
    		imm.showSoftInput(editText.getEditText(), InputMethodManager.SHOW_FORCED);
    	}else{
    		showSignDialog(x, y, mWidth, mHeight, orginXY, text,false);
    	}
    }

    @Override
    protected void attachBaseContext(Context newBase) {
      // The base context is passed through AudioServiceActivityLeak.preventLeakOf before the
      // activity stores it.
      super.attachBaseContext(AudioServiceActivityLeak.preventLeakOf(newBase));
    }
}
