/*
 * Shows, edits and creates one schedule entry in a single screen, switching between a read-only
 * view mode and an edit mode. A model passed in the arguments opens the screen in view mode, with
 * delete and edit actions on the bar. Without one, the form opens in edit mode with a submit
 * action and a grid for picking recipients. Submitting validates the form and posts a JSON body to
 * the schedule add endpoint; deleting posts the server id. The form views, the level views, cycle
 * and employeeIds are shared state: the click and picker handlers write it, and toSubmit reads it
 * back when building the request.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.ContactGridAdapter;
import cn.com.quarelor.ldbook.adapter.ContactGridAdapter.DelMemberListener;
import cn.com.quarelor.ldbook.clock.OAAlarmManager;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.ScheduleModel;
import cn.com.quarelor.ldbook.tools.ApiUtil;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.oa.widgets.TimeDialogBuilder;
import cn.com.quarelor.oa.widgets.TimeDialogBuilder.TimePickCallback;
import cn.com.quarelor.ldbook.widgets.ActionBar.Action;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Delete;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class ScheduleEditFragment extends BaseFragment implements OnClickListener {

    private EditText titleET, textET;

    /**
     * Kept mutually exclusive by their check listeners; when submitting, a checked doneView gives
     * status "1" and anything else gives "0".
     */
    private CheckBox doView, doneView;

    private TextView datatimeTextView;

    private TextView timeView;

    private TextView cycleTextView;

    private TextView stateView;

    private TextView remindTextView;

    /**
     * Index into R.array.cycles, set from the model or the cycle dialog, and sent as its decimal
     * string; for example, the third entry is sent as "2".
     */
    private int cycle = -1;

    /**
     * Null while adding a new schedule and non-null when showing an existing one; the submit
     * response handler may create it or set it back to null.
     */
    private ScheduleModel model;

    private GridView remoteGridView;

    private ContactGridAdapter remoteAdapter;

    /**
     * Array index is the level value that is stored and sent; chooseLevel keeps one view selected
     * and getLevel reads it back.
     */
    private View[] levels;

    /**
     * Local row id passed separately under "mid" and copied onto the model in onCreate.
     */
    private long modelID;

    /**
     * Last picked time strings, used only as the starting value of the time dialogs; submit reads
     * the shown text instead.
     */
    private String dateTime;

    private String remindTime;

    /**
     * topView is visible only in view mode, the other four only in edit mode; changeLayout toggles
     * them together.
     */
    private View topView, datetimeView, cycleView, levelGroup1View,
            levelGroup2View;

    /**
     * Recipient ids returned by the picker; submit joins them with ';' into ToUserId, and a
     * non-empty list stops the schedule from being saved locally.
     */
    private ArrayList<String> employeeIds = new ArrayList<String>();

    /**
     * Opens the picker with the grid's current ids checked; its result returns through
     * onActivityResult under the same request code 3036.
     */
    private OnClickListener remoteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ForwardActivity.class);
            intent.putExtra("checked", true);
            intent.putExtra("ids", remoteAdapter.getIds());
            startActivityForResult(intent, 3036);
        }
    };

    /**
     * Removes the item from both the id list and the grid, so the removed person is also left out
     * of the next submit.
     */
    private DelMemberListener delListener = new DelMemberListener() {
        @Override
        public void delMember(ContactGridItem item) {
            employeeIds.remove(item.getId());
            remoteAdapter.remove(item);
            remoteAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The shown text set here is what validate checks and toSubmit sends, not the dateTime field.
     */
    private TimePickCallback dateTimeCallback = new TimePickCallback() {
        @Override
        public void setTime(String time) {
            dateTime = time;
            datatimeTextView.setText(time);
        }
    };

    /**
     * Same pattern as the date callback, but for the remind time and its view.
     */
    private TimePickCallback remindTimeCallback = new TimePickCallback() {
        @Override
        public void setTime(String time) {
            remindTime = time;
            remindTextView.setText(time);
        }
    };

    /**
     * Both times default to now and are replaced from the model only when its value is non-zero,
     * so a zero time keeps the current time as the dialog's start. The adapter is built once per
     * fragment, and onCreateView binds it to each new grid.
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        dateTime = Utils.currentTime();
        remindTime = Utils.currentTime();
        if (getArguments() != null) {
            model = ((ScheduleModel) getArguments().getSerializable("model"));
            modelID = getArguments().getLong("mid");
            // The "mid" argument overwrites whatever id came with the serialized model, so a later
            // save targets that local row.
            model.setId(modelID);
            if (model.getTime() != 0) {
                dateTime = Utils.formatTimeNoSecond(model.getTime());
            }
            if (model.getRemindTime() != 0) {
                remindTime = Utils.formatTimeNoSecond(model.getRemindTime());
            }
        }

        remoteAdapter = new ContactGridAdapter(getActivity(),
                R.drawable.people_icon);
        remoteAdapter.setAddListener(remoteListener);
        remoteAdapter.setDelListener(delListener);
        remoteAdapter.showDelete();
        // Starts empty; convertEmployeeGridItem fills it after the picker returns.
        remoteAdapter.addAll(new ArrayList<ContactGridItem>());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.schedule_edit_im,
                container, false);
        remoteGridView = (GridView) contentView.findViewById(R.id.menu_gridView);
        remoteGridView.setAdapter(remoteAdapter);
        topView = contentView.findViewById(R.id.main);
        datetimeView = contentView.findViewById(R.id.imageView1);
        cycleView = contentView.findViewById(R.id.imageView2);
        levelGroup1View = contentView.findViewById(R.id.imageView3);
        levelGroup2View = contentView.findViewById(R.id.imageView4);

        // Order is significant: index 0 is level_5 and index 4 is level_4, and since the index is
        // the stored level, reordering changes saved values.
        levels = new View[5];
        levels[0] = contentView.findViewById(R.id.level_5);
        levels[1] = contentView.findViewById(R.id.level_im_1);
        levels[2] = contentView.findViewById(R.id.level_im_2);
        levels[3] = contentView.findViewById(R.id.level_im_3);
        levels[4] = contentView.findViewById(R.id.level_4);
        for (int i = 0; i < levels.length; i++) {
            levels[i].setOnClickListener(this);
        }

        timeView = (TextView) contentView.findViewById(R.id.time);
        datatimeTextView = (TextView) contentView.findViewById(R.id.datetime);
        cycleTextView = (TextView) contentView.findViewById(R.id.cycle);
        stateView = (TextView) contentView.findViewById(R.id.state);
        remindTextView = (TextView) contentView.findViewById(R.id.remind);
        doView = (CheckBox) contentView.findViewById(R.id.button1);
        // Checking one box unchecks the other; unchecking does not re-check, so both can end up
        // unchecked, which submit sends as status "0".
        doView.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    doneView.setChecked(false);
                }
            }
        });
        doneView = (CheckBox) contentView.findViewById(R.id.button2);
        doneView.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (isChecked) {
                    doView.setChecked(false);
                }
            }
        });
        // Runs only after doneView is assigned, because doView's listener touches doneView when it
        // fires.
        doView.setChecked(true);
        titleET = (EditText) contentView.findViewById(R.id.schedule_title);
        textET = (EditText) contentView.findViewById(R.id.text);
        // Mode is chosen here and again after removeRightActions below. The second call adds the
        // right-side actions back after the bar is cleared, so it ends with either delete and edit
        // or submit alone.
        if (model == null) {
            changeLayout(1);
        } else {
            // Taken from the model so that an edit which never opens the cycle dialog resubmits
            // the same cycle.
            cycle = model.getCycle();
            changeLayout(0);
        }
        setViewData();
        setHomeAction();
        removeRightActions();
        if (model != null) {
            // For an existing schedule the recipient tab and grid are hidden, so the picker cannot
            // be opened from this screen.
            contentView.findViewById(R.id.personnel_tab).setVisibility(View.GONE);
            remoteGridView.setVisibility(View.GONE);
            changeLayout(0);
        } else {
            changeLayout(1);
        }
        return contentView;
    }

    /**
     * Copies the model into the form. State 0 checks the "do" box and any other state checks
     * "done". The model's level indexes the level views, the four-entry drawable array and the
     * level texts, and its cycle indexes the cycles array, so those values must lie within each
     * array's range.
     */
    private void setViewData() {
        if (model != null) {
            titleET.setText(model.getTitle());
            textET.setText(model.getText());
            if (model.getState() == 0) {
                doView.setChecked(true);
            } else {
                doneView.setChecked(true);
            }
            levels[model.getLevel()].setSelected(true);
            timeView.setText(Utils.formatTimeNoSecond(model.getTime()));
            remindTextView
                    .setText(Utils.formatTimeNoSecond(model.getRemindTime()));
            datatimeTextView
                    .setText(Utils.formatTimeNoSecond(model.getTime()));
            String[] cycles = getResources().getStringArray(R.array.cycles);
            cycleTextView.setText(cycles[model.getCycle()]);

            String[] levelText = getResources().getStringArray(
                    R.array.schedules_level);
            int[] ss = new int[] { R.drawable.icon_level_1,
                    R.drawable.icon_level_2, R.drawable.icon_level_3,
                    R.drawable.icon_level_4 };
            stateView.setBackgroundResource(ss[model.getLevel()]);
            this.stateView.setText(levelText[model.getLevel()]);
        } else {
            // A new schedule preselects index 0, so getLevel returns 0 unless another level is
            // tapped.
            levels[0].setSelected(true);
        }
    }

    /**
     * The bar asks getTitleMsg each time, so the title reflects whether model is set at that
     * moment.
     */
    private void setHomeAction() {
        setHomeAction(new Action() {
            @Override
            public int getDrawable() {
                return R.drawable.icon_back;
            }

            @Override
            public void performAction(View view) {
                ScheduleEditFragment.this.onBackPressed();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                if (model != null) {
                    return getString(R.string.show_schedule);
                } else {
                    return getString(R.string.add_schedule);
                }
            }
        });
    }

    /**
     * The delete button calls deleteSchedule directly, with no confirmation step in this code.
     */
    private void setDeleteBarItem() {
        addRightAction(new Action() {
            @Override
            public int getDrawable() {
                return R.drawable.icon_delete;
            }

            public void performAction(View view) {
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

    /**
     * Clears the right-side actions before switching to edit mode, because changeLayout only adds
     * actions; without the clear, submit would sit beside delete and edit.
     */
    private void setEditBarItem() {
        addRightAction(new Action() {
            @Override
            public int getDrawable() {
                return R.drawable.icon_edit;
            }

            public void performAction(View view) {
                removeRightActions();
                changeLayout(1);
                changeTitle(getString(R.string.modify_schedule));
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
     * The submit button runs toSubmit, which validates the form before any request is sent.
     */
    private void setSubmitBarItem() {
        addRightAction(new Action() {
            @Override
            public int getDrawable() {
                return R.drawable.icon_submit;
            }

            public void performAction(View view) {
                toSubmit();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return getResources().getString(R.string.submmit);
            }
        });
    }

    /**
     * Flag 0 gives view mode, and any other value gives edit mode. View mode disables the inputs,
     * makes backgrounds transparent and removes the click listeners so no picker opens. Edit mode
     * restores framed backgrounds and routes taps to onClick. Each branch only adds bar actions,
     * so callers clear the bar first when they switch modes.
     */
    private void changeLayout(int flag) {
        if (flag == 0) {
            setDeleteBarItem();
            setEditBarItem();
            topView.setVisibility(View.VISIBLE);
            datetimeView.setVisibility(View.GONE);
            cycleView.setVisibility(View.GONE);
            levelGroup1View.setVisibility(View.GONE);
            levelGroup2View.setVisibility(View.GONE);
            titleET.setEnabled(false);
            textET.setEnabled(false);
            doneView.setEnabled(false);
            doView.setEnabled(false);
            titleET.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            textET.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            remindTextView.setGravity(Gravity.LEFT);
            cycleTextView.setGravity(Gravity.LEFT);
            datatimeTextView.setGravity(Gravity.LEFT);

            remindTextView.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            remindTextView.setOnClickListener(null);

            cycleTextView.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            cycleTextView.setOnClickListener(null);

            datatimeTextView.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
            datatimeTextView.setOnClickListener(null);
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
            titleET.setBackgroundResource(R.drawable.r_edittext_bg);
            textET.setBackgroundResource(R.drawable.r_edittext_bg);

            remindTextView.setGravity(Gravity.CENTER);
            cycleTextView.setGravity(Gravity.CENTER);
            datatimeTextView.setGravity(Gravity.CENTER);

            remindTextView.setBackgroundResource(R.drawable.bg_day);
            // Converts 5dp to pixels so the padding scales with screen density; it is reapplied
            // because the new background resource can change it.
            int padding = Utils.convertDIP2PX(getActivity(), 5);
            remindTextView.setPadding(padding, padding, padding, padding);
            remindTextView.setOnClickListener(this);

            cycleTextView.setBackgroundResource(R.drawable.bg_day);
            cycleTextView.setPadding(padding, padding, padding, padding);
            cycleTextView.setOnClickListener(this);

            datatimeTextView.setBackgroundResource(R.drawable.bg_day);
            datatimeTextView.setPadding(padding, padding, padding, padding);
            datatimeTextView.setOnClickListener(this);
        }
    }

    /**
     * Taps that come too soon after the previous one are dropped by Utils.isFastClick, which keeps
     * double taps from opening two dialogs.
     */
    @Override
    public void onClick(final View v) {
        if (Utils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.level_5:
                chooseLevel(0);
                break;
            case R.id.level_im_1:
                chooseLevel(1);
                break;
            case R.id.level_im_2:
                chooseLevel(2);
                break;
            case R.id.level_im_3:
                chooseLevel(3);
                break;
            case R.id.level_4:
                chooseLevel(4);
                break;
            case R.id.datetime:
                // The dialog opens at the last picked value, and the callback writes the new
                // choice back to both the field and the view.
                new TimeDialogBuilder(getActivity()).setCallback(
                        dateTimeCallback).setTime(dateTime).create().show();
                break;
            case R.id.remind:// 提醒
                new TimeDialogBuilder(getActivity()).setCallback(
                        remindTimeCallback).setTime(remindTime).create().show();
                break;
            case R.id.cycle:
                // The chosen position indexes the same cycles array, so cycle and the shown text
                // always match.
                final String[] cycles = getResources().getStringArray(
                        R.array.cycles);
                (new TwDialogBuilder(getActivity()))
                        .setTitle(R.string.choose_type)
                        .setItems(cycles, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                cycle = which;
                                cycleTextView.setText(cycles[which]);
                            }
                        }).create().show();
                break;
        }
    }

    /**
     * Selects exactly one level view and clears every other, so getLevel has a single answer.
     */
    private void chooseLevel(int index) {
        for (int i = 0; i < levels.length; i++) {
            if (index == i) {
                levels[i].setSelected(true);
            } else {
                levels[i].setSelected(false);
            }
        }
    }

    /**
     * Returns the first selected index, or 0 when none is selected.
     */
    private int getLevel() {
        for (int i = 0; i < levels.length; i++) {
            if (levels[i].isSelected()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Checks the fields in a fixed order and returns the first failing message, or null when all
     * are filled; trimming makes whitespace-only text count as empty.
     */
    private String validate() {
        if (TextUtils.isEmpty(titleET.getText().toString().trim())) {
            return getString(R.string.no_title_err);
        } else if (TextUtils.isEmpty(datatimeTextView.getText().toString()
                .trim())) {
            return getString(R.string.no_schedule_time_err);
        } else if (TextUtils.isEmpty(remindTextView.getText().toString()
                .trim())) {
            return getString(R.string.no_remid_err);
        } else if (TextUtils.isEmpty(cycleTextView.getText().toString().trim())) {
            return getString(R.string.no_cyles_err);
        }
        return null;
    }

    /**
     * When validation fails, the error is shown and nothing is sent. Otherwise a progress dialog
     * is shown, a JSON body is built from the form and posted, and the response handlers dismiss
     * the dialog.
     */
    private void toSubmit() {
        String errMsg = validate();
        if (!TextUtils.isEmpty(errMsg)) {
            showToast(errMsg);
            return;
        } else {
            final Dialog dialog = new TwDialogBuilder(getActivity())
                    .setTitle(R.string.attention)
                    .setMessage(R.string.request_server).setRotate().create();
            dialog.show();
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("fromuserid", MyApp.getInstance().getAccount()
                        .getUserid());
                jsonObject.put("userId", MyApp.getInstance().getAccount()
                        .getUserid());
                jsonObject.put("userName", MyApp.getInstance().getAccount()
                        .getName());
                jsonObject.put("createTime",
                        Utils.getFormatDateTime(System.currentTimeMillis()));
                // Status comes only from doneView, so both boxes unchecked is sent the same as
                // "do".
                if (doneView.isChecked()) {
                    jsonObject.put("status", "1");
                } else {
                    jsonObject.put("status", "0");
                }
                jsonObject.put("recycletype", String.valueOf(cycle));
                jsonObject.put("content_formobile", "");
                jsonObject.put("scheduleType", "1");
                // The shown time has no seconds, so ":00" is appended; "time" below then repeats
                // this value.
                jsonObject.put("startTime", datatimeTextView.getText()
                        .toString() + ":00");
                jsonObject.put("time", jsonObject.getString("startTime"));
                // Replaced below by the joined recipient list, so with no recipients an empty
                // string is sent.
                jsonObject.put("ToUserId", MyApp.getInstance().getAccount()
                        .getUserid());
                jsonObject.put("baseschid", "");
                jsonObject.put("content", titleET.getText().toString());
                jsonObject.put("level", String.valueOf(getLevel()));
                jsonObject.put("remark", textET.getText().toString());
                jsonObject.put("remindTime", remindTextView.getText()
                        .toString() + ":00");
                // Joins the ids with ';' and strips the final separator; for example, ids a and b
                // give "a;b;" and then "a;b", while an empty list stays "".
                String userIds = "";
                for (String id : employeeIds) {
                    userIds += id + ";";
                }
                if (!TextUtils.isEmpty(userIds)) {
                    userIds = userIds.substring(0, userIds.length() - 1);
                }
                jsonObject.put("ToUserId", userIds);
                // An existing schedule sends its server id and a new one sends "", which tells
                // edits apart from additions in the request.
                if (model != null) {
                    jsonObject.put("scheduleId", model.getServerId());
                } else {
                    jsonObject.put("scheduleId", "");
                }
                // Encodes the body as UTF-8 so that non-ASCII titles and remarks reach the server
                // intact.
                StringEntity se = new StringEntity(jsonObject.toString(),
                        "utf-8");
                MyApp.getInstance()
                        .getHttpClient()
                        .post(getActivity(), ApiUtil.SCHEDULE_ADD_URL, se,
                                null, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode,
                                            Header[] headers,
                                            JSONObject jobj) {
                                        try {
                                            // A new model is created only when adding. In both
                                            // cases its fields are then taken from the form.
                                            if (model == null) { // 添加
                                                model = new ScheduleModel();
                                            }
                                                model.setCycle(cycle);
                                                model.setLevel(getLevel());
                                                model.setText(textET.getText()
                                                        .toString());
                                                model.setTitle(titleET
                                                        .getText().toString());
                                                model.setTime(Utils
                                                        .getDateTime(datatimeTextView
                                                                .getText()
                                                                .toString()
                                                                + ":00"));
                                                model.setRemindTime(Utils
                                                        .getDateTime(remindTextView
                                                                .getText()
                                                                .toString()
                                                                + ":00"));
                                                model.setState(jsonObject
                                                        .getInt("status"));

                                            // The dialog is dismissed only once the model has been
                                            // built. After an exception above, the catch below
                                            // dismisses it.
                                            dialog.dismiss();
                                            if (jobj.getInt("success") == 1) { // 返回成功
                                                // 保存到本地;
                                                model.setServerId(jobj
                                                        .getString("scheduleId"));
                                                // An id of null or 0 means no local row exists yet,
                                                // so mId is cleared and ActiveAndroid's save inserts
                                                // a new row.
                                                if (model.getId() == null
                                                        || model.getId() == 0) {
                                                    model.mId = null;
                                                }
                                                if (!TextUtils.isEmpty(jsonObject
                                                        .getString("ToUserId"))) {
                                                    // 发送给多人时,不执行插入操作
                                                } else { // 个人提醒
                                                    // The current user is set as owner before the save,
                                                    // and OAAlarmManager.startAlarm runs only after the
                                                    // row is stored.
                                                    model.setMyId(MyApp
                                                            .getInstance()
                                                            .getAccount()
                                                            .getUserid());
                                                    model.save();
                                                    OAAlarmManager
                                                            .startAlarm(getActivity());
                                                }
                                                // The screen closes and then the reload action is
                                                // broadcast, so receivers of that action can reload
                                                // their schedules.
                                                onBackPressed();
                                                getActivity()
                                                        .sendBroadcast(
                                                                new Intent(
                                                                        "cn.com.quarelor.ldbook.schedule_reload_action"));
                                            } else {
                                                showToast(R.string.sub_fault);
                                                // A model built above for a new schedule is
                                                // cleared, so a later submit sends an empty
                                                // scheduleId; an edited one keeps its scheduleId.
                                                if (model.getServerId() == null) {
                                                    model = null;
                                                }
                                            }

                                        } catch (Exception e) {
                                            dialog.dismiss();
                                            showToast(R.string.sub_fault);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                            Header[] headers,
                                            String responseString,
                                            Throwable throwable) {
                                        dialog.dismiss();
                                        showToast(R.string.server_err);
                                        // The model is kept, so a later submit still carries its
                                        // scheduleId.
                                    }
                                });
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }

    }

    /**
     * 刪除计划
     */
    private void deleteSchedule() {
        // Sends the server id with the user id. On success it closes the screen, deletes local
        // rows with that server id, calls OAAlarmManager.startAlarm, shows a toast and broadcasts
        // the reload action. model is non-null here, since the delete action appears only in view
        // mode, which onCreateView enters only when a model exists.
        final Dialog dialog = new TwDialogBuilder(getActivity())
                .setTitle(R.string.attention).setMessage(R.string.request_server)
                .setRotate().create();
        dialog.show();
        try {
            JSONObject postJson = new JSONObject();
            postJson.put("scheduleId", model.getServerId());
            postJson.put("userId", MyApp.getInstance().getAccount().getUserid());
            StringEntity se = new StringEntity(postJson.toString());
            MyApp.getInstance()
                    .getHttpClient()
                    .post(getActivity(), ApiUtil.SCHEDULE_DELETE_URL, se, null,
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode,
                                        Header[] headers,
                                        JSONObject jsonObject) {
                                    // Dismissed before parsing, so the dialog closes even if the
                                    // response has no "success" field and the empty catch below
                                    // swallows the error.
                                    dialog.dismiss();
                                    try {
                                        if (jsonObject.getInt("success") == 1) {
                                            onBackPressed();
                                            // Runs after onBackPressed but still uses the model
                                            // field, which is still set at this point.
                                            new Delete()
                                                    .from(ScheduleModel.class)
                                                    .where("serverId=?",
                                                            model.getServerId())
                                                    .execute();
                                            OAAlarmManager
                                                    .startAlarm(getActivity());
                                            showToast(getString(R.string.del_success));
                                            getActivity().sendBroadcast(
                                                    new Intent(
                                                            "cn.com.quarelor.ldbook.schedule_reload_action"));
                                        } else {
                                            // A response whose success is not 1 leaves local rows
                                            // and alarms untouched.
                                            showToast(getString(R.string.del_fault));
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode,
                                        Header[] headers,
                                        String responseString, Throwable throwable) {
                                    dialog.dismiss();
                                    showToast(R.string.server_err);
                                }
                            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the picker was cancelled, the current recipients stay unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // Matches the request code used when opening the picker from the grid's add button.
        if (requestCode == 3036) {
            if (data.getStringArrayListExtra("ids") != null) {
                // Returned ids replace the current ones, and the grid is then filled from the
                // whole list again.
                employeeIds.clear();
                employeeIds.addAll(data.getStringArrayListExtra("ids"));
            }
            // Runs even when no ids extra came back, in which case the grid is rebuilt from the
            // current list.
            convertEmployeeGridItem();
        }
    }

    /**
     * Looks up each id in the IMCache person cache and builds a grid item from the cached icon,
     * pid and name. Ids missing from the cache get no grid item but stay in employeeIds, so they
     * are still sent on submit. An empty list adds nothing.
     */
    private void convertEmployeeGridItem() {
        if (employeeIds.size() > 0) {
            List<ContactGridItem> items = new ArrayList<ContactGridItem>();
            Map<String, PersonPojo> personCache = IMCache.getInstance()
                    .getPersonsCache();
            int length = employeeIds.size();
            for (int i = 0; i < length; i++) {
                ContactGridItem item = new ContactGridItem();
                PersonPojo mPojo = personCache.get(employeeIds.get(i));
                if (mPojo != null) {
                    item.setIcon(mPojo.getIcon());
                    item.setId(mPojo.getPid());
                    item.setName(mPojo.getName());
                    items.add(item);
                }
            }
            remoteAdapter.addAll(items);
        }

    }

}
