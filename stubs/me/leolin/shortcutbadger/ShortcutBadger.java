package me.leolin.shortcutbadger;

import android.content.Context;

/**
 * Stand-in for the ShortcutBadger library (not the real library): there is no launcher on this
 * host to draw an icon badge on, so setting or clearing the count does nothing and succeeds.
 */
public final class ShortcutBadger {

    private ShortcutBadger() {
    }

    public static boolean applyCount(Context context, int badgeCount) {
        return true;
    }

    public static boolean applyCount(Context context, int badgeCount, String notificationText) {
        return applyCount(context, badgeCount);
    }

    public static boolean ClearBadger(Context context) {
        return applyCount(context, 0);
    }
}
