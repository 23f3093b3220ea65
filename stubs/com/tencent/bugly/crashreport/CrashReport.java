package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the Bugly crash-report SDK (not the real library): the SDK sends crashes to an
 * outside service, so here initialisation only records the app id and nothing is sent.
 */
public class CrashReport {

    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }
}
