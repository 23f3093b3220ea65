/*
 * Reads versionCode from the app's own PackageInfo.
 */
package cn.com.quarelor.ldbook.tools;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class UpdateManager {

    /**
     * 当前应用的版本号（versionCode），取不到时为 0
     */
    public static int getVersionCode2(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is a checked exception, so it is caught here and reported as
            // 0.
            return 0;
        }
    }
}
