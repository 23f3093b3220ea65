/*
 * Drives the phone dialer screen under Robolectric with a content provider registered for the call
 * log authority, so the screen's call record list is filled from one fixed row. The test then taps
 * keypad grid positions to build a number, and taps the number field until the activity starts a
 * call intent whose tel: URI it checks. Login through TestSupport comes first. The provider is
 * registered before the activity is built, because the list already holds the row right after
 * setup().
 */
package cn.com.quarelor.ldbook.groups;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.quarelor.ldbook.PhoneDialerActivity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.model.Call;
import cn.com.quarelor.spbook.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The phone dialer: call log list and the keypad that dials the typed number. */
@RunWith(RobolectricTestRunner.class)
public class PhoneDialerTest {

    /** The system call log, with one outgoing call. */
    public static class CallLogProvider extends TestSupport.QueryOnlyProvider {
        /**
         * Answers every query the same way, whatever the URI, projection, selection or order, so
         * anything the dialer asks the call log for yields this single row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor log = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.DATE,
                    CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE});
            // Values follow the column order above; the TYPE value "2" is the CallLog.Calls
            // outgoing type, and the date is the current time.
            log.addRow(new Object[]{7L, System.currentTimeMillis(), "王校长", "13900001111", "2"});
            return log;
        }
    }

    @Test
    public void showsTheCallLogAndDialsTheTypedNumber() throws Exception {
        TestSupport.login();
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneDialerActivity.class);
        intent.putExtra("index", "0");
        PhoneDialerActivity dialer = Robolectric.buildActivity(PhoneDialerActivity.class, intent).setup().get();

        ListView records = (ListView) dialer.findViewById(R.id.phone_record);
        // One adapter item shows the list was filled from the registered provider's single row.
        assertEquals(1, records.getAdapter().getCount());
        assertEquals("13900001111", ((Call) records.getAdapter().getItem(0)).number);

        GridView keys = (GridView) dialer.findViewById(R.id.keyboard);
        for (int position : new int[]{0, 0, 10}) { // keys "1", "1", "0"
            // A null view still reaches the grid's item click listener with the position; the id
            // argument is given the same value.
            keys.performItemClick(null, position, position);
        }
        TextView phone = (TextView) dialer.findViewById(R.id.phone);
        assertEquals("110", phone.getText().toString());

        // the first tap only shows a hidden keypad, a tap with the keypad shown dials
        Intent call = null;
        // Taps at most twice and stops as soon as an activity start is recorded, so the test holds
        // whether the keypad starts hidden or shown; getNextStartedActivity also removes the
        // intent it returns.
        for (int i = 0; i < 2 && call == null; i++) {
            phone.performClick();
            call = shadowOf(dialer).getNextStartedActivity();
        }
        assertNotNull("nothing was dialled", call);
        // ACTION_CALL rather than ACTION_DIAL means the typed digits are placed as a call
        // directly, carried as a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:110", call.getDataString());
    }
}
