/*
 * Shows the schedule entry whose alarm has fired and stops the alarm. The entry id is read from
 * the "oa_preference" shared preferences and looked up in the ScheduleModel table. The alarm is
 * stopped either by the button, which also closes the screen, or in onDestroy if the button was
 * never pressed.
 */
package cn.com.quarelor.oa.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.clock.OAAlarmManager;
import cn.com.quarelor.oa.models.ScheduleModel;

import com.activeandroid.query.Select;

/**
 * 闹钟界面
 *
 */
public class AlarmActivity extends BaseActivity {

	/**
	 * Set by the button so that onDestroy does not stop the alarm a second time.
	 */
	private boolean isClick;

	@Override
	public void initLayout() {
		setContentView(R.layout.oa_alarm_layout);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// BaseActivity.onCreate calls initLayout, so the views below can be found once super
		// returns.
		super.onCreate(savedInstanceState);
		TextView titleView = (TextView) findViewById(R.id.title);
		TextView textView = (TextView) findViewById(R.id.text);
		SharedPreferences sp = getSharedPreferences("oa_preference",
				Context.MODE_PRIVATE);
		// -1 is the default when no id is stored; then the query finds nothing and the screen
		// keeps its layout defaults with no button handler.
		long mid = sp.getLong("next_alarm_id", -1);

		ScheduleModel model = new Select().from(ScheduleModel.class)
				.where("Id=?", mid).executeSingle();
		if (model != null) {
			titleView.setText(model.getTitle());
			// An empty body hides the text view instead of showing a blank line.
			if (!TextUtils.isEmpty(model.getText())) {
				textView.setText(model.getText());
			} else {
				textView.setVisibility(View.GONE);
			}
			findViewById(R.id.button1).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							isClick = true;
							stopAlarm();
							finish();
						}
					});
		}
	}

	// 停止警报通知
	private void stopAlarm() {
		OAAlarmManager.stopAlarm(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers leaving the screen by any route other than the button, such as Back, so the alarm
		// does not keep running.
		if (!isClick) {
			stopAlarm();
		}
	}
}
