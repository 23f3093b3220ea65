/*
 * Tests the applications tab of the main screen, the picture and video library, the QR scanners,
 * the app's web page activities and the Cordova plug-ins that CDAActivity hosts. Tests that need a
 * session log in through TestSupport.login(); the rest only call TestSupport.start() or go through
 * cda(), which opens a CDAActivity on a bundled page. Scanners read the frame set by showCode(),
 * and setUp() empties it before each test. Plug-ins are run by calling execute on the page's
 * plug-in manager directly. Their answers are read from the CallbackContext, and server-side
 * effects from the maps that AppRoutes keeps.
 */
package cn.com.quarelor.ldbook.apps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.core.CDAActivity;
import org.apache.cordova.core.ImageLoader;
import org.apache.cordova.core.MediaDialog;
import org.apache.cordova.core.SelectDateDialog;
import org.apache.cordova.core.ShowImageActivity;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.AdDetailActivity;
import cn.com.quarelor.ldbook.AddPictureActivity;
import cn.com.quarelor.ldbook.MultiImageSelectorActivity;
import cn.com.quarelor.ldbook.NewAppWebViewActivity;
import cn.com.quarelor.ldbook.NewAppQRcodeActivity;
import cn.com.quarelor.ldbook.NewAppQRcodeResultActivity;
import cn.com.quarelor.ldbook.QRcodeActivity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.TextWebActivity;
import cn.com.quarelor.ldbook.VideoManageActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.adapter.fragment1.Home1Fragment;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.NoteFilePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.PictureModel;
import cn.com.quarelor.ldbook.model.SubLabelModel;
import cn.com.quarelor.ldbook.widget.AdBannerView;
import cn.com.quarelor.ldbook.workgroup.TxskSelPeopleActivity;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.workgroup.ScanCodeLoginActivity;
import cn.com.quarelor.oa.file.FileManagerActivity;
import cn.com.quarelor.oa.file.FileObj;
import cn.com.quarelor.spbook.R;
import standin.AppRoutes;
import standin.CameraStandIn;
import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The applications tab, the scanner and the Cordova plug-ins hosted by CDAActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppsWebTest {

    /**
     * Passing no frame keeps a code shown by an earlier test's showCode() from being decoded by
     * the next scanner opened.
     */
    @Before
    public void setUp() {
        CameraStandIn.setFrame(null, 0, 0);
    }

    /** The camera sees a QR code holding text. */
    private static void showCode(String text) throws Exception {
        // Encodes the text at 200 by 200 with UTF-8 as the character set, so Chinese text in a
        // code decodes unchanged.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                java.util.Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // Pixels are row-major ARGB: the module at x 5, y 2 lands at index 2 * 200 + 5 = 405. Dark
        // modules become opaque black and light ones opaque white.
        int[] px = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                px[y * 200 + x] = m.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        CameraStandIn.setFrame(px, 200, 200);
    }

    @Test
    public void applicationsTabListsTheServersGroupsAndOpensAnApp() throws Exception {
        Activity main = TestSupport.login();
        main.findViewById(R.id.tab_application).performClick();
        assertTrue("groups did not load", TestSupport.waitFor(() -> {
            ListView list = (ListView) main.findViewById(cn.com.quarelor.word.R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        }, 10000));
        ListView groups = (ListView) main.findViewById(cn.com.quarelor.word.R.id.listView);
        // A ListView creates its row views only on layout, so without measure and layout
        // getChildAt(0) would find no row.
        groups.measure(0, 0);
        groups.layout(0, 0, 1000, 2000);
        GridView apps = (GridView) groups.getChildAt(0).findViewById(R.id.liaisonGrid);
        assertEquals("办公应用", ((TextView) groups.getChildAt(0).findViewById(R.id.name)).getText().toString());
        apps.performItemClick(null, 1, 1); // 日程安排: a local page in the fragment host
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Home1Fragment.class.getName(), opened.getStringExtra("fragment"));
        assertEquals("日程安排", opened.getBundleExtra("args").getString("title"));
        String page = opened.getBundleExtra("args").getString("url");
        assertTrue(page, new java.io.File(page.substring("file://".length(), page.indexOf('#'))).isFile());
        apps.performItemClick(null, 2, 2); // 移动办公: the OA module's menu
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(cn.com.quarelor.oa.activity.FragmentHostActivity.class.getName(), opened.getComponent().getClassName());
        // The fragment's class name is searched for in the text of the extras, so the test does
        // not depend on which key carries it.
        assertTrue(opened.getExtras().toString().contains(cn.com.quarelor.oa.fragment.MainMenuFragment.class.getName()));

        // 视频管理: the picture library lists the server's pictures
        ((GridView) groups.getChildAt(1).findViewById(R.id.liaisonGrid)).performItemClick(null, 0, 0);
        VideoManageActivity library = Robolectric.buildActivity(VideoManageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView pictures = (GridView) library.findViewById(R.id.imgGrid);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the grid asks after 500 ms
        assertTrue(TestSupport.waitFor(() -> pictures.getAdapter().getCount() == 2, 10000));
        assertEquals("image/p1.jpg", ((PictureModel) pictures.getAdapter().getItem(0)).getSrc());
    }

    @Test
    public void theApplicationsTabMadeAgainShowsEachGroupOnce() throws Exception {
        android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) TestSupport.login();
        main.findViewById(R.id.tab_application).performClick();
        assertTrue(TestSupport.waitFor(() -> main.findViewById(cn.com.quarelor.word.R.id.listView) != null
                && ((ListView) main.findViewById(cn.com.quarelor.word.R.id.listView)).getCount() == 2, 10000));
        // its view made again, as on coming back from the back stack: the groups are asked again
        android.support.v4.app.Fragment apps = main.getSupportFragmentManager().findFragmentByTag("tab2");
        // commitNow applies each transaction at once, so the fragment's view is destroyed and made
        // again before the next line runs.
        main.getSupportFragmentManager().beginTransaction().detach(apps).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(apps).commitNow();
        ListView groups = (ListView) main.findViewById(cn.com.quarelor.word.R.id.listView);
        // waitFor returns at the first non-zero count, so the assertion sees the first count the
        // rebuilt list shows. Groups appended to the earlier ones would give 4, not 2.
        assertTrue(TestSupport.waitFor(() -> groups.getCount() > 0, 10000));
        assertEquals(2, groups.getCount());
    }

    @Test
    public void aVideoPageAnsweredAfterSwitchingToPicturesKeepsItsCoverAndFile() throws Exception {
        TestSupport.login();
        VideoManageActivity library = Robolectric.buildActivity(VideoManageActivity.class).setup().get();
        GridView videos = (GridView) library.findViewById(R.id.videoGrid);
        library.findViewById(R.id.videoBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the shown grid asks, to send 500 ms later
        // The switch comes inside those 500 ms, so the video answer arrives while the pictures tab
        // is showing.
        library.findViewById(R.id.picBtn).performClick();
        // Each round advances the clock by 100 ms, which lets the delayed request fire; the check
        // is on the video grid, which is now hidden.
        assertTrue(TestSupport.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return videos.getAdapter().getCount() == 1;
        }, 10000));
        // The item must keep both its cover image and its video file from the late answer.
        assertEquals("image/v1.jpg", ((PictureModel) videos.getAdapter().getItem(0)).getSrc());
        assertEquals("file/v1.mp4", ((PictureModel) videos.getAdapter().getItem(0)).getVideoUrl());
    }

    @Test
    public void aLabelFilterSetOnThePicturesTabAlsoFiltersTheVideosShownBefore() throws Exception {
        TestSupport.login();
        VideoManageActivity library = Robolectric.buildActivity(VideoManageActivity.class).setup().get();
        com.paging.gridview.PagingGridView videos = (com.paging.gridview.PagingGridView) library.findViewById(R.id.videoGrid);
        library.findViewById(R.id.videoBtn).performClick();
        assertTrue(TestSupport.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return videos.getAdapter().getCount() == 1; // v1, tagged 11
        }, 10000));
        library.findViewById(R.id.picBtn).performClick();
        // The more button starts the label picker for a result. The test then hands back a list
        // with one student label, id 12, as the picker's answer.
        library.findViewById(R.id.btn_more).performClick();
        SubLabelModel student = new SubLabelModel();
        student.setId("12");
        student.setName("李明");
        student.setTypeName(library.getString(R.string.student));
        ArrayList<SubLabelModel> chosen = new ArrayList<SubLabelModel>();
        chosen.add(student);
        // receiveResult needs the intent that was started for result, taken here from the shadow's
        // record.
        shadowOf(library).receiveResult(shadowOf(library).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("list", chosen));
        library.findViewById(R.id.videoBtn).performClick();
        assertTrue(TestSupport.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The wait ends once the grid is neither loading nor expecting more items, that is,
            // once the filtered reload of the videos has answered.
            return !videos.hasMoreItems() && !videos.isLoading();
        }, 10000));
        assertEquals(0, videos.getAdapter().getCount()); // no video carries tag 12
    }

    @Test
    public void aPickedVideoThatIsGoneLeavesNoUploadDialogOpen() throws Exception {
        TestSupport.login();
        // Opened with mediaType 2; the pick below answers with a path under the "video" key.
        AddPictureActivity add = Robolectric.buildActivity(AddPictureActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddPictureActivity.class).putExtra("mediaType", 2)).setup().get();
        ListView rows = (ListView) add.findViewById(R.id.listView);
        // getView with no convert view builds a fresh row, and clicking its image view runs the
        // listener bound to the add row without the list being laid out.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.image).performClick(); // the add row
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        // The path names a file that was never written.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("video", new File(add.getFilesDir(), "gone.mp4").getPath()));
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Passes when no dialog was shown at all, or when the one shown has been dismissed.
        assertTrue(shown == null || !shown.isShowing());
    }

    @Test
    public void theApplicationsTabRemovedBeforeAnUnreadableAnswerDoesNotCrash() throws Exception {
        android.support.v4.app.FragmentActivity main = (android.support.v4.app.FragmentActivity) TestSupport.login();
        java.util.concurrent.CountDownLatch removed = new java.util.concurrent.CountDownLatch(1);
        // The route holds its answer until the tab has been removed, so the answer always arrives
        // after removal. The ten-second limit on await keeps the server thread from blocking
        // forever if the test stops early.
        TestSupport.http.route("/api/ls_getParentApplicationList.do", req -> {
            removed.await(10, java.util.concurrent.TimeUnit.SECONDS);
            return new org.json.JSONObject(); // no "error": the answer cannot be read
        });
        try {
            main.findViewById(R.id.tab_application).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle(); // the tab is made and asks for its groups
            android.support.v4.app.Fragment apps = main.getSupportFragmentManager().findFragmentByTag("tab2");
            // commitNow removes the fragment before the answer is released on the next line.
            main.getSupportFragmentManager().beginTransaction().remove(apps).commitNow();
            removed.countDown();
            // Waits until the call has ended on the shared HTTP clients.
            TestSupport.waitForHttp(10000);
            TestSupport.waitFor(() -> false, 1000); // the answer, read on its own thread, reaches the removed tab
            // The fragment is detached, and reaching this line without an exception shows that the
            // late answer did not crash.
            assertNull(apps.getActivity());
        } finally {
            // Reinstalls the default routes, so later tests get the normal application list
            // instead of the blocking one.
            AppRoutes.install(TestSupport.http);
        }
    }

    @Test
    public void scanningALinkOpensItAndAPcLoginCodeAsksToConfirm() throws Exception {
        TestSupport.start();
        // The scan happens during setup, so the started intent can be read straight after the
        // activity is built.
        showCode("http://news.example/page.html");
        QRcodeActivity scan = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://news.example/page.html", web.getStringExtra("url"));
        assertTrue(scan.isFinishing());

        // A JSON code carrying a uuid opens the PC login screen instead of a web page.
        showCode("{\"uuid\":\"u-42\",\"name\":\"张老师\"}");
        scan = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
        Intent login = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanCodeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("u-42", login.getStringExtra("uuid"));
    }

    @Test
    public void aBlankFrameKeepsTheScannerOpen() throws Exception {
        TestSupport.start();
        // A frame of uniform pixels holds no code, so nothing is started and the scanner stays
        // open.
        CameraStandIn.setFrame(new int[100 * 100], 100, 100);
        QRcodeActivity scan = Robolectric.buildActivity(QRcodeActivity.class).setup().get();
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
        assertTrue(!scan.isFinishing());
    }

    @Test
    public void webAppPageShowsItsTitleAndUploadsAPickedPicture() throws Exception {
        TestSupport.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("title", "校园新闻");
        intent.putExtra("url", TestSupport.http.baseUrl() + "app/news.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("校园新闻", ((TextView) page.findViewById(R.id.title)).getText().toString());

        page.choosePic("ls_uploadPic.do"); // what the page calls through the AOS bridge
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A three-byte file is written so that the picked path points at real content; only its
        // path goes back in the result list.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3});
        out.close();
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getPath());
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(WebViewActivity.EXTRA_RESULT, picked));
        // The upload runs in the background, so the test waits for the server's record for this
        // user before reading its first entry.
        assertTrue("no upload", TestSupport.waitFor(() -> AppRoutes.PICTURES.containsKey(LoginRoutes.UID), 10000));
        assertEquals("pics:3", AppRoutes.PICTURES.get(LoginRoutes.UID).get(0));
    }

    @Test
    public void aLinkToAnotherSiteOnAWebAppPageOpensInTheBrowser() throws Exception {
        TestSupport.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", TestSupport.http.baseUrl() + "app/news.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webview_http);
        // Calls the page client's URL hook directly. A link to a host other than the app's server
        // starts an ACTION_VIEW intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/page.html");
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/page.html", browser.getDataString());
        // a page of the app's own server still opens in place
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TestSupport.http.baseUrl() + "app/list.html");
        // A link to the app's server is loaded in the web view itself, as getLastLoadedUrl shows.
        assertEquals(TestSupport.http.baseUrl() + "app/list.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void meetingSignInAfterTheScanSendsTheEventAndPhone() throws Exception {
        TestSupport.login();
        // An employee row and a department row for the logged-in user are saved locally before the
        // scan, so the sign-in flow runs with that user's department present.
        EmployeePojo me = new EmployeePojo();
        me.setUname(LoginRoutes.USER);
        me.setDepartId("d9");
        me.save();
        DepartPojo dept = new DepartPojo();
        dept.setDepartId("d9");
        dept.setDepartName("教务处");
        dept.save();
        showCode("{\"eventId\":\"e7\",\"title\":\"期末教研会\",\"timeFrom\":\"09:00\",\"timeTo\":\"11:00\"}");
        NewAppQRcodeActivity scan = Robolectric.buildActivity(NewAppQRcodeActivity.class).setup().get();
        // The scanner starts the sign-in screen for the scanned event, and that intent builds the
        // next activity.
        Intent next = shadowOf(scan).getNextStartedActivity();
        NewAppQRcodeResultActivity signIn = Robolectric.buildActivity(NewAppQRcodeResultActivity.class, next).setup().get();
        assertEquals("期末教研会", ((TextView) signIn.findViewById(R.id.title)).getText().toString());
        ((TextView) signIn.findViewById(R.id.dhhm)).setText("13800000001");
        signIn.findViewById(R.id.qdbtn).performClick();
        assertTrue("not signed in", TestSupport.waitFor(() -> AppRoutes.SIGN_INS.containsKey("e7"), 10000));
        // The server records the user id and the typed phone number, separated by one space.
        assertEquals(LoginRoutes.UID + " 13800000001", AppRoutes.SIGN_INS.get("e7").get(0));
    }

    @Test
    public void noteEditorSavesThePageContentAsTheNotesHtmlFile() throws Exception {
        TestSupport.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextWebActivity.class);
        intent.putExtra("target", new NoteFilePojo());
        intent.putExtra("mid", 5L);
        TextWebActivity editor = Robolectric.buildActivity(TextWebActivity.class, intent).setup().get();
        editor.getContentData("<p>会议纪要</p>"); // what the page hands back on save
        // The note's file name follows the mid extra: 5 gives 5_note.html.
        File note = FileUtil.createNoteFile("5_note.html");
        assertEquals("<p>会议纪要</p>", FileUtil.readStringFromFile(note.getPath()));
        editor.getContentData(""); // an empty page never overwrites the note
        assertEquals("<p>会议纪要</p>", FileUtil.readStringFromFile(note.getPath()));
    }

    @Test
    public void meetingAppInvitesThePickedColleagues() throws Exception {
        TestSupport.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewAppWebViewActivity.class);
        intent.putExtra("title", "会议签到");
        intent.putExtra("url", TestSupport.http.baseUrl() + "trueMoments/sign/");
        NewAppWebViewActivity app = Robolectric.buildActivity(NewAppWebViewActivity.class, intent).setup().get();
        // The page's bridge object is read from the web view's registered JavaScript interfaces,
        // under the name AOS.
        Object aos = shadowOf((android.webkit.WebView) app.findViewById(R.id.webview_http)).getJavascriptInterface("AOS");
        java.lang.reflect.Method invite = aos.getClass().getMethod("invitefriend", String.class, String.class);
        // setAccessible lets reflection call the method even when the bridge class itself is not
        // public.
        invite.setAccessible(true);
        invite.invoke(aos, "e9", "期末教研会");
        Intent pick = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals(TxskSelPeopleActivity.class.getName(), pick.getComponent().getClassName());
        NoticeList picked = new NoticeList();
        picked.setTids("[\"1002\",\"1003\"]");
        // The picker's answer carries the ids as a JSON array in tids. The server receives them as
        // the comma-separated list 1002,1003.
        shadowOf(app).receiveResult(pick, 9996, new Intent().putExtra("tid", picked));
        assertTrue("no invitation", TestSupport.waitFor(() -> AppRoutes.INVITES.containsKey("e9"), 10000));
        assertEquals("1002,1003", AppRoutes.INVITES.get("e9").get(0));
    }

    @Test
    public void adDetailCallsTheCompanyAndOpensTheAdsPage() throws Exception {
        TestSupport.start();
        AdBannerView.AdModel ad = new AdBannerView.AdModel();
        ad.imgUrl = "album/ad/1.png";
        ad.detailUrl = "http://ads.example/1.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class).putExtra("pojo", ad);
        AdDetailActivity detail = Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
        // The ad sets no phone number, so the number dialled comes from the screen itself.
        // know_more then opens the ad's detailUrl.
        detail.findViewById(R.id.call).performClick();
        assertEquals("tel:02512345678", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.know_more).performClick();
        assertEquals("http://ads.example/1.html", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    private static CDAActivity cda() throws Exception {
        TestSupport.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CDAActivity.class);
        // Opens a page bundled in the assets, with a title and a flag. Only the servers are
        // started, and there is no login.
        intent.putExtra(CDAActivity.URL, "file:///android_asset/www/index.html");
        intent.putExtra(CDAActivity.TITLE, "表单");
        intent.putExtra(CDAActivity.FLAG, "1");
        return Robolectric.buildActivity(CDAActivity.class, intent).setup().get();
    }

    @Test
    public void offLineDataPluginSavesAndReadsBackThroughTheBridge() throws Exception {
        CDAActivity host = cda();
        CordovaWebView web = (CordovaWebView) host.findViewById(R.id.webview);
        CallbackContext save = new CallbackContext("c1", web);
        // execute returns true for an action the plug-in handles. The last result is read at once,
        // so save has answered before execute returns.
        assertTrue(web.pluginManager.getPlugin("OffLineDataPlugin").execute("save",
                new JSONArray().put("http://oa.example/list.do").put("{\"n\":1}"), save));
        assertEquals(PluginResult.Status.OK, save.getLastResult().getStatus());
        CallbackContext read = new CallbackContext("c2", web);
        web.pluginManager.getPlugin("OffLineDataPlugin").execute("read",
                new JSONArray().put("http://oa.example/list.do"), read);
        // read answers with the stored text as a JSON string, so its inner quotes are escaped: the
        // message is the JSON form of the string {"n":1}.
        assertEquals("\"{\\\"n\\\":1}\"", read.getLastResult().getMessage());
        // execute returns false for erase, an action this plug-in does not handle.
        assertFalse(web.pluginManager.getPlugin("OffLineDataPlugin").execute("erase",
                new JSONArray().put("http://oa.example/list.do"), new CallbackContext("c3", web)));
    }

    /** Runs a plug-in action the way a page's exec does; returns its callback. */
    private static CallbackContext exec(CordovaWebView web, String service, String action, JSONArray args) throws Exception {
        // The callback id is service.action, for example HttpPlugin.get. The assertion fails with
        // the action's name when execute returns false.
        CallbackContext cb = new CallbackContext(service + "." + action, web);
        assertTrue(action, web.pluginManager.getPlugin(service).execute(action, args, cb));
        return cb;
    }

    @Test
    public void theMediaDialogAskedOnTheBridgeThreadShowsThePicker() throws Exception {
        CDAActivity host = cda();
        CordovaWebView web = (CordovaWebView) host.findViewById(R.id.webview);
        // pluginManager.exec is called from a second thread, as Cordova's bridge calls plug-ins
        // off the main thread. join waits for that thread, and idling the main looper then runs
        // what the plug-in posted there.
        Thread bridge = new Thread(() -> web.pluginManager.exec("MediaActionDialogPlugin", "mediaDialg", "m1", "[\"image\"]"));
        bridge.start();
        bridge.join();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof MediaDialog && shown.isShowing());
    }

    @Test
    public void theDateDialogGivenNoDateCloses() throws Exception {
        // Given null for the date, the dialog closes itself once the looper runs after show().
        SelectDateDialog dialog = new SelectDateDialog(cda(), cn.com.quarelor.oa.R.style.oa_IgDialog, 1, null);
        dialog.show();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void httpPluginFetchesJsonForThePage() throws Exception {
        CDAActivity host = cda();
        CordovaWebView web = (CordovaWebView) host.findViewById(R.id.webview);
        // The groups API answers with the application list, so the message must contain the first
        // group's name.
        final CallbackContext cb = exec(web, "HttpPlugin", "get",
                new JSONArray().put(TestSupport.http.baseUrl() + "api/ls_getParentApplicationList.do?userId=1001&fontType=zh_cn"));
        // HttpPlugin answers from another thread, and isFinished turns true once the callback has
        // sent a final result.
        assertTrue("no answer", TestSupport.waitFor(cb::isFinished, 10000));
        assertEquals(PluginResult.Status.OK, cb.getLastResult().getStatus());
        assertTrue(cb.getLastResult().getMessage(), cb.getLastResult().getMessage().contains("办公应用"));

        // a form post that the server refuses still answers the page
        CallbackContext post = exec(web, "HttpPlugin", "upload_attachment", new JSONArray().put(new org.json.JSONObject()
                .put("actionurl", TestSupport.http.baseUrl() + "api/no_such_form.do")
                .put("attachment", new JSONArray()).put("formjson", "{}")));
        assertTrue("no answer", TestSupport.waitFor(post::isFinished, 10000));
        // The server refuses the unknown form route, and the page still gets an ERROR result
        // rather than no answer.
        assertEquals(PluginResult.Status.ERROR, post.getLastResult().getStatus());
    }

    @Test
    public void httpPluginUploadsAnAttachmentWithAChineseName() throws Exception {
        CDAActivity host = cda();
        CordovaWebView web = (CordovaWebView) host.findViewById(R.id.webview);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "报告.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // the form server: keeps the "files" header, the list of the attachments that follow
        final String[] files = new String[1];
        // This separate server listens on the loopback address. Port 0 lets the system pick a free
        // port, and fjurl names that port so the upload reaches it.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            files[0] = ex.getRequestHeaders().getFirst("files");
            // The body is read to its end before the server answers, so the upload is fully
            // received; 2 is the byte length of the {} answer.
            while (ex.getRequestBody().read() >= 0) {
            }
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        server.start();
        try {
            CallbackContext cb = exec(web, "HttpPlugin", "upload_attachments", new JSONArray().put(new org.json.JSONObject()
                    .put("formjson", "{\"fjurl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/fj.do\",\"type\":\"1\"}")
                    .put("attachment", new JSONArray().put(new org.json.JSONObject()
                            .put("path", file.getPath()).put("type", "txt").put("name", file.getName())))));
            assertTrue("no answer", TestSupport.waitFor(cb::isFinished, 10000));
            assertEquals(cb.getLastResult().getMessage(), PluginResult.Status.OK, cb.getLastResult().getStatus());
            // The files header is a JSON array describing the attachments, and the first one's
            // name must arrive as the Chinese file name, unchanged.
            assertEquals("报告.txt", new JSONArray(files[0]).getJSONObject(0).getString("name"));
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aPageOpenedWithNoAddressClosesCleanly() throws Exception {
        TestSupport.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CDAActivity.class);
        // With no URL extra, the activity is finishing after setup and destroy; the test throws if
        // either step fails.
        assertTrue(Robolectric.buildActivity(CDAActivity.class, intent).setup().destroy().get().isFinishing());
    }

    @Test
    public void phonePluginDialsAndTextsOrRefusesAnEmptyNumber() throws Exception {
        CDAActivity host = cda();
        CordovaWebView web = (CordovaWebView) host.findViewById(R.id.webview);
        // Each call goes through exec, which asserts that execute returned true, including for the
        // empty argument list below.
        exec(web, "PhonePlugin", "phonecall", new JSONArray().put("13800000002"));
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        exec(web, "PhonePlugin", "phonesms", new JSONArray().put("13800000002"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(host).getNextStartedActivity().getAction());
        // With no number, the call answers ERROR and starts no activity.
        CallbackContext none = exec(web, "PhonePlugin", "phonecall", new JSONArray());
        assertEquals(PluginResult.Status.ERROR, none.getLastResult().getStatus());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theImageViewerShowsAServedPictureAndSavesIt() throws Exception {
        CDAActivity host = cda();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4 by 4 PNG is served at album/pic.png through a route added to the test HTTP
        // server.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        TestSupport.http.route("/album/pic.png", req -> png.toByteArray());
        CordovaWebView web = (CordovaWebView) host.findViewById(R.id.webview);
        exec(web, "ImageViewPlugin", "viewpic", new JSONArray().put(new org.json.JSONObject()
                .put("url", TestSupport.http.baseUrl() + "album/pic.png")));
        ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        View bar = viewer.findViewById(R.id.progressBar1);
        // The progress bar is gone once loading has ended, and the image view must hold a drawable
        // by then.
        assertTrue(TestSupport.waitFor(() -> bar.getVisibility() == View.GONE, 10000));
        assertNotNull(((ImageView) viewer.findViewById(R.id.main)).getDrawable());
        // Files in the image folder are counted before the download, so any new file there shows
        // that the picture was saved.
        int saved = ImageLoader.getImageFile().list().length;
        viewer.findViewById(R.id.but_download).performClick();
        assertTrue(TestSupport.waitFor(() -> ImageLoader.getImageFile().list().length > saved, 10000));
    }

    @Test
    public void aPictureDownloadThatFailsAnswersThePageWithAnError() throws Exception {
        CordovaWebView web = (CordovaWebView) cda().findViewById(R.id.webview);
        CallbackContext cb = exec(web, "ImageViewPlugin", "download", new JSONArray().put(new org.json.JSONObject()
                .put("imgUrl", TestSupport.http.baseUrl() + "album/missing.png")));
        // There is no wait before the result is read, so the failed download must have answered
        // ERROR by the time execute returns.
        assertEquals(PluginResult.Status.ERROR, cb.getLastResult().getStatus());
    }

    @Test
    public void imageAndFilePluginsOpenTheirViewers() throws Exception {
        CDAActivity host = cda();
        CordovaWebView web = (CordovaWebView) host.findViewById(R.id.webview);
        // viewpic takes the picture under imgUrl here, and under url in the viewer test above.
        exec(web, "ImageViewPlugin", "viewpic", new JSONArray().put(new org.json.JSONObject().put("imgUrl", "file:///a.png")));
        assertEquals(ShowImageActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "报告.pdf");
        new FileOutputStream(doc).close();
        exec(web, "OpenFilePlugin", "openFilepath", new JSONArray().put(doc.getPath()));
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The type is application/pdf for a file named .pdf, even though the file is empty.
        assertEquals("application/pdf", open.getType());
        // ActivityPlugin's finish closes the host activity.
        exec(web, "ActivityPlugin", "finish", new JSONArray().put(""));
        assertTrue(host.isFinishing());
    }

    @Test
    public void selectPersonsPluginOpensThePickerPageAndReturnsItsValue() throws Exception {
        CDAActivity host = cda();
        CordovaWebView web = (CordovaWebView) host.findViewById(R.id.webview);
        CallbackContext cb = new CallbackContext("p1", web);
        // The arguments are the picker page, its title and a flag, and the plug-in opens a second
        // CDAActivity for a result.
        assertTrue(web.pluginManager.getPlugin("SelectPersonsPlugin").execute("selectperson",
                new JSONArray().put("file:///android_asset/www/persons.html").put("选择人员").put("1"), cb));
        Intent page = shadowOf(host).getNextStartedActivityForResult().intent;
        CDAActivity picker = Robolectric.buildActivity(CDAActivity.class, page).setup().get();
        picker.getValue("1001,张老师"); // the page hands its value back through AOS
        // The picker's result code and intent are handed to the host as the answer it waits for.
        // That finishes the callback with the value as a JSON string.
        shadowOf(host).receiveResult(page, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(cb.isFinished());
        assertEquals("\"1001,张老师\"", cb.getLastResult().getMessage());
    }

    @Test
    public void fileManagerPluginReturnsThePickedFiles() throws Exception {
        CDAActivity host = cda();
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "docs");
        dir.mkdirs();
        new FileOutputStream(new File(dir, "a.pdf")).close();
        CordovaWebView web = (CordovaWebView) host.findViewById(R.id.webview);
        CallbackContext cb = new CallbackContext("f1", web);
        web.pluginManager.getPlugin("FileManagerPlugin").execute("fileManager",
                new JSONArray().put(dir.getPath()), cb);
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(FileManagerActivity.class.getName(), pick.getComponent().getClassName());
        // No answer is sent while the file picker is open.
        assertNull(cb.getLastResult());

        FileManagerActivity picker = Robolectric.buildActivity(FileManagerActivity.class, pick).setup().get();
        ListView list = picker.getListView();
        // Item 0 is a.pdf, the only file in the folder. The ok button returns the selection as a
        // FileObj under obj.
        shadowOf(list).performItemClick(0);
        picker.findViewById(R.id.btn_ok).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        List<FileObj> files = ((FileObj) result.getSerializableExtra("obj")).getSelectedFileList();
        assertEquals("a.pdf", files.get(0).getFileName());

        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, result);
        assertNotNull(cb.getLastResult());
        assertTrue(cb.getLastResult().getMessage().contains("a.pdf"));

        // a cancelled pick answers the page too
        CallbackContext cancelled = exec(web, "FileManagerPlugin", "fileManager", new JSONArray().put(dir.getPath()));
        // A cancelled result with no intent must still answer the page, with ERROR.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(PluginResult.Status.ERROR, cancelled.getLastResult().getStatus());
    }
}
