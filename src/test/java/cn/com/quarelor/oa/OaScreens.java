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
}
