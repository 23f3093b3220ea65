/*
 * Tests schedule reminders under Robolectric. Each test saves ScheduleModel rows, calls
 * OAAlarmManager.startAlarm, runs the MyAlarmService start that this asks for the way the system
 * would, and then reads the alarm from the AlarmManager shadow. Every test logs in and first
 * drains the services started at start-up, so the checks on started services see only what the
 * alarm code starts. The first test goes further: it delivers the alarm's saved intent to
 * ClockReceiver, checks the ringing screen and the vibration, then stops the alarm.
 */
package cn.com.quarelor.ldbook.tools;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.ldbook.clock.ClockReceiver;
import cn.com.quarelor.ldbook.clock.MyAlarmService;
import cn.com.quarelor.ldbook.clock.OAAlarmManager;
import cn.com.quarelor.ldbook.model.ScheduleModel;
import cn.com.quarelor.ldbook.push.AutostartServer;
import standin.LoginRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders of my schedules: the nearest one of mine is set on the alarm clock; when due it rings and vibrates. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Saves a schedule whose event comes ten minutes (600000 ms) after its reminder. The alarm
     * code is checked on the reminder time alone. It returns the saved row so a test can look it
     * up again by id.
     */
    private static ScheduleModel schedule(String title, long remindTime, int cycle, String myId) {
        ScheduleModel model = new ScheduleModel();
        model.setTitle(title);
        model.setTime(remindTime + 600000);
        model.setRemindTime(remindTime);
        model.setCycle(cycle);
        model.setMyId(myId);
        model.save();
        return model;
    }

    /**
     * The next service started, passing over the push service, which the app also starts on its own:
     * the conversations tab checks its socket 1 s after it shows, and each frame drawn moves the clock.
     */
    private static Intent nextStartedService(Application app) {
        Intent intent;
        // Discards every AutostartServer start that sits ahead of the wanted one. It returns null
        // once the queue is empty.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && AutostartServer.class.getName().equals(intent.getAction()));
        return intent;
    }

    /** Runs the ldbook alarm service the way the system would for the last intent started. */
    private static MyAlarmService runService(Application app, String action) {
        Intent intent = nextStartedService(app);
        assertNotNull(intent);
        assertEquals(action, intent.getAction());
        // create() and then startCommand(0, 1) stand in for the system starting the service; get()
        // hands back the running instance.
        return Robolectric.buildService(MyAlarmService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void myNearestReminderIsSetAndRingsWhenDue() throws Exception {
        TestSupport.login();
        Application app = RuntimeEnvironment.getApplication();
        // The empty loop just pops each start-up service start until none is left.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the start-up started
        }
        long now = System.currentTimeMillis();
        ScheduleModel past = schedule("已过期", now - 60000, 0, LoginRoutes.UID);
        schedule("写总结", now + 7200000, 0, LoginRoutes.UID);
        schedule("开会", now + 3600000, 0, LoginRoutes.UID);
        schedule("周报", now - 86400000L, 1, LoginRoutes.UID); // weekly: next in six days
        schedule("别人的", now + 600000, 0, "1002");

        OAAlarmManager.startAlarm(app);
        runService(app, MyAlarmService.ACTION_SET_ALARM);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(now + 3600000, alarm.triggerAtTime);
        assertEquals(ClockReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The expired one-off row is gone from the database, not just passed over.
        assertNull(new Select().from(ScheduleModel.class).where("Id=?", past.getId()).executeSingle());

        // Hands the alarm's own intent to the receiver, as the system would when the alarm fires.
        new ClockReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        MyAlarmService ringing = runService(app, MyAlarmService.ACTION_LAUNCH_ALARM);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.com.quarelor.oa.alarm", screen.getAction());
        assertNotNull(app.getPackageManager().resolveActivity(screen, 0));
        android.os.Vibrator vibrator = (android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // waitFor runs the main looper until the 1000 ms vibration is recorded, or 3 s pass.
        assertTrue(TestSupport.waitFor(() -> shadowOf(vibrator).getMilliseconds() == 1000, 3000));

        OAAlarmManager.stopAlarm(app);
        // Stopping is also done by starting MyAlarmService, this time with the stop action.
        assertEquals(MyAlarmService.ACTION_STOP_ALARM, nextStartedService(app).getAction());
    }

    @Test
    public void onlyPastOneOffRemindersLeaveNoAlarm() throws Exception {
        TestSupport.login();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
            // services the start-up started
        }
        ScheduleModel past = schedule("已过期", System.currentTimeMillis() - 60000, 0, LoginRoutes.UID);
        OAAlarmManager.startAlarm(app);
        runService(app, MyAlarmService.ACTION_SET_ALARM);
        // With only a past one-off reminder, no alarm is scheduled at all.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertNull(new Select().from(ScheduleModel.class).where("Id=?", past.getId()).executeSingle());
    }

    @Test
    public void myWeeklyReminderMissedForWeeksIsSetForItsNextWeek() throws Exception {
        TestSupport.login();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) {
            // services the start-up started
        }
        // A weekly reminder 20 days overdue: its weekly dates at +7 and +14 days are still in the
        // past, and +21 days is the first future one, one day from now.
        long missed = System.currentTimeMillis() - 20 * 86400000L;
        schedule("周报", missed, 1, LoginRoutes.UID);
        OAAlarmManager.startAlarm(app);
        runService(app, MyAlarmService.ACTION_SET_ALARM);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.setTimeInMillis(missed);
        // Adding calendar days rather than 21 × 86400000 ms keeps the same wall-clock time across
        // a daylight-saving change.
        next.add(java.util.Calendar.DAY_OF_YEAR, 21);
        assertEquals(next.getTimeInMillis(), alarm.triggerAtTime);
    }
}
