/*
 * Loads one workflow document, shows it as a paged PDF for reading and annotation, and offers
 * follow, reissue, forward, copy-form and office-attachment actions around it. prepare either
 * reads a locally saved JSON file (meeting mode) or calls postDataJson, which takes the document
 * JSON from a given pdfpath, a read-only detail request, a cached child or parent result, or a
 * fresh server POST. Each path fills trueJson, trueform and the ToolBox settings, then calls one
 * of the downLoad overloads. A download dialog fetches the file, initPdf opens it off the UI
 * thread into mSplitePdf, and a MuPDFPageAdapter over that model is set on readerView. The code
 * shares state through inherited BaseActivity fields, the ToolBox singleton and the handler map
 * that MyApplication keeps under callHashId. The picker result for reissue and forward comes back
 * through commonResult, steered by currentCommonType.
 */
package cn.com.quarelor.oa.write.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.loader.FileDownloadTool;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.office.OfficeModel;
import cn.com.quarelor.oa.office.OpenFile;
import cn.com.quarelor.oa.office.Util;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.LocalLogUtil;
import cn.com.quarelor.oa.tools.UploadDataUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.OfficeListWindow;
import cn.com.quarelor.oa.widgets.PdfFilePopupWindow;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;
import cn.com.quarelor.word.util.ShapeCache;
import cn.com.quarelor.word.util.TrueManager;

import com.artifex.mupdfdemo.MuPDFCore;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.Map;

import org.apache.cordova.core.CDAActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个pdf阅读
 */
@SuppressLint("NewApi")
public class SimplePdfActivity extends BaseActivity {

    /**
     * Page adapter over mSplitePdf. It is rebuilt after every load, rotation and form copy, closed
     * in onBack and set to null in onDestroy, so code that runs later must check it for null.
     */
    private MuPDFPageAdapter adapter;
    /**
     * Registered in registerScreenOff and unregistered, then cleared, in onDestroy.
     */
    private LogOffBroadCast logOffReceiver;
    /**
     * Local target of the single-PDF download: the base path plus the last URL segment. It is
     * deleted before each download, so its existence in the finish callback shows that this
     * download wrote it.
     */
    private File downloadFile;
    /**
     * Set in onBack. The server-data success callback checks it and ignores a response that
     * arrives after the user has left.
     */
    private boolean finishFlag;
    /**
     * 0 means no pending action, 2 means reissue (common2) and 4 means forward (common4). It is
     * set before the person picker opens, and commonResult reads it to decide what to do with the
     * returned user list.
     */
    private int currentCommonType = 0;//当前操作
    /**
     * URL of the form page that copyForm downloads, taken from copyPdfPath. When it is non-empty
     * and taskType is 0, showCopyBtn reveals the copy button.
     */
    private String copyPdf;
    /**
     * Assigned at the start of postDataJson and later handed to pdfFileWindow.initPdfModel in the
     * free-form branch of downLoad(JSONArray).
     */
    private TextView downLoadingView;
    /**
     * Page model shared by the adapter and pdfFileWindow. doOpenPDF or the free-form branch of
     * downLoad replaces it, copyForm appends to it, and onDestroy clears it.
     */
    private SplitePdf mSplitePdf;

    /**
     * The screen turning off closes the item; the OA logout (QUIT_ACTION) closes the screen.
     */
    @Override
    public void registerScreenOff() {
        // Both actions go to LogOffBroadCast.onReceive, where a screen-off runs the full onBack
        // cleanup and the logout action only calls finish.
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(cn.com.quarelor.oa.tools.Constant.QUIT_ACTION);
        logOffReceiver = new LogOffBroadCast();
        registerReceiver(logOffReceiver, screenFilter);
    }

    /**
     * Reads the task type from the handler map ("type", or -1 when absent), hides the action and
     * slide bars for types 8 and 9, then loads the data. When "meeting" is non-empty it uses the
     * locally saved file and the handler's "pdf" URL without a server request. Otherwise it goes
     * through postDataJson.
     */
    @Override
    public void prepare() {
        magnifiterViewGroup.initView(fileObj.getMode());
        downLoadDialog.show();
        // Integer.parseInt needs a numeric "type" value; -1 is used only when the key is missing.
        this.taskType = !MyApplication.getCurrentHandler(callHashId).containsKey("type") ? -1 : Integer.parseInt(MyApplication.getCurrentHandler(callHashId).get("type"));
        // Types 8 and 9 are also the ones postDataJson sends to requestRecvDetail as view-only, so
        // the edit bars are hidden here first.
        if (taskType == 8 || taskType == 9) {
            findViewById(R.id.actionBar).setVisibility(View.GONE);
            findViewById(R.id.slideBar).setVisibility(View.GONE);
        }

        if (MyApplication.getCurrentHandler(callHashId).containsKey("meeting") && !TextUtils.isEmpty(MyApplication.getCurrentHandler(callHashId).get("meeting"))) {
            try {
                setUploadFJ("1");
                // The saved data is the file named by the folder id plus ".true" under
                // TrueManager's base path, for example "123.true" for folder id 123.
                File tempSaveFile = new File(TrueManager.getBasePath(), fileObj.getFolderId() + ".true");
                JSONObject obj = new JSONObject();
                if (tempSaveFile.exists()) {
                    // A missing file gives an empty detailInfoJson, so obj stays an empty
                    // JSONObject and trueJson ends up empty rather than failing.
                    detailInfoJson = FileUtil.readStringFromFile(tempSaveFile.getAbsolutePath());
                } else {
                    detailInfoJson = "";
                }
                if (!TextUtils.isEmpty(detailInfoJson)) {
                    obj = new JSONObject(detailInfoJson);
                }
                // When truepaper is present but not an object, getJSONObject throws and an empty
                // object is used instead.
                if (obj.has("truepaper")) {
                    try {
                        trueJson = obj.getJSONObject("truepaper");
                    } catch (Exception e) {
                        trueJson = new JSONObject();
                    }
                } else {
                    trueJson = new JSONObject();
                }
                // A missing "pdf" key passes "", which downLoad turns into readError and closes
                // the screen.
                downLoad(MyApplication.getCurrentHandler(callHashId).containsKey("pdf") ? MyApplication.getCurrentHandler(callHashId).get("pdf") : "");
            } catch (Exception e) {
                e.printStackTrace();
                downLoadDialog.dismiss();
                readError();
            }
        } else {
            postDataJson();
        }
        // The select and add-new controls are hidden for every source, before the asynchronous
        // load finishes.
        findViewById(R.id.select).setVisibility(View.GONE);
        findViewById(R.id.add_new).setVisibility(View.GONE);

        // Only the exact value "1" hides temporary saving; a missing key or any other value keeps
        // the button.
        if (MyApplication.getCurrentHandler(callHashId).containsKey("hideTempSave") && "1".equals(MyApplication.getCurrentHandler(callHashId).get("hideTempSave"))) {
            findViewById(R.id.btn_temp_save).setVisibility(View.GONE);
        }

        // When the MAIL_FORWARD setting is 1, the shared common button becomes a forward button.
        // common4 opens the picker, and commonResult then handles type 4.
        if (Constant.getValue("MAIL_FORWARD", 0) == 1) {
            Button btn = (Button) findViewById(R.id.commonBtn);
            btn.setText("转发");
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    common4();
                }
            });
            btn.setText("转发");
        }
    }

    /**
     * The back key always returns true and is consumed here, whether or not filterBack handled it;
     * every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // filterBack returning true means something on screen has already used the back press,
            // so the activity stays open.
            if (!filterBack()) {
                onBack();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * finishFlag is set before the reader, adapter and popup are closed, so a server response that
     * is still in flight sees it and returns early instead of touching released views.
     */
    @Override
    protected void onBack() {
        super.onBack();
        finishFlag = true;
        if (readerView != null)
            readerView.close();
        if (adapter != null)
            adapter.close();
        if (pdfFileWindow != null)
            pdfFileWindow.clean();
        finish();
    }

    @Override
    public void prepareToolBar() {
    }

    /**
     * 请求true数据后下载pdf
     */
    private void getTrueData(final String id, final String pdfPath) {
        // Fetches the stored annotation data for id with a tagged GET, so onDestroy can cancel it.
        // The whole response becomes trueJson (an empty object if it is not JSON), and then
        // pdfPath is downloaded; a network failure closes the screen.
        getHttpClient();
        OkHttpUtils.get().url(String.format(ApiUtil.getInstance().DOWNLOAD_DATA_URL_NEW(), id)).tag(this).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String result) {
                try {
                    trueJson = new JSONObject(result);
                } catch (Exception e) {
                    trueJson = new JSONObject();
                }
                downLoad(pdfPath);
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                readError();
            }
        });
    }

    /**
     * 通过jsonpost办件数据
     */
    private void postDataJson() {
        // Chooses the data source in a fixed order: a non-empty pdfpath (view-only), task type 8
        // or 9 (reading-item detail), then, when needLoadData is "true", a cached childResult, a
        // cached parentResult without isProcess, or a fresh POST. If needLoadData is not "true"
        // and the first two cases do not apply, no branch starts a download.
        Map<String, String> handlePerson = MyApplication
                .getCurrentHandler(callHashId);
        // Must be looked up before any downLoad call, because the free-form branch of
        // downLoad(JSONArray) passes it to the popup window.
        downLoadingView = (TextView) findViewById(R.id.attach_loading);
        // viewFlag plus the hidden action, slide, form-edit and temp-save controls make this a
        // view-only session; the annotation data comes from getTrueData rather than from the
        // detail JSON.
        if (!TextUtils.isEmpty(handlePerson.get("pdfpath"))) {
            viewFlag = true;
            findViewById(cn.com.quarelor.oa.R.id.actionBar).setVisibility(View.GONE);
            findViewById(cn.com.quarelor.oa.R.id.slideBar).setVisibility(View.GONE);
            findViewById(cn.com.quarelor.oa.R.id.form_edit).setVisibility(View.GONE);
            findViewById(cn.com.quarelor.oa.R.id.btn_temp_save).setVisibility(View.GONE);
            getTrueData(handlePerson.get("id"), handlePerson.get("pdfpath"));
            return;
        }
        if (taskType == 8 || taskType == 9) {
            viewFlag = true;
            requestRecvDetail(fileObj.getFolderId());
            return;
        }

        // Task type 14 switches ToolBox to sign proxy mode 2 before any pages are built.
        if (taskType == 14) {
            ToolBox.getInstance().setSignProxy(2);
        }
        String processId = fileObj.getFolderId();
        if ("true".equals(handlePerson.get("needLoadData"))) {
            // A cached child result is used directly. needLoadData is flipped to "false" and the
            // JSON is kept as needLoadDataResult in the same handler map.
            if (handlePerson.containsKey("childResult")) {
                MyApplication.setHandlerPerson(callHashId, "needLoadData", "false");
                MyApplication.setHandlerPerson(callHashId, "needLoadDataResult", handlePerson.get("childResult"));

                try {
                    detailInfoJson = handlePerson.get("childResult");
                    JSONObject obj = new JSONObject(detailInfoJson);
                    // truepaper may come as a JSON object or as a string. If getJSONObject fails,
                    // the string "[null]", "[]" or "null" gives an empty object; any other string
                    // is parsed as JSON, and a parse error reaches the catch and readError.
                    try {
                        trueJson = obj.getJSONObject("truepaper");
                    } catch (Exception e) {
                        String truePaper = obj.getString("truepaper");
                        if ("[null]".equals(truePaper) || "[]".equals(truePaper) || "null".equals(truePaper)) {
                            trueJson = new JSONObject();
                        } else {
                            trueJson = new JSONObject(truePaper);
                        }
                    }
                    if (obj.has("candeal")) ToolBox.getInstance().setSubmit(obj.getString("candeal"));
                    // trueform is required to be an array; if it is missing, a JSONException
                    // closes the screen.
                    trueform = obj.getJSONArray("trueform").toString();
                    // A null personalComment makes getPersonalComments fetch the user's common
                    // comments from the server instead.
                    getPersonalComments(obj.isNull("personalComment") ? null : obj
                            .getJSONArray("personalComment"));
                    setProcessUrl(obj.getString("processUrl"));
                    setUploadFJ(obj.getString("needFj"));
                    setMsgInfo(obj.getString("msgInfo"));
                    setRecyleUrl(obj.has("recycleUrl") ? obj.getString("recycleUrl") : "");
                    setLastStep(obj.has("lastStep") ? obj.getString("lastStep") : "");
                    String pdfUrl = obj.getString("pdfurl");
                    downLoad(pdfUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LocalLogUtil.saveTrue2SD("打开办件失败：" + e.getMessage());
                    readError();
                }
            } else if (handlePerson.containsKey("parentResult") && !handlePerson.containsKey("isProcess")) {
                MyApplication.setHandlerPerson(callHashId, "needLoadData", "false");
                MyApplication.setHandlerPerson(callHashId, "needLoadDataResult", handlePerson.get("parentResult"));
                try {
                    detailInfoJson = handlePerson.get("parentResult");
                    JSONObject obj = new JSONObject(detailInfoJson);
                    try {
                        trueJson = obj.getJSONObject("truepaper");
                    } catch (Exception e) {
                        String truePaper = obj.getString("truepaper");
                        if ("[null]".equals(truePaper) || "[]".equals(truePaper) || "null".equals(truePaper)) {
                            trueJson = new JSONObject();
                        } else {
                            trueJson = new JSONObject(truePaper);
                        }
                    }
                    if (obj.has("candeal")) {
                        ToolBox.getInstance().setSubmit(obj.getString("candeal"));
                    }
                    trueform = obj.getJSONArray("trueform").toString();
                    getPersonalComments(obj.isNull("personalComment") ? null : obj.getJSONArray("personalComment"));
                    setProcessUrl(obj.getString("processUrl"));
                    setUploadFJ(obj.getString("needFj"));
                    setMsgInfo(obj.getString("msgInfo"));
                    setRecyleUrl(obj.has("recycleUrl") ? obj.getString("recycleUrl") : "");
                    setLastStep(obj.has("lastStep") ? obj.getString("lastStep") : "");
                    String pdfUrl = obj.getString("pdfurl");
                    downLoad(pdfUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    readError();
                }
            } else {
                // No cached data: builds the request body from the handler map, the folder id as
                // processId, and the task type sent as a string in mtype.
                JSONObject resuletResult = new JSONObject();
                try {
                    resuletResult.put("userId", handlePerson.get("userid"));
                    resuletResult.put("workflowId", handlePerson.get("workflowId"));
                    resuletResult.put("nodeId", handlePerson.get("nodeId"));
                    resuletResult.put("processId", processId);
                    resuletResult.put("instanceId", handlePerson
                            .get("instanceId"));
                    resuletResult.put("formId", handlePerson.get("formId"));
                    resuletResult.put("mtype", taskType + "");
                    resuletResult
                            .put("extend",
                                    handlePerson.containsKey("extend") ? handlePerson
                                            .get("extend") : "");
                    // isfavourite is sent as "1" only when the handler has exactly "1", and as "0"
                    // in every other case, including a missing key.
                    if (handlePerson.containsKey("isfavourite") && "1".equals(handlePerson.get("isfavourite"))) {
                        resuletResult.put("isfavourite", "1");
                    } else {
                        resuletResult.put("isfavourite", "0");
                    }
                    resuletResult.put("siteId", MyOAApp.getInstance().getAccount().getSiteId());
                    resuletResult.put("nowProcessId", handlePerson.get("nowProcessId"));
                    String url = ApiUtil.getInstance().DOWNLOAD_DATA_URL();
                    // For message_type "2" the URL gets isps=1, and on success a REFRESH_LISTVIEW
                    // broadcast is sent so list screens can reload.
                    if ("2".equals(getIntent().getStringExtra("message_type"))) {
                        url += "?isps=1";
                    }
                    getHttpClient();
                    OkHttpUtils.postString().content(resuletResult.toString()).url(url).tag(this).build().execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            // Ignores the response if onBack has already run.
                            if (finishFlag) return;
                            if ("2".equals(getIntent().getStringExtra("message_type"))) {
                                Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                                sendBroadcast(intent);
                            }
                            // Keeps the raw response as needLoadDataResult and clears
                            // needLoadData, just as the cached branches do.
                            MyApplication.setHandlerPerson(callHashId, "needLoadData", "false");
                            MyApplication.setHandlerPerson(callHashId,
                                    "needLoadDataResult", result);
                            try {
                                detailInfoJson = result;
                                JSONObject obj = new JSONObject(result);
                                try {
                                    trueJson = obj.getJSONObject("truepaper");
                                } catch (Exception e) {
                                    String truePaper = obj.getString("truepaper");
                                    if ("[null]".equals(truePaper) || "[]".equals(truePaper) || "null".equals(truePaper)) {
                                        trueJson = new JSONObject();
                                    } else {
                                        trueJson = new JSONObject(truePaper);
                                    }
                                }
                                // Copies the current node's remind and end flags into the handler
                                // map, using "" for either one that is missing.
                                if (obj.has("nodeInfo_now")) {
                                    JSONObject nodeObj = obj.getJSONObject("nodeInfo_now");
                                    MyApplication.getCurrentHandler(callHashId).put("wfn_isremind", nodeObj.has("wfn_isremind") ? nodeObj.getString("wfn_isremind") : "");
                                    MyApplication.getCurrentHandler(callHashId).put("wfn_isEnd", nodeObj.has("wfn_isEnd") ? nodeObj.getString("wfn_isEnd") : "");
                                }
                                if (obj.has("empList")) {
                                    empListString = obj.getString("empList");
                                    ToolBox.getInstance().setEmpList(empListString);
                                }
                                // Typesetting values are applied only when present and non-empty;
                                // verticalSpacing is parsed as a float, while fontSize and
                                // dateFormat must be integer strings.
                                if (obj.has("verticalSpacing") && !TextUtils.isEmpty(obj.getString("verticalSpacing"))) {
                                    ToolBox.getInstance().setSpacingmult(Float.parseFloat(obj.getString("verticalSpacing")));
                                }
                                if (obj.has("fontSize") && !TextUtils.isEmpty(obj.getString("fontSize"))) {
                                    ToolBox.getInstance().setTextSize(Integer.parseInt(obj.getString("fontSize")));
                                }
                                if (obj.has("dateFormat") && !TextUtils.isEmpty(obj.getString("dateFormat"))) {
                                    ToolBox.getInstance().setTextDate(Integer.parseInt(obj.getString("dateFormat")));
                                }
                                if (obj.has("font") && !TextUtils.isEmpty(obj.getString("font"))) {
                                    ToolBox.getInstance().setFont(obj.getString("font"));
                                }
                                isDoEnd = obj.optString("isDoEnd");
                                // The application font is reapplied to the shared text paint each
                                // time data is loaded.
                                ToolBox.getInstance().getTextPaint().setTypeface(MyApplication.getFontFace());
                                if (obj.has("formPages")) {
                                    // formPages is the number of form pages and at least 1: 0
                                    // becomes 1 and 3 stays 3. copyForm uses it as the position
                                    // where a copied page is inserted.
                                    formPages = obj.getInt("formPages");
                                    if (formPages == 0) {
                                        formPages = 1;
                                    }
                                }
                                if (obj.has("extension")) {
                                    extension = obj.getString("extension");
                                }
                                if (obj.has("copyPdfPath")) {
                                    copyPdf = obj.getString("copyPdfPath");
                                }

                                // An empty advice_state counts as 0.
                                if (obj.has("advice_state")) {
                                    if (TextUtils.isEmpty(obj.getString("advice_state"))) {
                                        advice_state = 0;
                                    } else {
                                        advice_state = Integer.parseInt(obj.getString("advice_state"));
                                    }
                                }
                                if (obj.has("candeal")) {
                                    ToolBox.getInstance().setSubmit(obj.getString("candeal"));
                                }
                                if (obj.has("attList") && obj.get("attList") instanceof JSONArray) {
                                }
                                // For a flexible form the layout comes from the formPage string
                                // instead of the trueform array; an empty layout closes the
                                // screen. trueformdata is stored, and the hand-drawing, voice,
                                // shape and undo/redo tools are hidden.
                                if (obj.has("isFlexibleForm") && "1".equals(obj.getString("isFlexibleForm"))) {//自由表单
                                    trueform = obj.getString("formPage");
                                    if (TextUtils.isEmpty(trueform)) {
                                        LocalLogUtil.saveTrue2SD("打开办件失败：TextUtils.isEmpty(trueform)");
                                        readError();
                                        return;
                                    }
                                    trueFormData = obj.getJSONArray("trueformdata").toString();
                                    trueFormFlag = true;
                                    findViewById(cn.com.quarelor.oa.R.id.normal_edit).setVisibility(View.GONE);
                                    findViewById(cn.com.quarelor.oa.R.id.input_edit).setVisibility(View.GONE);
                                    findViewById(cn.com.quarelor.oa.R.id.zoom_edit).setVisibility(View.GONE);
                                    findViewById(cn.com.quarelor.oa.R.id.input_voice).setVisibility(View.GONE);
                                    findViewById(cn.com.quarelor.oa.R.id.earse).setVisibility(View.GONE);
                                    findViewById(cn.com.quarelor.oa.R.id.shape).setVisibility(View.GONE);
                                    findViewById(cn.com.quarelor.oa.R.id.undo).setVisibility(View.GONE);
                                    findViewById(cn.com.quarelor.oa.R.id.redo).setVisibility(View.GONE);
                                    ToolBox.getInstance().setTrueFormFlag(true);
                                } else {
                                    ToolBox.getInstance().setTrueFormFlag(false);
                                    trueform = obj.getJSONArray("trueform").toString();
                                }
                                setLastStep(obj.has("lastStep") ? obj.getString("lastStep") : "");
                                getPersonalComments(obj.isNull("personalComment") ? null : obj
                                        .getJSONArray("personalComment"));
                                setProcessUrl(obj.getString("processUrl"));
                                setUploadFJ(obj.getString("needFj"));
                                setMsgInfo(obj.getString("msgInfo"));
                                setRecyleUrl(obj.has("recycleUrl") ? obj.getString("recycleUrl") : "");
                                // The optional commonStatus object decides which follow or reissue
                                // button showCommonBtn shows.
                                if(obj.has("commonStatus")) showCommonBtn(obj.getJSONObject("commonStatus"));
                                // isShowBatch turns on only for needFP "1".
                                if(obj.has("needFP")&&"1".equals(obj.getString("needFP"))){
                                    isShowBatch=true;
                                }
                                if(obj.has("backNodeList")){
                                    backNodeList=obj.getString("backNodeList");
                                }
                                if(obj.has("routeType")) routeType=obj.getString("routeType");
                                // Called after copyPdf has been read above, so the copy button
                                // reflects this response.
                                showCopyBtn();
                                String pdfUrl = obj.getString("pdfurl");
                                LocalLogUtil.saveTrue2SD("pdfurl：" + pdfUrl);
                                // pdfurl may be a JSON array of objects with pdfPath, or a plain
                                // URL. If it does not parse as an array, the string is downloaded
                                // as a single PDF.
                                if (!TextUtils.isEmpty(pdfUrl) && !"[]".equals(pdfUrl)) {
                                    try {
                                        JSONArray array = new JSONArray(pdfUrl);
                                        downLoad(array);
                                    } catch (Exception e) {
                                        downLoad(pdfUrl);
                                    }
                                } else {
                                    // With no PDF at all, the screen shows an adapter over an
                                    // empty SplitePdf; for a flexible form only the form pages are
                                    // shown.
                                    downLoadDialog.dismiss();
                                    SplitePdf splitePdf = new SplitePdf();
                                    adapter = new MuPDFPageAdapter(SimplePdfActivity.this, splitePdf);
                                    if (trueFormFlag) {
                                        adapter.setHasForm();
                                        readerView.setFormFlag(trueFormFlag);
                                        showFormEditButton();
                                    }
                                    pageTextView.setText("1/" + adapter.getCount());
                                    readerView.setAdapter(adapter);
                                    // In PK mode the title is the combined id rather than the PDF
                                    // URL.
                                    if (Constant.getValue("SOCKET_PK", 0) == 1) {///当前为pk状态
                                        setFileName(fileObj.getAllId());
                                    }
                                }
                                // Flexible forms also fetch their voice and image media, keyed by
                                // the handler's instanceId.
                                if(trueFormFlag) {//自由表单 下载语音和图片
                                    downloadMedia(MyApplication.getCurrentHandler(callHashId).get("instanceId"));
                                }
                                // getString("isOver") must be present. When it is "true" for task
                                // type 0, the finished-item view is shown along with a dialog
                                // saying the item was already handled and should be refreshed.
                                if ("true".equals(obj.getString("isOver")) && taskType == 0) {
                                    initHasDoneView();
                                    new TwDialogBuilder(SimplePdfActivity.this).setTitle(cn.com.quarelor.oa.R.string.oa_attention).setMessage("办件已办理，请刷新后再试！").setPositiveButton(cn.com.quarelor.oa.R.string.oa_ok, null).create().show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                readError();
                            }

                        }

                        @Override
                        public void onFailure(Throwable arg0) {
                            super.onFailure(arg0);
                            arg0.printStackTrace();
                            LocalLogUtil.saveTrue2SD("打开办件失败：" + arg0.getMessage());
                            readError();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    readError();
                }
            }
        }
    }

    /**
     * 请求阅读件详情
     *
     * @param processid
     */
    private void requestRecvDetail(String processid) {
        // Fetches the reading-item detail with a tagged GET. Its pdfurl must be a string that
        // parses as a JSON array, which goes to downLoad(JSONArray) as a normal (non-form) PDF
        // list; any parse error or network failure closes the screen.
        getHttpClient();
        OkHttpUtils.get().url(
                String.format(ApiUtil.getInstance().RECV_DETAIL_URL(),
                        processid)).tag(this).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    ToolBox.getInstance().setTrueFormFlag(false);
                    JSONObject obj = new JSONObject(s);
                    String pdfUrl = obj.getString("pdfurl");
                    JSONArray array = new JSONArray(pdfUrl);
                    downLoad(array);
                } catch (Exception e) {
                    readError();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                readError();
            }
        });
    }

    /**
     * 下载pdf
     *
     * @param pdfUrl
     */
    private void downLoad(String pdfUrl) {
        // In PK mode the title is the combined id, otherwise the URL itself. An empty URL closes
        // the screen; otherwise the loading dialog is replaced by a download dialog.
        if (Constant.getValue("SOCKET_PK", 0) == 1) {///当前为pk状态
            setFileName(fileObj.getAllId());
        } else {
            setFileName(pdfUrl);
        }
        if (TextUtils.isEmpty(pdfUrl)) {
            downLoadDialog.dismiss();
            LocalLogUtil.saveTrue2SD("打开办件失败：TextUtils.isEmpty(pdfUrl)");
            readError();
        } else {
            downLoadDialog.dismiss();
            String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1,
                    pdfUrl.length());
            downloadFile = new File(FileUtil.getBasePath(), fileName);
            // Removing an older copy means the exists check in the finish callback can only pass
            // for this download.
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
            FileItem fileItem = new FileItem();
            fileItem.setPath(pdfUrl);
            fileItem.setFileType(2);
            new TwDownloadDialogBuilder(this).setFinishListener(new DownloadCallback() {

                @Override
                public void downloadFinish(FileItem fileItem) {
                    // On success the file becomes the document's temp file and initPdf opens it;
                    // if the file is missing, the screen finishes with an error toast.
                    if (downloadFile.exists()) {
                        fileObj.setTempFile(downloadFile.getAbsolutePath());
                        initPdf();
                    } else {
                        finish();
                        LocalLogUtil.saveTrue2SD("打开办件失败：!downloadFile.exists()");
                        readError();
                    }

                }

                @Override
                public void downloadFail(FileItem fileItem) {
                    // A failed or cancelled download finishes the screen without the error toast.
                    finish();
                }

                @Override
                public void cancelDownload() {
                    finish();
                }
            }).setTitle(cn.com.quarelor.oa.R.string.oa_downloading).setData(fileItem).create()
                    .show();
        }
    }

    /**
     * 下载pdf
     *
     * @param pdfArray pdf路径
     * @throws JSONException
     */
    private void downLoad(JSONArray pdfArray) throws JSONException {
        // An empty list closes the screen. Otherwise the first entry's pdfPath is the title
        // outside PK mode. In a normal document entry 0 is the main PDF and the rest are
        // attachments; in a flexible form every entry is an attachment.
        if (pdfArray.length() == 0) {
            LocalLogUtil.saveTrue2SD("打开办件失败：pdfArray.length() == 0");
            readError();
            return;
        }
        if (Constant.getValue("SOCKET_PK", 0) == 1) {///当前为pk状态
            setFileName(fileObj.getAllId());
        } else {
            setFileName(pdfArray.getJSONObject(0).getString("pdfPath"));
        }
        // The attachment popup appears when there is at least one attachment: 2 or more entries
        // for a normal document, 1 or more for a form. For example, 3 entries give a badge of 2
        // and binding from index 1 in a normal document, but a badge of 3 and index 0 in a form.
        if ((!trueFormFlag && pdfArray.length() > 1) || (trueFormFlag && pdfArray.length() > 0)) {
            pdfFileWindow = new PdfFilePopupWindow(
                    SimplePdfActivity.this,
                    handler, new PdfFilePopupWindow.PdfRefershListener() {
                @Override
                public void refersh(int count) {
                    if (adapter != null) {
                        adapter.appendPage(count);
                        readerView.refersh();
                        if (currentPageIndex == 0) {
                            currentPageIndex = 1;
                        }
                        pageTextView.setText(currentPageIndex + "/"
                                + adapter.getCount());
                    }
                }

                @Override
                public void jumpPage(int page) {
                    readerView.setDisplayedViewIndex(page);
                }

            });
            pdfFileWindow.bindData(trueFormFlag ? 0 : 1,  pdfArray);
            TextView picNumText = (TextView) findViewById(cn.com.quarelor.oa.R.id.attach_file_num);
            picNumText.setText(trueFormFlag ? String.valueOf(pdfArray.length()) : String.valueOf(pdfArray.length() - 1));
            picNumText.setVisibility(View.VISIBLE);
        }
        // A normal document downloads only its first PDF here and relies on initPdf to build the
        // model.
        if (!trueFormFlag) {
            String url = pdfArray.getJSONObject(0).getString("pdfPath");
            downLoad(url);
        } else {
            // A flexible form has no main PDF. The model starts at page 1, leaving room for the
            // form page, and is built right away; the popup then loads attachments into it using
            // the loading view.
            downLoadDialog.dismiss();
            mSplitePdf = new SplitePdf();
            mSplitePdf.setmStart(1);
            adapter = new MuPDFPageAdapter(SimplePdfActivity.this, mSplitePdf);
            if (pdfFileWindow != null) {
                pdfFileWindow.setSplitePdf(mSplitePdf);
                pdfFileWindow.initPdfModel(downLoadingView);
            }
            if (trueFormFlag) {
                adapter.setHasForm();
                readerView.setFormFlag(trueFormFlag);
                showFormEditButton();
            }
            pageTextView.setText("1/" + adapter.getCount());
            readerView.setAdapter(adapter);
        }
    }


    /**
     * Opens the downloaded file off the UI thread. A ".true" package (matched case-insensitively)
     * is first converted by WordTool.parseTrueFile into a file name under the base path. The
     * result is then loaded by doOpenPDF and shown on the UI thread.
     */
    private void initPdf() {
        AsyncTask<Object, Void, Boolean> loadTask = new AsyncTask<Object, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... objects) {
                String pdfPath = fileObj.getTempFile();
                if (pdfPath.toLowerCase().endsWith(".true")) {
                    try {
                        pdfPath = WordTool.parseTrueFile(new File(pdfPath).getName(), pdfPath);
                    } catch (Exception e) {
                        readError();
                        e.printStackTrace();
                    }
                    // The converted result is treated as a name relative to FileUtil's base path.
                    fileObj.setTempFile(FileUtil.getBasePath() + "/" + pdfPath);
                }
                return doOpenPDF();
            }

            @Override
            protected void onPostExecute(Boolean b) {
                super.onPostExecute(b);
                // onDestroy sets readerView to null, so a task that finishes after the screen is
                // gone does nothing.
                if (readerView == null) return;
                if (!b) {
                    Toast.makeText(SimplePdfActivity.this, getString(cn.com.quarelor.oa.R.string.oa_read_true_fail), Toast.LENGTH_SHORT).show();
                    finish();
                    downLoadDialog.dismiss();
                } else {
                    // If ToolBox does not allow submitting, the session becomes view-only and the
                    // edit and temp-save controls are hidden.
                    if (!ToolBox.getInstance().getSubmitFlag()) {
                        viewFlag = true;
                        findViewById(cn.com.quarelor.oa.R.id.actionBar).setVisibility(View.GONE);
                        findViewById(cn.com.quarelor.oa.R.id.slideBar).setVisibility(View.GONE);
                        findViewById(cn.com.quarelor.oa.R.id.form_edit).setVisibility(View.GONE);
                        findViewById(cn.com.quarelor.oa.R.id.btn_temp_save).setVisibility(View.GONE);
                    }
                    adapter = new MuPDFPageAdapter(SimplePdfActivity.this, mSplitePdf);
                    if (trueFormFlag) {
                        adapter.setHasForm();
                        readerView.setFormFlag(trueFormFlag);
                        showFormEditButton();
                    }
                    if (currentPageIndex == 0) {
                        currentPageIndex = 1;
                    }
                    pageTextView.setText("1/" + adapter.getCount());
                    readerView.setAdapter(adapter);
                    if (pdfFileWindow != null) {
                        pdfFileWindow.setSplitePdf(mSplitePdf);
                        pdfFileWindow.initPdfModel();
                    }
                    // The download dialog is closed one second later, and any exception from that
                    // dismiss is ignored.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                downLoadDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }, 1000);
                }
            }
        };
        // Runs on the thread pool, so the load does not wait behind other AsyncTasks on the serial
        // executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the temp file with MuPDFCore and puts it into a fresh SplitePdf as the only document.
     * It returns false on any exception. It runs on the background thread and replaces mSplitePdf,
     * which onPostExecute reads afterwards.
     */
    private boolean doOpenPDF() {
        try {
            MuPDFCore core = new MuPDFCore(this, fileObj.getTempFile());
            SplitePdf.PdfModel model = new SplitePdf.PdfModel();
            model.core = core;
            if (trueFormFlag) {
                model.startPage = 1;
            } else {
                model.startPage = 0;
            }
            mSplitePdf = new SplitePdf();
            mSplitePdf.appendPdf(core, "", false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Network callbacks and the background load can call this, so the toast and finish are posted
     * to the UI thread; more than one call just repeats them.
     */
    private void readError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SimplePdfActivity.this,
                        getString(cn.com.quarelor.oa.R.string.oa_read_true_fail),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Adds a blank content page at the end and scrolls to it; the index is count minus 1 because
     * view indices start at zero, so 5 pages show index 4. The adapter must already exist.
     */
    @Override
    public void addNewFile() {
        super.addNewFile();
        adapter.addItem(new FileObject.ContentPage());
        int total = adapter.getCount();
        readerView.setDisplayedViewIndex(total - 1);
    }

    /**
     * Cancels the requests tagged with this activity (the detail POST, getTrueData and
     * requestRecvDetail). Clearing readerView makes pending load and media callbacks return early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter = null;
        downloadFile = null;
        readerView = null;
        getHttpClient().cancelTag(this);
        if (logOffReceiver != null) {
            unregisterReceiver(logOffReceiver);
            logOffReceiver = null;
        }
        mSplitePdf = null;
    }

    /**
     * 获取个人常用意见
     *
     * @param comments
     */
    private void getPersonalComments(JSONArray comments) {
        if (comments == null || comments.length() <= 0) {
            JSONObject resuletResult = new JSONObject();
            try {
                resuletResult.put("userId", MyApplication.getCurrentHandler(callHashId).get("userid"));
                getHttpClient();
                OkHttpUtils.postString().content(resuletResult.toString()).url(ApiUtil.getInstance().PERSON_COMMENT_DATA_URL()).build().execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onResponse(String data) {
                        try {
                            JSONArray result = new JSONArray(data);
                            if (result != null && result.length() > 0) {
                                try {
                                    personalComments = new String[result.length()];
                                    for (int i = 0; i < result.length(); i++) {
                                        personalComments[i] = result.getString(i);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                personalComments = new String[comments.length()];
                for (int i = 0; i < comments.length(); i++) {
                    personalComments[i] = comments.getJSONObject(i)
                            .getString("value");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the reader for the new orientation while keeping the magnifier state. It records
     * the magnifier or sign-edit position, leaves form Big mode, recomputes the page and shape
     * scale factors, rescales cached shapes, sets a new adapter, and then reopens the magnifier or
     * sign editor after delays.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean bigFlag = false;
        // The reader's top offset is read before initView resets the layout.
        int tempTop = readerView.getMtop();
        float lastX = 0;
        if (biggerView != null && biggerView.getVisibility() == View.VISIBLE) {
            if (signEdit != null) {
                // Stores the magnifier's left edge relative to the sign rectangle, scaled, so it
                // can be converted to the new width later.
                lastX = biggerView.getLeft() - signEdit.getRect().left * signEdit.getScale();

            }
            bigFlag = true;
        }
        // In form Big mode the current sign form id is remembered, or cleared when there is none,
        // and the read button is clicked to leave that mode before the reader is rebuilt.
        if (readerView.isFormFlag() && readerView.getMode() == C.Mode.Big) {
            if (signEdit != null) {
                readerView.setTmpSignId(signEdit.getForm().getId());
            } else {
                readerView.setTmpSignId(null);
            }
            findViewById(R.id.read).performClick();
        }
        readerView.initView();

        // Positions are converted as v / x * y, where x comes from MyApplication.getPointF().x and
        // y from the current screen width, both divided by 1024. For example 2048 and 1024 give x
        // = 2 and y = 1, so the landscape BigHeight of 40 becomes 20.
        float x = MyApplication.getPointF().x / 1024.0F;
        float y = Utils.getScreenWidth(this) / 1024.0F;
        // Portrait uses a fixed magnifier height of 40 and a shape factor of 5.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            C.BigHeight = 40;
            Shape.FACTOR = FACTOR = 5.0F;
        } else {
            // Landscape fits a 1024 by 1448 page into the screen width and the height left after
            // the status bar and 40 dp. mScale compares the full-width page height with that space
            // and is inverted when smaller, so it is at least 1. For a width of 1024 and space of
            // 724, heightTrue is 1448, mScale is 2 and FACTOR is 2.5.
            PointF point = new PointF(Utils.getScreenWidth(this),
                    MyApplication.getDispalyMetrics().heightPixels
                            - getStatusBarheight() - DisplayUtil.convertDIP2PX(40));
            float heightTrue = 1448.0F * point.x / 1024.0F;
            float mScale = point.x * 1448.0F
                    / (1024.0F * point.y);
            if (heightTrue < point.y) {
                mScale = 1 / mScale;
            }
            C.BigHeight = (int) (40 / x * y);
            FACTOR = 5.0F / mScale;
            Shape.FACTOR = FACTOR;
        }
        // The old adapter is reset before cached shape histories are rescaled, and each form shape
        // is reset too.
        if (adapter != null)
            adapter.reset();
        if (ToolBox.getInstance().getShapeCache(getHashId()) != null) {
            Map<String, ShapesHistory> map = ToolBox.getInstance().getShapeCache(getHashId()).findAll();
            for (ShapesHistory history : map.values()) {
                history.resetScale(x, y);
                if (history.getTrueFormShape() != null) {
                    history.getTrueFormShape().reset();
                }
            }
        }
        // A new adapter over the same model picks up the new sizes, and form pages are marked
        // again when needed.
        adapter = new MuPDFPageAdapter(SimplePdfActivity.this, mSplitePdf);
        readerView.setAdapter(adapter);
        if (trueFormFlag)
            adapter.setHasForm();
        adapter.notifyDataSetChanged();
        // A sign editor that was open in form mode is restored in two steps: 800 ms later the
        // hand-write button is clicked, and 800 ms after that formSignEdit reopens the editor on
        // editRect.
        if (readerView.isFormFlag() && bigFlag && signEdit != null) {
            editRect = signEdit;
            int i = (int) (lastX / x * y);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    findViewById(R.id.edit_hand_write).performClick();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            formSignEdit();
                        }
                    }, 800);
                }
            }, 800);

        } else if (bigFlag) {
            float tempX = biggerView.getX();
            float tempY = biggerView.getY();
            System.out.println("temp1: " + tempX + " : " + tempY + " : "
                    + tempTop);
            tempX = tempX / x * y;
            tempY = tempY / x * y;
            tempTop = (int) (tempTop / x * y);
            System.out.println("temp2: " + tempX + " : " + tempY + " : "
                    + tempTop);
            findViewById(R.id.bigedit_layout).setVisibility(View.GONE);
            final int left = (int) tempX;
            final int top = (int) tempY;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initMagnifiter();

                    currentButton = findViewById(R.id.read);
                    onClick(findViewById(R.id.zoom_edit));

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            biggerView.requestLayout();
                            biggerView.endMove(readerView.getMtop(), 0);
                        }
                    }, 1000);
                }
            }, 1000);
        }
    }

    /**
     * cmd "1" or "3" with task type 0 shows follow or unfollow through common1, and cmd "2" with
     * task type 1 shows reissue using the "data" object. Any other combination leaves the button's
     * visibility and text unchanged and sets a null click listener.
     */
    private void showCommonBtn(final JSONObject jsonObject) throws JSONException {
        Button btn = (Button) findViewById(R.id.commonBtn);
        View.OnClickListener listener = null;
        final String type = jsonObject.getString("cmd");
        if ("1".equals(type) && taskType == 0) {//关注提醒
            btn.setVisibility(View.VISIBLE);
            btn.setText("关注提醒");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    common1(Integer.parseInt(type));
                }
            };
        } else if ("2".equals(type) && taskType == 1) {//补发
            btn.setVisibility(View.VISIBLE);
            btn.setText("补发");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        common2(jsonObject.getJSONObject("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        } else if ("3".equals(type) && taskType == 0) {//取消关注
            btn.setVisibility(View.VISIBLE);
            btn.setText("取消关注");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    common1(Integer.parseInt(type));
                }
            };
        }
        btn.setOnClickListener(listener);
    }

    //关注提醒 / 取消关注
    private void common1(final int type) {
        final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder).setMessage("请求服务器中...").setRotate().setCancelable(false).create();
        opendDialog.show();
        getHttpClient();
        OkHttpUtils.get().url(String.format(ApiUtil.getInstance().TASK_FOLLOW_URL(),MyApplication.getCurrentHandler(callHashId).get("instanceId")
                , MyOAApp.getInstance().getAccount().getUserId(), type)).build().execute(
                new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String s) {
                        opendDialog.dismiss();
                        if (s.contains("success")) {
                            Button btn = (Button) findViewById(R.id.commonBtn);
                            if (type == 1) {
                                Utils.showToast("已关注", getActivity());
                                btn.setText("取消关注");
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        common1(3);
                                    }
                                });
                            } else {
                                Utils.showToast("已取消关注", getActivity());
                                btn.setText("关注提醒");
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        common1(1);
                                    }
                                });
                            }
                        } else {
                            Utils.showToast("设置失败", getActivity());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        opendDialog.dismiss();
                        Utils.showToast(getString(cn.com.quarelor.oa.R.string.oa_server_err), getActivity());
                    }
                }
        );
    }

    /**
     * Handles the picked users according to currentCommonType. For reissue (2) the users are
     * POSTed with nowProcessId, and any response without "fail" counts as success. For forward (4)
     * the form and annotation data are uploaded; "[]" means no one was chosen. Any other type does
     * nothing.
     */
    @Override
    protected void commonResult(String userid) {
        if (currentCommonType == 2) {
            final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder).setMessage("请求服务器中...").setRotate().setCancelable(false).create();
            opendDialog.show();
            getHttpClient();
            OkHttpUtils.post().url(ApiUtil.getInstance().TASK_REISSUE_URL()).addParams(
                    "processId", MyApplication
                            .getCurrentHandler(callHashId).get("nowProcessId")).addParams("userId", userid).build().execute(
                    new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String s) {
                            opendDialog.dismiss();
                            if (s.contains("fail")) {
                                Utils.showToast("补发失败！", getActivity());
                            } else {
                                Utils.showToast("补发成功！", getActivity());
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            opendDialog.dismiss();
                            Utils.showToast(getString(cn.com.quarelor.oa.R.string.oa_server_err), getActivity());
                        }
                    }
            );
        } else if (currentCommonType == 4) {
            try {
                if ("[]".equals(userid)) {
                    Utils.showToast("请选择人员！", getActivity());
                    return;
                } else {
                    // The progress dialog is created here but shown only when UploadDataUtil
                    // reports uploadBegin.
                    final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(cn.com.quarelor.oa.R.string.word_reminder).setMessage(cn.com.quarelor.oa.R.string.word_forwarding).setRotate().setCancelable(false).create();
                    UploadDataUtil.uploadData(getActivity(), ApiUtil.getInstance().HANDLE_MAIL_FORWARD_URL(), fileObj, false, getRequestUploadJson(userid), new UploadDataUtil.UploadListener() {
                        @Override
                        public void uploadBegin() {
                            opendDialog.show();
                        }

                        @Override
                        public void uploadFinish(String s) {
                            opendDialog.dismiss();
                            if (s.contains("success")) {
                                Utils.showToast(getString(cn.com.quarelor.oa.R.string.word_forward_success), getActivity());
                            } else {
                                Utils.showToast(getString(cn.com.quarelor.oa.R.string.word_forward_fail), getActivity());
                            }
                        }
                    }, trueJson, getFormData(), getHashId(), callHashId, trueFormFlag);
                }
            } catch (Exception e) {
                Utils.showToast(getString(cn.com.quarelor.oa.R.string.word_forward_fail), getActivity());
            }
        }
    }

    /**
     * userid must be a JSON array of objects with id and name, joined with a trailing ';'. For
     * example [{"id":"7","name":"A"},{"id":"9","name":"B"}] gives "7;9;" and "A;B;". processId
     * comes from the handler key "processesid", formId fills both form fields, and isSmsRemind
     * defaults to "0".
     */
    private JSONObject getRequestUploadJson(String userid) throws Exception {
        Map<String, String> handlePerson = MyApplication
                .getCurrentHandler(callHashId);
        JSONObject resuletResult = new JSONObject();
        resuletResult.put("userId", handlePerson.get("userid"));
        JSONArray array = new JSONArray(userid);
        String userIds = "";
        String userNames = "";
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            userIds += (item.getString("id") + ";");
            userNames += (item.getString("name") + ";");
        }
        resuletResult.put("userIds", userIds);
        resuletResult.put("userNames", userNames);
        resuletResult.put("processId", handlePerson.get("processesid"));
        resuletResult.put("instanceId", handlePerson
                .get("instanceId"));
        resuletResult.put("oldformId", handlePerson
                .get("formId"));
        resuletResult.put("formId", handlePerson.get("formId"));
        resuletResult.put("workFlowId", handlePerson.get("workflowId"));
        resuletResult.put("itemId", handlePerson.get("itemId"));
        resuletResult.put("nodeId", handlePerson.get("nodeId"));
        resuletResult.put("nextNodeId", "");
        resuletResult.put("m_userIds", "");
        resuletResult.put("c_userIds", "");
        resuletResult.put("operate", "1");
        resuletResult
                .put("isSmsRemind",
                        handlePerson.containsKey("isSmsRemind") ? handlePerson
                                .get("isSmsRemind") : "0");

        return resuletResult;
    }

    //补发
    private void common2(final JSONObject obj) throws JSONException {
        currentCommonType = 2;
        Intent intent = new Intent(SimplePdfActivity.this,
                CDAActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", String.format(ApiUtil.getInstance().DEPARTMENT_URL(), obj.getString("nextNodeid"), obj.getString("routeType"), MyOAApp
                        .getInstance().getAccount().getUserId(),
                MyOAApp.getInstance().getAccount().getSiteId()));
        bundle.putString("title", getString(R.string.word_choose_person));
        bundle.putString("flag", "1");
        intent.putExtras(bundle);
        startActivityForResult(intent, 3207);
    }

    //转发
    private void common4() {
        currentCommonType = 4;
        Intent intent = new Intent(SimplePdfActivity.this,
                CDAActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",
                String.format(MailConstants.PERSON_MAIL(), MyOAApp
                        .getInstance().getAccount().getUserId(), MyOAApp
                        .getInstance().getAccount().getSiteId()));
        bundle.putString("title", getString(R.string.word_choose_person));
        bundle.putString("flag", "1");
        bundle.putInt("cmd", 1);
        intent.putExtras(bundle);
        startActivityForResult(
                intent, 3207);
    }

    /**
     * 下载语音和图片
     * @param processid
     */
    private void downloadMedia(String processid) {
        FileDownloadTool downloadTool = new FileDownloadTool();
        FileItem item = new FileItem();
        item.setFileType(2);
        item.setPath(String.format(ApiUtil.getInstance().getMediaUrl(), processid));
        downloadTool.setDataSource(item);
        downloadTool.setDownloadListener(new FileDownloadTool.FileDownloadListener() {
            @Override
            public void downloadSuccess(FileItem item) {
                WordTool.parseTrueMediaFile(new File(item.getFilePath()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(readerView!=null) {
                            readerView.changeViewModel(C.Mode.Viewing);
                        }
                    }
                });
            }

            @Override
            public void downloadFail(FileItem item) {

            }

            @Override
            public void setProgress(FileItem item, long progress) {

            }

            @Override
            public void setFileLength(long progress) {

            }
        });
        downloadTool.startDownload();
    }

    //复制PDF
    private void copyForm() {
        FileItem fileItem = new FileItem();
        fileItem.setPath(copyPdf);
        fileItem.setFileType(2);
        new TwDownloadDialogBuilder(getActivity()).
                setFinishListener(new DownloadCallback() {

                    @Override
                    public void downloadFinish(FileItem fileItem) {
                        try {
                            MuPDFCore core = new MuPDFCore(getActivity(), fileItem.getFilePath());
                            if(mSplitePdf!=null){
                                mSplitePdf.appendCopyPdf(core,formPages);
                                handleTrueData();
                                readerView.initView();
                                adapter.reset();
                                adapter = new MuPDFPageAdapter(SimplePdfActivity.this, mSplitePdf);
                                readerView.setAdapter(adapter);
                                if (trueFormFlag)
                                    adapter.setHasForm();
                                adapter.notifyDataSetChanged();
                                if (currentPageIndex == 0) {
                                    currentPageIndex = 1;
                                }
                                pageTextView.setText(currentPageIndex + "/"
                                        + adapter.getCount());
                                alreadyCopy++;
                                ToolBox.getInstance().setCopyPages(alreadyCopy);
                                formPages++;
                                ToolBox.getInstance().setFormPages(formPages);
                            } else {
                                core.onDestroy();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }).setTitle(cn.com.quarelor.oa.R.string.oa_downloading).setData(fileItem).create()
                .show();
    }

    /**
     * Makes room for the inserted page in the shared shape cache. Each page's history is loaded or
     * parsed from the annotation and form strings. Pages below formPages keep their index, and the
     * rest move up by one with a blank history at formPages. For example, with formPages 2: 0 and
     * 1 stay, 2 moves to 3 and a new blank takes 2, and 3 moves to 4.
     */
    private void handleTrueData() {
        ShapesHistory history = null;
        ShapeCache cache = new ShapeCache();
        for(int i=0;i<adapter.getCount();i++){
            history = ToolBox.getInstance().getShapeCache(getHashId()).get(i);
            if(history==null){
                history = TrueManager.shapeHistoryParser(this, getTrueString(),getFormString(), i,getHashId(),taskType);
                ToolBox.getInstance().getShapeCache(getHashId()).put(i, history);
            }
            if(formPages<=i){//历史数据后移
                // Shifted pages are removed from the shared cache first, so the write-back below
                // replaces them rather than leaving stale entries.
                ToolBox.getInstance().getShapeCache(getHashId()).remove(i);
                if(i==formPages){//新页 第一页
                    cache.put(i+1,history);
                    history = new ShapesHistory();
                    cache.put(i,history);
                }else{
                    cache.put(i+1,history);
                }
            }else{//原始页
                cache.put(i,history);
            }
        }
        // Entries for indices 0 to count minus 1 are copied from the temporary cache into the
        // shared one, then the temporary cache is destroyed.
        if(!cache.findAll().isEmpty()){
            for(int i=0;i<adapter.getCount();i++){
                ToolBox.getInstance().getShapeCache(getHashId()).put(i, cache.get(i));
            }
            cache.destory();
        }

    }

    /**
     * 显示复制按钮
     */
    private void showCopyBtn(){
        if(taskType==0&&!TextUtils.isEmpty(copyPdf)){
            Button btn = (Button) findViewById(R.id.msg_center);
            btn.setText("复制");
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyForm();
                }
            });
        }
    }

    /**
     * Parses the office attachments into officeModel. When any exist, the attachment container
     * replaces the page bar, the badge shows their number and a tap opens the list.
     */
    private void handleOffice(JSONArray array) throws JSONException {
        officeModel = new OfficeModel();
        officeModel.parse(array);
        if(!officeModel.getFiles().isEmpty()){
            officesContainer.setVisibility(View.VISIBLE);
            pagerBar.setVisibility(View.GONE);
            TextView picNumText = (TextView) findViewById(R.id.attach_file_num);
            picNumText.setText(String.valueOf(officeModel.getFiles().size()));
            officesContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showOfficeList();
                }
            });
        }
    }

    /**
     * Needs a specific office package, checked through Util.checkPackage. Without it a dialog
     * offers to install it; with it, a list opens where the button opens a file in EditMode and a
     * row opens it in ReadMode when filetype is "1", or ReadOnly otherwise.
     */
    private void showOfficeList() {
        if (!Util.checkPackage(this, "com.kingsoft.moffice_pro")) {
            new TwDialogBuilder(this).setTitle(R.string.word_tip).setMessage("暂未安装wps，无法打开附件，是否去安装").setPositiveButton(R.string.word_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("");
                    intent.setData(uri);
                    startActivity(intent);
                }
            }).setNegativeButton(R.string.word_cancel, null).create().show();
        } else {
            officeListWindow = new OfficeListWindow(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttachObject model = (AttachObject) view.getTag();
                    openOfficeFile(model, "EditMode");
                }
            }, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    AttachObject model = (AttachObject) adapterView.getAdapter().getItem(i);
                    openOfficeFile(model, "1".equals(model.getFiletype()) ? "ReadMode" : "ReadOnly");
                }
            });
            officeListWindow.bindData(officeModel);
            officeListWindow.show();
        }
    }

    /**
     * Shared between openOfficeFile and its download callback, which opens whatever file was last
     * set here.
     */
    private File officeFile;

    /**
     * A non-empty file size other than "0" means filepath is already a local path. Otherwise the
     * file is looked for under FileUtil.getWPSPath by its last path segment. An existing file
     * opens at once; a missing one is downloaded first and opened when the download finishes.
     */
    private void openOfficeFile(final AttachObject model, final String mode) {
        String name = model.getFilepath().substring(model.getFilepath().lastIndexOf("/") + 1, model.getFilepath().length());
        if (!TextUtils.isEmpty(model.getFilesize()) && !"0".equals(model.getFilesize())) {
            officeFile = new File(model.getFilepath());
        } else {
            officeFile = new File(FileUtil.getWPSPath(), name);
        }
        if (officeFile.exists()) {
            new OpenFile(getActivity()).openOtherFile(officeFile.getAbsolutePath(), getRealName(), mode);
            officeListWindow.dismiss();
        } else {
            FileItem fileItem = new FileItem();
            fileItem.setFileType(4);
            fileItem.setPath(model.getFilepath());
            new TwDownloadDialogBuilder(getActivity()).setFinishListener(new DownloadCallback() {

                @Override
                public void downloadFinish(FileItem fileItem) {
                    new OpenFile(getActivity()).openOtherFile(officeFile.getAbsolutePath(), getRealName(), mode);
                    officeListWindow.dismiss();
                }

            }).setTitle(R.string.word_downloading).setData(fileItem).create().show();
        }
    }

    /**
     * 屏幕关闭时 关闭
     */
    private class LogOffBroadCast extends BroadcastReceiver {

        /**
         * A screen-off removes isProcess from the handler map and runs the full onBack cleanup.
         * Any action other than screen on or user present, such as the logout action, only calls
         * finish.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                MyApplication.getCurrentHandler(callHashId).remove("isProcess");
                onBack();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {

            } else {
                finish();
            }
        }

    }
}
