/*
 * Cell of a month calendar grid: the date parts are fixed at construction, while choose, hasEvent
 * and startDay start at false, false and 0 and are set later through their setters.
 */
package cn.com.quarelor.ldbook.model;

import android.content.Context;

import java.util.Locale;

/**
 * 日历中的一天：年、月（0-11）、日（0 表示空白格），是否选中、是否有日程，以及儒略日。
 */
public class Day {

	private final Context context;
	private final int day;
	private final int year;
	private final int month;
	/**
	 * Set only through setStartDay; nothing in this class derives it from the date.
	 */
	private int startDay;
	private boolean choose;
	private boolean hasEvent;

	public Day(Context context, int day, int year, int month) {
		this.context = context;
		this.day = day;
		this.year = year;
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	/** "yyyy-MM-dd" */
	public String getDate() {
		// month is 0-based, hence month + 1: month 0 becomes "01" and day 5 becomes "05"; a blank
		// cell with day 0 gives day "00". The fixed locale keeps the digits ASCII whatever the
		// device locale.
		return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day);
	}

	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	public int getStartDay() {
		return startDay;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public boolean isHasEvent() {
		return hasEvent;
	}

	public void setHasEvent(boolean hasEvent) {
		this.hasEvent = hasEvent;
	}
}
