/*
 * Shows a web page in a WebView, starting from the "url" fragment argument, and links the page and
 * native code both ways: the fragment is exposed to page script as "AOS", and native code calls
 * page functions through javascript: URLs. Link clicks are routed by host. Links on the same host
 * as the starting URL load in place, while other hosts and the custom scheme are opened by outside
 * activities. After each page finishes loading, account data is injected only into pages on the
 * home origin, and the locale is sent to every page. Page file pickers open an image selector,
 * whose chosen paths come back in onActivityResult and are passed to whichever WebView callback is
 * pending.
 */
package cn.com.quarelor.ldbook.adapter.fragment1;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MultiImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.util.ArrayList;

public class Home3Fragment extends BaseFragment implements View.OnClickListener {
    private WebView webView;
    private String errorHtml = "";
    private View refershView;

    /**
     * Pending single-file callback from the older openFileChooser path; null means no chooser is
     * open, and it is cleared after each delivery so a new request can start.
     */
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Request code used by the older chooser path when starting the selector.
     */
    protected int FILECHOOSER_RESULTCODE = 1;
    /**
     * Starts as the "url" argument and is overwritten in onPageFinished with the URL of each page
     * that finishes loading.
     */
    String Baseurl = "";

    private String callBackMethod = "";

    /**
     * Scheme and host of the starting URL, captured once in initView; both stay null when no "url"
     * argument is given, which makes isHomeOrigin always false.
     */
    private String homeScheme;
    private String homeHost;

    /**
     * 标题栏******************************************
     */
    ImageView btn_left;
    Button btn_right;
    private TextView leftTV;
    private TextView rightTV;
    private TextView middleTV;

    @SuppressLint("JavascriptInterface")
    @Override
    public void initView(View view) {
        errorHtml = getString(R.string.net_error_reload);
        //初始化组件
        webView = (WebView) view.findViewById(R.id.view_web);
        Bundle b = getArguments();
        Baseurl = b.getString("url");
        // Without a starting URL the home scheme and host are left null, so no account data is
        // ever injected.
        if (Baseurl != null) {
            Uri homeUri = Uri.parse(Baseurl);
            homeScheme = homeUri.getScheme();
            homeHost = homeUri.getHost();
        }
        refershView = view.findViewById(R.id.button1);
        // Reloads the current page and shows the WebView again after onReceivedTitle has hidden it
        // on an error title.
        refershView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefershBtn();
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(webView.getUrl());
            }
        });

        // Clients and the download listener are installed before the first loadUrl, so the initial
        // navigation already goes through them.
        webView.setWebViewClient(new MyWebViewClient(getActivity()));
        webView.setWebChromeClient(new MyWebChromeClient());

        webView.setDownloadListener(new MyWebViewDownLoadListener());
        WebSettings websettings = webView.getSettings();
        websettings.setDatabaseEnabled(true);
        String dir = getActivity().getFilesDir().getPath();
        websettings.setGeolocationDatabasePath(dir);
        websettings.setGeolocationEnabled(true);
        websettings.setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(websettings.getUserAgentString());
        websettings.setBuiltInZoomControls(false); //关闭内置缩放控件
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR); //默认缩放比例
        websettings.setSupportZoom(true); //启用双指缩放
        websettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        websettings.setTextZoom(100);	//将文字调整到正常比例
        websettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        websettings.setJavaScriptEnabled(true);//启动Js支持
        websettings.setSupportMultipleWindows(false);//不支持多窗口
        // Every load bypasses the cache and goes to the network.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Makes this fragment's @JavascriptInterface methods callable from the page as window.AOS;
        // the javascript: URLs below use the same name.
        webView.addJavascriptInterface(this, "AOS");
        //加载页面地址
        webView.loadUrl(Baseurl);
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Binds the week tabs and back button, whose clicks call page functions.
        initBar(view);
    }

    @Override
    public void onResume() {
        webView.onResume();
        // pauseTimers and resumeTimers act on every WebView in the process, so they are paired
        // across onPause and onResume.
        webView.resumeTimers();
        super.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
    }

    private void hideRefershBtn() {
        refershView.setVisibility(View.GONE);
    }

    /**
     * True only when the host matches case-insensitively and, if a home scheme is known, the
     * scheme matches too; for example, with home scheme https and host h, a URL with scheme HTTPS
     * and host H matches, but scheme http does not.
     */
    private boolean isHomeOrigin(String url) {
        if (url == null || homeHost == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return homeHost.equalsIgnoreCase(uri.getHost())
                && (homeScheme == null || homeScheme.equalsIgnoreCase(uri.getScheme()));
    }

    @Override
    public int layoutId() {
        return R.layout.home3_layout;
    }

    private class MyWebViewClient extends WebViewClient {
        private Context mContext;

        public MyWebViewClient(Context context) {
            mContext = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("wvjbscheme://")) {
                    // 自定义协议交给外部处理
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(it);

                    return true;
                }
            } catch (Exception e) {
                return true;
            }
            // The comparison uses the original "url" argument, not Baseurl, and TextUtils.equals
            // treats two null hosts as equal.
            if (!TextUtils.equals(Uri.parse(getArguments().getString("url")).getHost(), Uri.parse(url).getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            // 其他链接在当前webview中加载
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Skips injection once the fragment is detached from its activity.
            if (getActivity() != null) {
                Baseurl = url;
                if (isHomeOrigin(url)) {
                    // Builds a JavaScript object literal with single-quoted values; className has
                    // backslashes and single quotes escaped so they stay inside the quotes, for
                    // example O'Neil becomes O\'Neil, and a null className becomes the text null
                    // through String.valueOf.
                    String userInfo = "{userId:'" + MyApp.getInstance().getAccount().getUserid() + "',cId:'" + MyApp.getInstance().getAccount().getClassId() +
                            "',schoolId:'" + MyApp.getInstance().getAccount().getSchoolId() + "',className:'" + String.valueOf(MyApp.getInstance().getAccount().getClassName()).replace("\\", "\\\\").replace("'", "\\'") +
                            "',classId:'" + MyApp.getInstance().getAccount().getClassId() + "',teacherId:'" + MyApp.getInstance().getAccount().getUserid() + "',semesterId:'" + MyApp.getInstance().getAccount().getSemesterId() + "'}";
                    webView.loadUrl("javascript:AOS.setUserInfo(" + userInfo + ")");
                }
                // Reads the same "language" preference that LanguageFragment writes, defaulting to
                // zh_cn, and wraps it in quotes, giving for example AOS.setLocale('zh_tw').
                String luanguage = "'" + ShareUtils.getString(getActivity(), "language", "zh_cn") + "'";
                webView.loadUrl("javascript:AOS.setLocale(" + luanguage + ")");
            }
        }
    }

    /**************************
     * 以下为供JS调用的接口
     **********************************/
    @JavascriptInterface
    public void goForestBack() {
        getActivity().finish();
        getActivity().overridePendingTransition(
                R.anim.push_right_in,
                R.anim.push_right_out);
    }

    @JavascriptInterface
    public void goMorePhoto() {
    }

    @JavascriptInterface
    public void setTitle(String title, boolean isShowBackArrow, boolean isShowRefresh, boolean isShowSearch, int type, String callMethod) {
        callBackMethod = callMethod;
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @JavascriptInterface
    public void linkTo(String linkType, String androidLink, String iosLink) {

    }

    @JavascriptInterface
    public void setCallFunc(String callbackStr) {
        Logger.w("webview日志：" + callbackStr);
    }

    /**
     * Looks up the title bar views and sets this fragment as the click listener for the back
     * button and the three week tabs.
     */
    public void initBar(View view) {
        /**
         * 初始化顶部标题栏中的控件
         */
        btn_left = (ImageView) view.findViewById(R.id.btn_left);
        btn_right = (Button) view.findViewById(R.id.btn_right);

        leftTV = (TextView) view.findViewById(R.id.leftTV);
        middleTV = (TextView) view.findViewById(R.id.middleTV);
        rightTV = (TextView) view.findViewById(R.id.rightTV);

        leftTV.setOnClickListener(this);
        middleTV.setOnClickListener(this);
        rightTV.setOnClickListener(this);

        btn_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                webView.loadUrl("javascript:AOS.goBack()");
                break;
            case R.id.leftTV:
                setTextView(leftTV, middleTV, rightTV);
                webView.loadUrl("javascript:AOS.getBeforeWeek()");
                break;
            case R.id.middleTV:
                setTextView(middleTV, leftTV, rightTV);
                webView.loadUrl("javascript:AOS.getCurrentWeek()");
                break;
            case R.id.rightTV:
                setTextView(rightTV, middleTV, leftTV);
                webView.loadUrl("javascript:AOS.getAfterWeek()");
                break;
        }
    }

//    日历点击事件*****************************************************************************************************************

    private void setTextView(TextView tv_1, TextView tv_2, TextView tv_3) {
        tv_1.setTextSize(18);
        tv_1.setTextColor(getActivity().getResources().getColor(R.color.main_green));

        tv_2.setTextSize(16);
        tv_2.setTextColor(getActivity().getResources().getColor(R.color.white));

        tv_3.setTextSize(16);
        tv_3.setTextColor(getActivity().getResources().getColor(R.color.white));
    }

    /**
     * Extra key under which the selector returns the list of chosen file paths.
     */
    public final static String EXTRA_RESULT = "select_result";
    private ArrayList<String> mSelectPaths;

    private void showRefershBtn() {
        refershView.setVisibility(View.VISIBLE);
    }

    /***************************
     * 启动选图界面
     *************************************/
    protected Intent doSelectMultiPhoto() {
        boolean showCarema = true;
        int maxNum = 0;

        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCarema);
        //是否是多选
        intent.putExtra("select_count_mode", maxNum);
        return intent;
    }

    private class MyWebChromeClient extends WebChromeClient {
        // 旧版WebView的文件选择回调
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                startActivityForResult(doSelectMultiPhoto(), FILECHOOSER_RESULTCODE);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, "");
        }

        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            startActivityForResult(doSelectMultiPhoto(), 3099);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion < 23) {
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    view.setVisibility(View.GONE);
                    showRefershBtn();
                }
            } else {
                if (title.contains("Error") || title.contains("error")) {
                    view.setVisibility(View.GONE);
                    showRefershBtn();
                }
            }
        }
    }

    /**
     * Downloads are not fetched in-app; the URL is handed to an ACTION_VIEW intent.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_CANCELED) {
            // With no callback pending, a non-cancelled result is ignored.
            if (mUploadMessage == null && uploadMessageAboveL == null) return;
        } else {
            cancelUpload();
            return;
        }
        mSelectPaths = data == null ? null : data.getStringArrayListExtra(EXTRA_RESULT);
        if (mSelectPaths == null || mSelectPaths.size() == 0) {
            cancelUpload();
            return;
        }
        Uri[] mUris = new Uri[mSelectPaths.size()];
        for (int i = 0; i < mSelectPaths.size(); i++) {
            if (!TextUtils.isEmpty(mSelectPaths.get(i))) {
                mUris[i] = getUri(mSelectPaths.get(i));
            }
        }
        // The multi-file callback takes priority over the older one, which gets only the first
        // Uri.
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(mUris);
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(mUris[0]);
            mUploadMessage = null;
        }
    }

    /**
     * Answers each pending callback with null and clears it, so the WebView and openFileChooser
     * accept a later request.
     */
    private void cancelUpload() {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    private Uri getUri(String path) {
        File file = new File(path);
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                imageUri = FileProvider.getUriForFile(
                        getActivity(),
                        getActivity().getPackageName() + ".fileprovider",
                        file);
            } catch (Exception e) {
                e.printStackTrace();
                imageUri = null;
            }
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    /**
     * Pending multi-file callback from onShowFileChooser; null when no chooser is open.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private String mCameraFilePath;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(Uri[] result) {
        uploadMessageAboveL.onReceiveValue(result);
        uploadMessageAboveL = null;
    }

    /**
     * Queries the MediaStore DATA column for the Uri and returns it from the first row; the
     * finally block closes the cursor even when the lookup throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null,
                    null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Called by the host to hand back navigation to the page's AOS.goBack.
     */
    public void back() {
        webView.loadUrl("javascript:AOS.goBack()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

}
