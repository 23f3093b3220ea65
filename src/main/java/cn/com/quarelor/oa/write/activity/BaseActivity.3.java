package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Explode;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.ContentAdapter;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.UploadDataUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.view.MagnifiterViewGroup;
import cn.com.quarelor.word.view.MuFlipReaderView;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.com.quarelor.word.widget.EditFormView;
import cn.com.quarelor.word.widget.EditSignView;
import cn.com.quarelor.word.widget.EditWidget;
import cn.com.quarelor.word.widget.WaterMarkWidget;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import java.lang.reflect.Field;
import java.util.ArrayList;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements CombineListener, View.OnClickListener, NativeComponentAddInterf, AttachListener, AttachDataListener {

    protected FileObject fileObj;

    protected String fileName;

    protected String currentFolder;

    protected String itemId;

    protected String callHashId;

    protected ReaderViewListener readerView;

    protected static float FACTOR = 5;

    protected LinearLayout attach_container;

    private TextView button3, button2;

    private EditWidget editText;

    private EditFormView formEditText;

    private EditSignView editTextSign;

    private int editType;

    protected TrueManager trueManager;

    protected Dialog opendDialog;

    protected JSONObject trueJson;

    protected boolean trueFormFlag;

    private boolean isFav;

    protected Dialog downLoadDialog;

    private Button isFavBtn;

    protected Handler handler;

    protected String fromType;

    private View.OnClickListener attachContainerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener reacts only to the attach container; clicks from other views are
            // ignored.
            if (v.getId() == R.id.attach_container) {
                showAttachList();
            }
        }
    };

    protected MagnifiterViewGroup magnifiterViewGroup;

    public OkHttpUtils getHttpClient() {
        return OkHttpUtils.getInstance();
    }

    public void setLastStep(String lastStep) {
        this.lastStep = lastStep;
    }

    private String lastStep;

    @Override
    public void showAttach(int index) {
    }


    /**
     * The status bar height is read by reflection on an internal resource. Any failure, such as
     * the class or field not being found, falls back to 72 px.
     */
    protected int getStatusBarheight() {
        int x;
        int statusheight = 72;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusheight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
        }
        return statusheight;
    }

    private int CHECK_TIME_OUT = 3000;

    private int count = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constant.TYPE_FACE() == 1) {
            MyApplication.setFontFace();
        }
        // C.BigHeight and Shape.FACTOR are static, so each newly created activity overwrites the
        // values used by every open view.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            C.BigHeight = 40;

            Shape.FACTOR = 5;
        } else {

            // Landscape sizes are scaled to the space left for the page: the full width, and the
            // height minus the status bar and the 40dp toolbar. For example, 1024x768 at density 1
            // with a 24px status bar gives p1 = (1024, 704), f1 = 0.75, f2 = 1, f3 = 1448, f4 ≈
            // 2.06, BigHeight = 53 and Shape.FACTOR ≈ 2.43.
            PointF p1 = new PointF(MyApplication.getDispalyMetrics().widthPixels, MyApplication.getDispalyMetrics().heightPixels
                    - getStatusBarheight() - DisplayUtil.convertDIP2PX(40));
            float f1 = MyApplication.getDispalyMetrics().heightPixels / (float) 1024;
            float f2 = MyApplication.getDispalyMetrics().widthPixels / (float) 1024;
            // 竖版高 相对于 标准尺寸长度
            float f3 = 1448 * p1.x / 1024;
            // 竖版长宽比 相对于标准尺寸：
            float f4 = (1448 * p1.x) / (1024 * p1.y);

            // 竖版高小于可用高度时，缩放比例取 1/f4
            if (f3 < p1.y) {
                // After this flip f4 is always at least 1, so the landscape Shape.FACTOR never
                // exceeds the portrait value of 5.
                f4 = 1 / f4;
            }

            // 将竖版自身宽度设定为基准，工具栏高度与页面高度的比例与竖版状态下一致。

            C.BigHeight = (int) ((40 / f1) * f2);

            Shape.FACTOR = 5 / (float) f4;

        }
        EventBus.getDefault().register(this);
        ToolBox.getInstance().setAppName(Constant.APP());
        ToolBox.getInstance().setTextDate(Constant.TEXT_DATE());
        ToolBox.getInstance().setTextSize(Constant.TEXT_SIZE());
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
        }
        setContentView(R.layout.word_activity_main_view);
        WaterMarkWidget waterMarkWidget = (WaterMarkWidget) findViewById(R.id.water);
        waterMarkWidget.setMark(MyOAApp.getInstance().getAccount().getUserName(), true);
        // Without a valid sdcard the app exits and none of the setup below runs, so handler,
        // fileObj and readerView stay null.
        if (!TrueManager.sdcardIsValid()) {
            MyApplication.exit();
        } else {
            handler = new Handler();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.com.quarelor.word.exit");
            intentFilter.addAction("cn.com.quarelor.word.handle_forward");
            this.registerReceiver(backRecevier, intentFilter);

            ShapeCache shapeCache = new ShapeCache();
            // The shape cache is registered under getHashId() before the reader view gets the same
            // hash id.
            ToolBox.getInstance().setShapeCache(getHashId(), shapeCache);
            Intent intent = this.getIntent();
            callHashId = intent.getStringExtra("hashId");
            fileObj = (FileObject) intent.getSerializableExtra("fileobj");
            fromType = intent.getStringExtra("fromType");
            itemId = intent.getStringExtra("itemid");
            fileName = "";
            boolean isAttachEdit = intent.getBooleanExtra("action_attach_edit", false);
            if (isAttachEdit) {
                setUploadFJ("1");
            }

            // fileObj comes from the "fileobj" extra and is dereferenced here without a check, so
            // the extra is required. Mode 4 uses the file id as the folder and shows the sign
            // button.
            if (fileObj.getMode() == 4) {
                currentFolder = String.valueOf(fileObj.getFileId());
                findViewById(R.id.showSign).setVisibility(View.VISIBLE);
                findViewById(R.id.showSign).setOnClickListener(this);
            } else {
                // The folder falls back to the "img" extra when itemid is empty. It can still end
                // up null, and then the temp-save button stays hidden.
                currentFolder = !TextUtils.isEmpty(itemId) ? itemId : intent.getStringExtra("img");
            }
            fileObj.setFolderId(currentFolder);
            ToolBox.getInstance().setFileObject(fileObj);

            editText = (EditWidget) findViewById(R.id.moveEdit);
            formEditText = (EditFormView) findViewById(R.id.formEdit);
            editTextSign = (EditSignView) findViewById(R.id.moveEditSign);

            if (Constant.TYPE_FACE() == 1) {
                editText.getEditText().setTypeface(MyApplication.getFontFace());
                editTextSign.setTypeface(MyApplication.getFontFace());
            }
            // A missing bold preference counts as "false". Any stored value other than "true" (in
            // any case) also reads as not bold.
            setTextBold(Boolean.parseBoolean(TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.ToolName.TEXT + "_bold")) ? "false" : DisplayUtil
                    .getPrefs(ToolBox.ToolName.TEXT + "_bold")));

            // initView() and initData() run before the reader view is built. magnifiterViewGroup
            // and isFavBtn are used below without being set in this class, so they must be
            // assigned by then.
            initView();
            initData();


            contentAdapter = new ContentAdapter(this);


            createMobileSetPopWindow();


            TextView tv = (TextView) findViewById(R.id.file_name);
            tv.setText(fileObj.getFileTitle());
            trueManager = new TrueManager(this);
            // A "flip" preference of 1 selects the page-flip reader. Any other value, including
            // none, uses the scrolling PDF reader.
            if (this.getSharedPreferences("oa_preference", MODE_PRIVATE).getInt("flip", 0) == 1) {
                readerView = new MuFlipReaderView(this);
            } else {
                readerView = new MuPDFReaderView(this);
            }
            readerView.setHashId(getHashId());
            magnifiterViewGroup.setReaderView(readerView);
            readerView.setCombineListener(this);
            readerView.setPageChangeListener(changeListener);
            ((LinearLayout) findViewById(R.id.canvas)).addView((View) readerView);
            opendDialog = new TwDialogBuilder(this).setTitle(R.string.word_reminder).setMessage(R.string.oa_sending).setRotate()
                    .setCancelable(false).create();
            downLoadDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage(R.string.oa_file_downloading)
                    .setRotate().create();

            if (!(TextUtils.isEmpty(fileObj.getFolderId()))) {
                findViewById(R.id.btn_temp_save).setVisibility(View.VISIBLE);
            }

            prepare();
            if (MyApplication.getCurrentHandler(callHashId).containsKey("notUpload")
                    && MyApplication.getCurrentHandler(callHashId).get("notUpload").equals("true")) {
                initHasDoneView();
            }
            // This runs after the visibility check above, so the first step or TEMP_SAVE() == 0
            // always hides temp save, even when a folder id exists.
            if (MyApplication.getCurrentHandler(callHashId).containsKey("isFirstStep") || Constant.TEMP_SAVE() == 0) {
                findViewById(R.id.btn_temp_save).setVisibility(View.GONE);
            }

            if (!MyApplication.getCurrentHandler(callHashId).containsKey("isfavourite")) {
                isFavBtn.setVisibility(View.GONE);
            } else {
                if ("1".equals(MyApplication.getCurrentHandler(callHashId).get("isfavourite"))) {
                    isFav = true;
                    isFavBtn.setText(R.string.oa_fav_cancel);
                } else {
                    isFav = false;
                    isFavBtn.setText(R.string.oa_fav);
                }
            }
            // This is checked after the isfavourite branch, so notUpload "false" shows the
            // favourite button even when the handler has no isfavourite key.
            if (MyApplication.getCurrentHandler(callHashId).containsKey("notUpload")
                    && MyApplication.getCurrentHandler(callHashId).get("notUpload").equals("false")) {
                isFavBtn.setVisibility(View.VISIBLE);
            }
            // A missing isProcess key counts as not in process, so the forward button is shown.
            if (Constant.HANDLE_FORWARD() == 1 && !"true".equals(MyApplication.getCurrentHandler(callHashId).get("isProcess"))) {
                findViewById(R.id.forward).setVisibility(View.VISIBLE);
                findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.ForwardActivity");
                        intent.putExtra("model", "forward");
                        intent.putExtra("checked", false);
                        intent.putExtra("sendType", "OA");
                        startActivity(intent);

                    }
                });
            }

        }
    }

    private void forward(ArrayList<String> selectUsers, int type) {
        // This local dialog hides the opendDialog field, so a forward never shows or dismisses the
        // sending dialog.
        final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder)
                .setMessage(R.string.word_forwarding).setRotate().setCancelable(false).create();
        UploadDataUtil.uploadData(getActivity(), ApiUtil.getInstance().HANDLE_FORWARD_URL(), fileObj, false,
                getRequestUploadJson(selectUsers, type), new UploadDataUtil.UploadListener() {
                    @Override
                    public void uploadBegin() {
                        // The dialog is shown only while an activity is available, but dismiss in
                        // uploadFinish runs unconditionally.
                        if (getActivity() != null) {
                            opendDialog.show();
                        }
                    }

                    @Override
                    public void uploadFinish(String result) {
                        opendDialog.dismiss();
                        // Only the exact string "success" counts as success. An empty or any other
                        // result reports failure.
                        if (TextUtils.isEmpty(result) || !"success".equals(result)) {
                            Utils.showToast(getString(R.string.word_forward_fail), getActivity());
                        } else {
                            Utils.showToast(getString(R.string.word_forward_success), getActivity());
                        }
                    }
                }, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
    }

    private ContentAdapter contentAdapter;

    public void showSaveBtn() {
        button3.setVisibility(View.GONE);
        button2.setTag(26);
        button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.word_btn_save, 0, 0);
        button2.setText(R.string.oa_save);
        button2.setVisibility(View.VISIBLE);
        // This replaces whatever click listener button2 had, so the button now only saves.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTrue();
            }
        });
    }

    protected void addMoreListener(View view) {

    }

    /**
     * 显示编辑窗口
     */
    @Override
    public void showEditWindow(float ox, float oy, RectF rectF) {
        LinearLayout editWindow = (LinearLayout) findViewById(R.id.layout_edit);
        // Page coordinates are multiplied by the reader scale and offset by the displayed page's
        // position. The window is centred on the rect and placed one window height above oy. For
        // example, centerX 100, scale 2, left 10 and width 200 give x = 110.
        editWindow.setX(rectF.centerX() * readerView.getScale() + readerView.getDisplayedView().getLeft()
                - getResources().getDimensionPixelSize(R.dimen.word_window_edit_width) / 2);
        editWindow.setY(oy * readerView.getScale() + readerView.getDisplayedView().getTop()
                - getResources().getDimensionPixelSize(R.dimen.word_window_edit_height));
        editWindow.setVisibility(View.VISIBLE);

        View copy = editWindow.findViewById(R.id.copy);
        View cut = editWindow.findViewById(R.id.cut);
        // The selected rect travels in the view tags so the copy and cut handlers know which area
        // to act on.
        copy.setTag(rectF);
        cut.setTag(rectF);
    }

    /**
     * 显示粘贴窗口
     */
    @Override
    public void showPasteWindow(float ox, float oy, float clientX, float clientY) {
        // The paste window only appears when editType is non-zero.
        if (editType != 0) {
            LinearLayout pasteWindow = (LinearLayout) findViewById(R.id.layout_paste);
            View paste = pasteWindow.findViewById(R.id.paste);
            // Unlike the edit window, ox and oy are used as given, with no reader scale or page
            // offset applied.
            pasteWindow.setX(ox - getResources().getDimensionPixelSize(R.dimen.word_window_paste_width) / 2);
            pasteWindow.setY(oy - getResources().getDimensionPixelSize(R.dimen.word_window_edit_height));
            pasteWindow.setVisibility(View.VISIBLE);
            // The RectF only carries the client point in left and top; right and bottom are zero.
            RectF newRectF = new RectF(clientX, clientY, 0, 0);
            paste.setTag(newRectF);
        }
    }

    /**
     * 关闭编辑窗口
     */
    @Override
    public void dismissEditWindow() {
        findViewById(R.id.layout_edit).setVisibility(View.GONE);
    }

    /**
     * 关闭粘贴窗口
     */
    @Override
    public void dismissPasteWindow() {
        findViewById(R.id.layout_paste).setVisibility(View.GONE);
    }

}
