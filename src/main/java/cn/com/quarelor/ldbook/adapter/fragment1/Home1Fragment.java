/*
 * Hosts one web page in a WebView and bridges it to native screens. initView loads the url from
 * the fragment arguments, installs the page client, chrome client and download listener, and
 * exposes this fragment to page script under the name "AOS". After each page finishes loading, the
 * account data and language are pushed into the page. Page script drives the native title bar
 * through setTitle, and the callback name it stores is what the right button and the date arrows
 * later invoke. File choosers opened by the page launch native image or video pickers, and
 * onActivityResult returns the chosen files through whichever upload callback is pending.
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
import android.support.annotation.RequiresApi;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.AddDynamicActivity;
import cn.com.quarelor.ldbook.MultiImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.PictureListActivity;
import cn.com.quarelor.ldbook.SelectVideoActivity;
import cn.com.quarelor.ldbook.event.DynamicSuccessEvent;
import cn.com.quarelor.ldbook.model.PictureModel;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.spbook.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Home1Fragment extends BaseFragment implements View.OnClickListener{
    private WebView webView;
    private View refershView;
    Button btn_right;
    ImageView btn_left;
    TextView titleTV;
    RelativeLayout right_relative;
    ImageView right_btn,left_btn;
    TextView timeTV;
    LinearLayout date_choose;



    @Override
    public int layoutId() {
        return R.layout.home1_layout;
    }

    public static final String EXTRA_RESULT = "select_result";
    /**
     * Paths returned by the last picker, rebuilt on each file-chooser result before being turned
     * into Uris.
     */
    private ArrayList<String> mSelectPaths;
    /**
     * Pending upload callback for the older single-file chooser path; it is non-null only while a
     * pick is in progress, and a second request is ignored until it is cleared.
     */
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Pending upload callback from onShowFileChooser; it is always answered and cleared in
     * onActivityResult, with null on cancel or an empty pick.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    protected int FILECHOOSER_RESULTCODE = 1;
    /**
     * Baseurl is replaced by the url of each finished page; BaseTime holds the date shown in the
     * date bar as yyyy-MM-dd and is moved one day by the arrow buttons.
     */
    String Baseurl="",BaseTime="";// 时间版
    /**
     * Name of the page function that setTitle registers; the right button calls it with no
     * arguments, and the date arrows call it with the new date.
     */
    private String callBackMethod = "";
    private String mCameraFilePath;

    @SuppressLint("JavascriptInterface")
    @Override
    public void initView(View view) {
        errorHtml=getString(R.string.net_error_reload);
        webView = (WebView) view.findViewById(R.id.view_web);
        // The same "url" argument is read again in shouldOverrideUrlLoading as the reference host,
        // so it must stay in the arguments for the fragment's life.
        Baseurl=getArguments().getString("url");
        refershView = view.findViewById(R.id.button1);
        refershView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefershBtn();
                webView.setVisibility(View.VISIBLE);
                // Reloads whatever url the WebView last held, not the starting url, so the refresh
                // retries the page that failed.
                webView.loadUrl(webView.getUrl());
            }
        });
        webView.setWebViewClient(new MyWebViewClient(getActivity()));
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        WebSettings websettings = webView.getSettings();
        websettings.setDatabaseEnabled(true);
        websettings.setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        websettings.setGeolocationEnabled(true);
        websettings.setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(websettings.getUserAgentString());
        websettings.setBuiltInZoomControls(false);
        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        websettings.setSupportZoom(true); // 支持缩放
        websettings.setUseWideViewPort(true);
        websettings.setTextZoom(100);// 防止字体变大
        websettings.setAllowContentAccess(true);
        websettings.setJavaScriptEnabled(true);
        websettings.setSupportMultipleWindows(false);
        websettings.setCacheMode(WebSettings.LOAD_NORMAL);

        // Methods marked @JavascriptInterface become callable from page script through this name;
        // WebView runs those calls on a background thread, which is why setTitle posts its view
        // changes to the UI thread.
        webView.addJavascriptInterface(this,"AOS");
        webView.loadUrl(Baseurl);
        // initBar must run before any page script calls setTitle, because setTitle touches the bar
        // views it looks up.
        initBar(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy so DynamicSuccessEvent reaches onUserEvent only
        // while the fragment exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        webView.onResume();
        webView.resumeTimers();
        super.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        // pauseTimers is process-wide in WebView, so it pauses JavaScript timers in every WebView
        // of the app, and onResume has to call resumeTimers to restore them.
        webView.pauseTimers();
        super.onPause();
    }

    private String errorHtml = "";

    private class MyWebViewClient extends WebViewClient{
        private Context mContext;
        public MyWebViewClient(Context context) {
            mContext=context;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Urls with this scheme are never loaded in the WebView; they are handed to the
                // system, and if no activity can take them the exception is swallowed and the load
                // is still cancelled.
                if (url.startsWith("wvjbscheme://")) {
                      Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                        return true;
                }
            } catch (Exception e) {
                return true;
            }
            // Compares against the host of the original argument url, not Baseurl, so links to any
            // other host open in an external app while same-host links stay in this WebView.
            if (!TextUtils.equals(Uri.parse(getArguments().getString("url")).getHost(), Uri.parse(url).getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The page can finish after the fragment is detached; the check skips the injection
            // then, because ShareUtils needs an activity.
            if(getActivity()!=null){
                Baseurl = url;
                // Builds a JavaScript object literal with single-quoted values. Only className is
                // escaped, backslashes first and quotes second, so the backslashes added for
                // quotes are not doubled: a name a'b becomes a\'b, and a\b becomes a\\b.
                String userInfo = "{userId:'"+ MyApp.getInstance().getAccount().getUserid() + "'," +
                        "cId:'"+ MyApp.getInstance().getAccount().getClassId() + "'," +
                        "schoolId:'"+ MyApp.getInstance().getAccount().getSchoolId() + "'," +
                        "className:'"+ String.valueOf(MyApp.getInstance().getAccount().getClassName()).replace("\\", "\\\\").replace("'", "\\'") + "'," +
                        "classId:'"+ MyApp.getInstance().getAccount().getClassId() + "'," +
                        "teacherId:'"+ MyApp.getInstance().getAccount().getUserid() + "'," +
                        "semesterId:'"+ MyApp.getInstance().getAccount().getSemesterId()+"'}";
                String callString = "javascript:AOS.setUserInfo(" + userInfo + ")";
                webView.loadUrl(callString);

                // The saved "language" preference, or "zh_cn" when none is saved, is wrapped in
                // single quotes to form a JavaScript string argument.
                String luanguage = "'"+ ShareUtils.getString(getActivity(), "language", "zh_cn")+"'";
                webView.loadUrl("javascript:AOS.setLocale(" + luanguage + ")");

            }
        }
    }


    private class MyWebChromeClient extends WebChromeClient{
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // While an earlier legacy request is still unanswered, the new one is dropped without
            // ever being given a value.
            if (mUploadMessage != null) return;
            mUploadMessage = uploadMsg;
            int selectedMode = 0;
            startActivityForResult(selectPhoto(selectedMode), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Both shorter overloads end in the two-argument form, so accept type and capture are
            // ignored and the picker always opens in single-select mode with request code
            // FILECHOOSER_RESULTCODE.
            openFileChooser(uploadMsg,"");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg,"");
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            String[] acceptTypes =  fileChooserParams.getAcceptTypes();
            if (acceptTypes != null && acceptTypes.length > 0){
                for (int i = 0; i < acceptTypes.length; i++){
                    String type = acceptTypes[i];
                    if("video/*".equals(type)){
                        getActivity().startActivityForResult(new Intent(getActivity(), SelectVideoActivity.class), 3047);
                        break;
                    }else {
                        if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE){
                            int selectedMode = 1;
                            startActivityForResult(selectPhoto(selectedMode), 3099);
                            break;
                        }else{
                            int selectedMode = 0;
                            startActivityForResult(selectPhoto(selectedMode), 3099);
                            break;
                        }
                    }
                }
            }
            // Returning true tells WebView that the result will be delivered later through
            // filePathCallback, which onActivityResult does.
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
            // 根据页面标题判断加载出错，显示刷新按钮
            if (Build.VERSION.SDK_INT < 23){
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    view.setVisibility(View.GONE);
                    showRefershBtn();
                }
            }else {
                if (title.contains("Error") || title.contains("error")){
                    view.setVisibility(View.GONE);
                    showRefershBtn();
                }
            }
        }
    }

    @JavascriptInterface
    public void goForestBack() {
        // Closes the whole hosting activity, not only this fragment, and plays the slide-right
        // animation.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
    }

    @JavascriptInterface
    public void goMorePhoto() {

    }

    @JavascriptInterface
    public void setTitle(final String title, final boolean showBack, final boolean showCalender, final boolean showSearch, final int showBtnByType, String callback){
        // Stored before the UI-thread post, so the right button and date arrows use this callback
        // even if the post is skipped because the fragment is detached.
        callBackMethod = callback;
        if(Home1Fragment.this.getActivity()!=null){
            Home1Fragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showBack) {
                        //显示返回按钮
                        btn_left.setVisibility(View.VISIBLE);
                    } else {
                        btn_left.setVisibility(View.GONE);
                    }

                    // The calendar bar and the text title are mutually exclusive; the title is
                    // blanked when the date bar is shown.
                    if (showCalender) {
                        date_choose.setVisibility(View.VISIBLE);
                        titleTV.setText("");
                        titleTV.setVisibility(View.GONE);
                    } else {
                        date_choose.setVisibility(View.GONE);
                        titleTV.setText(title);
                        titleTV.setVisibility(View.VISIBLE);
                    }

                    // The right button text depends on the type code: 0 hides it; 1, 2, 6 and 9
                    // show it with ok, save, upload or switch text. Any other code leaves the
                    // button as it was.
                    if (showBtnByType==0) {
                        right_relative.setVisibility(View.GONE);
                    } else if (showBtnByType==1) {
                        btn_right.setText(Home1Fragment.this.getActivity().getString(R.string.ok));
                        right_relative.setVisibility(View.VISIBLE);
                    } else if (showBtnByType == 2) {
                        btn_right.setText(Home1Fragment.this.getActivity().getString(R.string.save));
                        right_relative.setVisibility(View.VISIBLE);
                    } else if(showBtnByType==6) {
                        btn_right.setText(Home1Fragment.this.getActivity().getString(R.string.upload));
                        right_relative.setVisibility(View.VISIBLE);
                    }else if (showBtnByType==9){
                        btn_right.setText(Home1Fragment.this.getActivity().getString(R.string.label_switch));
                        right_relative.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void linkToSearch(String url, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("value", value);
        // Opens Home2Fragment in a new activity, passing the target url and search value as
        // arguments.
        FragmentUtil.navigateToInNewActivity(getActivity(), Home2Fragment.class,bundle);
    }

    @JavascriptInterface
    public void toPhotoGallery(String aid, String sid) {
        Intent picIntent = new Intent(getActivity(),PictureListActivity.class);
        picIntent.putExtra("aid",aid);
        picIntent.putExtra("sid",sid);
        picIntent.putExtra("pageType",1);
        // Started on the activity with request code 3046; the chosen picture comes back in
        // onActivityResult, where the first item's JSON is passed to the page's putPhoto.
        getActivity().startActivityForResult(picIntent,3046);
        getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    @JavascriptInterface
    public void setCallFunc(String callFunc) {
        Logger.w("webview日志："+callFunc);
    }

    @JavascriptInterface
    public void editDynamic(String value){
        Intent intent = new Intent(getActivity(), AddDynamicActivity.class);
        intent.putExtra("jsonValue",value);
        // pageType 1 opens AddDynamicActivity for a new entry, and reEditDynamic passes 2 with the
        // same JSON. A successful save is expected to come back as DynamicSuccessEvent, which
        // refreshes the page.
        intent.putExtra("pageType",1);
        getActivity().startActivity(intent);
    }

    @JavascriptInterface
    public void reEditDynamic(String value){
        Intent intent = new Intent(getActivity(), AddDynamicActivity.class);
        intent.putExtra("jsonValue",value);
        intent.putExtra("pageType",2);
        getActivity().startActivity(intent);
    }


    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not stored by the app; the url is handed to an external viewer.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }



    private void showRefershBtn(){
        refershView.setVisibility(View.VISIBLE);
    }

    private void hideRefershBtn() {
        refershView.setVisibility(View.GONE);
    }

    public void initBar(View mview) {
        left_btn=(ImageView)mview.findViewById(R.id.left_btn);
        left_btn.setOnClickListener(this);
        right_btn=(ImageView)mview.findViewById(R.id.right_btn);
        right_btn.setOnClickListener(this);
        timeTV=(TextView)mview.findViewById(R.id.timeTV);
        // The date bar starts at today, shown as yyyy-MM-dd followed by the weekday name, and
        // BaseTime takes the same date without the weekday.
        timeTV.setText(DataNowTime()+" "+DataNowWeek());
        BaseTime=DataNowTime();
        btn_left = (ImageView) mview.findViewById(R.id.btn_left);
        titleTV = (TextView) mview.findViewById(R.id.title);
        btn_right = (Button) mview.findViewById(R.id.btn_right);
        right_relative = (RelativeLayout) mview.findViewById(R.id.right_relative);
        date_choose = (LinearLayout) mview.findViewById(R.id.date_choose);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                // The native back button does not navigate the WebView history itself; it asks the
                // page script to go back.
                webView.loadUrl("javascript:AOS.goBack()");
                break;
            case R.id.btn_right:
                String jsMethod = "javascript:AOS." + callBackMethod + "()";
                webView.loadUrl(jsMethod);
                break;
            case R.id.left_btn:
                // getSpecifiedDayBefore runs first in this expression and rewrites BaseTime, so
                // DataSelectWeek and the JavaScript call both see the new date rather than the old
                // one.
                timeTV.setText(getSpecifiedDayBefore(BaseTime)+" "+DataSelectWeek(BaseTime));
                String jsMethodleft = "javascript:AOS." + callBackMethod + "('"+BaseTime+"')";
                webView.loadUrl(jsMethodleft);
                break;
            case R.id.right_btn:
                timeTV.setText(getSpecifiedDayAfter(BaseTime)+" "+DataSelectWeek(BaseTime));
                String jsMethodright = "javascript:AOS." + callBackMethod + "('"+BaseTime+"')";
                webView.loadUrl(jsMethodright);
                break;
            default:
                break;
        }
    }


    protected Intent selectPhoto(int selectedMode) {
        Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
        // The picker always offers the camera; select_count_mode is 0 for single selection and 1
        // for multiple, as set by the callers.
        boolean showCamera = true;
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("select_count_mode", selectedMode);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including one for 3046, answers both pending upload callbacks with
        // null and clears them, so the page's file input is released.
        if (resultCode != Activity.RESULT_OK) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
            }
            mUploadMessage = null;
            uploadMessageAboveL = null;
        }else if (requestCode == 3046){
            ArrayList<PictureModel> tempList = (ArrayList<PictureModel>) data.getSerializableExtra("list");
            if (tempList.size() > 0){
                PictureModel model = tempList.get(0);
                webView.loadUrl("javascript:AOS.putPhoto(" + model.getJsonStr() + ")");
            }
        }else {
            // Results for 1, 3047, 3099 or any other code are used only while an upload callback
            // is pending. 3047 carries a single path under "video"; the others carry a list under
            // EXTRA_RESULT.
            if (mUploadMessage != null || uploadMessageAboveL != null){
                if (requestCode == 3047){
                    String videoPath = data.getStringExtra("video");
                    mSelectPaths = new ArrayList<>();
                    mSelectPaths.add(videoPath);
                }else {
                    mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
                }
                if (mSelectPaths != null && mSelectPaths.size() != 0){
                    Uri[] uris = new Uri[mSelectPaths.size()];
                    for (int i = 0; i < mSelectPaths.size(); i++){
                        // Empty paths leave a null slot in the array, and a path that getUri
                        // cannot map also yields null, so the callback can receive null entries.
                        if (!TextUtils.isEmpty(mSelectPaths.get(i))){
                            uris[i] = getUri(mSelectPaths.get(i));
                        }
                    }
                    // The Lollipop callback takes every Uri; the legacy callback, used only when
                    // no newer one is pending, gets just the first.
                    if (uploadMessageAboveL != null) {
                        onActivityResultAboveL(uris);
                    } else if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(uris[0]);
                        mUploadMessage = null;
                    }
                } else {
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(null);
                    }
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    uploadMessageAboveL = null;
                    mUploadMessage = null;
                }
            }
        }
    }


    private Uri getUri(String url){
        Uri uri;
        File tempFile = new File(url);
        // From API 24 a content Uri is built through the app's FileProvider, whose authority is
        // the package name plus ".fileprovider". Any failure returns null instead of throwing.
        // Older versions get a plain file Uri.
        if (Build.VERSION.SDK_INT >= 24){
            try {
                uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", tempFile);
            } catch (Exception e) {
                e.printStackTrace();
                uri = null;
            }
        }else {
            uri = Uri.fromFile(tempFile);
        }
        return uri;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(Uri[] uris) {
        // Clearing the callback after delivery lets the next onShowFileChooser start fresh.
        uploadMessageAboveL.onReceiveValue(uris);
        uploadMessageAboveL = null;
    }

    /**
     * Reads the DATA column of the first row for the given Uri; the cursor is closed in finally
     * even when the lookup throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(DynamicSuccessEvent event) {
        // Reloads data in the current page through its script rather than reloading the WebView
        // url.
        webView.loadUrl("javascript:AOS.refresh()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (webView != null) {
            webView.removeAllViews();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setTag(null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    //获取当前时间-- "yyyy-MM-dd"
    public String DataNowTime() {
        // The date is formatted in the device's default time zone, with a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
        String logFileName = sdf.format(new Date());
        return logFileName;
    }

    //根据当前日期获得星期
    public String DataNowWeek() {
        Date date = new Date();
        // EEEE gives the full weekday name in the device's default locale.
        SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
        String currSun = dateFm.format(date);
        return currSun;
    }

    //根据指定日期获得星期
    public String DataSelectWeek(String specifiedDay) {
        Date date = null;
        try {
            // The pattern is yy-MM-dd, but when parsing, a year with other than two digits is read
            // literally, so the four-digit years stored in BaseTime keep their century.
            date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
        String currSun = dateFm.format(date);
        return currSun;
    }

    //获取日期前一天
    public String getSpecifiedDayBefore(String specifiedDay) {

        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // Calendar is lenient by default, so day 1 minus 1 becomes day 0, which rolls over to the
        // last day of the previous month instead of failing.
        c.set(Calendar.DATE, day - 1);

        String dayBefore = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());

        //现在在填给日期选择框的的数据
        BaseTime=dayBefore;

        return dayBefore;
    }

    //获取日期后一天
    public String getSpecifiedDayAfter(String specifiedDay) {

        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        // Past the last day of a month, the lenient Calendar rolls forward to day 1 of the next
        // month, and likewise into the next year.
        c.set(Calendar.DATE, day + 1);

        String dayAfter = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        // Like getSpecifiedDayBefore, this stores the new date in BaseTime before returning it.
        BaseTime=dayAfter;
        return dayAfter;
    }

    /**
     * Same page-side back action as the left title button, exposed for callers outside this
     * fragment.
     */
    public void back(){
        webView.loadUrl("javascript:AOS.goBack()");
    }

}
