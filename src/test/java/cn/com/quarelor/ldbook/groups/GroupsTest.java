/*
 * Runs group and meeting scenarios against the IM connection the app opens on login. setUp starts
 * TestSupport, takes im and waits for a connected login. tearDown closes every scripted client in
 * clients and then disconnects. The tests check four areas: the group list opening a group chat,
 * and renaming, leaving and group files through the member and file screens. They also cover
 * forwarding an own group file, and creating, ending and writing minutes for meetings. Results are
 * compared between the app's local ActiveAndroid tables, the groups and meetings recorded on im,
 * and the GroupRoutes lists.
 */
package cn.com.quarelor.ldbook.groups;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.ChannelMemberActivity;
import cn.com.quarelor.ldbook.ChatActivity;
import cn.com.quarelor.ldbook.GroupFileActivity;
import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.GroupListActivity;
import cn.com.quarelor.ldbook.MeetingDetailActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.NetMeetingListActivity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.ImTestSupport;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.spbook.R;
import com.activeandroid.query.Select;
import standin.GroupRoutes;
import standin.ImStandIn;
import standin.LoginRoutes;

import static cn.com.quarelor.ldbook.push.ImTestSupport.ScriptedClient.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group jobs: my groups, group members, group files. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * ME is the logged-in user's id; BOB is the id of a second user used as a group or meeting
     * member.
     */
    private static final String ME = LoginRoutes.UID;
    private static final String BOB = "1002";

    private ImStandIn im;
    private ServiceController<AutostartServer> service;
    /**
     * Each scripted client a test opens must be added here so tearDown closes it.
     */
    private final List<ImTestSupport.ScriptedClient> clients = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        im = ImTestSupport.im();
        // Waits up to 15 seconds for the app's service to log in and connect.
        service = ImTestSupport.loginConnected(15000);
    }

    @After
    public void tearDown() throws Exception {
        for (ImTestSupport.ScriptedClient c : clients) {
            c.close();
        }
        // Clients are closed first, then the app's service is disconnected.
        ImTestSupport.disconnect(service);
    }

    /**
     * Builds the TalkerRow that the group screens read from the "user" extra, with pid carrying
     * the group id and row type 1, the value every group row in these tests uses.
     */
    private static TalkerRow groupRow(String gid, String name) {
        TalkerRow row = new TalkerRow();
        row.setPid(gid);
        row.setName(name);
        row.setRowType(1);
        return row;
    }

    @Test
    public void myGroupsListsLocalGroupsAndOpensTheGroupChat() {
        // the group list the server sends after login replaces the local one: let it come first
        assertTrue(ImTestSupport.waitForRequest(im, "GroupDataList2", ME, 1));
        // The condition never holds, so this is a plain one-second pause that lets the server's
        // group list be applied before the local group is saved.
        TestSupport.waitFor(() -> false, 1000);
        ChannelPojo group = new ChannelPojo();
        group.setChannelId("g-local-1");
        group.setChannelName("年级组");
        group.setmId(ME);
        group.setCreateId(ME);
        group.setClosed(1);
        // Saves the group in the local table the group list screen reads from.
        group.save();

        GroupListActivity screen = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.group_list);
        // A one-element array lets the lambda pass back the row position it found.
        final int[] at = {-1};
        assertTrue(TestSupport.waitFor(() -> {
            // The adapter may still be null while the list is loading, so it is checked on each
            // poll.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if ("年级组".equals(((ChannelPojo) list.getAdapter().getItem(i)).getChannelName())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000));

        list.performItemClick(null, at[0], at[0]);

        Intent chat = TestSupport.waitForStarted(ChatActivity.class, 10000);
        assertNotNull(chat);
        // The chat is opened with the group's row, whose pid is the group id.
        assertEquals("g-local-1", ((TalkerRow) chat.getSerializableExtra("user")).getPid());
    }

    @Test
    public void memberScreenRenamesTheGroup() throws Exception {
        // a group I created (sent over the app's own IM connection, as the group picker does)
        int before = im.groups.size();
        // Sends the create request over the app's own push connection, as the group picker does;
        // the server adds the group to im.groups.
        PushSDK.getInstance().sendData(MyApp.getInstance(),
                SendRequest.CreateGroup(ME, "教研组", list(BOB), LoginRoutes.CID));
        assertTrue(TestSupport.waitFor(() -> im.groups.size() > before, 10000));
        String gid = null;
        // Scans a copy of the values, since the map keeps changing while the server works; if
        // several groups match, the last one found is used.
        for (ImStandIn.Group g : new ArrayList<>(im.groups.values())) {
            if (ME.equals(g.creator) && "教研组".equals(g.name)) {
                gid = g.id;
            }
        }
        final String id = gid;
        // Waits until the group has reached the local table, so the member screen can find it.
        assertTrue(TestSupport.waitFor(() -> new Select().from(ChannelPojo.class).where("cid=?", id)
                .executeSingle() != null, 10000));
        Intent intent = new Intent(MyApp.getInstance(), ChannelMemberActivity.class);
        intent.putExtra("user", groupRow(id, "教研组"));
        ChannelMemberActivity screen = Robolectric.buildActivity(ChannelMemberActivity.class, intent).setup().get();
        // Waits for the member-info request, which shows the screen has loaded before the rename.
        assertTrue(ImTestSupport.waitForRequest(im, "UserGetGroupMemberInfo2", ME, 1));

        screen.findViewById(R.id.mumber_editname).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_bar)).setText("语文教研组");
        // button2 confirms the dialog with the new name typed into custom_bar.
        dialog.findViewById(R.id.button2).performClick();

        // The rename must reach the server's record of the group.
        assertTrue(TestSupport.waitFor(() -> "语文教研组".equals(im.groups.get(id).name), 10000));
    }

    @Test
    public void groupFilesAreListedFromTheServer() throws Exception {
        // A 2048-byte file in group g-files, sent by BOB, which the file screen fetches from the
        // server.
        GroupRoutes.FILES.add(new GroupRoutes.GroupFile("f-1", "g-files", BOB, "课程表.xlsx", "file/file900.xlsx",
                2048, "2026-12-01 08:00:00"));
        Intent intent = new Intent(MyApp.getInstance(), GroupFileActivity.class);
        intent.putExtra("user", groupRow("g-files", "备课组"));
        GroupFileActivity screen = Robolectric.buildActivity(GroupFileActivity.class, intent).setup().get();

        ListView list = (ListView) screen.findViewById(R.id.list);
        // The list fills in the background, so the test polls until it has at least one row.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        FileMsgItem item = (FileMsgItem) list.getAdapter().getItem(0);
        assertEquals("课程表.xlsx", item.getFileName());
        // The size is passed through unchanged from the server record.
        assertEquals(2048, item.getFileSize());
    }

    @Test
    public void ownGroupFileForwardedFromItsSecondForwardEntryStaysOnTheServer() throws Exception {
        // The file's sender is ME, so the screen treats it as the user's own file.
        GroupRoutes.GroupFile file = new GroupRoutes.GroupFile("f-2", "g-own", ME, "会议纪要.docx", "file/file901.docx",
                1024, "2026-12-02 09:00:00");
        GroupRoutes.FILES.add(file);
        Intent intent = new Intent(MyApp.getInstance(), GroupFileActivity.class);
        intent.putExtra("user", groupRow("g-own", "备课组"));
        GroupFileActivity screen = Robolectric.buildActivity(GroupFileActivity.class, intent).setup().get();

        ListView list = (ListView) screen.findViewById(R.id.list);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        // Builds row 0 with getView and long-presses its frame, which opens the dialog of entries
        // for that file.
        list.getAdapter().getView(0, null, list).findViewById(R.id.frame).performLongClick();
        ListView entries = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Four entries are shown for the user's own file; position 2 is the one under test.
        assertEquals(4, entries.getAdapter().getCount());
        entries.performItemClick(null, 2, 2);

        assertNotNull(TestSupport.waitForStarted(ForwardActivity.class, 5000));
        // Waits for HTTP traffic to settle, so any request about the file has reached the server
        // before the check.
        TestSupport.waitForHttp(5000);
        // Forwarding leaves the file on the server.
        assertTrue(GroupRoutes.FILES.contains(file));
    }

    /**
     * Returns the local meeting with that meetingId, or null if none is stored yet.
     */
    private static MeetingPojo localMeeting(String meetingId) {
        return new Select().from(MeetingPojo.class).where("meetingId = ?", meetingId).executeSingle();
    }

    /**
     * Opens an existing meeting: isCreate is false and mId carries the local row id.
     */
    private static MeetingDetailActivity meetingDetail(MeetingPojo meeting) {
        Intent intent = new Intent(MyApp.getInstance(), MeetingDetailActivity.class);
        intent.putExtra("isCreate", false);
        intent.putExtra("mId", meeting.getId());
        return Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().get();
    }

    @Test
    public void meetingAtItsChosenTimeIsEndedAndItsMinutesPosted() throws Exception {
        Intent intent = new Intent(MyApp.getInstance(), MeetingDetailActivity.class);
        intent.putExtra("isCreate", true);
        MeetingDetailActivity screen = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.alertTitle)).setText("期末总结会");
        screen.setTime("2030-01-05 09:30"); // what the time picker hands back

        // the add cell of the member grid opens the people picker
        GridView members = (GridView) screen.findViewById(R.id.menu_gridView);
        // The last child of the member grid is the add cell.
        members.getChildAt(members.getChildCount() - 1).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ForwardActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(BOB);
        // The people picker returns the chosen ids under "ids" with RESULT_FIRST_USER.
        shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_FIRST_USER,
                new Intent().putStringArrayListExtra("ids", picked));

        // btn_right submits the new meeting.
        screen.findViewById(R.id.btn_right).performClick();

        final ImStandIn.Meeting[] held = new ImStandIn.Meeting[1];
        assertTrue(TestSupport.waitFor(() -> {
            for (ImStandIn.Meeting m : new ArrayList<>(im.meetings.values())) {
                // Matches on title and on both members, so the creator counts as a member as well.
                if ("期末总结会".equals(m.title) && m.members.contains(BOB) && m.members.contains(ME)) {
                    held[0] = m;
                }
            }
            // The meeting has to be on the server and also in the local table before the test goes
            // on.
            return held[0] != null && localMeeting(held[0].id) != null;
        }, 10000));
        NetMeetingListActivity list = Robolectric.buildActivity(NetMeetingListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list);
        // waited for by its row: a "refersh_meeting" broadcast reloads the list in the background
        String[] shown = new String[1];
        // The wait's result is not asserted here; if the row never shows, shown[0] stays null and
        // the check below fails.
        TestSupport.waitFor(() -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                if (held[0].id.equals(((MeetingPojo) rows.getAdapter().getItem(i)).getMeetId())) {
                    View row = rows.getAdapter().getView(i, null, rows);
                    shown[0] = ((TextView) row.findViewById(R.id.time)).getText().toString();
                }
            }
            return shown[0] != null;
        }, 5000);
        // The row shows the time exactly as it was set with setTime.
        assertEquals("2030-01-05 09:30", shown[0]);

        // the creator ends it ("结束会议")
        MeetingDetailActivity detail = meetingDetail(localMeeting(held[0].id));
        // On a meeting the user created, btn_right opens a popup; button2 in it starts the end
        // action and button1 in the dialog confirms it.
        detail.findViewById(R.id.btn_right).performClick();
        shadowOf(MyApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.button2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // The server must mark the meeting as ended.
        assertTrue(TestSupport.waitFor(() -> held[0].state == ImStandIn.MEETING_END, 10000));

        // at the next login the ended meeting comes back with the meeting list; its minutes are posted
        PushSDK.getInstance().sendData(MyApp.getInstance(), SendRequest.MeetingDataList(ME));
        // Waits until the local copy has status 0, the value this test expects for an ended
        // meeting.
        assertTrue(TestSupport.waitFor(() -> localMeeting(held[0].id) != null
                && localMeeting(held[0].id).getStatus() == 0, 10000));
        MeetingDetailActivity ended = meetingDetail(localMeeting(held[0].id));
        ((EditText) ended.findViewById(R.id.suggestion_edit)).setText("下学期按新课表上课");
        // btn_import posts the minutes typed into suggestion_edit.
        ended.findViewById(R.id.btn_import).performClick();

        // On the server the minutes are appended after a "$^$" separator.
        assertTrue(TestSupport.waitFor(() -> held[0].conclusion.endsWith("$^$下学期按新课表上课"), 10000));
        // The local comment must also end with the posted minutes.
        assertTrue(TestSupport.waitFor(() -> localMeeting(held[0].id).getComment().endsWith("下学期按新课表上课"), 10000));
    }

    @Test
    public void meetingWithAPhoneContactAddsHimAsATemporaryMember() {
        Intent intent = new Intent(MyApp.getInstance(), MeetingDetailActivity.class);
        intent.putExtra("isCreate", true);
        MeetingDetailActivity screen = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.alertTitle)).setText("家长会");
        screen.setTime("2030-01-06 14:00");

        // the add cell of the phone-contacts grid opens the phone book picker
        GridView contacts = (GridView) screen.findViewById(R.id.contact_index_listview);
        // The last child of the phone-contacts grid is its add cell.
        contacts.getChildAt(contacts.getChildCount() - 1).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        ContactGridItem parent = new ContactGridItem();
        parent.setName("周家长");
        parent.setLocalID(7);
        ArrayList<ContactGridItem> picked = new ArrayList<>();
        picked.add(parent);
        // The phone book picker returns ContactGridItem parcelables under "ids" with RESULT_OK.
        shadowOf(screen).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("ids", picked));

        screen.findViewById(R.id.btn_right).performClick();

        assertTrue(TestSupport.waitFor(() -> {
            for (ImStandIn.Meeting m : new ArrayList<>(im.meetings.values())) {
                // Only members of meetings with this title are checked; any other meeting gives an
                // empty list.
                for (String member : "家长会".equals(m.title) ? new ArrayList<>(m.members) : new ArrayList<String>()) {
                    // A phone contact becomes a member whose id starts with "#", and TMP_USERS
                    // maps that id to the contact's name.
                    if (member.startsWith("#") && "周家长".equals(GroupRoutes.TMP_USERS.get(member).nickname)) {
                        return true;
                    }
                }
            }
            return false;
        }, 10000));
    }

    @Test
    public void memberLeavesTheGroupAndTheChatGoes() throws Exception {
        // BOB logs in on a separate scripted connection; adding him to clients makes sure tearDown
        // closes it.
        ImTestSupport.ScriptedClient bob = new ImTestSupport.ScriptedClient(im, BOB);
        clients.add(bob);
        assertNotNull(bob.await("OnUserLoginSuccess|true"));
        // BOB creates a group that includes ME, so the app receives it as a group it was added to.
        bob.send(SendRequest.CreateGroup(BOB, "家委会", list(ME), LoginRoutes.CID));
        // The group id is the third "|" field of BOB's success reply.
        String gid = bob.await("OnCreateGroupSuccess").split("\\|")[2];
        // Waits until the group has reached the local table, so the member screen can open it.
        assertTrue(TestSupport.waitFor(() -> new Select().from(ChannelPojo.class).where("cid=?", gid)
                .executeSingle() != null, 10000));
        Intent intent = new Intent(MyApp.getInstance(), ChannelMemberActivity.class);
        intent.putExtra("user", groupRow(gid, "家委会"));
        ChannelMemberActivity screen = Robolectric.buildActivity(ChannelMemberActivity.class, intent).setup().get();

        screen.findViewById(R.id.mumber_delete).performClick();
        // the dialog's negative button is the action (quit), its positive one cancels
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();

        // BOB receives OnGroupMessage3 carrying the group id and ME when ME leaves.
        assertNotNull(bob.await("OnGroupMessage3|" + gid + "|" + ME));
        // The server removes ME from the group's members.
        assertTrue(TestSupport.waitFor(() -> !im.groups.get(gid).members.contains(ME), 10000));
        assertTrue(TestSupport.waitFor(screen::isFinishing, 10000));
        // The screen finishes with the group id as "pid" in its result.
        assertEquals(gid, shadowOf(screen).getResultIntent().getStringExtra("pid"));
    }
}
