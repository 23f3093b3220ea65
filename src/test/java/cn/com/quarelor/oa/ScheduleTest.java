package cn.com.quarelor.oa;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import cn.com.quarelor.ldbook.TestSupport;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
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
        ExtendedCalendarView calendar = (ExtendedCalendarView) schedule.findViewById(R.id.time);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        if (tomorrow.get(Calendar.DAY_OF_MONTH) == 1) {
            schedule.findViewById(R.id.button2).performClick();
        }
        GridView days = (GridView) calendar.getChildAt(0);
        int position = -1;
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            Day day = (Day) days.getAdapter().getItem(i);
            if (day != null && day.getDay() == tomorrow.get(Calendar.DAY_OF_MONTH)) {
                position = i;
            }
        }
        days.performItemClick(null, position, position);

        final ListView dayList = (ListView) schedule.findViewById(android.R.id.list);
        assertTrue(TestSupport.waitFor(() -> dayList.getAdapter().getCount() > 0, 10000));
        assertEquals("部门例会", ((ScheduleModel) dayList.getAdapter().getItem(0)).getTitle());
    }
}
