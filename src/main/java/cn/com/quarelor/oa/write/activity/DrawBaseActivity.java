/*
 * Hosts a MuPDFReaderView canvas for marking up a document with pen, text and eraser tools, and
 * with images taken from the gallery or camera. onCreate reads the FileObject from the launching
 * intent and registers a ShapeCache in the shared ToolBox under this activity's hash id. It then
 * wires the tab and toolbar buttons, builds the reader view, runs the subclass's prepare, and only
 * then adds the view to the layout. Text typed in the floating editor and images placed in the
 * movable image view stay as overlays until combine draws them into the reader view, which
 * includes every tab switch. Subclasses must supply prepare and onBack, and may override the empty
 * hooks.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.tools.TextTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.view.MuPDFReaderView;
import cn.com.quarelor.word.widget.EditWidget;
import cn.com.quarelor.word.widget.MoveImageView;
import cn.com.quarelor.word.widget.TwPickDialogBuilder;

import java.io.File;

import org.json.JSONObject;

/**
 * Serves as the reader view's CombineListener and as the click listener for the tab buttons and
 * the finish button; the toolbar and the larger buttons use separate listener fields.
 */
public abstract class DrawBaseActivity extends Activity implements
        CombineListener, View.OnClickListener, NativeComponentAddInterf,
        AttachListener {

    /**
     * Read from the "fileobj" intent extra in onCreate and also handed to the ToolBox singleton.
     */
    protected FileObject fileObj;

    /**
     * Set in onCreate to the temp file when the file mode is 3, and to the file id as a string in
     * every other mode.
     */
    protected String currentFolder;

    /**
     * These integers are stored as view tags on the toolbar buttons by setTab and matched in the
     * switch of onToolBarClick.
     */
    public static final int PAN_SETTING_ID = 1;
    public static final int PIC_ID = 2;
    public static final int RECORD_ID = 3;
    public static final int EARSE_SETTING_ID = 4;
    public static final int TEXT_SETTING_ID = 5;
    public static final int CLEAN = 6;
    public static final int SHARE = 7;
    public static final int MARK = 8;
    public static final int FAV = 9;
    public static final int WEBVIEW = 10;

    public static final int FACTOR = 5;

    protected int total = 0;
    protected FrameLayout recordLayout;

    // 当前选中的标签按钮
    private View currentButton;

    /**
     * Shown and hidden with slide animations by showBar.
     */
    private LinearLayout slideBar;

    private TranslateAnimation popUpAnimation;

    /**
     * Holds the reader mode from just before the select toggle was switched on, so turning select
     * off can restore it.
     */
    private C.Mode lastMode;

    private TextView button1, button2, button3;

    /**
     * Floating text editor; its tag holds the float[] position passed to showText, and combine
     * reads that position back when it draws the text.
     */
    private EditWidget editText;

    /**
     * Created in onCreate after initView has run, so prepareToolBar, which initView calls, must
     * not touch it; prepare runs after it exists.
     */
    protected MuPDFReaderView readerView;

    /**
     * Copied from the FileObject in onCreate and used only to choose how currentFolder is derived.
     */
    private int mMode;

    /**
     * Called from onCreate once readerView exists and its hash id and combine listener are set,
     * but before it is added to the canvas layout.
     */
    public abstract void prepare();

    /**
     * Empty hook called at the end of initView, before readerView has been created.
     */
    public void prepareToolBar() {

    }

    /**
     * The last decoded picture; it is recycled before the next one is decoded so only one full
     * bitmap is held here at a time.
     */
    private Bitmap picBitmap;

    /**
     * The paint, text, eraser and picture-source dialogs are built on first use and then reused;
     * the clean confirmation is built anew on each tap.
     */
    private Dialog pickDialog, shareDialog;
    private Dialog picPickDialog;
    private Dialog textPickDialog;
    private Dialog earsePickDialog;

    /**
     * 后退
     */
    public abstract void onBack();

    public void addNewFile() {

        readerView.prepareAddNew();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait unless Constant.PAD_FLAG is set.
        if (!Constant.PAD_FLAG) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.word_activity_main_draw);

        // The cache is keyed by getHashId, and readerView gets the same id below, which links the
        // view to this activity's shapes.
        ShapeCache shapes = new ShapeCache();
        ToolBox.getInstance().setShapeCache(getHashId(), shapes);

        ToolBox.getInstance().setAppName(Constant.APP());
        // The launching intent must carry a FileObject under "fileobj"; getMode is called on it
        // with no null check.
        fileObj = (FileObject) getIntent().getSerializableExtra("fileobj");
        mMode = fileObj.getMode();
        if (mMode == 3) {
            currentFolder = fileObj.getTempFile();
        } else if (mMode != 3) {
            currentFolder = String.valueOf(fileObj.getFileId());
        }
        ToolBox.getInstance().setFileObject(fileObj);
        // 文本编辑框
        editText = (EditWidget) findViewById(R.id.moveEdit);
        unregisterForContextMenu(editText);
        initView();
        initData();

        TextView titleView = (TextView) findViewById(R.id.file_name);
        titleView.setText(fileObj.getFileTitle());
        // Built only after initView and initData, so the button listeners that use readerView work
        // once onCreate has finished.
        readerView = new MuPDFReaderView(this);
        readerView.setHashId(getHashId());
        readerView.setCombineListener(this);
        // The subclass sets up the reader before it is attached to the canvas layout.
        prepare();
        LinearLayout canvas = (LinearLayout) findViewById(R.id.canvas);
        canvas.addView(readerView);

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The pen tab starts selected and becomes the first currentButton, which matches the
        // setTab call below.
        Button drawButton = (Button) findViewById(R.id.normal_edit);
        drawButton.setSelected(true);
        drawButton.setOnClickListener(this);
        currentButton = drawButton;

        currentButton.setSelected(true);
        findViewById(R.id.finish).setOnClickListener(this);

        findViewById(R.id.normal_edit).setOnClickListener(this);
        findViewById(R.id.input_edit).setOnClickListener(this);
        findViewById(R.id.earse).setOnClickListener(this);

        button1 = (TextView) findViewById(R.id.button1);
        button2 = (TextView) findViewById(R.id.button2);
        button3 = (TextView) findViewById(R.id.button3);

        button1.setOnClickListener(onToolBarClick);
        button2.setOnClickListener(onToolBarClick);
        button3.setOnClickListener(onToolBarClick);

        findViewById(R.id.undo).setOnClickListener(biggerBtnListener);

        findViewById(R.id.redo).setOnClickListener(biggerBtnListener);
        findViewById(R.id.back).setOnClickListener(biggerBtnListener);

        // selectBtn is assigned here, before any listener can fire, and onClick reads its selected
        // state.
        selectBtn = (Button) findViewById(R.id.select);
        selectBtn.setOnClickListener(biggerBtnListener);

        slideBar = (LinearLayout) findViewById(R.id.slideBar);

        // If the lookup throws, picImageView stays null; combine checks it for null before use.
        try {
            picImageView = (MoveImageView) findViewById(R.id.picMoveImageView);

        } catch (Exception e) {

        }

        // Gives the toolbar buttons their Integer tags before any can be clicked, because
        // onToolBarClick unboxes the tag with no check.
        setTab(R.id.normal_edit);

        prepareToolBar();
    }

    private Button selectBtn;

    /**
     * 图片移动设置
     */
    private void moveImageSetting() {
        // Does anything only while the image overlay is showing; it rebuilds the image at its
        // moved position and scale and swaps it for the MoveImage the overlay was opened with.
        if (picImageView.getVisibility() == View.VISIBLE) {
            picImageView.setVisibility(View.GONE);
            float scale = picImageView.getScaleFactor();
            MoveImage image = new MoveImage();

            // The overlay's screen position goes through readerView.getSourceXY before it is
            // stored, and the overlay's current scale factor is kept with the image.
            image.setImage(picImageView.getBitmap(),
                    readerView.getSourceXY(picImageView.getPosX(), picImageView.getPosY()), scale, "", "");

            readerView.replaceImage(image, picImageView.getMoveImage());
        }
    }

    /**
     * Handles back, the select toggle, undo and redo; the last three delegate to readerView.
     */
    private View.OnClickListener biggerBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int i = v.getId();
            if (i == R.id.back) {
                onBack();

            } else if (i == R.id.select) {
                // Turning select off restores the mode saved when it was turned on, then commits
                // any moved image.
                if (v.isSelected()) {
                    selectBtn.setSelected(false);

                    // 将画图模式改为之前的模式
                    readerView.changeViewModel(lastMode);

                    // 将移动后的图片替换到页面
                    moveImageSetting();

                } else {
                    selectBtn.setSelected(true);
                    // The current mode must be saved before switching to SELECT, or the restore in
                    // the branch above would have nothing to go back to.
                    lastMode = readerView.getMode();
                    readerView.changeViewModel(C.Mode.SELECT);
                }

            } else if (i == R.id.undo) {
                readerView.undo();

            } else if (i == R.id.redo) {
                readerView.reDo();

            }
        }
    };

    /**
     * 初始化数据
     */
    private void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    @Override
    public boolean isShowing() {
        // True while the floating text editor is shown.
        return editText.getVisibility() == View.VISIBLE;
    }

    /**
     * 将编辑中的文字或图片合入页面，有内容合入时返回true
     */
    @Override
    public boolean combine() {
        // Handles at most one overlay per call: the text editor if it is visible, otherwise the
        // image view.
        boolean hasMoveView = false;
        if (editText.getVisibility() == View.VISIBLE) {
            editText.setVisibility(View.GONE);

            // Hides the soft keyboard along with the editor.
            InputMethodManager imm = (InputMethodManager) getApplication()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            // Text made only of whitespace and line breaks is dropped, so the editor closes
            // without drawing anything.
            if (!TextUtils.isEmpty(editText.getEditText().getText().toString()
                    .trim())
                    && !TextUtils.isEmpty(editText.getEditText().getText()
                    .toString().trim().replaceAll("\n", ""))) {
                hasMoveView = true;
                // The text counts as bold only when the editor has a typeface and its paint has
                // fake bold set, which setTextBold sets together.
                boolean w = editText.getEditText().getTypeface() != null
                        && editText.getEditText().getPaint().isFakeBoldText();
                float[] xy = (float[]) editText.getTag();
                TextTool textTool = (TextTool) ToolBox.getInstance()
                        .getCurrentTool();

                // Width and height are the editor's size less 20 dp of padding, divided by the
                // reader scale; for example a 420 px wide editor, with 20 dp taken as 40 px and a
                // scale of 2, gives (420 - 40) / 2 = 190.
                MoveText text = TextTool.setText(editText.getEditText()
                                .getText().toString(), (int) xy[0], (int) xy[1], w,
                        (int) ((editText.getEditText().getWidth() - DisplayUtil
                                .convertDIP2PX(10 * 2)) / readerView.getScale()),
                        (int) ((editText.getEditText().getHeight() - DisplayUtil
                                .convertDIP2PX(10 * 2)) / readerView.getScale()),
                        "", "", 0, 0);
                // A text narrower than 1 is widened to 10 dp in pixels so it still has a size on
                // the page.
                if (text.getWidth() < 1) {
                    text.setWidth(DisplayUtil.convertDIP2PX(10));
                }
                // Takes a copy of ToolBox.drawRectf, so later changes to that shared rect do not
                // move this text.
                text.setCurrentRect(new RectF(ToolBox.drawRectf));
                readerView.drawText(text);
            }
        } else {
            // The overlay is hidden even when it has no bitmap, but only a non-null bitmap is
            // drawn and counts as merged.
            if (picImageView != null
                    && picImageView.getVisibility() == View.VISIBLE) {
                picImageView.setVisibility(View.GONE);
                if (picImageView.getBitmap() != null) {
                    hasMoveView = true;
                    readerView.drawImage(picImageView.getMoveImage());
                }
            }
        }

        return hasMoveView;
    }

    @Override
    public void editChange(int cl1, int ct1, int cr4, int cb4) {

    }

    @Override
    public void onClick(View v) {

        // The finish button never becomes currentButton in this code, so this check never blocks
        // it.
        if (currentButton.getId() != v.getId()) {
            if (v.getId() == R.id.finish) {
                drawFinish();
            } else {

                // Leaving select mode by changing tabs clears the toggle without restoring
                // lastMode, because each tab sets the Drawing mode below.
                if (selectBtn.isSelected()) {
                    selectBtn.setSelected(false);
                }
                v.setSelected(true);
                currentButton.setSelected(false);
                currentButton = v;
                // Commits pending text or image before the tool changes, so overlay content is
                // drawn into the page rather than lost when the tab switches.
                combine();
                if (editText.getVisibility() == View.VISIBLE) {
                    editText.setVisibility(View.GONE);
                }
                setTab(v.getId());

                int id = v.getId();
                if (id == R.id.normal_edit) {
                    readerView.changeViewModel(C.Mode.Drawing);
                    ToolBox.getInstance().changeTool(ToolBox.ToolName.LINE);
                } else if (id == R.id.input_edit) {
                    readerView.changeViewModel(C.Mode.Drawing);
                    ToolBox.getInstance().changeTool(ToolBox.ToolName.TEXT);
                } else if (id == R.id.earse) {
                    readerView.changeViewModel(C.Mode.Drawing);
                    ToolBox.getInstance().changeTool(ToolBox.ToolName.ERASER);
                }
            }
        }
    }

    /**
     * Empty hook run when the finish button is tapped.
     */
    protected void drawFinish() {

    }

    @Override
    public void setTextSize(float textSize) {
        // The editor shows the size scaled by the reader zoom, while the shared text paint keeps
        // the unscaled size; for example 18 at scale 1.5 shows as 27 px in the editor.
        editText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                readerView.getScale() * textSize);

        Paint paint = ToolBox.getInstance().getTextPaint();
        paint.setTextSize(textSize);
        paint.setStrokeWidth(textSize);

        // Stored under the current tool's name plus "_width"; showText reads this key back as the
        // starting font size for the next text box.
        DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width", textSize + "");

    }

    @Override
    public void setTextColor(int color) {
        // Keeps the editor and the shared text paint in the same colour.
        editText.getEditText().setTextColor(color);
        ToolBox.getInstance().getTextPaint().setColor(color);
    }

    @Override
    public void setTextBold(boolean isBold) {
        // The editor and the shared paint both get the typeface and the fake-bold flag, so the
        // text looks the same before and after combine.
        Paint paint;
        if (isBold) {
            editText.getEditText().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            editText.getEditText().getPaint().setFakeBoldText(true);

            paint = ToolBox.getInstance().getTextPaint();
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paint.setFakeBoldText(true);
        } else {
            editText.getEditText().setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            editText.getEditText().getPaint().setFakeBoldText(false);

            paint = ToolBox.getInstance().getTextPaint();
            paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            paint.setFakeBoldText(false);
        }
    }

    /**
     * Every tab shows only button1, and the tag set here decides which case onToolBarClick runs
     * for it.
     */
    private void setTab(int id) {

        if (id == R.id.normal_edit) {
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);

            button1.setTag(PAN_SETTING_ID);
            button2.setTag(PIC_ID);
        } else if (id == R.id.input_edit) {
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);

            button1.setTag(TEXT_SETTING_ID);
        } else if (id == R.id.earse) {
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);

            // On the eraser tab button2 also gets the eraser background and the CLEAN tag.
            button2.setBackgroundResource(R.drawable.word_earse);
            button1.setTag(EARSE_SETTING_ID);
            button2.setTag(CLEAN);
        }

    }

    public String toExpert(String path, boolean isShowLog) {

        return "";
    }

    /**
     * Dispatches on the Integer tag that setTab put on the tapped toolbar button.
     */
    private View.OnClickListener onToolBarClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Dialog dialog;
            int value = (Integer) view.getTag();
            switch (value) {

                case CLEAN:
                    // Clearing asks for confirmation first; only the positive button calls
                    // cleanDraw.
                    dialog = new TwDialogBuilder(DrawBaseActivity.this)
                            .setTitle(R.string.word_to_clean)
                            .setPositiveButton(R.string.oa_ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface arg0, int arg1) {
                                            cleanDraw();
                                        }
                                    })
                            .setNegativeButton(R.string.oa_cancel, null).create();
                    dialog.show();
                    break;
                case PIC_ID:
                    if (picPickDialog == null) {
                        picPickDialog = new TwDialogBuilder(DrawBaseActivity.this)
                                .setTitle(R.string.word_add_pic)
                                .setItems(
                                        new String[]{
                                                getString(R.string.word_albrum),
                                                getString(R.string.word_camera)},
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                // Item 0 is the album entry, and any other item
                                                // starts the camera.
                                                if (which == 0) {
                                                    doPickPhotoFromGallery();
                                                } else {
                                                    doTakePhoto();
                                                }

                                            }
                                        })
                                .create();

                    }
                    picPickDialog.show();
                    break;

                case PAN_SETTING_ID:
                    // A tap while the line tool is active opens the paint settings; a tap while
                    // another tool is active only switches to the line tool.
                    if (ToolBox.ToolName.LINE == ToolBox.getInstance()
                            .getCurrentTool().getName()) {

                        if (pickDialog == null)
                            pickDialog = new TwPickDialogBuilder(
                                    DrawBaseActivity.this).createPaintDialog();
                        pickDialog.show();
                    } else {
                        ToolBox.getInstance().changeTool(
                                ToolBox.ToolName.LINE);

                    }

                    break;

                case TEXT_SETTING_ID:
                    if (textPickDialog == null)
                        textPickDialog = new TwPickDialogBuilder(
                                DrawBaseActivity.this)
                                .createTextDialog(DrawBaseActivity.this);
                    textPickDialog.show();
                    break;

                case EARSE_SETTING_ID:
                    // Works like the pen case: the first tap selects the eraser, and a later tap
                    // opens its settings.
                    if (ToolBox.ToolName.ERASER == ToolBox.getInstance()
                            .getCurrentTool().getName()) {

                        if (earsePickDialog == null)
                            earsePickDialog = new TwPickDialogBuilder(
                                    DrawBaseActivity.this).createEarseDialog();
                        earsePickDialog.show();
                    } else {
                        ToolBox.getInstance().changeTool(
                                ToolBox.ToolName.ERASER);

                    }
                    break;
                default:
                    break;
            }

        }
    };

    protected void doTakePhoto() {
        // Nothing happens when no temp path is available; otherwise the camera writes to that
        // path, and onActivityResult reads it back when no data intent is returned.
        String tempPicPath = RecordUtil.tempPicPath();
        if (tempPicPath != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(tempPicPath);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

            // From Android 7.0 on, the file is shared through a FileProvider whose authority is
            // the package name plus ".fileprovider", with read permission granted; older versions
            // get a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //如果Android版本是7.0及以上的，则需要通过FileProvider获取私有文件的Uri
                Uri uriForFile = FileProvider.getUriForFile(this, getPackageName()+".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }
            startActivityForResult(intent, 3023);
        }
    }

    /**
     * Asks for content of any image type.
     */
    public Intent getPhotoPickIntent() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    /**
     * If no app can handle the pick intent, the exception is swallowed and nothing happens.
     */
    protected void doPickPhotoFromGallery() {
        try {
            Intent pickIntent = getPhotoPickIntent();

            startActivityForResult(pickIntent, 3021);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column from the first
     * row; a null cursor raises a RuntimeException.
     */
    public String getPath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor ca = getContentResolver().query(uri, proj, null, null,
                null);
        if (ca == null)
            throw new RuntimeException(String.format(
                    "Could not resolve file name for url: %s", uri.toString()));

        String ret;
        try {
            ca.moveToFirst();
            ret = ca.getString(0);
        } finally {
            // The cursor is closed in finally, so it is released even when reading the row throws.
            ca.close();
        }
        return ret;

    }

    private MoveImageView picImageView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 3022 is let through whatever the result code is; the camera (3023) and
        // gallery (3021) codes need RESULT_OK.
        if (resultCode == RESULT_OK || requestCode == 3022) {
            switch (requestCode) {
                case 3023:
                case 3021:
                    try {
                        try {
                            String realFile;
                            if (data != null) {
                                Uri uri = data.getData();
                                String preString = "file:///";
                                if (uri.toString().startsWith(preString)) {
                                    realFile = uri.toString().substring(
                                            preString.length() - 1);
                                } else {
                                    realFile = getPath(uri);
                                }
                            } else {
                                // With no data intent, the image is read from the temp path that
                                // doTakePhoto gave the camera as its output.
                                realFile = RecordUtil.tempPicPath();
                            }

                            BitmapFactory.Options op = new BitmapFactory.Options();

                            // 设置inJustDecodeBounds为true后，decodeFile并不分配空间，
                            // 但可计算出原始图片的长度和宽度，即op.outWidth和op.outHeight。
                            op.inJustDecodeBounds = true;
                            // This first pass reads only the image size into op, which
                            // computeSampleSize then uses with the pixel limit from
                            // getMaxNumOfPixels.
                            BitmapFactory.decodeFile(realFile, op);

                            op.inJustDecodeBounds = false;
                            op.inSampleSize = DisplayUtil.computeSampleSize(op,
                                    -1, DisplayUtil.getMaxNumOfPixels(this));

                            if (picBitmap != null) {

                                picBitmap.recycle();
                                picBitmap = null;
                            }
                            picBitmap = BitmapFactory
                                    .decodeFile(realFile, op);

                            picImageView.setVisibility(View.VISIBLE);
                            picImageView.setImageBitmap(picBitmap);

                        } catch (Exception e) {
                            Toast.makeText(this, getString(R.string.oa_add_img_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Throwable throwable) {
                        throw throwable;
                    }

                    break;
                case 3022:
                    if (data != null) {
                        data.getStringExtra("path");

                    }
                    break;
            }
        }
    }

    @Override
    public void showText(int left, int top, int width, int height, float[] xys,
                         String currentText) {
        // A request with both width and height zero is ignored.
        if (width != 0 || height != 0) {
            // Starts at 18 unless setTextSize has saved a size for the current tool.
            float fontSize = 18;
            if (!TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width"))) {
                fontSize = Float.parseFloat((DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width")));
            }
            editText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    readerView.getScale() * fontSize);
            editText.setTag(xys);
            editText.setVisibility(View.VISIBLE);
            // The editor is emptied each time, so a new text box never starts with earlier text.
            editText.getEditText().setText("");
            // Grows the editor by 15 dp on each side around the scaled area; for example width 100
            // at scale 2 with a 30 px offset gives 100 * 2 + 60 = 260.
            int offset = DisplayUtil.convertDIP2PX(15);

            editText.setRect(left - offset, top - offset,
                    (int) (width * readerView.getScale()) + offset * 2,
                    (int) (height * readerView.getScale()) + offset * 2);
            // Focus must be requested before showSoftInput so the keyboard goes to this editor.
            editText.getEditText().requestFocus();
            InputMethodManager imm = (InputMethodManager) getApplication()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }

    @Override
    public void showMoveView(MoveImage image) {
        // Shows the overlay on an existing image; moveImageSetting later replaces that image with
        // the moved one through getMoveImage.
        picImageView.setVisibility(View.VISIBLE);
        picImageView.initLocation(image);
    }

    @Override
    public void finish() {

        super.finish();

    }

    @Override
    public void refershUndoRedo() {

    }

    @Override
    public void showBar() {
        // Toggles the side bar, sliding it in from the left when hidden and out to the right when
        // shown.
        if (slideBar.getVisibility() == View.GONE) {

            slideBar.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.oa_push_left_in));

            slideBar.setVisibility(View.VISIBLE);
        } else {
            slideBar.setAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.oa_push_right_out));
            slideBar.setVisibility(View.GONE);
        }

    }

    @Override
    public int currentTabId() {

        return currentButton.getId();
    }

    @Override
    public boolean showImage() {
        return picImageView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onBackPressed() {
        // The custom exit transition is applied after the default back handling has finished the
        // activity.
        super.onBackPressed();

        overridePendingTransition(R.anim.oa_push_right_in, R.anim.oa_push_right_out);
    }

    @Override
    public void showEidtText(MoveText text, final int left, final int top,
                             boolean showNull) {

    }

    @Override
    public View getParentView() {
        return findViewById(R.id.activity_main_layout);
    }

    @Override
    public void showFormEditButton() {
    }

    @Override
    public void formatUrl(NativeComponent component) {

    }

    @Override
    public void formatVerify(NativeComponent component) {
    }

    @Override
    public void valueFormat(NativeComponent component) {
    }

    @Override
    public void addInitMoveImage() {

    }

    @Override
    public void showAttach(int index) {

    }

    @Override
    public String getFormString() {
        return "";
    }

    @Override
    public JSONObject getTrueString() {

        return null;
    }

    /**
     * This instance's hashCode as a string; onCreate uses it as the ShapeCache key and as the
     * reader view's id, so both refer to the same value for this activity's lifetime.
     */
    @Override
    public String getHashId() {
        return String.valueOf(this.hashCode());
    }

    @Override
    public String getCallHashId() {
        return "";
    }

    @Override
    public String getEmpListString() {
        return "";

    }

    public void addLogs(boolean isDouPo, int available) {

    }

    @Override
    public float getScale() {
        return readerView.getScale();
    }

    public enum FileType {
    }

    /**
     * Reached only through the confirmed CLEAN dialog.
     */
    private void cleanDraw() {

        readerView.cleanDraw();
    }
}
