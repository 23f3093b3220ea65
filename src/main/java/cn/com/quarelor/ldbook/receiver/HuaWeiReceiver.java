/*
 * Handles push callbacks from the Huawei push service. When a non-empty token arrives, it saves
 * the token and a client type of "1" to the login preferences. It then sends the token with the
 * current user id to the server through PushSDK. When a push message arrives, its text is read as
 * a number and set as the launcher badge count. The remaining callbacks do no work of their own.
 */
package cn.com.quarelor.ldbook.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.push.TruePushManager;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.SendRequest;

import com.huawei.hms.support.api.push.PushReceiver;

import me.leolin.shortcutbadger.ShortcutBadger;

public class HuaWeiReceiver extends PushReceiver {


    public void showPushMessage(int errCode, String msg) {

    };

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // 打印出Token
        Logger.w("huawei-pusher   onToken : " + token);
        // The token is stored on TruePushManager before the empty check, so an empty token also
        // replaces the previous one there.
        TruePushManager.mToken = token;
        if(!TextUtils.isEmpty(token)){
            String uid = MyApp.getInstance().getAccount().getUserid();
            SharedPreferences loginshare = MyApp.getInstance().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = loginshare.edit();
            editor.putString("client_id", token);
            // The same device type value 1 is passed to SetAndoridDeviceType below, so the stored
            // client_type matches what the server receives.
            editor.putString("client_type","1");
            editor.commit();
            PushSDK.getInstance().sendData(context,SendRequest.SetAndoridDeviceType(uid, token, 1));
        }


    }

    @Override
    public boolean onPushMsg(Context context, byte[] msgBytes, Bundle extras) {
        try {
            // 从byte[]获取数字
            String contents = "收到一条Push消息： " + new String(msgBytes, "UTF-8");
            String content=new String(msgBytes, "UTF-8");
            Logger.w(contents);
            // The payload must be plain decimal text; for example "5" sets the badge to 5. Any
            // other text throws NumberFormatException, which the catch below swallows, and the
            // badge stays as it was.
            ShortcutBadger.applyCount(context,Integer.valueOf(content));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false on every path, including after a failed parse.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        try {
            String contents = "The current push status： " + (pushState ? "Connected" : "Disconnected");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
