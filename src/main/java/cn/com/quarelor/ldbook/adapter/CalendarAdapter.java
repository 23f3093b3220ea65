/*
 * Builds the cells of a month grid. refreshDays turns the month held in cal into a list of Day
 * objects, with blank Day entries (day 0) padding the cells before the first of the month. getView
 * draws each Day as a square cell with a today marker, a chosen background with white text, and an
 * event line. days and dayList are rebuilt together: the grid takes its count from days and its
 * items from dayList, so refreshDays must run again after cal changes.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.Day;
import cn.com.quarelor.spbook.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarAdapter extends BaseAdapter {
	static final int FIRST_DAY_OF_WEEK = 0;

	/**
	 * The caller's calendar is kept by reference: the constructor moves it to the first of its
	 * month, and refreshDays and getMonth read from it.
	 */
	Calendar cal;
	public String[] days;
	Context context;
	/**
	 * Side in pixels of each new cell; it starts at 0, so it has to be set before the grid asks
	 * for views, and cells already built keep their old size.
	 */
	public int widthAndHeight = 0;
	List<Day> dayList = new ArrayList<Day>();
	
	private int normalColor,chooseColor;

	public CalendarAdapter(Context context, Calendar cal) {
		this.cal = cal;
		this.context = context;
		// Moving to day 1 first is what makes refreshDays read the weekday of the first of the
		// month.
		cal.set(Calendar.DAY_OF_MONTH, 1);

		refreshDays();
		
		
		normalColor = context.getResources().getColor(R.color.date_number_text_color);//normal
		chooseColor = Color.WHITE;
		
	}

	public int getCount() {
		return days.length;
	}

	public Object getItem(int position) {
		return dayList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the zero-based month before cal's month, wrapping January (0) to December (11); cal
	 * is left unchanged.
	 */
	public int getPrevMonth() {
		if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)) {
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		}
		int month = cal.get(Calendar.MONTH);
		if (month == 0) {
			month = 11;
		} else {
			month = month - 1;
		}
		return month;
	}

	public int getMonth() {
		return cal.get(Calendar.MONTH);
	}

	

	private static class ViewHolder {
		TextView dayView;
		FrameLayout today ;
		View rl,line;
	}
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convert = null;
		ViewHolder holder = null;
		// Layout params and the holder are set only on freshly inflated views; a recycled view
		// already carries both.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.day_view, null);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					widthAndHeight, widthAndHeight);
			
			convertView.setLayoutParams(lp);
			
			
			holder = new ViewHolder();
			holder.dayView = (TextView) convertView.findViewById(R.id.textView1);
			holder.today = (FrameLayout) convertView.findViewById(R.id.today_frame) ;
			holder.rl = convertView.findViewById(R.id.rl);
			holder.line = convertView.findViewById(R.id.line);
			
			convertView.setTag(holder);
			
		}
		convert = convertView;
		holder = (ViewHolder) convert.getTag();
		FrameLayout today = holder.today;
		// A fresh calendar on each call gives the current date for the today marker; this local
		// hides the field of the same name.
		Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale
				.getDefault());

		Day d = (Day) getItem(position);
		
		if (d.getYear() == cal.get(Calendar.YEAR)
				&& d.getMonth() == cal.get(Calendar.MONTH)
				&& d.getDay() == cal.get(Calendar.DAY_OF_MONTH)) {
			today.setVisibility(View.VISIBLE);
		} else {
			today.setVisibility(View.GONE);
		}

		TextView dayView = holder.dayView;
		 
		if(d.isChoose()){
			holder.rl.setVisibility(View.VISIBLE);
			holder.dayView.setTextColor(chooseColor);
			
		}else{
			holder.rl.setVisibility(View.GONE);
			holder.dayView.setTextColor(normalColor);
		}
		if(d.isHasEvent()){
			holder.line.setVisibility(View.VISIBLE);
		}else{
			holder.line.setVisibility(View.GONE);
		}
		
		
		String dayOfCalendar = "";
		Day day = dayList.get(position);
		// Blank padding cells (day 0) hide both the number and the chosen background, overriding
		// the choose branch above.
		if (day.getDay() == 0) {
			 holder.rl.setVisibility(View.GONE);
			dayView.setVisibility(View.GONE);
		} else {
			dayView.setVisibility(View.VISIBLE);
			
			dayOfCalendar = String.valueOf(day.getDay());
			dayView.setText(dayOfCalendar);
		}

		return convert;
	}

	public void refreshDays() {
		
		dayList.clear();
		// seven extra leading cells, cut off again at the end
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH) + 7;
		
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); when the month starts after Sunday,
		// firstDay - 1 blank cells come before day 1 in the result.
		int firstDay = cal.get(Calendar.DAY_OF_WEEK);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		
		TimeZone tz = TimeZone.getDefault(); 
			
		if (firstDay == 1) {

			days = new String[lastDay
					+ 0];
		} else {
			days = new String[lastDay
					+ (firstDay - 1)];
		}
		
		// blank cells before the first day of the month
		int j;
		// For a 31-day month starting on Wednesday (firstDay 4): days gets 31 + 7 + 3 = 41 slots,
		// and this loop adds 11 blanks; one is removed below, days 1 to 31 fill indexes 10 to 40,
		// and cutting 7 leaves 3 blanks plus 31 days.
		if(firstDay > 1){
			for (j = 0; j < firstDay + 0 + 7; j++) {
				days[j] = "";
				Day d = new Day(context,0,0,0);
				dayList.add(d);
			}
		}else{
			for (j = 0; j < 7; j++) {
				days[j] = "";
				Day d = new Day(context,0,0,0);
				dayList.add(d);
			}
			j = 1;
		}
		
		int dayNumber = 1;
		//去除dayList中没有日期的项
		if(j > 0 && dayList.size() > 0 && j != 1){
			dayList.remove(j-1);
		}
		
		for (int i = j-1; i < days.length; i++) {
			Day d = new Day(context, dayNumber, year, month);
			
			// cTemp keeps the current time of day and takes only this year, month and date;
			// Time.getJulianDay expects the zone offset at that instant in seconds.
			Calendar cTemp = Calendar.getInstance();
			cTemp.set(year,month,dayNumber);
			
			Long gmt = TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cTemp.getTimeInMillis()));
			int r = Time.getJulianDay(cTemp.getTimeInMillis(),gmt);
			
			
			d.setStartDay(r);
			
			days[i] = "" + dayNumber;
			dayNumber++;
			dayList.add(d);
		}
		
		// Cuts the seven extra leading cells from both lists; subList gives a view backed by the
		// full list, not a copy.
		String[] tmpDays = new String[days.length - 7];
		
		for (int i = 0; i < tmpDays.length; i++) {
			tmpDays[i] = days[i+7];
		}
		days = tmpDays;
		dayList = dayList.subList(7, dayList.size());
		
	}
	
}
