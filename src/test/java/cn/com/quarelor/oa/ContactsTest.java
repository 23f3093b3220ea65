/*
 * Opens the unit contact book, expands its one department and opens the person inside, then checks
 * the three numbers listed for that person in order.
 */
package cn.com.quarelor.oa;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.models.ContactDetailItem;
import cn.com.quarelor.oa.models.TreeElement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Contacts: the unit's tree from the server; opening a person shows the numbers, long and short. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Counts only data rows by subtracting header and footer views, which the list may carry.
     */
    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void aPersonInADepartmentShowsTheirNumbers() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity contacts = TaskCenterTest.openModule(main, "通讯录");
        ListView books = (ListView) contacts.findViewById(android.R.id.list);
        books.performItemClick(null, books.getHeaderViewsCount(), 0); // 单位通讯录
        contacts.getSupportFragmentManager().executePendingTransactions();

        final ListView tree = (ListView) contacts.findViewById(android.R.id.list);
        // The tree comes over HTTP, and at first only the single department row is shown.
        assertTrue(TestSupport.waitFor(() -> rows(tree) == 1, 10000));
        assertEquals("办公室", ((TreeElement) tree.getItemAtPosition(tree.getHeaderViewsCount())).getCaption());
        // the department row expands when tapped
        tree.getAdapter().getView(tree.getHeaderViewsCount(), null, tree).performClick();
        // Expanding adds the one person under the department, giving 2 rows.
        assertEquals(2, rows(tree));
        tree.performItemClick(null, tree.getHeaderViewsCount() + 1, 1);
        contacts.getSupportFragmentManager().executePendingTransactions();

        assertEquals("李主任", ((TextView) contacts.findViewById(R.id.title)).getText().toString());
        ListView numbers = (ListView) contacts.findViewById(android.R.id.list);
        // The detail rows are, in order, the office number, the mobile and the short number.
        assertEquals("025-88880001", ((ContactDetailItem) numbers.getItemAtPosition(numbers.getHeaderViewsCount())).getValue());
        assertEquals("13900001111", ((ContactDetailItem) numbers.getItemAtPosition(numbers.getHeaderViewsCount() + 1)).getValue());
        assertEquals("6111", ((ContactDetailItem) numbers.getItemAtPosition(numbers.getHeaderViewsCount() + 2)).getValue());
    }
}
