/*
 * Drives PersonActivity with three person ids passed as the text of a JSON array in its "pids"
 * extra, after ContactsDirectoryTest has loaded the contact directory. Each test reads the grid
 * back as names through names(), types into the search box to narrow it, and presses back to read
 * the result code and the "pids" extra the activity hands back. The second test shows that the
 * returned ids do not depend on what the search hides at that moment.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import cn.com.quarelor.ldbook.model.ContactGridItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: the recipients of a group-send: shown by name, searched by name or spelling, handed back. */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

    @Test
    public void showsSearchesAndReturnsRecipients() throws Exception {
        // the directory's people are known once it has synced
        ContactsDirectoryTest.openDirectory();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class);
        open.putExtra("pids", "[\"1002\",\"1003\",\"1009\"]");
        PersonActivity a = Robolectric.buildActivity(PersonActivity.class, open).setup().get();
        GridView grid = (GridView) a.findViewById(cn.com.quarelor.spbook.R.id.menu_gridView);
        // Comparing the list's toString fixes the order of the names as well as which ones show.
        assertEquals("[李老师, 王老师, 王强]", names(grid).toString());

        EditText search = (EditText) a.findViewById(cn.com.quarelor.oa.R.id.cit_search);
        // The grid is read straight after setText, so the filter must take effect inside the
        // text-change call. The Latin query keeps the two names spelled that way, and the single
        // character keeps one.
        search.setText("wang");
        assertEquals("[王老师, 王强]", names(grid).toString());
        search.setText("李");
        assertEquals("[李老师]", names(grid).toString());
        search.setText("");

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back sets result code 1 and returns the ids as 1002, 1009, 1003. That order differs from
        // the 1002, 1003, 1009 passed in, so any change in how the activity orders recipients
        // breaks this line.
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals("[\"1002\",\"1009\",\"1003\"]", shadowOf(a).getResultIntent().getStringExtra("pids"));
    }

    @Test
    public void backWhileASearchHidesSomeReturnsEveryRecipient() throws Exception {
        ContactsDirectoryTest.openDirectory();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class);
        open.putExtra("pids", "[\"1002\",\"1003\",\"1009\"]");
        PersonActivity a = Robolectric.buildActivity(PersonActivity.class, open).setup().get();
        GridView grid = (GridView) a.findViewById(cn.com.quarelor.spbook.R.id.menu_gridView);
        ((EditText) a.findViewById(cn.com.quarelor.oa.R.id.cit_search)).setText("李");
        assertEquals("[李老师]", names(grid).toString());

        // Only one name shows here, yet all three ids come back, in the same order as in the first
        // test.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("[\"1002\",\"1009\",\"1003\"]", shadowOf(a).getResultIntent().getStringExtra("pids"));
    }

    /**
     * Walks the adapter by position and keeps the names of items whose isAdd() is false. Every
     * item is cast to ContactGridItem, so an item of any other type throws ClassCastException.
     */
    private static List<String> names(GridView grid) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ContactGridItem item = (ContactGridItem) grid.getAdapter().getItem(i);
            if (!item.isAdd()) {
                out.add(item.getName());
            }
        }
        return out;
    }
}
