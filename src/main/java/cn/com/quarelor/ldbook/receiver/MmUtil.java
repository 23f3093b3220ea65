package cn.com.quarelor.ldbook.receiver;

import android.os.Build;
import android.text.TextUtils;

/**
 * Which phone system the app runs on, to pick the push service: "华为" (EMUI), "sys_miui" (MIUI)
 * or "sys_other"; and the device brand.
 */
public class MmUtil {

    public static String getSystem() {
        if (!TextUtils.isEmpty(property("ro.miui.ui.version.name"))) {
            return "sys_miui";
        }
        if (!TextUtils.isEmpty(property("ro.build.version.emui"))) {
            return "华为";
        }
        return "sys_other";
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    private static String property(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
