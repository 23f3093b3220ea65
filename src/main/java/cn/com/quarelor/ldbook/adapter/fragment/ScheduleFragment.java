/*
 * Shows the user's schedules as a month calendar with reminder marks, a list of today's items and
 * a tabbed list that switches between the last, this and next week groups. The first view creation
 * posts today's date to the server, and parseScheduleData fills the tab cache, today's list and
 * the reminder days from the reply. Calendar clicks and month changes then fetch a single day or
 * month. Parsed items are upserted into the local ActiveAndroid table by server id. A broadcast or
 * a ScheduleRefreshEvent reruns the full request, and tmpDate and days let a recreated view
 * restore the calendar without any network call.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.ScheduleAdapter;
import cn.com.quarelor.ldbook.clock.OAAlarmManager;
import cn.com.quarelor.ldbook.event.ScheduleRefreshEvent;
import cn.com.quarelor.ldbook.listener.ActionBarListener;
import cn.com.quarelor.ldbook.model.Day;
import cn.com.quarelor.ldbook.model.ScheduleModel;
import cn.com.quarelor.ldbook.tools.ApiUtil;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.widget.SegmentBar;
import cn.com.quarelor.ldbook.widgets.ActionBar;
import cn.com.quarelor.ldbook.widgets.ExtendedCalendarView;
import cn.com.quarelor.ldbook.widgets.ProcessDBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程主页面
 */
public class ScheduleFragment extends BaseFragment implements AdapterView.OnItemClickListener, ActionBarListener {
    /**
     * mAdapter feeds the today list (android.R.id.list) and tabAdapter feeds the week-tab list
     * (R.id.list). Both are created in onCreate, so their contents survive the view being
     * destroyed.
     */
    private ScheduleAdapter mAdapter, tabAdapter;
    /**
     * isFirstFlag is set after the first onCreateView, so the full network load runs once per
     * fragment instance.
     */
    private boolean isFirstFlag, requestDataFlag;
    private View mainView;
    /**
     * Maps tab index 0, 1 or 2 to the parsed list for that week; only filled by parseDataArray
     * calls with flag true.
     */
    private SparseArray<List<ScheduleModel>> sparseArray;
    private ExtendedCalendarView calendarView;

    private Handler handler;
    /**
     * Last selected segment, starting at 1; parseScheduleData reapplies it after each reload so
     * the visible tab shows fresh data.
     */
    private int tmpTab = 1;
    /**
     * Reminder day strings from the latest month data; null until the first reply, then reused
     * when the view is recreated.
     */
    private List<String> days = null;
    /**
     * Month string from the calendar's monthChange; the first two dash-separated fields are later
     * parsed as year and month for setCalendar.
     */
    private String tmpDate;

    /**
     * Registered in onCreate for the schedule reload action; shows the loading text and repeats
     * the full request for today.
     */
    private BroadcastReceiver reLoadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            showLoadImg();
            requestDataByTime();
        }
    };

    private ExtendedCalendarView.OnDayClickListener dayClickListener = new ExtendedCalendarView.OnDayClickListener() {

        @Override
        public void onDayClicked(AdapterView<?> linearLayout, View view, int i, long l, Day day) {
            // Adds one to the Day month before building the date string, so a Day month of 0 is
            // sent as month 1.
            loadDay(Utils.getDate(day.getYear(), day.getMonth() + 1, day.getDay()));
        }

        @Override
        public void monthChange(String date) {
            // Kept so requestDataByTime and a recreated view can return the calendar to this
            // month.
            tmpDate = date;
            loadMonth(date);
        }
    };
    private ActionBar mActionBar;
    private String title;

    /**
     * Posts the user id and month string to the month endpoint and replaces the reminder marks
     * with the returned days. The progress dialog is dismissed on success, on failure, and when
     * building the request throws.
     */
    private void loadMonth(String date) {
        final Dialog mDailog = new ProcessDBuilder(getActivity()).setNormalRotate().create();
        mDailog.show();
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("userId", MyApp.getInstance().getAccount().getUserid());
            postObj.put("time", date);
            StringEntity se = new StringEntity(postObj.toString());

            MyApp.getInstance().getHttpClient()
                    .post(getActivity(), ApiUtil.SCHEDULE_DATA_MONTH, se, null, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                            super.onSuccess(statusCode, headers, response);
                            mDailog.dismiss();
                            try {
                                setMonthRemind(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger.e(e.getMessage());
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            mDailog.dismiss();
                        }
                    });
        } catch (Exception e) {
            mDailog.dismiss();
        }
    }

    /**
     * Fetches one day's schedules and shows them in the today list.
     */
    private void loadDay(String date) {
        // Index -1 with flag false keeps the day's results out of the tab cache, and only the
        // today list is replaced.
        final Dialog mDailog = new ProcessDBuilder(getActivity()).setNormalRotate().create();
        mDailog.show();
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("userId", MyApp.getInstance().getAccount().getUserid());
            postObj.put("time", date);
            StringEntity se = new StringEntity(postObj.toString());

            MyApp.getInstance().getHttpClient()
                    .post(getActivity(), ApiUtil.SCHEDULE_DATA_DAY, se, null, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                            super.onSuccess(statusCode, headers, response);
                            mDailog.dismiss();
                            try {
                                // The parsed items are still saved to the database by
                                // parseDataArray before being shown.
                                addThisListView(parseDataArray(-1, response, false));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger.e(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            mDailog.dismiss();
                        }
                    });
        } catch (Exception e) {
            mDailog.dismiss();
        }
    }

    /**
     * EventBus and the reload receiver are registered here and unregistered in onDestroy, so
     * refreshes also arrive while the view is gone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.quarelor.ldbook.schedule_reload_action");
        getActivity().registerReceiver(reLoadReceiver, filter);

        sparseArray = new SparseArray<List<ScheduleModel>>();
        handler = new Handler();
        mAdapter = new ScheduleAdapter(getActivity());
        tabAdapter = new ScheduleAdapter(getActivity());

        title = getResources().getString(R.string.schedule_calendar);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, binds both lists to the adapters made in onCreate, and wires the
        // calendar, segment bar, sticky header and action bar.
        View view = inflater.inflate(R.layout.schedule, container, false);
        calendarView = (ExtendedCalendarView) view.findViewById(R.id.time);
        calendarView.setOnDayClickListener(dayClickListener);
        calendarView.setButtonView((TextView) view.findViewById(R.id.title), (ImageView) view.findViewById(R.id.button1),
                (ImageView) view.findViewById(R.id.button2));

        mainView = view.findViewById(R.id.main);
        mActionBar = (ActionBar) view.findViewById(R.id.actionBar);

        SegmentBar segBar = (SegmentBar) view.findViewById(R.id.custom_bar);
        segBar.setValue(getActivity(), getResources().getStringArray(R.array.schedules));
        segBar.setOnSegmentBarChangedListener(new SegmentBar.OnSegmentBarChangedListener() {

            @Override
            public void onBarItemChanged(int segmentItemIndex) {
                tmpTab = segmentItemIndex;
                chooseTab(segmentItemIndex);
            }
        });
        // Selects segment index 1, matching the initial value of tmpTab.
        segBar.setDefaultBarItem(1);
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.setAdapter(mAdapter);
        // Both lists share onItemClick, which reads the clicked ScheduleModel from whichever
        // adapter was tapped.
        lv.setOnItemClickListener(this);

        ListView lv1 = (ListView) view.findViewById(R.id.list);
        lv1.setAdapter(tabAdapter);
        lv1.setOnItemClickListener(this);

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview);

        // Keeps the R.id.header view pinned above the scroll view, never shrinking below 35 dp
        // converted to pixels.
        StikkyHeaderBuilder.stickTo(scrollView).setHeader(R.id.header, (RelativeLayout) view)
                .minHeightHeader(Utils.convertDIP2PX(getActivity(), 35)).build();

        // Only the first creation hits the network; a recreated view restores the month from
        // tmpDate and the marks from days.
        if (!isFirstFlag) {
            initLoadImg((TextView) view.findViewById(R.id.load));
            requestDataByTime();
            isFirstFlag = true;
        } else {

            if (!TextUtils.isEmpty(tmpDate)) {
                String[] array = tmpDate.split("-");
                calendarView.setCalendar(Integer.parseInt(array[0]), Integer.parseInt(array[1]));
            }
            if (days != null)
                calendarView.setDayReminder(days);

        }

        // The three right actions are added on every view creation.
        if (mActionBar != null) {
            setHomeAction();
            setSearchBarItem();
            setEditBarItem();
            setGroupBarItem();
        }
        return view;
    }

    private void setHomeAction() {
        mActionBar.setHomeAction(null);
        mActionBar.setTitle(R.string.sch_manage);
    }

    /**
     * Opens the search fragment in a new activity.
     */
    private void setSearchBarItem() {
        mActionBar.addRightAction(new ActionBar.Action() {

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.icon_search;
            }

            @Override
            public void performAction(View view) {
                FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleSearchFragment.class, getResources()
                        .getString(R.string.sch_search), null);
            }
        });
    }

    /**
     * Opens the edit fragment with no arguments, unlike onItemClick, which passes the tapped
     * model.
     */
    private void setEditBarItem() {
        mActionBar.addRightAction(new ActionBar.Action() {

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.icon_edit;
            }

            @Override
            public void performAction(View view) {
                FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleEditFragment.class, getResources()
                        .getString(R.string.sch_edit), null);
            }
        });
    }

    private void setGroupBarItem() {
        mActionBar.addRightAction(new ActionBar.Action() {

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.icon_schedule;
            }

            @Override
            public void performAction(View view) {
                // Toggles the calendar panel with a slide out or slide in; the visibility changes
                // right after the animation starts.
                if (mainView.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);
                    mainView.startAnimation(animation);
                    mainView.setVisibility(View.GONE);
                } else {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
                    mainView.startAnimation(animation);
                    mainView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Replaces the tab list with the cached list for the index; an index with no entry leaves the
     * list empty.
     */
    private void chooseTab(int segmentItemIndex) {
        tabAdapter.clear();
        if (sparseArray.get(segmentItemIndex) != null)
            tabAdapter.addAll(sparseArray.get(segmentItemIndex));
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the model as a Serializable together with its local id under "mid".
        ScheduleModel model = (ScheduleModel) parent.getItemAtPosition(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        bundle.putLong("mid", model.getId());

        FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleEditFragment.class, "日程", bundle);
    }

    /**
     * 按当前日期获取日程数据
     */
    private void requestDataByTime() {
        try {
            // The request carries today's date as yyyy-MM-dd, scheduleType "0" and the user id.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            JSONObject jObj = new JSONObject();
            jObj.put("scheduleType", "0");
            jObj.put("time", sdf.format(new Date()));
            jObj.put("userId", MyApp.getInstance().getAccount().getUserid());
            StringEntity se = new StringEntity(jObj.toString());
            MyApp.getInstance().getHttpClient()
                    .post(getActivity(), ApiUtil.SCHEDULE_DATA_URL, se, null, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            parseScheduleData(response);
                            // After parsing, reapplies the remembered month and the reminder days
                            // to the calendar.
                            if (!TextUtils.isEmpty(tmpDate)) {
                                String[] array = tmpDate.split("-");
                                calendarView.setCalendar(Integer.parseInt(array[0]), Integer.parseInt(array[1]));
                            }
                            if (days != null)
                                calendarView.setDayReminder(days);
                            // The loading text is hidden on both success and failure.
                            dismissLoadImg();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            dismissLoadImg();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Parses the sections in order inside one try block. A missing key stops the sections after
     * it, while earlier ones stay applied.
     */
    private void parseScheduleData(JSONObject result) {
        try {
            JSONArray dataArray = result.getJSONArray("lastWeekSchedule");
            parseDataArray(0, dataArray, true);

            dataArray = result.getJSONArray("thisWeekSchedule");
            parseDataArray(1, dataArray, true);

            dataArray = result.getJSONArray("nextWeekSchedule");
            parseDataArray(2, dataArray, true);

            // Key spelled "mothRemind" as the server reply is read here.
            setMonthRemind(result.getJSONArray("mothRemind"));

            dataArray = result.getJSONArray("todaySchedule");
            addThisListView(parseDataArray(-1, dataArray, false));

            // Refreshes the visible tab from the newly filled cache.
            chooseTab(tmpTab);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Builds a new list on every call, so an empty array clears all marks. A missing "day" throws
     * before the calendar is updated.
     */
    private void setMonthRemind(JSONArray result) throws JSONException {
        days = new ArrayList<String>();
        for (int i = 0; i < result.length(); i++) {
            JSONObject item = result.getJSONObject(i);
            days.add(item.getString("day"));
        }
        calendarView.setDayReminder(days);
    }

    /**
     * Replaces, not appends, the today list.
     */
    private void addThisListView(List<ScheduleModel> scheduleModels) {
        mAdapter.clear();
        mAdapter.addAll(scheduleModels);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * index is the tab key and flag says whether to cache the result under it. Each item is mapped
     * from JSON, saved or skipped, and always added to the returned list.
     */
    private List<ScheduleModel> parseDataArray(int index, JSONArray dataArray, boolean flag) throws JSONException {
        List<ScheduleModel> list = new ArrayList<ScheduleModel>();
        // 如果没有数据
        if (dataArray.length() == 0) {
            // An empty list is still cached, so chooseTab clears stale items for that tab.
            if (flag)
                sparseArray.put(index, list);
        } else {
            int len = dataArray.length();
            for (int i = 0; i < len; i++) {
                ScheduleModel model = new ScheduleModel();
                JSONObject item = dataArray.getJSONObject(i);
                model.setTitle(item.getString("content"));
                model.setTime(Utils.getDateTime(item.getString("time")));
                model.setState(item.getInt("status"));
                int level = item.getInt("level");
                model.setLevel(level);
                // An empty string or a negative value becomes 0: "" gives 0, "-1" gives 0, "2"
                // gives 2. Other non-numeric text makes getInt throw.
                if (TextUtils.isEmpty(item.getString("recycletype")) || item.getInt("recycletype") < 0)
                    model.setCycle(0);
                else
                    model.setCycle(item.getInt("recycletype"));
                model.setText(item.getString("remark"));
                model.setRemindTime(Utils.getCSTDateTime(item.getString("remindTime")));
                model.setServerId(item.getString("scheduleId"));
                model.setMyId(MyApp.getInstance().getAccount().getUserid());

                // Looks up an existing row by the server id for the upsert below.
                ScheduleModel dbModel = new Select().from(ScheduleModel.class)
                        .where("serverId=?", item.getString("scheduleId")).executeSingle();
                // 日程不循环且已过期时不保存
                if (model.getCycle() == 0 && model.getRemindTime() < System.currentTimeMillis()) {
                    model.setId(0L);
                } else if (dbModel == null) {
                    model.save();
                } else {
                    // Copying the stored mId makes save update that row instead of inserting a
                    // duplicate.
                    model.mId = dbModel.mId;
                    model.save();
                }

                list.add(model);
            }
            if (flag)
                sparseArray.put(index, list);
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(reLoadReceiver);
        // Called after unregistering both listeners.
        OAAlarmManager.startAlarm(getActivity());
    }

    /**
     * Delivered on the main thread, so the loading view and the request start from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ScheduleRefreshEvent event) {
        showLoadImg();
        requestDataByTime();
    }

    @Override
    public EditText setSearch(ActionBar.Action action) {
        return null;
    }
}
