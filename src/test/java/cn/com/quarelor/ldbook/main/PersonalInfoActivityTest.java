package cn.com.quarelor.ldbook.main;

import cn.com.quarelor.ldbook.*;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Editing my profile from the "Me" tab's header. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @Test
    public void savesTheEditedProfileOnTheServer() throws Exception {
        MainTabActivity main = (MainTabActivity) TestSupport.login();
        main.findViewById(R.id.tab_me).performClick();
        assertTrue(TestSupport.waitFor(() -> ((android.widget.TextView) main.findViewById(R.id.occupation)).length() > 0, 5000));
        main.findViewById(R.id.main).performClick();
        Intent open = TestSupport.waitForStarted(PersonalInfoActivity.class, 2000);
        PersonInfoModel model = (PersonInfoModel) open.getSerializableExtra("model");
        assertEquals("zhang@example.com", model.getEmail());

        PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class, open).setup().get();
        assertEquals("zhang@example.com", ((EditText) a.findViewById(R.id.email)).getText().toString());
        ((EditText) a.findViewById(R.id.email)).setText("zhang2@example.com");
        a.findViewById(R.id.famale_rb).performClick();
        a.findViewById(R.id.submit).performClick();

        assertTrue(TestSupport.waitFor(() ->
                "zhang2@example.com".equals(MainRoutes.PROFILES.get(LoginRoutes.UID).optString("email")), 5000));
        assertEquals("0", MainRoutes.PROFILES.get(LoginRoutes.UID).optString("sex"));
        MainRoutes.PROFILES.get(LoginRoutes.UID).put("email", "zhang@example.com").put("sex", "1");
    }
}
