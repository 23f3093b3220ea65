package cn.com.quarelor.ldbook.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.activeandroid.query.Select;

import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.FragmentHostActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.adapter.fragment.ScheduleTabFragment;
import cn.com.quarelor.ldbook.model.Day;
import cn.com.quarelor.ldbook.model.ScheduleModel;
import cn.com.quarelor.ldbook.widget.SegmentBar;
import cn.com.quarelor.spbook.R;
import standin.LoginRoutes;
import standin.ToolRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The schedule tab: today's and the week's schedules, add, delete and search (remind_*.do). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private MainTabActivity main;
    private ScheduleTabFragment tab;

    @Before
    public void openScheduleTab() throws Exception {
        main = (MainTabActivity) TestSupport.login();
        main.findViewById(R.id.tab_schedule).performClick();
        // The fragment is added under the tag "tab1" only after the click has been handled, so its
        // lookup has to wait.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tab1") != null, 2000);
        tab = (ScheduleTabFragment) main.getSupportFragmentManager().findFragmentByTag("tab1");
        // Setup fails here unless the seeded schedule loads within 10 s.
        assertTrue(TestSupport.waitFor(() -> titles(today()).contains("周例会"), 10000));
    }

    private ListView today() {
        // Today's (or the clicked day's) list is android.R.id.list; the week's list is the app's
        // own R.id.list.
        return (ListView) tab.getView().findViewById(android.R.id.list);
    }

    private ListView week() {
        return (ListView) tab.getView().findViewById(R.id.list);
    }

    /**
     * Joins the titles with ';'. Tests check membership with contains and count copies with
     * split(title, -1).length - 1. For example, "周例会;交周报;" split on 周例会 gives two parts, so one
     * copy.
     */
    private static String titles(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((ScheduleModel) list.getAdapter().getItem(i)).getTitle()).append(';');
        }
        return sb.toString();
    }

    /** Clicks the i-th icon on the right of an action bar. */
    private static void clickAction(View actionBar, int i) throws Exception {
        later(); // the edit screen ignores clicks closer than half a second (Utils.isFastClick)
        ((ViewGroup) actionBar.findViewById(R.id.actionbar_more)).getChildAt(i).performClick();
    }

    private static FragmentHostActivity host() {
        // Waits up to 3 s for the FragmentHostActivity start intent, then runs the full
        // create-start-resume cycle on it with setup().
        Intent intent = TestSupport.waitForStarted(FragmentHostActivity.class, 3000);
        assertNotNull(intent);
        return Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
    }

    /** Lets 600 ms of the app's clock pass and forgets the last click (its time outlives a test), so the next click counts. */
    private static void later() throws Exception {
        // 600 ms is more than the half-second the fast-click guard requires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        java.lang.reflect.Field last = Utils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Sets a click time far in the past. A quarter of Long.MIN_VALUE still lets the current
        // time minus it fit in a long, which Long.MIN_VALUE itself would not.
        last.setLong(null, Long.MIN_VALUE / 4);
    }

    private static void click(View v) throws Exception {
        later();
        v.performClick();
    }

    private static void pickNow(View timeField) throws Exception {
        // Opens the time picker and confirms it unchanged, so the field takes the picker's preset
        // value.
        click(timeField);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int count(String title) {
        // Counts the schedules on the server whose content equals the title; 0 means it was
        // deleted and 1 means it was added once.
        int n = 0;
        for (JSONObject s : ToolRoutes.SCHEDULES.values()) {
            n += title.equals(s.optString("content")) ? 1 : 0;
        }
        return n;
    }

    private int cell(int day) {
        // The month grid is the first child of R.id.time.
        GridView month = (GridView) ((ViewGroup) tab.getView().findViewById(R.id.time)).getChildAt(0);
        int cell = 0;
        // Returns the first grid cell whose day number matches.
        while (((Day) month.getAdapter().getItem(cell)).getDay() != day) {
            cell++;
        }
        return cell;
    }

    private Day day(int day) {
        GridView month = (GridView) ((ViewGroup) tab.getView().findViewById(R.id.time)).getChildAt(0);
        return (Day) month.getAdapter().getItem(cell(day));
    }

    private void clickDay(int day) {
        GridView month = (GridView) ((ViewGroup) tab.getView().findViewById(R.id.time)).getChildAt(0);
        // Uses the cell index as both the position and the id of the item click.
        month.performItemClick(null, cell(day), cell(day));
    }

    @Test
    public void tabShowsTodayThisWeekAndMarksTheDay() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertTrue(day(today).isHasEvent());
        // Picks a different day of the month, 2 when today is the 1st, which should carry no mark.
        assertFalse(day(today == 1 ? 2 : 1).isHasEvent());
        assertTrue(titles(week()).contains("周例会"));
        assertEquals(1, titles(today()).split("周例会", -1).length - 1);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.load).getVisibility());
    }

    @Test
    public void addedScheduleIsListedAndDeletedOneIsGone() throws Exception {
        // Action 1 on the tab's bar opens the add screen.
        clickAction(tab.getView().findViewById(R.id.actionBar), 1);
        FragmentHostActivity edit = host();
        ((EditText) edit.findViewById(R.id.schedule_title)).setText("交周报");
        ((EditText) edit.findViewById(R.id.text)).setText("发给办公室");
        pickNow(edit.findViewById(R.id.datetime));
        pickNow(edit.findViewById(R.id.remind));
        click(edit.findViewById(R.id.cycle));
        Dialog cycles = ShadowDialog.getLatestDialog();
        ListView items = (ListView) cycles.findViewById(android.R.id.list);
        items.performItemClick(null, 3, 3);
        clickAction(edit.findViewById(R.id.action_bar), 0);

        // The failure message shows the last toast and the cycle and time fields, to show why the
        // screen did not close.
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + ((android.widget.TextView) edit.findViewById(R.id.cycle)).getText()
                + " " + ((android.widget.TextView) edit.findViewById(R.id.datetime)).getText(), TestSupport.waitFor(edit::isFinishing, 10000));
        assertEquals(1, count("交周报"));
        JSONObject sent = null;
        for (JSONObject s : ToolRoutes.SCHEDULES.values()) {
            sent = "交周报".equals(s.optString("content")) ? s : sent;
        }
        assertEquals("3", sent.getString("recycletype"));
        assertEquals("发给办公室", sent.getString("remark"));
        assertEquals(LoginRoutes.UID, sent.getString("userId"));
        // The local row is keyed by the id the server gave the schedule.
        ScheduleModel saved = new Select().from(ScheduleModel.class).where("serverId=?", sent.getString("scheduleId")).executeSingle();
        assertNotNull(saved);
        assertTrue(TestSupport.waitFor(() -> titles(today()).contains("交周报"), 10000));
        assertEquals(1, titles(today()).split("交周报", -1).length - 1);

        // open it from today's list and delete it
        int pos = 0;
        // Finds where the new schedule sits in today's list before opening it.
        while (!"交周报".equals(((ScheduleModel) today().getAdapter().getItem(pos)).getTitle())) {
            pos++;
        }
        today().performItemClick(null, pos, pos);
        FragmentHostActivity show = host();
        assertEquals("交周报", ((EditText) show.findViewById(R.id.schedule_title)).getText().toString());
        // A schedule opened from the list is shown read-only at first.
        assertFalse(show.findViewById(R.id.schedule_title).isEnabled());
        clickAction(show.findViewById(R.id.action_bar), 0);
        assertTrue(TestSupport.waitFor(show::isFinishing, 10000));
        assertEquals(0, count("交周报"));
        assertNull(new Select().from(ScheduleModel.class).where("serverId=?", sent.getString("scheduleId")).executeSingle());
        assertTrue(TestSupport.waitFor(() -> !titles(today()).contains("交周报"), 10000));
        assertTrue(titles(today()).contains("周例会"));
    }

    @Test
    public void aScheduleForOthersIsSentToThemAndIsNotMyReminder() throws Exception {
        clickAction(tab.getView().findViewById(R.id.actionBar), 1);
        FragmentHostActivity edit = host();
        GridView people = (GridView) edit.findViewById(R.id.menu_gridView);
        people.getAdapter().getView(people.getAdapter().getCount() - 1, null, people).performClick();
        Intent forward = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        shadowOf(edit).receiveResult(forward, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ids", new ArrayList<String>(Arrays.asList("1002", "1003"))));
        ((EditText) edit.findViewById(R.id.schedule_title)).setText("季度检查");
        pickNow(edit.findViewById(R.id.datetime));
        pickNow(edit.findViewById(R.id.remind));
        click(edit.findViewById(R.id.cycle));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        clickAction(edit.findViewById(R.id.action_bar), 0);
        assertTrue(TestSupport.waitFor(edit::isFinishing, 10000));

        JSONObject sent = null;
        for (JSONObject s : ToolRoutes.SCHEDULES.values()) {
            sent = "季度检查".equals(s.optString("content")) ? s : sent;
        }
        // The chosen recipients reach the server joined by ';'.
        assertEquals("1002;1003", sent.getString("ToUserId"));
        // A schedule sent to other users is not saved locally, so it sets no reminder here.
        assertNull(new Select().from(ScheduleModel.class).where("serverId=?", sent.getString("scheduleId")).executeSingle());
    }

    @Test
    public void editingAScheduleChangesItOnTheServer() throws Exception {
        // Records the server count, to show that saving an edit changes the existing schedule
        // instead of adding one.
        int before = ToolRoutes.SCHEDULES.size();
        int pos = 0;
        while (!"周例会".equals(((ScheduleModel) today().getAdapter().getItem(pos)).getTitle())) {
            pos++;
        }
        today().performItemClick(null, pos, pos);
        FragmentHostActivity show = host();
        // Action 1 switches the shown schedule into edit mode, which enables the fields.
        clickAction(show.findViewById(R.id.action_bar), 1);
        EditText remark = (EditText) show.findViewById(R.id.text);
        assertTrue(remark.isEnabled());
        remark.setText("二楼会议室");
        clickAction(show.findViewById(R.id.action_bar), 0);
        assertTrue(TestSupport.waitFor(show::isFinishing, 10000));
        assertEquals(before, ToolRoutes.SCHEDULES.size());
        // The seeded schedule is stored under key "1"; the remark changes and the title stays the
        // same.
        assertEquals("二楼会议室", ToolRoutes.SCHEDULES.get("1").getString("remark"));
        assertEquals("周例会", ToolRoutes.SCHEDULES.get("1").getString("content"));
    }

    @Test
    public void searchListsTheSchedulesWithTheKeyword() throws Exception {
        // Action 0 on the tab's bar opens search.
        clickAction(tab.getView().findViewById(R.id.actionBar), 0);
        FragmentHostActivity search = host();
        EditText field = (EditText) search.findViewById(R.id.search);
        field.setText("例会");
        // Sends the keyboard's search action, the way pressing search on the keyboard would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> results.getAdapter().getCount() > 0, 10000));
        assertEquals("周例会;", titles(results));
        // a second search lists only what it finds
        field.setText("运动会");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The second search replaces the results; it does not add to them.
        assertTrue(TestSupport.waitFor(() -> results.getAdapter().getCount() == 0, 10000));
    }

    @Test
    public void anItemInTheNextMonthIsMarkedOnItsOwnDay() throws Exception {
        Calendar next = Calendar.getInstance();
        // Capping at 28 makes sure the day number exists in next month's grid too.
        int today = Math.min(next.get(Calendar.DAY_OF_MONTH), 28);
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        // The new item's day, 9 or 10, always differs from today's number, so day(today) in next
        // month's grid must stay unmarked.
        next.set(Calendar.DAY_OF_MONTH, today == 9 ? 10 : 9);
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(next.getTime());
        // Put straight into the server map before moving to the next month, so that month's load
        // returns it.
        ToolRoutes.SCHEDULES.put("next", new JSONObject().put("scheduleId", "next").put("userId", LoginRoutes.UID)
                .put("ToUserId", "").put("content", "家长会").put("remark", "").put("time", day + " 15:00:00")
                .put("remindTime", day + " 14:50:00").put("createTime", day + " 08:00:00").put("status", 0)
                .put("level", 1).put("recycletype", "0"));
        // R.id.button2 moves the calendar to the next month.
        click(tab.getView().findViewById(R.id.button2));
        // this month's item (today) marks no day of the next month
        assertFalse(day(today).isHasEvent());
        assertTrue(TestSupport.waitFor(() -> day(next.get(Calendar.DAY_OF_MONTH)).isHasEvent(), 10000));
        assertFalse(day(today).isHasEvent());
    }

    @Test
    public void submitWithoutTitleIsRefusedAndSendsNothing() throws Exception {
        int before = ToolRoutes.SCHEDULES.size();
        clickAction(tab.getView().findViewById(R.id.actionBar), 1);
        FragmentHostActivity edit = host();
        clickAction(edit.findViewById(R.id.action_bar), 0);
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.schedule_title)).setText("无日程时间");
        clickAction(edit.findViewById(R.id.action_bar), 0);
        assertEquals("请选择日程时间", ShadowToast.getTextOfLatestToast());
        // Runs the looper for 300 ms with no condition, so any request sent by mistake would reach
        // the server before the count is compared.
        TestSupport.waitFor(() -> false, 300);
        assertEquals(before, ToolRoutes.SCHEDULES.size());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aClickedDayShowsOnlyThatDaysSchedules() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Clicks a day with no schedule, so the day list has to empty first; clicking today then
        // brings the seeded item back exactly once.
        clickDay(today == 1 ? 2 : 1);
        assertTrue(TestSupport.waitFor(() -> today().getAdapter().getCount() == 0, 10000));
        clickDay(today);
        assertTrue(TestSupport.waitFor(() -> titles(today()).contains("周例会"), 10000));
        assertEquals(1, titles(today()).split("周例会", -1).length - 1);
    }

    @Test
    public void weekSegmentsShowOnlyTheirWeek() throws Exception {
        SegmentBar bar = (SegmentBar) tab.getView().findViewById(R.id.custom_bar);
        // Segments 0 and 2 do not list the seeded schedule; segment 1 lists it exactly once.
        bar.getChildAt(0).performClick();
        assertFalse(titles(week()).contains("周例会"));
        bar.getChildAt(2).performClick();
        assertFalse(titles(week()).contains("周例会"));
        bar.getChildAt(1).performClick();
        assertEquals(1, titles(week()).split("周例会", -1).length - 1);
    }
}
