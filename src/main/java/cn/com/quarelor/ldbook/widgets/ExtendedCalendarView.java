/*
 * A month calendar built as a seven-column grid over a CalendarAdapter. A shared Calendar holds
 * the shown month. Each rebuild makes a new adapter for that month, marks days that have reminders
 * and refreshes the title. The prev and next buttons change the month and report it through
 * monthChange. A day click makes that day the only chosen one and reports it.
 */
package cn.com.quarelor.ldbook.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.CalendarAdapter;
import cn.com.quarelor.ldbook.model.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 月历：标题显示 "yyyy-MM"，前后按钮翻月（通知 monthChange），点击某天选中它并通知 onDayClicked，
 * 有日程的日子（setDayReminder）带标记。
 */
public class ExtendedCalendarView extends LinearLayout implements AdapterView.OnItemClickListener {

	public interface OnDayClickListener {
		void onDayClicked(AdapterView<?> adapterView, View view, int position, long id, Day day);

		void monthChange(String date);
	}

	/**
	 * The month being shown; setCalendar and turn change it, and build reads it.
	 */
	private final Calendar cal = Calendar.getInstance();
	private final GridView grid;
	/**
	 * Replaced by every build, so the day objects and their choose and event flags do not survive
	 * a change of month.
	 */
	private CalendarAdapter adapter;
	private OnDayClickListener listener;
	private TextView titleView;
	/**
	 * Day strings matched by prefix against each cell's date.
	 */
	private List<String> reminders = new ArrayList<String>();

	public ExtendedCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setOnItemClickListener(this);
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The grid has no width yet, so the cell size starts at 0 and onSizeChanged corrects it.
		build();
	}

	public void setOnDayClickListener(OnDayClickListener listener) {
		this.listener = listener;
	}

	/** 显示月份的标题，以及前一月、后一月按钮 */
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
		// The title is filled at once, before any change of month.
		showTitle();
	}

	/** 显示某年某月（1-12） */
	public void setCalendar(int year, int month) {
		// The month is passed in as 1 to 12 and stored zero-based on day 1. For example, 3 becomes
		// index 2.
		cal.set(year, month - 1, 1);
		build();
	}

	/** 有日程的日子（"yyyy-MM-dd"） */
	public void setDayReminder(List<String> reminderDays) {
		// The list is replaced, the current days are marked again and the grid is redrawn without
		// rebuilding the adapter.
		reminders = reminderDays;
		mark();
		adapter.notifyDataSetChanged();
	}

	private void turn(int months) {
		// Calendar.add carries across years, so moving forward from December gives January of the
		// next year.
		cal.add(Calendar.MONTH, months);
		build();
		if (listener != null) {
			listener.monthChange(monthText());
		}
	}

	private String monthText() {
		return String.format(Locale.CHINA, "%04d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
	}

	private void showTitle() {
		if (titleView != null) {
			titleView.setText(monthText());
		}
	}

	private void build() {
		// The adapter gets its own copy, so later changes to cal do not alter the month it shows.
		Calendar month = (Calendar) cal.clone();
		adapter = new CalendarAdapter(getContext(), month);
		// Each cell is one seventh of the grid width, which is 0 before the first layout.
		adapter.widthAndHeight = grid.getWidth() / 7;
		mark();
		grid.setAdapter(adapter);
		showTitle();
	}

	private void mark() {
		for (int i = 0; i < adapter.getCount(); i++) {
			Day day = (Day) adapter.getItem(i);
			// Cells with day 0 never get the event mark.
			day.setHasEvent(day.getDay() > 0 && hasReminder(day));
		}
	}

	private boolean hasReminder(Day day) {
		for (String r : reminders) {
			// Prefix matching lets a reminder with text after the date still mark that day.
			if (r.startsWith(day.getDate())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The adapter is set again only when the cell size changes. A width of 700 gives cells of
		// 100.
		if (adapter.widthAndHeight != w / 7) {
			adapter.widthAndHeight = w / 7;
			grid.setAdapter(adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Day day = (Day) adapter.getItem(position);
		// Clicks on cells with day 0 are ignored.
		if (day.getDay() == 0) {
			return;
		}
		// Clears every other day, so at most one day is chosen.
		for (int i = 0; i < adapter.getCount(); i++) {
			((Day) adapter.getItem(i)).setChoose(i == position);
		}
		adapter.notifyDataSetChanged();
		if (listener != null) {
			listener.onDayClicked(parent, view, position, id, day);
		}
	}
}
