package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the support library's ActivityCompat (not the real library): the served
 * support-v4 19.1.0 predates runtime permissions, so this class (which takes the jar's place)
 * holds the members the code calls, handed on to the platform.
 */
public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
