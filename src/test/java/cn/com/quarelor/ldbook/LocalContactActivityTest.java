/*
 * Tests the phone-contact picker used when inviting people to a meeting. PhoneBook answers queries
 * under the contacts authority with three fixed contacts for any URI under Contacts.CONTENT_URI
 * and with an empty cursor for others. The screen opens with one contact already listed in "ids",
 * so only the other two are offered. Picking the second row must return a one-item list naming
 * that contact.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.spbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: pick phone contacts for a meeting; those already invited are not offered again. */
@RunWith(RobolectricTestRunner.class)
public class LocalContactActivityTest {

    /** The phone book: three contacts. */
    public static class PhoneBook extends TestSupport.QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "sort_key"});
            // A prefix match, so sub-paths of the contacts URI get the rows too. Other URIs get
            // the columns with no rows.
            if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
                c.addRow(new Object[]{11, "陈静", "CHEN 陈 JING 静"});
                c.addRow(new Object[]{12, "孙明", "SUN 孙 MING 明"});
                c.addRow(new Object[]{13, "周红", "ZHOU 周 HONG 红"});
            }
            return c;
        }
    }

    @Test
    public void picksPhoneContactsNotYetInvited() throws Exception {
        TestSupport.login();
        // Routes the picker's contacts queries to PhoneBook for this test.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // as the meeting screen opens it, with 孙明 already invited
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LocalContactActivity.class);
        // The extra has the form id-name. 12 matches 孙明's _id, so that contact is left out.
        open.putExtra("ids", "12-孙明");
        LocalContactActivity a = Robolectric.buildActivity(LocalContactActivity.class, open).setup().get();
        ListView list = (ListView) a.findViewById(R.id.local);
        // Three contacts minus the one already invited leaves two rows.
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is 周红, _id 13, as the returned item below confirms.
        list.performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_1).getVisibility());
        // The info text counts the picked contacts, here one.
        assertEquals("已选择1人", ((TextView) a.findViewById(R.id.text_info)).getText().toString());
        a.findViewById(R.id.btn_1).performClick();
        // Result code 1 and a parcelable list under "ids" carry the pick back to the meeting
        // screen.
        assertEquals(1, shadowOf(a).getResultCode());
        ArrayList<ContactGridItem> ids = shadowOf(a).getResultIntent().getParcelableArrayListExtra("ids");
        assertEquals(1, ids.size());
        assertEquals(13, ids.get(0).getLocalID());
        assertEquals("周红", ids.get(0).getName());
    }
}
