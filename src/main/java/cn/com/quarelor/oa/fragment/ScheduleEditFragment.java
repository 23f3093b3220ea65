/*
 * Shows one schedule entry read-only or lets the user create or edit one, then posts it to the
 * server and mirrors the result into the local ScheduleModel table and the alarm manager. onCreate
 * seeds dateTime and remindTime from the "model" argument or the current time, and onCreateView
 * wires the widgets. changeLayout then switches between view mode (0: delete and edit actions) and
 * edit mode (1: submit action), and setViewData fills the fields. Submitting runs validate, then
 * either postData for the current user or a person picker whose result returns through
 * onActivityResult into postData. deleteSchedule posts a delete request and, on success, removes
 * the local rows carrying the same serverId.
 */
package cn.com.quarelor.oa.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.clock.OAAlarmManager;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TimeDialogBuilder;
import cn.com.quarelor.word.widget.TwDialogBuilder;

import com.activeandroid.query.Delete;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Container shown only in view mode; changeLayout hides it in edit mode.
     */
    private View                 topView;

    /**
     * Date/time picker row, shown only in edit mode; the cycle row and the two level groups below
     * follow the same rule.
     */
    private View                 datetimeView;

    private View                 cycleView;

    private View                 levelGroup1View;

    private View                 levelGroup2View;

    /**
     * Four priority buttons in order level_1..level_4, so the array index is the level index used
     * by chooseLevel, getLevel and setViewData.
     */
    private View[]               levels;

    private EditText             titleET;

    private EditText             textET;

    private TextView             timeView;

    private TextView             remindTextView;

    private TextView             cycleTextView;

    private TextView             stateView;

    private CheckBox             doView;

    private CheckBox             doneView;

    private TextView             datatimeTextView;

    /**
     * Local row id passed as the "mid" argument and copied into the model in onCreate.
     */
    private long                 modelID;

    /**
     * Event time text as set by the picker or by Utils.formatTimeNoSecond; it is compared as a
     * string with remindTime, so both must share the same fixed-width format for string order to
     * equal time order.
     */
    private String               dateTime;

    /**
     * Reminder time text in the same format as dateTime; it defaults to the current time even for
     * a new entry.
     */
    private String               remindTime;

    /**
     * Index into the oa_cycles array picked in onClick; -1 means never picked, and that value is
     * sent as recycletype for a new entry unless the user opens the cycle picker.
     */
    private int                  cycle = -1;

    /**
     * Entry being shown, or null when creating one; it is created in onSuccess if still null, and
     * non-null selects view mode and the "show" title.
     */
    private ScheduleModel        model;

    /**
     * Pair kept mutually exclusive by their listeners, so at most one is checked; openBtn checked
     * maps to is_public "1" in postData.
     */
    private CheckBox             openBtn, closeBtn;

    /**
     * Accepts a new event time only if it is not earlier than the chosen reminder. Example on the
     * same day: reminder 10:30 and a picked event time of 09:00 gives a positive compareTo, so a
     * toast is shown and dateTime is unchanged.
     */
    private TimeDialogBuilder.TimePickCallback dateTimeCallback   = new TimeDialogBuilder.TimePickCallback() {

                                                        @Override
                                                        public void setTime(String time) {
                                                            if (!TextUtils.isEmpty(remindTime) && remindTime.compareTo(time) > 0) {
                                                                showToast(getString(R.string.oa_reminder_over_time));
                                                            } else {
                                                                dateTime = time;
                                                                datatimeTextView.setText(dateTime);
                                                            }
                                                        }
                                                    };

    /**
     * Mirror of dateTimeCallback: a reminder later than the event time is rejected. Example: event
     * 09:00 and picked reminder 10:30 gives compareTo > 0, so a toast is shown; a reminder equal
     * to the event time is accepted.
     */
    private TimeDialogBuilder.TimePickCallback remindTimeCallback = new TimeDialogBuilder.TimePickCallback() {

                                                        @Override
                                                        public void setTime(String time) {
                                                            if (!TextUtils.isEmpty(dateTime) && time.compareTo(dateTime) > 0) {
                                                                showToast(getString(R.string.oa_reminder_over_time));
                                                            } else {
                                                                remindTime = time;
                                                                remindTextView.setText(remindTime);
                                                            }
                                                        }
                                                    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both times start at "now", so a new entry opens with event and reminder equal, which
        // passes both picker checks.
        dateTime = Utils.currentTime();
        remindTime = Utils.currentTime();
        if (getArguments() != null) {
            model = (ScheduleModel) getArguments().getSerializable("model");
            modelID = getArguments().getLong("mid");
            // The id from "mid" overrides whatever the serialized model carried; onSuccess later
            // turns an id of 0 back into null before save.
            model.setId(modelID);
            // A stored time of 0 keeps the current-time default; only a positive remind time
            // replaces the reminder default.
            if (model.getTime() != 0L) {
                dateTime = Utils.formatTimeNoSecond(model.getTime());
            }
            if (model.getRemindTime() > 0L) {
                remindTime = Utils.formatTimeNoSecond(model.getRemindTime());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.back;
            }

            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                // The title is read when the action is shown, so it reflects whether a model
                // arrived in the arguments.
                return model != null ? getString(R.string.oa_show_schedule) : getString(R.string.oa_add_schedule);
            }
        });
        View convertView = inflater.inflate(R.layout.oa_schedule_edit, container, false);
        topView = convertView.findViewById(R.id.main);
        datetimeView = convertView.findViewById(R.id.imageView1);
        cycleView = convertView.findViewById(R.id.imageView2);
        levelGroup1View = convertView.findViewById(R.id.imageView3);
        levelGroup2View = convertView.findViewById(R.id.imageView4);
        levels = new View[] { convertView.findViewById(R.id.level_1), convertView.findViewById(R.id.level_2),
                convertView.findViewById(R.id.level_3), convertView.findViewById(R.id.level_4) };
        // Label i of oa_schedules_level goes on button i; the array needs at least four items.
        String[] levelsArray = getResources().getStringArray(R.array.oa_schedules_level);
        for (int i = 0; i < levels.length; i++) {
            levels[i].setOnClickListener(this);
            ((TextView) levels[i]).setText(levelsArray[i]);
        }
        timeView = (TextView) convertView.findViewById(R.id.time);
        datatimeTextView = (TextView) convertView.findViewById(R.id.datetime);
        cycleTextView = (TextView) convertView.findViewById(R.id.cycle);
        stateView = (TextView) convertView.findViewById(R.id.state);
        remindTextView = (TextView) convertView.findViewById(R.id.remind);
        doView = (CheckBox) convertView.findViewById(R.id.button1);
        // Paired with the doneView listener so the two boxes behave like a radio pair; unchecking
        // one does not check the other.
        doView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    doneView.setChecked(false);
                }
            }
        });
        doneView = (CheckBox) convertView.findViewById(R.id.button2);
        doneView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    doView.setChecked(false);
                }
            }
        });
        // Runs after doneView is assigned because the doView listener calls doneView.setChecked;
        // moving this above its assignment would throw. setViewData may later switch to done.
        doView.setChecked(true);
        titleET = (EditText) convertView.findViewById(R.id.title);
        textET = (EditText) convertView.findViewById(R.id.text);
        // 自定义选项
        openBtn = (CheckBox) convertView.findViewById(R.id.btn_open);
        closeBtn = (CheckBox) convertView.findViewById(R.id.close);
        openBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    closeBtn.setChecked(false);
                }
            }
        });
        closeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    openBtn.setChecked(false);
                }
            }
        });
        // Existing entries open in view mode and new ones in edit mode; changeLayout(0) reads
        // model, so it must only run when model is non-null.
        if (model != null) {
            changeLayout(0);
            // 统计局显示自定义选项
            if (Constant.APP().contains("统计局")) {
                convertView.findViewById(R.id.custom_bar).setVisibility(View.VISIBLE);
                String isPublic = model.getIs_public();
                // Any is_public value other than "1", including null, shows the entry as not
                // public.
                if ("1".equals(isPublic)) {
                    openBtn.setChecked(true);
                } else {
                    closeBtn.setChecked(true);
                }
            }
        } else {
            changeLayout(1);
        }
        // A new entry in this app variant shows the public/private bar with public preselected.
        if (Constant.APP().contains("统计局") && model == null) {
            convertView.findViewById(R.id.custom_bar).setVisibility(View.VISIBLE);
            openBtn.setChecked(true);
        }
        setViewData();
        return convertView;
    }

    /**
     * 设置view的内容
     */
    private void setViewData() {
        // For a model, the state flag picks the box (0 is open, anything else is done), and the
        // stored level indexes both the buttons and the icon array, so it must be 0..3 here.
        if (model != null) {
            titleET.setText(model.getTitle());
            textET.setText(model.getText());
            if (model.getState() == 0) {// 未完成
                doView.setChecked(true);
            } else {
                doneView.setChecked(true);
            }
            levels[model.getLevel()].setSelected(true);
            timeView.setText(Utils.formatTimeNoSecond(model.getTime()));
            remindTextView.setText(model.getRemindTime() > 0L ? Utils.formatTimeNoSecond(model.getRemindTime()) : "");
            datatimeTextView.setText(Utils.formatTimeNoSecond(model.getTime()));
            String[] cycles = getResources().getStringArray(R.array.oa_cycles);
            cycle = model.getCycle();
            // A cycle of -1 (none) displays the first cycle label; other values index the array
            // directly.
            cycleTextView.setText(cycles[cycle == -1 ? 0 : cycle]);
            int[] drawable = new int[] { R.drawable.oa_icon_level_1, R.drawable.oa_icon_level_2,
                    R.drawable.oa_icon_level_3, R.drawable.oa_icon_level_4 };
            String[] levelText = getResources().getStringArray(R.array.oa_schedules_level);
            stateView.setBackgroundResource(drawable[model.getLevel()]);
            stateView.setText(levelText[model.getLevel()]);
        } else {
            // 默认选中一般
            levels[3].setSelected(true);
            String[] cycles = getResources().getStringArray(R.array.oa_cycles);
            cycleTextView.setText(cycles[0]);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String formatRemindTime(long time) {
        // Output keeps seconds and uses the layout the server receives as remindTime; the input is
        // the millisecond value from Utils.getDateTime.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss", Locale.CHINA);
        return df.format(new Date(time));
    }

    private void setDeleteBarItem() {
        addRightAction(new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_delete;
            }

            @Override
            public void performAction(View view) {
                // Only reachable in view mode, where model is non-null, because changeLayout(0)
                // adds this action.
                deleteSchedule();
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
                // Removing the delete and edit actions first matters because changeLayout(1) adds
                // a submit action; without it the bar would hold all three.
                removeRightActions();
                changeLayout(1);
                changeTitle(getString(R.string.oa_modify_schedule));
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

    private void setSubmitBarItem() {
        addRightAction(new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_submit;
            }

            @Override
            public void performAction(View view) {
                toSubmit();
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

    /**
     * Flag 0 is read-only view mode and any other value is edit mode; each branch sets every
     * widget both ways, so the method can be called again to switch modes.
     */
    private void changeLayout(int flag) {
        if (flag == 0) {
            // Entries of scheduleType "3" get no delete or edit action, so they stay read-only.
            if (!"3".equals(model.getScheduleType())) {
                setDeleteBarItem();
                setEditBarItem();
            }
            topView.setVisibility(View.VISIBLE);
            datetimeView.setVisibility(View.GONE);
            cycleView.setVisibility(View.GONE);
            levelGroup1View.setVisibility(View.GONE);
            levelGroup2View.setVisibility(View.GONE);
            titleET.setEnabled(false);
            textET.setEnabled(false);
            doneView.setEnabled(false);
            doView.setEnabled(false);
            titleET.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            textET.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            remindTextView.setGravity(Gravity.LEFT);
            cycleTextView.setGravity(Gravity.LEFT);
            datatimeTextView.setGravity(Gravity.LEFT);
            remindTextView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            // Clearing the listeners stops onClick from opening pickers while read-only; edit mode
            // re-attaches this fragment as listener.
            remindTextView.setOnClickListener(null);
            cycleTextView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            cycleTextView.setOnClickListener(null);
            datatimeTextView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            datatimeTextView.setOnClickListener(null);

            openBtn.setEnabled(false);
            closeBtn.setEnabled(false);

        } else {
            setSubmitBarItem();
            topView.setVisibility(View.GONE);
            datetimeView.setVisibility(View.VISIBLE);
            cycleView.setVisibility(View.VISIBLE);
            levelGroup1View.setVisibility(View.VISIBLE);
            levelGroup2View.setVisibility(View.VISIBLE);
            titleET.setEnabled(true);
            textET.setEnabled(true);
            doneView.setEnabled(true);
            doView.setEnabled(true);
            titleET.setBackgroundResource(R.drawable.oa_r_edittext_bg);
            textET.setBackgroundResource(R.drawable.oa_r_edittext_bg);
            remindTextView.setGravity(Gravity.CENTER);
            cycleTextView.setGravity(Gravity.CENTER);
            datatimeTextView.setGravity(Gravity.CENTER);
            remindTextView.setBackgroundResource(R.drawable.lib_bg_day);
            // Five dip is converted to pixels for the device density before being used as padding
            // on the three picker fields.
            int padding = Utils.convertDIP2PX(getActivity(), 5);
            remindTextView.setPadding(padding, padding, padding, padding);
            remindTextView.setOnClickListener(this);
            cycleTextView.setBackgroundResource(R.drawable.lib_bg_day);
            cycleTextView.setPadding(padding, padding, padding, padding);
            cycleTextView.setOnClickListener(this);
            datatimeTextView.setBackgroundResource(R.drawable.lib_bg_day);
            datatimeTextView.setPadding(padding, padding, padding, padding);
            datatimeTextView.setOnClickListener(this);

            openBtn.setEnabled(true);
            closeBtn.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped, which keeps a second picker dialog from opening on a
        // double tap.
        if (Utils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.remind) {
            // The picker opens at the current reminder text, and remindTimeCallback validates the
            // result against dateTime.
            new TimeDialogBuilder(getActivity()).setCallback(remindTimeCallback).setTime(remindTime).create().show();
        } else if (id == R.id.cycle) {
            final String[] cycles = getResources().getStringArray(R.array.oa_cycles);
            new TwDialogBuilder(getActivity()).setTitle(R.string.oa_choose_type).setItems(cycles, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen position becomes cycle directly, so cycle always matches an index
                    // of oa_cycles after a pick.
                    cycle = which;
                    cycleTextView.setText(cycles[which]);
                }
            }).create().show();
        } else if (id == R.id.datetime) {
            new TimeDialogBuilder(getActivity()).setCallback(dateTimeCallback).setTime(dateTime).create().show();
        } else if (id == R.id.level_1) {
            chooseLevel(0);
        } else if (id == R.id.level_2) {
            chooseLevel(1);
        } else if (id == R.id.level_3) {
            chooseLevel(2);
        } else if (id == R.id.level_4) {
            chooseLevel(3);
        }
    }

    /**
     * 选择重要程度
     * @param index
     */
    private void chooseLevel(int index) {
        // Exactly one button ends up selected; the selection state is read back by getLevel.
        for (int i = 0; i < levels.length; i++) {
            if (index == i) {
                levels[i].setSelected(true);
            } else {
                levels[i].setSelected(false);
            }
        }
    }

    /**
     * 获取选中的重要程度下标(0到3), 没有选中时返回0
     * @return
     */
    private int getLevel() {
        // Returns the first selected index; with nothing selected it gives 0, which postData sends
        // as level 1.
        for (int i = 0; i < levels.length; i++) {
            if (levels[i].isSelected()) {
                return i;
            }
        }
        return 0;
    }
    /**
     * 检查表单是否填写
     * @return
     */
    private String validate() {
        // Returns null when every check passes, otherwise one message; a later failing check
        // replaces an earlier message, so a missing reminder is reported before a missing title.
        String errMsg = null;
        if (TextUtils.isEmpty(titleET.getText().toString().trim())) {
            errMsg = getString(R.string.oa_schedule_title_empty);
        } else if (TextUtils.isEmpty(datatimeTextView.getText().toString().trim())) {
            errMsg = getString(R.string.oa_schedule_time_empty);
        } 
        
        // Outside the app variant matched by this check, a reminder text and a cycle text are also
        // required.
        if(!Constant.APP().contains("统计局")){//如果是统计局 不校验提醒时间和周期
		if (TextUtils.isEmpty(remindTextView.getText().toString().trim())) {
			errMsg = getString(R.string.oa_schedule_reminder_empty);
		} else if (TextUtils.isEmpty(cycleTextView.getText().toString().trim())) {
			errMsg = getString(R.string.oa_schedule_cycle_empty);
		}
        }
        return errMsg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3036 is the request code used by toSubmit for the person picker; an empty or missing
        // "data" extra posts nothing.
        if (3036 == requestCode && data != null && !TextUtils.isEmpty(data.getStringExtra("data"))) {
            String userIds = data.getStringExtra("data");
            // 自己
            if ("1".equals(userIds)) {
                postData(MyOAApp.getInstance().getAccount().getUserId());
            } else {
                try {
                    String ids = "";
                    // The result is expected as an object whose "data" array holds items with an
                    // "id"; each id is joined with commas. Example: ids 12 and 34 build "12,34,"
                    // and the trim gives "12,34".
                    JSONObject obj = new JSONObject(userIds);
                    JSONArray arrayObj = obj.getJSONArray("data");
                    for (int i = 0; i < arrayObj.length(); i++) {
                        JSONObject itemObj = arrayObj.getJSONObject(i);
                        ids += itemObj.getString("id") + ",";
                    }
                    // An empty array leaves ids empty and the trim is skipped, so postData gets an
                    // empty recipient string.
                    if(!TextUtils.isEmpty(ids)) ids = ids.substring(0, ids.length() -1);
                    postData(ids);
                } catch (Exception e) {
                    // A malformed result is only logged; nothing is posted and the screen stays
                    // open.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 提交数据
     */
    private void toSubmit() {
        // Submission only goes ahead when validate returns null or an empty message.
        String errMsg = validate();
        if (!TextUtils.isEmpty(errMsg)) {
            showToast(errMsg);
        } else {// 提交数据逻辑
            
            /* 判断同事安排的配置
             * 1 - 表示直接安排给自己
             * 其他 - 表示跳转到网页选择人员
             */
            if (Constant.SCHDULE_TYPE_POST() == 1) {
                // A config value of 1 posts straight to the current user; any other value opens
                // WebActivity with the person tree URL formatted with the user id, and the result
                // returns in onActivityResult.
                postData(MyOAApp.getInstance().getAccount().getUserId());
            } else {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("urladdress", String.format(ApiUtil.getInstance().SCHEDULE_PERSON_TREE_URL(), MyOAApp
                        .getInstance().getAccount().getUserId()));
                intent.putExtra("title", getString(R.string.oa_select_person));
                intent.putExtra("setValue", true);
                intent.putExtra("selft_flag", true);
                // The request code must match the one checked in onActivityResult.
                startActivityForResult(intent, 3036);
            }
        }
    }

    /**
     * 发布到指定的人
     * @param toUserId
     */
    @SuppressLint("DefaultLocale")
    private void postData(final String toUserId) {
        // 请求服务器
        final Dialog dialog = new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention)
                .setMessage(R.string.oa_request_server).setRotate().create();
        // The progress dialog is dismissed in onSuccess and onFailure of the response handler.
        dialog.show();
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("fromuserid", MyOAApp.getInstance().getAccount().getUserId());
            jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            jsonObject.put("userName", MyOAApp.getInstance().getAccount().getRealName());
            jsonObject.put("createTime", Utils.getFormatDateTime(System.currentTimeMillis()));
            // Status is "1" when the done box is checked, else "0"; onSuccess copies it back into
            // the model state.
            if (doneView.isChecked()) {
                jsonObject.put("status", "1");
            } else {
                jsonObject.put("status", "0");
            }
            // Sent as the cycle index in text, "-1" when no cycle was picked.
            jsonObject.put("recycletype", "" + cycle);
            jsonObject.put("content_formobile", "");

            jsonObject.put("scheduleType", "1");
            // 以下两个时间必须同一个
            jsonObject.put("startTime", datatimeTextView.getText().toString() + ":00");
            jsonObject.put("time", jsonObject.getString("startTime"));
            jsonObject.put("ToUserId", toUserId);
            jsonObject.put("baseschid", "");
            jsonObject.put("content", titleET.getText().toString());
            // Sent as 1..4 from the 0-based button index.
            jsonObject.put("level", String.valueOf(getLevel() + 1));
            jsonObject.put("remark", textET.getText().toString());
            // The reminder text is parsed to milliseconds with ":00" added, then reformatted by
            // formatRemindTime; an empty reminder is sent as an empty string.
            if (!TextUtils.isEmpty(remindTextView.getText())) {
                jsonObject.put("remindTime", formatRemindTime(Utils.getDateTime(remindTextView.getText().toString()
                        + ":00")));
            } else {
                jsonObject.put("remindTime", "");
            }
            // A blank scheduleId marks a new entry; an existing model sends its server id.
            if (model != null) {
                jsonObject.put("scheduleId", model.getServerId());
            } else {
                jsonObject.put("scheduleId", "");
            }
            // 是否公开
            if(Constant.APP().contains("统计局")) {
                if (openBtn.isChecked()) {
                    jsonObject.put("is_public", "1");
                } else {
                    jsonObject.put("is_public", "0");
                }
            }
            getHttpClient();
            MyJsonHttpResponseHandler handler = new MyJsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject jobj) {
                    try {

                        dialog.dismiss();
                        // Only a success value of 1 stores locally and closes the screen; any
                        // other value shows a failure toast and keeps the form.
                        if (jobj.getInt("success") == 1) {
                            // Only a schedule whose recipients include the current user is stored
                            // locally and gets alarms. The id is matched against each entry of
                            // the comma-separated id list.
                            if (Arrays.asList(toUserId.split(",")).contains(MyOAApp.getInstance().getAccount().getUserId())) {
                                if (model == null) {
                                    model = new ScheduleModel();
                                }
                                // 设置其他缺失的属性
                                model.setCycle(cycle);
                                model.setLevel(getLevel() + 1);
                                model.setText(textET.getText().toString());
                                model.setTitle(titleET.getText().toString());
                                model.setTime(Utils.getDateTime(datatimeTextView.getText().toString() + ":00"));

                                if (!TextUtils.isEmpty(remindTextView.getText())) {
                                    model.setRemindTime(Utils.getDateTime(remindTextView.getText().toString() + ":00"));
                                } else {
                                    // -1 stores "no reminder", matching setViewData, which shows
                                    // an empty reminder for values not above 0.
                                    model.setRemindTime(-1L);
                                }
                                model.setState(jsonObject.getInt("status"));
                                // The server id from the response is what deleteSchedule later
                                // uses for both the remote request and the local delete.
                                model.setServerId(jobj.getString("scheduleId"));

                                // An id of 0, which getLong gives when "mid" is absent, is cleared
                                // so the model's save treats it as a new row.
                                if (model.getId() != null && model.getId() == 0) {
                                    model.mId = null;
                                }
                                model.save();
                                if (getActivity() != null) {
                                    // Alarms are re-scheduled after the local save so the new or
                                    // changed reminder is picked up; it needs a live activity.
                                    OAAlarmManager.startAlarm(ScheduleEditFragment.this.getActivity());
                                }
                            }
                            // 通知列表刷新
                            onBackPressed();
                            if (getActivity() != null)
                                getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
                        } else {
                            showToast(getString(R.string.oa_fail_submit_schedule));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    dialog.dismiss();
                    showToast(R.string.oa_server_err);
                }
            };
            // The JSON is sent as the raw string body; the outer catch covers failures while
            // building it.
            OkHttpUtils.postString().url(ApiUtil.getInstance().SCHEDULE_ADD_URL())
                    .content(jsonObject.toString())
                    .build().execute(handler);
        } catch (Exception e) {
        }
    }


    /**
     * 删除日程
     */
    private void deleteSchedule() {
        // Same progress dialog as postData, dismissed in both handler callbacks.
        final Dialog dialog = new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention)
                .setMessage(R.string.oa_request_server).setRotate().create();
        dialog.show();

        try {
            // 参数
            final JSONObject postJson = new JSONObject();
            // The server id identifies the entry remotely and, after success, selects the local
            // rows to remove.
            postJson.put("scheduleId", model.getServerId());
            postJson.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            getHttpClient();
            MyJsonHttpResponseHandler handler = new MyJsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    dialog.dismiss();
                    // JSON解析
                    try {
                        // A success of 1 alone is not enough: a live activity is also required,
                        // because startAlarm and sendBroadcast below need it.
                        if (jsonObject.getInt("success") == 1 && getActivity() != null) {
                            onBackPressed();
                            // Local rows go by serverId, not local id, so every copy with that
                            // server id is removed before alarms are re-scheduled.
                            new Delete().from(ScheduleModel.class).where("serverId=?", model.getServerId()).execute();
                            // Re-running startAlarm after the delete lets the alarm manager drop
                            // the reminder of the removed entry.
                            OAAlarmManager.startAlarm(ScheduleEditFragment.this.getActivity());
                            showToast(getString(R.string.oa_schedule_del_success));
                            getActivity().sendBroadcast(new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));

                        } else
                            showToast(getString(R.string.oa_schedule_del_fail));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    dialog.dismiss();
                    showToast(R.string.oa_server_err);
                }
            };
            // The delete request goes to a separate endpoint with the same string-body call as
            // postData.
            OkHttpUtils.postString().url(ApiUtil.getInstance().SCHEDULE_DELETE_URL())
                    .content(postJson.toString())
                    .build().execute(handler);
        } catch (Exception e) {
        }
    }
}
