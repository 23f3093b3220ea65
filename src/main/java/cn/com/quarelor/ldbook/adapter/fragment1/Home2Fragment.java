/*
 * Hosts a WebView page named by the "url" argument and links it with native code in both
 * directions. The page calls this fragment's methods through the JavaScript name "AOS" to set up
 * the title bar, and native taps are sent back by loading "javascript:AOS.…" URLs. After each page
 * finishes loading, the client pushes the current account's ids and the stored language into the
 * page. A file input in the page opens an image or video picker; onActivityResult turns the
 * returned paths into Uris and gives them to whichever ValueCallback is pending, then clears it.
 * Links to other hosts and downloads open in outside apps.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MultiImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.SelectVideoActivity;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import java.io.File;
import java.util.ArrayList;

public class Home2Fragment extends BaseFragment implements View.OnClickListener{
	private WebView webView;
	private View refershView;
	private String errorHtml = "";
	public static final String EXTRA_RESULT = "select_result";
	/**
	 * Paths from the last picker result; replaced on each successful return.
	 */
	private ArrayList<String> mSelectPaths;
	protected int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Callback from the older openFileChooser route; while it is non-null, further openFileChooser
	 * calls are ignored until onActivityResult clears it.
	 */
	protected ValueCallback<Uri> mUploadMessage;
    /**
     * Callback from onShowFileChooser on API 21 and above; answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
	private String mCameraFilePath;
	
	ImageView btn_left;
	private TextView titleTV;
	TextView btn_right;
	private EditText searchET;
	private LinearLayout searchBg;
	
	String Baseurl = "";
	/**
	 * Button mode last sent by the page through setTitle; onClick reads it: 1, 2 and 6 call the
	 * callback with no arguments, 3 passes the search text, and 5 opens the logs page.
	 */
	private int rightType = 0;
	private String defaultValue;
	/**
	 * Name of the page's AOS function that the right button calls; empty until setTitle supplies
	 * one.
	 */
	private String callBackMethod = "";
	
	@SuppressLint("JavascriptInterface")
	@Override
	public void initView(View view) {
		errorHtml = getString(R.string.net_error_reload);
		 webView=(WebView) view.findViewById(R.id.view_web);
		 // The arguments must hold "url", which is loaded below; "value" pre-fills the search box
		 // when the page asks for search mode.
		 Baseurl = getArguments().getString("url");
		 defaultValue = getArguments().getString("value");

		 refershView = view.findViewById(com.dalong.recordlib.R.id.button1);
		 // The retry button reverses what onReceivedTitle does on an error title: it hides itself,
		 // shows the WebView again and reloads the current URL.
		 refershView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hideRefershBtn();
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl(webView.getUrl());
			}
		 });
	        webView.setWebViewClient(new MyWebViewClient(getActivity()));
	        webView.setWebChromeClient(new MyWebChromeClient());
	        webView.setDownloadListener(new MyWebViewDownLoadListener());
	        WebSettings websettings = webView.getSettings();
	        websettings.setDatabaseEnabled (true);
	        websettings.setTextZoom(100);
          	websettings.setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
          	                //启用地理定位
          	websettings.setGeolocationEnabled(true);
          	  // 开启 DOM storage API 功能
          	websettings.setDomStorageEnabled(true);
		    //设置UA
        	webView.getSettings().setUserAgentString(websettings.getUserAgentString());
        	//是否显示缩放按钮
	        websettings.setBuiltInZoomControls(false);
	        //默认缩放模式
	        websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
	        //设置可以支持缩放
	        websettings.setSupportZoom(true);
	        //设置webview自适应屏幕大小
	        websettings.setUseWideViewPort(true);
	        websettings.setAllowContentAccess(true);
	        //开启JavaScript支持
	        websettings.setJavaScriptEnabled(true);
	        // 不支持多窗口
	        websettings.setSupportMultipleWindows(false);
	        // Every load goes to the network, so when offline the page fails and the error-title
	        // path shows the retry button.
	        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE); 
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	            // This setter exists from API 17, hence the version check; with false, media in
	            // the page can start without a tap.
	            websettings.setMediaPlaybackRequiresUserGesture(false);
	        }
		// Exposes this fragment's @JavascriptInterface methods to page script as AOS; it applies
		// to pages loaded after this call, so it comes before loadUrl.
		webView.addJavascriptInterface(this, "AOS");
        webView.loadUrl(Baseurl);
	      if (Build.VERSION.SDK_INT >= 19) {
	        } else if (Build.VERSION.SDK_INT >= 11){
	        }
	      
		 // Binds the title bar views that setTitle's UI-thread code changes.
		 initBar(view);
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
	    // webkit执行暂停，但花费一段时间停止这个动作。这个函数确保webkit执行暂停并不在界面处于暂停状态的时候继续执行
	    webView.pauseTimers();
	    super.onPause();
	    
	}
	private void hideRefershBtn(){
		refershView.setVisibility(View.GONE);
	}

	@Override
	public int layoutId() {
		
		return R.layout.home2_layout;
	}
	
	//返回上一级
	@JavascriptInterface 
	public void goForestBack() {
		// Closes the hosting activity; the transition call must follow finish so the push-right
		// animations apply to this exit.
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	
	@JavascriptInterface 
	public void linkTo(String name,String fx,String params){}

	@JavascriptInterface 
	public void goMorePhoto(){
	}
	@JavascriptInterface 
	public void setTitle(final String title,final boolean showBack,final boolean showCalender,final boolean showSearch,final int showBtnByType,final String callback){
		// Stored on the JavaScript bridge thread, outside the runnable, so the name is in place
		// before any later right-button tap.
		callBackMethod = callback;
		
		// Bridge methods run off the UI thread, so view changes are posted with runOnUiThread; if
		// the fragment is detached, only the callback name is kept.
		if (getActivity() != null) {
			getActivity().runOnUiThread( new Runnable() {
                public void run() {
                	// Search mode shows the search box pre-filled with the "value" argument and
                	// hides the title text.
                	if(showSearch){
                		searchET.setText(defaultValue);
                		searchBg.setVisibility(View.VISIBLE);
                		titleTV.setText("");
                		titleTV.setVisibility(View.GONE);
                	}else{
                		searchET.setText("");
                		searchBg.setVisibility(View.GONE);
                		titleTV.setText(title);
                		titleTV.setVisibility(View.VISIBLE);
                	}
                	
                	// Types 0, 1, 2, 3, 5, 6 and 7 each set the button; any other value, such as
                	// 4, leaves its look unchanged while rightType still takes the new value.
                	rightType = showBtnByType;
                	if(showBtnByType == 0){//不显示按钮
                		btn_right.setText("");
            			btn_right.setBackgroundResource(0);
            			btn_right.setClickable(false);
            			btn_right.setVisibility(View.INVISIBLE);
                	}else if(showBtnByType == 1){//显示确定按钮
                		btn_right.setBackgroundResource(0);
                		btn_right.setText(getActivity().getString(cn.com.quarelor.oa.R.string.ok));
            			btn_right.setClickable(true);
            			btn_right.setVisibility(View.VISIBLE);
                	}else if(showBtnByType == 2){//显示保存按钮
                		btn_right.setBackgroundResource(0);
                		btn_right.setText(getActivity().getString(R.string.save));
            			btn_right.setClickable(true);
            			btn_right.setVisibility(View.VISIBLE);
                	}else if(showBtnByType == 3){//日志搜索
                		btn_right.setText("");
            			btn_right.setBackgroundResource(R.drawable.bitmap_icon_01);
            			btn_right.setClickable(true);
            			btn_right.setVisibility(View.VISIBLE);
                	}else if(showBtnByType == 5){//日志菜单
                		btn_right.setText("");
            			btn_right.setBackgroundResource(R.drawable.bitmap_icon_02);
            			btn_right.setClickable(true);
            			btn_right.setVisibility(View.VISIBLE);
                	}else if(showBtnByType == 6){//上传多文件
                		btn_right.setBackgroundResource(0);
                		btn_right.setText(getActivity().getString(R.string.upload));
            			btn_right.setClickable(true);
            			btn_right.setVisibility(View.VISIBLE);
                	} else if(showBtnByType == 7){
                		btn_right.setText("");
            			btn_right.setBackgroundResource(R.drawable.bitmap_icon_04);
            			btn_right.setClickable(true);
            			btn_right.setVisibility(View.VISIBLE);
                	}
                	
                  
                  }
                });
		}
		
	}
	@JavascriptInterface 
	public void setCallFunc(String callFunc) {
		// Writes whatever string the page sends to the warning log.
		Logger.w("webview日志："+callFunc);
	}
	
	public void initBar(View view){
		titleTV = (TextView) view.findViewById(R.id.title);
		btn_left = (ImageView) view.findViewById(R.id.btn_left);
		searchET = (EditText) view.findViewById(R.id.search);
		btn_right = (TextView) view.findViewById(R.id.btn_right);
		searchBg = (LinearLayout) view.findViewById(R.id.searchBg);
		
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// The back arrow does not close anything itself; the page's AOS.goBack decides, for
			// example by calling goForestBack.
			webView.loadUrl("javascript:AOS.goBack()");
			break;
		case R.id.btn_right:
			String url;
			// The keyboard is hidden first so it does not stay open over the result of any branch.
			Utils.showKeyboard(getActivity(), false);
			if(rightType == 1 || rightType == 2 || rightType == 6){
				url = "javascript:AOS." + callBackMethod + "()";
				webView.loadUrl(url);
			}else if(rightType == 3){
				String content = searchET.getText().toString().trim();
				// 转义反斜杠和单引号，保证拼入JS字符串后语法正确
				content = content.replace("\\", "\\\\").replace("'", "\\'");
				
				// Example: callback "search" and text it's give javascript:AOS.search('it\'s').
				url = "javascript:AOS." + callBackMethod + "('"+content+"')";
				webView.loadUrl(url);
				
			}else if(rightType == 5){
				Bundle bundle = new Bundle();
				// Opens another instance of this fragment in a new activity on the local "logs"
				// page; that bundle has no "value", so its search box starts without a preset.
				bundle.putString("url", Constant.localHtmlPath(getActivity())
						+ "logs");
				FragmentUtil.navigateToInNewActivity(getActivity(), Home2Fragment.class, bundle);
				
			}
			break;
		default:
			break;
		}
	}
	
	//webview监听
	private class MyWebViewClient extends WebViewClient{
		private Context mContext;

		public MyWebViewClient(Context context) {
			mContext = context;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				//处理自定义协议
				if(url.startsWith("wvjbscheme://")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				//另一站点的链接交给浏览器，不在带AOS接口和账户信息的页面里打开
				if(url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getArguments().getString("url")).getHost())){
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
			} catch (Exception e) {
				return true;
			}
			
			  // Same-host links are loaded here; returning true tells the WebView the app has
			  // handled the navigation.
			  webView.loadUrl(url);  
			  return true;
		}
		
        /** 页面加载完毕时调用 */   
        @Override  
        public void onPageFinished(WebView view, String url) {  
            super.onPageFinished(view, url);
        	if (getActivity() != null) {
        		// Baseurl follows the last finished URL, not only the first one.
        		Baseurl = url;
        		
        		//给H5传用户信息
        		String userInfo = "{userId:'"+MyApp.getInstance().getAccount().getUserid()+"',cId:'"+MyApp.getInstance().getAccount().getClassId()
        				+"',schoolId:'"+MyApp.getInstance().getAccount().getSchoolId()+"',className:'"+String.valueOf(MyApp.getInstance().getAccount().getClassName()).replace("\\", "\\\\").replace("'", "\\'")
        				+"',classId:'"+MyApp.getInstance().getAccount().getClassId()+"',teacherId:'"+MyApp.getInstance().getAccount().getUserid()
        				+"',semesterId:'"+MyApp.getInstance().getAccount().getSemesterId()+"'}";
        		webView.loadUrl("javascript:AOS.setUserInfo("+userInfo+")");
        		
				// The stored language, defaulting to zh_cn, is wrapped in quotes, giving
				// javascript:AOS.setLocale('zh_cn').
				String luanguage = "'" + ShareUtils.getString(getActivity(), "language", "zh_cn") +"'";
				webView.loadUrl("javascript:AOS.setLocale("+luanguage+")");
				
			}
        	
        }  
	}
	
	private void showRefershBtn(){
		refershView.setVisibility(View.VISIBLE);
	}
	
	
	//监听webViewChromeClient
	private class MyWebChromeClient extends WebChromeClient{
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				startActivityForResult(selectPhoto(0), FILECHOOSER_RESULTCODE);
			}
		}

		/**
		 * The capture argument is ignored; all three overloads end in the two-argument one.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, "");
		}
		
		//监听JS接口弹框
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
		
		@RequiresApi(api = 21)
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// 5.0及以上
			uploadMessageAboveL = filePathCallback;

			String[] acceptTypes = fileChooserParams.getAcceptTypes();
			if (acceptTypes != null && acceptTypes.length > 0) {
				String type = acceptTypes[0];
				if ("video/*".equals(type)) {
					// This request goes through the activity rather than the fragment;
					// onActivityResult below reads its "video" extra when requestCode is 3047.
					getActivity().startActivityForResult(new Intent(getActivity(), SelectVideoActivity.class), 3047);
				} else if (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
					// Select mode 1 is passed for multiple files and 0 for one; both use request
					// code 3099.
					startActivityForResult(selectPhoto(1), 3099);
				} else {
					startActivityForResult(selectPhoto(0), 3099);
				}
			}

			return true;
		}
		
		
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (Build.VERSION.SDK_INT < 23) {
				// Below API 23 a title containing 404, 500 or Error counts as a failure; from 23
				// onward only "Error" or "error" does, and either case swaps the page for the
				// retry button.
				if (title.contains("404") || title.contains("500") || title.contains("Error")) {
					view.setVisibility(View.GONE);
					showRefershBtn();
				}
			} else {
				if (title.contains("Error") ||title.contains("error")) {
					view.setVisibility(View.GONE);
					showRefershBtn();
				}
			}
		}
	}
	
	/**
	 * 选择图片
	 */
	protected Intent selectPhoto(int selectedMode){
		boolean showCamera = true;
		Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
		// Extras read by MultiImageSelectorActivity: show a camera option and the single or
		// multiple select mode.
		intent.putExtra("show_camera", showCamera);
		// select mode
		intent.putExtra("select_count_mode", selectedMode);
		return intent;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On cancel or failure, any pending callback gets null, so the page's file input can be
		// used again, and both are cleared.
		if (resultCode != Activity.RESULT_OK) {
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
			}
			if (uploadMessageAboveL != null) {
				uploadMessageAboveL.onReceiveValue(null);
			}
			mUploadMessage = null;
			uploadMessageAboveL = null;
			return;
		}
		// With no pending callback there is nobody to answer, so the result is dropped.
		if (mUploadMessage == null && uploadMessageAboveL == null) {
			return;
		}
		if (requestCode == 3047) {
			String videoPath = data.getStringExtra("video");
			mSelectPaths = new ArrayList<String>();
			mSelectPaths.add(videoPath);
		} else {
			// The image picker returns its paths under "select_result".
			mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
		}
		
		if (mSelectPaths == null || mSelectPaths.size() == 0) {
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(null);
			}
			if (uploadMessageAboveL != null) {
				uploadMessageAboveL.onReceiveValue(null);
			}
			mUploadMessage = null;
			uploadMessageAboveL = null;
			return;
		}
		// The array has one slot per path; an empty path leaves its slot null, so ["a.jpg", ""]
		// gives [Uri of a.jpg, null].
		Uri[] uris = new Uri[mSelectPaths.size()];
		for (int i = 0; i < mSelectPaths.size(); i++) {
			if(!TextUtils.isEmpty(mSelectPaths.get(i))){
				uris[i] = getUri(mSelectPaths.get(i));
			}
		}
		// The newer callback takes every Uri; the older one receives only the first.
		if(uploadMessageAboveL != null){
				onActivityResultAboveL(uris);
		}else if(mUploadMessage != null){
			mUploadMessage.onReceiveValue(uris[0]);
			mUploadMessage = null;
		}
		
		
	}
	
	private Uri getUri(String url) {
		File tempFile = new File(url);
		Uri uri = null;
		if (Build.VERSION.SDK_INT >= 24) {
			try {
				uri = android.support.v4.content.FileProvider.getUriForFile(getActivity(), getActivity().getPackageName()+".fileprovider", tempFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			uri = Uri.fromFile(tempFile);
		}
		
		return uri;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(Uri[] uris) {
		uploadMessageAboveL.onReceiveValue(uris);
        uploadMessageAboveL = null;
	}

	
	/**
	 * 通过Uri获取真实路径
	 * @param context
	 * @param contentUri
	 * @return
	 */
	public static String getRealPathFromUri(Context context, Uri contentUri) {
	    Cursor cursor = null;
	    try {
	        String[] proj = {MediaStore.Images.Media.DATA};
	        // Reads the DATA column of the first row; the finally block closes the cursor even
	        // when the column lookup throws.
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
	
	//下载监听
	private class MyWebViewDownLoadListener implements DownloadListener {  
      
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype, long contentLength) {  
            // Downloads are not handled in the WebView; the URL goes to an ACTION_VIEW intent.
            Uri uri = Uri.parse(url);  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            startActivity(intent);
        }  
    }  

	public void back() {
			 // Does the same as tapping the back arrow: the page decides how to go back.
			 webView.loadUrl("javascript:AOS.goBack()");
										
	}
	  
	 //销毁Webview 
	@Override
	public void onDestroy(){
	   super.onDestroy();
	   //释放
	   if (webView != null) {
	        // The WebView is detached from its parent and cleared before destroy, and the field is
	        // nulled so later calls do not reach it.
	        webView.removeAllViews();
	        ((ViewGroup) webView.getParent()).removeView(webView);
	        webView.setTag(null);
	        webView.clearHistory();

	        webView.destroy();
	        webView = null;
		}
    } 
}
