/*
 * Robolectric tests of the directory screen, most of them starting from openDirectory. That helper
 * logs in, taps the conversation tab's switch button, builds FragmentHostActivity from the intent
 * the tap started, and waits until the company list shows the office department. names reads the
 * shown names back from a list. The tests then check the top-level listing, search, the department
 * query, ordering and the contact card.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.ContactDetailItem;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.spbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the directory (通讯录) lists the company's departments and people from the server; a department opens. */
@RunWith(RobolectricTestRunner.class)
public class ContactsDirectoryTest {

    /** Logs in and opens the directory from the conversation tab's phone-book button. */
    static ListView openDirectory() throws Exception {
        android.app.Activity main = TestSupport.login();
        main.findViewById(R.id.btn_switch).performClick();
        Intent hostIntent = TestSupport.waitForStarted(FragmentHostActivity.class, 5000);
        assertNotNull(hostIntent);
        // The tap only recorded the intent; Robolectric does not create started activities itself,
        // so the host is built from that intent here.
        FragmentActivity host = Robolectric.buildActivity(FragmentHostActivity.class, hostIntent).setup().get();
        final ListView company = (ListView) host.findViewById(R.id.company);
        // The departments arrive from the server asynchronously, so the helper returns only once
        // the office entry appears.
        assertTrue(TestSupport.waitFor(() -> names(company).contains("办公室"), 15000));
        return company;
    }

    @Test
    public void directoryShowsServerDepartmentsAndOpensOne() throws Exception {
        ListView company = openDirectory();
        List<String> names = names(company);
        // the user's site (department "1"): its people and its sub-departments
        assertTrue(names.toString(), names.contains("张老师") && names.contains("信息中心"));
        // A person outside the user's site must not appear at the top level.
        assertTrue(!names.contains("李老师"));

        // names skips header rows, so the header count is added back to get the list position. For
        // example, the office at names index 2 below one header is position 3; the position is
        // also passed as the id.
        int office = names.indexOf("办公室") + company.getHeaderViewsCount();
        company.performItemClick(null, office, office);
        Intent second = TestSupport.waitForStarted(SecondDepartActivity.class, 2000);
        // The started intent carries the clicked row as "obj", and its department id must be the
        // office's, 10.
        assertEquals("10", ((EmpRow) second.getSerializableExtra("obj")).getDepartId());
    }

    /** Searching the directory finds people in any department of the user's site. */
    @Test
    public void searchFindsPeopleAcrossDepartments() throws Exception {
        ListView company = openDirectory();
        // The search box sits in the host's layout and uses another R class, so it is found from
        // the list's root view.
        android.widget.EditText search = (android.widget.EditText) ((View) company.getParent())
                .getRootView().findViewById(cn.com.quarelor.oa.R.id.cit_search);
        search.setText("王");
        // The list is read straight after setText, so filtering is expected to happen
        // synchronously.
        List<String> found = names(company);
        assertTrue(found.toString(), found.contains("王强") && found.contains("王老师"));
        assertTrue(found.toString(), !found.contains("张老师") && !found.contains("李老师"));
        search.setText("");
        // Clearing the search restores the top-level listing.
        assertTrue(names(company).contains("办公室"));

        // a search holding "_" takes it as it is, not as any one character
        com.activeandroid.util.SQLiteUtils.execSql("update t_employee set name = ? where name = ?", new Object[]{"王_强", "王强"});
        search.setText("_");
        assertEquals(Arrays.asList("王_强"), names(company));
    }

    /** With special members hidden, a department lists its own sub-departments, less those marked 0. */
    @Test
    public void departmentListWithSpecialMembersHidden() throws Exception {
        // Used only for login and data loading; the query below calls the model directly.
        openDirectory();
        // commit writes the preference synchronously, so the query below sees it.
        MyApp.getContext().getSharedPreferences("zwtinfo", Context.MODE_PRIVATE).edit().putBoolean("specialPerson", false).commit();
        // Department 20 gets site "0", so the expected rows are the site's person and the office
        // only.
        com.activeandroid.util.SQLiteUtils.execSql("update t_depart set siteid = ? where did = ?", new Object[]{"0", "20"});
        List<String> names = new ArrayList<String>();
        for (EmpRow row : DepartPojo.findEmployeeAndDep("1").getRows()) {
            names.add(row.getName());
        }
        assertEquals(Arrays.asList("张老师", "办公室"), names);
    }

    /** With online people shown first, a department keeps the others in their order. */
    @Test
    public void onlinePeopleFirstLeaveTheRestInOrder() throws Exception {
        openDirectory();
        MyApp app = MyApp.getInstance();
        // ShowOrder is set in the application's manifest meta-data through the shadow package
        // manager, before the department screen is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("ShowOrder", true);
        // One person, looked up through IMCache's name map, is marked as online on a PC terminal.
        OnlineCache.getInstance().putCache(IMCache.getInstance().getUNameMap().get("13800000001"),
                Method.TerminalType.TerminalType_PC);
        // A row for department "1" is passed as "obj", the same extra the directory sends when a
        // department is opened.
        EmpRow site = new EmpRow(1);
        site.setDepartId("1");
        SecondDepartActivity depart = Robolectric.buildActivity(SecondDepartActivity.class,
                new Intent(app, SecondDepartActivity.class).putExtra("obj", site)).setup().get();
        ListView list = (ListView) depart.findViewById(android.R.id.list);
        // Rows load asynchronously; three are expected.
        assertTrue(TestSupport.waitFor(() -> names(list).size() == 3, 10000));
        assertEquals(Arrays.asList("张老师", "办公室", "信息中心"), names(list));
        android.widget.EditText search = (android.widget.EditText) depart.findViewById(cn.com.quarelor.oa.R.id.cit_search);
        search.setText("张");
        // Typing and then clearing a search rebuilds the list, and the order must survive that.
        search.setText("");
        assertEquals(Arrays.asList("张老师", "办公室", "信息中心"), names(list));
    }

    /** Job: a person's card from the directory: numbers, call, and save to the phone book. */
    @Test
    public void contactCardCallsAndSavesToPhoneBook() throws Exception {
        ListView company = openDirectory();
        // The position is computed as for the office, adding back the headers.
        int me = names(company).indexOf("张老师") + company.getHeaderViewsCount();
        company.performItemClick(null, me, me);
        Intent open = TestSupport.waitForStarted(ContactDetailActivity.class, 2000);
        ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
        assertEquals("张老师", ((TextView) card.findViewById(R.id.bca_text_name)).getText().toString());
        ListView details = (ListView) card.findViewById(R.id.detail_listview);
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < details.getAdapter().getCount(); i++) {
            values.add(((ContactDetailItem) details.getAdapter().getItem(i)).getValue());
        }
        // The card's detail rows, compared by value and in order.
        assertEquals(Arrays.asList("0571-88000001", "13800000001", "601"), values);

        // A fresh row view for the second detail, the mobile number, whose call button is pressed.
        View row = details.getAdapter().getView(1, null, details);
        row.findViewById(R.id.call).performClick();
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());

        // The title bar's right button asks for confirmation before saving; button1 confirms.
        card.findViewById(cn.com.quarelor.word.R.id.btn_right).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.com.quarelor.word.R.id.button1).performClick();
        // The shadow content resolver records the batch instead of writing to a phone book, so the
        // operations can be inspected.
        List<ContentProviderOperation> ops = shadowOf(card.getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        assertTrue(ops.size() > 1);
        assertTrue(ops.toString().contains("张老师") && ops.toString().contains("13800000001"));
    }

    /** A person with no picture of their own shows the card's default picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the pictures, so the one shown can be told apart
    public void contactCardWithoutPictureShowsDefault() throws Exception {
        ListView company = openDirectory();
        int me = names(company).indexOf("张老师") + company.getHeaderViewsCount();
        company.performItemClick(null, me, me);
        Intent open = TestSupport.waitForStarted(ContactDetailActivity.class, 2000);
        ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
        ImageView icon = (ImageView) card.findViewById(android.support.v4.R.id.icon);
        // The picture is set asynchronously, so the test waits for a bitmap drawable.
        assertTrue(TestSupport.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable, 5000));
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // sameAs compares size, config and pixels with the decoded icon_detail resource.
        assertTrue(shown.sameAs(BitmapFactory.decodeStream(card.getResources().openRawResource(R.drawable.icon_detail))));
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        // A list without an adapter yields an empty list.
        if (a == null) {
            return out;
        }
        // Header rows take adapter positions, so reading starts after them; items that are not
        // EmpRow are skipped.
        for (int i = list.getHeaderViewsCount(); i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof EmpRow) {
                out.add(((EmpRow) o).getName());
            }
        }
        return out;
    }
}
