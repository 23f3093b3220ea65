/*
 * A DatePicker whose date is read and written as year-month-day text. It converts between the
 * one-based month in the text and the picker's zero-based month, and it keeps a divider color set
 * by callers.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.util.Locale;

/**
 * 日期选择：日期以 "yyyy-MM-dd" 读写，分隔线颜色可设置。
 */
public class CustomDatePicker extends DatePicker {

	private int dividerColor;

	public CustomDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDividerColor(int color) {
		dividerColor = color;
	}

	/** 设置日期，格式 "yyyy-MM-dd"；不能解析时不变 */
	public void setDate(String date) {
		try {
			String[] parts = date.trim().split("-");
			// The month is reduced by one for the zero-based picker. Only the first two characters
			// of the day part are parsed, so anything after the day is ignored. Any parse or index
			// failure, including a null date, leaves the shown date as it was.
			updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
					Integer.parseInt(parts[2].substring(0, Math.min(2, parts[2].length()))));
		} catch (Exception ignored) {
			// 保持当前日期
		}
	}

	public String getDate() {
		// getMonth is zero-based, so one is added back; the fields are zero-padded to four, two
		// and two digits.
		return String.format(Locale.CHINA, "%04d-%02d-%02d", getYear(), getMonth() + 1, getDayOfMonth());
	}
}
