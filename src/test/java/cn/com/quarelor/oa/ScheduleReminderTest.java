/*
 * Robolectric tests for schedule reminders. The schedule helper saves models to the local
 * database. OAAlarmManager.startAlarm starts MyAlarmService with ACTION_SET_ALARM, and runService
 * builds the service for that started intent, which lets the test read the alarm it set from
 * ShadowAlarmManager. ClockReceiver in turn starts the service with ACTION_LAUNCH_ALARM, and that
 * start opens the alarm screen. runService must follow each call that starts the service, because
 * it consumes the next started service intent.
 */
package cn.com.quarelor.oa;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.com.quarelor.oa.activity.AlarmActivity;
import cn.com.quarelor.oa.clock.ClockReceiver;
import cn.com.quarelor.oa.clock.MyAlarmService;
import cn.com.quarelor.oa.clock.OAAlarmManager;
import cn.com.quarelor.oa.models.ScheduleModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Schedule reminders: the nearest reminder is set on the alarm clock and, when due, rings the alarm screen. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleReminderTest {

    /**
     * The helper always places the event time 600000 ms after the reminder; for example, a
     * reminder at now+3600000 gives a time of now+4200000.
     */
    private static ScheduleModel schedule(String title, long remindTime, int cycle) {
        ScheduleModel model = new ScheduleModel();
        model.setTitle(title);
        model.setText("三楼会议室");
        model.setTime(remindTime + 600000);
        model.setRemindTime(remindTime);
        model.setCycle(cycle);
        model.save();
        return model;
    }

    /** Runs the service the way the system would for the last intent started. */
    private static void runService(Application app, String action) {
        // getNextStartedService removes the intent it returns, so each call sees the next one.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(action, intent.getAction());
        // The command is run with flags 0 and start id 1.
        Robolectric.buildService(MyAlarmService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theNearestReminderRingsTheAlarmScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The later reminder is saved first, so the nearest one is not simply the first saved.
        schedule("年终总结会", now + 7200000, 0);
        schedule("部门例会", now + 3600000, 0);

        OAAlarmManager.startAlarm(app);
        runService(app, MyAlarmService.ACTION_SET_ALARM);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // Only the nearest reminder, one hour ahead, is set.
        assertEquals(now + 3600000, alarm.triggerAtTime);

        // The receiver is called directly, as if the alarm had fired.
        new ClockReceiver().onReceive(app, new Intent(app, ClockReceiver.class));
        runService(app, MyAlarmService.ACTION_LAUNCH_ALARM);
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.com.quarelor.oa.alarm", ring.getAction());
        // The ring intent carries only an action, which the package manager resolves to
        // AlarmActivity.
        assertEquals(AlarmActivity.class.getName(), app.getPackageManager().resolveActivity(ring, 0).activityInfo.name);

        // A class is set on the intent so Robolectric can build the screen from it.
        AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, ring.setClass(app, AlarmActivity.class)).setup().get();
        assertEquals("部门例会", ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aPastOneOffReminderIsDroppedAndNotSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-off reminder (cycle 0) that is one minute past.
        ScheduleModel past = schedule("已过期", System.currentTimeMillis() - 60000, 0);

        OAAlarmManager.startAlarm(app);
        runService(app, MyAlarmService.ACTION_SET_ALARM);
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // The past reminder's row has been deleted from the database.
        assertNull(new Select().from(ScheduleModel.class).where("Id=?", past.getId()).executeSingle());
    }

    @Test
    public void aWeeklyReminderMissedForWeeksIsSetForItsNextWeek() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is twenty days before now.
        long missed = System.currentTimeMillis() - 20 * 86400000L;
        // Cycle 3 with a reminder time of -1 must not produce an alarm.
        schedule("无提醒", -1L, 3); // daily, saved without a reminder
        schedule("周例会", missed, 1);

        OAAlarmManager.startAlarm(app);
        runService(app, MyAlarmService.ACTION_SET_ALARM);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.setTimeInMillis(missed);
        // Weekly steps from the missed time give 7 and 14 days, both past, then 21 days, which is
        // one day ahead. Calendar adds whole days in local time rather than fixed millisecond
        // counts.
        next.add(java.util.Calendar.DAY_OF_YEAR, 21);
        assertEquals(next.getTimeInMillis(), alarm.triggerAtTime);
    }
}
