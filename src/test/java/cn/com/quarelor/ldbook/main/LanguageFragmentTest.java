/*
 * Opens the language screen from the Me tab's right-hand button, hosts it in a
 * FragmentHostActivity built from the captured intent, and taps the traditional Chinese option. It
 * checks that the choice is stored under "language", that the main screen's earlier tab fragment
 * is gone or being rebuilt, and that the host finishes once 600 ms of main looper time have
 * passed. A newly built MainTabActivity must then show its tab text in the new language.
 */
package cn.com.quarelor.ldbook.main;

import cn.com.quarelor.ldbook.*;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.com.quarelor.ldbook.util.ShareUtils;
import cn.com.quarelor.spbook.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Switching the language from the "Me" tab saves it and rebuilds the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageFragmentTest {

    @Test
    public void choosingTraditionalChineseSavesItAndRebuildsTheMainScreen() throws Exception {
        MainTabActivity main = (MainTabActivity) TestSupport.login();
        main.findViewById(R.id.tab_me).performClick();
        // A condition that is never true makes this a fixed 100 ms pause for the tab switch.
        TestSupport.waitFor(() -> false, 100);
        android.support.v4.app.Fragment before = main.getSupportFragmentManager().findFragmentByTag("tab0");
        main.findViewById(R.id.btn_right).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertNotNull(open);

        Activity host = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        host.findViewById(R.id.china_f).performClick();
        assertEquals("zh_tw", ShareUtils.getString(host, "language", "zh_cn"));
        TestSupport.waitFor(() -> false, 200);
        // Accepts any of three outcomes of the rebuild: the old fragment detached, the activity
        // changing configuration, or the activity already destroyed.
        assertTrue(!before.isAdded() || main.isChangingConfigurations() || main.isDestroyed());

        // Advances the main looper's clock so a delayed finish of the host can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(host.isFinishing());
        // the main screen built again shows its texts in traditional characters
        MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        assertEquals("動態", ((TextView) again.findViewById(R.id.tab_dynamic)).getText().toString());
    }
}
