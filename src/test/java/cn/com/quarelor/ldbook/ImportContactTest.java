/*
 * Walks the job of copying directory people into the phone's contacts. After the directory syncs,
 * the index screen lists one version, and tapping it starts the department screen with
 * contact_type 1. One person is checked there, and confirming the import must record
 * contacts-provider operations that carry that person's name and number but leave out the
 * unchecked person.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.spbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: import chosen directory people into the phone book. */
@RunWith(RobolectricTestRunner.class)
public class ImportContactTest {

    @Test
    public void importsCheckedPeopleIntoPhoneBook() throws Exception {
        // the directory is synced once from the server
        ContactsDirectoryTest.openDirectory();
        ImportContactIndexActivity index = Robolectric.buildActivity(ImportContactIndexActivity.class).setup().get();
        ListView versions = (ListView) index.findViewById(cn.com.quarelor.word.R.id.contact_index_listview);
        // Exactly one directory version is expected after the sync, and the click at position 0
        // opens it.
        assertEquals(1, versions.getAdapter().getCount());
        versions.performItemClick(null, 0, 0);
        // The intent is only captured as started, so the test builds the next screen from it
        // itself.
        Intent open = TestSupport.waitForStarted(SecondDepartActivity.class, 2000);
        assertEquals(1, open.getIntExtra("contact_type", 0));

        SecondDepartActivity depart = Robolectric.buildActivity(SecondDepartActivity.class, open).setup().get();
        final ListView people = (ListView) depart.findViewById(android.R.id.list);
        // People load in the background, so the list is polled for up to ten seconds.
        assertTrue(TestSupport.waitFor(() -> people.getAdapter().getCount() > 0, 10000));
        // Stays -1 if no type-0 row carries the name, and the assertion after the loop then fails.
        int zhang = -1;
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            EmpRow row = (EmpRow) people.getAdapter().getItem(i);
            if (row.getType() == 0 && "张老师".equals(row.getName())) {
                zhang = i;
            }
        }
        assertTrue(zhang >= 0);
        people.performItemClick(null, zhang, zhang);
        // The info text counts the checked rows, so after one tap it must contain the digit 1.
        assertTrue(((TextView) depart.findViewById(R.id.text_info)).getText().toString().contains("1"));

        depart.findViewById(R.id.btn_1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.com.quarelor.word.R.id.button1).performClick();
        // The operations appear only after the confirm, so the recorded list under
        // ContactsContract.AUTHORITY is polled until it is non-empty.
        assertTrue(TestSupport.waitFor(() -> !shadowOf(depart.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty(), 10000));
        List<ContentProviderOperation> ops = shadowOf(depart.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        // The string form of the batch must carry both the checked person's name and number, and
        // the failure message prints the whole batch.
        assertTrue(ops.toString(), ops.toString().contains("张老师") && ops.toString().contains("13800000001"));
        assertTrue(!ops.toString().contains("李老师"));
    }
}
