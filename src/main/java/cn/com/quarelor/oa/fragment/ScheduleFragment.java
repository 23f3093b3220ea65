/*
 * Shows a user's schedule as a month calendar, a list of one day's entries, and a three-tab list
 * whose segment indices 0, 1 and 2 map to the lastWeekSchedule, thisWeekSchedule and
 * nextWeekSchedule arrays. On the first view creation, requestDataByTime posts today's date and
 * gets back all three week lists, the month reminder days and today's entries in one response.
 * After that, calendar clicks call loadDay or loadMonth, which post a single date. Parsed entries
 * are written to the local ActiveAndroid table, matched by serverId, and the week lists are cached
 * in sparseArray so chooseTab can show them again without a new request. A broadcast registered in
 * onCreate triggers a full reload, and onDestroy restarts the alarms from OAAlarmManager.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.ScheduleAdapter;
import cn.com.quarelor.oa.clock.OAAlarmManager;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oalibrary.widgets.SegmentBar;
import cn.com.quarelor.ldbook.model.Day;
import cn.com.quarelor.ldbook.widgets.ExtendedCalendarView;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.core.ProcessDBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程安排页面
 */
public class ScheduleFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Set after the first onCreateView has requested data. It lives on the fragment rather than
	 * the view, so a recreated view restores tmpDate and days instead of requesting again.
	 */
	private boolean isFirstFlag;
	/**
	 * Backs the android.R.id.list list, which shows a single day's entries; it is fed only through
	 * addThisListView.
	 */
	private ScheduleAdapter mAdapter;
	private View mainView;
	private ExtendedCalendarView calendarView;
	/**
	 * Backs the R.id.list list, which shows the week chosen in the segment bar; it is fed only
	 * through chooseTab.
	 */
	private ScheduleAdapter tabAdapter;
	private String title;
	/**
	 * Null until a reminder array has been parsed; it is kept so a recreated calendar can get its
	 * day markers back.
	 */
	private List<String> days = null;
	// 分类数据源
	private SparseArray<List<ScheduleModel>> sparseArray;

	/**
	 * On a day click, one is added to day.getMonth() before Utils.getDate builds the request date,
	 * so the calendar's month value is shifted by one for the server.
	 */
	private ExtendedCalendarView.OnDayClickListener dayClickListener = new ExtendedCalendarView.OnDayClickListener() {
		@Override
		public void onDayClicked(AdapterView<?> adapter, View view,
				int position, long id, Day day) {
			loadDay(Utils.getDate(day.getYear(), day.getMonth() + 1,
					day.getDay()));
		}

		@Override
		public void monthChange(String date) {
			// Remembered for onCreateView, which splits it on "-" and parses the first two parts
			// as year and month, so it must start with year-month.
			tmpDate = date;
			loadMonth(date);
		}
	};
	private String tmpDate;

	/**
	 * Shows a progress dialog, posts userId and the month string, and on success replaces the
	 * calendar's reminder days. The dialog is dismissed on success, on failure, and when building
	 * the request throws; a JSON error inside setMonthRemind is only printed.
	 */
	private void loadMonth(String date) {
		final Dialog mDailog = new ProcessDBuilder(getActivity())
				.setNormalRotate().create();
		mDailog.show();
		try {
			JSONObject postObj = new JSONObject();
			postObj.put("userId", MyOAApp.getInstance().getAccount()
					.getUserId());
			postObj.put("time", date);
			getHttpClient();
			OkHttpUtils.postString()
					.url(ApiUtil.getInstance().SCHEDULE_DATA_MONTH())
					.content(postObj.toString()).build()
					.execute(new MyJsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONArray jsonObject) {
							super.onSuccess(jsonObject);
							mDailog.dismiss();
							try {
								setMonthRemind(jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							super.onFailure(throwable);
							mDailog.dismiss();
						}
					});
		} catch (Exception e) {
			mDailog.dismiss();
		}
	}

	/**
	 * Follows the same flow as loadMonth but uses the day endpoint. The array is parsed with index
	 * -1 and isSave false so the cached week lists stay untouched, and the models go to the day
	 * list.
	 */
	private void loadDay(String date) {
		final Dialog mDailog = new ProcessDBuilder(getActivity())
				.setNormalRotate().create();
		mDailog.show();
		try {
			JSONObject postObj = new JSONObject();
			postObj.put("userId", MyOAApp.getInstance().getAccount()
					.getUserId());
			postObj.put("time", date);
			getHttpClient();
			OkHttpUtils.postString()
					.url(ApiUtil.getInstance().SCHEDULE_DATA_DAY())
					.content(postObj.toString()).build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONArray jsonArray) {
							super.onSuccess(jsonArray);
							mDailog.dismiss();
							try {
								addThisListView(parseDataArray(-1, jsonArray,
										false));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							super.onFailure(throwable);
							mDailog.dismiss();
						}
					});
		} catch (Exception e) {
			mDailog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapters and the cache are created here rather than in onCreateView, so their data
		// outlives a recreated view.
		sparseArray = new SparseArray<List<ScheduleModel>>();
		mAdapter = new ScheduleAdapter(getActivity());
		tabAdapter = new ScheduleAdapter(getActivity());
		// getArguments() returns null when no Bundle was set, so this fragment must be created
		// with arguments that carry "title".
		title = getArguments().getString("title");
		IntentFilter intentFilter = new IntentFilter(
				"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
		// Registered on the activity; it must stay paired with the unregisterReceiver call in
		// onDestroy.
		getActivity().registerReceiver(refreshReceiver, intentFilter);
	}

	// listview数据刷新
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新数据
			showLoadImg();
			// A refresh reruns the full request, which rebuilds every cached week list and today's
			// list.
			requestDataByTime();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.back;
			}

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return title;
			}
		});

		// The three right actions are added in this order: search, edit, then the panel toggle.
		setSearchBarItem();
		setEditBarItem();
		setGroupBarItem();

		View view = inflater.inflate(R.layout.oa_schedule, container, false);

		calendarView = (ExtendedCalendarView) view.findViewById(R.id.time);
		calendarView.setOnDayClickListener(dayClickListener);
		calendarView.setButtonView(
				(TextView) view.findViewById(R.id.title),
				(ImageView) view.findViewById(R.id.button1),
				(ImageView) view.findViewById(R.id.button2));

		mainView = view.findViewById(R.id.main);
		SegmentBar segBar = (SegmentBar) view.findViewById(R.id.custom_bar);
		// The segment positions are the same numbers used as sparseArray keys, so the order of
		// R.array.oa_schedules must match indices 0 to 2.
		segBar.setValue(getActivity(),
				getResources().getStringArray(R.array.oa_schedules));
		segBar.setOnSegmentBarChangedListener(new SegmentBar.OnSegmentBarChangedListener() {
			@Override
			public void onBarItemChanged(int segmentItemIndex) {
				chooseTab(segmentItemIndex);
			}
		});
		// Index 1 is the key under which thisWeekSchedule is stored.
		segBar.setDefaultBarItem(1);

		ListView lv = (ListView) view.findViewById(android.R.id.list);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);

		// Both lists share onItemClick, which reads the model from whichever adapter was tapped.
		ListView lv1 = (ListView) view.findViewById(R.id.list);
		lv1.setAdapter(tabAdapter);
		lv1.setOnItemClickListener(this);

		ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview);
		// Keeps the header pinned at a minimum of 35dp, converted to pixels. The cast requires the
		// inflated root of oa_schedule to be a RelativeLayout.
		StikkyHeaderBuilder.stickTo(scrollView)
				.setHeader(R.id.header, (RelativeLayout) view)
				.minHeightHeader(Utils.convertDIP2PX(getActivity(), 35))
				.build();

		if (!isFirstFlag) {
			initLoadImg((TextView) view.findViewById(R.id.load));
			requestDataByTime();
			isFirstFlag = true;
		} else {
			// On a recreated view, the calendar goes back to the last month the user moved to, and
			// its reminder markers are restored from days.
			if (!TextUtils.isEmpty(tmpDate)) {
				String[] array1 = tmpDate.split("-");
				calendarView.setCalendar(Integer.parseInt(array1[0]),
						Integer.parseInt(array1[1]));
			}
			if (null != days) {
				calendarView.setDayReminder(days);
			}
		}

		return view;
	}

	private void setSearchBarItem() {
		addRightAction(new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_search;
			}

			@Override
			public void performAction(View view) {
				FragmentUtil.navigateTo(getFragmentManager(),
						new ScheduleSearchFragment(), null);
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});
	}

	private void setEditBarItem() {
		addRightAction(new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_edit;
			}

			@Override
			public void performAction(View view) {
				FragmentUtil.navigateTo(getFragmentManager(),
						new ScheduleEditFragment(), null);
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});
	}

	private void setGroupBarItem() {
		addRightAction(new ActionBar.Action() {
			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_schedule;
			}

			@Override
			public void performAction(View view) {
				// Toggles mainView, sliding it out to GONE or back in to VISIBLE with the matching
				// animation.
				if (mainView.getVisibility() == View.VISIBLE) {
					Animation animation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.oa_push_left_out);
					mainView.startAnimation(animation);
					mainView.setVisibility(View.GONE);
				} else {
					Animation animation = AnimationUtils.loadAnimation(
							getActivity(), R.anim.oa_push_left_in);
					mainView.startAnimation(animation);
					mainView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});
	}

	// 选择某一个tab
	private void chooseTab(int segmentItemIndex) {
		// A key with no cached list, which happens before data arrives or for any index outside 0
		// to 2, clears the tab list; otherwise the cached models are handed to the adapter.
		if (sparseArray.get(segmentItemIndex) == null) {
			// 表示为空
			tabAdapter.clear();
		} else {
			// 刷新数据
			tabAdapter.addAll(sparseArray.get(segmentItemIndex));
		}
		tabAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mid is the local row id. parseDataArray sets it to 0 for one-off entries whose remind
		// time has already passed, because those are never stored.
		ScheduleModel model = (ScheduleModel) parent
				.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("model", model);
		bundle.putLong("mid", model.getId());
		FragmentUtil.navigateTo(getFragmentManager(),
				new ScheduleEditFragment(), bundle);
	}

	/**
	 * 请求数据
	 */
	private void requestDataByTime() {
		// The body carries scheduleType "0", today's date formatted as yyyy-MM-dd, and userId; any
		// exception while building the request is dropped.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			JSONObject jObj = new JSONObject();
			jObj.put("scheduleType", "0");
			jObj.put("time", sdf.format(new Date()));
			jObj.put("userId", MyOAApp.getInstance().getAccount().getUserId());

			getHttpClient();
			OkHttpUtils.postString()
					.url(ApiUtil.getInstance().SCHEDULE_DATA_URL())
					.content(jObj.toString()).build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							parseScheduleData(response);
							dismissLoadImg();
						}

						@Override
						public void onFailure(Throwable e) {
							super.onFailure(e);
							dismissLoadImg();
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * The arrays are read in a fixed order. A missing key throws and skips every later step; for
	 * example, without nextWeekSchedule, tabs 0 and 1 are cached but the reminders, today's list
	 * and chooseTab(1) never run.
	 */
	private void parseScheduleData(JSONObject result) {
		try {
			JSONArray dataArray = result.getJSONArray("lastWeekSchedule");
			parseDataArray(0, dataArray, true);
			dataArray = result.getJSONArray("thisWeekSchedule");
			parseDataArray(1, dataArray, true);
			dataArray = result.getJSONArray("nextWeekSchedule");
			parseDataArray(2, dataArray, true);

			// The key is read exactly as spelled here, "mothRemind".
			setMonthRemind(result.getJSONArray("mothRemind"));
			dataArray = result.getJSONArray("todaySchedule");
			List<ScheduleModel> thisList = parseDataArray(-1, dataArray, false);
			addThisListView(thisList);

			// Shows the this-week tab once the cache is filled.
			chooseTab(1);
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces days with the "day" string of each item and pushes the new list to the calendar; an
	 * item without "day" throws before the calendar is updated.
	 */
	private void setMonthRemind(JSONArray result) throws JSONException {
		days = new ArrayList<String>();
		for (int i = 0; i < result.length(); i++) {
			JSONObject item = result.getJSONObject(i);
			days.add(item.getString("day"));
		}
		calendarView.setDayReminder(days);
	}

	private void addThisListView(List<ScheduleModel> scheduleModels) {
		mAdapter.addAll(scheduleModels);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * index is the sparseArray key and is used only when isSave is true. An empty array still
	 * stores an empty list, so chooseTab sees a list rather than null.
	 */
	private List<ScheduleModel> parseDataArray(int index, JSONArray dataArray,
			boolean isSave) throws JSONException {
		List<ScheduleModel> list = new ArrayList<ScheduleModel>();
		if (dataArray.length() == 0) {
			if (isSave) {
				sparseArray.put(index, list);
			}
			return list;
		}

		int len = dataArray.length();
		for (int i = 0; i < len; i++) {
			ScheduleModel model = new ScheduleModel();
			JSONObject item = dataArray.getJSONObject(i);
			model.setTitle(item.getString("content"));
			model.setTime(Utils.getDateTime(item.getString("time")));
			model.setState(item.getInt("status"));

			int level = item.getInt("level");
			model.setLevel(level);
			// An empty recycletype becomes cycle 0, because getInt on an empty string would throw
			// and stop the whole parse.
			if (TextUtils.isEmpty(item.getString("recycletype"))) {
				model.setCycle(0);
			} else {
				model.setCycle(item.getInt("recycletype"));
			}
			model.setText(item.getString("remark"));

			model.setRemindTime(Utils.getCSTDateTime(item.getString("remindTime")));
			model.setServerId(item.getString("scheduleId"));
			model.setScheduleType(item.has("scheduleType") ? item
					.getString("scheduleType") : "");
			model.setIs_public(item.has("is_public") ? item
					.getString("is_public") : "");

			// Looks up an existing local row for the same server schedule.
			ScheduleModel dbModel = new Select().from(ScheduleModel.class)
					.where("serverId=?", item.getString("scheduleId"))
					.executeSingle();
			// There are three cases. A non-recurring entry whose remind time is past, say one hour
			// ago, is not stored and gets id 0. An unknown entry is inserted. A known entry takes
			// the existing mId so that save updates that row instead of adding a duplicate.
			if (model.getCycle() == 0
					&& model.getRemindTime() < System.currentTimeMillis()) {
				model.setId(0L);
			} else if (dbModel == null) {
				model.save();
			} else {
				model.mId = dbModel.mId;
				model.save();
			}
			list.add(model);
		}

		if (isSave) {
			sparseArray.put(index, list);
		}

		return list;
	}

	// 更新所有的定时器
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The alarms are rebuilt from the local table, which parseDataArray may have changed,
		// before the receiver is unregistered.
		OAAlarmManager.startAlarm(getActivity());
		getActivity().unregisterReceiver(refreshReceiver);
	}

}
