/*
 * Exercises the work-group feed. WorkGroupFragment, opened through FragmentUtil inside
 * FragmentHostActivity, loads the user's moments page in an ObservableWebView and exposes an
 * object named AOS to its JavaScript. The tests call that bridge by reflection: showImg starts the
 * picture viewer, comment shows the input bar, and add starts the post editor. Sending from the
 * input bar hands the text back to the page as a javascript:onload URL. One test does the page's
 * own HTTP requests with fetch to check that a comment reaches the server, and two tests repeat
 * comment from a background thread, as a page's calls arrive.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quarelor.ldbook.FragmentHostActivity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.adapter.fragment.MineWorkGroupFragment;
import cn.com.quarelor.ldbook.adapter.fragment.WorkGroupFragment;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.widgets.ObservableWebView;
import cn.com.quarelor.spbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the work-group feed page: the user's moments page, and the page's AOS bridge (pictures, comments, add). */
@RunWith(RobolectricTestRunner.class)
public class WorkGroupFragmentTest {

    @Test
    public void feedLoadsUsersPageAndBridgeOpensPicturesCommentsAndEditor() throws Exception {
        android.app.Activity main = TestSupport.login();
        FragmentUtil.navigateToInNewActivity(main, WorkGroupFragment.class, "工作圈", null);
        // navigateToInNewActivity starts the host activity. The test waits for that intent and
        // builds the host from it.
        Intent open = TestSupport.waitForStarted(FragmentHostActivity.class, 2000);
        FragmentActivity host = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        ObservableWebView web = (ObservableWebView) host.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        // The feed URL ends in the logged-in user's id.
        assertEquals("http://moments-server.example:3506/trueMoments/moments/toShowMoments/" + LoginRoutes.UID,
                shadow.getLastLoadedUrl());
        Object aos = shadow.getJavascriptInterface("AOS");

        // showImg(1, [two urls]) opens the viewer on the second picture
        call(aos, "showImg", new Class<?>[]{int.class, String.class}, 1, "[\"http://img/1.jpg\",\"http://img/2.jpg\"]");
        Intent viewer = TestSupport.waitForStarted(ShowImageViewPagerActivity.class, 2000);
        assertEquals(2, viewer.getStringArrayListExtra("select_result").size());
        assertEquals(1, viewer.getIntExtra("index", -1));

        // comment(...) opens the input; sending hands the text to the page's onload()
        call(aos, "comment", new Class<?>[]{int.class, String.class, String.class, String.class}, 3, "m7", "1002", "李老师");
        // A condition that never holds turns waitFor into a plain 100 ms pause, since the input
        // bar appears later.
        TestSupport.waitFor(() -> false, 100);
        assertEquals(View.VISIBLE, host.findViewById(R.id.inputLinear).getVisibility());
        ((EditText) host.findViewById(R.id.msg_box)).setText("收到'好的'");
        host.findViewById(R.id.send).performClick();
        // onload gets the four comment arguments, the typed text and a trailing 1. Each single
        // quote in the text is escaped with a backslash, so 收到'好的' arrives as 收到\'好的\' and the
        // JavaScript string literal stays closed.
        assertEquals("javascript:onload(3,'m7','1002','李老师','收到\\'好的\\'',1)", shadow.getLastLoadedUrl());

        // add() opens the post editor with no pictures
        call(aos, "add", new Class<?>[0]);
        Intent edit = TestSupport.waitForStarted(EditWorkGroupActivity.class, 2000);
        // The editor gets an empty select_result list, not a missing one.
        assertTrue(edit.getStringArrayListExtra("select_result").isEmpty());
    }

    @Test
    public void aCommentOnAPostIsListedUnderIt() throws Exception {
        android.app.Activity main = TestSupport.login();
        FragmentUtil.navigateToInNewActivity(main, WorkGroupFragment.class, "工作圈", null);
        FragmentActivity host = Robolectric.buildActivity(FragmentHostActivity.class,
                TestSupport.waitForStarted(FragmentHostActivity.class, 2000)).setup().get();
        ShadowWebView shadow = shadowOf((ObservableWebView) host.findViewById(R.id.webview));
        String feed = shadow.getLastLoadedUrl();
        // GETs the feed HTML directly so its comment links can be matched.
        String page = fetch(feed, null);
        // the comment link under 李老师's post calls the bridge with its four arguments
        Matcher link = Pattern.compile("AOS\\.comment\\((\\d+),'(\\d+)','([^']*)','李老师'\\)").matcher(page);
        assertTrue(link.find());
        call(shadow.getJavascriptInterface("AOS"), "comment", new Class<?>[]{int.class, String.class, String.class, String.class},
                Integer.parseInt(link.group(1)), link.group(2), link.group(3), "李老师");
        TestSupport.waitFor(() -> false, 100);
        // the emoji panel turns to its second page
        host.findViewById(R.id.showToolClick).performClick();
        ((android.support.v4.view.ViewPager) host.findViewById(R.id.pager)).setCurrentItem(1);
        ((EditText) host.findViewById(R.id.msg_box)).setText("说得好");
        host.findViewById(R.id.send).performClick();
        // Six groups: index, moment id, reply-to id, reply-to name, text and a single type digit.
        // matches() requires the whole URL to fit the pattern.
        Matcher onload = Pattern.compile("javascript:onload\\((\\d+),'([^']*)','([^']*)','([^']*)','([^']*)',(\\d)\\)")
                .matcher(shadow.getLastLoadedUrl());
        assertTrue(onload.matches());
        // the page's onload(): post the comment to the server, then load the page again
        assertTrue(page.contains("function onload(i,id,toId,toName,content,type)"));
        // Posts the comment form to the comment endpoint beside the feed path, with name and text
        // URL-encoded, as the page's onload does. The reloaded feed must then show the user's real
        // name, a full-width colon and the text.
        fetch(feed.substring(0, feed.indexOf("/moments/")) + "/moments/comment", "momentId=" + onload.group(2)
                + "&userid=" + LoginRoutes.UID + "&toId=" + onload.group(3) + "&toName=" + URLEncoder.encode(onload.group(4), "UTF-8")
                + "&content=" + URLEncoder.encode(onload.group(5), "UTF-8") + "&type=" + onload.group(6));
        assertTrue(fetch(feed, null).contains(LoginRoutes.REALNAME + "：说得好"));
    }

    @Test
    public void theEmojiPageDotsAreOneDotHigh() throws Exception {
        android.app.Activity main = TestSupport.login();
        FragmentUtil.navigateToInNewActivity(main, WorkGroupFragment.class, "工作圈", null);
        FragmentActivity host = Robolectric.buildActivity(FragmentHostActivity.class,
                TestSupport.waitForStarted(FragmentHostActivity.class, 2000)).setup().get();
        // Measures the emoji panel at exactly 480 px wide and at most 800 px high, so its children
        // get measured heights without a layout pass.
        host.findViewById(R.id.emoji).measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        // the dots' row (wrap_content) is one dot high, so the emoji tabs sit right under it
        assertEquals(cn.com.quarelor.word.util.DisplayUtil.convertDIP2PX(10), host.findViewById(R.id.circle).getMeasuredHeight());
    }

    @Test
    public void thePictureViewerOpensWithItsTopBarShowing() throws Exception {
        TestSupport.login();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowImageViewPagerActivity.class)
                .putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList("http://img/1.jpg", "http://img/2.jpg")))
                .putExtra("index", 1);
        ShowImageViewPagerActivity viewer = Robolectric.buildActivity(ShowImageViewPagerActivity.class, open).setup().get();
        // A fixed 200 ms pause, so posted work runs before the checks.
        TestSupport.waitFor(() -> false, 200);
        // the back button and the "2/2" counter stay on screen until the user pages
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.topRela).getVisibility());
        // The counter is one-based: index 1 of two pictures shows "2/2".
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.indexText)).getText().toString());
    }

    @Test
    public void aCommentCalledOnTheBridgeThreadOpensTheInput() throws Exception {
        android.app.Activity main = TestSupport.login();
        FragmentUtil.navigateToInNewActivity(main, WorkGroupFragment.class, "工作圈", null);
        // Runs the bridge-thread check for the main feed fragment. The next test repeats it for
        // MineWorkGroupFragment opened with an explicit url.
        commentOnTheBridgeThreadOpensTheInput();
    }

    @Test
    public void aCommentCalledOnTheBridgeThreadOpensTheInputOnAPostsPage() throws Exception {
        android.app.Activity main = TestSupport.login();
        android.os.Bundle b = new android.os.Bundle();
        b.putString("url", "http://moments-server.example:3506/trueMoments/moments/toShowMoments/" + LoginRoutes.UID);
        FragmentUtil.navigateToInNewActivity(main, MineWorkGroupFragment.class, "", b);
        commentOnTheBridgeThreadOpensTheInput();
    }

    /** The page just opened calls comment on the bridge, which a page's calls reach on the WebView's own thread. */
    private static void commentOnTheBridgeThreadOpensTheInput() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentHostActivity.class,
                TestSupport.waitForStarted(FragmentHostActivity.class, 2000)).setup().get();
        Object aos = shadowOf((ObservableWebView) host.findViewById(R.id.webview)).getJavascriptInterface("AOS");
        // The call runs on a separate thread. Any exception it throws there is rethrown here, so a
        // failing call fails the test.
        callOnBridgeThread(aos, "comment", new Class<?>[]{int.class, String.class, String.class, String.class}, 3, "m7", "1002", "李老师");
        TestSupport.waitFor(() -> false, 100);
        assertEquals(View.VISIBLE, host.findViewById(R.id.inputLinear).getVisibility());
    }

    /** What the page's own requests do: GET, or POST a form when one is given. */
    private static String fetch(String url, String form) throws Exception {
        // With a form, setDoOutput and a written body make this a POST; without one it stays a
        // GET.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token. An empty body
            // would throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    private static void call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // getMethod finds only public methods, inherited ones included, with exactly these
        // parameter types. The int.class entries match primitive parameters, and invoke unboxes
        // the Integer arguments.
        Method m = target.getClass().getMethod(name, types);
        m.setAccessible(true);
        m.invoke(target, args);
    }

    /** Calls the bridge as a page does: on another thread than the main one; rethrows what it throws. */
    private static void callOnBridgeThread(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // A one-element array lets the lambda hand its exception back to this thread. join makes
        // the lambda's write visible before thrown[0] is read.
        Exception[] thrown = new Exception[1];
        Thread bridge = new Thread(() -> {
            try {
                call(target, name, types, args);
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        bridge.start();
        bridge.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }
}
