package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi push (not the real library): there is no Xiaomi push service here, so a
 * registration goes nowhere and no token ever comes back.
 */
public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
