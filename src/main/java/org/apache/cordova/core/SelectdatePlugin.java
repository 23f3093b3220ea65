/*
 * Lets web code pick a date or time: execute maps the action, or a format string for selectdate,
 * to a dialog type. showDateDialog then opens a SelectDateDialog preset to now on the UI thread.
 * When that dialog is dismissed with sure set, its fields are turned into a Date and formatted
 * with the pattern for that type before being sent to the callback.
 */
package org.apache.cordova.core;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import cn.com.quarelor.oa.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SelectdatePlugin extends CordovaPlugin {
	private CallbackContext callback;
	/**
	 * Set by selectDate and read by getNowDateTime; selectdate with an unrecognised format string
	 * leaves the previous value, which is 0 before any match.
	 */
	private int type;
	/**
	 * Output patterns by type: 0 date and time, 1 date, 2 time with seconds, 3 hours and minutes,
	 * 4 year and month.
	 */
	private SimpleDateFormat type_one = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private SimpleDateFormat type_two = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	private SimpleDateFormat type_three = new SimpleDateFormat("HH:mm:ss",
			Locale.CHINA);
	private SimpleDateFormat type_four = new SimpleDateFormat("HH:mm",
			Locale.CHINA);
	private SimpleDateFormat type_five = new SimpleDateFormat(
			"yyyy-MM", Locale.CHINA);

	@Override
	public boolean execute(String action, JSONArray array,
			CallbackContext callbackContext) throws JSONException {
		callback = callbackContext;

		if ("selectdate".equals(action)) {
			if (array.get(0) != null) {
				selectDate(array.get(0).toString());
			} else {
				callback.error(webView.getContext().getString(R.string.oa_time_format_empty));
			}
		} else if ("selectone".equals(action)) {
			showDateDialog(0);
		} else if ("selecttwo".equals(action)) {
			showDateDialog(1);
		} else if ("selectthree".equals(action)) {
			showDateDialog(2);
		} else if ("selectfour".equals(action)) {
			showDateDialog(3);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * 根据传递值调用弹出框
	 * 
	 * @param timetype
	 *            时间格式
	 */
	private void selectDate(String timetype) {
		// Format strings are matched exactly and use lowercase hh, while the output patterns use
		// 24-hour HH.
		if ("yyyy-MM-dd hh:mm:ss".equals(timetype)) {
			type = 0;
		} else if ("yyyy-MM-dd".equals(timetype)) {
			type = 1;
		} else if ("hh:mm:ss".equals(timetype)) {
			type = 2;
		} else if ("hh:mm".equals(timetype)) {
			type = 3;
		} else if ("yyyy-MM".equals(timetype)) {
			type = 4;
		}
		showDateDialog(type);
	}

	private void showDateDialog(final int type) {
		// The callback is captured now because a later execute call may replace the field before
		// this dialog is dismissed.
		final CallbackContext callback = this.callback;
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final SelectDateDialog beginDialog = new SelectDateDialog(
						cordova.getActivity(), R.style.oa_IgDialog, type,
						getNowDateTime());
				beginDialog.show();
				beginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (beginDialog.sure) {
							// Date takes years since 1900 and a zero-based month, which is how the
							// dialog stores month; seconds are always 0, so hour 9 and minute 5 in
							// type 2 give "09:05:00".
							Date chooseDate = new Date(beginDialog.year - 1900,
									beginDialog.month, beginDialog.day, beginDialog.hour,
									beginDialog.minute, 0);
							if (type == 0) {
								String time = type_one.format(chooseDate);
								callback.success(time);
							} else if (type == 1) {
								String time = type_two.format(chooseDate);
								callback.success(time);
							} else if (type == 2) {
								String time = type_three.format(chooseDate);
								callback.success(time);
							} else if (type == 3) {
								String time = type_four.format(chooseDate);
								callback.success(time);
							} else if (type == 4) {
								String time = type_five.format(chooseDate);
								callback.success(time);
							} else {
								callback.error("a ds ");
							}

						}
					}
				});
			}
		});
	}

	/**
	 * 获取系统当前时间
	 * 
	 * @return 返回当前时间，并定义格式
	 */
	@SuppressLint("SimpleDateFormat")
	private Date getNowDateTime() {
		SimpleDateFormat sDateFormat;
		if (type == 3) {
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		} else {
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return curDate;
	}

}
