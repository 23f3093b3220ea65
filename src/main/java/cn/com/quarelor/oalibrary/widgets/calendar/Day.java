package cn.com.quarelor.oalibrary.widgets.calendar;

/**
 * 日历中的一天，month 从 0 开始（同 Calendar）。
 */
public class Day {

    private final int year;
    private final int month;
    private final int day;
    private boolean reminder;

    public Day(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isReminder() {
        return reminder;
    }

    public void setReminder(boolean reminder) {
        this.reminder = reminder;
    }
}
