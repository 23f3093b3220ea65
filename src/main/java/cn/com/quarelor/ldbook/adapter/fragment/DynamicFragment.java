/*
 * Shows the local HTML page named dynamicResultList in a WebView under a native title bar that
 * holds a date and a right-hand button. Page script calls the @JavascriptInterface methods through
 * the AOS object to set the button type and a callback name, change the title date, or open native
 * screens. Native code answers with javascript: URLs that carry user info, the locale and the
 * selected date. The date and callBackMethod fields are the state shared by the title, the date
 * picker dialog, the page-load hook and the bridge methods. initView needs the views from
 * onCreateView, and EventBus events pause, resume and reload the WebView alongside the fragment
 * lifecycle.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.com.quarelor.ldbook.AddDynamicActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.fragment1.Home2Fragment;
import cn.com.quarelor.ldbook.event.DynamicOnPauseEvent;
import cn.com.quarelor.ldbook.event.DynamicSuccessEvent;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.ldbook.widget.DrawableCenterTextView;
import cn.com.quarelor.ldbook.widgets.DatePickerDialog;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DynamicFragment extends BaseFragment{
    private WebView webView;
    private DrawableCenterTextView btn_right;
    private TextView titleView;//标题

    /**
     * Produces the year-month-day text kept in date. The same text is later suffixed with "
     * 00:00:00" for Utils.getDateTime and passed to page callbacks.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The selected day, shared by the title, the dialog's initial value and every callback call.
     * It is written by onCreateView, the dialog's positive button and changeDynamicDate.
     */
    private String date = "";
    /**
     * Only setTitle writes this and only the btn_right click handler reads it, where the value 5
     * alone does anything.
     */
    private int rightType = 0;//页面标题栏右边按钮的展示类型  0没按钮  1保存编辑中  2保存编辑完成  3快进按钮  4声音播放条  5新增动态
    /**
     * Created once in initView and reused by each showDialog call; its getDate supplies the day
     * picked on confirm.
     */
    private DatePickerDialog.Builder builder;
    /**
     * The latest dialog from showDialog, kept so MyOnClickListener can dismiss it.
     */
    private DatePickerDialog mDialog;
    /**
     * Used as a function name on AOS in javascript: URLs after a dialog confirm and after each
     * local page load; the page-load call is skipped while this is empty.
     */
    private String callBackMethod = "";//前端保存改变标题后的回调
    /**
     * Starts true, is set by DynamicSuccessEvent and cleared by DynamicOnPauseEvent. onResume
     * resumes the WebView only while this is true.
     */
    private boolean isOnDesktop = true;//是否在桌面上
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The title starts as today's date plus the text Utils.getWeek
        // gives for the current time, joined by a space.
        View view = inflater.inflate(R.layout.fragment_dynamic, null);
        Date curDate = new Date(System.currentTimeMillis());
        date = dateFormat.format(curDate);
        String week = Utils.getWeek(System.currentTimeMillis());
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(date + " " + week);
        webView = (WebView) view.findViewById(R.id.webView);
        btn_right = (DrawableCenterTextView) view.findViewById(R.id.btn_right);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the two @Subscribe handlers receive
        // events for as long as the fragment exists, even while its WebView is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so webView, titleView and btn_right are already set. The
        // activity is attached here, and initView needs it for the cache dir and the page path.
        initView();
    }

    /**
     * Configures the WebView, exposes this fragment to page script as AOS, loads the start page
     * and wires the title and right-button clicks.
     */
    @SuppressLint("JavascriptInterface")
    private void initView(){
        webView.setWebViewClient(new MyWebViewClient(getActivity()));
        webView.setWebChromeClient(new MyWebChromeClient());
        WebSettings mWebSettings = webView.getSettings();
        webView.setMotionEventSplittingEnabled(true);
        mWebSettings.setTextZoom(100);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        String appCachePath = getActivity().getCacheDir().getAbsolutePath();
        mWebSettings.setAppCachePath(appCachePath);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDisplayZoomControls(true);
        mWebSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE bypasses the HTTP cache on every load, even though the app cache is
        // enabled above.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //不加载cache中内容
        //启用DOM存储
        webView.getSettings().setDomStorageEnabled(true);
        /**页面播放mp4视频视频*/
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // From KITKAT on, images load with the page; on older versions automatic image loading is
        // turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebSettings.setLoadsImagesAutomatically(true);
        }else{
            mWebSettings.setLoadsImagesAutomatically(false);
        }
        // Registers this fragment under the name AOS so page script can call setTitle,
        // updateDynamic, jumpPage and changeDynamicDate. Those calls arrive on the WebView's
        // bridge thread, not the UI thread.
        webView.addJavascriptInterface(this, "AOS");
        // The start page is the local HTML base path plus dynamicResultList. isLocalPage tests
        // links against the same base.
        webView.loadUrl(Constant.localHtmlPath(getActivity())+"dynamicResultList");
        builder = new DatePickerDialog.Builder(getActivity());

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preselects the current date. Both buttons get a MyOnClickListener, which applies
                // the date only for the positive one.
                showDialog(date,
                        new MyOnClickListener(),
                        new MyOnClickListener());
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1 to 4 make the button clickable, but a tap opens AddDynamicActivity,
                // without extras, only when the type is 5.
                if(rightType == 5){
                    Intent intent = new Intent(getActivity(), AddDynamicActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        // After a DynamicOnPauseEvent, the WebView stays paused through fragment resumes until a
        // DynamicSuccessEvent sets the flag again.
        if(isOnDesktop) {
            webView.onResume();
            webView.resumeTimers();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pauses regardless of isOnDesktop. pauseTimers is global and affects every WebView in the
        // process, not just this one.
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
    }

    /**
     * Shared handler for both dialog buttons: any click dismisses mDialog, and only the positive
     * button first applies the chosen date.
     */
    class MyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.positiveButton:
                    date = builder.getDate();
                    // The week text comes from parsing the chosen day at midnight (date plus "
                    // 00:00:00") and passing the resulting milliseconds to Utils.getWeek.
                    String week = Utils.getWeek(new Date(Utils.getDateTime(date + " 00:00:00")).getTime());
                    titleView.setText(date + " " + week);
                    //前端涉及到js回调函数
                    String url = "javascript:AOS." + callBackMethod + "('"+date+"')";
                    // With callBackMethod "onDate", this loads javascript:AOS.onDate('<date>'), so
                    // the page receives the newly chosen day.
                    webView.loadUrl(url);
                    break;
            }
            mDialog.dismiss();
        }
    }

    /**
     * True only for a non-null URL that starts with a non-empty local HTML base. A detached
     * fragment or an empty base gives false.
     */
    private boolean isLocalPage(String url) {
        if (url == null || getActivity() == null) {
            return false;
        }
        String base = Constant.localHtmlPath(getActivity());
        return !TextUtils.isEmpty(base) && url.startsWith(base);
    }

    /**
     * The date parameter shadows the field and sets the dialog's initial day; the dialog is
     * created with the main_green colour.
     */
    private void showDialog(String date,View.OnClickListener onClickListener, View.OnClickListener onClickListener01) {
        mDialog = builder
                .setPositiveButton(onClickListener)
                .setNegativeButton(onClickListener01)
                .createDialog(date,getResources().getColor(R.color.main_green));
        mDialog.show();
    }

    /**
     * 设置标题
     */
    @JavascriptInterface
    public void setTitle(String title,boolean showBack,boolean showCalender,boolean showSearch,int showBtnByType,String callback){
        // Stored at once on the bridge thread, so it is in place for the next page-load callback
        // even when the fragment is detached and the UI update below is skipped.
        this.callBackMethod = callback;
        if(getActivity() != null) {
            // Views may only be touched on the UI thread, so the button update is posted there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //计算页面标题栏右边按钮展示类型 0没按钮  1保存编辑中  2保存编辑完成  3快进按钮  4声音播放条  5新增动态
                    rightType = showBtnByType;
                    // Every branch sets the text, colour, background, clickability and visibility,
                    // so switching types leaves nothing behind from the previous look. A value
                    // outside 0 to 5 updates rightType but leaves the button as it was.
                    if(showBtnByType == 0){
                        btn_right.setText("");
                        btn_right.setTextColor(getActivity().getResources().getColor(R.color.main_green));
                        btn_right.setBackgroundResource(0);
                        btn_right.setClickable(false);
                        // INVISIBLE keeps the button's space in the layout, unlike GONE.
                        btn_right.setVisibility(View.INVISIBLE);
                    }else if(showBtnByType == 1){
                        btn_right.setText(getResources().getString(R.string.ok));
                        btn_right.setTextColor(getActivity().getResources().getColor(R.color.main_green));
                        btn_right.setBackgroundResource(0);
                        btn_right.setClickable(true);
                        btn_right.setVisibility(View.VISIBLE);
                    }else if(showBtnByType == 2){
                        btn_right.setText(getResources().getString(R.string.save));
                        btn_right.setTextColor(getActivity().getResources().getColor(R.color.main_green));
                        btn_right.setBackgroundResource(0);
                        btn_right.setClickable(true);
                        btn_right.setVisibility(View.VISIBLE);
                    }else if(showBtnByType == 3){
                        btn_right.setText("");
                        btn_right.setTextColor(getActivity().getResources().getColor(R.color.main_green));
                        // Type 3 shows only an icon: empty text over a drawable background.
                        btn_right.setBackgroundResource(R.drawable.bitmap_icon_01);
                        btn_right.setClickable(true);
                        btn_right.setVisibility(View.VISIBLE);
                    }else if(showBtnByType == 4){
                        btn_right.setText(getResources().getString(R.string.log));
                        // Types 4 and 5 use white text instead of main_green.
                        btn_right.setTextColor(getActivity().getResources().getColor(R.color.white));
                        btn_right.setBackgroundResource(0);
                        btn_right.setClickable(true);
                        btn_right.setVisibility(View.VISIBLE);
                    }else if(showBtnByType == 5){
                        btn_right.setText(getResources().getString(R.string.add_01));
                        btn_right.setTextColor(getActivity().getResources().getColor(R.color.white));
                        btn_right.setBackgroundResource(0);
                        btn_right.setClickable(true);
                        btn_right.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 打开修改动态页面
     * @param value 动态的json数据
     */
    @JavascriptInterface
    public void updateDynamic(String value){
        // Passes pageType 1 and the page's JSON under jsonValue. The right button's type 5 path
        // starts the same activity with no extras.
        Intent intent = new Intent(getActivity(), AddDynamicActivity.class);
        intent.putExtra("jsonValue", value);
        intent.putExtra("pageType",1);
        getActivity().startActivity(intent);
    }

    /**
     * 跳转页面
     */
    @JavascriptInterface
    public void jumpPage(String url){
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The URL is handed to Home2Fragment, hosted in a new activity, in a bundle under the key
        // url.
        FragmentUtil.navigateToInNewActivity(getActivity(),Home2Fragment.class, bundle);
    }

    /**
     * 更改标题里的时间
     */
    @JavascriptInterface
    public void changeDynamicDate(String date){
        // Stored at once so the dialog and the next page-load callback use the new day; only the
        // title text waits for the UI thread.
        this.date = date;
        final String week = Utils.getWeek(new Date(Utils.getDateTime(date + " 00:00:00")).getTime());
        // js回调不在主线程，需切回主线程更新标题
        titleView.post(new Runnable() {
            @Override
            public void run() {
                // Reads the date parameter, which shadows the field of the same name.
                titleView.setText(date + " " + week);
            }
        });
    }

    /**
     * Routes every navigation: video files and outside links go to other apps, local pages stay in
     * this WebView, and each finished local load pushes user context into the page.
     */
    private class MyWebViewClient extends WebViewClient {
        private Context mContext;

        public MyWebViewClient(Context context) {
            this.mContext = context;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Stays true on every path, so the WebView never follows a link by itself; the
            // branches below decide where each link goes.
            boolean isOverrideMethod = true;
            if (url.endsWith(".mp4")) {
                Intent i= new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), "video/*");
                try {
                    view.getContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // 没有可播放该视频的应用
                }
            } else if (isLocalPage(url)) {
                // Local pages are loaded explicitly, so true keeps the WebView from loading them
                // a second time.
                view.loadUrl(url);
            } else {
                // Any other non-local link opens in an outside app through ACTION_VIEW; if no app
                // can open it, nothing happens.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // 没有可打开该链接的应用
                }
            }
            return isOverrideMethod;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Repeats the .mp4 hand-off for loads that start without passing through
            // shouldOverrideUrlLoading, such as a direct loadUrl.
            if (url.endsWith(".mp4")) {
                Intent i= new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), "video/*");
                view.getContext().startActivity(i);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only local pages get user context, and only while the fragment is attached, because
            // getActivity is needed for the locale lookup.
            if(getActivity() != null && isLocalPage(url)) {
                // Builds a JS object literal with single-quoted values. className is escaped
                // backslashes first, so the backslash added before a quote is not doubled; for
                // example O'B becomes O\'B. A null className becomes the text null through
                // String.valueOf.
                String obj = "{" +
                        "userId:'" + MyApp.getInstance().getAccount().getUserid() + "'," +
                        "cId:'" + MyApp.getInstance().getAccount().getClassId() + "'," +
                        "schoolId:'" + MyApp.getInstance().getAccount().getSchoolId() + "'," +
                        "className:'" + String.valueOf(MyApp.getInstance().getAccount().getClassName()).replace("\\", "\\\\").replace("'", "\\'") + "'," +
                        "classId:'" + MyApp.getInstance().getAccount().getClassId() + "'," +
                        "teacherId:'" + MyApp.getInstance().getAccount().getUserid() + "'," +
                        "semesterId:'" + MyApp.getInstance().getAccount().getSemesterId() + "'" +
                        "}";
                // Three javascript: loads follow in turn. First the user info, then the locale
                // stored under language (zh_cn when unset), then the page's registered callback
                // with the current date.
                webView.loadUrl("javascript:AOS.setUserInfo(" + obj + ")");
                String luanguage = "'"+ShareUtils.getString(getActivity(), "language", "zh_cn")+"'";
                webView.loadUrl("javascript:AOS.setLocale("+luanguage+")");
                if(!TextUtils.isEmpty(callBackMethod)) {
                    String method = "javascript:AOS." + callBackMethod + "('" + date + "')";
                    webView.loadUrl(method);
                }
            }
        }
    }

    /**
     * Every page dialog, prompt and progress event gets the default WebChromeClient behaviour
     * through super.
     */
    private class MyWebChromeClient extends WebChromeClient {

        // 不处理文件选择
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        }

        /**
         * The one- and three-argument forms forward to the two-argument form with an empty
         * acceptType, so the capture value is dropped as well.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooser(uploadMsg, "");
        }

        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * Marks the fragment as shown again, restarts the WebView and reloads it. The reload reruns
     * onPageFinished, which re-sends the user info, locale and date callback.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final DynamicSuccessEvent event) {
        isOnDesktop = true;
        webView.onResume();
        webView.resumeTimers();
        webView.reload();//刷新列表
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final DynamicOnPauseEvent event) {
        // Clearing the flag keeps onResume from restarting the WebView until a DynamicSuccessEvent
        // arrives.
        isOnDesktop = false;
        webView.onPause();
        webView.pauseTimers();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a fragment whose WebView is about to be
        // destroyed.
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            // The WebView is detached from its parent and cleared before destroy, then nulled so
            // the fragment no longer holds it.
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }
}
