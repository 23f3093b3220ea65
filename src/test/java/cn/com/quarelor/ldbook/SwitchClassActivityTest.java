package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.widget.Spinner;

import cn.com.quarelor.ldbook.model.DataModel;
import cn.com.quarelor.spbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ContactRoutes;
import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: a teacher switches the default school, term and class; the server stores the class. */
@RunWith(RobolectricTestRunner.class)
public class SwitchClassActivityTest {

    @Test
    public void choosesSchoolTermAndClassAndSavesIt() throws Exception {
        TestSupport.login();
        ContactRoutes.DEFAULT_CLASS.put(LoginRoutes.UID, "c3");
        SwitchClassActivity a = Robolectric.buildActivity(SwitchClassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SwitchClassActivity.class)).setup().get();
        final Spinner school = (Spinner) a.findViewById(R.id.schoolSpinner);
        final Spinner term = (Spinner) a.findViewById(R.id.semesterSpinner);
        final Spinner grade = (Spinner) a.findViewById(R.id.gradesSpinner);
        // the current default (实验小学 / 2024学年下学期 / 一年级(1)班 c3) is preselected
        assertTrue(TestSupport.waitFor(() -> grade.getCount() == 1 && "c3".equals(id(grade)), 15000));
        assertEquals("s1", id(school));
        assertEquals("t2", id(term));

        term.setSelection(0);
        assertTrue(TestSupport.waitFor(() -> grade.getCount() == 2, 15000));
        // let the term's class list settle (the reload preselects its default) before picking
        TestSupport.waitFor(() -> false, 500);
        grade.setSelection(1);
        TestSupport.waitFor(() -> false, 300);
        assertEquals("c2", id(grade));
        a.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        assertTrue(TestSupport.waitFor(a::isFinishing, 15000));
        assertEquals("c2", ContactRoutes.DEFAULT_CLASS.get(LoginRoutes.UID));
        assertEquals("c2", MyApp.getInstance().getAccount().getClassId());
    }

    private static String id(Spinner s) {
        Object o = s.getSelectedItem();
        return o == null ? null : ((DataModel) o).getId();
    }
}
