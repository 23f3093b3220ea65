package iknow.android.utils;

import android.content.Context;

/**
 * Stand-in for the iknow BaseUtils library (not the real library): keeps the application context
 * the library's helpers work with.
 */
public class BaseUtils {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
