package cn.com.quarelor.oalibrary.widgets.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 月历：7 列网格显示一个月，前后按钮翻月（翻月时以 "yyyy-MM" 通知），点日期通知那一天，
 * 有提醒的日期标出。
 */
public class ExtendedCalendarView extends LinearLayout implements AdapterView.OnItemClickListener {

    public interface OnDayClickListener {
        void onDayClicked(AdapterView<?> adapter, View view, int position, long id, Day day);

        void monthChange(String date);
    }

    private final Calendar cal = Calendar.getInstance();
    private final List<Day> days = new ArrayList<Day>();
    private final DayAdapter adapter = new DayAdapter();
    private List<String> reminders = new ArrayList<String>();
    private OnDayClickListener listener;
    private TextView titleView;

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        build();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    /** Title showing the month, and the buttons to the month before and after. */
    public void setButtonView(TextView title, ImageView prev, ImageView next) {
        titleView = title;
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                turn(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                turn(1);
            }
        });
        build();
    }

    /** Shows the month (1-12) of the year. */
    public void setCalendar(int year, int month) {
        cal.set(year, month - 1, 1);
        build();
    }

    /** Days ("d" or "yyyy-MM-dd") of the shown month that hold schedules. */
    public void setDayReminder(List<String> reminderDays) {
        reminders = reminderDays;
        build();
    }

    private void turn(int months) {
        cal.add(Calendar.MONTH, months);
        build();
        if (listener != null) {
            listener.monthChange(monthText());
        }
    }

    private String monthText() {
        return String.format(Locale.CHINA, "%04d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
    }

    private boolean hasReminder(int day) {
        for (String r : reminders) {
            String d = r.length() >= 10 ? r.substring(8, 10) : r;
            try {
                if (Integer.parseInt(d.trim()) == day) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    private void build() {
        days.clear();
        int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH);
        int blank = cal.get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < blank; i++) {
            days.add(null);
        }
        for (int d = 1; d <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            Day day = new Day(year, month, d);
            day.setReminder(hasReminder(d));
            days.add(day);
        }
        if (titleView != null) {
            titleView.setText(String.format(Locale.CHINA, "%d年%d月", year, month + 1));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Day day = days.get(position);
        if (day != null && listener != null) {
            listener.onDayClicked(parent, view, position, id, day);
        }
    }

    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Day getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
            view.setGravity(Gravity.CENTER);
            Day day = days.get(position);
            view.setText(day == null ? "" : String.valueOf(day.getDay()));
            view.setTextColor(day != null && day.isReminder() ? Color.RED : Color.BLACK);
            return view;
        }
    }
}
