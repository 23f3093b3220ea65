/*
 * Opens screens inside the flows that use them and checks that their layouts hold the views the
 * code looks up. The flows are: forwarding a chat message, a group owner's member grid, the people
 * picker at a root with no departments under it, group creation, the visibility and mention
 * pickers of a work-group post, album pictures for a dynamic, the contacts tab host, and a
 * contacts download that breaks off. The IM tests keep their service controller in a field, and
 * tearDown waits for pending HTTP calls before handing that controller to
 * ImTestSupport.disconnect. The row helper polls a list until a PersonPojo with a given name
 * appears.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.PictureModel;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.ImTestSupport;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.workgroup.EditWorkGroupActivity;
import cn.com.quarelor.ldbook.workgroup.SkykActivity;
import cn.com.quarelor.ldbook.workgroup.SkykSelPeopleActivity;
import cn.com.quarelor.ldbook.workgroup.TxskSelPeopleActivity;
import cn.com.quarelor.spbook.R;
import com.activeandroid.query.Select;
import standin.ImStandIn;
import standin.LoginRoutes;

import static cn.com.quarelor.ldbook.push.ImTestSupport.ScriptedClient.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens whose layouts must hold what their code looks up, opened in the jobs they serve. */
@RunWith(RobolectricTestRunner.class)
public class LayoutJobsTest {

    /**
     * The signed-in user's id. Forwarding to the computer entry sends to it, and it creates the
     * group.
     */
    private static final String ME = LoginRoutes.UID;
    /**
     * The other user's id, who is named 李老师 in these tests.
     */
    private static final String BOB = "1002";

    /**
     * Only the IM tests set this. JUnit makes a new instance for each test, so in every other test
     * it is still null when tearDown runs.
     */
    private ServiceController<AutostartServer> service;

    @After
    public void tearDown() {
        // Pending HTTP calls are awaited before the IM service is disconnected.
        TestSupport.waitForHttp(10000);
        ImTestSupport.disconnect(service);
    }

    /** The position of the list row whose person has the given name. */
    private static int row(AdapterView<?> list, String name) {
        // A one-element array lets the lambda record a position. The last match is kept, so with
        // duplicate names the later row wins.
        int[] at = {-1};
        TestSupport.waitFor(() -> {
            // The adapter may still be null while the screen loads. Checking it keeps the poll
            // waiting instead of throwing.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof PersonPojo && name.equals(((PersonPojo) item).getName())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }, 5000);
        // The result of waitFor is ignored. This assertion reports the name and the current row
        // count when nothing matched within five seconds.
        assertTrue("no row " + name + " in " + list.getAdapter().getCount(), at[0] >= 0);
        return at[0];
    }

    @Test
    public void aChatMessageIsForwardedToMyComputer() throws Exception {
        // Exposes what the IM server received. Its message list is searched at the end for the
        // forwarded text.
        ImStandIn im = ImTestSupport.im();
        // Logs in and waits up to 15 seconds for the IM connection. The controller is kept for
        // tearDown.
        service = ImTestSupport.loginConnected(15000);
        // a text 李老师 sent me, kept as the IM connection keeps received messages
        MessagePojo.save("周五下午开会", Method.MessageType.MessageType_Text, ME, BOB,
                MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(),
                MyApp.getInstance().getCurrentTime() - 60000, false, "fw-1");
        TalkerRow bob = new TalkerRow();
        bob.setPid(BOB);
        bob.setName("李老师");
        // The chat screen takes the other party as a TalkerRow under the "user" extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("user", bob);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        ListView rows = (ListView) chat.findViewById(android.R.id.list);
        // Chat rows are laid out after setup, so the child count is polled for up to five seconds.
        assertTrue(TestSupport.waitFor(() -> rows.getChildCount() > 0, 5000));

        // a long press on the message offers 转发, which opens the forward screen with it
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.frame).performLongClick();
        // The long press shows a PopupWindow, and Robolectric returns the last one shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // a received text offers no recall
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.button4).getVisibility());
        // button2 is the forward entry. It starts ForwardActivity, which the test builds from the
        // captured intent.
        menu.getContentView().findViewById(R.id.button2).performClick();
        Intent forward = TestSupport.waitForStarted(ForwardActivity.class, 5000);
        ForwardActivity screen = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();

        // the recent chats list starts with 我的电脑; picking it and confirming sends the text there
        ListView recent = (ListView) screen.findViewById(R.id.listview);
        // In forward mode the recent list's container shows and the main panel is hidden.
        assertEquals(View.VISIBLE, ((View) recent.getParent()).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.main).getVisibility());
        // The row is found by the localized name of the computer entry rather than taken from a
        // fixed position.
        int pc = row(recent, screen.getString(R.string.mycomputer));
        recent.performItemClick(null, pc, pc);
        // button1 of the confirm dialog sends the text.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(TestSupport.waitFor(() -> {
            // A copy is iterated, so messages the IM connection appends during the loop do not
            // disturb it.
            for (ImStandIn.Msg m : new ArrayList<>(im.messages)) {
                // A forward to the computer entry goes to the user's own id, ME, with the original
                // text.
                if (ME.equals(m.dst) && "周五下午开会".equals(m.text)) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    @Test
    public void theGroupOwnerGetsTheCameraAndTheAddMemberCell() throws Exception {
        ImStandIn im = ImTestSupport.im();
        // The directory syncs between preparing the service and starting it, so the service starts
        // with the directory already stored.
        service = ImTestSupport.prepareService();
        ContactsDirectoryTest.openDirectory();
        ImTestSupport.runStartedService(service);
        assertTrue(TestSupport.waitFor(() -> MyApp.getInstance().isConnected(), 15000));
        // Creates the group through the IM connection, with BOB as the only other member listed.
        PushSDK.getInstance().sendData(MyApp.getInstance(), SendRequest.CreateGroup(ME, "备课组", list(BOB), LoginRoutes.CID));
        TalkerRow group = new TalkerRow();
        // The group id is taken from the IM server's record, and the poll also needs the
        // ChannelPojo row with that cid, which shows the app received the creation.
        assertTrue(TestSupport.waitFor(() -> {
            for (ImStandIn.Group g : new ArrayList<>(im.groups.values())) {
                if ("备课组".equals(g.name)) {
                    group.setPid(g.id);
                }
            }
            return group.getPid() != null
                    && new Select().from(ChannelPojo.class).where("cid=?", group.getPid()).executeSingle() != null;
        }, 10000));
        group.setName("备课组");
        group.setRowType(1);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChannelMemberActivity.class).putExtra("user", group);
        ChannelMemberActivity screen = Robolectric.buildActivity(ChannelMemberActivity.class, open).setup().get();

        View camera = screen.findViewById(R.id.camera);
        // The camera control must turn visible for the group's creator once the screen has loaded
        // the group.
        assertTrue(TestSupport.waitFor(() -> camera.getVisibility() == View.VISIBLE, 10000));
        GridView members = (GridView) screen.findViewById(R.id.menu_gridView);
        // The add-member cell is a checked PersonPojo with an empty name. The last such cell wins,
        // and -1 means none was found.
        int add = -1;
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            PersonPojo cell = (PersonPojo) members.getAdapter().getItem(i);
            if (cell.isChecked() && cell.getName().isEmpty()) {
                add = i;
            }
        }
        assertTrue(add >= 0);
        members.performItemClick(null, add, add);
        // Tapping the add cell starts ChoosePostActivity with the group's id in the "pid" extra.
        Intent choose = TestSupport.waitForStarted(ChoosePostActivity.class, 5000);
        assertEquals(group.getPid(), choose.getStringExtra("pid"));
        ChoosePostActivity picker = Robolectric.buildActivity(ChoosePostActivity.class, choose).setup().get();
        ListView first = (ListView) picker.findViewById(R.id.company);
        // The picker's company list must have rows from the synced directory, and its layout must
        // hold the action bar view.
        assertTrue(first.getAdapter().getCount() > 0);
        assertNotNull(picker.findViewById(R.id.action_bar));
    }

    /** The people picker opens the root when no department lies under it: the root's own people. */
    @Test
    public void thePickerOpensARootWithNoDepartmentUnderIt() throws Exception {
        ContactsDirectoryTest.openDirectory();
        TestSupport.waitForHttp(10000);
        // Deletes every department whose parent id is "1", so the root passed below has nothing
        // under it.
        com.activeandroid.util.SQLiteUtils.execSql("delete from t_depart where dpid = ?", new Object[]{"1"});
        cn.com.quarelor.ldbook.model.EmpRow root = new cn.com.quarelor.ldbook.model.EmpRow(1);
        root.setDepartId("1");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChoosePostActivity.class).putExtra("obj", root);
        ChoosePostActivity picker = Robolectric.buildActivity(ChoosePostActivity.class, open).setup().get();
        // With no sub-departments, the company list falls back to the root's own people, here the
        // single name 张老师.
        assertEquals("[张老师]", ContactsDirectoryTest.names((ListView) picker.findViewById(R.id.company)).toString());
    }

    /** Ticking a person at the root, when the directory lists the root and no department under it. */
    @Test
    public void thePickerTicksAPersonAtARootWithNoDepartmentUnderIt() throws Exception {
        ContactsDirectoryTest.openDirectory();
        TestSupport.waitForHttp(10000);
        com.activeandroid.util.SQLiteUtils.execSql("delete from t_depart where dpid = ?", new Object[]{"1"});
        // The root is put back with parent id "0" and the account's vid and cid. The directory
        // then lists this root and no department under it.
        com.activeandroid.util.SQLiteUtils.execSql("insert into t_depart (did, dname, dpid, mindex, vid, cid, siteid) values (?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"1", "市政府", "0", 1, MyApp.getInstance().getAccount().getVid(), MyApp.getInstance().getAccount().getCid(), "1"});
        // Opened with no extras, the picker starts from the root it finds in the table.
        ChoosePostActivity picker = Robolectric.buildActivity(ChoosePostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChoosePostActivity.class)).setup().get();
        ListView first = (ListView) picker.findViewById(R.id.company);
        assertEquals("[张老师]", ContactsDirectoryTest.names(first).toString());
        // A view for row 0 comes straight from the adapter, and clicking its check box must reveal
        // the confirm button.
        first.getAdapter().getView(0, null, first).findViewById(R.id.check_load).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.btn_1).getVisibility());
    }

    /** 李老师 in the address book: the directory, opened from the main screen, syncs its people */
    private static void addressBookHasLi(Activity main) {
        // btn_switch starts the directory screen, and building FragmentHostActivity from the
        // started intent lets its sync run.
        main.findViewById(R.id.btn_switch).performClick();
        Robolectric.buildActivity(FragmentHostActivity.class, TestSupport.waitForStarted(FragmentHostActivity.class, 5000)).setup();
        // Waits up to 15 seconds for BOB's PersonPojo row to be stored.
        assertTrue(TestSupport.waitFor(() -> new Select().from(PersonPojo.class).where("pid=?", BOB).executeSingle() != null, 15000));
    }

    @Test
    public void aNewGroupsPickerRightAfterLoginPicksAPerson() throws Exception {
        addressBookHasLi(TestSupport.login());
        // The "checked" and "model" extras open ForwardActivity as the new-group flow opens it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ForwardActivity.class)
                .putExtra("checked", true).putExtra("model", "createGroup");
        ForwardActivity screen = Robolectric.buildActivity(ForwardActivity.class, open).setup().get();
        ListView people = (ListView) screen.findViewById(android.R.id.list);
        int at = row(people, "李老师");
        // This click passes a real row view made by the adapter, where the other clicks pass null.
        people.performItemClick(people.getAdapter().getView(at, null, people), at, at);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_1).getVisibility());
    }

    @Test
    public void somePeoplePickerAndAMentionReturnThePickedPeople() throws Exception {
        addressBookHasLi(TestSupport.login());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditWorkGroupActivity.class);
        // An empty select_result list opens the editor with nobody picked.
        open.putStringArrayListExtra("select_result", new ArrayList<String>());
        EditWorkGroupActivity edit = Robolectric.buildActivity(EditWorkGroupActivity.class, open).setup().get();

        // "部分可见" with no saved tag opens the people picker
        edit.findViewById(R.id.skyk).performClick();
        // The editor starts SkykActivity for a result, and the test builds it from the captured
        // intent.
        SkykActivity skyk = Robolectric.buildActivity(SkykActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        skyk.findViewById(R.id.bfkjRela).performClick();
        SkykSelPeopleActivity some = Robolectric.buildActivity(SkykSelPeopleActivity.class,
                shadowOf(skyk).getNextStartedActivityForResult().intent).setup().get();
        ListView people = (ListView) some.findViewById(android.R.id.list);
        int at = row(people, "李老师");
        people.performItemClick(null, at, at);
        // The condition never holds, so this is a fixed 200 ms pause for the picked person's image
        // to be added.
        TestSupport.waitFor(() -> false, 200);
        // One picked person gives one image in the strip.
        assertEquals(1, ((LinearLayout) some.findViewById(R.id.linearImg)).getChildCount());
        some.findViewById(R.id.btn_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick(); // 忽略: no tag
        // The picker ends with 9996 and a NoticeList under "tid" whose names are the one picked
        // person.
        assertEquals(9996, shadowOf(some).getResultCode());
        assertEquals("李老师", ((NoticeList) shadowOf(some).getResultIntent().getSerializableExtra("tid")).getPersonNames());

        // 提醒谁看: the mention picker hands the picked person back to the editor
        edit.findViewById(R.id.txsk).performClick();
        Intent mention = shadowOf(edit).getNextStartedActivityForResult().intent;
        TxskSelPeopleActivity txsk = Robolectric.buildActivity(TxskSelPeopleActivity.class, mention).setup().get();
        people = (ListView) txsk.findViewById(android.R.id.list);
        at = row(people, "李老师");
        people.performItemClick(null, at, at);
        txsk.findViewById(R.id.btn_1).performClick();
        assertEquals(9996, shadowOf(txsk).getResultCode());
        // Robolectric does not route results between the activities it builds. receiveResult hands
        // the mention picker's result to the editor.
        shadowOf(edit).receiveResult(mention, 9996, shadowOf(txsk).getResultIntent());
        assertEquals(1, ((LinearLayout) edit.findViewById(R.id.linearImg)).getChildCount());
        // The location field keeps its default text after the mention result arrives.
        assertEquals("所在位置", ((TextView) edit.findViewById(R.id.szwz)).getText().toString());
    }

    @Test
    public void aClassDynamicTakesPicturesFromTheAlbum() throws Exception {
        TestSupport.login();
        AddDynamicActivity screen = Robolectric.buildActivity(AddDynamicActivity.class).setup().get();
        GridView pictures = (GridView) screen.findViewById(R.id.imgGrid);
        // The grid fills after setup. Its last child is the add-picture cell.
        assertTrue(TestSupport.waitFor(() -> pictures.getChildCount() > 0, 5000));
        // the add-picture cell is laid out as the square the adapter sizes
        View cell = pictures.getChildAt(pictures.getChildCount() - 1).findViewById(R.id.image);
        assertEquals(cell.getLayoutParams().width, cell.getLayoutParams().height);
        assertTrue(cell.getLayoutParams().width > 0);

        // 从相册选择: the picked picture is uploaded and joins the grid before the add cell
        File picture = new File(screen.getCacheDir(), "班级活动.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 60 by 40 PNG is written to the cache, so the upload has a real image file.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // btn_2 is the album choice. It starts an activity for a result, which the test captures.
        screen.findViewById(R.id.btn_2).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        // The album result carries the one picked path under AddDynamicActivity.EXTRA_RESULT.
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(AddDynamicActivity.EXTRA_RESULT, picked));
        // Succeeds once a grid item's id is a key in DynamicRoutes.PICTURES, which shows the
        // upload reached the server and the grid shows the returned picture.
        assertTrue(TestSupport.waitFor(() -> {
            for (int i = 0; i < pictures.getAdapter().getCount(); i++) {
                if (standin.DynamicRoutes.PICTURES.containsKey(((PictureModel) pictures.getAdapter().getItem(i)).getId())) {
                    return true;
                }
            }
            return false;
        }, 15000));
    }

    @Test
    public void aDepartmentOpensInTheContactsTabHost() throws Exception {
        ContactsDirectoryTest.openDirectory();
        // The extras describe a department as the directory passes it: the name 办公室 under the
        // pgroupname field, with the search bar shown.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ContactIndexTabActivity.class)
                .putExtra("isHideSearchBar", false).putExtra("superDepartName", "办公室")
                .putExtra("superDepartField", "pgroupname");
        Activity tabs = Robolectric.buildActivity(ContactIndexTabActivity.class, open).setup().get();
        // TabActivity takes the layout's android:id/tabhost when its content is set
        assertNotNull(tabs.findViewById(android.R.id.tabhost));
        TabHost host = ((TabActivity) tabs).getTabHost();
        // Both tabs are looked up by their tags, which are the localized tab titles.
        assertNotNull(shadowOf(host).getSpecByTag(tabs.getString(R.string.abm)));
        assertNotNull(shadowOf(host).getSpecByTag(tabs.getString(R.string.apy)));
        assertEquals("办公室", ((TextView) tabs.findViewById(R.id.contact_index_tab_activity_text_1)).getText().toString());
    }

    @Test
    public void theDepartmentTabListsTheDirectorysDepartments() throws Exception {
        Activity main = TestSupport.login();
        // the directory downloaded as the version dialog downloads a contact-list directory
        android.app.Dialog update = new cn.com.quarelor.ldbook.widget.DialogUpdate(main, R.style.newdialog, 0, "1");
        update.show();
        // The dialog closes itself when the download ends, so its showing state is polled for up
        // to ten seconds.
        assertTrue(TestSupport.waitFor(() -> !update.isShowing(), 10000));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ContactIndexTabActivity.class)
                .putExtra("isHideSearchBar", false).putExtra("superDepartName", "信息中心")
                .putExtra("superDepartField", "pgroupname").putExtra("superDepartVid", "1");
        TabActivity tabs = Robolectric.buildActivity(ContactIndexTabActivity.class, open).setup().get();
        // the 按部门 tab's screen, opened with the intent the tab host holds for it
        Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tabs.getString(R.string.abm))).getContentAsIntent();
        Activity departments = Robolectric.buildActivity(ContactIndexTabDepartmentListActivity.class, tab).setup().get();
        android.widget.ExpandableListView list = ((android.app.ExpandableListActivity) departments).getExpandableListView();
        assertEquals(View.VISIBLE, list.getVisibility());
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            names.add(((cn.com.quarelor.ldbook.model.ContactModel) list.getExpandableListAdapter().getGroup(i)).getPsecgroupname());
        }
        // The group names in adapter order for vid 1 under 信息中心: the department itself, then 网络科.
        assertEquals("[信息中心, 网络科]", names.toString());
    }

    @Test
    public void aContactsDownloadThatBreaksOffKeepsTheVersionsContacts() throws Exception {
        Activity main = TestSupport.login();
        android.app.Dialog update = new cn.com.quarelor.ldbook.widget.DialogUpdate(main, R.style.newdialog, 0, "1");
        update.show();
        assertTrue(TestSupport.waitFor(() -> !update.isShowing(), 10000));
        // More than one stored contact is needed, so a partial overwrite would change the count.
        int before = contactsOfVersion("1");
        assertTrue(before > 1);
        // the server's list, its last row without the e-mail key
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(TestSupport.http.baseUrl()
                + "api/contactslist?uid=" + ME + "&vid=1&level=1").openConnection(java.net.Proxy.NO_PROXY);
        org.json.JSONObject body = new org.json.JSONObject(new java.util.Scanner(get.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        org.json.JSONArray rows = body.getJSONArray("data");
        // Only the last row loses its Email key, so the download fails after the earlier rows have
        // been read.
        rows.getJSONObject(rows.length() - 1).remove("Email");
        // From here on the route returns the edited body for every request.
        TestSupport.http.route("/api/contactslist", req -> body);
        // The finally block puts the usual route back even when an assertion fails.
        try {
            android.app.Dialog again = new cn.com.quarelor.ldbook.widget.DialogUpdate(main, R.style.newdialog, 0, "1");
            again.show();
            // A DialogCollect that is showing marks the failed download.
            assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.com.quarelor.ldbook.widget.DialogCollect
                    && ShadowDialog.getLatestDialog().isShowing(), 10000));
            // The count is unchanged, so the broken download left the version's stored contacts as
            // they were.
            assertEquals(before, contactsOfVersion("1"));
            ShadowDialog.getLatestDialog().dismiss();
            assertTrue(TestSupport.waitFor(() -> !again.isShowing(), 10000));
        } finally {
            standin.ContactRoutes.install(TestSupport.http); // puts the usual list route back
        }
    }

    /**
     * Counts the gm_person_table rows of one version. count(*) always yields one row, so
     * moveToFirst succeeds, and the cursor is closed in finally.
     */
    private static int contactsOfVersion(String vid) {
        android.database.Cursor c = com.activeandroid.Cache.openDatabase()
                .rawQuery("select count(*) from gm_person_table where pversionnumber = ?", new String[]{vid});
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
