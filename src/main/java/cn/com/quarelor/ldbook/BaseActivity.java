/*
 * Every screen that extends this class gets its locale from the stored "language" preference
 * before its resources load. While a screen is in the foreground, it finishes itself when a local
 * broadcast reports an action-bar back click. On its first resume after creation, a screen that
 * implements ConfigureTitleBar is handed to ActionBarService along with its action_bar view, and
 * the service reference is released when the screen is destroyed. The class also keeps one
 * reusable progress dialog.
 */
package cn.com.quarelor.ldbook;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.service.ActionBarService;
import cn.com.quarelor.ldbook.util.ConfigurationWrapper;
import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.spbook.R;

import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity {

    /** ActionBar点击返回事件广播 */
    private BroadcastReceiver mBackBtnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseActivity.this.finish();
            // This uses the same slide-right transition as onBackPressed, so both ways of leaving
            // look alike.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    };

    /**
     * This flag makes the title bar attach only once per created instance. onCreate resets it and
     * the first onResume sets it.
     */
    private boolean isConfigure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isConfigure = false;
    }

    /*
     * Activity resume
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 注册广播接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(mBackBtnReceiver,
                new IntentFilter("cn.com.quarelor.im.action_bar_back_click"));

        // The lookup runs in onResume, after onCreate, so a subclass has already had the chance to
        // set its content view.
        if (!isConfigure && (this instanceof ConfigureTitleBar)) {
            isConfigure = true;
            ActionBarService.getInstance().attach((ConfigureTitleBar) this,
                    findViewById(cn.com.quarelor.oa.R.id.action_bar));
        }
    }

    @RequiresApi(api = 17)
    @Override
    protected void attachBaseContext(Context newBase) {
        // For example, a stored "zh_tw" contains "tw" and selects TAIWAN, while a missing value
        // defaults to "zh_cn" and keeps CHINESE. The wrap happens before super.attachBaseContext,
        // so every later resource lookup uses this locale.
        Locale locale=Locale.CHINESE;
        if(ShareUtils.getString(MyApp.getAppContext(),"language","zh_cn").contains("tw")){
            locale= Locale.TAIWAN;
        }
        Context context= ConfigurationWrapper.wrapLocale(newBase,locale);
        super.attachBaseContext(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
         // 取消注册广播接收器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackBtnReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every destroy, including for subclasses that never attached a title bar.
        ActionBarService.getInstance().releaseReference();
    }

    /** progress dialog */
    protected ProgressDialog progressDialog;

    /**
     * The dialog is created once and then reused. If it is already showing, msg is ignored, so
     * call setProgressDialogMsg to change the text of a visible dialog.
     */
    protected void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(msg);
        }
        if (!progressDialog.isShowing()){
            progressDialog.setMessage(msg);
            progressDialog.show();}
    }

    /**
     * Nothing happens before the first show, because the dialog does not exist yet.
     */
    protected void setProgressDialogMsg(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessage(msg);
        }
    }

    protected void setProgressDialogMsg(int resId) {
        if (progressDialog != null) {
            progressDialog.setMessage(getString(resId));
        }
    }

    protected void showProgressDialog(int resId) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(resId));
        }
        if (!progressDialog.isShowing()){
            progressDialog.setMessage(getString(resId));
            progressDialog.show();}
    }

    /**
     * Nothing happens if the dialog was never created or is already hidden.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
