/*
 * Opens the profile editor from the Me tab's header, edits the email and gender, submits, and
 * checks the changed profile arrives in MainRoutes.PROFILES under the logged-in uid. It then puts
 * those two fields back in the store and feeds a picked image file through onActivityResult. The
 * resulting headPhoto path is read over HTTP to check the uploaded bytes come back exactly. The
 * steps depend on order: the header is tapped only after the occupation text appears.
 */
package cn.com.quarelor.ldbook.main;

import cn.com.quarelor.ldbook.*;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.model.PersonInfoModel;
import cn.com.quarelor.spbook.R;
import standin.LoginRoutes;
import standin.MainRoutes;

import java.io.File;
import java.util.ArrayList;

import cn.com.quarelor.oa.tools.Constant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** Editing my profile and its avatar from the "Me" tab's header. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @Test
    public void savesTheEditedProfileOnTheServer() throws Exception {
        MainTabActivity main = (MainTabActivity) TestSupport.login();
        main.findViewById(R.id.tab_me).performClick();
        // The occupation field filling shows the profile request has returned, which the header
        // tap needs.
        assertTrue(TestSupport.waitFor(() -> ((android.widget.TextView) main.findViewById(R.id.occupation)).length() > 0, 5000));
        main.findViewById(R.id.main).performClick();
        Intent open = TestSupport.waitForStarted(PersonalInfoActivity.class, 2000);
        // The editor receives the loaded profile as a serialized "model" extra and shows its email
        // in the form.
        PersonInfoModel model = (PersonInfoModel) open.getSerializableExtra("model");
        assertEquals("zhang@example.com", model.getEmail());

        PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class, open).setup().get();
        assertEquals("zhang@example.com", ((EditText) a.findViewById(R.id.email)).getText().toString());
        ((EditText) a.findViewById(R.id.email)).setText("zhang2@example.com");
        a.findViewById(R.id.famale_rb).performClick();
        a.findViewById(R.id.submit).performClick();

        assertTrue(TestSupport.waitFor(() ->
                "zhang2@example.com".equals(MainRoutes.PROFILES.get(LoginRoutes.UID).optString("email")), 5000));
        // Choosing the famale_rb option is stored as sex "0".
        assertEquals("0", MainRoutes.PROFILES.get(LoginRoutes.UID).optString("sex"));
        // Puts the earlier email and sex back into the route's stored profile.
        MainRoutes.PROFILES.get(LoginRoutes.UID).put("email", "zhang@example.com").put("sex", "1");

        // a picked picture becomes the avatar: the address the profile gives serves it
        File photo = new File(a.getFilesDir(), "face.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getPath());
        // Delivers a picked-image result carrying a one-item path list for a four-byte file, under
        // the activity's EXTRA_RESULT key.
        shadowOf(a).callOnActivityResult(3099, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PersonalInfoActivity.EXTRA_RESULT, picked));
        assertTrue(TestSupport.waitFor(() -> !MainRoutes.PROFILES.get(LoginRoutes.UID).optString("headPhoto").isEmpty(), 5000));
        // The address is the API base with its "/wekids/" segment removed, followed by the stored
        // headPhoto path.
        String shown = Constant.API_URL().replace("/wekids/", "") + MainRoutes.PROFILES.get(LoginRoutes.UID).getString("headPhoto");
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.net.URL(shown).openStream())) {
            byte[] got = new byte[4];
            in.readFully(got);
            assertArrayEquals(new byte[]{1, 2, 3, 4}, got);
            // A read returning -1 shows that nothing follows the four bytes written.
            assertEquals(-1, in.read());
        }
    }
}
