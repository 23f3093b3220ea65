package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.ContentAdapter;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.RecordMoreAdapter;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.view.BigerView;
import cn.com.quarelor.word.view.MagnifiterViewGroup;
import cn.com.quarelor.word.widget.EditFormView;
import cn.com.quarelor.word.widget.MoveImageView;
import cn.com.quarelor.word.widget.RecordView;
import cn.com.quarelor.word.widget.TwPopupWindowBuilder;
import cn.com.quarelor.word.widget.TwRecordDialogBuilder;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import java.util.Date;
import org.apache.cordova.core.VideoRecordActivity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements CombineListener,
        View.OnClickListener, NativeComponentAddInterf, AttachListener, AttachDataListener {
    /**
     * Vertical magnification, also used for the drawing band height. It is static and not final,
     * so a change affects every instance.
     */
    protected static float FACTOR = 5;
    protected ReaderViewListener readerView;
    protected MagnifiterViewGroup magnifiterViewGroup;
    protected BigerView biggerView;
    private LinearLayout bigView;
    public String detailInfoJson;
    protected Dialog opendDialog;

    private LinearLayout topBar;

    private LinearLayout slideBar;

    private EditFormView formEditText;
    protected RelativeLayout pagerBar;
    protected String trueform;
    protected JSONObject trueJson;
    private TwRecordDialogBuilder recordBuilder;
    protected PopupWindow recordMoreWindow;
    protected Handler handler;

    private Runnable checkSignTask;// 检测签章
    private Runnable readTimerTask;
    private ContentAdapter contentAdapter;
    private MediaPlayer player;

    private Button button1;
    private TextView button2;
    private TextView button3;
    private TextView buttonMove;
    private ImageView backView;
    private ImageView selectBtn;
    private Dialog deletePageDialog;
    private TextView btnMore;
    private Button isFavBtn;
    protected TextView pageTextView;
    private MoveImageView picImageView;
    protected RecordView recordView;
    protected LinearLayout attach_container;
    protected String callHashId;
    protected String currentFolder;
    protected FileObject fileObj;
    private WebView webView;
    private WebView operationWebView;
    protected FrameLayout recordLayout;
    private FrameLayout moveLayout;
    private boolean isToAttac = false;
    private boolean isFav;
    protected String empListString;
    /**
     * A form starts with one page until told otherwise. The value is passed to ToolBox on resume.
     */
    protected int formPages = 1;
    protected boolean isHaveSaved = false;

    private boolean showSignFlag;

    private RecordMoreAdapter recordMoreAdapter;

    private boolean needFinishForce;

    /**
     * Pages in this dialog are 1-based while the reader index is 0-based. Choosing page 3 of 10
     * shows index 2 and the label "3/10".
     */
    private DialogInterface.OnClickListener favListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int page) {
            readerView.setDisplayedViewIndex(page - 1);
            pageTextView.setText(page + "/" + readerView.getAdapter().getCount());
        }
    };

    private View.OnClickListener attachContainerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.attach_container) {
                showAttachList();
            }
        }
    };

    /**
     * Read-only mode hides every editing and saving control. The favourite button is shown only
     * when the file mode is 4.
     */
    protected void initHasDoneView() {
        needFinishForce = false;
        buttonMove.setVisibility(View.GONE);
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        button3.setVisibility(View.GONE);
        findViewById(R.id.undo).setVisibility(View.GONE);
        findViewById(R.id.redo).setVisibility(View.GONE);
        findViewById(R.id.select).setVisibility(View.GONE);
        findViewById(R.id.read).setVisibility(View.GONE);
        findViewById(R.id.normal_edit).setVisibility(View.GONE);
        findViewById(R.id.zoom_edit).setVisibility(View.GONE);
        findViewById(R.id.shape).setVisibility(View.GONE);
        findViewById(R.id.input_edit).setVisibility(View.GONE);
        findViewById(R.id.input_voice).setVisibility(View.GONE);
        findViewById(R.id.form_edit).setVisibility(View.GONE);
        findViewById(R.id.earse).setVisibility(View.GONE);
        findViewById(R.id.attach_pic_edit).setVisibility(View.GONE);
        findViewById(R.id.attach_video_edit).setVisibility(View.GONE);
        findViewById(R.id.attach_voice_edit).setVisibility(View.GONE);
        findViewById(R.id.btn_temp_save).setVisibility(View.GONE);
        findViewById(R.id.btn_sms_remind).setVisibility(View.GONE);
        findViewById(R.id.edit_hand_write).setVisibility(View.GONE);
        findViewById(R.id.edit_keyboard).setVisibility(View.GONE);
        if (fileObj.getMode() == 4) {
            isFavBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the favourite request body from the handler map for callHashId. If a put throws
     * JSONException, the keys added before it are still sent.
     */
    private String requestJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("instanceId", MyApplication.getCurrentHandler(callHashId).get("instanceId"));
            object.put("userId", MyApplication.getCurrentHandler(callHashId).get("userid"));
            object.put("workFlowId", MyApplication.getCurrentHandler(callHashId).get("workflowId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 操作收藏功能
     */
    protected void operateFavourite(String url) {
        // The server answers with a code. "1" means a favourite was removed and "2" means one was
        // added. isFav flips only when the code matches the current direction. Any other reply, or
        // a failed request, leaves isFav and the button text unchanged and shows the failure
        // message for the attempted action. The progress dialog is dismissed on every path.
        opendDialog.show();
        getHttpClient();
        OkHttpUtils.postString().url(url).content(requestJson()).build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        opendDialog.dismiss();
                        if (isFav && "1".equals(result)) {
                            // In this branch isFav is true, so the toggle always yields false.
                            isFav = isFav ? false : true;
                            LogUtil.showToast(getString(R.string.oa_cancel_fav_success));
                            isFavBtn.setText(R.string.oa_fav);
                            sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
                        } else if (!isFav && "2".equals(result)) {
                            // In this branch isFav is false, so the toggle always yields true.
                            isFav = isFav ? false : true;
                            LogUtil.showToast(getString(R.string.oa_fav_success));
                            isFavBtn.setText(R.string.oa_fav_cancel);
                            sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
                        } else {
                            if (isFav) {
                                LogUtil.showToast(getString(R.string.oa_fail_fav_cancel));
                            } else {
                                LogUtil.showToast(getString(R.string.oa_fail_fav));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        error.printStackTrace();
                        opendDialog.dismiss();
                        if (isFav) {
                            LogUtil.showToast(getString(R.string.oa_fail_fav_cancel));
                        } else {
                            LogUtil.showToast(getString(R.string.oa_fail_fav));
                        }
                    }
                });
    }

    /**
     * 操作回收功能
     */
    protected void operateRecycle(String url) {
        opendDialog.show();
        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                opendDialog.dismiss();
                if ("yes".equals(result)) {
                    LogUtil.showToast(getString(R.string.oa_recycle_success));
                    if (MyApplication.exit()) {
                        Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                        sendBroadcast(intent);
                    }
                } else {
                    LogUtil.showToast(getString(R.string.oa_recv_fail));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                opendDialog.dismiss();
                LogUtil.showToast(getString(R.string.oa_recv_fail));
            }
        });
    }

    public void prepareToolBar() {
    }

    public void addNewFile() {
        readerView.prepareAddNew();
    }

    @Override
    public void refershUndoRedo() {
        // A true disenable flag means the action is unavailable. The button is then marked
        // selected for the disabled look and made unclickable.
        setUnDoReDo(readerView.disenableUndo(), readerView.disenableRedo());
    }

    private void setUnDoReDo(boolean undoFlag, boolean redoFlag) {
        if (undoFlag) {
            findViewById(R.id.big_undo).setSelected(true);
            findViewById(R.id.big_undo).setEnabled(false);
        } else {
            findViewById(R.id.big_undo).setSelected(false);
            findViewById(R.id.big_undo).setEnabled(true);
        }
        if (redoFlag) {
            findViewById(R.id.big_redo).setSelected(true);
            findViewById(R.id.big_redo).setEnabled(false);
        } else {
            findViewById(R.id.big_redo).setSelected(false);
            findViewById(R.id.big_redo).setEnabled(true);
        }
    }

    /**
     * Item 1 opens the system picker for a local video, with request code 3026. Item 0 launches
     * the recorder into the record folder, with request code 3025. Results come back through
     * onActivityResult under these codes. Recording a video is blocked while a voice recording is
     * visible.
     */
    protected void toVideo() {
        new TwDialogBuilder(getActivity()).setItems(new String[]{getString(R.string.oa_video_record), getString(R.string.oa_local_video)}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent,
                            getString(R.string.oa_choose_video)), 3026);

                } else {
                    if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
                        Toast.makeText(getActivity(), getString(R.string.oa_stop_record), Toast.LENGTH_SHORT).show();
                    } else {
                        String folderPath = RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath();
                        Intent intent = new Intent(getActivity(),VideoRecordActivity.class);
                        intent.putExtra("folderPath",folderPath);
                        startActivityForResult(intent,3025);
                    }
                }
            }
        }).create().show();

    }


    /**
     * Refuses to start while a recording view is visible. Otherwise any hidden leftover view is
     * detached before a new one is added, so recordLayout holds at most one RecordView. The file
     * name is the current millisecond timestamp with an .amr suffix.
     */
    protected void toRecord() {
        if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, R.string.oa_recording, Toast.LENGTH_SHORT).show();

        }
        else {
            if (recordView != null) {
                recordLayout.removeView(recordView);
                recordView = null;
            }
            recordView = new RecordView(this);

            recordView.setRecordListener(recordListener);
            recordView.initRecord();
            recordLayout.addView(recordView);
            recordView.setFileName(new Date().getTime() + ".amr");
            recordView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only while the movable picture is visible. The picture is hidden, its screen position
     * is mapped to page coordinates, and a new MoveImage replaces the one being moved, keeping the
     * current scale.
     */
    private void moveImageSetting() {
        if (picImageView.getVisibility() == View.VISIBLE) {
            picImageView.setVisibility(View.GONE);
            float scale = picImageView.getScaleFactor();
            MoveImage image = new MoveImage();
            image.setImage(picImageView.getBitmap(),
                    readerView.getSourceXY(picImageView.getPosX(), picImageView.getPosY()), scale,
                    ApiUtil.getInstance().ATTACHMENT_SERVER(), MyOAApp
                    .getInstance().getAccount().getUserId());
            readerView.replaceImage(image, picImageView.getMoveImage());
        }
    }

    private void initBiggerView() {
        bigView = (LinearLayout) findViewById(R.id.bigedit_layout);
        bigView.findViewById(R.id.btn_left).setOnClickListener(biggerBtnListener);
        bigView.findViewById(R.id.btn_right).setOnClickListener(biggerBtnListener);
        bigView.findViewById(R.id.btn_enter).setOnClickListener(biggerBtnListener);
        bigView.findViewById(R.id.finish).setOnClickListener(biggerBtnListener);
        bigView.findViewById(R.id.toggle).setOnClickListener(biggerBtnListener);
    }

    /**
     * Rebuilds the magnifier from the reader's current size. The old BigerView is detached first
     * so moveLayout never holds two. getWidth, getTop and getHeight read 0 until layout has run,
     * so call this only after the views are measured.
     */
    protected void initMagnifiter() {
        if (biggerView != null) {
            moveLayout.removeView(biggerView);
            biggerView = null;
        }
        // Integer division gives a fifth of the reader width, and the compound float multiply
        // truncates back to int. With a 1000 px reader and Shape.FACTOR 5, widthLen is 200; with
        // Shape.FACTOR 4 it becomes 250.
        int widthLen = (((View) readerView).getWidth() / 5);
        widthLen *= 5.0f / Shape.FACTOR;
        int heightLen = C.BigHeight;
        heightLen = DisplayUtil.convertDIP2PX(heightLen);

        // The drawing band is the magnified height plus a fixed 35 dp (2 + 33) converted to
        // pixels. BigerView's space below is the canvas height minus this band.
        ToolBox.getInstance()
                .setDrawHeight((int) (heightLen * FACTOR)
                        + DisplayUtil.convertDIP2PX(2 + 33));

        LinearLayout canvas = (LinearLayout) findViewById(R.id.canvas);
        biggerView = new BigerView(this, canvas.getTop(), canvas.getHeight()
                - ToolBox.getInstance().getDrawHeight());
        biggerView.setBackgroundResource(R.drawable.word_zoomsbg);

        // The magnified group is the source window scaled up: widthLen by Shape.FACTOR across,
        // heightLen by FACTOR down. With widthLen 200 and both factors 5, it is 1000 px wide.
        android.widget.LinearLayout.LayoutParams lParam = new android.widget.LinearLayout.LayoutParams(
                (int) (widthLen * Shape.FACTOR), (int) (heightLen * FACTOR));
        lParam.gravity = Gravity.CENTER_HORIZONTAL;
        magnifiterViewGroup.setLayoutParams(lParam);

        // The frame itself stays at source size, so it covers the region of the page being
        // enlarged.
        FrameLayout.LayoutParams biggerLp = new FrameLayout.LayoutParams(widthLen,
                heightLen);

        biggerView.setLayoutParams(biggerLp);
        biggerView.setManfiterView(magnifiterViewGroup);

        moveLayout.addView(biggerView);

        readerView.setBigerRearListener(biggerView);
    }

    /**
     * The MediaPlayer is created once here and released in onDestroy. When playback completes, the
     * record listener is stopped and the dialog dismissed. The delete dialog removes the page
     * displayed at the moment OK is pressed; Cancel only closes it.
     */
    private void initData() {
        isToAttac = false;
        recordMoreAdapter = new RecordMoreAdapter(this);
        recordMoreWindow = new TwPopupWindowBuilder(this).setContentView(R.layout.word_popup_list_view, 300)
                .setCenterItems(recordMoreAdapter, recordMoreItemListener).create();
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                recordListener.stop();
                recordBuilder.create().dismiss();
            }
        });
        deletePageDialog = new TwDialogBuilder(this)
                .setTitle(R.string.word_reminder)
                .setMessage(R.string.oa_del_page)
                .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        readerView.deletePage(readerView.getDisplayedViewIndex());
                    }
                })
                .setNegativeButton(R.string.oa_cancel, null).create();

    }

    /**
     * ToolBox is reached through getInstance(), so its state is shared. Writing this document's
     * file, flags, ids and user back on every resume puts them in place again after other screens
     * have used it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ToolBox.getInstance().setFileObject(fileObj);
        ToolBox.getInstance().setShowSignFlag(showSignFlag);
        ToolBox.getInstance().setFormPages(formPages);
        ToolBox.getInstance().setProcessId(getProcessId());
        ToolBox.getInstance().setNodeId(
                (String) MyApplication.getCurrentHandler(callHashId).get("nodeId"));
        ToolBox.getInstance().setUserId(MyOAApp.getInstance().getAccount().getUserId());
        ToolBox.getInstance().setRealName(MyOAApp.getInstance().getAccount().getRealName());
        if (webView == null) {
        }
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * The socket disconnect request and EventBus unregistration run before the try block, so they
     * happen even if later cleanup throws. Inside the try, the first exception skips every
     * remaining step and is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        disconnectSocket();
        // 注销全局的eventBus
        EventBus.getDefault().unregister(this);
        try {
            // Callbacks are removed while the handler is still set, before it and the tasks are
            // nulled.
            handler.removeCallbacks(checkSignTask);
            handler.removeCallbacks(readTimerTask);
            handler = null;
            checkSignTask = null;
            readTimerTask = null;
            // The receiver is unregistered only when set, and nulled afterwards so it is not
            // unregistered a second time.
            if (backRecevier != null) {
                unregisterReceiver(backRecevier);
                backRecevier = null;
            }
            if (recordView != null)
                recordView.finish();

            // stop() is called only while playing; release() always follows.
            if (player.isPlaying())
                player.stop();
            player.release();

            isHaveSaved = true;

            clearDialogs();

            attach_container = null;
            topBar = null;

            if (operationWebView != null) {
                operationWebView.destroy();
                operationWebView = null;
            }

            if (webView != null) {
                // The page's disconnect() script is requested before the WebView is removed from
                // its parent and destroyed.
                webView.loadUrl("javascript:disconnect()");
                FrameLayout fl = (FrameLayout) getParentView();
                fl.removeView(webView);
                webView.destroy();
                webView = null;
            }
            empListString = null;
            trueJson = null;
            trueform = null;

            onToolBarClick = null;
            recordMoreItemListener = null;
            favListener = null;
            biggerBtnListener = null;
            pageBarListener = null;
            editListener = null;
            attachContainerListener = null;
            changeListener = null;
            contentListener = null;
            commentListener = null;
            detailInfoJson = null;
            recordListener = null;

            buttonMove = null;
            button1 = null;
            button2 = null;
            button3 = null;
            btnMore = null;
            isFavBtn = null;

            picImageView = null;

            // Drawables are cleared from views so the images they hold are no longer referenced
            // from this screen.
            backView.setBackgroundDrawable(null);
            backView.setImageDrawable(null);
            backView = null;
            selectBtn.setImageDrawable(null);
            selectBtn = null;
            bigView = null;

            callHashId = null;

            contentAdapter = null;
            formEditText = null;
            pagerBar = null;
            slideBar.removeAllViews();
            slideBar = null;
            LinearLayout editWindow = (LinearLayout) findViewById(R.id.layout_edit);
            ((TextView) editWindow.findViewById(R.id.copy)).setBackgroundDrawable(null);
            ((TextView) editWindow.findViewById(R.id.cut)).setBackgroundDrawable(null);
            ((TextView) editWindow.findViewById(R.id.remove)).setBackgroundDrawable(null);
            LinearLayout pasteWindow = (LinearLayout) findViewById(R.id.layout_paste);
            ((TextView) pasteWindow.findViewById(R.id.paste)).setBackgroundDrawable(null);
            LinearLayout ib = (LinearLayout) findViewById(R.id.buttons_bar);
            // Only two levels are scanned: image buttons directly in buttons_bar, and image
            // buttons inside its direct LinearLayout children.
            for (int i = 0; i < ib.getChildCount(); i++) {
                View subView = ib.getChildAt(i);
                if (subView instanceof ImageButton) {
                    subView.setBackgroundDrawable(null);
                    ((ImageButton) subView).setImageDrawable(null);
                } else if (subView instanceof LinearLayout) {
                    LinearLayout sib = (LinearLayout) subView;
                    for (int j = 0; j < sib.getChildCount(); j++) {
                        subView = sib.getChildAt(j);
                        if (subView instanceof ImageButton) {
                            subView.setBackgroundDrawable(null);
                            ((ImageButton) subView).setImageDrawable(null);
                        }
                    }
                }
            }
            ((ImageView) findViewById(R.id.add_new)).setImageDrawable(null);
            ((ImageView) findViewById(R.id.page_right)).setImageDrawable(null);
            ((ImageView) findViewById(R.id.page_left)).setImageDrawable(null);
            pageTextView.setBackgroundDrawable(null);
            pageTextView = null;
            // Releases the ToolBox state registered under this screen's hash id.
            ToolBox.getInstance().close(getHashId());
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 断开当前的链接
    private void disconnectSocket() {
        getHttpClient();
        String url = Constant.SOCK_ORIGIN() + "/socket_disconnect?instanceId=" + getInstanceId();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }

}
