package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.ListRecorddapter;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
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
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.TrueManager;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import java.util.List;

import org.apache.cordova.core.OffLineDataUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements CombineListener,
        View.OnClickListener, NativeComponentAddInterf, AttachListener, AttachDataListener {
    public String detailInfoJson;
    protected ReaderViewListener readerView;
    protected FileObject fileObj;
    protected boolean trueFormFlag;
    protected String trueform;
    protected String routeType;
    protected JSONObject trueJson;
    protected boolean isShowBatch;
    protected String callHashId;
    protected String backNodeList;
    private Dialog attacListdialog;
    private ListRecorddapter attachAdapter;
    protected Dialog opendDialog;
    private WebView webView;
    private NativeComponent component;
    private String processUrl;
    protected Handler handler;
    private LinearLayout slideBar;
    private FrameLayout processView;
    private boolean isToAttac = false;
    private boolean needFinishForce;
    private String imagePathAdd;

    protected TrueManager trueManager;

    @Override
    public void showFormEditButton() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!MyApplication.getCurrentHandler(callHashId).containsKey("notUpload")
                        || !MyApplication.getCurrentHandler(callHashId).get("notUpload").equals("true")) {
                    if (trueFormFlag) {
                        findViewById(R.id.edit_keyboard).setVisibility(View.VISIBLE);
                        findViewById(R.id.edit_hand_write).setVisibility(View.VISIBLE);
                        if (Constant.MEDIA() == 1) {
                            findViewById(R.id.form_edit).setVisibility(View.VISIBLE);
                        }
                    } else {
                        findViewById(R.id.form_edit).setVisibility(View.VISIBLE);

                    }

                    if (!"1".equals(MyApplication.getCurrentHandler(callHashId).get("socket"))) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (findViewById(R.id.form_edit) != null && findViewById(R.id.edit_keyboard) != null) {
                                    findViewById(R.id.slideBar).requestLayout();
                                    findViewById(R.id.actionBar).requestLayout();
                                    if (trueFormFlag) {
                                        findViewById(R.id.edit_keyboard).performClick();
                                    } else {
                                        findViewById(R.id.form_edit).performClick();
                                    }
                                }
                            }
                        }, 1000);
                    }
                }
            }
        });

    }


    @JavascriptInterface
    public String getDocId() {// 返回文档id
        return (String) MyApplication.getCurrentHandler(callHashId).get("instanceId")
                + (String) MyApplication.getCurrentHandler(callHashId).get("nodeId");
    }

    @JavascriptInterface
    public void OPENED(final String username) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    findViewById(R.id.read).performClick();
                    initHasDoneView();
                    if (!isFinishing()) {
                        new TwDialogBuilder(BaseActivity.this).setTitle(R.string.oa_attention)
                                .setMessage(username + " " + getString(R.string.oa_only_view)).setPositiveButton(R.string.oa_ok, null)
                                .create().show();
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public String getRealName() {
        return MyOAApp.getInstance().getAccount().getRealName();
    }

    @JavascriptInterface
    public String getDocName() {
        return "";
    }

    @JavascriptInterface
    public void getFormatResult(final String valueStr) {
        try {
            JSONObject obj = new JSONObject(valueStr);
            shapeFormJson(obj.getJSONArray("json").toString());
            if (TextUtils.isEmpty(obj.get("errs").toString())) {
                String isMaster = ((String) MyApplication.getCurrentHandler(callHashId).get("isMaster")).trim();
                if ("0".equals(isMaster)) {
                    postUploadInfo(true);
                } else if ("1".equals(isMaster)) {
                    needFinishForce = false;
                    Intent intent = new Intent(this, SelectPersonActivity.class);
                    cn.com.quarelor.oa.tools.FileUtil.saveTempTrueFile(detailInfoJson);
                    intent.putExtra("fileobj", fileObj);
                    intent.putExtra("hashId", callHashId);
                    intent.putExtra("hashCode", getHashId());
                    intent.putExtra("isShowBatch", isShowBatch);
                    intent.putExtra("routeType", routeType);
                    if (!trueFormFlag) {
                        C.trueform = trueform;
                    }
                    intent.putExtra("trueFormFlag", trueFormFlag);
                    if (!TextUtils.isEmpty("backNodeList")) {
                        intent.putExtra("backNodeList", backNodeList);
                    }
                    C.trueJson = trueJson;
                    startActivity(intent);
                } else {
                    LogUtil.showToast(getString(R.string.oa_value_error));
                }
            } else {
                LogUtil.showToast(obj.get("errs").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getFormJson() {
        return trueManager.saveTrueFlowJson(trueform, getHashId()).toString();
    }

    @JavascriptInterface
    public String getValue(String value) {
        return value;
    }

    @Override
    public void formatUrl(NativeComponent component) {
        this.component = component;
        webView.loadUrl("javascript:window.AOS.getFormatUrl(formatStr(window.AOS.getComponentUrl(),window.AOS.getFormJson()))");
    }

    @JavascriptInterface
    public String getComponentUrl() {
        return component.getActionurl();
    }

    @JavascriptInterface
    public void getFormatUrl(final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("webviewB", "baseActivity , getFormatUrl, run()");
                try {
                    JSONObject resultObj = new JSONObject(result);
                    String url = resultObj.getString("url");
                    int type = resultObj.getInt("type");
                    String params = resultObj.getString("params");

                    opendDialog.show();
                    component.getOperationWebView().setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            if (opendDialog != null && opendDialog.isShowing()) {
                                opendDialog.dismiss();
                            }
                        }
                    });

                    if (type == 0) {
                        LogUtil.d("webviewB", "baseActivity , getFormatUrl , url:" + url);
                        component.getOperationWebView().loadUrl(url);
                    } else {
                        LogUtil.d("webviewB", "baseActivity , getFormatUrl , httprequest");

                        getHttpClient().postString().url(url).content(params).build().execute(new MyAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                String path = OffLineDataUtil.saveFile("form.html", result);
                                LogUtil.d("webviewB", "baseActivity , getFormatUrl , onsuccess");
                                component.getOperationWebView().loadUrl("file:///" + path);
                            }

                            @Override
                            public void onFailure(Throwable arg0) {
                                arg0.printStackTrace();
                                LogUtil.showToast(getString(R.string.oa_send_fail));
                                opendDialog.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void getFormatEval(String str) {
        LogUtil.d("BaseActivity", "formatVerify:" + str);
        if (str.contains("false")) {
            if (str.contains("###")) {
                String[] msg = str.split("###");
                LogUtil.showToast(msg[msg.length - 1]);
            } else {
                LogUtil.showToast(component.getCollumnName() + getString(R.string.oa_input_again));
            }
            component.setValue("");
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                readerView.refreshAll();
            }
        });
    }

    @JavascriptInterface
    public void getValues(final String str) {
        try {
            JSONArray array = new JSONArray(str);
            JSONObject obj;
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                for (NativeComponent component : ToolBox.getInstance().getShapeCache(getHashId()).get(0).getComponentShapes()) {
                    if (obj.getString("name").equals(component.getName())) {
                        component.setValue(obj.getString("value"));
                        break;
                    }
                }

                if (ToolBox.getInstance().getShapeCache(getHashId()).getSize() > 1) {
                    for (NativeComponent component : ToolBox.getInstance().getShapeCache(getHashId()).get(1).getComponentShapes()) {
                        if (obj.getString("name").equals(component.getName())) {
                            component.setValue(obj.getString("value"));
                            break;
                        }
                    }
                }
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    readerView.refreshAll();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /****
     * 表单js方法回调
     */
    @JavascriptInterface
    public void shapeFormJson(String str) {
        LogUtil.d("BaseActivity", "formatVerify:" + str);
        List<NativeComponent> components = TrueManager.shapeFormJsonParser(str);
        if (components != null && !components.isEmpty()) {
            readerView.getCurrentShapes().setComponentShapes(components);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    readerView.refreshAll();
                }
            });

        }
    }

    @JavascriptInterface
    public String getVerifyformat() {
        return component.getVerifyformat();
    }

    @JavascriptInterface
    public String getValueFormat() {
        return component.getValueformat().substring(7);
    }

    @Override
    public void formatVerify(NativeComponent component) {
        this.component = component;
        webView.loadUrl("javascript:window.AOS.getFormatEval(formatEval(window.AOS.getVerifyformat(),window.AOS.getFormJson()))");
    }

    @Override
    public void valueFormat(NativeComponent component) {
        this.component = component;
        webView.loadUrl("javascript:window.AOS.getValues(setValue(window.AOS.getValueFormat(),window.AOS.getFormJson()))");
    }

    @Override
    public float getScale() {
        return readerView.getScale();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
        }
    }

    protected void setProcessUrl(String processUrl) {
        this.processUrl = processUrl;
        if (TextUtils.isEmpty(processUrl)) {
            findViewById(R.id.view_process).setVisibility(View.GONE);
        } else {
            findViewById(R.id.view_process).setVisibility(View.VISIBLE);
            getPopupWindow();
        }
    }

    protected void setMsgInfo(String msgInfo) {
        if (TextUtils.isEmpty(msgInfo) || !"1".equals(msgInfo)) {
            findViewById(R.id.msg_center).setVisibility(View.GONE);
        } else {
            findViewById(R.id.msg_center).setVisibility(View.VISIBLE);
        }
    }

    protected void setRecyleUrl(final String recycleUrl) {
        if (!TextUtils.isEmpty(recycleUrl)) {
            findViewById(R.id.btn_recycle).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_recycle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operateRecycle(recycleUrl);
                }
            });
        } else {
            findViewById(R.id.btn_recycle).setVisibility(View.GONE);
        }

    }


    protected void setUploadFJ(String needFj) {
        if (!TextUtils.isEmpty(needFj) && "1".equals(needFj)) {
            findViewById(R.id.attach_pic_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.attach_video_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.attach_voice_edit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.attach_pic_edit).setVisibility(View.GONE);
            findViewById(R.id.attach_video_edit).setVisibility(View.GONE);
            findViewById(R.id.attach_voice_edit).setVisibility(View.GONE);
        }

    }

    // 办理流程
    private void getPopupWindow() {
        View contentView = getContentView();
        processView = (FrameLayout) findViewById(R.id.process);
        processView.addView(contentView);
    }

    private View getContentView() {
        LinearLayout linearLayout = getContentViewLinear();
        operationWebView = getOperationWebView();
        linearLayout.addView(operationWebView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return linearLayout;
    }

    private WebView operationWebView;

    private WebView getOperationWebView() {

        WebView webView = new WebView(this);
        webView.setInitialScale(1);
        WebSettings websettings = webView.getSettings();
        websettings.setBuiltInZoomControls(true);
        websettings.setDisplayZoomControls(false);
        websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        websettings.setSupportZoom(true);
        websettings.setUseWideViewPort(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavascriptObject(), "AOS");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        return webView;
    }

    private LinearLayout getContentViewLinear() {
        LinearLayout contentView = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        contentView.setLayoutParams(params);
        contentView.setBackgroundResource(R.drawable.word_popup_window_center_bg);
        contentView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout actionBarView = getActionBarView();
        contentView.addView(actionBarView);

        return contentView;
    }

    private LinearLayout getActionBarView() {
        LinearLayout actionBarView = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, DisplayUtil.convertDIP2PX(40));
        actionBarView.setLayoutParams(params);
        actionBarView.setBackgroundColor(getResources().getColor(R.color.oa_title_bg));
        actionBarView.setGravity(Gravity.RIGHT);
        actionBarView.setOrientation(LinearLayout.HORIZONTAL);
        actionBarView.setPadding(DisplayUtil.convertDIP2PX(0), DisplayUtil.convertDIP2PX(2),
                DisplayUtil.convertDIP2PX(4), DisplayUtil.convertDIP2PX(2));
        actionBarView.addView(getContentViewCloseButtonLinear());
        return actionBarView;
    }

    private View getContentViewCloseButtonLinear() {
        Button closeButton = new Button(this);
        closeButton.setBackgroundResource(R.drawable.word_btn_slide);
        closeButton.setText(R.string.oa_ok);
        closeButton.setTextSize(14);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                operationWebView.loadUrl("javascript:window.AOS.getValue(cdv_getvalues())");
                processView.setVisibility(View.GONE);
            }
        });

        return closeButton;
    }

    private void turntoWorkPard(String filePath, TaskModel todoObj, String type) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 4);
        bundle.putString("title", getString(R.string.oa_handle_file));
        bundle.putString("fileId", todoObj.getProcessId());
        bundle.putString("filepath", "");
        bundle.putString("userid", todoObj.getUserId());
        bundle.putString("instanceId", todoObj.getInstanceId());
        bundle.putString("workflowId", todoObj.getWorkFlowId());
        bundle.putString("nodeId", todoObj.getNodeId());
        bundle.putString("formId", todoObj.getFormId());
        bundle.putString("itemId", todoObj.getItemId());
        bundle.putString("isMaster", todoObj.isMaster());
        bundle.putString("username", MyOAApp.getInstance().getAccount().getRealName());
        bundle.putString("parentResult", detailInfoJson);
        bundle.putBoolean("notUpload", todoObj.isNotUpload());
        bundle.putBoolean("isProcess", true);
        bundle.putString("fromType", "other");
        bundle.putString("type", type);
        bundle.putString("extend", todoObj.getExtend());
        if (!MyApplication.getProcessParentBundle().containsKey("parentResult")) {
            MyApplication.getProcessParentBundle().putString("parentResult", detailInfoJson);
        }
        WordTool.switchToWordPad(getActivity(), bundle);
        getActivity().overridePendingTransition(R.anim.oa_slide_up_in, R.anim.oa_slide_down_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (needFinishForce && getString(R.string.oa_handle_file).equals(fileObj.getFileTitle())) {
            if (!isToAttac) {
                finish();
            }
        }
    }

    @Override
    public void addInitMoveImage() {
        if (fileObj.getMode() != 9 && fileObj.getMode() != 10) {
            if (!TextUtils.isEmpty(imagePathAdd)) {
                final AttachObject attach = new AttachObject(imagePathAdd, MyOAApp.getInstance().getAccount().getUserId(), ApiUtil.getInstance().ATTACHMENT_SERVER());
                attach.setFilepage(readerView.getDisplayedViewIndex() + "");
                attach.setFilename(getString(R.string.oa_picture) + Utils.currentTime());
                attach.setFlagType(AttachObject.FLAG_TYPE.LOCAL);

                addAttach(attach);
                imagePathAdd = "";
            }
        }
    }

    @Override
    public void attachFileDownLoaded(AttachObject attach, boolean isSuccess) {
        if (!isSuccess) {
            Toast.makeText(this, attach.getFilename() + getString(R.string.oa_download_error), Toast.LENGTH_SHORT).show();
            attach.setFlagType(AttachObject.FLAG_TYPE.NOT_DOWN);
        } else {
            Toast.makeText(this, attach.getFilename() + getString(R.string.oa_download_success), Toast.LENGTH_SHORT).show();
            attach.setFlagType(AttachObject.FLAG_TYPE.DOWNED);
        }
        if (attacListdialog.isShowing()) {
            attachAdapter.notifyDataSetChanged();
        }
    }
}
