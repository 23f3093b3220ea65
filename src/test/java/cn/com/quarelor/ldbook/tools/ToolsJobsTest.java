/*
 * Drives the logged-in personal tool screens under Robolectric. Each test builds one activity and
 * clicks its views or feeds it intents, events, sensor readings or alarms. It then checks
 * adapters, texts, toasts, saved ActiveAndroid rows and the requests recorded in ToolRoutes.
 * Screens whose data arrives after setup are checked with TestSupport.waitFor polling a condition.
 * One test changes the JVM default time zone and restores it in a finally block, because that
 * setting is shared by all code in the JVM.
 */
package cn.com.quarelor.ldbook.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cn.com.quarelor.ldbook.BellsActivity;
import cn.com.quarelor.ldbook.DutyActivity;
import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.TrafficActivity;
import cn.com.quarelor.ldbook.model.BellItem;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.MyRouteActivity;
import cn.com.quarelor.ldbook.NoteActivity;
import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.event.MyRouteEvent;
import cn.com.quarelor.ldbook.kqgl.SignSecondActivity;
import cn.com.quarelor.ldbook.model.Day;
import cn.com.quarelor.ldbook.model.DutyEntity;
import cn.com.quarelor.ldbook.model.DutyInfo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.LngInfo;
import cn.com.quarelor.ldbook.model.NoteFilePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.pedometer.PedometerDetailActivity;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.ldbook.pedometer.PedometerSortsActivity;
import cn.com.quarelor.ldbook.pedometer.models.PedometerComModel;
import cn.com.quarelor.ldbook.pedometer.models.PedometerPersonModel;
import cn.com.quarelor.ldbook.pedometer.tools.StepProgressView;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.spbook.R;
import standin.LoginRoutes;
import standin.ToolRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal tools after login: notes, duty roster, my route, steps and the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest {

    /**
     * Runs before each test, so every activity below is built after TestSupport.login has
     * returned.
     */
    @Before
    public void login() throws Exception {
        TestSupport.login();
    }

    /**
     * Reads a private instance field by reflection. getDeclaredField searches only the object's
     * own runtime class, so a field declared on a superclass would throw NoSuchFieldException. It
     * returns the reference held at call time, so later checks see the activity's changes only
     * while it keeps using that same object.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Fills the newest dialog's custom_bar entry and clicks its button1. Callers must open the
     * dialog first, since ShadowDialog.getLatestDialog returns whatever dialog was shown last.
     */
    private static Dialog nameDialog(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.custom_bar)).setText(name);
        d.findViewById(R.id.button1).performClick();
        return d;
    }

    @Test
    public void notesCreateRenameAndDelete() throws Exception {
        // setup() takes the activity through create, start and resume, so the grid's adapter
        // exists before its count is read.
        NoteActivity notes = Robolectric.buildActivity(NoteActivity.class).setup().get();
        GridView grid = (GridView) notes.findViewById(R.id.menu_gridView);
        // before is the starting item count, and the new folder is then expected at index before,
        // i.e. appended last.
        int before = grid.getAdapter().getCount();

        // button1 shows a popup window, and that popup's button2 opens the name dialog that
        // creates the folder.
        notes.findViewById(R.id.button1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.button2).performClick();
        nameDialog("会议记录");
        assertEquals(before + 1, grid.getAdapter().getCount());
        // getFileNmae is the model's own getter spelling; a new folder must carry flag 0.
        NoteFilePojo folder = (NoteFilePojo) grid.getAdapter().getItem(before);
        assertEquals("会议记录", folder.getFileNmae());
        assertEquals(0, folder.getFlag());

        // The dialog that button2 shows is dismissed unanswered. After that, a click on the
        // folder's cell opens a name dialog whose entry renames it.
        notes.findViewById(R.id.button2).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        grid.performItemClick(null, before, 0);
        // A name of only spaces is refused with a toast. The cell is then clicked again so the
        // latest dialog takes the valid name.
        nameDialog("  ");
        assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, before, 0);
        nameDialog("二月会议");
        // The rename is checked in the database row found by the folder's mId, not just in the
        // adapter.
        assertEquals("二月会议", ((NoteFilePojo) new Select().from(NoteFilePojo.class).where("Id=?", folder.mId).executeSingle()).getFileNmae());
        notes.findViewById(R.id.button4).performClick();

        // button3 followed by a cell click picks the folder, and btn_del must remove both the grid
        // item and its stored row.
        notes.findViewById(R.id.button3).performClick();
        grid.performItemClick(null, before, 0);
        notes.findViewById(R.id.btn_del).performClick();
        assertEquals(before, grid.getAdapter().getCount());
        assertNull(new Select().from(NoteFilePojo.class).where("Id=?", folder.mId).executeSingle());
    }

    @Test
    public void dutyRosterShowsTodayAndAClickedDay() throws Exception {
        DutyActivity duty = Robolectric.buildActivity(DutyActivity.class).setup().get();
        // this month's roster, then another month's, then this month's again; then today is picked on the calendar
        Calendar today = Calendar.getInstance();
        // The day is built in the same yyyy-MM-dd form the DutyInfo rows are queried by. A row for
        // today shows the current month's roster has been stored.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(today.getTime());
        assertTrue(TestSupport.waitFor(() -> new Select().from(DutyInfo.class).where("day=?", day).executeSingle() != null, 15000));
        duty.findViewById(R.id.button1).performClick();
        // After button1 the table holds rows but none for today, so the other month's roster
        // replaced the stored rows rather than being added to them. button2 then brings today's
        // row back.
        assertTrue(TestSupport.waitFor(() -> new Select().from(DutyInfo.class).executeSingle() != null
                && new Select().from(DutyInfo.class).where("day=?", day).executeSingle() == null, 15000));
        duty.findViewById(R.id.button2).performClick();
        assertTrue(TestSupport.waitFor(() -> new Select().from(DutyInfo.class).where("day=?", day).executeSingle() != null, 15000));
        // The calendar's first child is the month grid. The loop walks its cells until one holds
        // today's day number, and that adapter position is what performItemClick receives.
        GridView month = (GridView) ((ViewGroup) duty.findViewById(R.id.time)).getChildAt(0);
        int cell = 0;
        while (((Day) month.getAdapter().getItem(cell)).getDay() != today.get(Calendar.DAY_OF_MONTH)) {
            cell++;
        }
        month.performItemClick(null, cell, cell);
        ListView list = (ListView) duty.findViewById(android.R.id.list);
        // The first duty name cycles with the day of month: on the 14th, 14 % 3 = 2 picks the
        // third name. A weekend lists one entry and a weekday three.
        int d = today.get(Calendar.DAY_OF_MONTH);
        String[] names = {"张老师", "李老师", "王强"};
        assertEquals(names[d % 3], ((DutyEntity) list.getAdapter().getItem(0)).getName());
        assertEquals("上午", ((DutyEntity) list.getAdapter().getItem(0)).getState());
        boolean weekend = today.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || today.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        assertEquals(weekend ? 1 : 3, list.getAdapter().getCount());
    }

    @Test
    public void routeForTheDateIsFetchedAndGroupPointsKeepTheirTimes() throws Exception {
        // The mmid and name extras choose whose route is shown, and the name must reach the
        // username view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyRouteActivity.class)
                .putExtra("mmid", LoginRoutes.UID).putExtra("name", LoginRoutes.REALNAME);
        MyRouteActivity route = Robolectric.buildActivity(MyRouteActivity.class, intent).setup().get();
        // lng_all is read by reflection and filled asynchronously, so its size is polled until the
        // two fetched points are in.
        @SuppressWarnings("unchecked")
        List<LngInfo> points = (List<LngInfo>) field(route, "lng_all");
        assertTrue(TestSupport.waitFor(() -> points.size() == 2, 10000));
        assertEquals("市政府大楼", points.get(0).getAddress());
        assertEquals(LoginRoutes.REALNAME, ((TextView) route.findViewById(R.id.username)).getText().toString());

        // positions shared in a group: each point shows its own time
        Method.GroupMsgInfoList5 list = new Method.GroupMsgInfoList5();
        // Two position messages are dated one and two hours back, with times converted by
        // Utils.getServerTime as carried in a message. Both share place and group.
        long[] times = {Utils.getServerTime(System.currentTimeMillis() - 3600000), Utils.getServerTime(System.currentTimeMillis() - 7200000)};
        for (long t : times) {
            Method.GroupMsgInfo5 m = new Method.GroupMsgInfo5();
            m.szText = "{\"latitude\":\"30.1\",\"longitude\":\"120.2\",\"detaillocation\":\"西湖\"}";
            m.ulMsgTime = t;
            m.szDstGroupID = "g1";
            list.add(m);
        }
        MyRouteEvent event = new MyRouteEvent();
        event.setvGroupMsgInfoList(list);
        // Giving the event directly to onUserEvent adds both points to the two fetched ones,
        // making 4. The first point's begin time must not sort after the second's by string
        // comparison.
        route.onUserEvent(event);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(4, points.size());
        assertTrue(points.get(0).getBeginTime().compareTo(points.get(1).getBeginTime()) <= 0);
        // both ORs over all points. It passes if any begin time equals the older message's
        // ulMsgTime passed back through Utils.getTrueTime and formatted with the pattern built
        // just above.
        boolean both = false;
        for (LngInfo p : points) {
            both |= p.getBeginTime().equals(f.format(new java.util.Date(Utils.getTrueTime(times[1]))));
        }
        assertTrue(both);
    }

    @Test
    public void myStepsListTheDaysWithPlaceAndChampion() throws Exception {
        PedometerMainActivity steps = Robolectric.buildActivity(PedometerMainActivity.class).setup().get();
        ListView list = (ListView) steps.findViewById(R.id.listView);
        // Rows load after setup, so the test waits for an adapter holding at least three days
        // before reading item 0.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3, 10000));
        PedometerPersonModel yesterday = (PedometerPersonModel) list.getAdapter().getItem(0);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        // Item 0 must be yesterday, built as today minus one day, with 6100 walks, user_seq 2 and
        // the champion name from the test data.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime()), yesterday.getDate());
        assertEquals(6100, yesterday.getWalks());
        assertEquals(2, yesterday.getUser_seq());
        assertEquals("李老师", yesterday.getChampion_name());
    }

    @Test
    public void signInIsSubmittedWithPlaceAndRemark() throws Exception {
        // SIGNINS grows by one entry per submitted sign-in, so the size before the test is the
        // index of this one's recorded fields.
        int before = ToolRoutes.SIGNINS.size();
        // title and desc are joined with a comma for the place view. The longitude goes under the
        // extra key lontitude as spelled, and it reaches the request as qdzb_x.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignSecondActivity.class)
                .putExtra("title", "市政府大楼").putExtra("desc", "东门").putExtra("latitude", "30.27").putExtra("lontitude", "120.15");
        SignSecondActivity sign = Robolectric.buildActivity(SignSecondActivity.class, intent).setup().get();
        assertEquals("市政府大楼,东门", ((TextView) sign.findViewById(R.id.place)).getText().toString());
        ((EditText) sign.findViewById(R.id.bz)).setText("外出开会");
        // two photos from the album
        java.util.ArrayList<String> chosen = new java.util.ArrayList<String>();
        // Two 8x8 PNG files are written to the cache dir so the chosen paths point at real images.
        for (String name : new String[]{"sign1.png", "sign2.png"}) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(photo);
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            chosen.add(photo.getAbsolutePath());
        }
        // photoBtn opens a dialog whose but_select starts the album picker. Idling the main looper
        // runs the click's posted work before the started intents are read.
        sign.findViewById(R.id.photoBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_select).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent pick = shadowOf(sign).getNextStartedActivityForResult().intent;
        while (!Multi9ImageSelectorActivity.class.getName().equals(pick.getComponent().getClassName())) {
            pick = shadowOf(sign).getNextStartedActivityForResult().intent; // the screens the login opened come first
        }
        // The picker's result carries the paths under SignSecondActivity.EXTRA_RESULT, and the
        // grid must show one item per path, here 2.
        shadowOf(sign).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(SignSecondActivity.EXTRA_RESULT, chosen));
        assertEquals(2, ((GridView) sign.findViewById(R.id.gridView)).getAdapter().getCount());
        // btnUpload submits the sign-in. Finishing and the toast show success, and the recorded
        // map holds latitude under qdzb_y, longitude under qdzb_x and photos as the count "2".
        sign.findViewById(R.id.btnUpload).performClick();
        assertTrue(TestSupport.waitFor(sign::isFinishing, 10000));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> got = ToolRoutes.SIGNINS.get(before);
        assertEquals(LoginRoutes.UID, got.get("qdrid"));
        assertEquals("市政府大楼,东门", got.get("qddd"));
        assertEquals("外出开会", got.get("bz"));
        assertEquals("30.27", got.get("qdzb_y"));
        assertEquals("120.15", got.get("qdzb_x"));
        assertEquals("2", got.get("photos"));
    }

    /** Takes one shot: the camera writes its output file and answers with the given intent. */
    private static void cameraShot(SignSecondActivity sign, Intent answer) throws Exception {
        // but_take starts the camera. Started intents are popped in order until the one whose
        // action is ACTION_IMAGE_CAPTURE.
        sign.findViewById(R.id.photoBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_take).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent capture = shadowOf(sign).getNextStartedActivityForResult().intent;
        while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) {
            capture = shadowOf(sign).getNextStartedActivityForResult().intent;
        }
        // The activity names its output file in EXTRA_OUTPUT, and the helper writes an 8x8 PNG at
        // that Uri's path.
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(output.getPath());
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A null answer becomes a result whose data is the output Uri; any other intent is
        // returned as given, such as an empty one without data.
        shadowOf(sign).receiveResult(capture, Activity.RESULT_OK, answer == null ? new Intent().setData(output) : answer);
    }

    @Test
    public void signInKeepsCameraShotsWhenTheCameraAnswersWithAnIntent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignSecondActivity.class)
                .putExtra("title", "市政府大楼").putExtra("desc", "东门").putExtra("latitude", "30.27").putExtra("lontitude", "120.15");
        SignSecondActivity sign = Robolectric.buildActivity(SignSecondActivity.class, intent).setup().get();
        GridView grid = (GridView) sign.findViewById(R.id.gridView);
        cameraShot(sign, null); // the answer carries the output file's uri
        // Each shot adds one grid item whether or not the answer holds a Uri, so the count goes 1
        // then 2.
        assertEquals(1, grid.getAdapter().getCount());
        cameraShot(sign, new Intent()); // the answer carries no uri
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void bellsTakeTheCustomSoundOnlyOnceRecorded() throws Exception {
        BellsActivity bells = Robolectric.buildActivity(BellsActivity.class).setup().get();
        ListView list = (ListView) bells.findViewById(R.id.detail_listview);
        // Item 0 is the system bell, selected at start, and item 1 the custom bell.
        BellItem system = (BellItem) list.getAdapter().getItem(0);
        BellItem custom = (BellItem) list.getAdapter().getItem(1);
        assertTrue(system.isSelect());
        // The custom sound is the file "bell" under FileUtil.getBasePath(). Deleting it first
        // makes the no-sound branch run whatever earlier tests left there.
        File recorded = new File(FileUtil.getBasePath(), "bell");
        recorded.delete();
        // With no file, the click shows a toast, leaves custom unselected and keeps the bell id at
        // R.raw.system.
        list.performItemClick(null, 1, 1);
        assertEquals("没有自定义铃声", ShadowToast.getTextOfLatestToast());
        assertFalse(custom.isSelect());
        assertEquals(R.raw.system, MyApp.getInstance().getBellID());

        // Any file at that path, here three bytes, counts as recorded. The click then selects
        // custom, clears system and sets bell id 1, and clicking item 0 brings back R.raw.system.
        FileOutputStream out = new FileOutputStream(recorded);
        out.write(new byte[]{1, 2, 3});
        out.close();
        list.performItemClick(null, 1, 1);
        assertTrue(custom.isSelect());
        assertFalse(system.isSelect());
        assertEquals(1, MyApp.getInstance().getBellID());
        list.performItemClick(null, 0, 0);
        assertTrue(system.isSelect());
        assertEquals(R.raw.system, MyApp.getInstance().getBellID());
    }

    @Test
    public void theChosenBellStaysChosenWhenNoCustomSoundIsRecorded() throws Exception {
        BellsActivity bells = Robolectric.buildActivity(BellsActivity.class).setup().get();
        ListView list = (ListView) bells.findViewById(R.id.detail_listview);
        BellItem system = (BellItem) list.getAdapter().getItem(0);
        assertTrue(system.isSelect());
        new File(FileUtil.getBasePath(), "bell").delete();
        // When the custom click is refused, the system bell must keep its selection rather than
        // end with none selected.
        list.performItemClick(null, 1, 1);
        assertTrue(system.isSelect());
    }

    @Test
    public void trafficResetZeroesTheCountersAndKeepsTheTime() throws Exception {
        TrafficActivity traffic = Robolectric.buildActivity(TrafficActivity.class).setup().get();
        // With no clear time stored yet, the label holds only its prefix.
        assertEquals("上次清零时间：", ((TextView) traffic.findViewById(R.id.traffic_cleartime)).getText().toString());
        // traffic_clear asks for confirmation. button1 on that dialog sets both counters to "0B"
        // and stores the clear time in the "traffic" preferences under "time".
        traffic.findViewById(R.id.traffic_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要清零流量统计吗？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.button1).performClick();
        assertEquals("0B", ((TextView) traffic.findViewById(R.id.traffic_wifinum)).getText().toString());
        assertEquals("0B", ((TextView) traffic.findViewById(R.id.traffic_4gnum)).getText().toString());
        String time = traffic.getSharedPreferences("traffic", 0).getString("time", "");
        assertFalse(time.isEmpty());

        // A second instance reads the stored time back into its label, so the time outlives the
        // first activity.
        TrafficActivity again = Robolectric.buildActivity(TrafficActivity.class).setup().get();
        assertEquals("上次清零时间：" + time, ((TextView) again.findViewById(R.id.traffic_cleartime)).getText().toString());
    }

    /**
     * Flattens the ranking into one "userId:day:week;" entry per row, e.g. "1002:7000:0;", so a
     * single string check covers order and values. With no adapter it returns an empty string.
     */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            PedometerComModel m = (PedometerComModel) list.getAdapter().getItem(i);
            sb.append(m.getUserId()).append(':').append(m.getDay_step()).append(':').append(m.getWeek_step()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void stepRankingsForTheDayTheWeekAndTheDepartment() throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
        // The employee row links the login user name to department "1", whose name the department
        // view shows below.
        EmployeePojo me = new EmployeePojo(); // my row of the address book: my department
        me.setUname(LoginRoutes.USER);
        me.setDepartId("1");
        me.save();
        PersonPojo person = new PersonPojo(); // and my person row: name and avatar
        person.setPid(LoginRoutes.UID);
        person.setName(LoginRoutes.REALNAME);
        person.setIcon("");
        person.save();
        // The rankings are requested for yesterday's date through the reqdate extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PedometerSortsActivity.class).putExtra("reqdate", day);
        PedometerSortsActivity sorts = Robolectric.buildActivity(PedometerSortsActivity.class, intent).setup().get();
        ListView list = (ListView) sorts.findViewById(R.id.listView);
        // The day ranking sorts by day steps descending: 7000, 6100, 4000. Week values are still 0
        // before the week tab loads.
        assertTrue(TestSupport.waitFor(() -> rows(list).startsWith("1002:7000:0;1001:6100:0;1003:4000:0;"), 10000));

        // rela_week loads week totals, and the poll waits until row 1001's week value starts with
        // 1 to 9, i.e. is non-zero.
        sorts.findViewById(R.id.rela_week).performClick();
        assertTrue(TestSupport.waitFor(() -> rows(list).matches(".*1001:6100:[1-9].*"), 10000));
        // Rows must be sorted by week descending, each week at least its day steps. last starts at
        // Integer.MAX_VALUE so the first row passes; with weeks 9000 then 8000, 9000 <= MAX and
        // 8000 <= 9000.
        int last = Integer.MAX_VALUE;
        for (String row : rows(list).split(";")) {
            int week = Integer.parseInt(row.split(":")[2]);
            assertTrue(week <= last && week >= Integer.parseInt(row.split(":")[1]));
            last = week;
        }

        // rela_bm limits the ranking to the department: 1001 comes first, 1002 is gone, and the
        // department name bar is shown.
        sorts.findViewById(R.id.rela_bm).performClick();
        assertTrue(TestSupport.waitFor(() -> rows(list).startsWith("1001:6100:0;") && !rows(list).contains("1002"), 10000));
        assertEquals(View.VISIBLE, sorts.findViewById(R.id.bmmcRela).getVisibility());
        assertEquals("市政府", ((TextView) sorts.findViewById(R.id.bmmc)).getText().toString());

        // a person's detail: today's, all and best steps
        list.performItemClick(null, 0, 0);
        // Clicking row 0 starts the detail screen with the user id under ASADFSDFDSF, and that
        // same intent builds the detail activity.
        Intent detail = shadowOf(sorts).getNextStartedActivity();
        assertEquals(LoginRoutes.UID, detail.getStringExtra("ASADFSDFDSF"));
        PedometerDetailActivity mine = Robolectric.buildActivity(PedometerDetailActivity.class, detail).setup().get();
        // The detail data loads after setup; once text_ljbs reads 18600, text_rzgjl must read 6300
        // and text_jrbs 0.
        assertTrue(TestSupport.waitFor(() -> "18600".equals(((TextView) mine.findViewById(R.id.text_ljbs)).getText().toString()), 10000));
        assertEquals("6300", ((TextView) mine.findViewById(R.id.text_rzgjl)).getText().toString());
        assertEquals("0", ((TextView) mine.findViewById(R.id.text_jrbs)).getText().toString());
    }

    @Test
    public void theStepAlarmAt2358UploadsTheDaysSteps() throws Exception {
        // Keeps the JVM-wide default zone so the finally block can restore it; left changed, it
        // would shift dates in later tests.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        try {
            // the phone's clock shows 23:58
            long now = System.currentTimeMillis();
            // now % 86400000 is the milliseconds since UTC midnight. At 10:00 UTC the offset is
            // 86280000 - 36000000 = 50280000. That is over 12 h, so a day is taken off, giving
            // -36120000 and a local 23:58 on the previous day.
            long offset = (23 * 60 + 58) * 60000L - now % 86400000L;
            java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "at2358"));
            // today is formatted after the zone change, so it is the local date at 23:58 that the
            // uploaded steps are keyed by.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            EmployeePojo me = new EmployeePojo(); // my row of the address book: my department
            me.setUname(LoginRoutes.USER);
            me.setDepartId("1");
            me.save();
            android.app.Application app = RuntimeEnvironment.getApplication();
            // A TYPE_STEP_COUNTER sensor is added to the shadow SensorManager so the step code can
            // find one to register with.
            android.hardware.SensorManager sensors = (android.hardware.SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
            android.hardware.Sensor counter = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_STEP_COUNTER);
            shadowOf(sensors).addSensor(counter);

            // The boot broadcast must run, through idling, before the alarms are read.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // sets the daily step alarms
            shadowOf(android.os.Looper.getMainLooper()).idle();
            android.app.PendingIntent upload = null;
            // Scheduled alarms are scanned for the one whose saved intent has action
            // "uploadsteps"; if several match, the last one wins.
            for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a
                    : shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms()) {
                if ("uploadsteps".equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                    upload = a.operation;
                }
            }
            assertNotNull(upload);
            // Fires that alarm's PendingIntent directly, and idling runs what it starts before any
            // readings arrive.
            upload.send();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // the step counter: the first reading is the baseline, the next one counts
            for (float total : new float[]{5000, 8200}) {
                // With readings of 5000 then 8200, 8200 - 5000 = 3200 steps are expected in
                // ToolRoutes.STEPS under today and the user id.
                shadowOf(sensors).sendSensorEventToListeners(
                        org.robolectric.shadows.SensorEventBuilder.newBuilder(counter, new float[]{total}).build());
            }
            assertTrue(TestSupport.waitFor(() -> ToolRoutes.STEPS.containsKey(today)
                    && Integer.valueOf(3200).equals(ToolRoutes.STEPS.get(today).get(LoginRoutes.UID)), 10000));
        } finally {
            // Restores the saved zone even if an assertion failed.
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** The step bar's measured width is the size its parent offers, without the spec's mode bits. */
    @Test
    public void theStepBarTakesTheWidthItIsGiven() {
        // Built with a null AttributeSet and measured directly, with no parent.
        StepProgressView bar = new StepProgressView(RuntimeEnvironment.getApplication(), null);
        // Comparing the width-and-state value with 720 fails if any state bit such as
        // MEASURED_STATE_TOO_SMALL is set, which getMeasuredWidth alone would not show.
        bar.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(720, bar.getMeasuredWidthAndState());
    }

    @Test
    public void stepDetailOpensForSomeoneNotInTheAddressBook() throws Exception {
        // Only the id extra is given. The test passes if the detail screen still loads the 18600
        // total for it.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), PedometerDetailActivity.class)
                .putExtra("ASADFSDFDSF", LoginRoutes.UID); // no person row for this id on the phone
        PedometerDetailActivity mine = Robolectric.buildActivity(PedometerDetailActivity.class, detail).setup().get();
        assertTrue(TestSupport.waitFor(() -> "18600".equals(((TextView) mine.findViewById(R.id.text_ljbs)).getText().toString()), 10000));
    }
}
