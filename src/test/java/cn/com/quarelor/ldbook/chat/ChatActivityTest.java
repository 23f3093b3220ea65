/*
 * Robolectric tests that drive the app's chat features end to end, from opening a conversation
 * through text, voice, file, picture, call, forward, group and red-packet flows. Before each test,
 * setUp starts the support layer and logs the app in over the IM connection. Screens are then
 * opened the way the app does it, mostly by posting an ActionUserEvent and building the
 * ChatActivity it starts, and the test acts on their views. Each test checks both what the screens
 * show and what `im` recorded in its received request log and its messages list. ScriptedClient
 * objects log in as other users (BOB, WANG), send requests and await callback lines, which are
 * pipe-separated fields. Every client and chat controller a test makes is registered so tearDown
 * can close or destroy it before the next test.
 */
package cn.com.quarelor.ldbook.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.ChatActivity;
import cn.com.quarelor.ldbook.ChooseMoreActivity;
import cn.com.quarelor.ldbook.ChoosePersonActivity;
import cn.com.quarelor.ldbook.FileListActivity;
import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.FileManagerActivity;
import cn.com.quarelor.ldbook.FragmentHostActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.VideoChatActivity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.adapter.ChatAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.ContactsFragment;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoChatModel;
import cn.com.quarelor.ldbook.p2p.MediaChatManager;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.ImTestSupport;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.zwhb.RedBagListActivity;
import cn.com.quarelor.ldbook.zwhb.RedBagSendActivity;
import cn.com.quarelor.spbook.R;
import com.activeandroid.query.Select;
import de.greenrobot.event.EventBus;
import standin.FileRoutes;
import standin.ImStandIn;
import standin.LoginRoutes;

import static cn.com.quarelor.ldbook.push.ImTestSupport.ScriptedClient.font;
import static cn.com.quarelor.ldbook.push.ImTestSupport.ScriptedClient.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat jobs: open a chat from an ActionUserEvent, send and receive, media uploads, groups. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * The logged-in app user's id, taken from LoginRoutes so it matches what the login in setUp
     * uses; it is also the pid of the "我的电脑" chat.
     */
    private static final String ME = LoginRoutes.UID;
    /**
     * Ids that ScriptedClients log in as to play the other side of a conversation.
     */
    private static final String BOB = "1002";
    private static final String WANG = "1003";

    /**
     * Handle fetched in setUp; tests read its received log (one "Request from user" string per
     * request) and messages, and set each user's packetMoney.
     */
    private ImStandIn im;
    /**
     * Kept so tearDown can disconnect the same service that setUp logged in.
     */
    private ServiceController<AutostartServer> service;
    /**
     * Filled by client() only; tearDown closes every entry.
     */
    private final List<ImTestSupport.ScriptedClient> clients = new ArrayList<>();
    /**
     * Filled by open() and by tests that build a chat themselves; tearDown destroys every entry.
     */
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must run first: im and the login both depend on the support layer being started.
        TestSupport.start();
        im = ImTestSupport.im();
        // Logs in and waits, with a limit of 15000, until the service reports it is connected, so
        // every test starts online.
        service = ImTestSupport.loginConnected(15000);
    }

    @After
    public void tearDown() throws Exception {
        // Clients close before the chats are destroyed and the service disconnects, so no scripted
        // user is still sending into a dying session.
        for (ImTestSupport.ScriptedClient c : clients) {
            c.close();
        }
        for (ActivityController<ChatActivity> c : chats) {
            // Destroying unregisters the chat's listeners; without it an old chat would keep
            // reacting, as the trailing comment says.
            c.destroy(); // else its adapter keeps answering file downloads in the next tests
        }
        ImTestSupport.disconnect(service);
    }

    /**
     * Logs a scripted user into `im` and registers it for tearDown; the test fails here if the
     * login success line never arrives.
     */
    private ImTestSupport.ScriptedClient client(String user) throws Exception {
        ImTestSupport.ScriptedClient c = new ImTestSupport.ScriptedClient(im, user);
        clients.add(c);
        assertNotNull(c.await("OnUserLoginSuccess|true"));
        return c;
    }

    /**
     * Counts exact matches of entry in the request log, so callers compare a count taken before an
     * action with one taken after it, for example sentBefore + 2.
     */
    private int count(String entry) {
        int n = 0;
        // Iterates over a copy of im.received so the loop never walks the live list while it may
        // still grow.
        for (String r : new ArrayList<>(im.received)) {
            n += r.equals(entry) ? 1 : 0;
        }
        return n;
    }

    /** Opens a chat the way the app does: an ActionUserEvent handled by the conversation tab. */
    private ChatActivity open(String pid, String name, int rowType) {
        // A TalkerRow like the ones the conversation tab posts; the tests pass rowType 1 for group
        // ids and 0 for single users or the ME chat.
        TalkerRow row = new TalkerRow();
        row.setPid(pid);
        row.setName(name);
        row.setRowType(rowType);
        // An empty path means no file is attached; shareFileToBob posts the same event with a real
        // path.
        EventBus.getDefault().post(new ActionUserEvent(row, ""));
        // The event handler only starts the activity; the test waits up to 10000 for that intent
        // and then builds the activity from it.
        Intent intent = TestSupport.waitForStarted(ChatActivity.class, 10000);
        assertNotNull("no chat was opened", intent);
        // setup() runs the activity through create, start and resume; the controller is registered
        // so tearDown destroys it.
        chats.add(Robolectric.buildActivity(ChatActivity.class, intent).setup());
        return chats.get(chats.size() - 1).get();
    }

    /**
     * Collects the text of every SimpleMsgItem in adapter order, skipping file, voice and other
     * row types, so contains() checks only text messages.
     */
    private static List<String> shown(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        List<String> texts = new ArrayList<>();
        // Reads the adapter directly rather than laid-out child views, so rows count even though
        // nothing is drawn.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ItemRow row = (ItemRow) list.getAdapter().getItem(i);
            if (row instanceof SimpleMsgItem) {
                texts.add(((SimpleMsgItem) row).getMsg());
            }
        }
        return texts;
    }

    /**
     * Goes through the real send button, so the activity's input checks (empty text, length limit)
     * run exactly as for a user.
     */
    private void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.msg_box)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    /**
     * Returns the first recorded message whose dst and text both match, or null; like count it
     * scans a copy.
     */
    private ImStandIn.Msg sent(String dst, String text) {
        for (ImStandIn.Msg m : new ArrayList<>(im.messages)) {
            if (dst.equals(m.dst) && text.equals(m.text)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void opensWithLocalHistoryAndSendsText() throws Exception {
        // A stored message exists in the local database before the chat opens, so finding it on
        // screen proves the chat loads local history.
        MessagePojo old = new MessagePojo();
        old.setSender(ME);
        old.setTalker(BOB);
        old.setCid(MyApp.getInstance().getAccount().getCid());
        old.setIssend(0);
        old.setMsgType(0);
        old.setContent("昨天的会议纪要");
        old.setServerId("old-1");
        // Dated 60000 before the app's current time, so it sorts before the message sent in this
        // test.
        old.setCreateTime(MyApp.getInstance().getCurrentTime() - 60000);
        old.save();
        // Bob logs in before the chat opens so the outgoing text has a receiver to deliver to.
        ImTestSupport.ScriptedClient bob = client(BOB);

        ChatActivity chat = open(BOB, "李老师", 0);
        assertTrue(shown(chat).contains("昨天的会议纪要"));

        type(chat, "收到，谢谢");

        assertTrue(TestSupport.waitFor(() -> sent(BOB, "收到，谢谢") != null, 10000));
        // A one-to-one chat must send with the user chat type, not the group one.
        assertEquals(ImStandIn.CHAT_USER, sent(BOB, "收到，谢谢").chatType);
        // The awaited prefix fixes the event, sender, receiver and type fields; index 5 after
        // splitting on the pipe is the text Bob received.
        assertEquals("收到，谢谢", bob.await("OnUserMessage|" + BOB + "|" + ME + "|MessageType_Text").split("\\|")[5]);
        assertTrue(shown(chat).contains("收到，谢谢"));
        // isSuccess() on the row is the flag that decides whether the message is drawn as sent or
        // failed.
        assertTrue("shown as not sent", row(chat, "收到，谢谢").isSuccess());
    }

    /**
     * Same search as positionOf by text, but returns the item itself; null when absent, so callers
     * calling isSuccess() would then throw.
     */
    private static SimpleMsgItem row(ChatActivity chat, String text) {
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof SimpleMsgItem && text.equals(((SimpleMsgItem) row).getMsg())) {
                return (SimpleMsgItem) row;
            }
        }
        return null;
    }

    @Test
    public void messageRecalledByTheOtherUserGoesFromTheOpenChat() throws Exception {
        ImTestSupport.ScriptedClient bob = client(BOB);
        ChatActivity chat = open(BOB, "李老师", 0);
        // The message id "recall-1" is what the later recall request names, linking the two.
        bob.send(SendRequest.UserMessage2(ME, BOB, "李老师", Method.MessageType.MessageType_Text, "发错了", font(),
                "recall-1"));
        assertTrue(TestSupport.waitFor(() -> shown(chat).contains("发错了"), 10000));

        // A recall from Bob for that id in a user chat should remove the row from the open chat.
        bob.send(SendRequest.RevoCationUserMsg(BOB, ME, "recall-1", Method.ChatType.User_Chat));

        assertTrue(TestSupport.waitFor(() -> !shown(chat).contains("发错了"), 10000));
    }

    @Test
    @Config(shadows = MicrophoneShadow.class)
    public void heldRecordButtonSendsAVoiceMessageWithItsLength() throws Exception {
        ImTestSupport.ScriptedClient bob = client(BOB);
        ChatActivity chat = open(BOB, "李老师", 0);
        // Grants do-not-disturb policy access so the activity may change the ringer mode around
        // recording, which the busy-microphone test expects to be restored.
        shadowOf((NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // Switches the input bar to voice mode so the record button receives the touches.
        chat.findViewById(R.id.voice_btn).performClick();
        View record = chat.findViewById(R.id.record_btn);

        // Press and release are dispatched as separate events; the release carries event time
        // 2200, matching the real wait between them.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A condition that is never true turns waitFor into a plain pause of 2200.
        TestSupport.waitFor(() -> false, 2200);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 2200, MotionEvent.ACTION_UP, 10, 10, 0));

        String got = bob.await("OnUserMessage|" + BOB + "|" + ME + "|MessageType_Sound");
        assertNotNull("no voice message came", got);
        // Captures the number after the "sound/…" path and an empty field; for a body such as
        // "|sound/a.amr||2|" the group is 2, which must be at least 1 after a hold of about two
        // seconds.
        java.util.regex.Matcher body = java.util.regex.Pattern.compile("\\|sound/[^|]+\\|\\|(\\d+)\\|").matcher(got);
        assertTrue(got, body.find() && Integer.parseInt(body.group(1)) >= 1);
    }

    /** A microphone another app holds: the recorder will not start. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class BusyMicrophoneShadow extends org.robolectric.shadows.ShadowMediaRecorder {
        /**
         * Throwing from start() makes every recording attempt fail the way a microphone held
         * elsewhere would.
         */
        @org.robolectric.annotation.Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("microphone in use");
        }
    }

    @Test
    @Config(shadows = BusyMicrophoneShadow.class)
    public void heldRecordButtonWithABusyMicrophoneSaysSoAndRestoresTheRinger() throws Exception {
        ChatActivity chat = open(BOB, "李老师", 0);
        shadowOf((NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        android.media.AudioManager audio = (android.media.AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
        // Read before recording starts so the test can prove the failed attempt put the ringer
        // back as it was.
        int ringer = audio.getRingerMode();
        chat.findViewById(R.id.voice_btn).performClick();

        // Only the press is sent: the failure must already be reported when recording is first
        // attempted.
        chat.findViewById(R.id.record_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));

        // The notice shown is the app's audio_author string, compared through getString so the
        // test does not depend on its wording.
        assertEquals(chat.getString(R.string.audio_author), ShadowToast.getTextOfLatestToast());
        assertEquals("the ringer stayed silenced", ringer, audio.getRingerMode());
    }

    /** Taps the chat's video call tool; returns the call screen it opens, with Bob asked. */
    private VideoChatActivity callBob(ImTestSupport.ScriptedClient bob) {
        // Opens Bob's chat, then finds the video tool by its drawable rather than by position, so
        // a reordered tool grid still works.
        ChatActivity chat = open(BOB, "李老师", 0);
        GridView tools = (GridView) chat.findViewById(R.id.menu_gridView);
        for (int i = 0; i < tools.getCount(); i++) {
            if (((BarItem) tools.getItemAtPosition(i)).drawable == R.drawable.chat_video) {
                tools.performItemClick(null, i, i);
            }
        }
        // The tool click started the call screen; building it from that intent runs the same setup
        // the app would.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        VideoChatActivity call = Robolectric.buildActivity(VideoChatActivity.class, intent).setup().get();
        // The title reads "正在呼叫…" while the call is still ringing on Bob's side.
        assertEquals("正在呼叫…", ((TextView) call.findViewById(R.id.title)).getText().toString());
        // flag 0: a video call
        assertNotNull(bob.await("OnRequestAVSuccess|" + ME + "|" + BOB + "|0"));
        return call;
    }

    /** An incoming call lays the caller over the screen; its button opens the call screen. */
    @Test
    public void anIncomingCallShowsTheCallerOverTheScreen() throws Exception {
        // Only the request id is set, naming Bob as the caller.
        VideoChatModel model = new VideoChatModel();
        model.setRequestID(BOB);
        // Constructing the manager for an incoming request adds its overlay view to the window
        // manager; the instance itself is not kept.
        new MediaChatManager(MyApp.getContext(), model, null);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(MyApp.getContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The overlay is the most recently added window view.
        View overlay = shown.get(shown.size() - 1);
        // Bob is not yet in the synced directory: the overlay names an unknown caller
        assertEquals("陌生人", ((TextView) overlay.findViewById(R.id.name)).getText().toString());

        // button2 on the overlay starts the call screen through the application context, so the
        // intent is read from the application's shadow.
        overlay.findViewById(R.id.button2).performClick();
        Intent call = shadowOf(MyApp.getInstance()).getNextStartedActivity();
        assertEquals(MediaChatManager.ACTION_CALL_UI, call.getAction());
        // The model travels under "notif_data", and the call screen sees the same caller id.
        assertEquals(BOB, ((VideoChatModel) call.getSerializableExtra("notif_data")).getRequestID());
    }

    @Test
    public void videoCallRefusedByTheOtherUserClosesTheCallScreen() throws Exception {
        ImTestSupport.ScriptedClient bob = client(BOB);
        VideoChatActivity call = callBob(bob);

        // Bob refuses with an empty third argument; the call screen must finish and show the "not
        // connected" notice.
        bob.send(SendRequest.RefuseVideo(BOB, ME, ""));

        assertTrue(TestSupport.waitFor(call::isFinishing, 10000));
        assertEquals("视频通话未接通", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hangingUpACallReachesTheOtherUser() throws Exception {
        ImTestSupport.ScriptedClient bob = client(BOB);
        VideoChatActivity call = callBob(bob);

        // Pressing end finishes the screen at once and must also send the hang-up so Bob receives
        // the refuse-video success line.
        call.findViewById(R.id.end).performClick();

        assertTrue(call.isFinishing());
        assertNotNull(bob.await("OnRefuseVideoSuccess|" + ME + "|" + BOB));
    }

    /**
     * Index of the first text row with exactly this text, or -1; callers pass the result straight
     * to getView, so the text must be present.
     */
    private static int positionOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof SimpleMsgItem && text.equals(((SimpleMsgItem) row).getMsg())) {
                return i;
            }
        }
        return -1;
    }

    /** Long press the first message, "更多", tick the others too, forward them one by one to 我的电脑. */
    private ActivityController<ForwardActivity> forwardToMyComputer(ChatActivity chat, String first, String... others) {
        // The row view is built from the adapter rather than taken from the list's children, so it
        // exists without any layout pass.
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        View row = list.getAdapter().getView(positionOf(list, first), null, list);
        // A long press on the message frame opens a popup; button6 there is "更多", which starts
        // ChooseMoreActivity for a result.
        row.findViewById(R.id.frame).performLongClick();
        shadowOf(MyApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.button6).performClick();
        Intent more = shadowOf(chat).getNextStartedActivityForResult().intent;
        ChooseMoreActivity choose = Robolectric.buildActivity(ChooseMoreActivity.class, more).setup().get();
        ListView rows = (ListView) choose.findViewById(android.R.id.list);
        // The choose screen loads messages asynchronously, so the test waits until its adapter
        // exists and holds the first message.
        assertTrue(TestSupport.waitFor(() -> rows.getAdapter() != null && positionOf(rows, first) >= 0, 10000));
        // Each other text is ticked by clicking its row; the first message is already chosen by
        // the long press.
        for (String other : others) {
            int at = positionOf(rows, other);
            rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        }
        choose.findViewById(R.id.moreforward).performClick();
        // After "more forward" the popup offers ways to forward; button1 is the one-by-one choice
        // named in the doc comment.
        shadowOf(MyApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.button1).performClick();
        Intent forward = shadowOf(choose).getNextStartedActivity();
        ActivityController<ForwardActivity> screen = Robolectric.buildActivity(ForwardActivity.class, forward).setup();
        ListView targets = (ListView) screen.get().findViewById(R.id.listview);
        targets.performItemClick(null, 0, 0); // 我的电脑
        // The confirm dialog's button1 sends the forward; the screen controller is returned so the
        // caller can destroy it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        return screen;
    }

    @Test
    public void severalChosenMessagesAreForwarded() throws Exception {
        // Baseline count, so earlier tests' device messages in the shared log do not affect the
        // result.
        int sentBefore = count("UserDeviceMessage from " + ME);
        ChatActivity chat = open(BOB, "李老师", 0);
        type(chat, "第一条");
        type(chat, "第二条");

        ActivityController<ForwardActivity> screen = forwardToMyComputer(chat, "第一条", "第二条");

        // Forwarding one by one sends a separate device message per item, so two chosen messages
        // need at least two new entries.
        assertTrue(TestSupport.waitFor(() -> count("UserDeviceMessage from " + ME) >= sentBefore + 2, 10000));
        assertNotNull(sent(ME, "第一条"));
        assertNotNull(sent(ME, "第二条"));
        screen.destroy(); // else it keeps answering group member lists in the next tests
    }

    @Test
    public void forwardedCopyShowsAsSent() throws Exception {
        ChatActivity chat = open(BOB, "李老师", 0);
        type(chat, "请转给电脑");

        ActivityController<ForwardActivity> screen = forwardToMyComputer(chat, "请转给电脑");
        assertTrue(TestSupport.waitFor(() -> sent(ME, "请转给电脑") != null, 10000));
        screen.destroy();

        // Opening the ME chat shows the forwarded copy there; it must be drawn as sent, not
        // failed.
        assertTrue("shown as failed", row(open(ME, "", 0), "请转给电脑").isSuccess());
    }

    @Test
    public void aSharedFileGoesToTheChosenChat() throws Exception {
        File shared = File.createTempFile("shared", ".txt");
        shared.deleteOnExit();
        // A ForwardActivity started with an "imgPath" extra acts like an external share of that
        // file.
        Intent share = new Intent(MyApp.getInstance(), ForwardActivity.class)
                .putExtra("imgPath", shared.getAbsolutePath());
        ActivityController<ForwardActivity> screen = Robolectric.buildActivity(ForwardActivity.class, share).setup();
        ListView targets = (ListView) screen.get().findViewById(R.id.listview);
        targets.performItemClick(null, 0, 0); // 我的电脑
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

        Intent sent = null;
        // The loop keeps the last broadcast with that action, so an earlier one from another test
        // cannot satisfy the check.
        for (Intent i : shadowOf(MyApp.getInstance()).getBroadcastIntents()) {
            sent = "zwtx_action_user".equals(i.getAction()) ? i : sent;
        }
        assertNotNull(sent);
        assertEquals(shared.getAbsolutePath(), sent.getStringExtra("imgPath"));
        // The broadcast's "user" extra names the chosen chat, which is ME because row 0 is "我的电脑".
        assertEquals(ME, ((TalkerRow) sent.getSerializableExtra("user")).getPid());
        screen.destroy();
    }

    @Test
    public void openingAManagedFileWithNoOtherAppSaysSo() throws Exception {
        // An empty plan.txt in the base path's "files" folder gives the file manager one entry to
        // list at position 0.
        File files = new File(FileUtil.getBasePath(), "files");
        files.mkdirs();
        new FileOutputStream(new File(files, "plan.txt")).close();
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        ListView managed = (ListView) manager.findViewById(android.R.id.list);
        // Calling onCreateContextMenu directly with position 0 shows the app's popup; its button2
        // tries to open the file.
        manager.onCreateContextMenu(null, managed, new AdapterView.AdapterContextMenuInfo(null, 0, 0));
        shadowOf(MyApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.button2).performClick();
        // Robolectric has no app to handle the view intent, so the activity must show its
        // app_notfind notice.
        assertEquals(manager.getString(R.string.app_notfind), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactPickerListsTheSyncedDirectorysPeople() throws Exception {
        // the directory screen (the conversation tab's phone-book button) syncs the company's IM users
        FragmentUtil.navigateToInNewActivity(MyApp.getInstance(), ContactsFragment.class, "通讯录", null);
        Intent host = TestSupport.waitForStarted(FragmentHostActivity.class, 5000);
        Robolectric.buildActivity(FragmentHostActivity.class, host).setup();
        // The contacts screen syncs the directory into the local database; the test waits up to
        // 15000 for Bob's PersonPojo row before opening the picker.
        assertTrue(TestSupport.waitFor(() -> new Select().from(PersonPojo.class).where("pid = ?", BOB)
                .executeSingle() != null, 15000));

        // The "checked" extra is set to true for the picker.
        ChoosePersonActivity picker = Robolectric.buildActivity(ChoosePersonActivity.class,
                new Intent().putExtra("checked", true)).setup().get();

        ListView people = (ListView) picker.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        // Names are rebuilt on each poll because the adapter may be null or still filling; a stale
        // partial list would otherwise stay.
        assertTrue(TestSupport.waitFor(() -> {
            names.clear();
            for (int i = 0; people.getAdapter() != null && i < people.getAdapter().getCount(); i++) {
                Object row = people.getAdapter().getItem(i);
                if (row instanceof PersonPojo) {
                    names.add(((PersonPojo) row).getName());
                }
            }
            return names.contains("李老师");
        }, 10000));
        // The collected names go into the failure message so a wrong list is visible.
        assertTrue(names.toString(), names.contains("王强") && !names.contains("张老师"));
    }

    @Test
    public void messageArrivingWhileOpenShowsAtOnce() throws Exception {
        ImTestSupport.ScriptedClient bob = client(BOB);
        ChatActivity chat = open(BOB, "李老师", 0);

        // Bob sends while the chat is open; the row must appear without reopening.
        bob.send(SendRequest.UserMessage2(ME, BOB, "李老师", Method.MessageType.MessageType_Text, "在吗", font(),
                "live-1"));

        assertTrue(TestSupport.waitFor(() -> shown(chat).contains("在吗"), 10000));
    }

    @Test
    public void myComputerChatSendsADeviceMessage() throws Exception {
        // A chat whose pid is ME is the "我的电脑" chat, so sent messages have ME as their
        // destination.
        ChatActivity chat = open(ME, "", 0);

        type(chat, "给电脑的备忘");

        assertTrue(TestSupport.waitFor(() -> sent(ME, "给电脑的备忘") != null, 10000));
        // Such a chat uses the UserDeviceMessage request, not the user message one.
        assertTrue(im.received.contains("UserDeviceMessage from " + ME));
    }

    /** Writes the text into the file and shares the file to Bob's chat; gives the chat's intent. */
    private static Intent shareFileToBob(File file, String text) throws Exception {
        // The file is written in UTF-8, so its length is the byte count of the text: "明天放假" is
        // four CJK characters of three bytes each, twelve in all.
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        TalkerRow row = new TalkerRow();
        row.setPid(BOB);
        row.setName("李老师");
        row.setRowType(0);
        // Posting the event with a file path opens Bob's chat and has it send that file; the
        // returned intent is null if no chat starts in 10000.
        EventBus.getDefault().post(new ActionUserEvent(row, file.getAbsolutePath()));
        return TestSupport.waitForStarted(ChatActivity.class, 10000);
    }

    @Test
    public void fileIsUploadedThenSent() throws Exception {
        File file = new File(MyApp.getInstance().getCacheDir(), "通知.txt");
        Robolectric.buildActivity(ChatActivity.class, shareFileToBob(file, "明天放假")).setup();
        // the shared file is sent a second after the chat opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The message to Bob carries the file name in its text only after the upload has finished.
        assertTrue(TestSupport.waitFor(() -> {
            for (ImStandIn.Msg m : new ArrayList<>(im.messages)) {
                if (BOB.equals(m.dst) && m.text != null && m.text.contains("通知.txt")) {
                    return true;
                }
            }
            return false;
        }, 15000));
        // The newest upload entry begins with the kind "file|" and ends with the byte size, for
        // "明天放假" "|12".
        String upload = FileRoutes.UPLOADS.get(FileRoutes.UPLOADS.size() - 1);
        assertTrue(upload, upload.startsWith("file|") && upload.endsWith("|" + file.length()));
    }

    @Test
    public void fileWhoseUploadIsRefusedKeepsItsResendButton() throws Exception {
        // Replaces the upload route with one that answers "上传失败", so the upload is refused.
        TestSupport.http.route("/file/postdata", req -> "上传失败");
        try {
            Intent intent = shareFileToBob(new File(MyApp.getInstance().getCacheDir(), "作业.txt"), "第三章");
            chats.add(Robolectric.buildActivity(ChatActivity.class, intent).setup());
            ListView list = (ListView) chats.get(chats.size() - 1).get().findViewById(android.R.id.list);
            // the shared file is sent a second after the chat opens
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The file row appears before the upload result is known.
            assertTrue(TestSupport.waitFor(() -> positionOf(list, FileMsgItem.class) >= 0, 10000));
            // The refused upload must complete and its result be handled on the main looper before
            // the row's resend state is checked.
            TestSupport.waitForHttp(15000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            int at = positionOf(list, FileMsgItem.class);
            View shown = list.getAdapter().getView(at, null, list);
            // A refused upload leaves the resend icon visible on the file row.
            assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_resend).getVisibility());
        } finally {
            FileRoutes.install(TestSupport.http); // puts the usual upload route back
        }
    }

    @Test
    public void groupChatSendsGroupMessage() throws Exception {
        ImTestSupport.ScriptedClient bob = client(BOB);
        // Bob creates a group containing ME; the third pipe field of the success line is the new
        // group id.
        bob.send(SendRequest.CreateGroup(BOB, "教研组", list(ME), LoginRoutes.CID));
        String created = bob.await("OnCreateGroupSuccess");
        assertNotNull(created);
        String gid = created.split("\\|")[2];

        // rowType 1 opens the id as a group chat.
        ChatActivity chat = open(gid, "教研组", 1);
        type(chat, "大家好");

        assertTrue(TestSupport.waitFor(() -> sent(gid, "大家好") != null, 10000));
        // Bob receives the text as a group message from ME.
        assertNotNull(bob.await("OnGroupMessage3|" + gid + "|" + ME));
    }

    /** Opens the red-packet screen for the group gid, with 100 yuan in my change. */
    private RedBagSendActivity openRedPacket(String gid, String name) throws Exception {
        // 10000 is set both on the IM side and in the app's stored "money", which the doc comment
        // reads as 100 yuan, so amounts are counted in hundredths: 5 yuan is 500.
        im.user(ME).packetMoney = 10000;
        MyApp.getInstance().getSharedPreferences("LOGIN_PREFERENCE", 0).edit().putInt("money", 10000).commit();
        TalkerRow group = new TalkerRow();
        group.setPid(gid);
        group.setName(name);
        group.setRowType(1);
        Intent intent = new Intent(MyApp.getInstance(), RedBagSendActivity.class).putExtra("user", group);
        RedBagSendActivity send = Robolectric.buildActivity(RedBagSendActivity.class, intent).setup().get();
        // The send screen asks for the group's members on start; the test waits for that request,
        // then pauses 500 so the reply is handled.
        assertTrue(ImTestSupport.waitForRequest(im, "UserGetGroupMemberInfo2", ME, 1));
        TestSupport.waitFor(() -> false, 500);
        return send;
    }

    @Test
    public void redPacketIsSentToTheGroupFromMyChange() throws Exception {
        ImTestSupport.ScriptedClient bob = client(BOB);
        bob.send(SendRequest.CreateGroup(BOB, "班主任群", list(ME), LoginRoutes.CID));
        String gid = bob.await("OnCreateGroupSuccess").split("\\|")[2];
        RedBagSendActivity send = openRedPacket(gid, "班主任群");

        ((EditText) send.findViewById(R.id.rgCountEdit)).setText("2");
        ((EditText) send.findViewById(R.id.rgAmountEdit)).setText("5");
        ((EditText) send.findViewById(R.id.msgEdit)).setText("新年快乐");
        // Two packets totalling 5 yuan go to the group as a packet-type group message.
        send.findViewById(R.id.btn_commit).performClick();

        assertNotNull(bob.await("OnGroupMessage3|" + gid + "|" + ME + "|MessageType_Packet"));
        // The IM side's balance drops by 500: 10000 − 500 = 9500.
        assertEquals(9500, im.user(ME).packetMoney);
        assertTrue(TestSupport.waitFor(() -> MyApp.getInstance().getSharedPreferences("LOGIN_PREFERENCE", 0)
                .getInt("money", 0) == 9500, 10000));
        assertTrue(TestSupport.waitFor(send::isFinishing, 10000)); // told by a broadcast sent after the balance is stored
    }

    @Test
    public void fileFromTheHistoryWithAContactIsDownloadedAndOpened() throws Exception {
        ImTestSupport.ScriptedClient bob = client(BOB);
        // Stores 1024 zero bytes as a .docx and returns its path, which the message body uses as
        // "path||name||size".
        String stored = FileRoutes.store("file", new byte[1024], ".docx");
        bob.send(SendRequest.UserMessage2(ME, BOB, "李老师", Method.MessageType.MessageType_File,
                stored + "||工作计划.docx||1024", font(), "file-msg-1"));
        // The server's receipt confirms the message is stored before the file list asks for this
        // contact's files.
        assertNotNull(bob.await("OnServHasRecvMsg|" + BOB + "|file-msg-1"));

        Intent intent = new Intent(MyApp.getInstance(), FileListActivity.class);
        intent.putExtra("targetId", BOB);
        intent.putExtra("targetName", "李老师");
        FileListActivity files = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();

        ListView list = (ListView) files.findViewById(R.id.list);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        FileMsgItem item = (FileMsgItem) list.getAdapter().getItem(0);
        assertEquals("工作计划.docx", item.getFileName());
        assertEquals(1024, item.getFileSize());
        // Loading the list sends a UserFileMsg request from ME.
        assertTrue(im.received.contains("UserFileMsg from " + ME));

        // download it, then open it from the file manager
        list.getAdapter().getView(0, null, list).findViewById(R.id.tri_text_time).performClick();
        File saved = new File(FileDownloadManager.getInstance().getBaseFile(), "工作计划.docx");
        // one device storage: the download manager (made once per JVM) keeps the folder of the first test
        ShadowEnvironment.setExternalStorageDirectory(saved.getParentFile().getParentFile().getParentFile().toPath());
        // The download is done once the saved file has all 1024 bytes.
        assertTrue(TestSupport.waitFor(() -> saved.length() == 1024, 10000));
        FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        ListView managed = (ListView) manager.findViewById(android.R.id.list);
        // Clicking the same field in the file manager opens the downloaded file with a VIEW intent
        // whose path is the saved file.
        managed.getAdapter().getView(0, null, managed).findViewById(R.id.tri_text_time).performClick();
        Intent view = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(saved.getAbsolutePath(), view.getData().getPath());
    }

    /** Position of the first row of the given class in the open chat, or -1. */
    private static int positionOf(ListView list, Class<?> type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void receivedFileOpensFromItsRowAndVoiceMessagePlays() throws Exception {
        ImTestSupport.ScriptedClient wang = client(WANG);
        ChatActivity chat = open(WANG, "王强", 0);
        // Small contents are enough: the test only checks that downloads match the stored byte
        // counts.
        String file = FileRoutes.store("file", "姓名,班级\n".getBytes("UTF-8"), ".csv");
        String sound = FileRoutes.store("sound", "#!AMR\nvoice".getBytes("UTF-8"), ".amr");
        // The body's last field is the byte count of the stored file, so the row's size matches
        // what downloads.
        wang.send(SendRequest.UserMessage2(ME, WANG, "王强", Method.MessageType.MessageType_File,
                file + "||春游名单.csv||" + FileRoutes.FILES.get(file).length, font(), "rf-1"));
        // A voice body is "path||seconds"; 3 is displayed as "3''".
        wang.send(SendRequest.UserMessage2(ME, WANG, "王强", Method.MessageType.MessageType_Sound, sound + "||3",
                font(), "rv-1"));
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> positionOf(list, FileMsgItem.class) >= 0
                && positionOf(list, RecordMsgItem.class) >= 0, 10000));

        // the file downloads to the app's base folder and opens
        int at = positionOf(list, FileMsgItem.class);
        assertEquals("春游名单.csv", ((FileMsgItem) list.getAdapter().getItem(at)).getFileName());
        // Clicking the file row's frame downloads the file and then opens it.
        list.getAdapter().getView(at, null, list).findViewById(R.id.frame).performClick();
        File saved = new File(FileDownloadManager.getInstance().getBaseFile(), "春游名单.csv");
        Intent[] view = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the poll keeps going until it
        // sees a VIEW intent; the array lets the lambda hand that intent back.
        assertTrue(TestSupport.waitFor(() -> (view[0] = shadowOf(chat).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(view[0].getAction()), 10000));
        assertEquals(saved.getAbsolutePath(), view[0].getData().getPath());
        assertEquals(FileRoutes.FILES.get(file).length, saved.length());

        // the voice message shows its length, fetches its file and plays it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        at = positionOf(list, RecordMsgItem.class);
        assertEquals("3''", ((RecordMsgItem) list.getAdapter().getItem(at)).getMsg());
        View voice = list.getAdapter().getView(at, null, list);
        // The recorder file is named by the part of the sound id after its first '/':
        // "sound/x.amr" gives "x.amr".
        File record = new File(((ChatAdapter) list.getAdapter()).getRecorderLoader()
                .getRecordFile(sound.substring(sound.indexOf('/') + 1)));
        // The voice file is fetched on its own, so the click waits until it has all its bytes.
        assertTrue(TestSupport.waitFor(() -> record.length() == FileRoutes.FILES.get(sound).length, 10000));
        voice.findViewById(R.id.frame).performClick();
        ImageView icon = (ImageView) voice.findViewById(R.id.msg_friend_voice);
        // A running animation on the voice icon shows playback has started.
        assertTrue("not playing", ((AnimationDrawable) icon.getDrawable()).isRunning());
    }

    /** Bob's group with me, known to the app. */
    private String groupWithBob(ImTestSupport.ScriptedClient bob, String name) {
        try {
            bob.send(SendRequest.CreateGroup(BOB, name, list(ME), LoginRoutes.CID));
        } catch (java.io.IOException e) {
            // Wrapping the checked exception lets this helper be called without a throws clause
            // while still failing the test.
            throw new AssertionError(e);
        }
        String gid = bob.await("OnCreateGroupSuccess").split("\\|")[2];
        // Waits for the group's ChannelPojo row, so the app knows the group before a chat opens on
        // it.
        assertTrue(TestSupport.waitFor(() -> new Select().from(ChannelPojo.class).where("cid=?", gid)
                .executeSingle() != null, 10000));
        return gid;
    }

    @Test
    public void reopenedGroupChatShowsItsHistory() throws Exception {
        ImTestSupport.ScriptedClient bob = client(BOB);
        String gid = groupWithBob(bob, "备课组");
        ChatActivity chat = open(gid, "备课组", 1);
        // Bob posts into the group with an empty mention list.
        bob.send(SendRequest.GroupMessage3(gid, "备课组", BOB, "李老师", Method.MessageType.MessageType_Text,
                "明天交教案", font(), "g-hist-1", list()));
        assertTrue(TestSupport.waitFor(() -> shown(chat).contains("明天交教案"), 10000));
        type(chat, "好的");
        assertTrue(TestSupport.waitFor(() -> sent(gid, "好的") != null, 10000));
        // Finishing this chat makes the reopened one load both received and sent texts from
        // storage rather than from live traffic.
        chat.finish();

        ChatActivity again = open(gid, "备课组", 1);

        assertTrue(shown(again).toString(), shown(again).contains("明天交教案") && shown(again).contains("好的"));
    }

    @Test
    public void receivedGroupRedPacketOpensToItsDetails() throws Exception {
        ImTestSupport.ScriptedClient bob = client(BOB);
        String gid = groupWithBob(bob, "班委群");
        ChatActivity chat = open(gid, "班委群", 1);
        // Bob needs enough balance on the IM side to send 200 split into 2 packets.
        im.user(BOB).packetMoney = 1000;
        bob.send(SendRequest.SendRedPacket(Method.ChatType.Group_Chat, BOB, gid, "班委群", "李老师", 200, 2, "周末愉快"));

        ListView list = (ListView) chat.findViewById(android.R.id.list);
        final int[] at = {-1};
        assertTrue(TestSupport.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // The wait finds the first row whose getType() is 10 and records its index.
                if (((ItemRow) list.getAdapter().getItem(i)).getType() == 10) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000));
        // Clicking that row's frame opens RedBagListActivity with the packet's sender, text and
        // count.
        list.getAdapter().getView(at[0], null, list).findViewById(R.id.frame).performClick();

        Intent details = TestSupport.waitForStarted(RedBagListActivity.class, 10000);
        assertNotNull("the packet's details were not opened", details);
        assertEquals(BOB, details.getStringExtra("senderId"));
        assertEquals("周末愉快", details.getStringExtra("szPacketText"));
        assertEquals(2, details.getIntExtra("count", 0));
    }

    @Test
    public void overlongOrEmptyTextIsNotSent() throws Exception {
        int sentBefore = count("UserMessage2 from " + ME);
        ChatActivity chat = open(BOB, "李老师", 0);
        StringBuilder longText = new StringBuilder();
        // 1001 characters is one more than the limit the notice names.
        for (int i = 0; i < 1001; i++) {
            longText.append('字');
        }

        type(chat, longText.toString());
        assertEquals("发送字数不能超过一千字", ShadowToast.getTextOfLatestToast());
        // An empty text gets its own notice; neither attempt may send.
        type(chat, "");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        // The pause gives any wrongly sent request time to reach the log before the count is
        // compared.
        TestSupport.waitFor(() -> false, 500);
        assertEquals(sentBefore, count("UserMessage2 from " + ME));
    }

    @Test
    public void redPacketCountAboveTheMemberCountIsRefused() throws Exception {
        int sentBefore = count("SendRedPacket from " + ME);
        ImTestSupport.ScriptedClient bob = client(BOB);
        bob.send(SendRequest.CreateGroup(BOB, "两人群", list(ME), LoginRoutes.CID));
        String gid = bob.await("OnCreateGroupSuccess").split("\\|")[2];
        // Only the app's stored balance is set here; the refusal must happen before any packet
        // request is sent.
        MyApp.getInstance().getSharedPreferences("LOGIN_PREFERENCE", 0).edit().putInt("money", 10000).commit();
        TalkerRow group = new TalkerRow();
        group.setPid(gid);
        group.setName("两人群");
        group.setRowType(1);
        Intent intent = new Intent(MyApp.getInstance(), RedBagSendActivity.class).putExtra("user", group);
        RedBagSendActivity send = Robolectric.buildActivity(RedBagSendActivity.class, intent).setup().get();
        assertTrue(ImTestSupport.waitForRequest(im, "UserGetGroupMemberInfo2", ME, 1));
        // The member list must be loaded, so the count check has the group's size to compare
        // against.
        TestSupport.waitFor(() -> false, 500);

        ((EditText) send.findViewById(R.id.rgCountEdit)).setText("3");
        ((EditText) send.findViewById(R.id.rgAmountEdit)).setText("5");
        // The group holds Bob and ME, so asking for 3 packets exceeds its 2 members and is refused
        // with a notice.
        send.findViewById(R.id.btn_commit).performClick();

        assertEquals("红包个数不能大于群人数", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> false, 500);
        assertEquals(sentBefore, count("SendRedPacket from " + ME));
    }

    @Test
    public void pickedPictureIsUploadedThenSent() throws Exception {
        ChatActivity chat = open(BOB, "李老师", 0);
        // A small real JPEG is written so the upload has genuine image bytes.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        File picture = new File(MyApp.getInstance().getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Remembered so the first upload made by this test is found at this index.
        int uploads = FileRoutes.UPLOADS.size();

        GridView tools = (GridView) chat.findViewById(R.id.menu_gridView);
        tools.performItemClick(null, 2, 2); // 图片
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getAbsolutePath());
        // Returning the picked path under EXTRA_RESULT is what the picker would do; the chat then
        // uploads and sends it.
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ChatActivity.EXTRA_RESULT, chosen));

        assertTrue(TestSupport.waitFor(() -> {
            for (ImStandIn.Msg m : new ArrayList<>(im.messages)) {
                if (BOB.equals(m.dst) && ME.equals(m.src) && m.text != null && m.text.startsWith("image/")) {
                    return true;
                }
            }
            return false;
        }, 15000));
        assertTrue(FileRoutes.UPLOADS.size() > uploads);
        // The first new upload entry is of kind "image".
        assertTrue(FileRoutes.UPLOADS.get(uploads).startsWith("image|"));
    }

    @Test
    public void redPacketOfTwoYuanTenTakesExactlyThat() throws Exception {
        ImTestSupport.ScriptedClient bob = client(BOB);
        bob.send(SendRequest.CreateGroup(BOB, "家长群", list(ME), LoginRoutes.CID));
        String gid = bob.await("OnCreateGroupSuccess").split("\\|")[2];
        RedBagSendActivity send = openRedPacket(gid, "家长群");

        ((EditText) send.findViewById(R.id.rgCountEdit)).setText("1");
        // a lone decimal point is refused with a notice
        ((EditText) send.findViewById(R.id.rgAmountEdit)).setText(".");
        send.findViewById(R.id.btn_commit).performClick();
        assertEquals("金额输入不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) send.findViewById(R.id.rgAmountEdit)).setText("2.10");
        send.findViewById(R.id.btn_commit).performClick();
        assertNotNull(bob.await("OnGroupMessage3|" + gid + "|" + ME + "|MessageType_Packet"));
        // "2.10" is taken as exactly 210 hundredths, so the balance is 10000 − 210 = 9790.
        assertEquals(10000 - 210, im.user(ME).packetMoney);
    }
}
