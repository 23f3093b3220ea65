/*
 * Tests the screen where a logged-in teacher picks a school, a term and a class from three chained
 * spinners and saves the class. Each test seeds c3 as the user's default class on the server and
 * waits for the spinners to load with it preselected. It then changes one spinner and calls
 * settle() until the dependent lists stop reloading. Finally it taps the right-hand title button;
 * the chosen class must then appear both in the server's record and in the app's account.
 */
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
        // This is set after login and before the activity opens, so the screen's first load finds
        // c3 as the default.
        ContactRoutes.DEFAULT_CLASS.put(LoginRoutes.UID, "c3");
        SwitchClassActivity a = Robolectric.buildActivity(SwitchClassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SwitchClassActivity.class)).setup().get();
        final Spinner school = (Spinner) a.findViewById(R.id.schoolSpinner);
        final Spinner term = (Spinner) a.findViewById(R.id.semesterSpinner);
        final Spinner grade = (Spinner) a.findViewById(R.id.gradesSpinner);
        // the current default (实验小学 / 2024学年下学期 / 一年级(1)班 c3) is preselected
        assertTrue(TestSupport.waitFor(() -> grade.getCount() == 1 && "c3".equals(id(grade)), 15000));
        // Exactly one class with c3 selected means the school, term and class chain has finished
        // its first load. School and term then hold their preselected s1 and t2.
        settle();
        assertEquals("s1", id(school));
        assertEquals("t2", id(term));

        // Picking the first term reloads the class list, which then holds two classes; the second
        // of them is c2.
        term.setSelection(0);
        assertTrue(TestSupport.waitFor(() -> grade.getCount() == 2, 15000));
        settle();
        grade.setSelection(1);
        settle();
        assertEquals("c2", id(grade));
        a.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        assertTrue(TestSupport.waitFor(a::isFinishing, 15000));
        assertEquals("c2", ContactRoutes.DEFAULT_CLASS.get(LoginRoutes.UID));
        // Both the server's record and the local account must have changed.
        assertEquals("c2", MyApp.getInstance().getAccount().getClassId());
    }

    @Test
    public void anotherSchoolsClassIsSavedWithItsOwnName() throws Exception {
        // as on a device: a selection that keeps the spinner's position tells no listener
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            TestSupport.login();
            ContactRoutes.DEFAULT_CLASS.put(LoginRoutes.UID, "c3");
            SwitchClassActivity a = Robolectric.buildActivity(SwitchClassActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), SwitchClassActivity.class)).setup().get();
            final Spinner school = (Spinner) a.findViewById(R.id.schoolSpinner);
            final Spinner grade = (Spinner) a.findViewById(R.id.gradesSpinner);
            assertTrue(TestSupport.waitFor(() -> "c3".equals(id(grade)), 15000));
            settle();
            // 第二中学's one class, 初一(3)班 c4, comes at the class spinner's same position 0
            school.setSelection(1);
            assertTrue(TestSupport.waitFor(() -> "c4".equals(id(grade)), 15000));
            settle();
            a.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
            assertTrue(TestSupport.waitFor(a::isFinishing, 15000));
            assertEquals("c4", MyApp.getInstance().getAccount().getClassId());
            assertEquals("初一(3)班", MyApp.getInstance().getAccount().getClassName());
        } finally {
            // Cleared in finally, so later tests in the same JVM get the default spinner behaviour
            // even when an assertion fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** Waits until the screen's list requests (each selection reloads the lists below it) are over. */
    private static void settle() {
        // Repeats 600 ms windows of looper time until a whole window passes with no new class
        // query. For example, a counter that goes from 3 to 4 loops again, and one that stays at 4
        // stops after about 1.2 s. It never returns in under 600 ms and has no time limit.
        int seen;
        do {
            seen = ContactRoutes.CLASS_QUERIES.get();
            TestSupport.waitFor(() -> false, 600);
        } while (seen != ContactRoutes.CLASS_QUERIES.get());
    }

    /**
     * Returns the id of the selected item, or null when the spinner has no selection; each item is
     * cast to DataModel.
     */
    private static String id(Spinner s) {
        Object o = s.getSelectedItem();
        return o == null ? null : ((DataModel) o).getId();
    }
}
