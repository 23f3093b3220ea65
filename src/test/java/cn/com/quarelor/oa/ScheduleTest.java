/*
 * Robolectric tests for the schedule module after login. A day picked in the month view lists that
 * day's schedules. The newItem helper fills the editor, confirms the reminder and the time in
 * their dialogs, and submits. The people picker then opens, and pickMyself or WebActivity.getValue
 * answers it. The server keeps submitted items per user id in OaRoutes.SCHEDULES, and the schedule
 * screen's list is refreshed from there. Other tests cover WebActivity's link handling, a download
 * started on another thread, editing without a duplicate row, and an item without a reminder.
 */
package cn.com.quarelor.oa;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import cn.com.quarelor.ldbook.TestSupport;
import standin.LoginRoutes;
import standin.OaRoutes;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.ldbook.model.Day;
import cn.com.quarelor.ldbook.widgets.ExtendedCalendarView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Schedule: picking a day in the month view lists that day's schedules from the server. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @Test
    public void aDayPickedInTheCalendarShowsItsSchedules() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity schedule = TaskCenterTest.openModule(main, "日程管理");
        // today's overview answered first, so that its list can't replace the picked day's afterwards
        okhttp3.Dispatcher http = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        // The test waits until OkHttp's dispatcher has no running or queued calls, so today's
        // overview has landed before the day is picked.
        assertTrue(TestSupport.waitFor(() -> http.runningCallsCount() + http.queuedCallsCount() == 0, 10000));
        ExtendedCalendarView calendar = (ExtendedCalendarView) schedule.findViewById(R.id.time);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // When tomorrow is the 1st it falls in the next month, which the test reaches through
        // button2.
        if (tomorrow.get(Calendar.DAY_OF_MONTH) == 1) {
            schedule.findViewById(R.id.button2).performClick();
        }
        // The calendar's first child is the grid of day cells.
        GridView days = (GridView) calendar.getChildAt(0);
        int position = -1;
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            Day day = (Day) days.getAdapter().getItem(i);
            // Null cells are skipped; the cell is matched by its day number.
            if (day != null && day.getDay() == tomorrow.get(Calendar.DAY_OF_MONTH)) {
                position = i;
            }
        }
        // position stays -1 if no cell matched.
        days.performItemClick(null, position, position);

        final ListView dayList = (ListView) schedule.findViewById(android.R.id.list);
        // the picked day's schedules replace today's (which may hold another test's)
        assertTrue(TestSupport.waitFor(() -> dayList.getAdapter().getCount() == 1
                && "部门例会".equals(((ScheduleModel) dayList.getAdapter().getItem(0)).getTitle()), 10000));
    }

    /** Writes a new schedule item of the given title from the schedule screen and submits it; gives its screen. */
    private static FragmentHostActivity newItem(FragmentHostActivity schedule, String title) {
        // Null args open the editor on a new item.
        FragmentHostActivity edit = OaScreens.open(schedule, cn.com.quarelor.oa.fragment.ScheduleEditFragment.class, null);
        ((android.widget.EditText) edit.findViewById(R.id.title)).setText(title);
        // the reminder, then the time (the reminder may not be later), each picked in its dialog
        for (int id : new int[]{R.id.remind, R.id.datetime}) {
            // Each click opens a dialog; the positive button confirms it.
            edit.findViewById(id).performClick();
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the callbacks the dialog posted.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            // The 600 ms pause keeps the next click from counting as a double tap.
            TestSupport.waitFor(() -> false, 600); // not a double tap
        }
        // Submitting opens the people picker, which the caller must answer.
        OaScreens.tapAction(edit, R.drawable.oa_icon_submit);
        return edit;
    }

    @Test
    public void aScheduleItemAddedIsKeptForTheUser() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity schedule = TaskCenterTest.openModule(main, "日程管理");
        pickMyself(newItem(schedule, "季度汇报"));
        // The server's list for the logged-in user must now hold the title.
        assertTrue(TestSupport.waitFor(() -> OaRoutes.SCHEDULES.get(LoginRoutes.UID).toString().contains("季度汇报"), 10000));
        // the schedule screen, refreshed, lists it among today's
        final ListView today = (ListView) schedule.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> !rows(today.getAdapter(), "季度汇报").isEmpty(), 10000));
    }

    @Test
    public void aScheduleItemRemindsTwoPickedPeople() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity edit = newItem(TaskCenterTest.openModule(main, "日程管理"), "安全检查");
        // the people picker page lists the OA contacts; its 确定 hands the ticked ones to AOS.getValue
        android.content.Intent picker = org.robolectric.Shadows.shadowOf(edit).getNextStartedActivity();
        // The picker page is fetched straight from its urladdress extra to check the contacts it
        // lists.
        String page;
        try (java.io.InputStream in = new java.net.URL(picker.getStringExtra("urladdress")).openStream()) {
            page = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(page.contains("value=\"2001\"") && page.contains("value=\"2002\""));
        WebActivity web = org.robolectric.Robolectric.buildActivity(WebActivity.class, picker).setup().get();
        // getValue receives the ticked contacts as JSON and sets the picker's result.
        web.getValue("{\"data\":[{\"id\":\"2001\",\"name\":\"李主任\"},{\"id\":\"2002\",\"name\":\"王工\"}]}");
        // The picker's result is handed back to the editor as if the picker had finished.
        org.robolectric.Shadows.shadowOf(edit).receiveResult(picker, org.robolectric.Shadows.shadowOf(web).getResultCode(),
                org.robolectric.Shadows.shadowOf(web).getResultIntent());
        // String.valueOf turns a missing entry into "null", which never contains the title, so the
        // wait continues until both ids are stored.
        assertTrue(TestSupport.waitFor(() -> String.valueOf(OaRoutes.SCHEDULES.get("2001")).contains("安全检查")
                && String.valueOf(OaRoutes.SCHEDULES.get("2002")).contains("安全检查"), 10000));
    }

    @Test
    public void aLinkToAnotherSiteOnThePickerPageOpensInTheBrowser() throws Exception {
        TestSupport.login();
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("urladdress", TestSupport.http.baseUrl() + "functions/settings_makeTreejump.do?userid=" + LoginRoutes.UID);
        WebActivity web = org.robolectric.Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.webview);
        org.robolectric.shadows.ShadowWebView page = org.robolectric.Shadows.shadowOf(view);
        // A link to another host is handed to an ACTION_VIEW intent.
        page.getWebViewClient().shouldOverrideUrlLoading(view, "http://news.example/page.html");
        android.content.Intent browser = org.robolectric.Shadows.shadowOf(web).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/page.html", browser.getDataString());
        // a page of the picker's own server still opens in place
        page.getWebViewClient().shouldOverrideUrlLoading(view, TestSupport.http.baseUrl() + "functions/other.do");
        // A page from the picker's own server loads in the WebView itself.
        assertEquals(TestSupport.http.baseUrl() + "functions/other.do", page.getLastLoadedUrl());
    }

    @Test
    public void aFileOpenedFromTheWebPageOnTheBridgeThreadIsDownloaded() throws Exception {
        TestSupport.login();
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("urladdress", TestSupport.http.baseUrl() + "functions/settings_makeTreejump.do?userid=" + LoginRoutes.UID);
        WebActivity web = org.robolectric.Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        byte[] data = "日程安排".getBytes("UTF-8");
        String stored = standin.FileRoutes.store("file", data, ".doc");
        // the page calls AOS.openFile on the WebView's bridge thread
        Thread bridge = new Thread(() -> web.openFile(TestSupport.http.baseUrl() + "postdata/" + stored, "日程安排.doc"));
        bridge.start();
        // join covers only the call; the download may still be running, so the file length is
        // polled.
        bridge.join();
        // The saved name is the stored path's last segment; for example, "x/y.doc" gives "y.doc".
        final java.io.File saved = new java.io.File(cn.com.quarelor.oa.tools.FileUtil.getBasePath(), stored.substring(stored.lastIndexOf('/') + 1));
        assertTrue(TestSupport.waitFor(() -> saved.length() == data.length, 10000));
    }

    @Test
    public void anEditedScheduleItemIsListedOnce() throws Exception {
        Activity main = TestSupport.login();
        FragmentHostActivity schedule = TaskCenterTest.openModule(main, "日程管理");
        pickMyself(newItem(schedule, "年度总结"));
        // The same adapter is checked again after the edit, once the list refreshes.
        final android.widget.ListAdapter today = ((ListView) schedule.findViewById(android.R.id.list)).getAdapter();
        assertTrue(TestSupport.waitFor(() -> !rows(today, "年度总结").isEmpty(), 10000));
        // opened from today's list, edited and submitted
        int row = rows(today, "年度总结").get(0);
        ((ListView) schedule.findViewById(android.R.id.list)).performItemClick(null, row, row);
        // Idling the main looper lets the tap open the item's detail inside this host.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The edit action switches the frame to the editor, whose title field is changed next.
        OaScreens.tapAction(schedule, R.drawable.oa_icon_edit);
        ((android.widget.EditText) schedule.getSupportFragmentManager().findFragmentById(R.id.frame).getView().findViewById(R.id.title)).setText("年度总结二");
        OaScreens.tapAction(schedule, R.drawable.oa_icon_submit);
        // The edit's people picker is answered on the schedule host, since the editor runs inside
        // it.
        pickMyself(schedule);
        assertTrue(TestSupport.waitFor(() -> !rows(today, "年度总结二").isEmpty(), 10000));
        // A total of exactly 1 means the old title is gone and the new one appears once.
        assertEquals(1, rows(today, "年度总结二").size() + rows(today, "年度总结").size());
    }

    /** The people picker page of this screen answers "1": the user himself. */
    private static void pickMyself(Activity host) {
        // getNextStartedActivity consumes the picker intent, and the result "1" is returned for
        // it.
        org.robolectric.Shadows.shadowOf(host).receiveResult(org.robolectric.Shadows.shadowOf(host).getNextStartedActivity(),
                Activity.RESULT_OK, new android.content.Intent().putExtra("data", "1"));
    }

    /** The rows of the list that show the title. */
    private static java.util.List<Integer> rows(android.widget.ListAdapter list, String title) {
        java.util.List<Integer> rows = new java.util.ArrayList<Integer>();
        // Positions are adapter positions with no header offset, since the adapter is queried
        // directly.
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((ScheduleModel) list.getItem(i)).getTitle())) {
                rows.add(i);
            }
        }
        return rows;
    }

    @Test
    public void aScheduleItemWithoutReminderOpensWithNoReminderTime() throws Exception {
        Activity main = TestSupport.login();
        ScheduleModel item = new ScheduleModel("部门例会", System.currentTimeMillis());
        // A reminder time of -1 is what marks the item as having no reminder.
        item.setRemindTime(-1L); // saved without a reminder
        item.setLevel(1);
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable("model", item);
        FragmentHostActivity edit = OaScreens.open(main, cn.com.quarelor.oa.fragment.ScheduleEditFragment.class, args);
        // The reminder field stays empty for such an item.
        assertEquals("", ((android.widget.TextView) edit.findViewById(R.id.remind)).getText().toString());
    }
}
