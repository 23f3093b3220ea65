/*
 * Forwards an open workflow document into chats by sending the broadcast the chat picker uses,
 * then checks what is uploaded and that a chat client receives the document. forward counts the
 * uploads first so it waits only for a new one, and returns the last. setUp clears the uploads so
 * each test reads only its own.
 */
package cn.com.quarelor.oa.write;

import android.content.Intent;
import android.os.Environment;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.push.ImTestSupport;
import cn.com.quarelor.oa.write.activity.SimplePdfActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.PdfRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job: forward an open workflow document into chats (the chat picker's broadcast). */
@RunWith(RobolectricTestRunner.class)
public class ForwardToChatTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PdfRoutes.uploads.clear();
    }

    /** What ForwardActivity.sendOAbroadcast sends for the picked people. */
    static JSONObject forward(ArrayList<String> ids) {
        int before = PdfRoutes.uploads.size();
        // The broadcast carries the picked ids as a string list and chat_type 0; the open document
        // screen is the one that reacts to it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.com.quarelor.word.handle_forward")
                .putStringArrayListExtra("ids", ids).putExtra("chat_type", 0));
        assertTrue(TestSupport.waitFor(() -> PdfRoutes.uploads.size() > before, 10000));
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null, 3000);
        return PdfRoutes.uploads.get(PdfRoutes.uploads.size() - 1);
    }

    @Test
    public void documentGoesToThePickedPeople() throws Exception {
        SimplePdfActivity doc = WorkflowDocumentTest.open();
        // The scripted client for u2 is created before forwarding, so a message sent on forwarding
        // can reach it.
        ImTestSupport.ScriptedClient u2 = new ImTestSupport.ScriptedClient(ImTestSupport.im(), "u2");
        JSONObject sent = forward(new ArrayList<>(Arrays.asList("u2", "u3")));
        assertEquals("table_getPdfPathForChatMobile.do", sent.getString("path"));
        JSONObject other = sent.getJSONObject("other");
        // The chat ids reach the server as a JSON array in the order they were picked.
        assertEquals("[\"u2\",\"u3\"]", other.getJSONArray("chatId").toString());
        assertEquals(PdfRoutes.INSTANCE_ID, other.getString("instanceId"));
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
        // The document screen must stay open after forwarding.
        assertTrue(!doc.isFinishing());
        // the picked person's chat receives the document
        String got = u2.await("OnUserMessage");
        assertNotNull(got);
        assertTrue(got.contains(PdfRoutes.TITLE));
        u2.close();
    }
}
