/*
 * Lets the signed-in user set a gesture key by drawing the same pattern twice on a
 * GestureLockView. The finish listener keeps the first drawing in tempKey and uses hasInput to
 * tell a first drawing from a confirming one. Once both drawings match and have at least four
 * characters, the key is cached, saved per user through GestureLockInfo and sent to the server by
 * saveShoushiPath, and then the screen closes. The back button instead clears the live flag and
 * posts a SettingEvent before closing.
 */
package cn.com.quarelor.ldbook.gesturelogin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.SettingEvent;
import cn.com.quarelor.ldbook.gesturelogin.utils.CacheUtils;
import cn.com.quarelor.ldbook.gesturelogin.utils.MyConst;
import cn.com.quarelor.ldbook.model.GestureLockInfo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.spbook.R;

import com.am.gesturelocklib.widget.GestureLockView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;

/**
 * 设置手势密钥
 */
public class SetGesPwdActivity extends Activity {


    private AsyncHttpClient httpClient;
    private GestureLockView mGlvSet;
    private TextView mTvTip;
    /**
     * 上个手势密钥
     */
    private String tempKey = null;

    /**
     * False while waiting for the first drawing and true while waiting for the confirming one; it
     * is reset after every confirming attempt and after a first drawing that is too short.
     */
    private boolean hasInput = false;

    ImageView btn_left;
    private ImageView mic_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ges_pwd);
        httpClient = MyApp.getInstance().getHttpClient();
        initView();
        initGesLock();
    }

    private void initView() {
        mTvTip = ((TextView) findViewById(R.id.mTvTip));
        mGlvSet = (GestureLockView) findViewById(R.id.mGlvSet);
        btn_left = (ImageView) findViewById(cn.com.quarelor.word.R.id.btn_left);
        mic_image = (ImageView) findViewById(R.id.mic_image);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back press stores isOpengesture as true in LOGIN_PREFERENCE and marks the
                // gesture lock as not live in CacheUtils, then posts SettingEvent; the edit is
                // committed synchronously before finish.
                SharedPreferences userInfo = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
                SharedPreferences.Editor sharedata = userInfo.edit();
                sharedata.putBoolean("isOpengesture", true);
                CacheUtils.setBoolean(getApplicationContext(), MyConst.GESTRUE_IS_LIVE, false);
                EventBus.getDefault().post(new SettingEvent());
                sharedata.commit();
                finish();
            }
        });

        // With no account icon, AvatarUtil's local login icon is shown; otherwise the icon value
        // is passed to AvatarUtil to display.
        if(TextUtils.isEmpty(MyApp.getInstance().getAccount().getIcon())){
            AvatarUtil.displayLoginLocalIcon(mic_image);
        }else {
            AvatarUtil.displayLoginIcon(MyApp.getInstance().getAccount().getIcon(),mic_image);
        }

    }

    private void initGesLock() {
        mGlvSet.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
            @Override
            public void OnGestureFinish(boolean success, String gestureCode) {
                if (!hasInput) {
                    tempKey = gestureCode;
                    hasInput = true;
                    mGlvSet.setUpDiyColor(true);
                    // A first drawing shorter than four characters is dropped by resetting
                    // hasInput, so the next drawing is again treated as the first one.
                    if(tempKey.length()<4){
                        mTvTip.setText("手势密码最少要连线四个点");
                        hasInput = false;
                    }else{
                        mTvTip.setText("请再次绘制手势");
                    }
                }else{
                    // A confirming drawing must equal tempKey exactly. On a match, the current
                    // time, the key and the live flag are cached first. The per-user record is
                    // then updated if one exists for the user id, or inserted if not.
                    if (tempKey.equals(gestureCode)) {
                        if(tempKey.length()<4){
                            mTvTip.setText("手势密码最少要连线四个点");
                            return;
                        }
                        mGlvSet.setUpDiyColor(true);
                        CacheUtils.setString(SetGesPwdActivity.this, MyConst.NOW_TIME, DateUtil.msgCurrentTime());
                        CacheUtils.setString(SetGesPwdActivity.this, MyConst.GESTRUE_PWD_KEY, gestureCode);
                        CacheUtils.setBoolean(SetGesPwdActivity.this, MyConst.GESTRUE_IS_LIVE, true);
                        String userId = MyApp.getInstance().getAccount().getUserid();
                        if (GestureLockInfo.Doesitexist(userId)) {
                            GestureLockInfo.updatePassword(userId, gestureCode);
                        } else {
                            GestureLockInfo.insert(userId, gestureCode);
                        }
                        // The server call is asynchronous and its handlers only log, so the toast
                        // and finish run without waiting for the result.
                        saveShoushiPath(gestureCode);
                        Toast.makeText(SetGesPwdActivity.this, "设置手势成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // On a mismatch the first drawing is cleared and hasInput falls back to
                        // false below, so the user must draw both patterns again.
                        mGlvSet.setUpDiyColor(false);
                        mTvTip.setText("与首次绘制不一致，请再次绘制");
                        tempKey = "";
                    }
                    hasInput = false;
                }
            }
        });

    }


    /**
     * Puts the user id and the gesture code into the two %s slots of the
     * settings_saveShoushiPath.do URL with String.format and sends them as query parameters; the
     * response body is only logged.
     */
    private void saveShoushiPath(String code) {
        String url = Constant.FUNCTION_URL() + "settings_saveShoushiPath.do?userId=%s&shoushiPath=%s";
        httpClient.get( SetGesPwdActivity.this,String.format(url, MyApp.getInstance().getAccount().getUserid(), code), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.w("手势解锁成功========" + new String(bytes));
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // 网络错误时可能没有响应内容
                Logger.w("手势解锁失败========" + (bytes != null ? new String(bytes) : ""));
            }
        });

    }


}
