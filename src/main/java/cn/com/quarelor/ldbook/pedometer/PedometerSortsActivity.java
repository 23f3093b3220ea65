/*
 * Shows a step-count ranking in three tabs (today, this week and the user's department), each
 * loaded from its own server URL into one shared list. onCreate binds the title bar and tab views
 * and then loads the day tab. Each tab click clears the list, moves the tab indicator and calls
 * getListDatas with a tag of 0, 1 or 2. getListDatas posts the account and date while a notice
 * dialog is shown; on a successful reply, dealJSONArr turns the data array into PedometerComModel
 * rows for PedometerSortsAdapter. Tapping a row, or the woText view, opens PedometerDetailActivity
 * with a user id under the extra key "ASADFSDFDSF". Each URL is passed with its own tag, because
 * the tag decides both which JSON fields are read and how the adapter draws the rows.
 */
package cn.com.quarelor.ldbook.pedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.pedometer.adapter.PedometerSortsAdapter;
import cn.com.quarelor.ldbook.pedometer.models.PedometerComModel;
import cn.com.quarelor.ldbook.pedometer.tools.ConstantPedometerURL;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PedometerSortsActivity extends Activity implements View.OnClickListener {

    private ImageView imgBack;
    private TextView textTitle;
    private RelativeLayout relaBmmc; // 包含部门名称的条目
    private TextView textBmmc; // 部门名称
    private RelativeLayout rela_day;// 本日排行
    private RelativeLayout rela_week;// 本周排行
    private RelativeLayout rela_bm;// 本部门排行
    private View view_day;
    private View view_week;
    private View view_bm;
    private ListView listView;
    private Context context;
    /**
     * Created lazily by showDialog and set back to null by disDialog once dismissed, so a request
     * made after a dismissal builds a new dialog.
     */
    private Dialog reqdialog;

    /**
     * Rows of the tab on screen. The same list object is handed to PedometerSortsAdapter, so
     * clearing it here also empties what the adapter reads, and item clicks index into it by
     * position.
     */
    private List<PedometerComModel> listCom = new ArrayList<PedometerComModel>();

    /**
     * Requests are posted with this activity as their context, which lets onDestroy cancel them
     * all in one call.
     */
    AsyncHttpClient client = new AsyncHttpClient();

    NameKeyStorage nks = new NameKeyStorage();

    public void initLayout() {
        setContentView(R.layout.pedometer_sorts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initLayout();

        this.context = this;

        getBarInfo();

        getAllViews();

        // The day tab (tag 0) is loaded on start without going through onClick, so listCom is not
        // cleared and the tab indicator views keep the state they have in the layout.
        getListDatas(0, ConstantPedometerURL.DAY_LIST_URL, "");
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before teardown so their handlers do not toast or touch
        // the views of a destroyed activity; the dialog is then dismissed so it does not outlive
        // its window.
        client.cancelRequests(this, true);
        disDialog();
        super.onDestroy();
    }

    /**
     * 获取列表数据
     *
     * @param tag 0__本日，1___本周，2___本部门
     */
    private void getListDatas(final int tag, String url, String deptId) {
        // Only one dialog is ever shown, because showDialog returns early if it is already
        // showing. disDialog closes it at the start of onSuccess and again in onFinish.
        this.showDialog();

        RequestParams params = new RequestParams();
        // vid belongs to the logged-in account, and date is read from the "reqdate" extra of the
        // Intent that started this activity.
        params.put("vid", MyApp.getInstance().getAccount().getVid());
        params.put("date", this.getIntent().getStringExtra("reqdate"));

        // depart_id is looked up in the local ActiveAndroid table by matching uname to the
        // account's username, and the single row that executeSingle returns supplies it.
        params.put("depart_id", ((EmployeePojo) new Select().from(EmployeePojo.class)
                .where("uname=?", MyApp.getInstance().getAccount().getUsername())
                .executeSingle()).getDepartId());

        client.post(this, url, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                PedometerSortsActivity.this.disDialog();

                try {

                    // success is read as a string, so only the exact text "true" counts and any
                    // other value shows the no-data toast. A missing success or data key throws
                    // into the catch below, which shows the data-failure toast instead.
                    String success = response.getString("success");
                    if (success.equals("true")) {
                        JSONArray ja = response.getJSONArray("data");

                        if (ja.length() == 0) {// 说明没有数据
                            Toast.makeText(
                                    PedometerSortsActivity.this,
                                    MyApp.getContext().getResources()
                                            .getString(R.string.nodata),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            dealJSONArr(tag, ja);
                        }

                    } else {
                        Toast.makeText(
                                PedometerSortsActivity.this,
                                MyApp.getContext().getResources()
                                        .getString(R.string.nodata),
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());

                    Toast.makeText(
                            PedometerSortsActivity.this,
                            MyApp.getContext().getResources()
                                    .getString(R.string.dealdatafail),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                // The dialog is not closed here, because onFinish runs after both success and
                // failure and closes it there.
                super.onFailure(statusCode, headers, responseString, throwable);

                Toast.makeText(
                        PedometerSortsActivity.this,
                        MyApp.getContext().getResources()
                                .getString(R.string.connectserverfail),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // disDialog does nothing when the dialog is already gone, so the second call after
                // onSuccess has no effect.
                PedometerSortsActivity.this.disDialog();
            }
        });
    }

    /**
     * Rebuilds listCom from the reply and installs a new adapter on each call. The tag picks the
     * fields. For example, with tag 1 the element {user_id:"u1", all_step:9000, top_step:1200,
     * step:3000, week_step:15000} becomes PedometerComModel("u1", 9000, 1200, 3000, 15000, "").
     * Tags 0 and 2 pass 0 in the fifth place, and only tag 2 reads depart_name.
     */
    private void dealJSONArr(int tag, JSONArray jsonArray) {
        listCom.clear();
        PedometerComModel pm = null;

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // An element that throws while being read is logged and left out of the list, and
                // the loop goes on with the next one.
                JSONObject JO = jsonArray.getJSONObject(i);

                if (tag == 0) {
                    pm = new PedometerComModel(JO.getString("user_id"),
                            JO.getInt("all_step"), JO.getInt("top_step"),
                            JO.getInt("step"), 0, "");
                } else if (tag == 1) {
                    pm = new PedometerComModel(JO.getString("user_id"),
                            JO.getInt("all_step"), JO.getInt("top_step"),
                            JO.getInt("step"), JO.getInt("week_step"), "");
                } else if (tag == 2) {
                    // Set for every element, so the header ends up showing the last element's
                    // department name.
                    textBmmc.setText(JO.getString("depart_name"));

                    pm = new PedometerComModel(JO.getString("user_id"),
                            JO.getInt("all_step"), JO.getInt("top_step"),
                            JO.getInt("step"), 0, JO.getString("depart_name"));
                }

                listCom.add(pm);
            } catch (Exception e1) {
                e1.printStackTrace();
                Logger.e(e1.getMessage());
            }
        }

        // The adapter receives listCom itself rather than a copy, plus the tag so it draws the
        // matching step field.
        PedometerSortsAdapter adapter = new PedometerSortsAdapter(this.listCom, PedometerSortsActivity.this, tag);
        this.listView.setAdapter(adapter);

        // Position i maps straight to listCom because the adapter reads the same list in the same
        // order.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                Intent intent = new Intent(PedometerSortsActivity.this, PedometerDetailActivity.class);
                PedometerComModel pm = PedometerSortsActivity.this.listCom.get(i);
                String userId = pm.getUserId();
                // The woText handler in getBarInfo uses the same extra key for the user's own id.
                intent.putExtra("ASADFSDFDSF", userId);
                startActivity(intent);
            }
        });
    }

    /**
     * Binds the title bar: back closes this screen, and woText opens the detail screen with the
     * logged-in account's own user id.
     */
    private void getBarInfo() {
        this.imgBack = (ImageView) this.findViewById(R.id.btnBack);
        this.textTitle = (TextView) this.findViewById(R.id.textTitle);
        this.textTitle.setText(R.string.walk_ph);

        this.imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.woText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PedometerSortsActivity.this, PedometerDetailActivity.class);
                String userId = MyApp.getInstance().getAccount().getUserid();

                intent.putExtra("ASADFSDFDSF", userId);
                startActivity(intent);
            }
        });
    }

    private void getAllViews() {
        this.relaBmmc = (RelativeLayout) this.findViewById(R.id.bmmcRela);
        this.textBmmc = (TextView) this.findViewById(R.id.bmmc);

        this.rela_day = (RelativeLayout) this.findViewById(R.id.rela_day);
        this.rela_day.setOnClickListener(this);

        this.rela_week = (RelativeLayout) this.findViewById(R.id.rela_week);
        this.rela_week.setOnClickListener(this);

        this.rela_bm = (RelativeLayout) this.findViewById(R.id.rela_bm);
        this.rela_bm.setOnClickListener(this);

        this.view_day = this.findViewById(R.id.view_day);
        this.view_week = this.findViewById(R.id.view_week);
        this.view_bm = this.findViewById(R.id.view_bm);

        this.listView = (ListView) this.findViewById(cn.com.quarelor.word.R.id.listView);
        // A 1-pixel divider in COLOR_DIVIER replaces the list's default divider.
        this.listView.setDivider(new ColorDrawable(this.getResources().getColor(R.color.COLOR_DIVIER)));
        this.listView.setDividerHeight(1);
    }

    /**
     * Each tab clears listCom, shows only its own indicator view, shows the department-name row
     * only for the department tab, and reloads with its own tag and URL.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.rela_day: {
                listCom.clear();
                relaBmmc.setVisibility(View.GONE);

                view_day.setVisibility(View.VISIBLE);
                view_week.setVisibility(View.GONE);
                view_bm.setVisibility(View.GONE);

                getListDatas(0, ConstantPedometerURL.DAY_LIST_URL, "");
                break;
            }

            case R.id.rela_week: {
                listCom.clear();
                relaBmmc.setVisibility(View.GONE);

                view_day.setVisibility(View.GONE);
                view_week.setVisibility(View.VISIBLE);

                view_bm.setVisibility(View.GONE);

                getListDatas(1, ConstantPedometerURL.WEEK_LIST_URL, "");
                break;
            }

            case R.id.rela_bm: {
                listCom.clear();
                relaBmmc.setVisibility(View.VISIBLE);

                view_day.setVisibility(View.GONE);
                view_week.setVisibility(View.GONE);

                view_bm.setVisibility(View.VISIBLE);

                // Tag 2 makes dealJSONArr also fill the department name shown in relaBmmc.
                getListDatas(2, ConstantPedometerURL.DEPT_LIST_URL, "-901598393");
                break;
            }
        }
    }

    /**
     * Builds the notice dialog when none exists and shows it unless it is already showing.
     */
    public void showDialog() {
        if (reqdialog == null) {
            reqdialog = new AlertDialog.Builder(PedometerSortsActivity.this)
                    .setTitle(R.string.notice)
                    .setMessage(R.string.request_data).create();
        }

        if (reqdialog.isShowing()) {
            return;
        } else {
            reqdialog.show();
        }
    }

    /**
     * Dismisses the dialog and drops the reference. It does nothing when no dialog exists or it is
     * hidden, so the repeated calls from onSuccess, onFinish and onDestroy have no effect.
     */
    public void disDialog() {
        if ((null != reqdialog) && reqdialog.isShowing()) {
            reqdialog.dismiss();
            reqdialog = null;
        }
    }
}
