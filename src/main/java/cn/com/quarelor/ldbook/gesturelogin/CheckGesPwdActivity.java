/*
 * Checks a drawn gesture against a stored key before the user can enter MainTabActivity. onCreate
 * prepares a shared HTTP client, then initView binds the views and shows the avatar. On first
 * launch or after a version upgrade, initView also clears department preferences, IM caches, the
 * stored version_id and this account's ContactVersionModel rows. initGesLock then loads the key
 * into the GestureLockView. A correct gesture fires a background login request, records the unlock
 * and opens the main tabs, while five wrong gestures block input and reveal password_again.
 * Clicking password_again wipes the session and returns to LoginActivity.
 */
package cn.com.quarelor.ldbook.gesturelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.FinishMainTabEvent;
import cn.com.quarelor.ldbook.event.SettingEvent;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.GestureLockInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.UpdateManager;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Delete;
import com.am.gesturelocklib.widget.GestureLockView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class CheckGesPwdActivity extends Activity implements View.OnClickListener {

    private static final int PREPARE_VPN_SERVICE = 0;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Key in "LOGIN_PREFERENCE" for the versionCode last seen by isUpdated; -1 means none has been
     * stored yet.
     */
    private static final String lastVersion_key = "lastVersion";
    private TextView mTvTip;
    private ImageView mic_image;
    private GestureLockView mGlvSet;
    /**
     * Remaining attempts: it starts at 5 and drops by one per wrong gesture, and at 0 the gesture
     * view stops taking touches.
     */
    private int fail_num = 5;
    private LinearLayout password_again;
    /**
     * Shared client used only by login.
     */
    private AsyncHttpClient httpClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_ges_pwd);
        httpClient = new AsyncHttpClient();
        // The timeout is in milliseconds: 15 * 1000 = 15000, which is 15 seconds.
        httpClient.setTimeout(15 * 1000);


        // initView must run first because initGesLock uses mGlvSet, which initView binds.
        initView();
        initGesLock();
    }

    private void initView() {
        mTvTip = (TextView) findViewById(R.id.mTvTip);
        // Any non-null "set_lock" extra, whatever its value, shows this tip in blue.
        if (getIntent().getStringExtra("set_lock") != null) {
            mTvTip.setVisibility(View.VISIBLE);
            mTvTip.setTextColor(getResources().getColor(R.color.blue_color));
            mTvTip.setText("手势密码设置成功，请解锁进入示例应用");
        }
        mic_image = (ImageView) findViewById(R.id.mic_image);
        mGlvSet = (GestureLockView) findViewById(R.id.mGlvSet);
        password_again = (LinearLayout) findViewById(R.id.password_again);
        password_again.setOnClickListener(this);
        // A null or empty icon falls back to the local default avatar.
        if(TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())){
            AvatarUtil.displayLoginLocalIcon(mic_image);
        }else{
            AvatarUtil.displayLoginIcon(MyApp.getInstance().getAccount().getIcon(), mic_image);
        }


        // isUpdated also stores the current version, so this cleanup runs once per first launch or
        // upgrade.
        if (isUpdated()){
            // All cleanup steps share one try block, so an exception in one step silently skips
            // every step after it.
            try {
                SharedPreferences num_Dept = getSharedPreferences("data_dept",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor ett = num_Dept.edit();
                // clear() followed by commit() wipes every entry in "data_dept".
                ett.clear().commit();

                IMCache.getInstance().clearPersons();
                IMCache.getInstance().clearContactsCache();
                IMCache.getInstance().clearAll();
                IMCache.getInstance().clearRequest();

                SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = loginshare.edit();
                editor.remove("version_id");
                editor.commit();


                // Deletes only the rows whose vcid and vid match the current account's cid and
                // vid.
                new Delete().from(ContactVersionModel.class).where("vcid=? and vid=?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).execute();
            } catch (Exception e) {
            }
        }
    }

    private void initGesLock() {
        // A per-user pass from GestureLockInfo takes priority over the cached key.
        String pass = GestureLockInfo.getPass(MyApp.getInstance().getAccount().getUserid());
        if (TextUtils.isEmpty(pass)) {
            // When no per-user pass exists, pass is reused as the cache key name, and the cached
            // value becomes the gesture key, defaulting to the literal "no".
            pass = MyConst.GESTRUE_PWD_KEY;
            mGlvSet.setKey(CacheUtils.getString(this, pass, "no"));
        } else {
            mGlvSet.setKey(pass);
        }
        // 绘制完成监听
        mGlvSet.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

            @Override
            public void OnGestureFinish(boolean success, String gestureCode) {

                // GestureLockView decides success by comparing the drawn gesture with the key set
                // above.
                if (success) {
                    try {
                        // login is asynchronous, so navigation below does not wait for its
                        // response; exceptions here are only printed.
                        login("1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fail_num = 0; // 输入密码正确后将失败次数置0
                    // Records the unlock time under MyConst.NOW_TIME and marks that a gesture was
                    // entered.
                    CacheUtils.setString(CheckGesPwdActivity.this, MyConst.NOW_TIME, DateUtil.msgCurrentTime());
                    Toast.makeText(CheckGesPwdActivity.this, "验证成功", Toast.LENGTH_SHORT)
                            .show();
                    CacheUtils.setBoolean(CheckGesPwdActivity.this, MyConst.GESTRUE_HAS_INPUT_PWD, true);

                    Intent intent = new Intent(CheckGesPwdActivity.this, MainTabActivity.class);
                    // imgPath is forwarded from the incoming intent, and loginvpn is always "1".
                    intent.putExtra("imgPath",getIntent().getStringExtra("imgPath"));
                    intent.putExtra("loginvpn","1");
                    startActivity(intent);
                    finish();
                } else {//失败的话,将失败次数减小
                    // Trace: the first miss takes fail_num from 5 to 4 and shows "4 remaining";
                    // the fifth miss reaches 0.
                    fail_num = fail_num - 1;
                    //失败次数用完，显示使用密码解锁入口并屏蔽手势输入
                    if (fail_num == 0) {
                        // At zero, the password entry appears and gesture input is shut off.
                        password_again.setVisibility(View.VISIBLE);

                        mGlvSet.setClickable(false);
                        // Returning true consumes every touch before the view's own touch handling
                        // runs, so no further gesture can be drawn.
                        mGlvSet.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });


                    }
                    mTvTip.setVisibility(View.VISIBLE);
                    mTvTip.setTextColor(getResources().getColor(R.color.red));
                    // Input is blocked once fail_num hits 0, so it never goes lower, and one of
                    // these two branches always sets the tip.
                    if (fail_num > 0) {
                        mTvTip.setText("手势密码输入错误，您还可以输入" + String.valueOf(fail_num) + "次");
                    } else if (fail_num == 0) {
                        mTvTip.setText("手势密码不可用，请点击使用密码解锁");
                    }

                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back keeps the user from skipping the check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.password_again:
                // Logs out of push, then marks the user as quit, clears rememberFlag and removes
                // the stored session fields.
                PushSDK.getInstance().logout(this);
                SharedPreferences loginshare = getSharedPreferences(
                        "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = loginshare.edit();
                editor.putBoolean("hasquitlog", true);//退出登录
                editor.putBoolean("rememberFlag", false);
                editor.remove("uid");
                editor.remove("urealname");
                editor.remove("csid");
                editor.remove("version_id");
                editor.commit();
                MyApp.getInstance().setLoginOut(true);
                IMCache.getInstance().clearPersons();
                IMCache.getInstance().clearContactsCache();
                DraftCache.getInstance().clearDraftCache();
                // Marks the gesture lock as no longer live, then notifies SettingEvent
                // subscribers.
                CacheUtils.setBoolean(CheckGesPwdActivity.this,
                        MyConst.GESTRUE_IS_LIVE, false);
                EventBus.getDefault().post(new SettingEvent());

                IMCache.getInstance().clearAll();
                IMCache.getInstance().clearRequest();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // FinishMainTabEvent is posted after LoginActivity starts and this screen
                // finishes.
                finish();
                EventBus.getDefault().post(new FinishMainTabEvent());

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 判断是否第一次启动或版本有升级
     */
    private boolean isUpdated(){
        // Returns true only when no version is stored (-1) or the installed versionCode is higher;
        // an equal or lower version returns false and writes nothing.
        boolean update=false;//第一次启动或版本升级时为true
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            int currentVersion = pInfo.versionCode;//得到版本序号
            // Trace: stored 12 with installed 13 gives true and stores 13, so the next call sees
            // 12 < 13 no longer and returns false.
            int lastVersion = getSharedPreferences("LOGIN_PREFERENCE",Context.MODE_PRIVATE).getInt(lastVersion_key, -1);
            if(lastVersion==-1){//第一次启动app
                update=true;
                setCurrentVersion();
            }else if(lastVersion!=-1&&currentVersion>lastVersion){
                update=true;
                setCurrentVersion();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return update;
    }

    /**
     * 设置新lastVersion
     */
    private void setCurrentVersion() {
        try {
            // Reads versionCode again instead of taking it from the caller.
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            int currentVersion = pInfo.versionCode;//得到版本序号
            SharedPreferences preferences=getSharedPreferences("LOGIN_PREFERENCE",Context.MODE_PRIVATE);
            // commit writes synchronously, so the next isUpdated call already sees the new value.
            preferences.edit().putInt(lastVersion_key, currentVersion).commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

    }
    /**
     * Sends a GET login with the saved loginname and lastpass from "LOGIN_PREFERENCE", the given
     * cid, and device details.
     */
    public void login(String cid)throws Exception{

        // jiagu only logs the outcome; neither success nor failure changes any state.
        JsonHttpResponseHandler jiagu = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                Logger.w("==login_activity WEB_Server onSuccess == " + response.toString());
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.w("==login_activity WEB_Server onFailure == " + throwable.toString());
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.w("==login_activity WEB_Server onFailure == " + throwable.toString());
            }
        };
        SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE",Context.MODE_PRIVATE);
        // The base URL is joined into the format string before formatting; only the password
        // passes through Uri.encode.
        String uu = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlogin?username=%s&password=%s&cid=%s",loginshare.getString("loginname", ""), Uri.encode(loginshare.getString("lastpass", "")) ,cid);
        // An empty base URL shows a toast and sends no request, even though uu was already built.
        if (!TextUtils.isEmpty(MyApp.getInstance().getHttpBaseUrl())) {

            try {
                String androidVersion = Build.VERSION.RELEASE;
                String androidModel = Build.MODEL;

                // Any exception while reading device info falls back to fixed phoneType and
                // sysVersion values, with the current time in milliseconds as deviceId.
                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                String DEVICE_ID = tm.getDeviceId();
                uu += "&terminalType=android&phoneType=" + androidModel.trim() + "&sysVersion=" + androidVersion.trim() + "&deviceId=" + DEVICE_ID + "&appVersion=" + UpdateManager.getVersionCode2(this);
            } catch (Exception e) {
                uu += "&terminalType=android&phoneType=HuaWeiMate9&sysVersion=7&deviceId=" + System.currentTimeMillis() + "&appVersion=" + UpdateManager.getVersionCode2(this);
                e.printStackTrace();
            }
            Logger.w("==login_activity WEB_Server url : " + uu);
            // The request is asynchronous and tied to this activity as its context.
            httpClient.get(this, uu, jiagu);
        } else {
            ToastUtil.showMessage(this, R.string.no_http_adress_tip);
        }
    }
}
