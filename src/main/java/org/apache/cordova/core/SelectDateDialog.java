/*
 * Shows date and time pickers in a dialog and records the chosen values in public fields for the
 * caller to read once the dialog is dismissed. onCreate builds the view, hides pickers according
 * to type, and seeds the fields and pickers from the given date. It then installs change listeners
 * that keep year, month, day, hour and minute current. The OK button sets sure before dismissing,
 * which is how the caller tells a confirmed choice from a cancel.
 */
package org.apache.cordova.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.quarelor.oa.R;

import java.util.Calendar;
import java.util.Date;

public class SelectDateDialog extends Dialog {
	/**
	 * Type 0 shows date and time, 1 shows the date only, and 4 shows the date only with one inner
	 * picker column hidden; any other value shows the time only.
	 */
	private int type;
	private TextView text_date, text_time;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private View view_1, view_2, view_3;
	private Button button_sure, button_cancel;
	/**
	 * Month is zero-based as in Calendar and DatePicker, and hour runs from 0 to 23.
	 */
	public int year, month, day, hour, minute;
	private Context context;
	/**
	 * True only after the OK button; cancel, a missing date and any other dismissal leave it
	 * false.
	 */
	public boolean sure = false;
	private Date date;


	public SelectDateDialog(Context context, int theme, int type, Date date) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.date = date;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		creatLoadData();
		
		
	}
	
	private void creatLoadData() {

		setContentView(R.layout.oa_phonegap_dialog_date_time);

		getAllView();
		getAllDate();
		setAllView();
	}

	/**
	 * 当前视图布局
	 */
	private void getAllView() {
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		text_date = (TextView) findViewById(R.id.text_date);
		text_time = (TextView) findViewById(R.id.text_time);
		view_1 = findViewById(R.id.view_1);
		view_2 = findViewById(R.id.view_2);
		view_3 = findViewById(R.id.view_3);
		if (type == 0) {

		} else if (type == 1) {

			timePicker.setVisibility(View.GONE);
			view_2.setVisibility(View.GONE);
			view_3.setVisibility(View.GONE);
			text_time.setVisibility(View.GONE);

		} else if(type==4){

			timePicker.setVisibility(View.GONE);
			view_2.setVisibility(View.GONE);
			view_3.setVisibility(View.GONE);
			text_time.setVisibility(View.GONE);
			// The picker is found again by walking the window's view tree, and the third child two
			// layout levels inside it is hidden; this relies on the platform picker's internal
			// view nesting.
			DatePicker dp = findDatePicker((ViewGroup) getWindow().getDecorView());   
			if (dp != null) {   
			    ((ViewGroup)((ViewGroup) dp.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			}
		}else {
			datePicker.setVisibility(View.GONE);
			text_date.setVisibility(View.GONE);
			view_1.setVisibility(View.GONE);
			view_3.setVisibility(View.GONE);
		}

		button_sure = (Button) findViewById(R.id.button_sure);
		button_sure.setOnClickListener(onClickListener);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(onClickListener);
	}
	
	 /**
	  * Depth-first search that returns the first DatePicker under group, or null when group is
	  * null or holds none.
	  */
	 private DatePicker findDatePicker(ViewGroup group) {       
	        if (group != null) {       
	            for (int i = 0, j = group.getChildCount(); i < j; i++) {       
	                View child = group.getChildAt(i);       
	                if (child instanceof DatePicker) {       
	                    return (DatePicker)child;       
	                }       
	                else if (child instanceof ViewGroup) {       
	                    DatePicker result = findDatePicker((ViewGroup)child);       
	                    if (result != null)       
	                        return result;       
	                }       
	            }       
	        }       
	        return null;       
	    }

	/**
	 * 设定当前
	 */
	private void getAllDate() {
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
			hour = date.getHours();
			minute = date.getMinutes();
			// The time picker is switched to 24-hour view before the hour is set, matching the 0
			// to 23 range that getHours returns.
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(hour);
			timePicker.setCurrentMinute(minute);
		}else {
			// Without a date the dialog closes with a toast. sure stays false, so no value is
			// reported. onCreate runs before the dialog is showing, so the dismiss is posted.
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
			Toast.makeText(context, context.getString(R.string.oa_time_empty), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设定当前视图布局
	 */
	private void setAllView() {
		// init seeds the date picker from the fields set in getAllDate and registers the listener
		// that copies every later change back into them.
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				SelectDateDialog.this.year = year;
				SelectDateDialog.this.month = monthOfYear;
				SelectDateDialog.this.day = dayOfMonth;
			}
		});

		// The time picker was already seeded in getAllDate, so only a listener is needed here.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				SelectDateDialog.this.hour = hourOfDay;
				SelectDateDialog.this.minute = minute;

			}
		});
	}



	/**
	 * 监听
	 */
	android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.button_sure) {
				// Clearing focus makes a picker commit a value still being typed, so the change
				// listeners update the fields before dismiss triggers the caller's dismiss
				// listener.
				datePicker.clearFocus();
				timePicker.clearFocus();
				sure = true;
				dismiss();
			} else if (id == R.id.button_cancel) {
				sure = false;
				dismiss();
			}
		}

	};

	DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return false;
		}
	};

}
