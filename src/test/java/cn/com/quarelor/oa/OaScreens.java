package cn.com.quarelor.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.Robolectric;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.tools.FragmentUtil;

/** Opens OA screens the way the app hops between them (FragmentUtil into the host screen). */
final class OaScreens {

    private OaScreens() {
    }

    /** Opens the fragment from the given screen and gives the host screen it starts. */
    static FragmentHostActivity open(Activity from, Class<?> fragment, Bundle args) {
        FragmentUtil.navigateToInNewActivity(from, fragment, args);
        return next();
    }

    /** The host screen the last hop started. */
    static FragmentHostActivity next() {
        Intent intent = TestSupport.waitForStarted(FragmentHostActivity.class, 5000);
        if (intent == null) {
            throw new AssertionError("no OA screen was opened");
        }
        return Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
    }

    static Bundle title(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        return args;
    }

    /** Taps the host's action bar item that shows the given drawable. */
    static void tapAction(Activity host, int drawable) {
        tapAction(host.findViewById(R.id.actionBar), drawable);
    }

    /** Taps the host's action bar item that shows the given title. */
    static void tapAction(Activity host, String title) {
        tapAction(host.findViewById(R.id.actionBar), title);
    }

    /** Taps the action bar item that shows the given drawable (Integer) or title (String). */
    private static void tapAction(android.view.View v, Object shown) {
        Object tag = v.getTag();
        if (tag instanceof cn.com.quarelor.oa.widgets.ActionBar.Action && (shown.equals(((cn.com.quarelor.oa.widgets.ActionBar.Action) tag).getDrawable())
                || shown.equals(((cn.com.quarelor.oa.widgets.ActionBar.Action) tag).getTitle()))) {
            v.performClick();
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                tapAction(((android.view.ViewGroup) v).getChildAt(i), shown);
            }
        }
    }
}
