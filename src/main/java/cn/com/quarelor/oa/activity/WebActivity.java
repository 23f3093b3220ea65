package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.core.CDAActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity implements CordovaInterface {

    private CordovaWebView webView;
    private ActionBar actionBar;
    /**
     * handDrawReceiver is registered for this action in onCreate and unregistered in onDestroy, so
     * broadcasts sent after the activity is destroyed are not handled here.
     */
    public static final String HAND_DRAW_ACTION = "cn.com.quarelor.word.receiver.interprocess";
    /**
     * onActivityResult forwards every result to this plugin. It is set by
     * setActivityResultCallback or startActivityForResult, and getNewCDA passes null, which clears
     * it.
     */
    protected CordovaPlugin activityResultCallback = null;
    /**
     * Handed to Cordova through getThreadPool and shut down in onDestroy, so it accepts no new
     * tasks after the activity is gone.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private String url;
    private String titleMessage;
    private Dialog downLoadDialog;
    private String dirPath;
    public static final String REFRESH_URL_BROADCAST = "cn.com.quarelor.mobileOffice_standard.WebActivity.REFRESH_URL_BROADCAST";
    /**
     * Static so that the static callHand can write it and the instance receiver can read it back.
     * It holds the millisecond timestamp string from the latest callHand call.
     */
    private static String img = "";
    /**
     * Set by callHand and used by handDrawReceiver to answer the caller; onDestroy resets it to
     * null.
     */
    private static CallbackContext callBackContext;
    private boolean fileDownloadSuccess;
    private String filePath;
    /**
     * Refreshed from the back-forward list each time the home action runs.
     */
    private WebHistoryItem currentItem;

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_webview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "urladdress" extra must be present, because url.contains is called before the
        // emptiness check further down.
        url = getIntent().getStringExtra("urladdress");
        // "turnPage=1" anywhere in the URL selects landscape. openFile later applies the same test
        // to the landscape flag it passes to FileUtil.openFile.
        if (url.contains("turnPage=1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        registerReceiver(handDrawReceiver, new IntentFilter(HAND_DRAW_ACTION));
        dirPath = FileUtil.getPlugin().getAbsolutePath();
        titleMessage = getIntent().getStringExtra("title");
        downLoadDialog = new TwDialogBuilder(this).setTitle(R.string.oa_attention).setMessage(R.string.oa_downloading)
                .setRotate().create();
        downLoadDialog.setOnDismissListener(listener);
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        webView = (CordovaWebView) findViewById(R.id.webview);
        // Starts at a 1 percent scale. Together with the wide viewport and FAR default zoom set
        // below, the page opens fully zoomed out.
        webView.setInitialScale(1);
        setView();
        webView.setWebViewClient(new CordovaWebViewClient(WebActivity.this, webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String closeStr = "close://";
                if (url.contains(closeStr)) {
                    Intent intent = new Intent(url.substring(closeStr.length(), url.length()));
                    sendBroadcast(intent);
                    finish();
                } else if (url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebActivity.this.url).getHost())
                        && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(Constant.IP()).getHost())) {
                    // a link to another site opens in the browser, not in this view with the AOS bridge
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    // This covers same-host http links and every non-http URL, such as file: or
                    // javascript:.
                    view.loadUrl(url);
                }
                // Returning true means this client always loads the URL itself, so the default
                // loading never also runs.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            };

        });
        WebSettings websettings = webView.getSettings();
        websettings.setBuiltInZoomControls(true);// 设置放大支持
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);// 设置默认缩放级别
        websettings.setSupportZoom(true);// 设置支持缩放
        websettings.setUseWideViewPort(true);
        // 启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 加载资源
        Config.init(WebActivity.this);

        // Page script reaches the annotated methods as window.AOS. They run on a WebView thread,
        // not the UI thread, which is why openFile and openWorkFlow post their dialog work with
        // runOnUiThread.
        webView.addJavascriptInterface(this, "AOS");
        if (!TextUtils.isEmpty(url) && (url.contains("android_asset") || url.contains("http")))
            webView.loadUrl(url);
        else if (!TextUtils.isEmpty(url))
            webView.loadUrl("file://" + FileUtil.getHtmlFile().getAbsoluteFile() + url);
        else
            finish();
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Builds a four-key JSON string in which "jb" is always empty. The account must be
        // non-null, and a JSONException is only printed, so a partially filled object can be
        // returned.
        JSONObject obj = new JSONObject();
        PersonModel model = MyOAApp.getInstance().getAccount();
        try {
            obj.put("userId", model.getUserId());
            obj.put("RealName", model.getRealName());
            obj.put("bm", model.getDepartName());
            obj.put("jb", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @JavascriptInterface
    public void reloadNum() {
    }

    /**
     * 根据intent设置页面显示
     *
     */
    private void setView() {
        final ActionBar.Action action = new ActionBar.Action() {

            @Override
            public String getTitleMsg() {
                return titleMessage;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public void performAction(View v) {
                // If the activity was opened on the car-state or meeting-room-state page, back
                // simply closes it.
                if (url.contains("carmanage_toCarStateMob") || url.contains(Constant.MEETING_ROOM_STATE_URL()))
                    finish();
                else {
                    // Otherwise the outcome depends on the current history entry. When the
                    // app-name text check matches a "gzjh-bmlist.html" page, the activity closes.
                    // A URL with "#" steps back two entries. In setValue mode the activity closes
                    // without a result, and at the start of history it closes. Any other page goes
                    // back one entry. A null entry or a URL containing "index" also closes it.
                    currentItem = webView.copyBackForwardList().getCurrentItem();
                    if (getResources().getString(R.string.oa_app_name).contains("农委") && currentItem != null && currentItem.getUrl().contains("gzjh-bmlist.html"))
                        finish();
                    else if (currentItem != null && !(currentItem.getUrl().contains("index") || currentItem.getUrl().contains("mr-index.html")))
                        if (currentItem.getUrl().contains("mr-index.html"))
                            finish();
                        else if (currentItem.getUrl().contains("#")) {
                            webView.goBack();
                            webView.goBack();
                        } else if (getIntent().getBooleanExtra("setValue", false))
                            finish();
                        else if (!webView.canGoBack()) {
                            finish();
                        } else {
                            webView.goBack();
                        }
                    else
                        finish();
                }
            }
        };
        actionBar.setHomeAction(action);

        // With "selft_flag" set, a right button returns RESULT_OK with data "1" and closes.
        if (getIntent().getBooleanExtra("selft_flag", false)) {
            actionBar.addRightAction(new ActionBar.Action() {

                @Override
                public String getTitleMsg() {
                    return null;
                }

                @Override
                public String getTitle() {
                    return getString(R.string.oa_notify_me);
                }

                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public void performAction(View v) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("data", "1");
                    // 设置结果，并进行传送
                    WebActivity.this.setResult(RESULT_OK, mIntent);
                    WebActivity.this.finish();
                }
            });
        }

        // With "setValue" set, the OK button runs the page's cdv_getvalues() and passes its result
        // to getValue, which returns it to the caller.
        if (getIntent().getBooleanExtra("setValue", false)) {
            actionBar.addRightAction(new ActionBar.Action() {

                @Override
                public String getTitleMsg() {
                    return null;
                }

                @Override
                public String getTitle() {
                    return getString(R.string.oa_ok);
                }

                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public void performAction(View v) {
                    webView.loadUrl("javascript:window.AOS.getValue(cdv_getvalues())");
                }
            });
        }


        // The action bar stays hidden unless the intent sets "show_title" to true.
        int showPathRl = getIntent().getBooleanExtra("show_title", false) ? View.VISIBLE : View.GONE;
        actionBar.setVisibility(showPathRl);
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
    public Object onMessage(String arg0, Object arg1) {
        // Every message id is handled the same way: the payload is returned unchanged, because all
        // three branches are empty.
        if ("onPageStarted".equals(arg0)) {

        } else if ("onPageFinished".equals(arg0)) {

        } else if ("onReceivedError".equals(arg0)) {

        }
        return arg1;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin arg0) {
        this.activityResultCallback = arg0;

    }

    @Override
    public void startActivityForResult(CordovaPlugin arg0, Intent arg1, int arg2) {
        // The plugin is stored before launching so that onActivityResult can hand the result to
        // it.
        this.activityResultCallback = arg0;
        super.startActivityForResult(arg1, arg2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that a later callHand stores a fresh context; the receiver is unregistered
        // last.
        callBackContext = null;
        threadPool.shutdown();
        webView.handleDestroy();
        unregisterReceiver(handDrawReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The plugin sees every result first, and the person handling below still runs after it.
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
        // For codes 101 and 102, the "data" extra is inserted verbatim as a JS argument, so it
        // must be a JS literal. For example, data [{"id":"7"}] with code 102 loads
        // javascript:setPerson([{"id":"7"}]).
        if (resultCode == RESULT_OK) {
            if (101 == requestCode) {
                String persons = intent.getStringExtra("data");
                webView.loadUrl("javascript:setccPerson(" + persons + ")");
            } else if (102 == requestCode) {
                String persons = intent.getStringExtra("data");
                webView.loadUrl("javascript:setPerson(" + persons + ")");
            }
        }

    }

    @JavascriptInterface
    public String getUserId_2() {
        return MyOAApp.getInstance().getAccount().getUserId();
    }

    @JavascriptInterface
    public void openFile(final String filePath, final String name) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(name))
            return;
        // The local name is the text after the last slash: "/up/doc/a.docx" gives "a.docx".
        final String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        FileItem item = new FileItem();
        item.setPath(filePath);
        item.setTitle(name);
        item.setFileType(2);
        final File localFile = new File(FileUtil.getBasePath(), fileName);
        // Any existing copy under the base path is removed so that the download writes a fresh
        // file.
        if (localFile.exists())
            localFile.delete();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwDownloadDialogBuilder builder = new TwDownloadDialogBuilder(getActivity()).setTitle(R.string.oa_downloading)
                        .setData(item);
                builder.setFinishListener(new DownloadCallback() {

                    @Override
                    public void downloadFinish(FileItem item) {
                        // Opens the downloaded copy in landscape when this page was opened with
                        // "turnPage=1".
                        FileUtil.openFile(getActivity(), name, localFile, url.contains("turnPage=1"));
                    }
                });
                builder.create().show();
            }
        });
    }

    @JavascriptInterface
    public boolean openFile() {
        boolean flag = false;
        if (getString(R.string.oa_app_name).contains("示例单位") && "车辆管理".equals(titleMessage)) {
            webView.loadUrl(Constant.CAR_STATE_URL() + getUserId_2());
            flag = true;
        } else if (getString(R.string.oa_app_name).contains("示例单位") && "会议管理".equals(titleMessage)) {
            webView.loadUrl(Constant.MEETING_ROOM_STATE_URL());
            flag = true;
        }
        return flag;
    }

    @JavascriptInterface
    public void openWorkFlow(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downLoadDialog.show();
                getHttpClient();
                // The user and site ids are appended, and only spaces and braces are escaped. For
                // example, "a?q={x} y" becomes "a?q=%7Bx%7D%20y&userId=…&siteId=…"; other
                // characters pass unchanged.
                OkHttpUtils.get().url((url.trim() + "&userId=" + getUserId_2() + "&siteId=" + MyOAApp.getInstance().getAccount().getSiteId()).replace(" ", "%20").replace("{", "%7B").replace("}", "%7D")).build().execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String arg0) {
                        try {
                            JSONObject object = new JSONObject(arg0);
                            // The response must be a JSON object with a "flowInfo" object. A parse
                            // failure is only printed, and the dialog is dismissed either way.
                            JSONObject flowInfo = object.getJSONObject("flowInfo");
                            WordTool.turntoWorkPard(WebActivity.this, titleMessage, flowInfo, arg0, "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        downLoadDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        // On failure the dialog is dismissed as well, so it never stays open after
                        // the request ends.
                        downLoadDialog.dismiss();
                        arg0.printStackTrace();
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public boolean isHaveNet() {
        boolean isHaveNet = false;
        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        isHaveNet = true;
                        break;
                    }
                }
            }
        }
        return isHaveNet;
    }

    /**
     * Static entry point for a plugin. It stores the callback, stamps img with the current
     * milliseconds as a string, and opens the word pad with the data. The receiver later returns
     * the same img so the caller can pair the reply with this request.
     */
    public static void callHand(String data, CallbackContext callBack, Context context) {
        callBackContext = callBack;
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 3);
        bundle.putString("title", context.getResources().getString(R.string.oa_write_file));
        bundle.putString("json", data);
        img = System.currentTimeMillis() + "";
        bundle.putString("img", img);
        bundle.putString("fromType", "other");
        WordTool.switchToWordPad(context, bundle);
    }


    /**
     * Depends on callHand having set callBackContext. Missing or empty "json_content" reports an
     * error; otherwise it reports success with {"img": img, "data": content}.
     */
    private BroadcastReceiver handDrawReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("json_content");
            JSONObject result = new JSONObject();
            if (data == null || data.length() == 0) {
                callBackContext.error(getString(R.string.oa_no_data));
            } else {
                try {
                    result.put("img", img);
                    result.put("data", data);
                    callBackContext.success(result.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @JavascriptInterface
    public void getNewCDA(String url, String title, String flag, int requestCode) {
        Intent intent = new Intent(this, CDAActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("flag", flag);
        intent.putExtras(bundle);
        // A null plugin clears activityResultCallback, so only the 101/102 handling in
        // onActivityResult acts on the result.
        startActivityForResult(null, intent, requestCode);
    }


    /**
     * Runs whenever downLoadDialog is dismissed, which openWorkFlow does on both success and
     * failure.
     */
    private DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (fileDownloadSuccess && TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists())
                    file.delete();
            }
        }
    };

    @JavascriptInterface
    public void getValue(String valueStr) {
        Intent mIntent = new Intent();
        mIntent.putExtra("data", valueStr);
        // 设置结果，并进行传送
        setResult(RESULT_OK, mIntent);
        finish();
    }

    @JavascriptInterface
    public String getFunctionUrl() {
        return Constant.FUNCTION_URL();
    }

    @JavascriptInterface
    public String getWorkFlowUrl() {
        return Constant.WORKFLOW_URL();
    }

}
