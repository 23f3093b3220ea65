/*
 * Hosts a WebView that loads the URL from the launching intent and titles the bar with the
 * intent's "title". MyWebViewClient filters navigation: ".mp4" links go to an external video
 * player, http links whose host differs from the starting URL's host go to an outside browser, and
 * all other links load in place. After each page finishes, the current account's identifiers are
 * pushed into the page's setUserInfo function. A page calls choosePic through the "AOS" bridge,
 * which stores the endpoint name in funcName and opens the image picker; onActivityResult then
 * uploads each picked file to that endpoint, so funcName must be set before the picker returns.
 */
package cn.com.quarelor.ldbook;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements
        ConfigureTitleBar {
    private WebView webView;
    /**
     * Starting URL from the intent; its host is the reference that decides which links stay inside
     * this WebView.
     */
    private String url_intent;
    private String title;
    private String url;
    /**
     * Endpoint suffix handed in by the page through choosePic and appended to Constant.API_URL()
     * in uploadImg.
     */
    private String funcName;
    /**
     * Intent extra key under which the picker returns the list of chosen file paths.
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * Holds the first file-chooser callback only; openFileChooser assigns it only while it is
     * still null.
     */
    protected ValueCallback<Uri> mUploadMessage;
    private ArrayList<String> mSelectPaths;
    private ProgressDialog progressDialog;
    /**
     * Filled from a string resource in initView and shown in place of any page that fails to load.
     */
    private String errorHtml = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        // Both extras are read before initView, because initView loads the URL straight away.
        title = getIntent().getStringExtra("title");
        url_intent = getIntent().getStringExtra("url");
        initView();
    }

    /**
     * The annotation covers calls that need API 11, such as setMotionEventSplittingEnabled and
     * setDisplayZoomControls.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
        // Loaded before the clients are attached, so onReceivedError always has content to show.
        errorHtml = getString(R.string.net_error_reload);
        webView = (WebView) findViewById(R.id.webview_http);
        url = url_intent;
        webView.setWebViewClient(new MyWebViewClient(this));
        webView.setWebChromeClient(new MyWebChromeClient());
        WebSettings mWebSettings = webView.getSettings();
        webView.setMotionEventSplittingEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB application cache.
        mWebSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The application cache lives in the app's private cache directory.
        String appCachePath = getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(appCachePath);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDisplayZoomControls(true);
        mWebSettings.setJavaScriptEnabled(true);

        // 页面通过 AOS.choosePic(接口名) 选图上传
        webView.addJavascriptInterface(this, "AOS");
        // Loaded last, so the first page already uses the clients, the settings and the bridge
        // configured above.
        webView.loadUrl(url);
    }

    private class MyWebViewClient extends WebViewClient {
        private Context mContext;

        public MyWebViewClient(Context context) {
            mContext = context;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the failed page with the error HTML, loaded as text/html in UTF-8.
            view.loadData(errorHtml, "text/html", "utf-8");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            // Videos are handed to an external player
            if (url.endsWith(".mp4")) {
                // Returning true stops the WebView from also trying to load the video itself.
                result = true;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有可播放该视频的应用
                }
            } else if (url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(url_intent).getHost())) {
                // A link to another site opens in the browser, away from the AOS bridge and the account data
                result = true;
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                // Links on the same host and links that are not http (for example file: pages) are
                // loaded in this WebView.
                view.loadUrl(url);
                result = true;
            }
            return result;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Covers a video that begins loading without passing through shouldOverrideUrlLoading,
            // such as the intent URL given to loadUrl.
            if (url.endsWith(".mp4")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                view.getContext().startActivity(intent);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pass the current account to the page script
            String str = "{userId:" + JSONObject.quote(String.valueOf(MyApp.getInstance().getAccount().getUserid())) + ","
                    + "cId:" + JSONObject.quote(String.valueOf(MyApp.getInstance().getAccount().getClassId())) + ","
                    + "schoolId:" + JSONObject.quote(String.valueOf(MyApp.getInstance().getAccount().getSchoolId())) + ","
                    + "className:" + JSONObject.quote(String.valueOf(MyApp.getInstance().getAccount().getClassName())) + ","
                    + "classId:" + JSONObject.quote(String.valueOf(MyApp.getInstance().getAccount().getClassId())) + ","
                    + "teacherId:" + JSONObject.quote(String.valueOf(MyApp.getInstance().getAccount().getUserid())) + ","
                    + "semesterId:" + JSONObject.quote(String.valueOf(MyApp.getInstance().getAccount().getSemesterId())) + "}";
            // Runs after every finished page, so each page loaded here needs a global setUserInfo
            // function.
            webView.loadUrl("javascript:setUserInfo(" + str + ")");
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Older WebView versions call these openFileChooser overloads by signature for file
         * inputs; all three lead to the two-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            // While a callback is already stored, later ones are ignored.
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {

            openFileChooser(uploadMsg, "");
        }

        /**
         * The confirm and prompt dialogs keep WebChromeClient's default handling.
         */
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return title;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @JavascriptInterface
    public void choosePic(String funcName) {
        this.funcName = funcName;
        doSelectMultiPhoto();
    }

    protected void doSelectMultiPhoto() {
        // Mode 0 and show_camera are extras read by MultiImageSelectorActivity.
        int mode = 0;
        boolean showCamera = true;

        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("select_count_mode", mode);
        // Request code 3099 is the one onActivityResult matches to handle the picked images.
        startActivityForResult(intent, 3099);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns here and uploads nothing.
        if (resultCode == RESULT_CANCELED)
            return;

        switch (requestCode) {
            case 3099:
                if (null != data) {
                    // Each non-null path gets its own upload request, so picking three images
                    // sends three posts to the same endpoint.
                    mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
                    for (String path : mSelectPaths) {
                        if (path != null) {
                            File file = new File(path);
                            uploadImg(file);
                        }
                    }
                    // The list is emptied once every upload has been started.
                    if (mSelectPaths != null && mSelectPaths.size() > 0) {
                        mSelectPaths.clear();
                    }
                }
                break;
        }
    }

    private void uploadImg(File file) {
        // For example, if the page passed "uploadPhoto", the post goes to Constant.API_URL()
        // followed by "uploadPhoto".
        String url = Constant.API_URL() + funcName;

        HashMap<String, String> params = new HashMap<String, String>();
        // The teacher and class ids travel as form fields, and the image goes under the multipart
        // field "pics".
        params.put("teacherId", MyApp.getInstance().getAccount().getUserid());
        params.put("classId", MyApp.getInstance().getAccount().getClassId());
        OkHttpUtils.getInstance();
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .addFile("pics",
                        file.getName(), file)
                .build()
                .execute(new MyJsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(JSONObject jresult) {
                        super.onSuccess(jresult);
                        try {
                            // Expects a reply like
                            // {"error":{"errorID":0,"errorMessage":...},"result":[...]}, where
                            // errorID 0 means success and any other value shows errorMessage in a
                            // toast.
                            JSONObject json = jresult.getJSONObject("error");
                            if (json.getInt("errorID") == 0) {
                                JSONArray ja = jresult.getJSONArray("result");
                                if (ja.length() > 0) {
                                    JSONObject jo = ja.getJSONObject(0);
                                }
                            } else {
                                ToastUtil.showMessage(WebViewActivity.this, json.getString("errorMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showMessage(WebViewActivity.this, getString(R.string.request_fail));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // A transport failure shows the network-error message.
                        ToastUtil.showMessage(WebViewActivity.this, getString(R.string.net_error_reload));
                    }

                });
    }

}
