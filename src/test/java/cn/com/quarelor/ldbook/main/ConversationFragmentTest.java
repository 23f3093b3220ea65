/*
 * Exercises the conversation list on the main screen's first tab, backed by locally stored
 * ConversationPojo rows and, in some tests, by a live connection to the ImStandIn server object.
 * Each test calls open() first, which logs in and, when asked, starts the push service and waits
 * for MyApp to report a connection; tearDown disconnects that service. The helpers seed the local
 * person directory, store conversations, broadcast the refresh action and then poll the ListView
 * until the adapter reflects the change. Pin and remove go through the long-press popup, and
 * message deletion callbacks are called straight on an AutostartServer instance.
 */
package cn.com.quarelor.ldbook.main;

import cn.com.quarelor.ldbook.*;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.activeandroid.query.Select;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.com.quarelor.ldbook.ChatActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.ImTestSupport;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.spbook.R;
import de.greenrobot.event.EventBus;
import standin.ImStandIn;
import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/** The conversation list (tab 0): local conversations, pin and remove, the notice bar, the connection bar. */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    /**
     * The logged-in account's id; every conversation row here is stored with this as its pid and
     * the peer as its tid.
     */
    private static final String ME = LoginRoutes.UID;

    /**
     * Stays null when open(false) is used; tearDown hands it to ImTestSupport.disconnect in every
     * case.
     */
    private ServiceController<AutostartServer> service;
    private MainTabActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
    }

    @After
    public void tearDown() {
        ImTestSupport.disconnect(service);
    }

    /**
     * The order is kept: the service is prepared before login and only run after it, and the
     * connected wait fails the test if MyApp reports no connection within 20000 ms.
     */
    private void open(boolean connected) throws Exception {
        if (connected) {
            service = ImTestSupport.prepareService();
        }
        main = (MainTabActivity) TestSupport.login();
        if (connected) {
            ImTestSupport.runStartedService(service);
            assertTrue(TestSupport.waitFor(() -> MyApp.getInstance().isConnected(), 20000));
        }
        // Every helper below reads this field, so open must be called before any of them.
        list = (ListView) main.findViewById(android.R.id.list);
    }

    /** The local directory as the contacts sync stores it: id, name, id, name ... */
    private void directory(String... idsAndNames) throws Exception {
        // The arguments are read two at a time, so their count must be even; for example ("1002",
        // a, "1003", b) yields two persons whose uname is "u1002" and "u1003".
        JSONArray persons = new JSONArray();
        // Each person gets the logged-in account's cid as both cid and csid, so login must already
        // have happened.
        String cid = MyApp.getInstance().getAccount().getCid();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            persons.put(new JSONObject().put("uid", idsAndNames[i]).put("urealname", idsAndNames[i + 1])
                    .put("cid", cid).put("csid", cid).put("icon", "").put("uname", "u" + idsAndNames[i]));
        }
        QueryTools.personUpdateBatch(persons);
    }

    /** Two chats, 1003's newer than 1002's, shown after the list reloads. */
    private void twoChats() throws Exception {
        directory("1002", "李老师", "1003", "王强");
        // Stores a conversation from me to 1002; the trailing 0 is used for these one-to-one
        // chats, while the group row further down passes 1.
        ConversationPojo.saveBatch(ME, "1002", 0, "早上好", 0);
        // The 5 ms pause makes the second conversation strictly newer, so newest-first ordering
        // puts 1003 above 1002 every time.
        Thread.sleep(5);
        ConversationPojo.saveBatch(ME, "1003", 0, "下午开会", 0);
        // The list reloads on this broadcast action; the adapter count is then polled because the
        // reload may finish later.
        main.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
    }

    private String pidAt(int position) {
        // Casts each list item to TalkerRow, the type the adapter is expected to hold.
        return ((TalkerRow) list.getItemAtPosition(position)).getPid();
    }

    private String nameShownAt(int position) {
        // Builds a fresh row view with no convertView, so the text is what the adapter binds now
        // rather than what a recycled view showed.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.conversation_name)).getText().toString();
    }

    private void longPressThenTap(int position, int button) {
        // Calls the long-click listener directly with a null view, then takes the newest
        // PopupWindow from the application's shadow; the tests use button1 to pin and button4 to
        // remove.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
    }

    @Test
    public void showsTheLocalConversationsNewestFirstAndPinnedOnTop() throws Exception {
        open(false);
        twoChats();
        assertEquals("王强", nameShownAt(0));
        assertEquals("李老师", nameShownAt(1));

        // Pins the second row, the older chat; it must rise to position 0 above the newer one and
        // get a positive top time in the database.
        longPressThenTap(1, R.id.button1);
        assertTrue(TestSupport.waitFor(() -> "1002".equals(pidAt(0)), 5000));
        assertEquals("李老师", nameShownAt(0));
        assertTrue(new Select().from(ConversationPojo.class).where("pid = ? and tid = ?", ME, "1002")
                .<ConversationPojo>executeSingle().getTopTime() > 0);
    }

    @Test
    public void aPinnedChatTheServerDoesNotListStaysPinnedAfterTheSync() throws Exception {
        open(false);
        twoChats();
        longPressThenTap(1, R.id.button1);
        assertTrue(TestSupport.waitFor(() -> "1002".equals(pidAt(0)), 5000));

        // Builds a server recent-chat list that names only 1003, leaving out the locally pinned
        // 1002.
        Method.UserRecentChatInfo3 chat = new Method.UserRecentChatInfo3();
        chat.szSrcUserID = ME;
        chat.szDstUserID = "1003";
        chat.eChatType = Method.ChatType.User_Chat;
        chat.szChatMsg = "下午开会";
        chat.ulChatTime = System.currentTimeMillis();
        Method.UserRecentChatInfoList3 recent = new Method.UserRecentChatInfoList3();
        recent.add(chat);
        // After this sync the 1002 row must still exist with its top time intact.
        assertTrue(ConversationPojo.syncRecentMsg3(recent));

        ConversationPojo pinned = new Select().from(ConversationPojo.class).where("pid = ? and tid = ?", ME, "1002")
                .executeSingle();
        assertNotNull(pinned);
        assertTrue(pinned.getTopTime() > 0);
    }

    /**
     * Queues a text message from the given sender to me on the server object with the given time,
     * so a client that connects later can receive it; the list is changed only while holding the
     * im lock.
     */
    private static void chatOnServer(ImStandIn im, String from, String text, long time) {
        ImStandIn.Msg m = new ImStandIn.Msg();
        m.id = im.newId("m");
        m.chatType = ImStandIn.CHAT_USER;
        m.src = from;
        m.srcName = from;
        m.dst = ME;
        m.type = ImStandIn.MSG_TEXT;
        m.text = text;
        m.font = new Object[]{"宋体", 9, 0};
        m.time = time;
        synchronized (im) {
            im.messages.add(m);
        }
    }

    /**
     * Linear scan returning -1 when the pid is not listed, which the waits below treat as not
     * there yet.
     */
    private int positionOf(String pid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (pid.equals(pidAt(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void removingAConversationDeletesItAndTellsTheServer() throws Exception {
        ImStandIn im = ImTestSupport.im();
        long now = System.currentTimeMillis();
        // 1004's message is two hours old and 1003's one hour old, so newest-first puts 1004 below
        // 1003.
        chatOnServer(im, "1004", "材料交了吗", now - 7200000L);
        chatOnServer(im, "1003", "下午开会", now - 3600000L);
        open(true);
        directory("1003", "王强", "1004", "赵敏");
        main.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
        // Waits both for 1003 to be listed and for 1004 to sit below it; a missing 1004 gives -1
        // and fails the first comparison.
        assertTrue(TestSupport.waitFor(() -> positionOf("1004") > positionOf("1003") && positionOf("1003") >= 0, 10000));
        int before = list.getAdapter().getCount();

        // Removes the 1004 row through the popup's button4.
        longPressThenTap(positionOf("1004"), R.id.button4);

        // Checked without waiting, so the removal updates the adapter on this thread right away.
        assertEquals(before - 1, list.getAdapter().getCount());
        assertEquals(-1, positionOf("1004"));
        assertNull(new Select().from(ConversationPojo.class).where("pid = ? and tid = ?", ME, "1004").executeSingle());
        // Waits until the server has recorded the RemoveRecentChatMsg request attributed to me,
        // with the count argument 1.
        assertTrue(ImTestSupport.waitForRequest(im, "RemoveRecentChatMsg", ME, 1));
    }

    /** A sender comes online (the app looks him up when he is not in the local directory) and writes to me. */
    private ImTestSupport.ScriptedClient newSenderWrites(ImStandIn im, String pid, String text) throws Exception {
        // Connecting a scripted client as this pid is expected to make the app add the sender to
        // the local person table, which is polled before anything is sent.
        ImTestSupport.ScriptedClient sender = new ImTestSupport.ScriptedClient(im, pid);
        assertTrue(TestSupport.waitFor(() -> new Select().from(PersonPojo.class).where("pid = ?", pid)
                .executeSingle() != null, 10000));
        // The stand-in keeps earlier tests' chats, so the row may be listed before this message:
        // it is waited for on the stand-in, so that a next sender's message comes after it.
        int sent = java.util.Collections.frequency(new java.util.ArrayList<>(im.received), "UserMessage2 from " + pid);
        sender.send(SendRequest.UserMessage2(ME, pid, pid, Method.MessageType.MessageType_Text, text,
                ImTestSupport.ScriptedClient.font(), im.newId("m")));
        assertTrue(ImTestSupport.waitForRequest(im, "UserMessage2", pid, sent + 1));
        // The sender's row must then appear in the conversation list.
        assertTrue(TestSupport.waitFor(() -> positionOf(pid) >= 0, 10000));
        return sender;
    }

    @Test
    public void messageFromANewSenderIsListedWithTheSendersName() throws Exception {
        ImStandIn im = ImTestSupport.im();
        chatOnServer(im, "1003", "下午开会", System.currentTimeMillis() - 3600000L);
        open(true);
        directory("1003", "王强");
        main.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
        assertTrue(TestSupport.waitFor(() -> positionOf("1003") >= 0, 10000));
        ImTestSupport.ScriptedClient zhao = newSenderWrites(im, "1004", "材料交了吗");

        main.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
        // A condition that is never true makes this a fixed one-second pause for the refresh; the
        // false result is ignored.
        TestSupport.waitFor(() -> false, 1000);

        assertTrue(positionOf("1004") >= 0);
        // The name shown comes from the lookup made when 1004 connected, since directory() stored
        // only 1003.
        assertEquals("赵敏", nameShownAt(positionOf("1004")));
        zhao.close();
    }

    @Test
    public void pinnedConversationStaysListed() throws Exception {
        ImStandIn im = ImTestSupport.im();
        open(true);
        directory("1002", "李老师");
        ImTestSupport.ScriptedClient wang = newSenderWrites(im, "1003", "下午开会");
        ImTestSupport.ScriptedClient li = newSenderWrites(im, "1002", "收到");
        // 1002 wrote last, so it must be listed above 1003 before the pin.
        assertTrue(TestSupport.waitFor(() -> positionOf("1003") > positionOf("1002"), 10000));

        longPressThenTap(positionOf("1003"), R.id.button1);
        TestSupport.waitFor(() -> false, 1000);

        // After the pin, the older 1003 chat sits above 1002 although 1002 holds the newer
        // message.
        assertTrue(positionOf("1003") >= 0 && positionOf("1003") < positionOf("1002"));
        assertEquals("王强", nameShownAt(positionOf("1003")));
        wang.close();
        li.close();
    }

    @Test
    public void deletingTheLastMessageShowsTheOneBeforeItInAGroupAndInAChatWhereItIsMine() throws Exception {
        open(false);
        directory("1003", "王强");
        // The group row's stored last message puts the sender id between $^$ markers ahead of the
        // text, and its last argument is 1 where the user chat's is 0.
        ConversationPojo.saveBatch(ME, "g1", 0, "$^$1003$^$第二条", 1);
        ConversationPojo.saveBatch(ME, "1003", 0, "第二条", 0);
        main.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
        assertTrue(TestSupport.waitFor(() -> positionOf("g1") >= 0 && positionOf("1003") >= 0, 5000));

        Method.StrList deleted = new Method.StrList();
        deleted.add("m2");
        AutostartServer server = org.robolectric.Robolectric.buildService(AutostartServer.class).get();
        // Reports m2 as deleted; the arguments after the ids give the chat type, a flag, and the
        // text, id, sender and time of the message that becomes the last one.
        server.OnDeleteUserMsgSuccess(ME, "g1", deleted, Method.ChatType.Group_Chat, true, "第一条", "m1", "1003",
                System.currentTimeMillis());
        server.OnDeleteUserMsgSuccess(ME, "1003", deleted, Method.ChatType.User_Chat, true, "我的第一条", "m1", ME,
                System.currentTimeMillis());

        // Read without waiting, so the callbacks update the list items on this thread; in the user
        // chat the new last message's sender is me.
        assertEquals("第一条", ((TalkerRow) list.getItemAtPosition(positionOf("g1"))).getLastMsg());
        assertEquals("我的第一条", ((TalkerRow) list.getItemAtPosition(positionOf("1003"))).getLastMsg());
    }

    @Test
    public void tappingAConversationOpensTheChat() throws Exception {
        open(false);
        twoChats();
        // Position 0 is 1003, the newer chat, so the opened chat must carry that pid in its "user"
        // extra.
        list.performItemClick(null, 0, 0);

        Intent chat = TestSupport.waitForStarted(ChatActivity.class, 2000);
        assertNotNull(chat);
        assertEquals("1003", ((TalkerRow) chat.getSerializableExtra("user")).getPid());
    }

    @Test
    public void noticeBarAndAdsComeFromTheServer() throws Exception {
        open(false);
        TextView num = (TextView) main.findViewById(R.id.numView);
        TextView content = (TextView) main.findViewById(R.id.contentView);
        // The notice count and text come from the server routes for the default login; the count
        // is compared as text.
        assertTrue(TestSupport.waitFor(() -> "2".contentEquals(num.getText()), 5000));
        assertEquals("本周五下午召开家长会", content.getText().toString());
        assertEquals(View.VISIBLE, num.getVisibility());
        View ads = main.findViewById(R.id.topBar);
        assertTrue(TestSupport.waitFor(() -> ads.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void noticeBarWithoutNoticesShowsNoData() throws Exception {
        // This second account has no notices, so the content falls back to the no_data string and
        // the count is made invisible, not gone.
        main = (MainTabActivity) TestSupport.login("13800000002", "abc12345");
        TextView num = (TextView) main.findViewById(R.id.numView);
        TextView content = (TextView) main.findViewById(R.id.contentView);
        assertTrue(TestSupport.waitFor(() -> content.getText().length() > 0, 5000));
        assertEquals(main.getString(R.string.no_data), content.getText().toString());
        assertEquals(View.INVISIBLE, num.getVisibility());
    }

    @Test
    public void lostConnectionShowsTheErrorBarWithReconnect() throws Exception {
        open(false);
        // Posted on EventBus directly and asserted without waiting, so the subscriber updates
        // these views on the posting thread.
        EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.NET_ERROR, ""));

        assertEquals(View.VISIBLE, main.findViewById(R.id.connecterror).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_reconnect).getVisibility());
        assertEquals("消息(未连接)", ((TextView) main.findViewById(R.id.tv)).getText().toString());

        // Posting the NOMAL status hides the error bar and restores the plain title.
        EventBus.getDefault().post(new ConnectStatusEvent(ConnectStatusEvent.ConnectStatus.NOMAL, ""));
        assertEquals(View.GONE, main.findViewById(R.id.connecterror).getVisibility());
        assertEquals("消息", ((TextView) main.findViewById(R.id.tv)).getText().toString());
    }
}
