/*
 * Loads the directory through ContactsDirectoryTest.openDirectory, which logs in and waits for
 * server data. It then builds the authority detail screen and checks that its list holds exactly
 * four people, with one expected name present and another absent.
 */
package cn.com.quarelor.ldbook;

import android.widget.ListView;

import cn.com.quarelor.ldbook.model.EmployeePojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: 权限明细 lists the directory people whose level the account may look at (levels "1" here). */
@RunWith(RobolectricTestRunner.class)
public class AuthorityDetailActivityTest {

    @Test
    public void listsOnlyPeopleOfTheAccountsLevels() throws Exception {
        // Only the login and loaded data are needed; the returned list is ignored.
        ContactsDirectoryTest.openDirectory();
        AuthorityDetailActivity a = Robolectric.buildActivity(AuthorityDetailActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item must be an EmployeePojo, or the cast fails the test.
            names.add(((EmployeePojo) list.getAdapter().getItem(i)).getName());
        }
        assertEquals(4, names.size());
        // The list itself is the failure message, so a mismatch shows what was listed.
        assertTrue(names.toString(), names.contains("王强") && !names.contains("赵敏"));
    }
}
