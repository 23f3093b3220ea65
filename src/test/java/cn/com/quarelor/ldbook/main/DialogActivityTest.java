/*
 * Checks that the DIALOG intent action resolves to DialogActivity through the manifest, that the
 * activity shows the kicked message in a dialog, and that pressing its button wipes the stored
 * login. After the tap the login preferences lose uid and hold isKick as true, MyApp reports a
 * logout, and LoginActivity is started. Login runs first so there is stored state to clear.
 */
package cn.com.quarelor.ldbook.main;

import cn.com.quarelor.ldbook.*;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.quarelor.spbook.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Kicked by the server: the DIALOG action's screen clears the login and returns to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Test
    public void kickedNoticeClearsTheLoginAndOpensLogin() throws Exception {
        TestSupport.login();
        Intent kick = new Intent("cn.com.quarelor.ldbook.action.DIALOG");
        // Resolution goes through the package manager's intent filters, so this fails if the
        // manifest stops declaring the action for DialogActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(kick, 0);
        assertEquals(DialogActivity.class.getName(), target.activityInfo.name);

        DialogActivity a = Robolectric.buildActivity(DialogActivity.class, kick).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.kicked),
                ((TextView) dialog.findViewById(cn.com.quarelor.word.R.id.message)).getText().toString());
        dialog.findViewById(cn.com.quarelor.word.R.id.button1).performClick();

        SharedPreferences prefs = a.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        assertFalse(prefs.contains("uid"));
        assertTrue(prefs.getBoolean("isKick", false));
        assertTrue(MyApp.getInstance().isLoginOut());
        assertNotNull(TestSupport.waitForStarted(LoginActivity.class, 2000));
    }
}
