/*
 * Tests the group-send screens NoticeActivity and PublicNoticeActivity on NoticeList threads and
 * NoticeMsg messages written straight to the database by the thread and message helpers. The first
 * test checks order, the shown date, opening a thread by id and deleting one through the
 * long-press dialog. The send test logs in over IM and checks the saved message, the thread's
 * lastMsg and one IM message per recipient. The last test checks that three message kinds each
 * render.
 */
package cn.com.quarelor.ldbook.notices;

import cn.com.quarelor.ldbook.*;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import com.activeandroid.query.Select;

import java.util.List;

import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.ImTestSupport;
import cn.com.quarelor.spbook.R;
import standin.ImStandIn;
import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Group-sends: the list of threads, opening and deleting one, and sending text to many users. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /**
     * Only the send test sets this connection; tearDown hands it to ImTestSupport.disconnect after
     * each test.
     */
    private ServiceController<AutostartServer> service;

    @After
    public void tearDown() {
        ImTestSupport.disconnect(service);
    }

    /**
     * pid ties the thread to the logged-in user; tids is a JSON array of recipient ids and names
     * lists them comma-separated in the same order. The row is saved so its id can be read.
     */
    private NoticeList thread(String names, String tids, String lastMsg, String time) {
        NoticeList n = new NoticeList();
        n.setPid(LoginRoutes.UID);
        n.setPersonNames(names);
        n.setTids(tids);
        n.setLastMsg(lastMsg);
        n.setCreateTime(time);
        n.save();
        return n;
    }

    @Test
    public void listsTheThreadsNewestFirstOpensAndDeletesThem() throws Exception {
        TestSupport.login();
        thread("李老师,王强", "[\"1002\",\"1003\"]", "明天开会", "2024-09-01 10:00:00");
        // This thread has the later createTime, so it is expected at position 0.
        NoticeList newer = thread("赵敏", "[\"1004\"]", "请交材料", "2024-09-02 09:00:00");

        NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("赵敏", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
        // The time column shows only the date part of createTime; position 1 holds the older
        // thread.
        assertEquals("2024-09-01", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.time)).getText().toString());

        list.performItemClick(null, 0, 0);
        Intent open = TestSupport.waitForStarted(PublicNoticeActivity.class, 2000);
        assertNotNull(open);
        // The "nid" extra carries the thread's database id; the -1 default would fail the
        // comparison.
        assertEquals(newer.getId().longValue(), open.getLongExtra("nid", -1));

        // A long press on position 1, the older thread, opens a confirm dialog whose button1
        // confirms the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.com.quarelor.word.R.id.button1).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The deleted thread is gone from the database too, not just from the adapter.
        assertNull(new Select().from(NoticeList.class).where("last_msg = ?", "明天开会").executeSingle());
    }

    @Test
    public void sendsTextToEveryoneOfTheThread() throws Exception {
        TestSupport.start();
        ImStandIn im = ImTestSupport.im();
        // The order matters as in every IM test here: TestSupport.start, then the ImStandIn from
        // ImTestSupport.im(), then the IM login, waiting up to 20 s.
        service = ImTestSupport.loginConnected(20000);
        NoticeList target = thread("李老师,王强", "[\"1002\",\"1003\"]", "", "2024-09-01 10:00:00");

        // The activity receives the thread object under "tid" and its row id under "nid".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicNoticeActivity.class)
                .putExtra("tid", target).putExtra("nid", target.getId());
        PublicNoticeActivity a = Robolectric.buildActivity(PublicNoticeActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.msg_box)).setText("周五放假");
        a.findViewById(R.id.send).performClick();

        assertTrue(ImTestSupport.waitForRequest(im, "MultipleUsersMessage2", LoginRoutes.UID, 1));
        List<NoticeMsg> sent = new Select().from(NoticeMsg.class).execute();
        // The newest NoticeMsg row is the one just sent.
        assertEquals("周五放假", sent.get(sent.size() - 1).getContent());
        assertEquals("周五放假", new Select().from(NoticeList.class).where("Id = ?", target.getId())
                .<NoticeList>executeSingle().getLastMsg());
        // Holds im's lock, as every read of its state here does, while walking its message list.
        synchronized (im) {
            int toBoth = 0;
            for (ImStandIn.Msg m : im.messages) {
                // Counts copies of the text addressed to 1002 or 1003; the expected 2 means one
                // message for each id in tids.
                if ("周五放假".equals(m.text) && ("1002".equals(m.dst) || "1003".equals(m.dst))) {
                    toBoth++;
                }
            }
            assertEquals(2, toBoth);
        }
    }

    /**
     * Saves one NoticeMsg for the given thread; createTime orders the messages.
     */
    private void message(NoticeList thread, int type, String content, String filePath, long time) {
        NoticeMsg m = new NoticeMsg();
        m.setNid(thread.getId());
        m.setMsgType(type);
        m.setContent(content);
        m.setFilePath(filePath);
        m.setCreateTime(time);
        m.save();
    }

    @Test
    public void showsFaceMergedAndFileMessagesOfAThread() throws Exception {
        TestSupport.login();
        NoticeList target = thread("李老师", "[\"1002\"]", "", "2024-09-01 10:00:00");
        // Three messages with different msgType values and createTime 1, 2 and 3.
        message(target, 99, "face_120x120", "face.png", 1L);
        message(target, 11, "会议记录||x||a;b;c", "", 2L);
        message(target, 3, "", "doc.pdf", 3L);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicNoticeActivity.class)
                .putExtra("tid", target).putExtra("nid", target.getId());
        PublicNoticeActivity a = Robolectric.buildActivity(PublicNoticeActivity.class, intent).setup().get();
        ListView list = (ListView) a.findViewById(android.R.id.list);
        // The list is filled asynchronously, so the test waits up to 5 s for all three rows.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 3, 5000));
        for (int i = 0; i < 3; i++) {
            // ListView requires every item view type to be below getViewTypeCount, otherwise view
            // recycling indexes out of range.
            assertTrue(list.getAdapter().getItemViewType(i) < list.getAdapter().getViewTypeCount());
            assertNotNull(list.getAdapter().getView(i, null, list));
        }
    }
}
