/*
 * Shows a person's location track for one chosen day, built from two sources. Picking a date, or
 * opening the screen, which starts on today, fetches that day's locations over HTTP into lng_all.
 * Then on success, failure or parse error it sends a signed-message request through PushSDK for
 * the same day. Group messages that arrive later as a MyRouteEvent on the main thread are parsed
 * into more LngInfo entries, appended to the same list, and the list is re-sorted by its numeric
 * time key. The date fields mYear, mMonth and mDay drive both requests.
 */
package cn.com.quarelor.ldbook;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.event.MyRouteEvent;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.LngInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import http.MyAsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的轨迹
 * 
 */
public class MyRouteActivity extends BaseActivity implements View.OnClickListener {

	// 头部title
	private ImageView btn_left;
	private TextView nameText;
	// 时间详细经纬度
	private String[] lng = { "31.927,120.949", "31.955,120.895", "31.986,120.927",
			"32.010,120.891", "32.021,120.866", "32.023,120.856" };
	private long[] lngtime = { 1479724200L, 1479735000L, 1479774600L,
			1479789000L, 1479810600L, 1481181384L };
	private String address[] = new String[] { "南通开发区星湖101广场3D电影院",
			"南通市狼山风景区4A", "南通市世纪花城3期", "南通市易交桥新村圆融广场", "南通市环西广场",
			"南通市第一人民医院", };

	/**
	 * Shared by the HTTP callback, which clears and refills it, and the event handler, which only
	 * appends, so messages never clear the server points.
	 */
	private List<LngInfo> lng_all = new ArrayList<LngInfo>();
	/**
	 * Hold the coordinates of the last parsed entry, overwritten on every loop pass.
	 */
	double baseLa;
	double baseLng;
	String title;

	// 设置时间 与时间控件
	private TextView timeText;
	static final int DATE_DIALOG_ID = 0;
	// 获取当前系统时间
	private int mYear;
	private int mMonth;
	private int mDay;

	// 异步加载
	private AsyncHttpClient client = new AsyncHttpClient();

	// 接收数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myroute_activity);
		title = getString(R.string.zbgj);
		// initView already calls updateDisplay and starts the first fetch, so the bus is
		// registered only after that request is sent.
		initView();
		EventBus.getDefault().register(this);
	}

	@Subscribe(threadMode = ThreadMode.MainThread) // 可在 UI 线程执行
	public void onUserEvent(MyRouteEvent event) {
		// Each message's szText is JSON with latitude, longitude and detaillocation. A message
		// that fails to parse is skipped by the outer catch, and the rest still load.
		Method.GroupMsgInfoList5 groupMsgInfoList = event.getvGroupMsgInfoList();

		for (int i = 0; i < groupMsgInfoList.size(); i++) {
			Method.GroupMsgInfo5 msg = groupMsgInfoList.get(i);
			try {
				JSONObject jsonObject = new JSONObject(msg.szText);
				LngInfo entity = new LngInfo();
				entity.setRoute(jsonObject.getString("latitude") + ","
						+ Double.valueOf((jsonObject.getString("longitude"))));
				// Message points get time 0 and end time "999", unlike server points, which carry
				// both from the response.
				entity.setTime(0);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String timeDate = simpleDateFormat.format(new Date(Utils
						.getTrueTime(msg.ulMsgTime)));
				entity.setAddress(jsonObject.getString("detaillocation"));
				entity.setBeginTime(timeDate);
				entity.setEndTime("999");

				// The residence field is filled with the name of the group the message was sent
				// to, looked up by its cid, or a fixed notice when no local channel row matches.
				ChannelPojo channel = new Select().from(ChannelPojo.class)
						.where("cid=?", msg.szDstGroupID).executeSingle();
				if (channel != null) {
					entity.setTlsj(channel.getChannelName());
				} else {
					entity.setTlsj("群组已经不存在");
				}

				try {
					// Stripping "-", ":" and spaces turns "yyyy-MM-dd HH:mm:ss" into a 14-digit
					// yyyyMMddHHmmss number, so numeric order matches time order.
					entity.setDatetime(Long.valueOf(timeDate.replaceAll("-", "")
							.replaceAll(":", "").replaceAll(" ", "")));
				} catch (Exception e) {
					e.printStackTrace();
				}
				baseLa = Double.valueOf(jsonObject.getString("latitude"));
				baseLng = Double.valueOf(jsonObject.getString("longitude"));
				lng_all.add(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sorts the whole list, server and message entries together.
		sort(lng_all);
	}

	public void sort(List<LngInfo> list) {
		Collections.sort(list, compareSpecial);
		init();
	}

	/**
	 * Ascending by the numeric datetime key. It compares with > and < rather than subtracting,
	 * which avoids overflow on large longs.
	 */
	private Comparator<LngInfo> compareSpecial = new Comparator<LngInfo>() {
		@Override
		public int compare(LngInfo o1, LngInfo o2) {
			return o1.getDatetime() > o2.getDatetime() ? 1 : o1.getDatetime() < o2
					.getDatetime() ? -1 : 0;
		}
	};

	private void init() {
	}

	// 初始化view
	public void initView() {
		btn_left = (ImageView) findViewById(cn.com.quarelor.word.R.id.btn_left);
		btn_left.setOnClickListener(this);
		nameText = (TextView) findViewById(cn.com.quarelor.oa.R.id.username);
		nameText.setText(getIntent().getStringExtra("name"));

		timeText = (TextView) findViewById(R.id.time_now);
		// Starts on today's date, and updateDisplay immediately loads it.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDisplay();

		timeText.setOnClickListener(this);

	}

	/**
	 * 从服务器端接受经纬度数据
	 */
	private void getData(String datetime) {
		String url = "http://route-server.example:3506/trueMoments/location/getAllLocations?userid="
				+ getIntent().getStringExtra("mmid") + "&datetime=" + datetime;
		client.get(url, new MyAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String response) {
				super.onSuccess(statusCode, headers, response);
				try {
					JSONArray jsa = new JSONArray(response);
					// Only a parsed response clears old points. On failure the previous list is
					// kept.
					lng_all.clear();
					for (int i = 0; i < jsa.length(); i++) {
						JSONObject js = jsa.getJSONObject(i);
						LngInfo entity = new LngInfo();
						entity.setBeginTime(js.getString("begin_time"));
						entity.setEndTime(js.getString("end_time"));
						entity.setRoute(js.getDouble("latitude") + ","
								+ js.getDouble("longitude"));
						entity.setTime(js.getLong("time"));
						entity.setAddress(js.getString("locationTxt"));
						entity.setTlsj(js.getString("residence_time"));
						try {
							// Same 14-digit key as the message path, taken from begin_time. If
							// that string holds other characters, the key is left unset and the
							// entry is still added.
							entity.setDatetime(Long.valueOf(js
									.getString("begin_time")
									.replaceAll("-", "").replaceAll(":", "")
									.replaceAll(" ", "")));
						} catch (Exception e) {
							e.printStackTrace();
						}
						lng_all.add(entity);
						baseLa = js.getDouble("latitude");
						baseLng = js.getDouble("longitude");
					}
					// Sent after the HTTP result so the signed-message replies, arriving as
					// MyRouteEvent, add to the freshly loaded list.
					byte[] param = SendRequest.GetUserSignedMsg(MyApp.getInstance().getAccount().getUserid(), getIntent().getStringExtra("mmid"), (mYear) + "-" + (mMonth + 1) + "-" + mDay);
					PushSDK.getInstance().sendData(MyRouteActivity.this, param);
					init();

				} catch (Exception e) {
					// A malformed response still triggers the signed-message request, so message
					// points can appear without server points.
					byte[] param = SendRequest.GetUserSignedMsg(MyApp.getInstance().getAccount().getUserid(), getIntent().getStringExtra("mmid"), (mYear) + "-" + (mMonth + 1) + "-" + mDay);
					PushSDK.getInstance().sendData(MyRouteActivity.this, param);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String response, Throwable throwable) {
				super.onFailure(statusCode, headers, response, throwable);
				ToastUtil.showMessage(MyRouteActivity.this, "获取路线失败,请联系管理人员");
				byte[] param = SendRequest.GetUserSignedMsg(MyApp.getInstance().getAccount().getUserid(), getIntent().getStringExtra("mmid"), (mYear) + "-" + (mMonth + 1) + "-" + mDay);
				PushSDK.getInstance().sendData(MyRouteActivity.this, param);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the bus at destroy, matching the registration in onCreate.
		EventBus.getDefault().unregister(this);
	}

	// 传递进来的时间戳准换为String类型
	public String DateLong(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(time);
		String retStrFormatNowDate = formatter.format(date);
		return retStrFormatNowDate;
	}

	/**
	 * 点击事件
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case cn.com.quarelor.word.R.id.btn_left:
			MyRouteActivity.this.finish();
			break;
		case R.id.time_now:
			// 简单粗暴实现时间选择
			showDialog(DATE_DIALOG_ID);

			break;
		default:
			break;
		}
	}

	private void updateDisplay() {
		timeText.setText(new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1).append("-").append(mDay).append(" "));
		// The date is not zero-padded: month index 0 gives "1" and day 5 gives "5".
		getData((mYear) + "-" + (mMonth + 1) + "-" + mDay);
	}

	// 时间选择监听
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// Seeded with the current fields. Any other id returns null.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		}
		return dialog;
	}
}
