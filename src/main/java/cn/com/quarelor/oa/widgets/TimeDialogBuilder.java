/*
 * Builds a dialog with a date picker, plus a 24-hour time picker when the pattern has hours, both
 * seeded from one Calendar; OK writes the picked values back into that Calendar and formats them
 * with the same pattern for the callback.
 */
package cn.com.quarelor.oa.widgets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.com.quarelor.oa.R;

/** Date and time picker dialog; OK hands the picked moment, formatted by the style, to the callback. */
public class TimeDialogBuilder {

	public interface TimePickCallback {
		void setTime(String time);
	}

	private final Context context;
	private final String style;
	/**
	 * Shared by setTime, create and the OK handler; it starts at the current moment.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private TimePickCallback callback;

	public TimeDialogBuilder(Context context) {
		this(context, "yyyy-MM-dd HH:mm");
	}

	public TimeDialogBuilder(Context context, String style) {
		this.context = context;
		this.style = style;
	}

	public TimeDialogBuilder setCallback(TimePickCallback callback) {
		this.callback = callback;
		return this;
	}

	/** Starts the pickers at this time (in the style's form); an empty or other text keeps now. */
	public TimeDialogBuilder setTime(String time) {
		try {
			// Any parse failure, including a null time, is swallowed, and the calendar keeps its
			// previous value.
			calendar.setTime(new SimpleDateFormat(style, Locale.CHINA).parse(time));
		} catch (Exception e) {
		}
		return this;
	}

	public Dialog create() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(context);
		// Calendar.MONTH is zero-based, as DatePicker expects, so no offset is needed here or on
		// the way back.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		layout.addView(datePicker);
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		// The time picker is always built and seeded; only adding it to the layout depends on the
		// pattern.
		if (style.contains("HH")) {
			layout.addView(timePicker);
		}
		return new AlertDialog.Builder(context).setView(layout)
				.setNegativeButton(R.string.oa_cancel, null)
				.setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With a date-only pattern the hidden picker still supplies the seeded
						// hour and minute; seconds are always zeroed.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						if (callback != null) {
							callback.setTime(new SimpleDateFormat(style, Locale.CHINA).format(calendar.getTime()));
						}
					}
				}).create();
	}
}
