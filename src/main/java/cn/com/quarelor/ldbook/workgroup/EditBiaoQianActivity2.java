/*
 * Edits a saved named list of people (a WorkGroupBiaoQianPojo row with a name, member pids and
 * member names). Depending on a mode string in model2, or on a file shared into the app, the same
 * screen also picks contacts, adds or removes group members, creates a group or forwards messages.
 * onCreate reads the intent, sets model2, wires the buttons, and then either loads a person list
 * through loadPerson or shows recent conversations whose taps lead to toForward, FileManagerLoad
 * or goToForward. The selection lives as checked flags on the PersonPojo rows in sourcePojo, which
 * getIdList and its siblings read back when a finish button is pressed. Group creation, member
 * add/remove and the member query send over the push channel and each arm a 15 second timeout
 * Runnable on mHandler; the matching EventBus handler cancels it, and backClick and onDestroy
 * remove all four.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.BaseActivity;
import cn.com.quarelor.ldbook.ChoosePersonActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.PublicNoticeActivity;
import cn.com.quarelor.ldbook.adapter.MyForwardAdapter2;
import cn.com.quarelor.ldbook.adapter.RecentAdapter;
import cn.com.quarelor.ldbook.adapter.SimpleDepartExpandableListAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.AddGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.CreateGroupFailedEvent;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.event.DelGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleDepartItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves several flows. The label editor uses sendBtn, nameText and bjcyText. The
 * person list, the recent-conversation pager and the finish button serve the picker, group and
 * forward flows, and model2 chooses between them. Callers get results through setResult codes 1,
 * 9988 and 9996.
 */
@SuppressWarnings("ResourceType")
public class EditBiaoQianActivity2 extends BaseActivity implements ConfigureTitleBar, AdapterView.OnItemClickListener {
    /**
     * sendBtn saves the edited name and member list, nameText holds the name, and bjcyText opens
     * the member picker. All three are bound in onCreate.
     */
    private TextView sendBtn;
    private EditText nameText;
    private EditText bjcyText;
    private TextView backBtn;
    private LinearLayout linearImg;
    private LinearLayout linearContent;
    /**
     * id comes from the "id" extra and is used to find the stored row by its cid column. It
     * becomes null when the extra is absent.
     */
    private String id = "";
    /**
     * ids is the member pids as one comma-separated string, for example "12,34". names is the
     * matching display text. Both start from the stored row and are replaced when the picker
     * returns result 9996.
     */
    private String ids = null;
    private String names = null;
    /**
     * model is null when no stored row has this cid. In that case the save button stores nothing
     * but still returns result 9988.
     */
    private WorkGroupBiaoQianPojo model;
    /**
     * isAddModel is set when a group pid arrives with the "ids" extra or with a member-query
     * response. The finish button then sends an add-member request, and this test comes before the
     * "createGroup" test.
     */
    private boolean isAddModel;
    private MyForwardAdapter2 adapter;
    private RecentAdapter recentAdapter;
    private EditText searchText;
    private ListSideBar listSideBar;
    private TextView fastPosition;
    private ListView listView;
    private Button finishButton;
    /**
     * check comes from the "checked" extra and defaults to true. It selects loadPerson's filtering
     * branch and the adapter's check flag, shows the search bar, and decides whether showByPinyin
     * reveals the select-all button.
     */
    private boolean check;
    private ImageView iv_clear;
    private TextView hasText;
    private AsyncHttpClient httpClient;
    private Button rightBtn;
    /**
     * sourcePojo holds the rows whose checked flags form the selection. Only loadPerson's checked
     * branch and initPerson assign it, and getIdList, getPersonsList and the find methods iterate
     * it, so they need one of those to have run.
     */
    private List<PersonPojo> sourcePojo;
    private boolean isMultiForward;//是否批量转发消息
    private boolean mergeForward;//是否合并转发消息
    /**
     * mintent is created by the notice finish button and reused by the 9988 result path to add the
     * label extras before returning 9996.
     */
    Intent mintent;
    /**
     * waitCreateDialog is the spinner shown while a create-group request is pending. The timeout,
     * success and failure paths dismiss it.
     */
    private Dialog waitCreateDialog;
    /**
     * groupId is the group being edited, taken from the "pid" extra. The add and delete success
     * handlers ignore events whose group id differs from it.
     */
    private String groupId;
    /**
     * idsMap is used as a set of current member pids, and every value stored is true. loadPerson
     * keeps rows in it for "delete" and "atperson" and drops them otherwise.
     */
    private Map<String, Boolean> idsMap = new HashMap<String, Boolean>();
    private SimpleMsgItem msgItem;//转发的消息实体
    /**
     * model2 is "forward" whenever a shared file path exists, otherwise it is the "model" extra.
     * The code tests it for "forward", "notice", "delete", "pick", "atperson" and "createGroup".
     */
    private String model2;
    /**
     * msgItems holds the messages for batch or merged forwarding. It is sorted in place by id
     * before sending.
     */
    private ArrayList<SimpleMsgItem> msgItems;
    /**
     * mergeMsgIds holds the ids of the merged messages. They are joined with ";" onto the end of
     * the merged message body.
     */
    private ArrayList<String> mergeMsgIds = new ArrayList<>();
    private SimpleDepartExpandableListAdapter simpeDepartListAdapter;
    private String mergedtitle;
    private int mergedtype;
    private String mergedtalker;
    private String mergedsender;
    /**
     * target is the conversation passed as the "user" extra. request() sends its pid when asking
     * the server for the member list.
     */
    private TalkerRow target;
    /**
     * userIds is passed as the last argument of every GroupMessage3 call in this class.
     */
    private Method.StrList userIds = new Method.StrList();
    /**
     * imagePath is the path of a file shared into the app, or the "imgPath" extra. When it is
     * non-empty, model2 becomes "forward" and each chosen target leads to a send-file confirmation
     * instead of a message forward.
     */
    private String imagePath = "";
    /**
     * nameMaps maps pid to display name. loadPerson fills it, and getPersonName and the notice
     * finish button build their name labels from it.
     */
    private Map<String, String> nameMaps = new HashMap<>();
    /**
     * recentPojo is the full recent-conversation list. It is restored into recentAdapter when the
     * search text is cleared.
     */
    private List<PersonPojo> recentPojo;
    private Dialog waitDialog;
    /**
     * mHandler is created in onCreate on the main thread. All four timeout Runnables are posted to
     * it, so they run on the UI thread and can show dialogs.
     */
    private Handler mHandler;
    /**
     * timeOut fires 15 s after a CreateGroup send unless CreateGroupSuccessEvent or
     * CreateGroupFailedEvent removes it first. It then closes the spinner and offers a retry.
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            if (waitCreateDialog != null){
                waitCreateDialog.dismiss();
            }
            showloadfaileddialog();
        }
    };

    /**
     * requestmembertimeOut fires 15 s after request() unless GetGroupInfoSuccessEvent cancels it.
     * It offers a retry of the member query or leaves with RESULT_CANCELED.
     */
    private Runnable requestmembertimeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            showloadpersonfaileddialog();
        }
    };

    /**
     * addtimeOut fires 15 s after an add-member send unless AddGroupMumberSuccessEvent removes it.
     */
    private Runnable addtimeOut = new Runnable() {
        @Override
        public void run() {
            if (waitDialog != null){
                waitDialog.dismiss();
            }
            showaddloadfaileddialog();
        }
    };

    /**
     * deletetimeOut fires 15 s after a delete-member send unless DelGroupMumberSuccessEvent
     * removes it.
     */
    private Runnable deletetimeOut = new Runnable() {
        @Override
        public void run() {
            if (waitDialog != null){
                waitDialog.dismiss();
            }
            showdeleteloadfaileddialog();
        }
    };
    /**
     * uploading holds the Ion future of the current file-manager upload. A cancelled upload
     * reaches the callback as a CancellationException, which gets its own toast.
     */
    Future<String> uploading = null;
    /**
     * cmp is a Chinese-locale Collator, used as the tie-breaker in sort when two people share a
     * first letter.
     */
    private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
    /**
     * This click handler is for department rows, and each row carries its SimpleDepartItem as the
     * view tag.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View view) {
            final SimpleDepartItem simpleItem = (SimpleDepartItem) view.getTag();
            // In forward mode a department tap asks for confirmation and then forwards to the
            // department's pid as a one-to-one target: not a channel, with an empty group name.
            if ("forward".equals(model2)) {
                new TwDialogBuilder(EditBiaoQianActivity2.this)
                        .setTitle(R.string.attention)
                        .setMessage(getResources().getString(R.string.sfzf))
                        .setPositiveButton(R.string.forward,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!UtilsHelper.haveInternet()) {
                                            ToastUtil.showMessage(EditBiaoQianActivity2.this, R.string.network_not_available);
                                        } else {
                                            toForward(simpleItem.getPid(),
                                                    true, false, "");
                                        }
                                    }
                                }
                        ).setNegativeButton(R.string.cancel, null).create()
                        .show();
            } else {
                // Each toggle moves the adapter's counter in step with the item's flag, so
                // getCheckNum matches the number of checked items.
                if (simpleItem.isChecked()) {
                    simpleItem.setChecked(false);
                    simpeDepartListAdapter.reduceCheckNum();
                } else {
                    simpleItem.setChecked(true);
                    simpeDepartListAdapter.addCheckNum();
                }
                simpeDepartListAdapter.notifyDataSetChanged();

                // At zero checked the finish button hides, the prompt resets and the right button
                // offers select-all again. Otherwise the finish button shows, the prompt shows the
                // count and the right button offers deselect.
                if (simpeDepartListAdapter.getCheckNum() == 0){
                    finishButton.setVisibility(View.INVISIBLE);
                    hasText.setText(R.string.check_contacts);
                    rightBtn.setText(getResources().getString(R.string.sel_all));
                } else {
                    if (finishButton.getVisibility() != View.VISIBLE){
                        finishButton.setVisibility(View.VISIBLE);
                    }
                    hasText.setText(getString(R.string.has_check_contacts, simpeDepartListAdapter.getCheckNum()));
                    rightBtn.setText(getResources().getString(R.string.sel_noall));
                }
            }
        }
    };


    /**
     * Shown when the member query times out. OK calls request() again, which re-arms the timer.
     * Cancel returns RESULT_CANCELED and closes the screen.
     */
    private void showloadpersonfaileddialog() {
        new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(cn.com.quarelor.oa.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                request();

                            }
                        }
                )
                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }).create().show();
    }

    /**
     * Retry for a timed-out delete. It rebuilds the spinner and resends DelGroupMember with
     * whatever is checked now, so a selection changed between tries changes the request, then
     * re-arms deletetimeOut. Cancel closes the screen.
     */
    private void showdeleteloadfaileddialog() {
        new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(cn.com.quarelor.oa.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                waitDialog = new TwDialogBuilder(EditBiaoQianActivity2.this)
                                        .setTitle(R.string.notice)
                                        .setMessage(getResources().getString(R.string.uploading))
                                        .setRotate().create();
                                waitDialog.show();

                                Method.StrList persons = getIdList();

                                byte[] bodyMsg = SendRequest.DelGroupMember(MyApp
                                                .getInstance().getAccount().getUserid(),
                                        groupId, persons);

                                PushSDK.getInstance().sendData(getApplication(),
                                        bodyMsg);
                                // The timer starts after the send. A success event that arrives
                                // first removes a callback that is not posted yet, and the later
                                // timer then still fires.
                                mHandler.postDelayed(deletetimeOut, 15000);
                            }
                        }
                )
                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Retry for a timed-out add. It resends AddGroupMember2 for the current selection and re-arms
     * addtimeOut. Cancel closes the screen.
     */
    private void showaddloadfaileddialog() {
        new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(cn.com.quarelor.oa.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {

                                waitDialog = new TwDialogBuilder(EditBiaoQianActivity2.this)
                                        .setTitle(R.string.attention)
                                        .setMessage(getResources().getString(R.string.uploading))
                                        .setRotate().create();
                                waitDialog.show();

                                Method.StrList persons = getIdList();

                                byte[] bodyMsg = SendRequest.AddGroupMember2(MyApp
                                                .getInstance().getAccount().getUserid(),
                                        groupId, persons);

                                PushSDK.getInstance().sendData(getApplication(),
                                        bodyMsg);
                                mHandler.postDelayed(addtimeOut, 15000);
                            }
                        }
                )
                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();


    }


    /**
     * Retry for a timed-out group creation. It reuses the name still in inputView and resends
     * CreateGroup. Integer.parseInt on the account cid throws NumberFormatException if the cid is
     * not numeric.
     */
    private void showloadfaileddialog() {
        new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(cn.com.quarelor.oa.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0,
                                                int arg1) {
                                waitCreateDialog = new TwDialogBuilder(EditBiaoQianActivity2.this)
                                        .setTitle(R.string.attention)
                                        .setMessage(getResources().getString(R.string.uploading))
                                        .setRotate().create();
                                waitCreateDialog.show();

                                Method.StrList persons = getIdList();
                                // The creator's own id is appended so the new group includes them.
                                // For example, checked [a, b] becomes [a, b, self].
                                persons.add(MyApp.getInstance().getAccount().getUserid());

                                mHandler.postDelayed(timeOut, 15000);

                                byte[] groupBytes = SendRequest.CreateGroup(
                                        MyApp.getInstance().getAccount()
                                                .getUserid(), inputView.getText().toString(),
                                        persons, Integer.parseInt(MyApp
                                                .getInstance().getAccount().getCid()));

                                PushSDK.getInstance().sendData(getApplication(),
                                        groupBytes);
                            }
                        }
                )
                .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();

    }

    /**
     * The back key first cancels every pending timeout through backClick. The event still goes to
     * super, so the platform's own back handling runs as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removing the callbacks before finishing stops a timeout from opening a retry dialog over a
     * closing screen.
     */
    private void backClick(){
        mHandler.removeCallbacks(timeOut);
        mHandler.removeCallbacks(addtimeOut);
        mHandler.removeCallbacks(deletetimeOut);
        mHandler.removeCallbacks(requestmembertimeOut);
        finish();
    }
    /**
     * Forward mode returns no left bar item; onResume shows a cancel text button there instead.
     * Every other mode gets the back arrow.
     */
    @Override
    public BarItem getLeft() {
        if ("forward".equals(model2)) {
            return null;
        }
        BarItem item = new BarItem();
        item.drawable = cn.com.quarelor.word.R.drawable.back;
        return item;
    }

    /**
     * Runs on every resume, so the cancel button is made visible and wired again each time the
     * screen returns in forward mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ("forward".equals(model2)) {
            TextView cancelBtn = (TextView)findViewById(R.id.but_cancel);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(R.string.cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public String getBarTitle() {
        return getResources().getString(R.string.please_sel_person);
    }

    /**
     * Builds the select-all toggle for the title bar. Forward mode has none. The toggle's state is
     * read from the button's own label text rather than from a field.
     */
    @Override
    public BarItem getRight() {
        if ("forward".equals(model2)) {
            return null;
        }

        BarItem item = new BarItem();
        item.drawable = -1;
        item.title = getResources().getString(R.string.sel_all);
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    // If the label reads select-all, every row is checked and the label flips.
                    // Otherwise checkNotCheckedPerson runs, and the label resets to select-all
                    // only when the checked count then reaches zero.
                    if (getResources().getString(R.string.sel_all).equals(rightBtn.getText().toString())){
                        adapter.checkAllPerson();
                        rightBtn.setText(getResources().getString(R.string.sel_noall));
                    } else {
                        adapter.checkNotCheckedPerson();
                        if (adapter.getCheckNum() == 0){
                            rightBtn.setText(getResources().getString(R.string.sel_all));
                        }
                    }

                    // The finish button is visible exactly when at least one row is checked, and
                    // the prompt always shows the current count.
                    if (adapter.getCheckNum() == 0) {
                        finishButton.setVisibility(View.INVISIBLE);
                    } else {
                        finishButton.setVisibility(View.VISIBLE);
                    }
                    hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
                }
            }
        };

        return item;
    }


    /**
     * Sorts in place, first by the first-letter field and then by the Chinese collator on full
     * names. For example, "B..." sorts after "A...", and two "Z" names fall back to cmp. Every row
     * needs a non-null first letter.
     */
    public void sort(List<PersonPojo> items) {
        Comparator<PersonPojo> personComparator = new Comparator<PersonPojo>() {
            @Override
            public int compare(PersonPojo lhs, PersonPojo rhs) {
                int flag = lhs.getFirstLatter().compareTo(rhs.getFirstLatter());
                if (flag == 0) {
                    flag = cmp.compare(lhs.getName(), rhs.getName());
                }
                return flag;
            }
        };
        Collections.sort(items, personComparator);
    }

    /**
     * Queries people on a background thread through ExpandAsyncTask. Filtering, spelling and
     * sorting happen in doInBackground, and the adapter is built in onPostExecute on the UI
     * thread.
     */
    private void loadPerson() {

        ExpandAsyncTask<Object, Void, List<PersonPojo>> queryTask = new ExpandAsyncTask<Object, Void, List<PersonPojo>>() {

            @Override
            protected List<PersonPojo> doInBackground(Object... params) {

                List<PersonPojo> persons;
                if (check) {
                    // Selects everyone in the account's cid and vid except the user. The nick_name
                    // order from the query is replaced by the letter sort further down.
                    persons = new Select().from(PersonPojo.class).where("pid!=? and cid=? and vid=?", MyApp.getInstance()
                            .getAccount().getUserid(), MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).orderBy("nick_name")
                            .execute();
                    // "delete" and "atperson" keep only current members. The loop runs backwards
                    // so each remove leaves the indexes still to visit unchanged; with 3 rows,
                    // removing index 2 leaves indexes 1 and 0 valid.
                    if ("delete".equals(model2) || "atperson".equals(model2)) {
                        for (int i = persons.size() - 1; i >= 0; i--) {
                            PersonPojo pojo = persons.get(i);
                            if (idsMap.containsKey(pojo.getPid())) {
                                pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
                                pojo.setFirstLatter(pojo.getAllLatter().substring(0,1).toUpperCase());
                                nameMaps.put(pojo.getPid(), pojo.getName());
                            } else {
                                persons.remove(i);
                            }
                        }
                    } else {
                        // Other checked modes drop people already in idsMap, so an add cannot pick
                        // an existing member. nameMaps is filled for every row, dropped ones
                        // included, because the put sits outside the if/else.
                        for (int i = persons.size() - 1; i >= 0; i--) {
                            PersonPojo pojo = persons.get(i);
                            if (idsMap.containsKey(pojo.getPid())) {
                                persons.remove(i);
                            } else {
                                pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
                                pojo.setFirstLatter(pojo.getAllLatter().substring(0,1).toUpperCase());
                            }
                            nameMaps.put(pojo.getPid(), pojo.getName());
                        }
                    }
                    sort(persons);
                    // The filtered, sorted list becomes sourcePojo, the list the selection helpers
                    // and searchCheckPerson read.
                    sourcePojo = persons;
                } else {
                    // The unchecked branch runs the same query but sets only the first letter, not
                    // the full spelling, and does not assign sourcePojo.
                    persons = new Select().from(PersonPojo.class).where("(pid!=?) and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(),
                            MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
                            .orderBy("nick_name")
                            .execute();
                    for (PersonPojo pojo : persons) {
                        pojo.setFirstLatter(UtilsHelper.getFullSpell(pojo.getName()).substring(0,1).toUpperCase());
                    }
                    sort(persons);
                    // Forward mode puts the user's channels in front of the people. Each is
                    // inserted at index 0, so cname order A, B, C ends up as C, B, A ahead of the
                    // people.
                    if ("forward".equals(model2)) {
                        List<ChannelPojo> channles = new Select().from(ChannelPojo.class).where("mid=?",
                                MyApp.getInstance().getAccount().getUserid()).orderBy("cname").execute();
                        for (ChannelPojo channel : channles) {
                            PersonPojo personPojo = new PersonPojo();
                            personPojo.setFirstLatter(getResources().getString(R.string.group_single));
                            personPojo.setAllLatter(UtilsHelper.getFullSpell(channel.getChannelName()));
                            personPojo.setName(channel.getChannelName());
                            personPojo.setPid(channel.getChannelId());
                            personPojo.setChannel(true);
                            personPojo.setIcon(channel.getIcon());
                            persons.add(0, personPojo);
                        }
                    }

                }
                return persons;
            }

            @Override
            protected void onPostExecute(List<PersonPojo> result) {
                // The adapter rows come from the pids in ids, not from the query result. Each pid
                // is looked up on the UI thread and missing rows are skipped. For "12,34" with 34
                // absent, one row appears; when ids is null, the list is empty.
                findViewById(cn.com.quarelor.oa.R.id.rela_search).setVisibility(View.GONE);
                List<PersonPojo> resultNew = new ArrayList<PersonPojo>();
                String[] pids = ids == null ? new String[0] : ids.split(",");
                for(int i = 0;i < pids.length;i++){
                    PersonPojo row = new Select().from(PersonPojo.class).where("pid=?",pids[i]).executeSingle();
                    if (row != null) {
                        row.setFirstLatter(UtilsHelper.getFullSpell(row.getName()).substring(0,1).toUpperCase());
                        resultNew.add(row);
                    }
                }
                // A fresh adapter replaces any earlier one, carrying the current check flag so it
                // knows whether rows are checkable.
                adapter = new MyForwardAdapter2(EditBiaoQianActivity2.this, check);
                adapter.addAll(resultNew);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        };
        queryTask.executeExpand();
    }

    /**
     * inputView is the group-name field. onCreate gives it a placeholder EditText in the picker
     * branch, and modifyNameDialog swaps in the dialog's own edit view.
     */
    private EditText inputView;

    /**
     * Builds a name dialog whose edit view becomes inputView, so the positive listener reads the
     * typed text from there. Cancel only hides the keyboard, and the caller shows the dialog.
     */
    public Dialog modifyNameDialog(Context context, String title, String name, DialogInterface.OnClickListener listener) {

        TwDialogBuilder builder = new TwDialogBuilder(context)
                .setTitle(title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
                    }
                })
                .setPositiveButton(R.string.create, listener);
        inputView = builder.setEditView("");
        // Puts the cursor after any preset text; with the empty preset it sits at 0.
        inputView.setSelection(inputView.getText().length());

        return builder.create();
    }

    /**
     * Unregistering from EventBus stops group events from reaching a destroyed activity. Removing
     * the four callbacks stops late timeouts from opening dialogs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timeOut != null || addtimeOut != null || deletetimeOut != null || requestmembertimeOut != null){
            mHandler.removeCallbacks(timeOut);
            mHandler.removeCallbacks(addtimeOut);
            mHandler.removeCallbacks(deletetimeOut);
            mHandler.removeCallbacks(requestmembertimeOut);
        }
    }

    /**
     * Clears the IM caches and opens login, passing the shared path on as imgPath. API 16 and
     * later use finishAffinity to close this task's activities; older versions set NEW_TASK and
     * CLEAR_TASK on the intent and finish only this one.
     */
    private void goToLogin(){
        IMCache.getInstance().clearPersons();
        IMCache.getInstance().clearContactsCache();
        IMCache.getInstance().clearAll();
        Intent intent2 = new Intent(getApplicationContext(), LoginActivity.class);
        if (Build.VERSION.SDK_INT >= 16) {
            finishAffinity(); // 清除进程所有activity
        } else {
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
        }
        intent2.putExtra("imgPath", imagePath);
        startActivity(intent2);
    }

    /**
     * Returns checked pids as Integers, in sourcePojo order, for the "pick" result. A non-numeric
     * pid throws NumberFormatException.
     */
    private ArrayList<Integer> findCheckedPersons() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (PersonPojo person : sourcePojo) {
            if (person.isChecked()) {
                list.add(Integer.parseInt(person.getPid()));
            }
        }
        return list;
    }

    /**
     * Walks sourcePojo with the same test as getPersonsList, so the names line up index for index
     * with the pids returned for "atperson".
     */
    private ArrayList<String> findCheckPersonsName() {
        ArrayList<String> names = new ArrayList<String>();
        for (PersonPojo pojo : sourcePojo) {
            if (pojo.isChecked()) {
                names.add(pojo.getName());
            }
        }
        return names;
    }

    /**
     * Same checked filter, but returns the row objects themselves.
     */
    private ArrayList<PersonPojo> findCheckedPersonsObj() {
        ArrayList<PersonPojo> persons = new ArrayList<PersonPojo>();
        for (PersonPojo person : sourcePojo) {
            if (person.isChecked()) {
                persons.add(person);
            }
        }
        return persons;
    }

    /**
     * Asks the server for the target conversation's member list. The spinner goes through
     * runOnUiThread so this can be called from any thread, the timer is posted, and the send runs
     * on the app executor off the UI thread. The answer arrives as GetGroupInfoSuccessEvent.
     */
    public void request(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EditBiaoQianActivity2.this.showProgressDialog(R.string.geting_groupmember_tip);

            }
        });
        mHandler.postDelayed(requestmembertimeOut, 15000);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                byte[] msgBytes = SendRequest.UserGetGroupMemberInfo2(MyApp
                        .getInstance().getAccount().getUserid(), target.getPid());

                PushSDK.getInstance().sendData(EditBiaoQianActivity2.this, msgBytes);
            }
        });
    }

    /**
     * Steps run in a fixed order. The share and login checks can finish early, model2 must be set
     * before any branch tests it, and the network check gates everything after it, so without a
     * connection no list, button or search field is wired.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering first makes sure events raised by the request() call further down are not
        // missed.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_editbiaoqian_list);
        sendBtn = (TextView) findViewById(R.id.sendBtn);
        nameText = (EditText)findViewById(R.id.nameText);
        bjcyText = (EditText)findViewById(R.id.bjcyText);
        linearContent = (LinearLayout) findViewById(R.id.linearContent);
        // Loads the stored row by cid. With no match, ids and names stay null and the name field
        // stays empty.
        id = this.getIntent().getStringExtra("id");
        model = new Select().from(WorkGroupBiaoQianPojo.class).where("cid = ?",id).executeSingle();
        if (model != null){
            ids = model.getPids();
            names = model.getPnames();
            nameText.setText(model.getName());
        }
        backBtn = (TextView)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String name = nameText.getText().toString().trim();
                if (TextUtils.isEmpty(name)){
                    ToastUtil.showMessage(EditBiaoQianActivity2.this, "请输入标签名称");
                }else{
                    // Rejects a name that another of the user's rows already uses. The existing
                    // row is accepted when its name equals the "modelname" extra: editing "A" and
                    // keeping "A" finds itself and passes, while renaming to an existing "B" shows
                    // the duplicate toast.
                    WorkGroupBiaoQianPojo mp = new Select().from(WorkGroupBiaoQianPojo.class).where("name = ? and pid = ?",name,MyApp.getInstance().getAccount().getUserid()).executeSingle();
                    if (mp != null && !mp.getName().equals(getIntent().getStringExtra("modelname"))){
                        ToastUtil.showMessage(EditBiaoQianActivity2.this, "标签名称已存在");
                        return;
                    }else{
                        // An empty member list deletes the stored row; otherwise pids, names and
                        // the trimmed name are saved on it. Result 9988 is returned either way.
                        if (ids == null || ids.length() < 1) {
                            if (model != null) {
                                model.delete();
                            }
                        } else if (model != null) {
                            model.setPids(ids);
                            model.setPnames(names);
                            model.setName(name);
                            model.save();
                        }
                        Intent intent = new Intent();
                        setResult(9988, intent);
                        finish();
                    }

                }
            }
        });
        bjcyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditBiaoQianActivity2.this, TxskSelPeopleActivity.class);
                // Passes the current pids as "mmids" in "notice" mode. The picker's reply with
                // result code 9996 is handled in onActivityResult, which refreshes ids, names and
                // the list.
                intent.putExtra("mmids", ids);
                intent.putExtra("model", "notice");
                startActivityForResult(intent, 9998);
            }
        });
        linearImg = (LinearLayout)findViewById(R.id.linearImg);
        Intent intent = getIntent();
        // mHandler must exist before request() below posts a timeout to it.
        mHandler = new Handler();

        target = (TalkerRow) this.getIntent().getSerializableExtra("user");
        // A file shared in through ACTION_SEND or ACTION_VIEW is turned into a local path that
        // drives the rest of the screen.
        if (intent != null && intent.getAction() != null && ( intent.getAction().equals(Intent.ACTION_SEND) || intent.getAction().equals(Intent.ACTION_VIEW))) {

            Bundle extras = intent.getExtras();
            if (extras != null) {
                Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null) {
                    if (uri.toString().startsWith("content://")) {
                        imagePath = DateUtil.getPath(this, uri);
                    } else {
                        imagePath = uri.toString().replaceFirst("file:///", "");
                    }
                }
            }
            // Falls back to the intent's data URI, stripped the same way, when EXTRA_STREAM gave
            // nothing.
            if (TextUtils.isEmpty(imagePath)) {
                if (intent.getData() != null) {
                    imagePath = intent.getData().toString().replaceFirst("file:///", "");
                }
            }

            // A share with no usable path closes the screen immediately, and the return skips the
            // rest of onCreate.
            if (TextUtils.isEmpty(imagePath)) {
                Toast.makeText(this, getResources().getString(R.string.wzdgzywj), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // An explicit "imgPath" extra takes precedence over a path found in the share intent.
        if (!TextUtils.isEmpty(intent.getStringExtra("imgPath"))) {
            imagePath = intent.getStringExtra("imgPath");
        }
        if (!TextUtils.isEmpty(imagePath)) {
            SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
            if (MyApp.getInstance().isLoginOut()) {
                // After a kick, the stored login keys are removed and the flag cleared with a
                // synchronous commit. A dialog that cannot be dismissed then leads to goToLogin,
                // and the return leaves the screen unbuilt behind it.
                if (loginshare.getBoolean("isKick", false)) {
                    SharedPreferences.Editor edit = loginshare.edit();
                    edit.remove("uid");
                    edit.remove("urealname");
                    edit.remove("csid");
                    edit.remove("version_id");
                    edit.putBoolean("isKick", false);
                    edit.commit();
                    MyApp.getInstance().setLoginOut(true);
                    new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(R.string.kicked)
                            .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goToLogin();
                                }
                            })
                            .setCancelable(false) // 无法点击其他地方关闭或者后退按键关闭
                            .create().show();
                    return;
                }
                // Logged out without a kick, the share is handed to login with its path and this
                // screen closes with a slide animation.
                Intent intent2 = new Intent(this, LoginActivity.class);
                intent2.putExtra("imgPath", imagePath);
                startActivity(intent2);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                return;
            } else {

                if (TextUtils.isEmpty(getIntent().getStringExtra("imgPath"))) {
                    Log.e("zhangsan", "1111");
                }
            }

        }

        // Any shared file forces forward mode; otherwise the caller's "model" extra decides.
        if (!TextUtils.isEmpty(imagePath)) {
            model2 = "forward";
        } else {
            model2 = getIntent().getStringExtra("model");
        }

        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(this, R.string.network_not_available);//重要提示（网络不可用,请稍后再试）
            finish();
        } else {
            // This local array shadows the ids field, which holds the comma-separated label pids.
            // Here the caller passes current group members, which fill idsMap, and a non-empty
            // "pid" switches the finish button to adding members.
            String[] ids = getIntent().getStringArrayExtra("ids");
            if (ids != null) {
                groupId = getIntent().getStringExtra("pid");
                if (!TextUtils.isEmpty(groupId)) {
                    isAddModel = true;
                }

                for (int i = 0; i < ids.length; i++) {
                    idsMap.put(ids[i], true);
                }

            } else if ("atperson".equals(model2) && ids == null) {
                request();
            }
            // The 30 s timeout applies to the group-file HTTP posts made by toForward and
            // FileManagerLoad.
            httpClient = new AsyncHttpClient();
            httpClient.setTimeout(30000);
            listSideBar = ((ListSideBar) findViewById(R.id.fast_scroller));
            listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
            fastPosition = (TextView) findViewById(R.id.fast_position);
            listView = (ListView) findViewById(android.R.id.list);
            listView.setOnItemClickListener(this);
            check = getIntent().getBooleanExtra("checked", true);
            isMultiForward = getIntent().getBooleanExtra("multiforward", false);
            mergeForward = getIntent().getBooleanExtra("mergeforward", false);
            mergedsender = getIntent().getStringExtra("messagessender");
            mergedtalker = getIntent().getStringExtra("messagestalker");
            mergedtype = getIntent().getIntExtra("messagechattype", 0);
            mergedtitle = getIntent().getStringExtra("messagetitle");
            hasText = (TextView) findViewById(R.id.text_info);
            rightBtn = (Button)findViewById(cn.com.quarelor.word.R.id.btn_right);
            // Hidden until showByPinyin reveals it in check mode.
            rightBtn.setVisibility(View.GONE);

            // Forward mode reads what to send. Batch mode takes a list, merge mode a list plus its
            // ids, and single mode one message, which is converted through notice2Simple when it
            // is a NoticeMsg.
            if ("forward".equals(model2)) {
                if (isMultiForward) {
                    msgItems = (ArrayList<SimpleMsgItem>) getIntent().getSerializableExtra("messages");
                } else{
                    if (mergeForward) {
                        mergeMsgIds = (ArrayList<String>) getIntent().getSerializableExtra("messagesid");
                        msgItems = (ArrayList<SimpleMsgItem>) getIntent().getSerializableExtra("messages");
                    } else {
                        Serializable msg = getIntent().getSerializableExtra("msg");
                        if (msg != null) {
                            if (msg instanceof SimpleMsgItem) {
                                msgItem = (SimpleMsgItem) msg;
                            } else {
                                msgItem = notice2Simple((NoticeMsg) msg);
                            }
                        }
                    }
                }
                findViewById(R.id.frame).setVisibility(View.GONE);
                finishButton = (Button) findViewById(R.id.btn_1);
                finishButton.setVisibility(View.INVISIBLE);

            }else if("notice".equals(model2)){    //发布公告，返回选中联系人
                // Notice mode hides search and keeps the caller's message. The finish button below
                // returns the selection as a NoticeList.
                findViewById(cn.com.quarelor.oa.R.id.rela_search).setVisibility(View.GONE);
                msgItem = (SimpleMsgItem) getIntent().getSerializableExtra("msg");
                finishButton = (Button) findViewById(R.id.btn_1);
                finishButton.setVisibility(View.INVISIBLE);
                finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns the checked pids as a JSON array string in a NoticeList, plus a
                        // label: the first four names comma-joined, with "..." added when there
                        // are more than four targets. Five targets give "A,B,C,D...". Result code
                        // 9996 with hasBq false.
                        Method.StrList targets = getIdList();
                        NoticeList noticeList = new NoticeList();
                        mintent = new Intent();
                        String names = "";
                        JSONArray jsonArray = new JSONArray();
                        try {
                            for (int i = 0; i < targets.size(); i++) {
                                jsonArray.put(i, targets.get(i));
                                if (i < 4) {
                                    if (names.length() == 0) {
                                        names = nameMaps.get(targets.get(i));
                                    } else {
                                        names = names + "," + nameMaps.get(targets.get(i));
                                    }
                                }
                            }

                            if (targets.size() > 4) {
                                names = names + "...";
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }

                        noticeList.setTids(jsonArray.toString());
                        noticeList.setPid(MyApp.getInstance().getAccount()
                                .getUserid());
                        noticeList.setPersonNames(names);

                        mintent.putExtra("tid", noticeList);
                        mintent.putExtra("hasBq", false);
                        EditBiaoQianActivity2.this.setResult(9996, mintent);
                        finish();


                    }
                });




            } else {

                findViewById(cn.com.quarelor.oa.R.id.rela_search).setVisibility(View.GONE);

                // Because this branch gives inputView a value, the group-created handler's
                // inputView check passes here. In forward and notice modes inputView stays null.
                inputView = new EditText(this);
                finishButton = (Button) findViewById(R.id.btn_1);
                finishButton.setVisibility(View.INVISIBLE);
                finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The finish button dispatches in this order: delete, pick, atperson, add
                        // members when a group pid is known, createGroup, and finally a plain pid
                        // list. A group pid therefore turns createGroup into an add.
                        if ("delete".equals(model2)) {

                            new TwDialogBuilder(EditBiaoQianActivity2.this)
                                    .setTitle(R.string.attention)
                                    .setMessage(getResources().getString(R.string.delete_confirm))
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(cn.com.quarelor.oa.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    deleteMumbers();
                                                }
                                            }).create().show();

                        } else if ("pick".equals(model2)) {
                            // "pick" returns checked pids as an Integer list with result code 1.
                            ArrayList<Integer> persons = findCheckedPersons();
                            Intent intnet = new Intent();
                            intnet.putIntegerArrayListExtra("ids", persons);
                            setResult(1, intnet);
                            finish();
                        } else if ("atperson".equals(model2)) {
                            // "atperson" returns parallel pid and name lists with result code 1.
                            ArrayList<String> personsid = getPersonsList();
                            ArrayList<String> names = findCheckPersonsName();
                            Intent intnet = new Intent();
                            intnet.putStringArrayListExtra("personids", personsid);
                            intnet.putStringArrayListExtra("names", names);
                            setResult(1, intnet);
                            finish();
                        } else if (isAddModel) {
                            addMembers();
                        } else if ("createGroup".equals(model2)) {
                            modifyNameDialog(EditBiaoQianActivity2.this, getResources().getString(R.string.enter_group_name), "",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A name that is empty after trimming is rejected. The
                                            // length limit is tested on the untrimmed text, so "
                                            // abcdefghij" (11 characters with the leading space)
                                            // is refused.
                                            if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                                                Toast.makeText(EditBiaoQianActivity2.this,
                                                        getResources().getString(R.string.enter_group_single_name), Toast.LENGTH_SHORT).show();
                                            } else if (inputView.getText().toString().length() > 10) {
                                                Toast.makeText(EditBiaoQianActivity2.this,
                                                        getResources().getString(R.string.groupname_maxlen), Toast.LENGTH_SHORT).show();
                                            } else if (!UtilsHelper.haveInternet()) {
                                                ToastUtil.showMessage(EditBiaoQianActivity2.this, R.string.network_not_available);//重要提示（网络不可用,请稍后再试）
                                            } else {
                                                waitCreateDialog = new TwDialogBuilder(EditBiaoQianActivity2.this).setTitle(R.string.attention)
                                                        .setMessage(getResources().getString(R.string.uploading))
                                                        .setRotate().create();
                                                waitCreateDialog.show();

                                                Method.StrList persons = getIdList();
                                                // The creator is added to the member list, and the
                                                // timer starts before the send.
                                                persons.add(MyApp.getInstance().getAccount().getUserid());

                                                mHandler.postDelayed(timeOut, 15000);

                                                byte[] groupBytes = SendRequest.CreateGroup(
                                                        MyApp.getInstance().getAccount()
                                                                .getUserid(), inputView.getText().toString(),
                                                        persons, Integer.parseInt(MyApp
                                                                .getInstance().getAccount().getCid()));

                                                PushSDK.getInstance().sendData(getApplication(),
                                                        groupBytes);
                                            }
                                        }
                                    }).show();


                        } else {

                            // Any other mode returns the checked pids as strings with result code
                            // 1.
                            Intent intent = new Intent();
                            ArrayList<String> persons = getPersonsList();
                            intent.putStringArrayListExtra("ids", persons);
                            setResult(1, intent);
                            finish();
                        }
                    }
                });
            }

            if (!"forward".equals(model2)) { // 如果是转发，隐藏人员列表，显示聊天详情，否则进行单击转发点击查询
                // The search bar appears only in multi-select mode, where sourcePojo exists to
                // search.
                if(check){
                    findViewById(cn.com.quarelor.oa.R.id.rela_search).setVisibility(View.VISIBLE);
                }
                loadPerson();
            } else {
                // Forward mode swaps the person list for the recent-conversation pager.
                findViewById(R.id.main).setVisibility(View.GONE);
                ListView lv = (ListView) findViewById(R.id.listview);
                findViewById(cn.com.quarelor.oa.R.id.pager).setVisibility(View.VISIBLE);
                // Opens the multi-select contact chooser with request code 0xBDF. Its reply
                // reaches the last branch of onActivityResult, which handles every result code
                // other than cancel, 9996 and 9988.
                findViewById(com.dalong.recordlib.R.id.button3).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(EditBiaoQianActivity2.this,
                                ChoosePersonActivity.class);
                        intent.putExtra("checked", true);
                        startActivityForResult(intent, 0xBDF);
                    }
                });
                // Loads sourcePojo synchronously on the UI thread so the forward search has rows
                // to filter.
                initPerson();
                // Recent conversations for the user, with any entry for the user's own pid removed
                // by the backwards loop below.
                List<PersonPojo> rows = ConversationPojo
                        .queryLastChatMsg(String.valueOf(MyApp.getInstance()
                                .getAccount().getUserid()));
                // 添加“我的设备”最近联系人
                for (int i = rows.size() - 1; i >= 0; i--) {
                    if (rows.get(i).getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                        rows.remove(i);
                    }
                }
                // A "my device" row carries the user's own pid. Forwarding to it goes through the
                // device-message path to the PC terminal.
                PersonPojo MydevicepersonPojo = new PersonPojo();
                MydevicepersonPojo.setFirstLatter(getResources().getString(R.string.mydevice));
                MydevicepersonPojo.setAllLatter(UtilsHelper.getFullSpell(getResources().getString(R.string.mycomputer)));
                MydevicepersonPojo.setName(getResources().getString(R.string.mycomputer));
                MydevicepersonPojo.setChannel(false);
                MydevicepersonPojo.setOnlineFlag(true);
                MydevicepersonPojo.setPid(MyApp.getInstance().getAccount().getUserid());
                rows.add(0, MydevicepersonPojo);
                recentPojo = rows;
                recentAdapter = new RecentAdapter(this);
                recentAdapter.addAll(rows);
                lv.setAdapter(recentAdapter);
                // With a shared file, a tap goes straight to the send-file confirmation. Otherwise
                // a confirmation built by getMessageContent appears first.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        final PersonPojo pojo = (PersonPojo) parent.getItemAtPosition(position);
                        if(!TextUtils.isEmpty(imagePath)){
                            toForward(pojo.getPid(),true,pojo.isChannel(),pojo.getName());
                        }else{  //“转发给”

                            new TwDialogBuilder(EditBiaoQianActivity2.this)
                                    .setTitle(getResources().getString(R.string.forward))
                                    .setMessage(getMessageContent(pojo))
                                    .setPositiveButton(R.string.forward,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // Batch mode sorts by id and forwards each message
                                                    // in turn by pointing msgItem at it. toSend's finish
                                                    // only marks the activity for closing, so the loop
                                                    // runs through every item.
                                                    if (isMultiForward) {
                                                        if (msgItems != null
                                                                && msgItems.size() > 0) {
                                                            Collections.sort(msgItems, new SortByTime());
                                                            for (int i = 0; i < msgItems.size(); i++) {
                                                                msgItem = msgItems.get(i);
                                                                toForward(
                                                                        pojo.getPid(),
                                                                        true,
                                                                        pojo.isChannel(),
                                                                        pojo.getName());
                                                            }
                                                            if (isMultiForward) {
                                                                Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.forward_success), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }

                                                    }else{
                                                        // Merge mode packs all chosen messages into one
                                                        // type-11 message whose body is a title, "||",
                                                        // mergedtype, "||", then the ";"-joined ids.
                                                        if (mergeForward) {
                                                            if (msgItems != null
                                                                    && msgItems.size() > 0) {
                                                                //要转发的消息按时间排序
                                                                Collections.sort(msgItems, new SortByTime());
                                                                String msgcontent = null;
                                                                String msgids = null;
                                                                if (mergedtype == 0) {
                                                                    if (msgItems != null && msgItems.size() > 0) {
                                                                        String name0 = "";
                                                                        String name1 = "";
                                                                        if (IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSpeckId())) {
                                                                            name0 = IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSpeckId()).getName();
                                                                        }
                                                                        if (IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSendTo())) {
                                                                            name1 = IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSendTo()).getName();
                                                                        }
                                                                        // For mergedtype 0 the title is the first message's
                                                                        // speaker name, the "and" string, the recipient name
                                                                        // and the chat-history string. Names not found in
                                                                        // the cache are left empty.
                                                                        msgcontent = name0 + getResources().getString(R.string.and) + name1 + getResources().getString(R.string.chat_history) + "||" + mergedtype + "||";
                                                                    }
                                                                } else {
                                                                    if (mergedtitle != null) {
                                                                        msgcontent = "[" + mergedtitle + "]" + getResources().getString(R.string.chat_history) + "||" + mergedtype + "||";
                                                                    } else {
                                                                        msgcontent = "[" + getResources().getString(R.string.unknown) + "]" + getResources().getString(R.string.chat_history) + "||" + mergedtype + "||";
                                                                    }
                                                                }
                                                                //获取所有被转发消息的msgid
                                                                if (mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                                                    for (int i = 0; i < mergeMsgIds.size(); i++) {
                                                                        if (i == 0) {
                                                                            msgids = mergeMsgIds.get(0).toString();
                                                                        } else {
                                                                            msgids = msgids + ";" + mergeMsgIds.get(i).toString();
                                                                        }
                                                                    }
                                                                }

                                                                msgcontent = msgcontent + msgids;
                                                                //创建一个合并转发的消息体
                                                                MergeMsgItem mergeMsgItem = new MergeMsgItem();
                                                                mergeMsgItem.setType(11);
                                                                mergeMsgItem.setMsg(msgcontent);
                                                                msgItem = mergeMsgItem;
                                                                toForward(pojo.getPid(), true, pojo.isChannel(), pojo.getName());
                                                                if (isMultiForward) {
                                                                    Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.forward_success), Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }else {
                                                            toForward(pojo.getPid(), true, pojo.isChannel(), pojo.getName());
                                                        }
                                                    }
                                                }
                                            }
                                    ).setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        // Cancelling the confirmation closes the whole screen, not
                                        // just the dialog.
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            finish();
                                        }
                                    }).create().show();
                        }
                    }
                });
            }

            // The text watcher filters the visible list after each edit; clearing the text
            // restores the full list.
            searchText = (EditText)findViewById(cn.com.quarelor.oa.R.id.cit_search);
            searchText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Forward mode filters the sourcePojo rows loaded by initPerson into
                    // recentAdapter; empty text puts recentPojo back.
                    if ("forward".equals(model2)) {
                        if (!TextUtils.isEmpty(searchText.getText())) {
                            searchPerson(searchText.getText().toString());
                            iv_clear.setVisibility(View.VISIBLE);
                        } else {
                            iv_clear.setVisibility(View.GONE);
                            recentAdapter.addAll(recentPojo);
                            recentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Outside forward mode, search only acts in check mode. The sourcePojo
                        // null test covers edits made before loadPerson finishes.
                        if (check) {
                            if (!TextUtils.isEmpty(searchText.getText())) {
                                if (sourcePojo != null)
                                    searchCheckPerson(searchText.getText().toString());
                                iv_clear.setVisibility(View.VISIBLE);
                            } else {
                                iv_clear.setVisibility(View.GONE);
                                if (sourcePojo != null) {
                                    adapter.addAll(sourcePojo);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                }
            });

            // iv_clear is assigned after the watcher is attached, which works because the watcher
            // reads it only on later edits.
            iv_clear = (ImageView)findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
            iv_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires the watcher, which restores the full list. Hiding
                    // the keyboard fails harmlessly when no view has focus, because the exception
                    // is swallowed.
                    searchText.setText("");
                    try{
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                }
            });
            iv_clear.setVisibility(View.GONE);
        }

    }

    /**
     * Filters sourcePojo on a background thread. A row matches if its name contains the query,
     * case-sensitively, or its full spelling starts with the query, ignoring case. For a row named
     * 张三 spelled "zhangsan", "Zh" matches through the spelling.
     */
    private void searchPerson(final String name){

        ExpandAsyncTask<Object, Void, List> queryTask = new  ExpandAsyncTask<Object, Void, List>(){

            @Override
            protected List<PersonPojo> doInBackground(Object... params) {

                List<PersonPojo> persons = new ArrayList<PersonPojo>();

                for (PersonPojo pojo : sourcePojo){
                    if (pojo.getName().contains(name)) {
                        persons.add(pojo);
                    }else if(pojo.getAllLatter().toLowerCase().startsWith(name.toLowerCase())){
                        persons.add(pojo);
                    }
                }

                return persons;
            }

            @Override
            protected void onPostExecute(List result) {
                recentAdapter.addAll(result);
                recentAdapter.notifyDataSetChanged();
            }
        };
        queryTask.executeExpand();
    }

    /**
     * Same matching rule, fed into the checkable adapter. It relies on the full spelling that
     * loadPerson's checked branch sets.
     */
    private void searchCheckPerson(final String name){

        ExpandAsyncTask<Object,Void,List> queryTask = new ExpandAsyncTask<Object, Void, List>(){

            @Override
            protected List<PersonPojo> doInBackground(Object... params) {

                List<PersonPojo> persons = new ArrayList<PersonPojo>();

                for (PersonPojo pojo : sourcePojo){
                    if (pojo.getName().contains(name)) {
                        persons.add(pojo);
                    }else if(pojo.getAllLatter().toLowerCase().startsWith(name.toLowerCase())){
                        persons.add(pojo);
                    }
                }

                return persons;
            }

            @Override
            protected void onPostExecute(List result) {
                adapter.addAll(result);
                adapter.notifyDataSetChanged();
            }
        };
        queryTask.executeExpand();
    }

    /**
     * Runs the query on the calling thread and sets each row's full spelling for search. It does
     * not set first letters or checked state.
     */
    private void initPerson() {

        sourcePojo = new Select().from(PersonPojo.class).where("(pid!=?) and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(),
                MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
                .orderBy("nick_name")
                .execute();
        for (PersonPojo pojo : sourcePojo){
            pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
        }
    }



    /**
     * Converts a notice message by type. 1 and 99 become images with the big image path, 2 becomes
     * audio, 5 video and 3 a file. Any other type becomes a RecordMsgItem without a file path.
     */
    private SimpleMsgItem notice2Simple(NoticeMsg noticeMsg) {
        SimpleMsgItem item;
        if (noticeMsg.getMsgType() == 1 || noticeMsg.getMsgType() == 99) {
            item = new ImageMsgItem();
            item.setMsg(noticeMsg.getContent());
            item.setTime(String.valueOf(noticeMsg.getCreateTime()));
            item.setType(noticeMsg.getMsgType());
            ((ImageMsgItem) item).setBigImg(noticeMsg.getFilePath());
        } else if (noticeMsg.getMsgType() == 2) {
            item = new RecordMsgItem();
            item.setMsg(noticeMsg.getContent());
            item.setTime(String.valueOf(noticeMsg.getCreateTime()));
            item.setType(noticeMsg.getMsgType());
            ((RecordMsgItem) item).setRecordFilePath(noticeMsg.getFilePath());
        } else if (noticeMsg.getMsgType() == 5) {
            item = new VideoMsgItem();
            item.setMsg(noticeMsg.getContent());
            item.setTime(String.valueOf(noticeMsg.getCreateTime()));
            item.setType(noticeMsg.getMsgType());
            ((VideoMsgItem) item).setVideoUrl(noticeMsg.getFilePath());
        } else if (noticeMsg.getMsgType() == 3) {
            item = new FileMsgItem();
            item.setMsg(noticeMsg.getContent());
            item.setTime(String.valueOf(noticeMsg.getCreateTime()));
            item.setType(noticeMsg.getMsgType());
            ((FileMsgItem) item).setFileUri(noticeMsg.getFilePath());
        } else {
            item = new RecordMsgItem();
            item.setMsg(noticeMsg.getContent());
            item.setTime(String.valueOf(noticeMsg.getCreateTime()));
            item.setType(noticeMsg.getMsgType());
        }
        return item;
    }


    /**
     * 确认发送分享进来的文件
     */
    private void showSendFileDialog(final boolean channel, final String pid) {
        // The prompt is confirm_send followed by the file name in 【】 and a question mark.
        String format = getResources().getString(R.string.confirm_send) + "【%s】?";
        // The name comes from the URL-decoded path, so "docs/a%20b.pdf" shows as "a b.pdf".
        File file = new File(URLDecoder.decode(imagePath));
        new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage(String.format(format, file.getName()))
                .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = "";
                        String icon = "";
                        TalkerRow row = new TalkerRow();
                        // A channel whose closed flag is 0 stops the send with a toast and closes
                        // the screen.
                        if (channel) {
                            ChannelPojo thisChannel = new Select().from(ChannelPojo.class).where("cid=?", pid).executeSingle();
                            if (thisChannel != null && thisChannel.getClosed() == 0) {
                                Toast.makeText(EditBiaoQianActivity2.this, "【" + thisChannel.getChannelName() + "】" + getResources().getString(R.string.closed), Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                            if (thisChannel != null) {
                                name = thisChannel.getChannelName();
                                icon = thisChannel.getIcon();
                            }
                        } else {
                            // People come from the in-memory cache; an uncached pid leaves name
                            // and icon empty.
                            PersonPojo pojo = IMCache.getInstance().getPersonsCache().get(pid);
                            if (pojo != null) {
                                name = pojo.getName();
                                icon = pojo.getIcon();
                                row.setUname(pojo.getUname());
                            }
                        }
                        row.setName(name);
                        row.setIcon(icon);
                        row.setPid(pid);
                        // Row type 1 marks a channel and 0 a person. The row and file path are
                        // handed off through EventBus, and the screen closes.
                        row.setRowType(channel ? 1 : 0);
                        EventBus.getDefault().post(new ActionUserEvent(row, imagePath));
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Builds the forward confirmation text. It returns null when a shared file is pending, and ""
     * when batch or merge mode has no messages.
     */
    private String getMessageContent(PersonPojo pojo) {
        String message = "";
        if (!TextUtils.isEmpty(imagePath)) {
            message = null;
        } else {
            if (isMultiForward) {
                if (msgItems != null && msgItems.size() > 0) {
                    // The user's own pid is shown as the "my computer" string rather than a name.
                    if (pojo.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                        message = String.format(getResources().getString(R.string.sfzf) + "【%d】" + getResources().getString(R.string.txxg) + " %s?", msgItems.size(),
                                getResources().getString(R.string.mycomputer));
                    } else {
                        message = String.format(getResources().getString(R.string.sfzf) + "【%d】" + getResources().getString(R.string.txxg) + " %s?", msgItems
                                .size(), pojo.getName());
                    }
                }
            } else{
                if (mergeForward) {
                    if (msgItems != null && msgItems.size() > 0) {
                        if (pojo.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                            message = String.format(getResources().getString(R.string.txxg) + "【" + getResources().getString(R.string.hbxx) + "】" + getResources().getString(R.string.to) + "%s?",
                                    getResources().getString(R.string.mycomputer));
                        } else {
                            message = String.format(getResources().getString(R.string.txxg) + "【" + getResources().getString(R.string.hbxx) + "】" + getResources().getString(R.string.to) + "%s?",
                                    pojo.getName());
                        }
                    }
                } else {
                    String lastMsg;
                    // The single-message preview depends on type. 0 and 8 show the text, 3 and 9
                    // the file name (the item must be a FileMsgItem), and 2, 4 and 5 fixed
                    // strings. Anything else shows the image string.
                    if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                        lastMsg = msgItem.getMsg();
                    } else if (msgItem.getType() == 2) {
                        lastMsg = getResources().getString(R.string.audio);
                    } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                        FileMsgItem sendMsg = (FileMsgItem) msgItem;
                        lastMsg = sendMsg.getFileName();
                    } else if (msgItem.getType() == 4) {
                        lastMsg = getResources().getString(R.string.mlocationinfo);
                    } else if (msgItem.getType() == 5) {
                        lastMsg = getResources().getString(R.string.mvideo);
                    } else {
                        lastMsg = getResources().getString(R.string.mimage);
                    }
                    if (pojo.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                        message = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】" + getResources().getString(R.string.to) + "%s?", lastMsg,
                                getResources().getString(R.string.mycomputer));
                    } else {
                        message = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】" + getResources().getString(R.string.to) + "%s?", lastMsg,
                                pojo.getName());
                    }
                }
            }
        }
        return message;
    }

    /**
     * Same preview without a target. It ends with the "to" string so onActivityResult can append a
     * group name or a list of person names.
     */
    private String getMessagenotarget() {
        String message = "";
        if (!TextUtils.isEmpty(imagePath)) {
            message = null;
        } else {
            if (isMultiForward) {
                if (msgItems != null && msgItems.size() > 0) {
                    message = String.format(getResources().getString(R.string.sfzf) + "%d" + getResources().getString(R.string.txxg), msgItems.size());
                }
            } else{
                if (mergeForward) {
                    if (msgItems != null && msgItems.size() > 0) {
                        message = getResources().getString(R.string.sfzf) + "【" + getResources().getString(R.string.hbxx) + "】" + getResources().getString(R.string.to);
                    }
                } else {
                    String lastMsg;
                    if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                        lastMsg = msgItem.getMsg();
                    } else if (msgItem.getType() == 2) {
                        lastMsg = getResources().getString(R.string.audio);
                    } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                        FileMsgItem sendMsg = (FileMsgItem) msgItem;
                        lastMsg = sendMsg.getFileName();
                    } else if (msgItem.getType() == 4) {
                        lastMsg = getResources().getString(R.string.mlocationinfo);
                    } else if (msgItem.getType() == 5) {
                        lastMsg = getResources().getString(R.string.mvideo);
                    } else {
                        lastMsg = getResources().getString(R.string.mimage);
                    }
                    message = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】" + getResources().getString(R.string.to), lastMsg);
                }
            }
        }
        return message;
    }

    /**
     * Forwards msgItem to one target. It stores a local MessagePojo, encodes the body by message
     * type, pushes it through the one-to-one, device or group path, updates the conversation list,
     * and closes the screen through toSend.
     */
    private void toForward(final String targetID, final boolean isForward,final  boolean ischannel,final String groupname) {
        Method.MessageType messageType = Method.MessageType.MessageType_Text;

        // A shared file goes through the send-file confirmation instead of a message forward.
        if (!TextUtils.isEmpty(imagePath)) {
            showSendFileDialog(ischannel,targetID);
        } else {
            //“转发给”
            final MessagePojo messagePojo = new MessagePojo();
            messagePojo.setIssend(1);
            // The local record is filled first and saved before any send, so it exists even if the
            // send later fails.
            messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
            messagePojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
            messagePojo.setMsgType(msgItem.getType());
            String sendBody = "";
            String lastMsg = "";

            // Types 0 and 8 go out as plain text and are stored as type 0.
            if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                messagePojo.setContent(msgItem.getMsg());
                sendBody = msgItem.getMsg();
                messageType = Method.MessageType.MessageType_Text;
                lastMsg = sendBody;
                messagePojo.setMsgType(0);
            } else if (msgItem.getType() == 2) {
                messageType = Method.MessageType.MessageType_Sound;
                RecordMsgItem sendMsg = (RecordMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath(sendMsg.getRecordFilePath());
                // Audio sends "path||text", cutting the text at the first "''". For example,
                // "15''" becomes "path||15".
                if (sendMsg.getMsg() != null && sendMsg.getMsg().contains("''")){
                    String msg = sendMsg.getMsg().substring(0, sendMsg.getMsg().indexOf("''"));
                    sendBody = sendMsg.getRecordFilePath() + "||" + msg;
                } else {
                    sendBody = sendMsg.getRecordFilePath() + "||" + sendMsg.getMsg();
                }
                lastMsg = getResources().getString(R.string.maudioinfo);
            } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                // A "filetype" extra means the file is local: FileManagerLoad uploads it first and
                // then sends, and this method returns.
                if (getIntent().getStringExtra("filetype") != null) {//文件管理转发
                    FileManagerLoad(targetID,isForward,ischannel,groupname);
                    return;
                }else{
                    FileMsgItem sendMsg = (FileMsgItem) msgItem;
                    // The server prefix (file base URL plus "postdata/") is removed to leave a
                    // relative path, so "<base>postdata/2/x.doc" becomes "2/x.doc". The body is
                    // "relativePath||name||size".
                    sendBody = sendMsg.getFileUri()
                            .replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "")
                            + "||" + sendMsg.getMsg() + "||" + sendMsg.getFileSize();
                    messagePojo.setFilePath(sendMsg.getFileUri()
                            .replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
                    messagePojo.setContent(sendMsg.getMsg() + "||" + sendMsg.getFileSize());
                    // In a channel a file is sent as a notice file, stored as type 9; one-to-one
                    // it is stored as type 3.
                    if (ischannel) {
                        lastMsg = getResources().getString(R.string.sharefile);
                        messageType = Method.MessageType.MessageType_NoticeFile;
                        messagePojo.setMsgType(9);
                    } else {
                        lastMsg = getResources().getString(R.string.file_info);
                        messageType = Method.MessageType.MessageType_File;
                        messagePojo.setMsgType(3);
                    }
                }
            } else if (msgItem.getType() == 4) {
                MapMsgItem sendMsg = (MapMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                // A location uses the literal path "map" and is sent with the image message type.
                messagePojo.setFilePath("map");
                sendBody = sendMsg.getMsg() + "||" + messagePojo.getFilePath();
                messageType = Method.MessageType.MessageType_Image;
                lastMsg = getResources().getString(R.string.mlocationinfo);
            } else if (msgItem.getType() == 99) {
                ImageMsgItem sendMsg = (ImageMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath(sendMsg.getBigImg());
                sendBody = sendMsg.getMsg() + "||" + sendMsg.getBigImg();
                messageType = Method.MessageType.MessageType_Face;
                lastMsg = "表情信息";
            } else if (msgItem.getType() == 5) {
                VideoMsgItem sendMsg = (VideoMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath(sendMsg.getVideoUrl());
                sendBody = sendMsg.getMsg() + "||" + messagePojo.getFilePath();
                messageType = Method.MessageType.MessageType_MicroVideo;
                lastMsg = getResources().getString(R.string.mvideo);
            } else if (msgItem.getType() == 11) {
                MergeMsgItem sendMsg = (MergeMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                sendBody = msgItem.getMsg();
                messageType = Method.MessageType.MessageType_Merger;
                lastMsg = getResources().getString(R.string.hbxx);
            } else {
                ImageMsgItem sendMsg = (ImageMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath(sendMsg.getBigImg());
                sendBody = sendMsg.getMsg() + "||" + sendMsg.getBigImg();
                messageType = Method.MessageType.MessageType_Image;
                lastMsg = getResources().getString(R.string.image_info);
            }
            // Every type other than 0 gets brackets in the preview, type 8 text included: "hello"
            // becomes "[hello]".
            if (msgItem.getType() != 0) {
                lastMsg = "[" + lastMsg + "]";
            }

            final PersonModel account = MyApp.getInstance().getAccount();
            messagePojo.setMid(account.getUserid());
            messagePojo.setVid(account.getVid());
            final Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.fontColor = 0;
            fontInfo.szFontType = "";
            messagePojo.setTalker(targetID);
            messagePojo.setCid(MyApp.getInstance().getAccount()
                    .getCid());
            // One generated server id is shared by the local row and the pushed message.
            messagePojo.setServerId(TimeBasedUUIDGenerator.generateId()
                    .toString());
            messagePojo.save();

            if (!ischannel) {//单聊
                if(mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                    final byte[] msg;
                    // Sending to one's own pid uses the device message from the Android terminal
                    // to the PC terminal.
                    if(targetID.equals(account.getUserid())){
                        msg = SendRequest.UserDeviceMessage(
                                account.getUserid(),
                                Method.TerminalType.TerminalType_Android,
                                Method.TerminalType.TerminalType_PC,
                                account.getName(),
                                messageType,
                                sendBody,
                                fontInfo,
                                messagePojo.getServerId());
                    }else{
                        msg = SendRequest.UserMessage2(targetID,
                                account.getUserid(),
                                account.getName(), messageType,
                                sendBody, fontInfo, messagePojo.getServerId());
                    }

                    // The push send runs on the app executor, off the UI thread.
                    MyApp.getInstance().getExcutorService()
                            .submit(new Runnable() {
                                @Override
                                public void run() {
                                    PushSDK.getInstance().sendData(
                                            getApplication(), msg);
                                }
                            });
                    // The one-to-one preview is saved with group flag 0. The return below skips
                    // the shared save and toSend after the else.
                    ConversationPojo.saveBatch(String.valueOf(account
                                    .getUserid()), targetID, msgItem.getType(),
                            lastMsg, 0);
                    toSend(isForward, targetID);
                    return;

                }else{
                    final byte[] msg;
                    if(targetID.equals(account.getUserid())){
                        msg = SendRequest.UserDeviceMessage(
                                account.getUserid(),
                                Method.TerminalType.TerminalType_Android,
                                Method.TerminalType.TerminalType_PC,
                                account.getName(),
                                messageType,
                                sendBody,
                                fontInfo,
                                messagePojo.getServerId());
                    }else{
                        msg = SendRequest.UserMessage2(targetID,
                                account.getUserid(),
                                account.getName(), messageType,
                                sendBody, fontInfo, messagePojo.getServerId());
                    }
                    MyApp.getInstance().getExcutorService()
                            .submit(new Runnable() {
                                @Override
                                public void run() {
                                    PushSDK.getInstance().sendData(
                                            getApplication(), msg);
                                }
                            });
                }
                ConversationPojo.saveBatch(String.valueOf(account
                                .getUserid()), targetID, msgItem.getType(),
                        lastMsg, 0);
                toSend(isForward, targetID);
            } else {//群聊
                // A closed channel, with closed flag 0, aborts the forward and closes the screen.
                ChannelPojo thisChannel = new Select().from(ChannelPojo.class).where("cid=?", targetID).executeSingle();
                if (thisChannel != null && thisChannel.getClosed() == 0) {
                    Toast.makeText(this, "【" + thisChannel.getChannelName() + "】已被关闭", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // A group file is registered with the server over HTTP first. The push message
                // goes out only after that post succeeds.
                if (messageType == Method.MessageType.MessageType_NoticeFile) {    // 群文件走http
                    String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";//群文件转发
                    RequestParams param = new RequestParams();
                    param.put("groupid", targetID);
                    // Content is "name||size", so "a.doc||2048" gives filename "a.doc" and
                    // filesize "2048".
                    param.put("filename",
                            messagePojo.getContent().split("\\|\\|")[0]);
                    param.put("userid", account.getUserid());
                    param.put("attachment", messagePojo.getFilePath());
                    param.put("filesize",
                            messagePojo.getContent().split("\\|\\|")[1]);
                    param.put("create_time", DateUtil.formatTimes(Utils
                            .getTrueTime(messagePojo.getCreateTime())));
                    // Copies into final locals so the response handler can read them.
                    final String mSendBody = sendBody;
                    final Method.MessageType mType = messageType;
                    final String mLastMsg = lastMsg;
                    httpClient.post(this, url, param,
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode,
                                                      Header[] headers, JSONObject jsonObject) {
                                    // After the post succeeds, the group message is pushed and the
                                    // preview is saved as "sender:preview" with group flag 1.
                                    final byte[] msg = SendRequest.GroupMessage3(targetID, groupname,
                                            account.getUserid(),
                                            account.getName(), mType,
                                            mSendBody, fontInfo, messagePojo
                                                    .getServerId(), userIds);

                                    MyApp.getInstance().getExcutorService()
                                            .submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PushSDK.getInstance()
                                                            .sendData(
                                                                    getApplication(),
                                                                    msg);
                                                }
                                            });
                                    ConversationPojo.saveBatch(
                                            String.valueOf(account
                                                    .getUserid()), targetID, msgItem.getType(),
                                            account.getName() + ":" + mLastMsg, 1);
                                    toSend(isForward, targetID);
                                }

                                @Override
                                public void onFailure(int statusCode,
                                                      Header[] headers, String responseString,
                                                      Throwable throwable) {
                                    // On failure only a toast appears. The local MessagePojo stays
                                    // saved and the screen stays open.
                                    super.onFailure(statusCode, headers,
                                            responseString, throwable);
                                    Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.zfqzsb), Toast.LENGTH_SHORT).show();
                                }
                            });
                } else if (messageType == Method.MessageType.MessageType_Merger) {

                    // A merger message goes to a group only when merge mode has message ids;
                    // otherwise this branch sends nothing.
                    if(mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0){

                        final byte[] msg = SendRequest.GroupMessage3(targetID,
                                groupname,account.getUserid(),
                                account.getName(), messageType,
                                sendBody, fontInfo, messagePojo.getServerId(), userIds);

                        MyApp.getInstance().getExcutorService().submit(new Runnable() {
                            @Override
                            public void run() {
                                PushSDK.getInstance().sendData(getApplication(), msg);
                            }
                        });

                        ConversationPojo.saveBatch(String.valueOf(account.getUserid()),targetID,msgItem.getType(),account.getName() + ":" + lastMsg,1);

                        toSend(isForward, targetID);
                    }

                } else {
                    // Other group messages are pushed straight away, and the preview is saved with
                    // the sender's name in front.
                    final byte[] msg = SendRequest.GroupMessage3(targetID, groupname,
                            account.getUserid(),
                            account.getName(), messageType,
                            sendBody, fontInfo, messagePojo.getServerId(), userIds);
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(
                                    getApplication(), msg);
                        }
                    });

                    ConversationPojo.saveBatch(String.valueOf(account
                                    .getUserid()), targetID, msgItem.getType(),
                            account.getName() + ":" + lastMsg, 1);
                    toSend(isForward, targetID);
                }
            }
        }
    }

    /**
     * 转发后操作
     *
     * @param isForward
     */
    private void toSend(boolean isForward, String targetID) {
        // Tells listeners to reload. If the target is the open conversation, that view is told to
        // refresh. Batch mode shows its own toast, so the per-message toast is skipped.
        if (isForward) {
            sendBroadcast(new Intent("zwtx_action_load"));
        }
        // Exceptions from the current-conversation lookup are ignored, so the screen still closes.
        try {
            String currentConversationId = MyApp.getInstance()
                    .getCurrentConversationId();
            if (targetID.equals(currentConversationId)) {
                Intent intent = new Intent("zwtx_action_refersh_current_msg");
                sendBroadcast(intent);
            }
        } catch (Exception e) {
        }

        finish();
        if (!isMultiForward) {
            Toast.makeText(this, getResources().getString(R.string.zfcg), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads a local file as multipart, then sends it like toForward, using the server's response
     * string as the message body.
     */
    private void FileManagerLoad(final String targetID, final boolean isForward, final boolean ischannel, final String groupname){
        final SimpleMsgItem msgItem = this.msgItem;
        final FileMsgItem sendMsg = (FileMsgItem) msgItem;
        final MessagePojo messagePojo = new MessagePojo();
        messagePojo.setIssend(1);
        messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
        messagePojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
        messagePojo.setMsgType(msgItem.getType());
        // One-element arrays let the anonymous callback write values into locals it captures as
        // final.
        final String[] sendBody = {""};
        final String[] lastMsg = {""};
        final Method.MessageType[] messageType = {Method.MessageType.MessageType_Text};
        File file = new File(sendMsg.getFileUri());
        final String[] result = {null};
        // Other is the URL-encoded "name||size", so "a b.doc||2048" becomes "a+b.doc%7C%7C2048".
        String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file", URLEncoder.encode(sendMsg.getFileName() + "||" + sendMsg.getFileSize()));
        uploading  = Ion.with(this).load(url)
                .uploadProgressBar(null)
                .setMultipartFile("attachment", file)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override

                    public void onCompleted(Exception e, final String response) {
                        // The response becomes the body, and its part before the first "||"
                        // becomes the stored file path.
                        if (e == null) {
                            result[0] = response;
                            sendBody[0] = result[0];
                            messagePojo.setFilePath(sendBody[0].split("\\|\\|")[0]);
                            messagePojo.setContent(sendMsg.getMsg() + "||" + sendMsg.getFileSize());
                            if (ischannel) {
                                lastMsg[0] = getResources().getString(R.string.sharefile);
                                messageType[0] = Method.MessageType.MessageType_NoticeFile;
                                messagePojo.setMsgType(9);
                            } else {
                                lastMsg[0] = getResources().getString(R.string.file_info);
                                messageType[0] = Method.MessageType.MessageType_File;
                                messagePojo.setMsgType(3);
                            }

                            // This path is reached only for types 3 and 9, so the preview is
                            // bracketed.
                            if (msgItem.getType() != 0) {
                                lastMsg[0] = "[" + lastMsg[0] + "]";
                            }

                            final PersonModel account = MyApp.getInstance().getAccount();
                            messagePojo.setMid(account.getUserid());
                            messagePojo.setVid(account.getVid());
                            final Method.FontInfo fontInfo = new Method.FontInfo();
                            fontInfo.fontColor = 0;
                            fontInfo.szFontType = "";
                            messagePojo.setTalker(targetID);
                            messagePojo.setCid(MyApp.getInstance().getAccount()
                                    .getCid());
                            messagePojo.setServerId(TimeBasedUUIDGenerator.generateId()
                                    .toString());
                            messagePojo.save();

                            if (!ischannel) {//单聊
                                if(mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                    final byte[] msg;
                                    if(targetID.equals(account.getUserid())){
                                        msg = SendRequest.UserDeviceMessage(
                                                account.getUserid(),
                                                Method.TerminalType.TerminalType_Android,
                                                Method.TerminalType.TerminalType_PC,
                                                account.getName(),
                                                messageType[0],
                                                sendBody[0],
                                                fontInfo,
                                                messagePojo.getServerId());
                                    }else{
                                        msg = SendRequest.UserMessage2(targetID,
                                                account.getUserid(),
                                                account.getName(), messageType[0],
                                                sendBody[0], fontInfo, messagePojo.getServerId());
                                    }

                                    MyApp.getInstance().getExcutorService()
                                            .submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PushSDK.getInstance().sendData(
                                                            getApplication(), msg);
                                                }
                                            });
                                    ConversationPojo.saveBatch(String.valueOf(account
                                                    .getUserid()), targetID, msgItem.getType(),
                                            lastMsg[0], 0);
                                    toSend(isForward, targetID);

                                }else{
                                    final byte[] msg;
                                    if(targetID.equals(account.getUserid())){
                                        msg = SendRequest.UserDeviceMessage(
                                                account.getUserid(),
                                                Method.TerminalType.TerminalType_Android,
                                                Method.TerminalType.TerminalType_PC,
                                                account.getName(),
                                                messageType[0],
                                                sendBody[0],
                                                fontInfo,
                                                messagePojo.getServerId());
                                    }else{
                                        msg = SendRequest.UserMessage2(targetID,
                                                account.getUserid(),
                                                account.getName(), messageType[0],
                                                sendBody[0], fontInfo, messagePojo.getServerId());
                                    }
                                    MyApp.getInstance().getExcutorService()
                                            .submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PushSDK.getInstance().sendData(
                                                            getApplication(), msg);
                                                }
                                            });
                                }
                                ConversationPojo.saveBatch(String.valueOf(account
                                                .getUserid()), targetID, msgItem.getType(),
                                        lastMsg[0], 0);
                                toSend(isForward, targetID);
                            } else {
                                ChannelPojo thisChannel = new Select().from(ChannelPojo.class).where("cid=?", targetID).executeSingle();
                                if (thisChannel != null && thisChannel.getClosed() == 0) {
                                    Toast.makeText(EditBiaoQianActivity2.this, "【" + thisChannel.getChannelName() + "】" + getResources().getString(R.string.closed), Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }
                                if (messageType[0] == Method.MessageType.MessageType_NoticeFile) {    // 群文件走http
                                    String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";//群文件转发
                                    RequestParams param = new RequestParams();
                                    param.put("groupid", targetID);
                                    param.put("filename",
                                            messagePojo.getContent().split("\\|\\|")[0]);
                                    param.put("userid", account.getUserid());
                                    param.put("attachment", messagePojo.getFilePath());
                                    param.put("filesize",
                                            messagePojo.getContent().split("\\|\\|")[1]);
                                    param.put("create_time", DateUtil.formatTimes(Utils
                                            .getTrueTime(messagePojo.getCreateTime())));
                                    final String mSendBody = sendBody[0];
                                    final Method.MessageType mType = messageType[0];
                                    final String mLastMsg = lastMsg[0];
                                    httpClient.post(EditBiaoQianActivity2.this, url, param,
                                            new JsonHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode,
                                                                      Header[] headers, JSONObject jsonObject) {
                                                    final byte[] msg = SendRequest.GroupMessage3(
                                                            targetID,
                                                            groupname,
                                                            account.getUserid(),
                                                            account.getName(), mType,
                                                            mSendBody, fontInfo, messagePojo
                                                                    .getServerId(), userIds);

                                                    MyApp.getInstance().getExcutorService()
                                                            .submit(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    PushSDK.getInstance()
                                                                            .sendData(
                                                                                    getApplication(),
                                                                                    msg);
                                                                }
                                                            });
                                                    ConversationPojo.saveBatch(
                                                            String.valueOf(account
                                                                    .getUserid()), targetID, msgItem.getType(),
                                                            account.getName() + ":" + mLastMsg, 1);
                                                    toSend(isForward, targetID);
                                                }

                                                @Override
                                                public void onFailure(int statusCode,
                                                                      Header[] headers, String responseString,
                                                                      Throwable throwable) {
                                                    super.onFailure(statusCode, headers,
                                                            responseString, throwable);
                                                    Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.zfqzsb), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                } else if (messageType[0] == Method.MessageType.MessageType_Merger) {

                                    if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {

                                        final byte[] msg = SendRequest.GroupMessage3(targetID,
                                                groupname, account.getUserid(),
                                                account.getName(), messageType[0],
                                                sendBody[0], fontInfo, messagePojo.getServerId(), userIds);

                                        MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                PushSDK.getInstance().sendData(getApplication(), msg);
                                            }
                                        });

                                        ConversationPojo.saveBatch(String.valueOf(account.getUserid()), targetID, msgItem.getType(), account.getName() + ":" + lastMsg[0], 1);

                                        toSend(isForward, targetID);
                                    }

                                } else {
                                    final byte[] msg = SendRequest.GroupMessage3(targetID, groupname,
                                            account.getUserid(),
                                            account.getName(), messageType[0],
                                            sendBody[0], fontInfo, messagePojo.getServerId(), userIds);
                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            PushSDK.getInstance().sendData(
                                                    getApplication(), msg);
                                        }
                                    });
                                    ConversationPojo.saveBatch(String.valueOf(account
                                                    .getUserid()), targetID, msgItem.getType(),
                                            account.getName() + ":" + lastMsg[0], 1);
                                    toSend(isForward, targetID);
                                }
                            }
                        } else {
                            // A cancelled upload and a failed upload show different toasts, and
                            // neither sends anything.
                            if (e instanceof CancellationException) {
                                Toast.makeText(EditBiaoQianActivity2.this,
                                        getResources().getString(R.string.uploadcancel),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                e.printStackTrace();
                                Logger.e(e.getMessage());
                                Toast.makeText(EditBiaoQianActivity2.this,
                                        getResources().getString(R.string.upload_fail),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

    }


    /**
     * Orders messages by ascending id. Every item needs a non-null id, because a null one fails on
     * unboxing.
     */
    class SortByTime implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
            SimpleMsgItem s0 = (SimpleMsgItem)o1;
            SimpleMsgItem s1 = (SimpleMsgItem)o2;
            Long id1 = s0.getId();
            Long id2 = s1.getId();
            return id1.compareTo(id2);
        }
    }

    /**
     * The person list registers this listener, but a row tap does nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {


    }

    /**
     * Sends an add request for the checked rows and arms addtimeOut. AddGroupMumberSuccessEvent
     * closes the spinner and finishes.
     */
    private void addMembers(){
        waitDialog  = new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.uploading))
                .setRotate().create();
        waitDialog.show();
        Method.StrList persons = getIdList();

        byte[] bodyMsg = SendRequest.AddGroupMember2(MyApp.getInstance()
                .getAccount().getUserid(), groupId,
                persons);

        PushSDK.getInstance().sendData(getApplication(), bodyMsg);
        mHandler.postDelayed(addtimeOut, 15000);
    }

    /**
     * Sends a delete request for the checked rows and arms deletetimeOut.
     * DelGroupMumberSuccessEvent closes the spinner and finishes.
     */
    private void deleteMumbers(){

        waitDialog  = new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.uploading))
                .setRotate().create();
        waitDialog.show();

        Method.StrList persons = getIdList();
        byte[] bodyMsg = SendRequest.DelGroupMember(MyApp.getInstance()
                .getAccount().getUserid(), groupId,
                persons);

        PushSDK.getInstance().sendData(getApplication(), bodyMsg);
        mHandler.postDelayed(deletetimeOut, 15000);
    }

    /**
     * Joins the first four checked names from nameMaps and adds "..." past four. Six checked gives
     * "A,B,C,D...". Index 4 adds nothing, and the loop stops at index 5.
     */
    private String getPersonName(){
        Method.StrList targets = getIdList();
        String names = "";
        for (int i = 0; i < targets.size(); i++) {
            if (i < 4){
                if(names.length() == 0){
                    names = nameMaps.get(targets.get(i));
                }else{
                    names = names + "," + nameMaps.get(targets.get(i));
                }
            }else if (i > 4){
                break;
            }
        }

        if (targets.size() > 4){
            names = names + "...";
        }

        return names;
    }

    /**
     * Resets the picker: all rows unchecked, finish hidden, prompt reset, list shown, and
     * select-all visible only in check mode.
     */
    public void showByPinyin() {
        if (check) {
            rightBtn.setVisibility(View.VISIBLE);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
        adapter.unCheckAllPerson();
        finishButton.setVisibility(View.INVISIBLE);
        hasText.setText(R.string.check_contacts);
        findViewById(R.id.main).setVisibility(View.VISIBLE);
    }

    /**
     * Checked pids in sourcePojo order, in the list type the push requests take.
     */
    private Method.StrList getIdList() {
        Method.StrList persons = new Method.StrList();
        for (PersonPojo pojo : sourcePojo) {
            if (pojo.isChecked()) {
                persons.add(pojo.getPid());
            }
        }
        return persons;
    }

    /**
     * Same checked pids as an ArrayList for intent extras.
     */
    private ArrayList<String> getPersonsList() {
        ArrayList<String> persons = new ArrayList<String>();
        for (PersonPojo pojo : sourcePojo) {
            if (pojo.isChecked()) {
                persons.add(pojo.getPid());
            }
        }
        return persons;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled child result changes nothing.
        if(resultCode == RESULT_CANCELED){

        }else if(resultCode == 9996){        //发布公告，返回选中的人员

            final NoticeList targetNotice = (NoticeList) data.getSerializableExtra("tid");
            if(targetNotice != null) {
                // Turns a JSON array string into the comma form by stripping brackets and quotes,
                // so ["12","34"] becomes 12,34.
                ids = targetNotice.getTids().replace("[","").replace("]","").replaceAll("\"","");
                names = targetNotice.getPersonNames();
                List<PersonPojo> resultNew = new ArrayList<PersonPojo>();
                String[] pids = ids.split(",");
                for(int i = 0;i < pids.length;i++){
                    PersonPojo row = new Select().from(PersonPojo.class).where("pid=?",pids[i]).executeSingle();
                    if(row != null) {
                        row.setFirstLatter(UtilsHelper.getFullSpell(row.getName()).substring(0, 1).toUpperCase());
                        resultNew.add(row);
                    }
                }
                // Rebuilds the list from the new pids the same way loadPerson's post step does.
                adapter = new MyForwardAdapter2(EditBiaoQianActivity2.this, check);
                adapter.addAll(resultNew);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == 9988) {
            // Marks that a label was chosen and passes it back with code 9996, reusing the intent
            // from the notice finish button.
            mintent.putExtra("hasBq", true);
            mintent.putExtra("biaoqian", data.getStringExtra("biaoqian"));
            EditBiaoQianActivity2.this.setResult(9996, mintent);
            finish();

        }else{
            // The contact chooser's reply is a group flag with its name, or a pid list.
            final boolean isgroup = data.getBooleanExtra("group", false);
            final ArrayList<String> ids = data.getStringArrayListExtra("pids");
            final String groupname = data.getStringExtra("groupname");

            String messagebody = "";
            String name = "";

            // The confirmation names the target. A group shows 【name】, one id shows the cached
            // name, and more show up to four names followed by the "wait" string, the count and
            // the "wei" string. For example, 6 ids give "A,B,C,D", then the "wait" string, "6",
            // the "wei" string and "?".
            if (isgroup && groupname != null) {
                messagebody = getMessagenotarget() + "【" + groupname + "】";
            } else if (ids.size() == 1) {
                if (IMCache.getInstance().getPersonsCache().containsKey(ids.get(0))) {
                    name = IMCache.getInstance().getPersonsCache().get(ids.get(0)).getName();
                }
                messagebody = getMessagenotarget() + name;
            } else if (ids.size() > 1 && ids != null) {
                for(int i = 0; i < ids.size();i++){
                    if(i >= 4){
                        name = name + getResources().getString(R.string.wait) + ids.size() + getResources().getString(R.string.wei) + "?";
                        break;
                    }
                    String oneName = "";
                    if (IMCache.getInstance().getPersonsCache().containsKey(ids.get(i))) {
                        oneName = IMCache.getInstance().getPersonsCache().get(ids.get(i)).getName();
                    }
                    if(name.length() == 0){
                        name = oneName;
                    }else{
                        name = name + "," + oneName;
                    }
                }
                messagebody = getMessagenotarget() + name ;

            }

            // A shared file skips the confirmation and goes straight to goToForward.
            if (!TextUtils.isEmpty(imagePath)) {
                goToForward(data.getBooleanExtra("group", false), data.getStringArrayListExtra("pids"), data.getStringExtra("groupname"));
            } else {
                new TwDialogBuilder(EditBiaoQianActivity2.this).setTitle(R.string.forward)
                        .setMessage(messagebody)
                        .setPositiveButton(R.string.forward,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Batch mode forwards each message, sorted by id, to the
                                        // chosen targets.
                                        if (isMultiForward) {
                                            if (msgItems != null && msgItems.size() > 0) {
                                                Collections.sort(msgItems, new SortByTime());
                                                for (int i = 0; i < msgItems.size(); i++) {
                                                    msgItem = msgItems.get(i);
                                                    goToForward(isgroup, ids, groupname);
                                                }
                                                if (isMultiForward) {
                                                    Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.forward_success), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            if (mergeForward) {
                                                if (msgItems != null && msgItems.size() > 0) {
                                                    //要转发的消息按时间排序
                                                    Collections.sort(msgItems, new SortByTime());
                                                    String msgcontent = null;
                                                    String msgids = null;
                                                    if (mergedtype == 0) {
                                                        if (msgItems != null && msgItems.size() > 0) {
                                                            String name0 = "";
                                                            String name1 = "";
                                                            if (IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSpeckId())) {
                                                                name0 = IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSpeckId()).getName();
                                                            }
                                                            if (IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSendTo())) {
                                                                name1 = IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSendTo()).getName();
                                                            }
                                                            // The merged title here uses the ltjl string, and
                                                            // uknown when no title is set.
                                                            msgcontent = name0 + getResources().getString(R.string.and) + name1 + getResources().getString(R.string.ltjl) + "||" + mergedtype + "||";
                                                        }
                                                    } else {
                                                        if (mergedtitle != null) {
                                                            msgcontent = "[" + mergedtitle + "]" + getResources().getString(R.string.ltjl) + "||" + mergedtype + "||";
                                                        } else {
                                                            msgcontent = "[" + getResources().getString(R.string.uknown) + "]" + getResources().getString(R.string.ltjl) + "||" + mergedtype + "||";
                                                        }
                                                    }
                                                    //获取所有被转发消息的msgid
                                                    if (mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                                        for (int i = 0; i < mergeMsgIds.size(); i++) {
                                                            if (i == 0) {
                                                                msgids = mergeMsgIds.get(0).toString();
                                                            } else {
                                                                msgids = msgids + ";" + mergeMsgIds.get(i).toString();
                                                            }
                                                        }
                                                    }

                                                    msgcontent = msgcontent + msgids;
                                                    //创建一个合并转发的消息体
                                                    MergeMsgItem mergeMsgItem = new MergeMsgItem();
                                                    mergeMsgItem.setType(11);
                                                    mergeMsgItem.setMsg(msgcontent);
                                                    msgItem = mergeMsgItem;
                                                    goToForward(isgroup, ids, groupname);
                                                    if (isMultiForward) {
                                                        Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.forward_success), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } else {
                                                goToForward(isgroup, ids, groupname);
                                            }
                                        }



                                    }
                                }
                        ).setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).create().show();
            }
        }
    }

    /**
     * A group goes to its first id as a channel and a single id one-to-one. Two or more ids become
     * one bulk notice addressed to all of them.
     */
    private void goToForward(boolean isGroup, ArrayList<String> ids, String groupname) {

        if (isGroup) {
            toForward(ids.get(0),true,true,groupname);
        } else if (ids.size() == 1) {
            toForward(ids.get(0),true,false,groupname);
        } else {

            NoticeList noticeList = new NoticeList();
            String names = "";
            JSONArray jsonArray = new JSONArray();
            try {
                for (int i = 0; i < ids.size(); i++) {
                    jsonArray.put(i, ids.get(i));
                    // The label holds the first four names comma-joined, with "..." added when
                    // there are more than four ids. Five ids give "A,B,C,D...", four give
                    // "A,B,C,D".
                    if (i < 4){
                        String name = "";
                        if (IMCache.getInstance().getPersonsCache()
                                .containsKey(ids.get(i))) {
                            name = IMCache.getInstance().getPersonsCache()
                                    .get(ids.get(i)).getName();
                        }
                        if(names.length() == 0){
                            names = name;
                        }else{
                            names = names + "," + name;
                        }
                    }
                }

                if (ids.size() > 4){
                    names = names + "...";
                }
            } catch (JSONException e) {

                e.printStackTrace();
                Logger.e(e.getMessage());
            }

            noticeList.setTids(jsonArray.toString());
            noticeList.setPid(MyApp.getInstance().getAccount()
                    .getUserid());
            noticeList.setPersonNames(names);

            // A shared file with several recipients opens the notice composer with the file path
            // and the recipient list.
            if(!TextUtils.isEmpty(imagePath)){

                Intent intent = new Intent(this,PublicNoticeActivity.class);
                intent.putExtra("imgPath",imagePath);
                intent.putExtra("tid", noticeList);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else{

                noticeList.setCreateTime(DateUtil.msgCurrentTime());

                Method.FontInfo fontInfo = new Method.FontInfo();
                fontInfo.fontColor = 0;
                fontInfo.szFontType = "";
                Method.MessageType msgType = Method.MessageType.MessageType_Text;
                // Defaults are the plain message text and the text type; the branches below
                // override them by type.
                String sendBody = msgItem.getMsg();
                String lastMsg = sendBody;
                NoticeMsg noticeMsg = new NoticeMsg();
                // Files send "relativePath||name||size" as in toForward, keep the local file path,
                // and set the item's type to 3, so the later type checks see 3.
                if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                    msgType = Method.MessageType.MessageType_File;
                    FileMsgItem sendMsg = (FileMsgItem) msgItem;
                    sendBody = sendMsg.getFileUri()
                            .replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "")
                            + "||" + sendMsg.getMsg() + "||" + sendMsg.getFileSize();
                    lastMsg = getResources().getString(R.string.file_info);
                    noticeMsg.setContent(sendMsg.getMsg() + "||" + sendMsg.getFileSize());
                    noticeMsg.setLocalPath(sendMsg.getLocalFile());
                    noticeMsg.setFilePath(sendMsg.getFileUri()
                            .replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
                    msgItem.setType(3);
                } else if (msgItem.getType() == 4
                        || msgItem.getType() == 1
                        || msgItem.getType() == 99) {
                    // Location, image and face all use the image message type; a location's path
                    // is "map".
                    msgType = Method.MessageType.MessageType_Image;
                    if (msgItem.getType() == 4) {
                        MapMsgItem sendMsg = (MapMsgItem) msgItem;
                        sendBody = sendMsg.getMsg() + "||map";
                        lastMsg = getResources().getString(R.string.mlocationinfo);
                        noticeMsg.setContent(sendMsg.getMsg());
                        noticeMsg.setFilePath("map");
                    } else {
                        ImageMsgItem sendMsg = (ImageMsgItem) msgItem;
                        sendBody = sendMsg.getMsg() + "||" + sendMsg.getBigImg();
                        lastMsg = getResources().getString(R.string.image_info);
                        noticeMsg.setContent(sendMsg.getMsg());
                        noticeMsg.setFilePath(sendMsg.getBigImg());
                    }
                } else if (msgItem.getType() == 2) {
                    msgType = Method.MessageType.MessageType_Sound;
                    RecordMsgItem sendMsg = (RecordMsgItem) msgItem;
                    // Removes every "''" from the audio text on the item itself, so "15''" becomes
                    // "15".
                    sendMsg.setMsg(msgItem.getMsg().replace("''", ""));
                    sendBody = sendMsg.getRecordFilePath() + "||" + sendMsg.getMsg();
                    lastMsg = getResources().getString(R.string.audio_info);
                    noticeMsg.setContent(sendMsg.getMsg());
                    noticeMsg.setFilePath(sendMsg.getRecordFilePath());
                }else if (msgItem.getType() == 5) {
                    msgType = Method.MessageType.MessageType_MicroVideo;
                    VideoMsgItem sendMsg = (VideoMsgItem) msgItem;
                    sendBody = sendMsg.getMsg() + "||" + sendMsg.getVideoUrl();
                    lastMsg = getResources().getString(R.string.mvideo);
                    noticeMsg.setContent(sendMsg.getMsg());
                    noticeMsg.setFilePath(sendMsg.getVideoUrl());
                }else if (msgItem.getType() == 11) {
                    MergeMsgItem sendMsg = (MergeMsgItem) msgItem;
                    noticeMsg.setContent(sendMsg.getMsg());
                    sendBody = msgItem.getMsg();
                    msgType = Method.MessageType.MessageType_Merger;
                    lastMsg = getResources().getString(R.string.hbxx);
                } else {
                    noticeMsg.setContent(sendBody);
                }

                if (msgItem.getType() != 0) {
                    lastMsg = "[" + lastMsg + "]";
                }
                noticeList.setLastMsg(lastMsg);
                // The list is saved first so its id exists before the message refers to it.
                noticeList.save();

                noticeMsg.setNid(noticeList.mId);
                noticeMsg.setCreateTime(Utils.getTrueTime(MyApp.getInstance().getCurrentTime()));
                noticeMsg.setSendBody(sendBody);
                noticeMsg.setMsgType(msgItem.getType());
                noticeMsg.setSendBody(sendBody);
                noticeMsg.setSuccess(true);
                noticeMsg.save();
                Method.StrList targets = new Method.StrList();
                for (String id : ids) {
                    targets.add(id);
                }
                PersonModel account = MyApp.getInstance().getAccount();
                // A single multi-user push with a fresh id reaches every target.
                final byte[] msg = SendRequest.MultipleUsersMessage2(
                        account.getUserid(), account.getName(), msgType,
                        sendBody, fontInfo, targets, TimeBasedUUIDGenerator
                                .generateId().toString());
                MyApp.getInstance().getExcutorService().submit(new Runnable() {
                    @Override
                    public void run() {
                        PushSDK.getInstance()
                                .sendData(getApplication(), msg);
                    }
                });
                finish();
                if(!isMultiForward){
                    Toast.makeText(this, getResources().getString(R.string.zfcg), Toast.LENGTH_SHORT).show();
                }

                Intent intent = new Intent("im_notice_msg");
                sendBroadcast(intent);
                // Broadcasts a notice update, writes the preview to every target's conversation
                // and triggers a reload.
                ConversationPojo.saveBatch2(targets, lastMsg,
                        Utils.getServerTime(System.currentTimeMillis()));
                sendBroadcast(new Intent("zwtx_action_load"));


            }
        }
    }

    /**
     * Runs on a background thread when any group creation succeeds; the event is not filtered by
     * group id. It pushes a tip message into the new group, stores it and its preview, and then
     * finishes on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(CreateGroupSuccessEvent event) {
        final ChannelPojo cpojo = event.getmChannelPojo();
        Method.FontInfo fontInfo = new Method.FontInfo();
        // The tip uses a fixed font name, size 9 and the given color value.
        fontInfo.szFontType = getResources().getString(R.string.song_typeface);
        fontInfo.fontSize = 9;
        fontInfo.fontColor = 7237230;
        String msgID = TimeBasedUUIDGenerator.generateId();
        String sendMsg = MyApp.getInstance().getAccount().getName()
                + getResources().getString(R.string.yqdjjrqz);
        byte[] byteData = SendRequest.GroupMessage3(cpojo.getChannelId(),
                cpojo.getChannelName(), MyApp.getInstance().getAccount()
                        .getUserid(), MyApp.getInstance().getAccount()
                        .getName(), Method.MessageType.MessageType_Tip,
                sendMsg, fontInfo, msgID, userIds);
        PushSDK.getInstance().sendData(getApplication(), byteData);
        // The id of the stored tip is broadcast so open chat views can load it.
        long messageID = MessagePojo.saveTipMessage(sendMsg,
                cpojo.getChannelId(), msgID);
        // 更新appConversation中的lastMsg
        ConversationPojo.saveBatch(MyApp.getInstance().getAccount()
                .getUserid(), cpojo.getChannelId(), 0, MyApp.getInstance().getAccount().getName()
                + ":" + sendMsg, 1);
        Intent intent = new Intent("im_receive_msg");
        intent.putExtra("messageid", messageID);
        sendBroadcast(intent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitCreateDialog != null) {
                    waitCreateDialog.dismiss();
                    mHandler.removeCallbacks(timeOut);
                }

                // inputView is non-null only when the picker branch ran, so creations started
                // elsewhere do not close this screen. The new channel goes back with result 1.
                if (EditBiaoQianActivity2.this != null && inputView != null) {
                    Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.cjq) + cpojo.getChannelName() + getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                    Intent intent = getIntent();
                    intent.putExtra("channel", cpojo);
                    EditBiaoQianActivity2.this.setResult(1, intent);
                    finish();
                }

            }
        });

    }

    /**
     * Runs on the main thread. It closes the spinner, cancels the timeout and reports the failure,
     * and the screen stays open for another try.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CreateGroupFailedEvent event) {
        if (waitCreateDialog != null){
            waitCreateDialog.dismiss();
            mHandler.removeCallbacks(timeOut);
        }
        if (this != null){
            Toast.makeText(this, getResources().getString(R.string.cjqzsb),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ignores other groups. It pushes and stores a tip naming the added people, updates the
     * conversation preview when the user created the group, and then finishes on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(AddGroupMumberSuccessEvent event) {
        if (!event.getSzGroupID().equals(groupId)){
            return;
        }
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = getResources().getString(R.string.song_typeface);
        fontInfo.fontSize = 9;
        fontInfo.fontColor = 7237230;
        ChannelPojo channelPojo = new Select().from(ChannelPojo.class)
                .where("cid=?", groupId).executeSingle();
        String groupName = "";
        if (channelPojo != null) {
            groupName = channelPojo.getChannelName();
        }
        String msgID = TimeBasedUUIDGenerator.generateId();
        String sendMsg = getPersonName() + " " + getResources().getString(R.string.jrqz);
        byte[] byteData = SendRequest.GroupMessage3(groupId, groupName,
                MyApp.getInstance().getAccount().getUserid(), MyApp
                        .getInstance().getAccount().getName(),
                Method.MessageType.MessageType_Tip, sendMsg, fontInfo, msgID, userIds);
        PushSDK.getInstance().sendData(getApplication(), byteData);
        long messageID = MessagePojo.saveTipMessage(sendMsg, groupId, msgID);
        Intent intent = new Intent("im_receive_msg");
        intent.putExtra("messageid", messageID);
        sendBroadcast(intent);
        // The conversation preview is rewritten only when the current user is the group's creator.
        if (channelPojo != null && channelPojo.getCreateId().equals(
                MyApp.getInstance().getAccount().getUserid())) {
            ConversationPojo conversation = new Select()
                    .from(ConversationPojo.class)
                    .where("pid = ? and tid = ? and cid = ?",
                            MyApp.getInstance().getAccount().getUserid(),
                            channelPojo.getChannelId(), MyApp.getInstance()
                                    .getAccount().getCid())
                    .executeSingle();

            if (conversation != null) {
                conversation.setLastMsg(MyApp.getInstance().getAccount()
                        .getName()
                        + ":"
                        + sendMsg);
                conversation.save();
                conversation.update(true, conversation.getTid());
                Intent intent2 = new Intent("zwtx_action_refersh_conversation");
                sendBroadcast(intent2);
            }

        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null){
                    waitDialog.dismiss();
                    mHandler.removeCallbacks(addtimeOut);
                }
                if (EditBiaoQianActivity2.this != null) {
                    Toast.makeText(EditBiaoQianActivity2.this,
                            getResources().getString(R.string.tjqcycg),
                            Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    /**
     * Runs on the main thread with the member list. It cancels the query timeout, replaces idsMap
     * with the members, sets add mode from the "pid" extra and reloads the people.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetGroupInfoSuccessEvent event) {
        Method.GroupInfo2 groupInfo = event.getGroupInfo();
        if (requestmembertimeOut != null){
            mHandler.removeCallbacks(requestmembertimeOut);
        }
        dismissProgressDialog();
        int length = groupInfo.szGroupUserList.size();
        // Clearing first means a repeated response replaces the member set instead of adding to
        // it.
        idsMap.clear();
        groupId = getIntent().getStringExtra("pid");
        if (!TextUtils.isEmpty(groupId)) {
            isAddModel = true;
        }

        for (int i = 0; i < length; i++) {
            idsMap.put(groupInfo.szGroupUserList.get(i), true);
        }
        loadPerson();
    }


    /**
     * Mirrors the add handler for removals. It pushes and stores a tip naming the removed people,
     * updates the creator's preview and finishes on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(DelGroupMumberSuccessEvent event) {
        if (!event.getSzGroupID().equals(groupId)){
            return;
        }
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = getResources().getString(R.string.song_typeface);
        fontInfo.fontSize = 9;
        fontInfo.fontColor = 7237230;
        ChannelPojo channelPojo = new Select().from(ChannelPojo.class)
                .where("cid=?", groupId).executeSingle();
        String groupName = "";
        if (channelPojo != null) {
            groupName = channelPojo.getChannelName();
        }
        String msgID = TimeBasedUUIDGenerator.generateId();
        String sendMsg =  getPersonName() + " " + getResources().getString(R.string.exist_group);
        byte[] byteData = SendRequest.GroupMessage3(groupId, groupName,
                MyApp.getInstance().getAccount().getUserid(), MyApp
                        .getInstance().getAccount().getName(),
                Method.MessageType.MessageType_Tip, sendMsg, fontInfo, msgID, userIds);
        PushSDK.getInstance().sendData(getApplication(), byteData);
        long messageID = MessagePojo.saveTipMessage(sendMsg, groupId, msgID);
        Intent intent = new Intent("im_receive_msg");
        intent.putExtra("messageid", messageID);
        sendBroadcast(intent);
        if (channelPojo != null && channelPojo.getCreateId().equals(
                MyApp.getInstance().getAccount().getUserid())) {
            ConversationPojo conversation = new Select()
                    .from(ConversationPojo.class)
                    .where("pid = ? and tid = ? and cid = ?",
                            MyApp.getInstance().getAccount().getUserid(),
                            channelPojo.getChannelId(), MyApp.getInstance()
                                    .getAccount().getCid())
                    .executeSingle();

            if (conversation != null) {
                conversation.setLastMsg(MyApp.getInstance().getAccount()
                        .getName()
                        + ":"
                        + sendMsg);
                conversation.save();
                conversation.update(true, conversation.getTid());
                Intent intent2 = new Intent("zwtx_action_refersh_conversation");
                sendBroadcast(intent2);
            }

        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null){
                    waitDialog.dismiss();
                    mHandler.removeCallbacks(deletetimeOut);
                }
                if (EditBiaoQianActivity2.this != null) {
                    Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.scqcycg), Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }


    /**
     * Jumps the list to the letter touched on the side bar and shows the letter in an overlay.
     */
    public class OnTouchingLetterChangedListenerImpl implements ListSideBar.OnTouchingLetterChangedListener{

        @Override
        public void onTouchingLetterChanged(String s) {
            if (adapter != null) {
                fastPosition.setText(s);
                fastPosition.setVisibility(View.VISIBLE);
                // A negative index means no row starts with that letter, so the list stays where
                // it is.
                int index = adapter.scrollToString(s);
                if (index >= 0) {
                    listView.setSelectionFromTop(index, 0);
                }
            }
        }

        @Override
        public void onTouchOver() {
            // Lifting the finger clears and hides the overlay.
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }
    }

}
