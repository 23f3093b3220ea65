/*
 * Lets the user compose, reply to, forward or resume a draft mail, with recipients picked in an
 * embedded person-picker page and the body edited in a script-enabled web view. Both web views
 * call back into this activity through the "AOS" bridge: getValue delivers picked people and
 * getContent delivers the edited body, each posted to the main thread before use. A body snapshot
 * taken once the editor page has loaded becomes an MD5 baseline, and leaving compares the current
 * state against it to decide whether to offer the draft dialog. Sending or saving builds one JSON
 * payload from the three recipient lists, subject and body and hands it, with the attachment list,
 * to SendMailService. Attachments come from the gallery, camera, audio recorder, video,
 * handwriting and file chooser, each ending as an AttachFile in the grid adapter.
 */
package cn.com.quarelor.oa.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailContent;
import cn.com.quarelor.oa.mail.PersonItem;
import cn.com.quarelor.oa.mail.SendMailService;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.MailDBModel;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.Uri2Path;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.RecordUtil;
import cn.com.quarelor.word.widget.RecordListener;
import cn.com.quarelor.word.widget.RecordView;
import cn.com.quarelor.word.widget.RecordWidget;

import com.activeandroid.query.Delete;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.core.VideoActivity;
import org.apache.cordova.core.VideoRecordActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

public class MailEditActivity extends BaseActivity implements CordovaInterface, View.OnLayoutChangeListener {

    /**
     * Signature text put at the foot of new, reply and forward bodies; read from resources in
     * onCreate before initData builds any HTML.
     */
    private String MAIL_SIGN_FOOTER;

    private View mainView;
    private TextView hideText;
    private View lineView;

    /**
     * The three recipient fields (to, cc, bcc) hold one chip character per person, so the text
     * offset of a chip equals its index in receiveList, ccList or mcList.
     */
    private EditText receiveET;
    private EditText ccET;
    private EditText mcET;
    private EditText subjectET;
    private TextView sendText;

    private LinearLayout moreView;
    private WebView contentWebView;

    private GridView gridView;
    private CordovaWebView webView;

    private View bottomView;
    private View attachView;
    private View webContentView;
    private ImageView loadView;

    private AttachAdapter attachAdapter;

    /**
     * Mode from the "type" extra: 0 composes from scratch, 1 forwards, 2 replies to the sender, 3
     * replies to everyone, 4 resumes a draft, as handled in initData.
     */
    private int mailModel;

    private List<PersonItem> receiveList;
    private List<PersonItem> ccList;
    private List<PersonItem> mcList;
    /**
     * Which recipient field (0 to, 1 cc, 2 bcc) the next picker result or user list goes into;
     * parsePerson, parseUser and insertBatch all read it, so it must be set before calling
     * handlePerson.
     */
    private int personInputType;
    /**
     * Chooses what getContent does with the body: true sends it, false runs the leave check; set
     * just before each getContent request.
     */
    private boolean sendFlag;

    private Handler mHandler;
    private Context context;
    private TextPaint textPaint, rectPaint;
    /**
     * A third of the screen height; a layout that shrinks by more than this is taken as the soft
     * keyboard opening.
     */
    private int keyHeight;
    private LayoutInflater inflater;

    /**
     * Comma-joined ids and names of the current list, kept until the picker page finishes loading
     * and can be given them.
     */
    private String idS;
    private String nameS;
    private String imagePathAdd;
    private String filePath;
    private final String currentFolder = "attach";
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Database id of the draft being edited, 0 when the mail did not come from the database;
     * passed to saveDraft and used to delete the draft after sending.
     */
    private long dbId;
    /**
     * True only for the first getContent after the editor page loads, when the reply records the
     * baseline hash instead of acting.
     */
    private boolean hashFlag;
    private FrameLayout recordLayout;
    private RecordView recordView;
    /**
     * Text of the recipient field as it was before the latest edit, shared by all three
     * MyTextWatcher instances.
     */
    private String before;
    /**
     * Set on any key press so a back release only acts when this activity also saw the matching
     * press.
     */
    private boolean hideFlag;

    /**
     * Registers the layout listener on the root layout each time the activity comes to the front.
     */
    protected void onResume() {
        super.onResume();
        findViewById(R.id.activity_main_layout).addOnLayoutChangeListener(this);
    }

    /**
     * Hides the attachment panel when the keyboard appears. Example: screen 1920 px gives
     * keyHeight 640; bottom moving from 1800 to 1000 is a shrink of 800, above 640, so the panel
     * goes. Zero bounds are skipped because they occur before the first real layout.
     */
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            bottomView.setVisibility(View.GONE);
            // Re-lays the attachment toggle so it sits correctly after the panel's space is
            // removed.
            attachView.requestLayout();
        }
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_mail_edit);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            hideFlag = true;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!hideFlag) {
                return flag;
            }
            hideFlag = false;
            if (webContentView.getVisibility() != View.VISIBLE) {
                if (bottomView.getVisibility() == View.VISIBLE) {
                    bottomView.setVisibility(View.GONE);
                } else {
                    showBackDialog();
                }
            }
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    /**
     * Asks the editor page for its body; the reply reaches getContent, which with sendFlag false
     * decides between closing directly and offering quit or save draft.
     */
    private void showBackDialog() {
        sendFlag = false;
        contentWebView.loadUrl("javascript:window.AOS.getContent(getContent())");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout listener can run, since onLayoutChange compares against it.
        keyHeight = Utils.getScreenHeight(this) / 3;

        setHomeAction(new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                showBackDialog();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return getString(R.string.oa_write_mail);
            }

            @Override
            public int getDrawable() {
                return R.drawable.back;
            }
        });
        addRightAction(new ActionBar.Action() {
            @Override
            public String getTitle() {
                return getString(R.string.oa_send);
            }

            @Override
            public int getDrawable() {
                return 0;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            // Sending is refused while an audio recording is still on screen, because its file is
            // not yet attached. Otherwise the body is requested with sendFlag true so getContent
            // routes it to sendMail.
            public void performAction(View view) {

                if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
                    Toast.makeText(MailEditActivity.this, getString(R.string.oa_stop_record), Toast.LENGTH_SHORT).show();
                    return;
                }
                sendFlag = true;
                contentWebView.loadUrl("javascript:window.AOS.getContent(getContent())");
            }
        });
        MAIL_SIGN_FOOTER = getString(R.string.oa_send_form_android);
        // Created before initView, which binds it to the grid, and context is set before initView
        // because addAction and the chip paint read it. initWebView must run before initData,
        // which fills the recipient lists created there and loads HTML into the editor.
        attachAdapter = new AttachAdapter(this);
        mHandler = new Handler();
        context = this;
        initView();
        initWebView();
        initData();
    }

    /**
     * Fills recipients, subject, body and attachments from the intent according to mailModel, then
     * loads the editor HTML. For modes other than 0 a serialized MailContent under "model" is
     * required.
     */
    private void initData() {
        mailModel = getIntent().getIntExtra("type", 0);
        sendText.setText(getString(R.string.oa_send_mail) + MyOAApp.getInstance().getAccount().getRealName());
        if (mailModel != 0) {
            MailContent mailContent = (MailContent) getIntent().getSerializableExtra("model");
            // Replies in either form start without the original's attachments; forwards and drafts
            // keep them.
            if (2 == mailModel || 3 == mailModel) {
                mailContent.setAttachments(null);
            }
            dbId = mailContent.getDbId();
            if (mailModel == 3) {
                // Opens the collapsed cc and bcc section so the filled fields are visible.
                hideText.performClick();
                List<MailContent.User> toUsers = mailContent.getTo();
                String myId = MyOAApp.getInstance().getAccount().getUserId();
                // Walks backwards so removing the current user does not shift entries still to be
                // checked, then puts the original sender at the front of the to list.
                for (int i = toUsers.size() - 1; i >= 0; i--) {
                    MailContent.User user = toUsers.get(i);
                    if (user.getId().equals(myId)) {
                        toUsers.remove(i);
                    }
                }
                toUsers.addAll(0, mailContent.getFrom());
                if (toUsers != null) {
                    personInputType = 0;
                    handlePerson(toUsers);
                }
                List<MailContent.User> ccUsers = mailContent.getCc();
                // A null cc list yields a start index of -1, so the loop body never runs.
                for (int i = ccUsers != null ? ccUsers.size() - 1 : -1; i >= 0; i--) {
                    MailContent.User user = ccUsers.get(i);
                    if (user.getId().equals(myId)) {
                        ccUsers.remove(i);
                    }
                }
                if (ccUsers != null) {
                    personInputType = 1;
                    handlePerson(ccUsers);
                }
            } else if (mailModel == 2) {
                hideText.performClick();
                List<MailContent.User> toUsers = mailContent.getFrom();
                if (toUsers != null) {
                    personInputType = 0;
                    handlePerson(toUsers);
                }
            } else if (mailModel == 4) {
                isDraft = true;
                hideText.performClick();
                List<MailContent.User> toUsers = mailContent.getTo();
                if (toUsers != null) {
                    personInputType = 0;
                    handlePerson(toUsers);
                }
                List<MailContent.User> ccUsers = mailContent.getCc();
                if (ccUsers != null) {
                    personInputType = 1;
                    handlePerson(ccUsers);
                }
                List<MailContent.User> mcUsers = mailContent.getBcc();
                if (mcUsers != null) {
                    personInputType = 2;
                    handlePerson(mcUsers);
                }
            }

            String subject = mailContent.getSubject() == null ? "" : mailContent.getSubject();
            // The original mail keeps its formatting but loses script and event handlers before it
            // enters the editor, which runs script with the AOS bridge
            String content = mailContent.getMsgContent() == null ? "" : Jsoup.clean(mailContent.getMsgContent(), Safelist.relaxed().addAttributes(":all", "style"));

            // Forward prefixes the subject and wraps the cleaned body in forward HTML; a draft
            // reloads its body as is; both reply modes prefix the subject and use the plain send
            // template with the footer.
            if (mailModel == 1) {
                subject = getString(R.string.oa_forward_mail) + subject;
                contentWebView.loadData(MailConstants.getForwardHtml(getActivity(), content, MAIL_SIGN_FOOTER), "text/html;charset=UTF-8", null);
            } else if (mailModel == 4) {
                contentWebView.loadData(MailConstants.getDraftHtml(getActivity(), content), "text/html;charset=UTF-8", null);
            } else {
                subject = getString(R.string.oa_reply_mail) + subject;
                contentWebView.loadData(MailConstants.getMailSendHtml(getActivity(), content, MAIL_SIGN_FOOTER), "text/html;charset=UTF-8", null);
            }
            subjectET.setText(subject);
            // Puts the cursor after the prefixed subject so the user can type straight on.
            subjectET.setSelection(subjectET.getText().length());
            handleAttach(mailContent.getAttachments());
        } else {
            // A new mail may start with one file from the "path" extra, which handleAttach adds
            // when no mail attachments were given.
            filePath = getIntent().getStringExtra("path");
            handleAttach(null);
            contentWebView.loadData(MailConstants.getMailSendHtml(getActivity(), "", MAIL_SIGN_FOOTER), "text/html;charset=UTF-8", null);
        }
        // Each time the editor page finishes loading, hashFlag makes the next getContent store the
        // baseline hash instead of sending or asking to leave.
        contentWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hashFlag = true;
                sendFlag = false;
                contentWebView.loadUrl("javascript:window.AOS.getContent(getContent())");
            }
        });
    }

    /**
     * Converts mail attachments into AttachFile entries with both server and local paths; with
     * none, falls back to the single file in filePath, named by the current time in milliseconds
     * with ".true". An empty size becomes "0"; a non-numeric size makes Long.parseLong throw.
     */
    private void handleAttach(List<MailContent.Attachment> attachments) {
        if (attachments != null && attachments.size() > 0) {
            for (MailContent.Attachment attachment : attachments) {
                MailContent.AttachFile attachFile = new MailContent.AttachFile();
                attachFile.setName(attachment.getName());
                String size = attachment.getSize();
                if (TextUtils.isEmpty(size)) {
                    size = "0";
                }
                attachFile.setFileSize(Long.parseLong(size));
                attachFile.setServerPath(attachment.getUrl());
                attachFile.setPath(attachment.getLocalPath());
                attachAdapter.addItem(attachFile);
            }
        } else if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            MailContent.AttachFile attachFile = new MailContent.AttachFile();
            attachFile.setName(System.currentTimeMillis() + ".true");
            attachFile.setFileSize(file.length());
            attachFile.setPath(filePath);
            attachAdapter.addItem(attachFile);
        }
        attachAdapter.notifyDataSetChanged();
    }

    /**
     * Prepares the editor web view, the person picker web view and its overlay, and creates the
     * three recipient lists.
     */
    private void initWebView() {

        Config.init(this);
        contentWebView = (WebView) findViewById(R.id.content);

        receiveList = new ArrayList<PersonItem>();
        ccList = new ArrayList<PersonItem>();
        mcList = new ArrayList<PersonItem>();

        webContentView = findViewById(R.id.web_browser);
        webContentView.setVisibility(View.GONE);
        // The picker overlay swallows every touch so nothing reaches the editor underneath while
        // it is open.
        webContentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        webView = (CordovaWebView) findViewById(R.id.webview);
        WebSettings websettings = webView.getSettings();
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        websettings.setSupportZoom(false);
        websettings.setBuiltInZoomControls(false);
        websettings.setDisplayZoomControls(false);
        websettings.setUseWideViewPort(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setLoadWithOverviewMode(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Both web views expose this activity as "AOS", so their pages can call getValue and
        // getContent.
        webView.addJavascriptInterface(this, "AOS");

        websettings = contentWebView.getSettings();
        websettings.setSupportZoom(false);
        websettings.setBuiltInZoomControls(false);
        websettings.setDisplayZoomControls(false);
        websettings.setUseWideViewPort(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setLoadWithOverviewMode(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        contentWebView.addJavascriptInterface(this, "AOS");

        Config.addWhiteListEntry("*", false);
        WebSettings contentWebsettings = contentWebView.getSettings();
        contentWebsettings.setSupportZoom(false);
        contentWebsettings.setBuiltInZoomControls(false);
        contentWebsettings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            // Once the picker page loads, the spinner stops and the page is given the current
            // field's ids and names, quoted as JavaScript strings, so it can preselect them.
            public void onPageFinished(WebView view, String url) {
                dismissLoadView();
                webView.loadUrl(String.format("javascript:setValueOfPerson(%s,%s)", JSONObject.quote(idS), JSONObject.quote(nameS)));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dismissLoadView();
            }
        });

        // OK asks the picker page for its selection, which comes back through getValue; cancel
        // closes the overlay and leaves the lists untouched.
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webView.loadUrl("javascript:window.AOS.getValue(getValue())");
                webContentView.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                webContentView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Joins user ids with commas and drops the trailing comma, e.g. ids u1 and u2 give "u1,u2"; a
     * null or empty list gives "".
     */
    private String getIds(List<PersonItem> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        String ids = "";
        for (PersonItem item : list) {
            ids += (item.getUserId() + ",");
        }
        return ids.substring(0, ids.length() - 1);
    }

    /**
     * Same joining as getIds but over display names.
     */
    private String getNames(List<PersonItem> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        String ids = "";
        for (PersonItem item : list) {
            ids += (item.getName() + ",");
        }
        return ids.substring(0, ids.length() - 1);
    }

    /**
     * Closes the soft keyboard for every input the user may have been typing in before the picker
     * opens.
     */
    private void hideSoft() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ccET.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mcET.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(receiveET.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(contentWebView.getWindowToken(), 0);
    }

    @JavascriptInterface
    public void getValue(final String valueStr) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handlePerson(valueStr);
            }
        });
    }

    /**
     * Reports whether the mail differs from the baseline taken after the editor loaded. The
     * subject fallback matches the one used for the baseline, so an untouched mail with an empty
     * subject hashes the same. If building or hashing throws, the result stays true and the user
     * is asked before leaving.
     */
    private boolean checkData(String content) {
        String subject = subjectET.getText().toString();
        if (TextUtils.isEmpty(subject)) {
            if (attachAdapter.getCount() > 0) {
                subject = attachAdapter.getItem(0).getName();
            } else {
                subject = "";
            }
        }
        boolean flag = true;
        try {
            JSONObject postObj = getContentJSON(content, subject);
            // The hash covers the whole payload plus the attachment names, so changes to
            // recipients, subject, body or attachments all count.
            String nowMd5 = Md5.encode(postObj.toString() + attachAdapter.hashData());
            if (nowMd5.equals(originMd5)) {
                flag = false;
            } else {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    @JavascriptInterface
    public void getContent(final String valueStr) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hashFlag) {
                    String subject = subjectET.getText().toString();
                    if (TextUtils.isEmpty(subject)) {
                        if (attachAdapter.getCount() > 0) {
                            subject = attachAdapter.getItem(0).getName();
                        } else {
                            subject = "";
                        }
                    }
                    try {
                        JSONObject postObj = getContentJSON(valueStr, subject);
                        originMd5 = Md5.encode(postObj.toString() + attachAdapter.hashData());
                    } catch (Exception e) {
                    }
                    hashFlag = false;
                    return;
                }
                if (sendFlag) {
                    sendMail(valueStr);
                } else {
                    if (checkData(valueStr)) {
                        // Item 0 discards the edit and closes; item 1 saves the body as a draft
                        // under dbId.
                        new TwDialogBuilder(getActivity())
                                .setItems(new String[]{
                                        getString(R.string.oa_quit_draft), getString(R.string.oa_save_draft)}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            finish();
                                            destroyWebView();
                                        } else {
                                            saveDraft(valueStr, dbId);
                                        }
                                    }
                                }).create().show();
                    } else {
                        finish();
                        destroyWebView();
                    }
                }
            }
        });
    }

    /**
     * Blocks long-press, selection and the copy and paste menu on a recipient field, so its text
     * can only change through chip insertion and the delete handling, keeping each character
     * paired with its list entry.
     */
    private void filterET(EditText et) {
        et.setLongClickable(false);
        et.setTextIsSelectable(false);
        et.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pool also handed out through getThreadPool; work queued afterwards is
        // rejected.
        threadPool.shutdown();
    }

    private void initView() {
        loadView = (ImageView) findViewById(R.id.loading);
        recordLayout = (FrameLayout) findViewById(R.id.record);
        hideText = (TextView) findViewById(R.id.text);
        lineView = findViewById(R.id.line);
        mainView = findViewById(R.id.main);

        attachView = findViewById(R.id.attach_edit);
        bottomView = findViewById(R.id.layout_bottom);

        // The tag on each add button is the personInputType that addListener reads: 0 for to, 1
        // for cc, 2 for bcc.
        findViewById(R.id.btn_add).setTag(0);
        findViewById(R.id.btn_add).setOnClickListener(addListener);

        findViewById(R.id.button2).setTag(1);
        findViewById(R.id.button2).setOnClickListener(addListener);

        findViewById(R.id.button3).setTag(2);
        findViewById(R.id.button3).setOnClickListener(addListener);

        sendText = (TextView) findViewById(R.id.send);
        ccET = (EditText) findViewById(R.id.cc);
        mcET = (EditText) findViewById(R.id.mc);
        moreView = (LinearLayout) findViewById(R.id.left_actionbar_more);

        receiveET = (EditText) findViewById(R.id.receive);
        receiveET.addTextChangedListener(new MyTextWatcher(0));
        receiveET.setOnKeyListener(new EditKeyListener(0));
        ccET.addTextChangedListener(new MyTextWatcher(1));
        ccET.setOnKeyListener(new EditKeyListener(1));
        mcET.addTextChangedListener(new MyTextWatcher(2));
        mcET.setOnKeyListener(new EditKeyListener(2));
        filterET(receiveET);
        filterET(ccET);
        filterET(mcET);

        subjectET = (EditText) findViewById(R.id.subject);
        gridView = (GridView) findViewById(R.id.list);
        gridView.setAdapter(attachAdapter);
        // Tapping an attachment offers view or delete. Local files open by type: images in
        // ImageViewActivity, audio and video in VideoActivity with the "video" flag telling them
        // apart, anything else through FileUtil. Files known only by server path are opened from
        // the mail folder, or downloaded there first.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                new TwDialogBuilder(getActivity())
                        .setItems(new String[]{
                                getString(R.string.oa_viewer), getString(R.string.oa_delete)}, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    MailContent.AttachFile itemFile = attachAdapter.getItem(position);
                                    if (!TextUtils.isEmpty(itemFile.getPath())) {
                                        if (!new File(itemFile.getPath()).exists()) {
                                            showToast(getString(R.string.oa_file_not_exist));
                                        } else {
                                            int fileIcon = MailConstants.getFileTypeImg(itemFile.getName());
                                            if (fileIcon == R.drawable.oa_mail_icon_image) {
                                                Intent it = new Intent(getActivity(),
                                                        ImageViewActivity.class);
                                                it.putExtra("localpath", itemFile.getPath());
                                                startActivity(it);
                                            } else if (fileIcon == R.drawable.oa_reocrd_icon) {
                                                Intent it = new Intent(getActivity(), VideoActivity.class);
                                                it.putExtra("video", false);
                                                it.putExtra("url", itemFile.getPath());
                                                startActivity(it);
                                            } else if (fileIcon == R.drawable.word_video_icon) {
                                                Intent it = new Intent(getActivity(), VideoActivity.class);
                                                it.putExtra("video", true);
                                                it.putExtra("url", itemFile.getPath());
                                                startActivity(it);
                                            } else {
                                                FileUtil.openFile(getActivity(), itemFile.getName(), new File(itemFile.getPath()), false);
                                            }
                                        }
                                    } else {
                                        FileItem fileItem = new FileItem();
                                        // A relative server path gets the attachment base URL
                                        // prepended; one that already contains it is used as is.
                                        if (!itemFile.getServerPath().contains(MailConstants.MAIL_ATTACH_URL())) {
                                            fileItem.setPath(MailConstants.MAIL_ATTACH_URL() + itemFile.getServerPath());
                                        } else {
                                            fileItem.setPath(itemFile.getServerPath());
                                        }
                                        fileItem.setName(itemFile.getName());
                                        fileItem.setFileType(1);
                                        // The cache file name is the last path segment of the URL,
                                        // so the same attachment maps to the same local file and a
                                        // repeat view skips the download.
                                        final String name = fileItem.getPath().substring(fileItem.getPath().lastIndexOf("/") + 1, fileItem.getPath().length());
                                        File file = new File(FileUtil.getMailFolder(), name);
                                        if (file.exists()) {
                                            FileUtil.openFile(getActivity(), fileItem.getName(), file, false);
                                        } else {
                                            new TwDownloadDialogBuilder(getActivity()).setFinishListener(new DownloadCallback() {
                                                @Override
                                                public void downloadFinish(FileItem fileItem) {
                                                    File file = new File(FileUtil.getMailFolder(), name);
                                                    FileUtil.openFile(getActivity(), fileItem.getName(), file, false);
                                                }
                                            }).setTitle(R.string.oa_downloading).setData(fileItem).create().show();
                                        }
                                    }
                                } else {
                                    attachAdapter.remove(attachAdapter.getItem(position));
                                    attachAdapter.notifyDataSetChanged();
                                }
                            }
                        }).create().show();
            }
        });

        // Expands the collapsed header, hiding the prompt and divider and showing the cc and bcc
        // rows.
        hideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideText.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
            }
        });

        // Toggles the attachment panel; when opening it, closes the keyboard so the panel is not
        // hidden behind it.
        attachView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomView.getVisibility() == View.VISIBLE) {
                    bottomView.setVisibility(View.GONE);
                } else {
                    bottomView.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(ccET.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(mcET.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(receiveET.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(contentWebView.getWindowToken(), 0);
                }
            }
        });

        addAction(new ActionBar.Action() {
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_mail_icon_img;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            public void performAction(View view) {
                new TwDialogBuilder(getActivity())
                        .setItems(new String[]{
                                getString(R.string.oa_camera), getString(R.string.oa_album)}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 1 picks an image through the system chooser, answered under
                                // request code 100; item 0 takes a photo.
                                if (which == 1) {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("image/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intent,
                                            getString(R.string.oa_pick_img)), 100);
                                } else {
                                    doTakePhoto();
                                }
                            }
                        }).create().show();
            }
        });

        addAction(new ActionBar.Action() {
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_mail_icon_record;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public void performAction(View view) {
                doTakeRecord();
            }
        });

        addAction(new ActionBar.Action() {
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_mail_icon_video;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public void performAction(View view) {
                new TwDialogBuilder(getActivity())
                        .setItems(new String[]{
                                getString(R.string.oa_video_record), getString(R.string.oa_local_video)}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 1) {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("video/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intent,
                                            getString(R.string.oa_choose_video)), 102);
                                } else {
                                    doTakeVideo();
                                }
                            }
                        }).create().show();
            }
        });

        addAction(new ActionBar.Action() {
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_mail_icon_pan;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public void performAction(View view) {
                // Opens the handwriting screen in mode 9 with a fresh id from the MD5 of the
                // current time; its result comes back under 3024.
                Intent intent = new Intent(getActivity(), TrueActivity.class);
                FileObject obj = new FileObject();
                obj.setFileTitle(getString(R.string.oa_hand_write));
                obj.setMode(9);
                intent.putExtra("type", 0);
                intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
                intent.putExtra("fileobj", obj);
                startActivityForResult(intent, 3024);
            }
        });

        addAction(new ActionBar.Action() {
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.mail_icon_file;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public void performAction(View view) {
                Intent intent = new Intent(getActivity(), ChooseFileActivity.class);
                startActivityForResult(intent, 3025);
            }
        });
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Chip text is drawn at the same size as the recipient field text so chips line up with
        // it.
        textPaint.setTextSize(receiveET.getTextSize());

        rectPaint = new TextPaint();
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(context.getResources().getColor(R.color.oa_background_tab_pressed));
        rectPaint.setStrokeWidth(3);

        receiveET.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adds a button to the bottom tool row: an ImageView of fixed tool width when the action has a
     * drawable, else an inflated TextView sized to its title. Each action passed here needs a
     * drawable or a title. The action is kept as the view's tag and runs on click.
     */
    public void addAction(final ActionBar.Action action) {
        final View actionView;
        LinearLayout.LayoutParams layoutParams = null;
        if (action.getDrawable() != 0) {
            layoutParams = new LinearLayout.LayoutParams(
                    context.getResources().getDimensionPixelSize(R.dimen.oa_bottom_tool_height),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            ImageView imgView = new ImageView(context);
            imgView.setImageResource(action.getDrawable());
            imgView.setScaleType(ImageView.ScaleType.CENTER);
            imgView.setBackgroundResource(R.drawable.oa_actionbar_btn);
            imgView.setBackgroundColor(Color.TRANSPARENT);
            actionView = imgView;
        } else if (!TextUtils.isEmpty(action.getTitle())) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            TextView textView = (TextView) inflater.inflate(R.layout.oa_actionbar_item, null);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setText(action.getTitle());
            actionView = textView;
        } else {
            actionView = null;
        }

        actionView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        actionView.setTag(action);
        moreView.addView(actionView, layoutParams);
    }

    @Override
    public void startActivityForResult(CordovaPlugin cordovaPlugin, Intent intent, int i) {
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin cordovaPlugin) {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String s, Object o) {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * Undoes any character the user types into a recipient field, so only chips inserted by
     * insertTntoEditText remain. The type picks which field's cursor to read.
     */
    private class MyTextWatcher implements TextWatcher {
        private int type;

        public MyTextWatcher(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int editStart = 0;
            if (type == 0) {
                editStart = receiveET.getSelectionStart();
            } else if (type == 1) {
                editStart = ccET.getSelectionStart();
            } else {
                editStart = mcET.getSelectionStart();
            }
            if (filter && editStart != 0 && before.toString().length() < s.length()) {
                s.delete(editStart - 1, editStart);
            }
        }
    }

    /**
     * Turned off while insertTntoEditText adds a chip so the watcher does not remove it again.
     */
    private boolean filter = true;

    /**
     * Deletes whole recipients: a delete key release on a field removes the chip before the cursor
     * and the list entry at the same index. Example: "111" for A, B, C with the cursor at 2
     * removes the second chip and B. An empty field clears its list.
     */
    private class EditKeyListener implements View.OnKeyListener {
        private int type;

        public EditKeyListener(int type) {
            this.type = type;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DEL:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        switch (type) {
                            case 0:
                                Editable editable = receiveET.getText();
                                if (editable.toString().length() == 0) {
                                    receiveList.clear();
                                    break;
                                }
                                int index = receiveET.getSelectionStart();
                                if (index != 0) {
                                    editable.delete(index - 1, index);
                                    receiveList.remove(index - 1);
                                }
                                break;
                            case 1:
                                Editable ccEditable = ccET.getText();
                                if (ccEditable.toString().length() == 0) {
                                    ccList.clear();
                                    break;
                                }
                                int ccindex = ccET.getSelectionStart();
                                if (ccindex != 0) {
                                    ccEditable.delete(ccindex - 1, ccindex);
                                    ccList.remove(ccindex - 1);
                                }
                                break;
                            case 2:
                                Editable mcEditable = mcET.getText();
                                if (mcEditable.toString().length() == 0) {
                                    mcList.clear();
                                    break;
                                }
                                int mcindex = mcET.getSelectionStart();
                                if (mcindex != 0) {
                                    mcEditable.delete(mcindex - 1, mcindex);
                                    mcList.remove(mcindex - 1);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Both press and release of delete are consumed so the field's own deletion
                    // never runs and the text and list stay in step.
                    return true;
            }
            return false;
        }
    }

    private void destroyWebView() {
        webView.destroy();
        contentWebView.destroy();
    }

    /**
     * Shows the rotating spinner while the picker page loads.
     */
    private void showLoadView() {
        loadView.setVisibility(View.VISIBLE);
        Animation localAnimation = AnimationUtils.loadAnimation(
                getActivity(), R.anim.oa_rotate_spinner);
        localAnimation.reset();
        loadView.startAnimation(localAnimation);
    }

    private void dismissLoadView() {
        Animation localAnimation = new AlphaAnimation(1.0f, 0.0f);
        localAnimation.reset();
        loadView.startAnimation(localAnimation);
        // The fade is started but the view is hidden straight away, so the spinner disappears at
        // once.
        loadView.setVisibility(View.GONE);
    }

    /**
     * Opens the picker for the field given by the button's tag, snapshotting that field's ids and
     * names for preselection. The picker URL is filled with the user id and site id from the
     * current account.
     */
    private View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSoft();
            personInputType = (Integer) v.getTag();
            webContentView.setVisibility(View.VISIBLE);
            if (personInputType == 0) {
                idS = getIds(receiveList);
                nameS = getNames(receiveList);
            } else if (personInputType == 1) {
                idS = getIds(ccList);
                nameS = getNames(ccList);
            } else {
                idS = getIds(mcList);
                nameS = getNames(mcList);
            }
            showLoadView();
            webView.loadUrl(String.format(MailConstants.PERSON_MAIL(), MyOAApp.getInstance().getAccount().getUserId(), MyOAApp.getInstance().getAccount().getSiteId()));
        }
    };

    private void doTakePhoto() {

        // Without camera permission it asks under 1001 and returns; onRequestPermissionsResult
        // calls back here once granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            String[] perms = {Manifest.permission.CAMERA};
            for (String per : perms) {
                if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(perms, 1001);
                    return;
                }
            }
        }

        final String path = RecordUtil.tempPicPath();
        if (path != null) {
            // Opens the camera screen under request code 101 only when a temporary picture path is
            // available; the result reads the picture from that same path.
            Intent it = new Intent(this, CameraActivity.class);
            startActivityForResult(it, 101);
        }
    }

    /**
     * Starts an audio recording view after checking microphone permission (request 1004). Only one
     * recording view exists at a time: a visible one blocks a new start, and a hidden old one is
     * removed first. Its file is named by the current time in milliseconds with ".amr".
     */
    private void doTakeRecord() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            String[] perms = {Manifest.permission.RECORD_AUDIO};
            for (String per : perms) {
                if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(perms, 1004);
                    return;
                }
            }
        }

        if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, R.string.oa_recording, Toast.LENGTH_SHORT).show();
        } else {
            if (recordView != null) {
                recordLayout.removeView(recordView);
                recordView = null;
            }
            recordView = new RecordView(this);
            recordView.setRecordListener(recordListener);
            recordView.initRecord();
            recordLayout.addView(recordView);
            String fileName = new Date().getTime() + ".amr";
            recordView.setFileName(fileName);
            recordView.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Needs both camera and microphone (request 1005) and is refused while an audio recording is
     * on screen. The recorder gets the "attach" record folder and answers under 3025.
     */
    private void doTakeVideo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            for (String per : perms) {
                if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(perms, 1005);
                    return;
                }
            }
        }

        if (recordView != null && recordView.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, getString(R.string.oa_stop_record), Toast.LENGTH_SHORT).show();
        } else {
            String folderPath = RecordUtil.getRecordBasePath(currentFolder).getAbsolutePath();
            Intent it = new Intent(this, VideoRecordActivity.class);
            it.putExtra("folderPath", folderPath);
            startActivityForResult(it, 3025);
        }
    }

    /**
     * Callback from the recording view; only finishRecord does real work, the rest track or ignore
     * pause and playback state.
     */
    public RecordListener recordListener = new RecordListener() {
        private boolean pauseFlag;
        private boolean finishedFlag = true;

        @Override
        public void startPaly() {

        }

        @Override
        public void finishRecord(String path, String fileName, String recordTime) {
            recordView.setVisibility(View.GONE);
            File file = new File(path);
            MailContent.AttachFile attachFile = new MailContent.AttachFile();
            attachFile.setName(file.getName());
            attachFile.setFileSize(file.length());
            attachFile.setPath(path);
            attachAdapter.addItem(attachFile);
            attachAdapter.notifyDataSetChanged();
        }

        @Override
        public void stop() {

        }

        @Override
        public void setCurrentRecord(RecordWidget record) {

        }

        @Override
        public boolean isPause() {
            return pauseFlag;
        }

        @Override
        public boolean isPalying() {
            return false;
        }

        @Override
        public boolean isFinish() {
            return finishedFlag;
        }

        @Override
        public void delete() {

        }

        @Override
        public void pause() {
            pauseFlag = true;
        }

        @Override
        public void continuePlay() {
            pauseFlag = false;
        }

        @Override
        public File currentPath() {
            // Recordings go to the "attach" record folder, the same one given to the video
            // recorder.
            return RecordUtil.getRecordBasePath(currentFolder);
        }
    };

    /**
     * Applies a picker result: the chosen field and its list are emptied first, so the result
     * replaces the previous selection rather than adding to it, then each parsed person becomes a
     * chip.
     */
    private void handlePerson(String value) {
        if (personInputType == 0) {
            receiveList.clear();
            receiveET.setText("");
        } else if (personInputType == 1) {
            ccList.clear();
            ccET.setText("");
        } else {
            mcList.clear();
            mcET.setText("");
        }

        List<PersonItem> personList = parsePerson(value);
        if (personList.size() != 0) {
            insertBatch(personList);
        }
    }

    /**
     * Adds mail users to the field given by personInputType without clearing it, so the caller
     * sets the type first; users already in the list are skipped.
     */
    private void handlePerson(List<MailContent.User> users) {
        List<PersonItem> personList = parseUser(users);
        if (personList.size() != 0) {
            insertBatch(personList);
        }
    }

    /**
     * Each person becomes one chip: the name is drawn to a bitmap and attached as an image over a
     * single character, keeping one character per list entry.
     */
    private void insertBatch(List<PersonItem> personList) {
        for (PersonItem item : personList) {
            if (personInputType == 0) {
                insertTntoEditText(getBitmapToSs(getStringToBitmap(item.getName()), "1"), receiveET);
            } else if (personInputType == 1) {
                insertTntoEditText(getBitmapToSs(getStringToBitmap(item.getName()), "1"), ccET);
            } else if (personInputType == 2) {
                insertTntoEditText(getBitmapToSs(getStringToBitmap(item.getName()), "1"), mcET);
            }
        }
    }

    /**
     * Reads a JSON array of objects with "name" and "id". Each person not already in the current
     * list is added to both the list and the returned items, so duplicates never gain a second
     * chip. Any parse error silently ends parsing, keeping the people read before it.
     */
    private List<PersonItem> parsePerson(String value) {
        List<PersonItem> items = new ArrayList<PersonItem>();
        if (!TextUtils.isEmpty(value)) {
            try {
                try {
                    JSONArray array = new JSONArray(value);
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        PersonItem item = new PersonItem();
                        item.setName(obj.getString("name"));
                        item.setUserId(obj.getString("id"));
                        if (personInputType == 0) {
                            if (!receiveList.contains(item)) {
                                receiveList.add(item);
                                items.add(item);
                            }
                        } else if (personInputType == 1) {
                            if (!ccList.contains(item)) {
                                ccList.add(item);
                                items.add(item);
                            }
                        } else if (personInputType == 2) {
                            if (!mcList.contains(item)) {
                                mcList.add(item);
                                items.add(item);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            } catch (Throwable e) {

            }
        }
        return items;
    }

    /**
     * Same de-duplication as parsePerson but from MailContent users; the list must not be null
     * because its size is read first.
     */
    private List<PersonItem> parseUser(List<MailContent.User> users) {
        List<PersonItem> items = new ArrayList<PersonItem>();
        if (users.size() != 0) {
            for (MailContent.User user : users) {
                PersonItem item = new PersonItem();
                item.setName(user.getName());
                item.setUserId(user.getId());
                if (personInputType == 0) {
                    if (!receiveList.contains(item)) {
                        receiveList.add(item);
                        items.add(item);
                    }
                } else if (personInputType == 1) {
                    if (!ccList.contains(item)) {
                        ccList.add(item);
                        items.add(item);
                    }
                } else if (personInputType == 2) {
                    if (!mcList.contains(item)) {
                        mcList.add(item);
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Appends the chip at the end of the field and moves the cursor after it, with filtering off
     * so MyTextWatcher leaves the insertion in place.
     */
    private void insertTntoEditText(SpannableString ss, EditText editText) {
        filter = false;
        Editable et = editText.getText();
        int start = et.length();
        if (start == -1) {
            start = 0;
        }
        et.insert(start, ss);
        editText.setText(et);
        editText.setSelection(editText.getText().length());
        filter = true;
    }

    /**
     * Keeps the part of the text before the first ":", one character "1" as called here, and
     * covers it with the image so the field shows the picture but holds a single character per
     * chip.
     */
    private SpannableString getBitmapToSs(Bitmap pic, String text) {
        String value = text.split(":")[0];
        SpannableString ss = new SpannableString(value);
        ImageSpan span = new ImageSpan(context, pic);
        ss.setSpan(span, 0, value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Bitmap getStringToBitmap(String text) {
        int width = (int) receiveET.getTextSize() * (text.length() - (getEnglishAndDigitCount(text) / 2)) + 2;
        int height = (int) receiveET.getTextSize() + 8;
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawRect(2, 0, width - 2, height - 2, rectPaint);
        StaticLayout sl = new StaticLayout(text, textPaint, newBitmap.getWidth() - 2,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        sl.draw(canvas);
        return newBitmap;
    }

    /**
     * Counts only digits and lower-case ASCII letters; upper-case letters and other characters
     * count as full width in getStringToBitmap.
     */
    private int getEnglishAndDigitCount(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch >= '0' && ch <= '9') {
                count++;
            } else if (ch >= 'a' && ch <= 'z') {
                count++;
            }
        }
        return count;
    }

    /**
     * Grid adapter for the attachment list; its items are the list sent or saved with the mail.
     */
    private class AttachAdapter extends EnhancedAdapter<MailContent.AttachFile> {

        private LayoutInflater inflater;

        public AttachAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        protected void bindView(View view, Context viewContext, int position) {
            MailContent.AttachFile item = getItem(position);
            // Relies on newView having stored a ViewTag on the row.
            ViewTag tag = (ViewTag) view.getTag();
            tag.nameView.setText(item.getName());
            tag.sizeView.setText(Utils.formatFileSize(item.getFileSize()));
            tag.imgView.setImageResource(MailConstants.getFileTypeImg(item.getName()));
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
            View rootView = inflater.inflate(R.layout.oa_mail_attach_item, parent, false);
            ViewTag tag = new ViewTag();
            tag.imgView = (ImageView) rootView.findViewById(R.id.image);
            tag.nameView = (TextView) rootView.findViewById(R.id.title);
            tag.sizeView = (TextView) rootView.findViewById(R.id.subTitle);
            rootView.setTag(tag);
            return rootView;
        }

        /**
         * Returns the adapter's own list, which sendMail, executeSend and saveDraft pass along.
         */
        public List<MailContent.AttachFile> getAll() {
            return dataList;
        }

        /**
         * Hashes the concatenated attachment names in order, e.g. "a.png" and "b.amr" give the MD5
         * of "a.pngb.amr"; sizes and paths do not affect it.
         */
        public String hashData() {
            String hash = "";
            for (MailContent.AttachFile item : dataList) {
                hash += item.getName();
            }
            return Md5.encode(hash);
        }

        private class ViewTag {
            ImageView imgView;
            TextView nameView;
            TextView sizeView;
        }
    }

    /**
     * Turns people into an ordered JSON array of {"id", "name"} objects.
     */
    private JSONArray toJSONArray(List<PersonItem> list) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            PersonItem item = list.get(i);
            JSONObject obj = new JSONObject();
            obj.put("id", item.getUserId());
            obj.put("name", item.getName());
            jsonArray.put(i, obj);
        }
        return jsonArray;
    }

    /**
     * Builds the payload used for sending, saving drafts and change hashing; the keys, including
     * "contant" for the body, are sent as written, and user and site ids come from the current
     * account.
     */
    private JSONObject getContentJSON(String content, String subject) throws JSONException {
        JSONObject postObj = new JSONObject();
        postObj.put("cc", toJSONArray(ccList));
        postObj.put("bcc", toJSONArray(mcList));
        postObj.put("to", toJSONArray(receiveList));
        postObj.put("contant", content);
        postObj.put("phoneRemind", "1");
        postObj.put("primaryMessageId", "");
        postObj.put("task_flag", "");
        postObj.put("twcRemind", "0");
        postObj.put("title", subject);
        postObj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        postObj.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
        return postObj;
    }

    /**
     * Refuses to send with no recipient in any of the three lists. Attachments together larger
     * than 10 MiB (10485760 bytes) need confirmation first: 6 MiB plus 5 MiB is 11 MiB, so the
     * dialog appears, OK sends and cancel leaves the editor open.
     */
    private void sendMail(final String content) {

        try {
            if (ccList.size() + mcList.size() + receiveList.size() == 0) {
                showToast(getString(R.string.oa_check_mail_recv));
            } else {
                if (attachAdapter.getCount() > 0) {
                    long totalSize = 0;
                    for (MailContent.AttachFile attachFile : attachAdapter.getAll()) {
                        totalSize += attachFile.getFileSize();
                    }
                    if (totalSize > 1024 * 1024 * 10) {
                        new TwDialogBuilder(getActivity())
                                .setTitle(R.string.oa_attention)
                                .setMessage(R.string.oa_attachment_over)
                                .setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            executeSend(content);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).setNegativeButton(R.string.oa_cancel, null).create().show();
                        return;
                    }
                }
                executeSend(content);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isDraft=false;
    private String originMd5="";

    /**
     * An empty subject becomes the first attachment's name, or the no-subject text when there are
     * none. After the hand-off to SendMailService, a resumed draft is removed from the database
     * and a broadcast tells listeners the draft list changed; then the editor closes.
     */
    private void executeSend(String content) throws JSONException {
        String subject = subjectET.getText().toString();
        if (TextUtils.isEmpty(subject)) {
            if (attachAdapter.getCount() > 0) {
                subject = attachAdapter.getItem(0).getName();
            } else {
                subject = getString(R.string.oa_no_subject);
            }
        }
        JSONObject postObj = getContentJSON(content, subject);
        if (attachAdapter.getCount() > 0) {
            SendMailService.getInstance().sendMail(attachAdapter.getAll(), postObj);
        } else {
            SendMailService.getInstance().sendMail(postObj);
        }
        if (isDraft && dbId > 0) {
            new Delete().from(MailDBModel.class).where("Id=?", dbId).execute();
            Intent intent = new Intent("cn.com.quarelor.mobileOffice_standard.mail_state_action");
            intent.putExtra("model", R.drawable.oa_mail_icon_draft);
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent);
            }
        }
        showToast(getString(R.string.oa_sending));
        finish();
        destroyWebView();
    }

    /**
     * Saves the current state as a draft under mId, 0 for a mail that was not a draft, then
     * broadcasts the draft change and closes. If building the payload or saving throws, the editor
     * stays open.
     */
    private void saveDraft(String content, long mId) {
        String subject = subjectET.getText().toString();
        if (TextUtils.isEmpty(subject)) {
            if (attachAdapter.getCount() > 0) {
                subject = attachAdapter.getItem(0).getName();
            } else {
                subject = "";
            }
        }
        try {
            JSONObject postObj = getContentJSON(content, subject);
            SendMailService.getInstance().saveDraft(attachAdapter.getAll(), postObj, mId);
            Intent intent = new Intent("cn.com.quarelor.mobileOffice_standard.mail_state_action");
            intent.putExtra("model", R.drawable.oa_mail_icon_draft);
            sendBroadcast(intent);
            finish();
            destroyWebView();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100 && data != null) {
                Uri imgUri = data.getData();
                if (imgUri != null) {
                    final String path = Uri2Path.getImageAbsolutePath(this, imgUri);
                    File file = new File(path);
                    if (file.length() != 0) {
                        MailContent.AttachFile attachFile = new MailContent.AttachFile();
                        attachFile.setName(file.getName());
                        attachFile.setFileSize(file.length());
                        attachFile.setPath(path);
                        attachAdapter.addItem(attachFile);
                        attachAdapter.notifyDataSetChanged();
                    } else {
                        showToast(getString(R.string.oa_fail_img));
                    }
                } else {
                    Toast.makeText(this, getString(R.string.oa_fail_img), Toast.LENGTH_SHORT).show();
                }
            } else if (101 == requestCode) {
                try {
                    // The photo is read from the temporary path, rewritten there as PNG at full
                    // quality and then attached with its new size; any failure shows the image
                    // error toast.
                    imagePathAdd = RecordUtil.tempPicPath();
                    Bitmap bitmap = DisplayUtil.decodeFile(imagePathAdd);
                    File photoFile = new File(imagePathAdd);
                    photoFile.delete();
                    photoFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(photoFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    bitmap.recycle();
                    File file = new File(imagePathAdd);
                    MailContent.AttachFile attachFile = new MailContent.AttachFile();
                    attachFile.setName(file.getName());
                    attachFile.setFileSize(file.length());
                    attachFile.setPath(imagePathAdd);
                    attachAdapter.addItem(attachFile);
                    attachAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    showToast(getString(R.string.oa_fail_img));
                }
            } else if (requestCode == 102 && data != null) {
                Uri imgUri = data.getData();
                if (imgUri != null) {
                    final String path = Uri2Path.getImageAbsolutePath(this, imgUri);
                    File file = new File(path);
                    MailContent.AttachFile attachFile = new MailContent.AttachFile();
                    attachFile.setName(file.getName());
                    attachFile.setFileSize(file.length());
                    attachFile.setPath(path);
                    attachAdapter.addItem(attachFile);
                    attachAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, getString(R.string.oa_fail_video), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 3025) {
                final String path = data.getStringExtra("filepath");
                File file = new File(path);
                MailContent.AttachFile attachFile = new MailContent.AttachFile();
                attachFile.setName(file.getName());
                attachFile.setFileSize(file.length());
                attachFile.setPath(path);
                attachAdapter.addItem(attachFile);
                attachAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == 1 && (requestCode == 3024 || requestCode == 3025)) {
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                MailContent.AttachFile attachFile = new MailContent.AttachFile();
                if (requestCode == 3025) {
                    attachFile.setName(file.getName());
                } else {
                    attachFile.setName(System.currentTimeMillis() + ".true");
                }
                attachFile.setFileSize(file.length());
                attachFile.setPath(path);
                attachAdapter.addItem(attachFile);
                attachAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == 1001) {
            doTakePhoto();
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == 1004) {
            doTakeRecord();
        } else if (allGranted(grantResults) && requestCode == 1005) {
            doTakeVideo();
        }
    }

    /**
     * True only when at least one result exists and all of them are granted; an empty result, as
     * when the request is cancelled, counts as refused.
     */
    private boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
