/*
 * Hosts a CordovaWebView that loads a form page from the intent's url extra, and serves as the
 * CordovaInterface for plugins running inside it. The page calls back through this activity,
 * registered as the JavaScript global "AOS". It can read stored login values and the item id, and
 * its getValue call ends the activity with the submitted data as the result. The submit button
 * starts that exchange by evaluating a page function whose return value is fed into AOS.getValue.
 * Results of activities started by plugins are routed back to the plugin that requested them.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class CDAActivity extends Activity implements CordovaInterface {

    private CordovaWebView webview;

    private ActionBar actionbar;

    /**
     * Set by startActivityForResult or setActivityResultCallback; only the latest plugin is kept,
     * so overlapping requests deliver their results to the last one.
     */
    protected CordovaPlugin activityResultCallback = null;

    /**
     * Cached pool handed to plugins through getThreadPool for background work.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    
    private CheckBox smsCheck;
    
    /**
     * Copied from the launching intent's "itemId" extra and read by the page through
     * AOS.getItemId; null when the extra is absent.
     */
    private String itemId;

    public static final String FLAG = "flag";
    public static final String URL = "url";
    public static final String TITLE = "title";
    
    /**
     * Names of boolean extras read from the launching intent to choose SMS checkbox visibility and
     * the submit function.
     */
    public static final String FLAG_SMS = "SMS";
    public static final String FLAG_SCHEDULE = "SCHEDULE";
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_cda_layout);

        String flag = getIntent().getStringExtra(FLAG);
        final String url = getIntent().getStringExtra(URL);
        
        // Without a url nothing else is set up, so webview and smsCheck stay null and the activity
        // finishes at once.
        if(TextUtils.isEmpty(url)) {
        	Toast.makeText(this, getString(R.string.oa_url_empty), Toast.LENGTH_SHORT).show();
        	finish();
        } else {
        	itemId = getIntent().getStringExtra("itemId");
        	final String title = getIntent().getStringExtra(TITLE);

        	actionbar = (ActionBar) findViewById(R.id.actionBar);
        	actionbar.setHomeAction(new ActionBar.Action() {

        		@Override
        		public void performAction(View view) {
        			finish();
        			// Reverse slide animation applied as the activity closes.
        			overridePendingTransition(R.anim.oa_push_right_in, R.anim.oa_push_right_out);
        		}

        		@Override
        		public int getDrawable() {
        			return R.drawable.back;
        		}

        		@Override
        		public String getTitle() {
        			return null;
        		}

        		@Override
        		public String getTitleMsg() {
        			return title;
        		}
        	});
        	actionbar.addRightAction(new ActionBar.Action() {

        		@Override
        		public void performAction(View view) {
        			// FLAG_SCHEDULE pages expose getValue(), others cdv_getvalues(); either return
        			// value is passed into AOS.getValue, which sets the result and finishes.
        			if(getIntent().getExtras().getBoolean(FLAG_SCHEDULE)) {
        				webview.loadUrl("javascript:window.AOS.getValue(getValue())");
        			} else {
        				webview.loadUrl("javascript:window.AOS.getValue(cdv_getvalues())");
        			}
        		}

        		@Override
        		public int getDrawable() {
        			return R.drawable.word_btn_submit;
        		}

        		@Override
        		public String getTitle() {
        			return null;
        		}

        		@Override
        		public String getTitleMsg() {
        			return null;
        		}
        	});

        	smsCheck = (CheckBox)findViewById(R.id.check_sms);
        	// getBoolean defaults to false, so the checkbox is hidden unless FLAG_SMS is passed as
        	// true.
        	smsCheck.setVisibility(getIntent().getExtras().getBoolean(FLAG_SMS) ? View.VISIBLE : View.GONE);
        	webview = (CordovaWebView)findViewById(R.id.webview);
        	webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        	// Only flag "1" shows the action bar; any other or missing flag hides it, along with
        	// its back and submit buttons.
        	if("1".equals(flag)) {
        		actionbar.setVisibility(View.VISIBLE);
        		setTitle(title);
        	} else {
        		actionbar.setVisibility(View.GONE);
        	}

        	WebSettings websettings = webview.getSettings();
        	websettings.setBuiltInZoomControls(true);// 加入支持缩放
        	websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        	websettings.setSupportZoom(true); // 支持缩放
        	websettings.setUseWideViewPort(true);// 自适应屏幕
        	websettings.setJavaScriptEnabled(true);

        	// Cordova configuration is loaded before the first loadUrl.
        	Config.init(this);
        	// Exposes this activity as window.AOS; on API 17 and later only methods marked
        	// @JavascriptInterface are callable from the page.
        	webview.addJavascriptInterface(CDAActivity.this, "AOS");
        	webview.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            // Lets the Cordova web view and its plugins release their resources.
            webview.handleDestroy();
        }
    }
    
    @JavascriptInterface
    public String getUserInfo() {
        JSONObject obj = new JSONObject();
        SharedPreferences loginshareprefrence = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
        try {
            obj.put("name", loginshareprefrence.getString("name", ""));
            obj.put("password", loginshareprefrence.getString("password", ""));
            obj.put("userId", loginshareprefrence.getString("userId", ""));
            obj.put("RealName", loginshareprefrence.getString("RealName", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
    
    @JavascriptInterface
    public String getItemId() {
        return itemId;
    }


    @JavascriptInterface
    public void getValue(String valueStr) {
        Intent resultIntent = new Intent();
        // With the SMS box ticked, "#1" is appended, so "abc" becomes "abc#1"; the launcher
        // receives it as the "data" extra with RESULT_OK.
        if (smsCheck.isChecked()) {
            resultIntent.putExtra("data", valueStr + "#1");
        } else {
            resultIntent.putExtra("data", valueStr);
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin is recorded before starting so onActivityResult can hand the result back to
        // it.
        activityResultCallback = command;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 插件发起的 startActivityForResult 的结果交回该插件
        if (activityResultCallback != null) {
            activityResultCallback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return data;
    }

    @Override
    public ExecutorService getThreadPool() {
        return this.threadPool;
    }
}
