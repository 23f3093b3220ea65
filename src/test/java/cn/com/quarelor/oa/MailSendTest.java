/*
 * Tests MailEditActivity. The first test builds a mail as a user would: it reads the recipient
 * picker page over HTTP and passes two ids to getValue. It then returns a file from the chooser,
 * taps send and supplies the body through getContent. It checks both recipients and the sender
 * hold the same messageId and that the attachment is stored byte for byte. The other tests check
 * the reply subject when a mail has no Cc list, and that a quoted body keeps its markup but loses
 * anything that calls the bridge.
 */
package cn.com.quarelor.oa;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.MailEditActivity;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailContent;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;
import standin.LoginRoutes;
import standin.OaRoutes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writing a mail: recipients from the server's picker page, an attachment, then 发送. The pages'
 * scripts don't run here, so the test calls the AOS bridge as they would.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSendTest {

    @Test
    public void aMailWithTwoRecipientsAndAChineseNamedAttachmentReachesTheirInboxes() throws Exception {
        String name = "本周周报.txt"; // sent raw in the upload address
        Activity main = TestSupport.login();
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class, new Intent(main, MailEditActivity.class)).setup().get();
        // 收件人: the picker page lists the people; ticking two and 确定 hands them to AOS.getValue
        edit.findViewById(R.id.btn_add).performClick();
        String page;
        // The picker page address is PERSON_MAIL filled with the user id and an empty second
        // value, fetched here the way the page would be loaded.
        try (InputStream in = new URL(String.format(MailConstants.PERSON_MAIL(), LoginRoutes.UID, "")).openStream()) {
            // The "\A" delimiter makes the Scanner return the whole stream as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(page.contains("value=\"2001\"") && page.contains("value=\"2002\""));
        // Each JSON entry has an id and a name, as the page's script would pass them.
        edit.getValue("[{\"id\":\"2001\",\"name\":\"李主任\"},{\"id\":\"2002\",\"name\":\"王工\"}]");
        ((EditText) edit.findViewById(R.id.subject)).setText("本周周报");
        // an attachment picked in the file chooser
        File file = new File(edit.getFilesDir(), name);
        byte[] data = "本周完成接口联调".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), data);
        // 3025 is the request code the editor handles for the chooser. Replaying its started
        // intent with result 1 and a "path" extra stands in for picking the file.
        edit.startActivityForResult(new Intent(edit, ChooseFileActivity.class), 3025);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), 1, new Intent().putExtra("path", file.getAbsolutePath()));

        // The size of recipient 2002's box at index 0 before sending; the send is detected when it
        // grows.
        int before = OaRoutes.box("2002").get(0).size();
        OaScreens.tapAction(edit, edit.getString(R.string.oa_send));
        // The send waits for the body, which the editor page would return through getContent.
        edit.getContent("<p>请查收</p>");
        assertTrue(TestSupport.waitFor(() -> OaRoutes.box("2002").get(0).size() > before, 10000));
        JSONObject mail = OaRoutes.box("2002").get(0).get(0);
        assertEquals("本周周报", mail.getString("title"));
        assertEquals(mail.getString("messageId"), OaRoutes.box("2001").get(0).get(0).getString("messageId"));
        // The sender's box at index 1 holds the same messageId, so one message was stored for
        // everyone.
        assertEquals(mail.getString("messageId"), OaRoutes.box(LoginRoutes.UID).get(1).get(0).getString("messageId"));
        // the attachment is in the mail and served
        String path = OaRoutes.MAIL_PARTS.get(mail.getString("messageId")).getJSONArray("attachments").getJSONObject(0).getString("url");
        // The stored URL ends in the Chinese file name as typed, and MAIL_FILES maps that URL to
        // the uploaded bytes.
        assertTrue(path.endsWith("/" + name));
        assertArrayEquals(data, OaRoutes.MAIL_FILES.get(path));
    }

    @Test
    public void replyToAllOfAMailWithoutCopiesOpensTheEditor() throws Exception {
        Activity main = TestSupport.login();
        MailContent mail = weeklyReport();
        MailContent.User me = new MailContent.User();
        me.setId(LoginRoutes.UID);
        me.setName(LoginRoutes.REALNAME);
        mail.setTo(new ArrayList<MailContent.User>(Arrays.asList(me)));
        // no Cc list at all
        Intent intent = new Intent(main, MailEditActivity.class).putExtra("type", 3).putExtra("model", mail);
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class, intent).setup().get();
        // The subject is the reply prefix string followed by the original subject.
        assertEquals(edit.getString(R.string.oa_reply_mail) + "本周周报", ((EditText) edit.findViewById(R.id.subject)).getText().toString());
    }

    @Test
    public void aRepliedMailKeepsItsFormattingButNotItsScriptInTheEditor() throws Exception {
        Activity main = TestSupport.login();
        MailContent mail = weeklyReport();
        // The body mixes kept formatting and an image URL with a script tag and an onerror handler
        // that both call the bridge.
        mail.setMsgContent("<p><b>接口联调</b>已完成</p><script>AOS.getValue('[]')</script><img src=\"http://oa.example/a.png\" onerror=\"AOS.getValue('[]')\">");
        Intent intent = new Intent(main, MailEditActivity.class).putExtra("type", 2).putExtra("model", mail);
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class, intent).setup().get();
        // The WebView shadow records the last loadData call, which is the HTML the editor shows.
        String html = shadowOf((android.webkit.WebView) edit.findViewById(R.id.content)).getLastLoadData().data;
        assertTrue(html, html.contains("<b>接口联调</b>已完成") && html.contains("http://oa.example/a.png"));
        assertTrue(html, !html.contains("AOS.getValue"));
    }

    /** A mail from 李主任 titled 本周周报. */
    private static MailContent weeklyReport() {
        MailContent mail = new MailContent();
        mail.setSubject("本周周报");
        MailContent.User from = new MailContent.User();
        from.setId("2001");
        from.setName("李主任");
        mail.setFrom(new ArrayList<MailContent.User>(Arrays.asList(from)));
        return mail;
    }
}
