/*
 * Shows a month calendar of duty assignments and, under it, the people on duty for a chosen day.
 * Opening the screen or changing month fetches that month's duty rows over HTTP as a JSON array
 * and writes them into the DutyInfo store through DutyInfo.deletes and DutyInfo.insert. The first
 * successful load then lists today's entries. Clicking a day reads that day's stored row and
 * rebuilds the shared list shown by DutyAdapter.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.DutyAdapter;
import cn.com.quarelor.ldbook.clock.OAAlarmManager;
import cn.com.quarelor.ldbook.model.Day;
import cn.com.quarelor.ldbook.model.DutyEntity;
import cn.com.quarelor.ldbook.model.DutyInfo;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.widgets.ExtendedCalendarView;
import cn.com.quarelor.ldbook.widgets.ProcessDBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DutyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private RelativeLayout onduty_relativelayout;

    private LinearLayout back;

    private List<String> days = null;
    /**
     * Handed to DutyAdapter by reference in onCreate. list_duty and monthChange clear and refill
     * it in place and then notify the adapter, so assigning a new list here would detach it from
     * what is displayed.
     */
    private List<DutyEntity> list = new ArrayList<DutyEntity>();
    private DutyAdapter dyAdapter;

    private ExtendedCalendarView calendarView;
    private AsyncHttpClient httpClient;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onduty_layout);
        initView();

        handler = new Handler();
        httpClient = new AsyncHttpClient();
        // 15000 ms applies to every request loadDuty makes through this client.
        httpClient.setTimeout(15000);

        calendarView = (ExtendedCalendarView) findViewById(android.support.v4.R.id.time);
        calendarView.setOnDayClickListener(dayClickListener);
        calendarView.setButtonView(
                (TextView) findViewById(android.support.v4.R.id.title),
                (ImageView) findViewById(com.dalong.recordlib.R.id.button1),
                (ImageView) findViewById(com.dalong.recordlib.R.id.button2)
        );
        TextView textView = (TextView) findViewById(android.support.v4.R.id.title);
        // The calendar title is expected to hold a year and a month joined by a dash. The two
        // parts become the ints passed to loadDuty, and any other text makes Integer.parseInt
        // throw.
        String[] arrays = textView.getText().toString().trim().split("-");
        // The response is handled by the async client's callback after onCreate returns, by which
        // point dyAdapter below has been assigned for list_duty to notify.
        loadDuty(Integer.parseInt(arrays[0]), Integer.parseInt(arrays[1]));
        ListView lv = (ListView) findViewById(android.R.id.list);
        dyAdapter = new DutyAdapter(this, list);
        lv.setAdapter(dyAdapter);


        onduty_relativelayout = (RelativeLayout) findViewById(R.id.onduty_relativelayout);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        // Pins onduty_relativelayout as a sticky header over the scroll view that never shrinks
        // below 35 dip, converted to pixels for this device.
        StikkyHeaderBuilder.stickTo(scrollView)
                .setHeader(R.id.header, onduty_relativelayout)
                .minHeightHeader(Utils.convertDIP2PX(this, 35))
                .build();

        // On a fresh instance isFirstFlag is false, so the first pass only sets it. A later pass
        // re-selects the month last kept in tmpDate and reapplies days as reminders when present.
        if (!isFirstFlag) {
            isFirstFlag = true;
        } else {
            if (!TextUtils.isEmpty(tmpDate)) {
                String[] array = tmpDate.split("-");
                calendarView.setCalendar(Integer.parseInt(array[0]), Integer.parseInt(array[1]));
            }
            if (days != null) {
                calendarView.setDayReminder(days);
            }
        }

    }


    private boolean isFirstFlag;
    private ExtendedCalendarView.OnDayClickListener dayClickListener = new ExtendedCalendarView.OnDayClickListener() {
        @Override
        public void onDayClicked(AdapterView<?> adapterView, View view, int position, long id, Day day) {
            // The day's date string is used as the key in list_duty's "day=?" query, so it must
            // match the format of the day values stored from the server.
            String time = day.getDate();
            list_duty(time);
        }

        @Override
        public void monthChange(String date) {
            tmpDate = date;
            String[] array = tmpDate.split("-");
            loadDuty(Integer.parseInt(array[0]), Integer.parseInt(array[1]));
            list.clear();
            dyAdapter.notifyDataSetChanged();
        }
    };


    private String title;
    /**
     * 界面元素初始化
     */
    public void initView() {
        back = (LinearLayout) findViewById(cn.com.quarelor.word.R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

    }


    /**
     * Looks up the single DutyInfo row whose day equals time and adds up to three entries in the
     * order AM, NT, PM. A slot is added only when its person id is not empty. With no row the list
     * stays empty, and the adapter is still notified so stale entries disappear.
     */
    public void list_duty(String time) {
        list.clear();
        DutyInfo info = new Select().from(DutyInfo.class).where("day=?", time).executeSingle();
        if (info != null) {
            if (!info.getPersonIdAM().equals("")) {
                DutyEntity dy = new DutyEntity();
                dy.setName(info.getPersonNameAM());
                dy.setState(getResources().getString(R.string.msw));
                list.add(dy);
            }
            if (!info.getPersonIdNT().equals("")) {
                DutyEntity dy = new DutyEntity();
                dy.setName(info.getPersonNameNT());
                dy.setState(getResources().getString(R.string.mzw));
                list.add(dy);
            }
            if (!info.getPersonIdPM().equals("")) {
                DutyEntity dy = new DutyEntity();
                dy.setName(info.getPersonNamePM());
                dy.setState(getResources().getString(R.string.mxw));
                list.add(dy);
            }
        }
        dyAdapter.notifyDataSetChanged();
    }


    /**
     * Set after the first successful load, so today's entries are listed once. Later month loads
     * leave the list to day clicks.
     */
    private boolean isFirstDuty;
    private String tmpDate;

    private void loadDuty(int year, int month) {
        // Shows a spinner that either success or failure dismisses, then requests the given month
        // for the logged-in account's user id.
        final Dialog mDailog = new ProcessDBuilder(this).setNormalRotate().create();
        mDailog.show();
        String url = String.format("http://192.168.5.33:8080/trueNoticeManager/duty_getDutyListForApp.do?userId=%s&year=%s&month=%s", MyApp.getInstance().getAccount().getUserid(), year, month);
        System.out.println("url======" + url);
        httpClient.get(this, url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                mDailog.dismiss();


                // Runs once per successful response, before any insert, so the rows written below
                // come after whatever deletes removes.
                DutyInfo.deletes();

                for (int i = 0; i < response.length(); i++) {
                    // A missing key or malformed element throws JSONException and skips only that
                    // element. The remaining elements are still inserted.
                    try {
                        JSONObject jo = response.getJSONObject(i);
                        String day = jo.getString("day");
                        String personIdAM = jo.getString("personIdAM");
                        String personIdNT = jo.getString("personIdNT");
                        String personIdPM = jo.getString("personIdPM");
                        String personNameAM = jo.getString("personNameAM");
                        String personNameNT = jo.getString("personNameNT");
                        String personNamePM = jo.getString("personNamePM");
                        DutyInfo.insert(day, personIdAM, personIdNT, personIdPM, personNameAM, personNameNT, personNamePM);
                        System.out.println("day======" + day);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                if (!isFirstDuty) {
                    // Formats today with the same yyyy-MM-dd pattern used as the lookup key in
                    // list_duty.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    String time = sdf.format(new Date());
                    list_duty(time);
                    isFirstDuty = true;
                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (mDailog != null) {
                    mDailog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (mDailog != null) {
                    mDailog.dismiss();
                }
            }

        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Starts the alarm through OAAlarmManager each time this screen is destroyed.
        OAAlarmManager.startAlarm(this);
    }

}
