/*
 * Hosts a note editor whose content lives in a Cordova web page loaded from the app's assets, with
 * native handwriting pads, a hidden text field and toolbar buttons that drive the page by loading
 * javascript: URLs. The activity registers itself with the page under the name AOS, so the page
 * can call back into showWriteView and getContentData. On start it waits a second, then pushes any
 * cached HTML for this note into the page through setContent. Saving asks the page for its
 * content, and getContentData writes that content to the note's cache file named from the note's
 * mId.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.NoteFilePojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.MyEditText;
import cn.com.quarelor.ldbook.widget.PenChooseView;
import cn.com.quarelor.ldbook.widget.TextCommitListener;
import cn.com.quarelor.ldbook.widget.TextWebWriteView;
import cn.com.quarelor.spbook.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.DisplayUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class TextWebActivity extends BaseActivity  implements CordovaInterface,View.OnClickListener {

    /**
     * Set by setActivityResultCallback and startActivityForResult as part of the CordovaInterface
     * contract.
     */
    protected CordovaPlugin activityResultCallback = null;

    private CordovaWebView webview;
    /**
     * Cached pool handed to Cordova through getThreadPool; it grows threads on demand and reuses
     * idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Suffix of the per-note cache file: the full name is mId + "_" + outFile, for example
     * 42_note.html.
     */
    private String outFile = "note.html";
    private MyEditText edit_text;

    private ImageView back;
    private LinearLayout bigView;
    private LinearLayout magnifiterLayout;
    private TextWebWriteView magnifiterViewGroup;
    private TextWebWriteView magnifiterViewLeft;
    private TextWebWriteView magnifiterViewRight;
    private LinearLayout bottomBar;
    private LinearLayout write_pad;

    /**
     * Note being edited, taken from the launching Intent; its mId names the cache file for both
     * loading and saving.
     */
    private NoteFilePojo target;

    private PopupWindow popupWindow;
    private View popupWindowView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData and initView both read target, and showWriteView needs the views found in
        // initView, so this order must be kept.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_web);

        target = (NoteFilePojo) getIntent().getSerializableExtra("target");
        // A missing "mid" extra gives 0, so every such note shares the file 0_note.html.
        target.mId = getIntent().getLongExtra("mid",0);

        webview = (CordovaWebView) findViewById(cn.com.quarelor.word.R.id.webview);
        WebSettings websettings = webview.getSettings();
        websettings.setBuiltInZoomControls(true);
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        websettings.setSupportZoom(true);
        websettings.setUseWideViewPort(true);
        Config.init(this);
        // Exposes this object's @JavascriptInterface methods to page scripts as window.AOS.
        webview.addJavascriptInterface(this, "AOS");

        initData();
        initView();

        showWriteView();
    }

    /** Quotes a value as a JavaScript string literal so it cannot break out of the call. */
    private static String toJsString(String value) {
        // String.valueOf turns a null value into the text null, so the page receives the quoted
        // string "null" rather than JavaScript null.
        return JSONObject.quote(String.valueOf(value));
    }

    private void initData(){

        // Loading is asynchronous, so the cached content is injected later from a delayed task
        // rather than right here.
        webview.loadUrl("file:///android_asset/www/index.html");

        // Runs on the main thread one second after the load call, without waiting for a
        // page-finished signal, so setContent must already be defined in the page by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 1.根据id或者文件名去获取到本地是否有本地的缓存文件 .html文件，若有，则读取出来显示
                File file = new File(FileUtil.getBasePath().getAbsolutePath() + File.separator + "note" + File.separator + target.mId + "_" + outFile);

                // With no cache file, the page keeps whatever index.html shows by default.
                if(file.exists()){
                    String data = null;
                    try {
                        data = FileUtil.readStringFromFile(file.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }

                    // The content goes through toJsString, so quotes or line breaks in the saved
                    // HTML cannot end the string literal early.
                    webview.loadUrl("javascript:setContent(" + toJsString(data) + ")");
                }

            }
        },1000);
    }


    private void initView() {
        TextView titleView = (TextView) findViewById(android.support.v4.R.id.title);
        titleView.setText(target.getFileNmae());

        back = (ImageView) findViewById(cn.com.quarelor.word.R.id.back);
        bigView = (LinearLayout) findViewById(com.dalong.recordlib.R.id.bigedit_layout);
        magnifiterViewGroup = (TextWebWriteView) findViewById(cn.com.quarelor.word.R.id.magnifiter);
        magnifiterLayout = (LinearLayout) findViewById(R.id.bigedit_two_layout);
        magnifiterViewLeft = (TextWebWriteView) findViewById(R.id.magnifiter_left);
        magnifiterViewRight = (TextWebWriteView) findViewById(R.id.magnifiter_right);
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        write_pad = (LinearLayout) findViewById(R.id.write_pad);

        // All three pads get the same web view, so strokes drawn on any of them are sent to the
        // one page.
        magnifiterViewGroup.setWebView(webview);
        magnifiterViewLeft.setWebView(webview);
        magnifiterViewRight.setWebView(webview);

        back.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.enter).setOnClickListener(this);

        initMagnifiter();
        ImageView xie1 = (ImageView) findViewById(R.id.xie);
        ImageView xie2 = (ImageView) findViewById(R.id.xie2);
        ImageView delete = (ImageView) findViewById(R.id.delete);
        ImageView keyBoard = (ImageView) findViewById(R.id.keyboard);
        ImageView space = (ImageView) findViewById(R.id.space);
        ImageView pan = (ImageView) findViewById(R.id.pan);
        edit_text = (MyEditText) findViewById(R.id.edit_text);
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The hidden edit field only collects keyboard input; the keyboard stays down until the
        // keyboard button asks for it.
        imm.hideSoftInputFromWindow(edit_text.getWindowToken(),0); //强制隐藏键盘

        edit_text.setTextCommitListener(new TextCommitListener() {
            @Override
            public void onCommit(CharSequence text) {
                String text1 = text.toString();

                String color = "#000000";
                String type = "text";

                // Each commit is inserted in black as plain "text"; clearing the field afterwards
                // means the next commit carries only newly typed characters.
                webview.loadUrl("javascript:insertText(" + toJsString(text1) + ",'" + color + "','" + type + "')");
                edit_text.setText("");
            }
        });

        keyBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both handwriting panels are hidden first so the soft keyboard has the space
                // below the page.
                if (magnifiterLayout.getVisibility() == View.VISIBLE) {
                    magnifiterLayout.setVisibility(View.GONE);
                }

                if (bigView.getVisibility() == View.VISIBLE) {
                    bigView.setVisibility(View.GONE);
                }
                edit_text.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit_text, 0); //强制显示键盘

            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.loadUrl("javascript:removeText()");
            }
        });


        xie1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0); //强制隐藏键盘
                magnifiterLayout.setVisibility(View.GONE);
                // Shows the single large pad and hides the two-pane layout, so only one writing
                // surface is visible at a time.
                bigView.setAnimation(AnimationUtils.loadAnimation(TextWebActivity.this, R.anim.push_up_in));
                bigView.setVisibility(View.VISIBLE);

            }
        });

        xie2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_text.getWindowToken(), 0); //强制隐藏键盘

                // The two small pads are linked to each other before the layout is shown, so each
                // pad knows its partner.
                magnifiterViewLeft.setAnotherView(magnifiterViewRight);
                magnifiterViewRight.setAnotherView(magnifiterViewLeft);
                magnifiterLayout.setAnimation(AnimationUtils.loadAnimation(TextWebActivity.this, R.anim.push_up_in));

                magnifiterLayout.setVisibility(View.VISIBLE);
                bigView.setVisibility(View.GONE);

            }
        });

        space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whatever insertSpace returns is passed to getContentData, so a non-empty return
                // value is also written to the cache file.
                webview.loadUrl("javascript:window.AOS.getContentData(insertSpace())");

            }
        });

        pan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(TextWebActivity.this);
                // A new popup is inflated on every tap, and the previous one is only dropped from
                // the fields.
                popupWindowView = inflater.inflate(R.layout.note_pan, null);
                // Full-screen and focusable, so the popup takes touches until it is dismissed; the
                // PenChooseView gets the window so it can act on it.
                popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

                PenChooseView button1 = (PenChooseView) popupWindowView.findViewById(com.dalong.recordlib.R.id.button1);
                button1.setPopupWindow(popupWindow);
                /* 设置背景，这个没什么效果，不添加会报错 */
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Anchored under the pen button with a 15 dp vertical offset.
                popupWindow.showAsDropDown(v, 0, DisplayUtil.convertDIP2PX(15));
            }
        });

    }

    /**
     * Called from page script through AOS as well as from onCreate; bridge calls do not arrive on
     * the UI thread, so the view changes are posted with runOnUiThread.
     */
    @JavascriptInterface
    public void showWriteView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Acts only while the pad area is hidden, so repeated calls neither replay the
                // animation nor undo the user's choice of pad.
                if (write_pad.getVisibility() != View.VISIBLE) {

                    magnifiterLayout.setVisibility(View.GONE);
                    magnifiterViewGroup.setVisibility(View.VISIBLE);
                    bigView.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    write_pad.setVisibility(View.VISIBLE);
                    write_pad.setAnimation(AnimationUtils.loadAnimation(TextWebActivity.this, R.anim.push_up_in));
                }
            }
        });
    }

    private void initMagnifiter() {
        int w = MyApplication.getDispalyMetrics().widthPixels;
        // The large pad is 10/12 of the screen width tall; for example, a 1080 px wide screen
        // gives 1080*10/12 = 900 px.
        int h = w*10/12;
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                h);
        magnifiterViewGroup.setLayoutParams(p);
        magnifiterViewGroup.setBGRes(R.drawable.note_big_tian);

        // Two squares of half the width less 4 dp, plus an 8 dp gap, fill the row; if
        // convertDIP2PX(4) returns 12 and convertDIP2PX(8) returns 24, a 1080 px screen gives 528
        // + 24 + 528 = 1080.
        int wj = (w) / 2 - DisplayUtil.convertDIP2PX(4);
        LinearLayout.LayoutParams pLeft = new LinearLayout.LayoutParams(
                wj,
                wj);
        LinearLayout.LayoutParams pRight = new LinearLayout.LayoutParams(
                wj,
                wj);
        pRight.leftMargin = DisplayUtil.convertDIP2PX(8);
        magnifiterViewLeft.setLayoutParams(pLeft);
        magnifiterViewRight.setLayoutParams(pRight);
        magnifiterViewLeft.setBGRes(R.drawable.note_small_tian);
        magnifiterViewRight.setBGRes(R.drawable.note_small_tian);
    }

    /**
     * Back, save and the system back key all end here.
     */
    private void doSave() {

        // 2。 保存数据到缓存文件里面，文件名为 id + "_note.html"
        webview.loadUrl("javascript:window.AOS.getContentData(getContent())");

        // finish() runs right after the request is queued, so the file write happens later, when
        // the page calls getContentData.
        finish();
    }

    /**
     * Receives page content on the bridge thread and overwrites the note's cache file; empty or
     * null data is skipped, so an earlier saved file stays unchanged.
     */
    @JavascriptInterface
    public void getContentData(String data) {
        try {
            if (!TextUtils.isEmpty(data)) {
                FileUtil.writeStringToFile(FileUtil.createNoteFile(target.mId + "_" + outFile).getAbsolutePath(), data);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Echoes the payload back without acting on any message id.
        return data;
    }


    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        this.activityResultCallback = command;
        // Keeps the plugin so a result for this request can be sent back to it.
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case cn.com.quarelor.word.R.id.back:
                doSave();
                break;
            case R.id.save:
                doSave();
                break;
            case R.id.enter:
                // As with the space button, the value returned by insertLine is handed to
                // getContentData and stored if it is not empty.
                webview.loadUrl("javascript:window.AOS.getContentData(insertLine())");
              break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the save request is queued.
        super.onBackPressed();
        doSave();
    }
}
