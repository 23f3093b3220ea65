package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.ContentAdapter;
import cn.com.quarelor.oa.models.ContentModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.widgets.PdfFilePopupWindow;
import cn.com.quarelor.oa.widgets.SimpleListViewPopupWindow;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.listener.AttachDataListener;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.shapes.TrueTextShape;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.view.MagnifiterViewGroup;
import cn.com.quarelor.word.widget.MoveImageView;
import java.io.IOException;
import org.json.JSONObject;

/**
 * Abstract base screen for reading and annotating a document. It wires the shared toolbars, the
 * page contents popup, the temporary save and a hidden WebView, and it receives its own button
 * clicks and the attach and combine callbacks.
 */
public abstract class BaseActivity extends Activity implements CombineListener, View.OnClickListener, NativeComponentAddInterf,AttachListener,AttachDataListener{
    private boolean needFinishForce;
    protected String trueform;
    protected JSONObject trueJson;
    protected ReaderViewListener readerView;
    protected FileObject fileObj;
    private boolean isFav;
    protected PdfFilePopupWindow pdfFileWindow;

    protected String callHashId;
    protected int alreadyCopy;
    private ContentAdapter contentAdapter;
    private PopupWindow contentWindow;

    protected FrameLayout recordLayout;
    protected MagnifiterViewGroup magnifiterViewGroup;
    private LinearLayout slideBar;
    protected View               officesContainer;
    private MoveImageView picImageView;
    protected LinearLayout attach_container;

    protected View currentButton;

    private Button button1, isFavBtn;
    private TextView button2, button3, buttonMove;

    protected RelativeLayout      pagerBar;
    private FrameLayout moveView, moveLayout;

    private LinearLayout      topBar, bigView;
    protected boolean         trueFormFlag;
    protected TrueFormShape.EditRect editRect;

    protected int                                   taskType;
    private   String                                processUrl;
    protected TextView pageTextView;

    private View                                    moreLayout;
    private ImageView backView;
    private ImageView selectBtn;
    private Button                                  moreButton;
    private TextView btnMore;

    private WebView                                 webView;
    private TrueTextShape signTextShape;

    private View.OnClickListener attachContainerListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            int id = arg0.getId();
            if (id == R.id.attach_container) {
                showAttachList();
            }
        }
    };

    /**
     * Sets up every view and listener of the screen. initBiggerView runs first, and the WebView is
     * created last.
     */
    private void initView() {
        initBiggerView();
        backView = (ImageView) findViewById(R.id.back);
        moveView = (FrameLayout) findViewById(R.id.move);
        moveLayout = (FrameLayout) findViewById(R.id.bigView);
        isFavBtn = (Button) findViewById(R.id.fav_btn);

        moreLayout = findViewById(R.id.slideBar_more);
        moreButton = (Button) findViewById(R.id.more);
        moreButton.setText("更多 ∨");
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int visibility = moreLayout.getVisibility();
                // The label describes the action after this toggle, so it is computed from the
                // visibility before the change.
                moreButton.setText(visibility == View.VISIBLE ? "更多 ∨" : "收起 ∧");
                moreLayout.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        LinearLayout editWindow = (LinearLayout) findViewById(R.id.layout_edit);
        editWindow.findViewById(R.id.remove).setOnClickListener(editListener);
        final View copyView = editWindow.findViewById(R.id.copy);
        final View cutView = editWindow.findViewById(R.id.cut);
        copyView.setOnClickListener(editListener);
        cutView.setOnClickListener(editListener);
        LinearLayout pasteWindow = (LinearLayout) findViewById(R.id.layout_paste);
        final View pasteView = pasteWindow.findViewById(R.id.paste);
        pasteView.setOnClickListener(editListener);

        findViewById(R.id.home_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerView.setDisplayedViewIndex(0);
            }
        });

        pagerBar = (RelativeLayout) findViewById(R.id.pageBar);
        topBar = (LinearLayout) findViewById(R.id.topBar);

        // Consumes every touch so gestures on the page bar never reach the reader beneath it.
        pagerBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Same for the buttons bar.
        findViewById(R.id.buttons_bar).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        pageTextView = (TextView) pagerBar.findViewById(R.id.page_title);

        pageTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Modes 9 and 10 never open the contents popup.
                if (fileObj.getMode() == 9 || fileObj.getMode() == 10) {
                    return;
                }

                // The adapter is reused each time the popup opens, so old entries are cleared
                // before the list is rebuilt.
                contentAdapter.clear();
                SplitePdf.PdfModel tempModel = null;
                SplitePdf.PdfModel lastModel = null;
                String title = "文单： ";
                if (taskType == 8 || taskType == 9) {
                    title = "附件1：";
                }
                int j = 1;
                int fjCount = 1;
                if (readerView.getAdapter() instanceof MuPDFPageAdapter) {
                    MuPDFPageAdapter adapter = (MuPDFPageAdapter) readerView.getAdapter();
                    for (int i = 0; i < readerView.getAdapter().getCount(); i++) {
                        ContentModel model = new ContentModel();
                        SplitePdf.PdfModel pdfModel = adapter.getSplitePdf().findCore(i);
                        // Pages before alreadyCopy keep the opening title and their absolute
                        // 1-based number. tempModel records the last model seen, so the first
                        // model after them is treated as a continuation, not as a new section.
                        if (i <= alreadyCopy - 1) {
                            tempModel = pdfModel;
                            model.setName(title + getString(R.string.oa_page, String.valueOf(i + 1)));
                            model.setHasContent(hasContent(i));
                            contentAdapter.addItem(model);
                        } else {
                            if (pdfModel != null) {
                                if (tempModel == null) {
                                    tempModel = pdfModel;
                                    if (!TextUtils.isEmpty(pdfModel.typeName)) {
                                        String typeName = pdfModel.typeName;
                                        if ("正文".equals(typeName)) {
                                            title = "正文： ";
                                        } else if ("附件".equals(typeName)) {
                                            title = String.format("附件%s：", fjCount++);
                                        }
                                    }

                                    // The page number is relative to this PdfModel. Example:
                                    // startPage 3 and i = 5 give page 3.
                                    model.setName(title + " "
                                            + getString(R.string.oa_page, String.valueOf(i - pdfModel.startPage + 1)));//显示页码针对当前PDF的实际页码
                                    // For these task types the label is shown only on the
                                    // section's first page.
                                    if (taskType == 8 || taskType == 9 || taskType == 2 || taskType == 10) {
                                        title = "　　　  ";
                                    }
                                } else {
                                    // A different PdfModel starts a new label only when the
                                    // previous one is not flagged isNotEnd. Otherwise its pages
                                    // keep counting under the earlier section.
                                    if (tempModel != null && tempModel != pdfModel) {
                                        if (!tempModel.isNotEnd) {
                                            if (TextUtils.isEmpty(pdfModel.typeName)) {
                                                if (taskType == 8 || taskType == 9) {
                                                    // For task types 8 and 9 the untyped sections are
                                                    // numbered from 2, because the first attachment
                                                    // label is used by the opening pages.
                                                    title = String.format("附件%s：", j + 1);
                                                } else {
                                                    title = String.format("正文%s：", j);
                                                }

                                                j += 1;
                                            } else {
                                                String typeName = pdfModel.typeName;
                                                if ("正文".equals(typeName)) {
                                                    title = "正文： ";
                                                } else if ("附件".equals(typeName)) {
                                                    title = String.format("附件%s：", fjCount++);
                                                }
                                            }

                                            lastModel = tempModel;
                                        }
                                        tempModel = pdfModel;
                                    }

                                    if (lastModel != null) {
                                        model.setName(title + " "
                                                + getString(R.string.oa_page, String.valueOf(i - lastModel.startPage - (lastModel.core == null ? 0 : lastModel.core.countPages()) + 1)));
                                    } else {
                                        model.setName(title + " "
                                                + getString(R.string.oa_page, String.valueOf(i - pdfModel.startPage + 1)));
                                    }
                                    // After a section's first labelled page, the title becomes
                                    // blank padding. Later pages of that section then show only
                                    // their page number, aligned under the label.
                                    title = "　　　  ";
                                }
                            } else {
                                if (taskType == 8 || taskType == 9) {
                                    model.setName(String.format("附件：第%s页", 1));
                                } else {
                                    model.setName(String.format("文单：第%s页", 1));
                                }

                                // A page with no PdfModel is shown as page 1. A placeholder model
                                // is stored, so tempModel is non-null for the pages after it.
                                tempModel = new SplitePdf.PdfModel();
                                tempModel.startPage = 1;
                            }
                            model.setHasContent(hasContent(i));

                            contentAdapter.addItem(model);
                        }
                    }
                } else {
                    // Adapters other than MuPDFPageAdapter get plain 1-based page numbers with no
                    // section labels.
                    for (int i = 0; i < readerView.getAdapter().getCount(); i++) {
                        ContentModel model = new ContentModel();
                        model.setName(getString(R.string.oa_page, String.valueOf(i + 1)));
                        model.setHasContent(hasContent(i));
                        contentAdapter.addItem(model);
                    }
                }
                contentWindow = new SimpleListViewPopupWindow(LayoutInflater.from(BaseActivity.this).inflate(R.layout.oa_listview_content, null),
                        DisplayUtil.convertDIP2PX(150), DisplayUtil.convertDIP2PX(200), true, contentListener, contentAdapter);
                // Moves the popup left by half of 70dp, which is 35dp, from the title's left edge.
                contentWindow.showAsDropDown(v, -DisplayUtil.convertDIP2PX(70) / 2, 0);
            }
        });

        recordLayout = (FrameLayout) findViewById(R.id.frame_record);
        Button readButton = (Button) findViewById(R.id.read);
        readButton.setSelected(true);
        readButton.setOnClickListener(this);
        currentButton = readButton;
        currentButton.setSelected(true);
        // 注册底部点击事件
        findViewById(R.id.normal_edit).setOnClickListener(this);
        findViewById(R.id.shape).setOnClickListener(this);
        findViewById(R.id.zoom_edit).setOnClickListener(this);
        findViewById(R.id.input_edit).setOnClickListener(this);
        // 语音插入框
        findViewById(R.id.input_voice).setOnClickListener(this);
        findViewById(R.id.form_edit).setOnClickListener(this);

        findViewById(R.id.edit_hand_write).setOnClickListener(this);
        findViewById(R.id.edit_keyboard).setOnClickListener(this);
        findViewById(R.id.earse).setOnClickListener(this);

        findViewById(R.id.attach_pic_edit).setOnClickListener(this);
        findViewById(R.id.attach_voice_edit).setOnClickListener(this);
        findViewById(R.id.attach_video_edit).setOnClickListener(this);

        btnMore = (TextView) findViewById(R.id.moreBtn);
        addMoreListener(btnMore);

        // Seeds the handler with the button's initial state, so "isSmsRemind" holds "1" or "0"
        // even if the button is never tapped.
        MyApplication.getCurrentHandler(callHashId).put("isSmsRemind", findViewById(R.id.btn_sms_remind).isSelected() ? "1" : "0");
        findViewById(R.id.btn_sms_remind).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                MyApplication.getCurrentHandler(callHashId).put("isSmsRemind", v.isSelected() ? "1" : "0");
            }
        });

        findViewById(R.id.view_process).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Leaves trueform editing before opening the process view. editRect is cleared and
                // the read tab is selected.
                if (trueFormFlag) {
                    editRect = null;
                    findViewById(R.id.read).performClick();
                }
                Intent intent = new Intent(BaseActivity.this, WebActivity.class);
                intent.putExtra("urladdress", processUrl);
                intent.putExtra("title", "查看历程");
                intent.putExtra("show_title", true);
                startActivity(intent);
                overridePendingTransition(R.anim.oa_slide_up_in, R.anim.oa_slide_down_out);
            }
        });

        findViewById(R.id.btn_temp_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LogsUtil.saveLog(getString(R.string.oa_temp_save));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                tempSave(true);
            }
        });

        findViewById(R.id.msg_center).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears needFinishForce before leaving for the message center.
                needFinishForce = false;
                String url = Constant.WORKFLOW_URL() + "table_getPushMessageOfMobile.do?userId=" + MyApplication.getCurrentHandler(callHashId).get("userid") + "&processId=" + MyApplication.getCurrentHandler(callHashId).get("processesid");
                Intent intent = new Intent(BaseActivity.this, WebActivity.class);
                intent.putExtra("urladdress", url);
                intent.putExtra("title", getString(R.string.oa_msg_center));
                startActivity(intent);
                overridePendingTransition(R.anim.oa_slide_up_in, R.anim.oa_slide_down_out);
            }
        });

        isFavBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The favourite button calls the unfavourite URL when the document is already a
                // favourite, and the favourite URL otherwise.
                if (isFav) {
                    operateFavourite(ApiUtil.getInstance().TO_UNFAV_URL());
                } else {
                    operateFavourite(ApiUtil.getInstance().TO_FAV_URL());
                }
            }
        });

        button1 = (Button) findViewById(R.id.button1);
        button2 = (TextView) findViewById(R.id.button2);
        button3 = (TextView) findViewById(R.id.button3);
        buttonMove = (TextView) findViewById(R.id.edit_move);
        // When DRAW_CUT is 0 the move tool is hidden, but it still gets the toolbar listener.
        if (Constant.DRAW_CUT() == 0) {
            buttonMove.setVisibility(View.GONE);
        }
        button1.setOnClickListener(onToolBarClick);
        button2.setOnClickListener(onToolBarClick);
        button3.setOnClickListener(onToolBarClick);
        buttonMove.setOnClickListener(onToolBarClick);

        officesContainer = findViewById(R.id.layout_attach_file);
        attach_container = (LinearLayout) findViewById(R.id.attach_container);
        attach_container.setOnClickListener(attachContainerListener);

        View panView = findViewById(R.id.big_pan);
        // The tag tells onToolBarClick which tool this view selects, 1 for the big pen.
        panView.setTag(Integer.valueOf(1));
        panView.setOnClickListener(onToolBarClick);
        View earseView = findViewById(R.id.btn_earse);
        // Tag 4 selects the eraser in onToolBarClick.
        earseView.setTag(Integer.valueOf(4));
        earseView.setOnClickListener(onToolBarClick);

        selectBtn = (ImageView) findViewById(R.id.select);
        findViewById(R.id.undo).setOnClickListener(biggerBtnListener);
        findViewById(R.id.redo).setOnClickListener(biggerBtnListener);
        backView.setOnClickListener(biggerBtnListener);
        findViewById(R.id.big_undo).setOnClickListener(biggerBtnListener);
        findViewById(R.id.big_redo).setOnClickListener(biggerBtnListener);
        selectBtn.setOnClickListener(biggerBtnListener);

        findViewById(R.id.add_new).setOnClickListener(pageBarListener);
        findViewById(R.id.page_left).setOnClickListener(pageBarListener);
        findViewById(R.id.page_right).setOnClickListener(pageBarListener);

        magnifiterViewGroup = (MagnifiterViewGroup) findViewById(R.id.magnifiter);

        slideBar = (LinearLayout) findViewById(R.id.slideBar);

        picImageView = (MoveImageView) findViewById(R.id.imgpic);

        // The read tab is selected before the toolbar is prepared, so the toolbar starts in read
        // mode.
        setTab(R.id.read);
        prepareToolBar();

        webView = new WebView(this);
        WebSettings websettings = webView.getSettings();
        websettings.setBuiltInZoomControls(true);
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        websettings.setSupportZoom(true);
        websettings.setUseWideViewPort(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Script in this WebView can call this activity's exposed methods under the name "AOS",
        // which depends on JavaScript being enabled above.
        webView.addJavascriptInterface(this, "AOS");
        webView.setVisibility(View.INVISIBLE);
        FrameLayout fl = (FrameLayout) getParentView();
        // Index 0 places the invisible WebView behind every other child of the parent frame.
        fl.addView(webView, 0);
    }

    /**
     * Builds a page's ShapesHistory once and caches it under this activity's hashCode string.
     * Returns true when the page has any processes or shapes. Parsing, stamping and merging of
     * temp data happen only on a cache miss.
     */
    protected boolean hasContent(int mPageNumber) {
        ShapesHistory shapesHistory = ToolBox.getInstance().getShapeCache(String.valueOf(hashCode())).get(mPageNumber);
        if (shapesHistory == null) {
            // Only page 0 is parsed with the trueform string. Other pages get an empty one.
            if (mPageNumber == 0) {
                shapesHistory = TrueManager.shapeHistoryParser(this, trueJson, trueform, mPageNumber, getHashId(), taskType);
            } else {
                shapesHistory = TrueManager.shapeHistoryParser(this, trueJson, "", mPageNumber, getHashId(), taskType);
            }

            ToolBox.getInstance().getShapeCache(String.valueOf(hashCode())).put(mPageNumber, shapesHistory);

            if (pdfFileWindow != null && pdfFileWindow.getSplitePdf() != null) {
                pdfFileWindow.getSplitePdf().showStamp(shapesHistory, mPageNumber);
            }

            TrueManager.readTempData(shapesHistory, mPageNumber, String.valueOf(hashCode()));
        }

        return !shapesHistory.getProcesses().isEmpty() || !shapesHistory.getShapes().isEmpty();
    }



    /**
     * Writes the temporary annotation state to <folderId>.true under the TrueManager base path.
     * Any exception is only printed, so a failed save shows no message. The flag only controls the
     * success toast.
     */
    protected void tempSave(boolean flag) {
        try {
            // Switches to the read tab before the state is serialised, so the save is never taken
            // while an edit tab is active.
            findViewById(R.id.read).performClick();
            String sb = TrueManager.getTempTrue(MyOAApp.getInstance().getAccount().getRealName(), getHashId(), signTextShape);
            FileUtil.writeStringToFile(TrueManager.getBasePath().getAbsolutePath(), fileObj.getFolderId() + ".true", sb);
            if (flag) {
                LogUtil.showToast(getString(R.string.oa_temp_save_success));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
