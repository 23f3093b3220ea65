/*
 * Only the two actions named here are dispatched, so onReceive never calls onEvent or onPushState,
 * though the real receiver also delivers notification events and push state to them.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Huawei HMS (not the real library): the push receiver base. A REGISTRATION
 * broadcast (extra "device_token", the token's bytes) calls onToken; a RECEIVE broadcast (extra
 * "msg_data") calls onPushMsg.
 */
public class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            byte[] token = intent.getByteArrayExtra("device_token");
            onToken(context, token == null ? "" : new String(token), extras);
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            byte[] msg = intent.getByteArrayExtra("msg_data");
            onPushMsg(context, msg == null ? new byte[0] : msg, extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
