package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the support library's ContextCompat (not the real library): the served
 * support-v4 19.1.0 predates runtime permissions and getColor, so this class (which takes the
 * jar's place) holds the members the code and the jar call, handed on to the platform.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static boolean startActivities(Context context, Intent[] intents, Bundle options) {
        context.startActivities(intents, options);
        return true;
    }
}
