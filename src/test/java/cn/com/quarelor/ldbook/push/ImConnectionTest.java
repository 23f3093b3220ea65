/*
 * Runs the app's IM connection against the server in ImStandIn. setUp starts TestSupport, takes
 * the server and prepares the AutostartServer service; loginAndConnect logs in, runs the service
 * and waits for a UserLogin3 and a connected MyApp. Most checks count entries of the form "Command
 * from user" in the server's received log, taking a count before an action and expecting one more
 * after it, because the log keeps entries from earlier logins. ScriptedClient instances act as
 * other users or as this user's other devices, and GroupScreen and MessageScreen collect EventBus
 * events.
 */
package cn.com.quarelor.ldbook.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.event.ReceiveMsgEvent;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import standin.ImStandIn;
import standin.LoginRoutes;
import standin.NoticeIm;

import static cn.com.quarelor.ldbook.push.ImTestSupport.ScriptedClient.font;
import static cn.com.quarelor.ldbook.push.ImTestSupport.ScriptedClient.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM connection after login, against the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImConnectionTest {

    /**
     * The logged-in uid, used in every log entry and request below.
     */
    private static final String ME = LoginRoutes.UID;

    private ImStandIn im;
    private ServiceController<AutostartServer> service;
    /**
     * Every scripted client opened by a test is kept here so tearDown can close it before
     * disconnecting the service.
     */
    private final List<ImTestSupport.ScriptedClient> clients = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        im = ImTestSupport.im();
        service = ImTestSupport.prepareService();
    }

    @After
    public void tearDown() throws Exception {
        for (ImTestSupport.ScriptedClient c : clients) {
            c.close();
        }
        ImTestSupport.disconnect(service);
    }

    private void loginAndConnect() throws Exception {
        // Counting first means an earlier UserLogin3 already in the log cannot satisfy the wait;
        // the failure message prints the whole log.
        int logins = count("UserLogin3 from " + ME);
        TestSupport.login();
        ImTestSupport.runStartedService(service);
        assertTrue("the app did not log in to the IM server: " + im.received,
                ImTestSupport.waitForRequest(im, "UserLogin3", ME, logins + 1));
        // The request reaching the server is not enough; the app must also mark itself connected.
        assertTrue(TestSupport.waitFor(() -> MyApp.getInstance().isConnected(), 10000));
    }

    /**
     * Registers the client for closing and fails the test unless the server answers its login with
     * "OnUserLoginSuccess|true".
     */
    private ImTestSupport.ScriptedClient client(String user) throws Exception {
        ImTestSupport.ScriptedClient c = new ImTestSupport.ScriptedClient(im, user);
        clients.add(c);
        assertNotNull(c.await("OnUserLoginSuccess|true"));
        return c;
    }

    private int count(String entry) {
        int n = 0;
        // Iterates a copy because the server appends to received from its own thread; matching is
        // exact, so "UserLogin3 from " followed by the uid counts only that user's logins.
        for (String r : new ArrayList<>(im.received)) {
            n += r.equals(entry) ? 1 : 0;
        }
        return n;
    }

    /**
     * Reads every notification posted through NotificationManager by way of its Robolectric
     * shadow.
     */
    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void loginConnectsAndLoadsTheLists() throws Exception {
        int online = count("UserOnlineList from " + ME);
        int groups = count("GroupDataList2 from " + ME);

        loginAndConnect();

        assertTrue(ImTestSupport.waitForRequest(im, "UserOnlineList", ME, online + 1));
        assertTrue(ImTestSupport.waitForRequest(im, "GroupDataList2", ME, groups + 1));
        // At least one HeartBeat shows the connection keeps itself alive after login.
        assertTrue(ImTestSupport.waitForRequest(im, "HeartBeat", ME, 1));
    }

    @Test
    public void reconnectsWhenTheLinkDrops() throws Exception {
        loginAndConnect();
        // Taken after the first login, so the wait below needs a second one caused by the drop.
        int logins = count("UserLogin3 from " + ME);

        im.drop(ME);

        assertTrue(ImTestSupport.waitForRequest(im, "UserLogin3", ME, logins + 1));
        assertTrue(TestSupport.waitFor(() -> MyApp.getInstance().isConnected(), 10000));
    }

    @Test
    public void reconnectsWhenTheNetworkComesBack() throws Exception {
        loginAndConnect();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        // Clearing the active network and broadcasting the change must take the user offline on
        // the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(TestSupport.waitFor(() -> !im.user(ME).online(), 10000));
        // Counted while offline, so only the login after the network returns is expected.
        int logins = count("UserLogin3 from " + ME);
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(ImTestSupport.waitForRequest(im, "UserLogin3", ME, logins + 1));
        assertTrue(TestSupport.waitFor(() -> MyApp.getInstance().isConnected(), 10000));
    }

    @Test
    public void huaweiPushTokenIsSentToTheServer() throws Exception {
        loginAndConnect();
        Application app = RuntimeEnvironment.getApplication();
        int sent = count("SetAndoridDeviceType from " + ME);

        // The registration broadcast carries the token as bytes; the app must send
        // SetAndoridDeviceType and store the token as text under client_id.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION")
                .setPackage(app.getPackageName()).putExtra("device_token", "hw-token-1".getBytes()));

        assertTrue(ImTestSupport.waitForRequest(im, "SetAndoridDeviceType", ME, sent + 1));
        assertEquals("hw-token-1", app.getSharedPreferences(LoginActivity.LOGIN_PREFERENCE, Context.MODE_PRIVATE)
                .getString("client_id", ""));
    }

    @Test
    public void messageFromAnotherUserIsAcknowledgedAndNotified() throws Exception {
        loginAndConnect();
        ImTestSupport.ScriptedClient bob = client("2001");

        // UserMessage2 takes the receiver first and the sender second, so this is 2001 writing to
        // ME with id msg-live-1.
        bob.send(SendRequest.UserMessage2(ME, "2001", "Bob", Method.MessageType.MessageType_Text, "下午三点开会",
                font(), "msg-live-1"));

        // Bob's receipt shows the server took the message; the app's acknowledgement is seen as
        // ME's pending queue becoming empty.
        assertNotNull(bob.await("OnServHasRecvMsg|2001|msg-live-1"));
        assertTrue("the app did not acknowledge the message",
                TestSupport.waitFor(() -> im.user(ME).pending.isEmpty(), 10000));
        assertTrue(TestSupport.waitFor(() -> !notifications().isEmpty(), 10000));
        String text = String.valueOf(notifications().get(0).extras.get(Notification.EXTRA_TEXT));
        assertTrue(text, text.contains("下午三点开会"));
    }

    @Test
    public void offlineMessageArrivesAfterTheNextLogin() throws Exception {
        // Bob sends before ME logs in, so the message waits on the server until the next login
        // delivers it.
        ImTestSupport.ScriptedClient bob = client("2002");
        bob.send(SendRequest.UserMessage2(ME, "2002", "Bob", Method.MessageType.MessageType_Text, "离线留言",
                font(), "msg-off-1"));
        assertNotNull(bob.await("OnServHasRecvMsg|2002|msg-off-1"));

        loginAndConnect();

        assertTrue(TestSupport.waitFor(() -> im.user(ME).pending.isEmpty(), 10000));
        assertTrue(TestSupport.waitFor(() -> !notifications().isEmpty(), 10000));
    }

    @Test
    public void requestFromAScreenReachesTheServerAndTheReplyComesBack() throws Exception {
        loginAndConnect();
        GroupScreen screen = new GroupScreen();
        // Registered before the request and unregistered in finally, so the screen never receives
        // events in later tests.
        EventBus.getDefault().register(screen);
        try {
            MyApp.getInstance().sendTCPRequest(SendRequest.CreateGroup(ME, "项目组", list("2003"), 1));

            assertTrue("no reply: " + im.received, TestSupport.waitFor(() -> !screen.created.isEmpty(), 10000));
        } finally {
            EventBus.getDefault().unregister(screen);
        }
        ImStandIn.Group g = null;
        // Keeps the last group with that name, or null when none was created.
        for (ImStandIn.Group each : im.groups.values()) {
            g = "项目组".equals(each.name) ? each : g;
        }
        assertNotNull(g);
        assertEquals(ME, g.creator);
        assertTrue(g.members.contains("2003"));
    }

    /** Stands for a screen waiting for its group to be created. */
    public static class GroupScreen {
        /**
         * Events may be added from another thread while the test reads the list, hence a
         * copy-on-write list.
         */
        final List<CreateGroupSuccessEvent> created = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(CreateGroupSuccessEvent e) {
            created.add(e);
        }
    }

    @Test
    public void logoutClosesTheConnection() throws Exception {
        loginAndConnect();
        int exits = count("UserExitForIos from " + ME);

        // Both the PushSDK logout and the logged-out flag are set before waiting for
        // UserExitForIos.
        PushSDK.getInstance().logout(RuntimeEnvironment.getApplication());
        MyApp.getInstance().setLoginOut(true);

        assertTrue(ImTestSupport.waitForRequest(im, "UserExitForIos", ME, exits + 1));
        // The failure message shows how many sessions the server still holds for ME.
        assertTrue("still online: " + im.user(ME).sessions.size(), TestSupport.waitFor(() -> !im.user(ME).online(), 10000));
        assertFalse(MyApp.getInstance().isConnected());
    }

    @Test
    public void loginOnAnotherPhoneKicksThisOne() throws Exception {
        loginAndConnect();

        // Unlike client(), no login reply is awaited; a second Android terminal logging in as ME
        // must set isKick, mark the app logged out and drop its connection.
        clients.add(new ImTestSupport.ScriptedClient(im, ME, Method.TerminalType.TerminalType_Android, "other-phone"));

        Application app = RuntimeEnvironment.getApplication();
        assertTrue(TestSupport.waitFor(() -> app.getSharedPreferences(LoginActivity.LOGIN_PREFERENCE,
                Context.MODE_PRIVATE).getBoolean("isKick", false), 10000));
        assertTrue(TestSupport.waitFor(() -> MyApp.getInstance().isLoginOut(), 10000));
        assertTrue(TestSupport.waitFor(() -> !MyApp.getInstance().isConnected(), 10000));
    }

    @Test
    public void callSignallingPassesBetweenTwoClients() throws Exception {
        loginAndConnect();
        ImTestSupport.ScriptedClient bob = client("2004");

        // Bob must see the app's RequestAV, then his SDP sent back to ME must become the app's
        // last stored SDP.
        MyApp.getInstance().sendTCPRequest(SendRequest.RequestAV(ME, "2004", 1));
        assertNotNull(bob.await("OnRequestAVSuccess|" + ME + "|2004|1"));
        bob.send(SendRequest.SendLocalSdpToRemote("2004", ME, "v=0 bob-sdp"));

        assertTrue(TestSupport.waitFor(() -> "v=0 bob-sdp".equals(MyApp.getInstance().getLastSdb()), 10000));
    }

    /** Stands for the conversation list waiting for new messages. */
    public static class MessageScreen {
        final List<ReceiveMsgEvent> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(ReceiveMsgEvent e) {
            got.add(e);
        }
    }

    @Test
    public void groupMessageForAGroupNotStoredHereReachesTheConversationList() throws Exception {
        loginAndConnect();
        // Waiting for the group list first means the group seeded next is not known to the phone.
        assertTrue(ImTestSupport.waitForRequest(im, "GroupDataList2", ME, 1));
        String gid = NoticeIm.seedGroup(im); // joined after this phone loaded its group list
        ImTestSupport.ScriptedClient ann = client("1002");
        MessageScreen screen = new MessageScreen();
        EventBus.getDefault().register(screen);
        try {
            ann.send(SendRequest.GroupMessage3(gid, "教研组", "1002", "Ann", Method.MessageType.MessageType_Text,
                    "明天交教案", font(), "msg-g-new-1", list()));

            assertTrue("no new message event", TestSupport.waitFor(() -> !screen.got.isEmpty(), 10000));
        } finally {
            EventBus.getDefault().unregister(screen);
        }
        ReceiveMsgEvent e = screen.got.get(0);
        // The event must carry the group id as talker and a group name even though no local group
        // row existed.
        assertEquals(gid, e.getmPojo().getTalker());
        assertEquals(1, e.getmType());
        assertNotNull("a group row needs a name", e.getGroupName());
    }

    @Test
    public void revokingMyOnlyMessageToSomeoneRemovesThatChat() throws Exception {
        // Sending from ME's other session to 2005 before the phone logs in puts that chat among
        // the recent chats the phone loads.
        ImTestSupport.ScriptedClient myPc = client(ME); // the same user on the PC
        myPc.send(SendRequest.UserMessage2("2005", ME, "Me", Method.MessageType.MessageType_Text, "在吗",
                font(), "msg-rev-1"));
        assertNotNull(myPc.await("OnServHasRecvMsg|" + ME + "|msg-rev-1"));
        loginAndConnect();
        // the recent chats the phone gets at login list the chat with 2005
        assertTrue(TestSupport.waitFor(() -> chatWith("2005") != null, 10000));

        // Revoking the only message of that chat must make the phone delete its conversation row.
        myPc.send(SendRequest.RevoCationUserMsg(ME, "2005", "msg-rev-1", Method.ChatType.User_Chat));

        assertNotNull(myPc.await("OnRevoCationUserMsgSuccess|" + ME + "|2005|msg-rev-1"));
        assertTrue("the chat with 2005 is still listed", TestSupport.waitFor(() -> chatWith("2005") == null, 10000));
    }

    /**
     * Returns the conversation row for ME and tid, or null when the phone holds none.
     */
    private static ConversationPojo chatWith(String tid) {
        return new com.activeandroid.query.Select().from(ConversationPojo.class)
                .where("pid = ? and tid = ?", ME, tid).executeSingle();
    }
}
