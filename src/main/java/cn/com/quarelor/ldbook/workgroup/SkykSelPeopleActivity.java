/*
 * Lets the user choose contacts and then forwards a message or shared file, builds a notice target
 * list, creates a group, adds or removes group members, or returns the chosen ids, depending on
 * the model string read in onCreate. onCreate resolves any shared file path, checks login, reads
 * intent extras and wires a mode-specific finish button. loadPerson or initPerson then fills
 * sourcePojo from the local database; ticks live on those PersonPojo rows and are mirrored by the
 * adapter count and an avatar strip. Sending goes through toForward, FileManagerLoad or
 * goToForward, which build PushSDK requests, save local records and close the screen through
 * toSend. Group requests post 15 s timeout Runnables on mHandler, and the EventBus onUserEvent
 * handlers remove them when the server answers, so the screen must stay registered from onCreate
 * until onDestroy.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.BaseActivity;
import cn.com.quarelor.ldbook.ChoosePersonActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.PublicNoticeActivity;
import cn.com.quarelor.ldbook.adapter.MyForwardAdapter;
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
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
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
import com.koushikdutta.ion.builder.Builders;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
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
 * Registers with EventBus in onCreate and unregisters in onDestroy, so the onUserEvent subscribers
 * receive server replies only while the screen exists. As ConfigureTitleBar it supplies the title
 * and the left and right bar items. As OnItemClickListener it handles taps on the contact list,
 * which onCreate wires to listView.
 */
public class SkykSelPeopleActivity extends BaseActivity implements ConfigureTitleBar, AdapterView.OnItemClickListener {

    /**
     * Group name entry. In the default branch of onCreate it starts as a bare EditText, and
     * modifyNameDialog replaces it with the dialog's edit view. CreateGroup reads its text, and
     * the create-success handler reports and finishes only while it is non-null.
     */
    private EditText inputView;
    private ListSideBar listSideBar;
    private TextView fastPosition;
    private ListView listView;
    /**
     * Read from the "checked" extra, with true as the default. When true, list taps toggle ticks
     * and the search box filters sourcePojo. When false, a tap in the forward model asks whether
     * to forward to the tapped row instead.
     */
    private boolean check;
    /**
     * Built in loadPerson's onPostExecute, so it stays null until the background query finishes.
     * The select-all listener and the side bar check for null for that reason.
     */
    private MyForwardAdapter adapter;
    private Button finishButton;
    private Button rightBtn;
    /**
     * 如果是添加模式，记录群组 id
     */
    private String groupId;
    /**
     * Created in onCreate before request() can run. Every 15 s timeout Runnable is posted to this
     * handler, and backClick, onDestroy and the event handlers remove them from it.
     */
    private Handler mHandler;
    /**
     * Wait dialog for group creation. It is dismissed by the timeout or by either create event,
     * and the retry replaces it with a new instance.
     */
    private Dialog waitCreateDialog;
    /**
     * Member ids of the group being edited. They are filled from the "ids" extra or replaced by
     * the member list from GetGroupInfoSuccessEvent. loadPerson keeps only these ids for "delete"
     * and "atperson" and drops them for the other ticking modes; only the keys are read.
     */
    private Map<String, Boolean> idsMap = new HashMap<String, Boolean>();
    /**
     * Wait dialog shared by add and delete requests and their retries. The matching success
     * handler or timeout dismisses whichever instance is current at that moment.
     */
    private Dialog waitDialog;
    /**
     * Mode string from the "model" extra. The code tests it against "forward", "notice", "delete",
     * "pick", "atperson" and "createGroup", and any other value falls through to returning the
     * ticked ids. A non-empty imagePath overrides it to "forward".
     */
    private String model;
    private TextView hasText;
    private SimpleDepartExpandableListAdapter simpeDepartListAdapter;
    /**
     * Set when both the "ids" extra and a non-empty "pid" extra are present, or when a group-info
     * reply arrives while "pid" is set. The finish button then sends an add-member request, unless
     * one of the named modes is matched first.
     */
    private boolean isAddModel;
    /**
     * Messages passed in for multi or merged forwarding. Each is copied into msgItem in turn
     * before it is sent, or they are summarised into one merged item.
     */
    private ArrayList<SimpleMsgItem> msgItems;
    /**
     * The single message that toForward, FileManagerLoad and goToForward send. The multi-forward
     * loops and the merge path overwrite it before each call, so those methods read whatever was
     * assigned last.
     */
    private SimpleMsgItem msgItem;
    /**
     * Maps pid to display name. It is filled by loadPerson's ticking branch and read by the notice
     * finish button and by getPersonName to build comma lists of names.
     */
    private java.util.Map<String, String> nameMaps = new HashMap<String, String>();
    /**
     * Local path of a file shared into the app or handed over as "imgPath". When non-empty,
     * forwarding sends that file through showSendFileDialog or PublicNoticeActivity instead of
     * msgItem, and the confirmation prompts are skipped.
     */
    private String imagePath = "";
    /**
     * Read from the "multiforward" extra. When set, each message is sent separately, and the
     * per-send success toast in toSend is suppressed in favour of one toast after the loop.
     */
    private boolean isMultiForward;
    private EditText searchText;
    private RecentAdapter recentAdapter;
    /**
     * Recent-conversation rows, including the R.string.mycomputer row. They are restored into
     * recentAdapter when the forward search box is emptied.
     */
    private List<PersonPojo> recentPojo;
    private ImageView iv_clear;
    /**
     * Full contact list that the searches filter and that getIdList and the other tick readers
     * scan. In the forward model initPerson sets it; in ticking mode loadPerson sets it. Ticks are
     * stored on these PersonPojo objects, so a row ticked while a search filter is shown is still
     * found here.
     */
    private List<PersonPojo> sourcePojo;
    /**
     * Strip of 30 dp avatars for the ticked rows. Each avatar is tagged with its own PersonPojo so
     * it can be found and removed when the row is unticked.
     */
    private LinearLayout linearImg;
    private HorizontalScrollView horizontalScrollView;
    /**
     * Posts the uploadGroup form before a file is sent to a channel. onCreate gives it a 30 s
     * timeout.
     */
    private AsyncHttpClient httpClient;
    /**
     * Passed as the member list to every GroupMessage3 call in this class. Nothing in this class
     * adds to it.
     */
    private Method.StrList userIds = new Method.StrList();
    /**
     * Read from the "mergeforward" extra. It is checked only when isMultiForward is false, and
     * together with a non-empty mergeMsgIds it selects the merged-message send path.
     */
    private boolean mergeForward;
    private String mergedsender;
    private String mergedtalker;
    /**
     * Title used in the merged text for group chats. When it is null, R.string.unknown or
     * R.string.uknown is put in brackets instead.
     */
    private String mergedtitle;
    /**
     * Read from "messagechattype", with 0 as the default. A value of 0 builds the merged title
     * from the first message's speaker and recipient names; any other value uses mergedtitle. The
     * number is also placed between "||" separators in the merged text.
     */
    private int mergedtype;
    /**
     * Ids of the merged messages, joined with ";" at the end of the merged text. A non-empty list
     * is also required before a merged message goes out.
     */
    private ArrayList<String> mergeMsgIds = new ArrayList<String>();
    /**
     * 目标人或群组
     */
    private TalkerRow target;
    /**
     * Result intent built by the notice-mode finish button and completed in onActivityResult when
     * BiaoQianActivity returns. It must therefore exist before that result arrives.
     */
    Intent mintent;

    /**
     * Fires 15 s after a create-group request unless one of the create events has removed it. It
     * drops the wait dialog and offers a retry that resends the request.
     */
    private Runnable timeOut = new Runnable() {

        @Override
        public void run() {
            if (waitCreateDialog != null) {
                waitCreateDialog.dismiss();
            }
            showloadfaileddialog();
        }
    };
    /**
     * Fires 15 s after request() if no group info reply has arrived. It hides the progress dialog
     * and offers to request again or cancel.
     */
    private Runnable requestmembertimeOut = new Runnable() {

        @Override
        public void run() {
            dismissProgressDialog();
            showloadpersonfaileddialog();
        }
    };
    /**
     * Fires 15 s after an add-member request unless AddGroupMumberSuccessEvent has removed it,
     * then offers a retry.
     */
    private Runnable addtimeOut = new Runnable() {

        @Override
        public void run() {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            showaddloadfaileddialog();
        }
    };
    /**
     * Fires 15 s after a delete-member request unless DelGroupMumberSuccessEvent has removed it,
     * then offers a retry.
     */
    private Runnable deletetimeOut = new Runnable() {

        @Override
        public void run() {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            showdeleteloadfaileddialog();
        }
    };

    /**
     * Retry prompt for the member lookup. OK calls request() again, which shows progress and posts
     * a fresh timeout. Cancel finishes with RESULT_CANCELED, so the caller sees no selection.
     */
    private void showloadpersonfaileddialog() {
        new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                request();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        }).create().show();
    }

    /**
     * The retry resends the removal for the current ticks and re-arms the 15 s delete timeout. The
     * wait dialog shown here is kept in waitDialog, so the success handler or the next timeout
     * dismisses it.
     */
    private void showdeleteloadfaileddialog() {
        new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                waitDialog = new TwDialogBuilder(SkykSelPeopleActivity.this)
                                        .setTitle(R.string.notice)
                                        .setMessage(
                                                getResources().getString(
                                                        R.string.uploading))
                                        .setRotate().create();
                                waitDialog.show();
                                Method.StrList persons = getIdList();
                                byte[] bodyMsg = SendRequest
                                        .DelGroupMember(MyApp.getInstance()
                                                .getAccount().getUserid(),
                                                groupId, persons);
                                PushSDK.getInstance().sendData(
                                        SkykSelPeopleActivity.this.getApplication(),
                                        bodyMsg);

                                mHandler.postDelayed(deletetimeOut, 15000);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Cancel finishes without setting a result.
                                finish();
                            }
                        }).create().show();
    }

    /**
     * The retry resends the add request for the current ticks and re-arms the 15 s add timeout. As
     * with delete, this wait dialog is kept in waitDialog.
     */
    private void showaddloadfaileddialog() {
        new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                waitDialog = new TwDialogBuilder(SkykSelPeopleActivity.this)
                                        .setTitle(R.string.attention)
                                        .setMessage(
                                                getResources().getString(
                                                        R.string.uploading))
                                        .setRotate().create();
                                waitDialog.show();
                                Method.StrList persons = getIdList();
                                byte[] bodyMsg = SendRequest
                                        .AddGroupMember2(MyApp.getInstance()
                                                .getAccount().getUserid(),
                                                groupId, persons);
                                PushSDK.getInstance().sendData(
                                        SkykSelPeopleActivity.this.getApplication(),
                                        bodyMsg);

                                mHandler.postDelayed(addtimeOut, 15000);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).create().show();
    }

    /**
     * Retry prompt after the create-group timeout. The retry rebuilds the request from the current
     * ticks plus the user's own id, and uses the text still held in inputView as the group name.
     */
    private void showloadfaileddialog() {
        new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Replacing waitCreateDialog lets the create events or the next
                                // timeout dismiss this new dialog rather than the old one.
                                waitCreateDialog = new TwDialogBuilder(SkykSelPeopleActivity.this)
                                        .setTitle(R.string.attention)
                                        .setMessage(
                                                getResources().getString(
                                                        R.string.uploading))
                                        .setRotate().create();
                                waitCreateDialog.show();
                                Method.StrList persons = getIdList();
                                // The creator's own id is appended, so a group made from three
                                // ticks is requested with four member ids.
                                persons.add(MyApp.getInstance().getAccount()
                                        .getUserid());
                                /**
                                 * 客户端设置超时
                                 */
                                mHandler.postDelayed(timeOut, 15000);
                                // Here the timeout is posted before the request is sent, unlike in
                                // the add and delete retries. Integer.parseInt throws
                                // NumberFormatException if the account cid is not a decimal
                                // number.
                                byte[] groupBytes = SendRequest.CreateGroup(
                                        MyApp.getInstance().getAccount()
                                                .getUserid(), inputView
                                                .getText().toString(),
                                        persons, Integer.parseInt(MyApp.getInstance().getAccount().getCid()));
                                PushSDK.getInstance().sendData(
                                        SkykSelPeopleActivity.this.getApplication(),
                                        groupBytes);
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        }).create().show();
    }

    /**
     * The back key first cancels pending timeouts and finishes. super.onKeyDown still runs
     * afterwards, so the default back handling also takes place.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes all four timeout Runnables so that none of them shows a retry dialog after the user
     * has left, then finishes without a result.
     */
    private void backClick() {
        //取消当前会话连接后台的设置延时
        mHandler.removeCallbacks(timeOut);
        mHandler.removeCallbacks(addtimeOut);
        mHandler.removeCallbacks(deletetimeOut);
        mHandler.removeCallbacks(requestmembertimeOut);
        finish();
    }

    /**
     * Forward mode returns null, so no left bar item is built; onResume adds a cancel text button
     * instead. Other modes get a back drawable.
     */
    @Override
    public BarItem getLeft() {
        BarItem item = null;
        if ("forward".equals(model)) {

        } else {
            item = new BarItem();
            item.drawable = R.drawable.back;
        }
        return item;
    }

    /**
     * In forward mode the cancel button is set up on every resume, replacing its listener each
     * time. It finishes without a result.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ("forward".equals(model)) {
            TextView cancelBtn = (TextView) findViewById(R.id.but_cancel);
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
     * Builds the select-all toggle for non-forward modes. The current state is read from the
     * button's own text rather than from a flag, so the label must always be kept in step with the
     * ticks.
     */
    @Override
    public BarItem getRight() {
        BarItem item = null;
        if ("forward".equals(model)) {

        } else {
            item = new BarItem();
            item.drawable = -1;
            item.title = getResources().getString(R.string.sel_all);
            item.listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (adapter != null) {
                        // Text equal to R.string.sel_all means the next action selects: every row
                        // is ticked and the label changes. Otherwise checkNotCheckedPerson runs,
                        // and the R.string.sel_all label is restored only when the count reaches
                        // zero. For example, with 3 of 5 rows ticked the label reads
                        // R.string.sel_noall, so the second branch runs.
                        if (getResources().getString(R.string.sel_all).equals(
                                rightBtn.getText().toString())) {
                            adapter.checkAllPerson();
                            rightBtn.setText(getResources().getString(
                                    R.string.sel_noall));
                        } else {
                            adapter.checkNotCheckedPerson();
                            if (adapter.getCheckNum() == 0) {
                                rightBtn.setText(getResources().getString(
                                        R.string.sel_all));
                            }
                        }
                        // The finish button is offered only while at least one row is ticked, and
                        // the count label is refreshed from the adapter.
                        if (adapter.getCheckNum() == 0) {
                            finishButton.setVisibility(View.INVISIBLE);
                        } else {
                            finishButton.setVisibility(View.VISIBLE);
                        }

                        hasText.setText(SkykSelPeopleActivity.this.getString(
                                R.string.has_check_contacts,
                                adapter.getCheckNum()));
                    }

                }
            };
        }

        return item;
    }

    /**
     * Collator for Locale.CHINA. sort uses it to order names whose first letters are equal.
     */
    private Comparator<Object> cmp = Collator
            .getInstance(java.util.Locale.CHINA);

    /**
     * Click handler for views tagged with a SimpleDepartItem. In forward mode it asks for
     * confirmation, checks the network and forwards to the item's pid as a person, not a channel.
     * In other modes it toggles the item's tick and keeps simpeDepartListAdapter's count, the
     * finish button and the labels in step.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final SimpleDepartItem simpleItem = (SimpleDepartItem) v.getTag();
            if ("forward".equals(model)) {
                new TwDialogBuilder(SkykSelPeopleActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(getResources().getString(R.string.sfzf))
                        .setPositiveButton(R.string.forward,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (!UtilsHelper.haveInternet()) {
                                            ToastUtil.showMessage(
                                                    SkykSelPeopleActivity.this,
                                                    R.string.network_not_available);
                                        } else {
                                            toForward(simpleItem.getPid(), true, false, "");
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null).create().show();
            } else {
                // The tick flag and the adapter count change together, so getCheckNum stays equal
                // to the number of ticked items.
                if (simpleItem.isChecked()) {
                    simpleItem.setChecked(false);
                    simpeDepartListAdapter.reduceCheckNum();
                } else {
                    simpleItem.setChecked(true);
                    simpeDepartListAdapter.addCheckNum();
                }
                simpeDepartListAdapter.notifyDataSetChanged();
                if (simpeDepartListAdapter.getCheckNum() == 0) {
                    finishButton.setVisibility(View.INVISIBLE);
                    hasText.setText(R.string.check_contacts);
                    rightBtn.setText(getResources().getString(R.string.sel_all));
                } else {
                    if (finishButton.getVisibility() != View.VISIBLE) {
                        finishButton.setVisibility(View.VISIBLE);
                    }
                    hasText.setText(SkykSelPeopleActivity.this.getString(
                            R.string.has_check_contacts,
                            simpeDepartListAdapter.getCheckNum()));
                    rightBtn.setText(getResources().getString(R.string.sel_noall));
                }
            }
        }
    };

    /**
     * 根据姓名的首字母，进行排序。
     */
    public void sort(List<PersonPojo> items) {

        // Orders rows by their precomputed first letter, then by the collator on the name. For
        // example, two rows with first letter "Z" fall back to the collator, while "A" rows come
        // before "B" rows whatever their names. Every row must have a first letter set, or
        // compareTo throws NullPointerException.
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
     * Queries contacts in the background and fills the list on the main thread. The query matches
     * the account's cid and vid, leaves out the user's own pid and orders by nick_name; the result
     * is then sorted again by first letter. GetGroupInfoSuccessEvent calls this method again after
     * replacing idsMap.
     */
    private void loadPerson() {

        ExpandAsyncTask<Object, Void, List<PersonPojo>> queryTask = new ExpandAsyncTask<Object, Void, List<PersonPojo>>(
        ) {
            @Override
            protected List<PersonPojo> doInBackground(Object... params) {
                List<PersonPojo> persons;
                // Ticking mode filters by group membership, computes pinyin letters for the kept
                // rows and publishes the list as sourcePojo.
                if (check) {
                    persons = new Select()
                            .from(PersonPojo.class)
                            .where("pid!=? and cid=? and vid=?",
                                    MyApp.getInstance().getAccount()
                                            .getUserid(),
                                    MyApp.getInstance().getAccount().getCid(),
                                    MyApp.getInstance().getAccount().getVid())
                            .orderBy("nick_name").execute();
                    // "delete" and "atperson" keep only current members; every other ticking mode
                    // keeps only non-members. With an empty idsMap the first case yields no rows.
                    // The loops walk backwards so that remove(i) does not skip the element that
                    // shifts into slot i.
                    if ("delete".equals(model) || "atperson".equals(model)) {
                        // 只保留群组中的成员
                        for (int i = persons.size() - 1; i >= 0; i--) {
                            PersonPojo pojo = persons.get(i);
                            if (idsMap.containsKey(pojo.getPid())) {
                                pojo.setAllLatter(UtilsHelper.getFullSpell(pojo
                                        .getName()));
                                // The first letter is the upper-cased first character of the full
                                // spelling, so a spelling of "zhang" gives "Z".
                                pojo.setFirstLatter(pojo.getAllLatter()
                                        .substring(0, 1).toUpperCase());
                                nameMaps.put(pojo.getPid(), pojo.getName());
                            } else {
                                persons.remove(i);
                            }
                        }
                    } else {
                        // 去掉已在群组中的成员
                        for (int i = persons.size() - 1; i >= 0; i--) {
                            PersonPojo pojo = persons.get(i);
                            if (idsMap.containsKey(pojo.getPid())) {
                                persons.remove(i);
                            } else {
                                pojo.setAllLatter(UtilsHelper.getFullSpell(pojo
                                        .getName()));
                                pojo.setFirstLatter(pojo.getAllLatter()
                                        .substring(0, 1).toUpperCase());
                            }
                            // This put runs for kept and removed rows alike, so nameMaps also
                            // holds the names of existing members.
                            nameMaps.put(pojo.getPid(), pojo.getName());
                        }
                    }

                    sort(persons);
                    sourcePojo = persons;
                } else {
                    persons = new Select()
                            .from(PersonPojo.class)
                            .where("(pid!=?) and cid=? and vid=?",
                                    MyApp.getInstance().getAccount()
                                            .getUserid(),
                                    MyApp.getInstance().getAccount().getCid(),
                                    MyApp.getInstance().getAccount().getVid())
                            .orderBy("nick_name").execute();
                    for (PersonPojo pojo : persons) {
                        pojo.setFirstLatter(UtilsHelper
                                .getFullSpell(pojo.getName()).substring(0, 1)
                                .toUpperCase());
                    }
                    sort(persons);
                    // 转发时，添加频道
                    if ("forward".equals(model)) {
                        // Channels owned by the account, those whose mid equals the user id,
                        // ordered by cname.
                        List<ChannelPojo> channles = new Select()
                                .from(ChannelPojo.class).where("mid=?", MyApp.getInstance().getAccount().getUserid())
                                .orderBy("cname").execute();
                        for (ChannelPojo channel : channles) {
                            // Each channel becomes a PersonPojo flagged as a channel, with the
                            // channel id as its pid. toForward later uses that flag to choose the
                            // group send path.
                            PersonPojo personPojo = new PersonPojo();
                            personPojo.setFirstLatter(getResources().getString(
                                    R.string.group_single));
                            personPojo.setAllLatter(UtilsHelper
                                    .getFullSpell(channel.getChannelName()));
                            personPojo.setName(channel.getChannelName());
                            personPojo.setPid(channel.getChannelId());
                            personPojo.setChannel(true);
                            personPojo.setIcon(channel.getIcon());
                            // Inserting each channel at index 0 puts the channels above all
                            // contacts in reverse cname order, so channels A, B and C end up
                            // listed as C, B, A.
                            persons.add(0, personPojo);
                        }
                    }
                }

                return persons;
            }

            // Builds a fresh adapter. It then ticks in advance the rows whose pid appears in the
            // comma-separated "mmids" extra, and adds an avatar for each of them.
            @Override
            protected void onPostExecute(List<PersonPojo> result) {
                String tids = getIntent().getStringExtra("mmids");
                List<PersonPojo> personids = new ArrayList<PersonPojo>();
                adapter = new MyForwardAdapter(SkykSelPeopleActivity.this, check);
                adapter.addAll(result);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // adapter.getItem(i) is taken to follow the order of result, since the adapter was
                // just filled from it.
                for (int i = 0; i < result.size(); i++) {
                    PersonPojo personPojo = (PersonPojo) adapter.getItem(i);
                    boolean isCheckx = false;
                    try {
                        // tids is split again for every row. If "mmids" is absent, tids is null,
                        // split throws NullPointerException and the catch below skips that row, so
                        // nothing is ticked in advance. With "12,40" the rows with pids 12 and 40
                        // are ticked.
                        String[] ts = tids.split(",");
                        for (int j = 0; j < ts.length; j++) {
                            if (ts[j].equals(personPojo.getPid())) {
                                isCheckx = true;
                            }
                        }

                        if (isCheckx) {
                            adapter.addCheckNum();
                            personPojo.setChecked(true);

                            // The strip becomes visible with the first ticked row. The avatar is
                            // 30 dp square with a 3 dp right margin.
                            linearImg.setVisibility(View.VISIBLE);
                            final ImageView icon_view = new ImageView(SkykSelPeopleActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.convertDIP2PX(
                                    SkykSelPeopleActivity.this, 30), Utils.convertDIP2PX(SkykSelPeopleActivity.this, 30));
                            params.rightMargin = Utils.convertDIP2PX(
                                    SkykSelPeopleActivity.this, 3);
                            icon_view.setLayoutParams(params);
                            ImageLoader.getInstance().displayImage(
                                    personPojo.getIcon(), icon_view,
                                    AvatarUtil.getAvatarImageOptions(
                                            R.drawable.people_icon, 5));
                            // The avatar is tagged with the row itself. Tapping it reads the row
                            // from that tag, and onItemClick finds the avatar again with
                            // findViewWithTag(row). Both sides must use the same row object.
                            icon_view.setTag(personPojo);

                            // Tapping an avatar unticks its row and removes the avatar, hiding the
                            // strip when no tick is left. It then refreshes the labels and the
                            // strip width.
                            icon_view
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            PersonPojo row = (PersonPojo) view.getTag();
                                            if (row.isChecked()) {
                                                row.setChecked(false);
                                                adapter.reduceCheckNum();
                                                linearImg.removeView(view);
                                                if ((adapter.getCheckNum()) < 1) {
                                                    linearImg.setVisibility(View.GONE);
                                                }
                                            } else {
                                                adapter.addCheckNum();
                                                row.setChecked(true);
                                            }
                                            if (adapter.getCheckNum() == 0) {
                                                finishButton.setVisibility(View.INVISIBLE);
                                                hasText.setText(R.string.check_contacts);
                                                rightBtn.setText(getResources().getString(R.string.sel_all));
                                            } else {
                                                if (finishButton.getVisibility() != View.VISIBLE) {
                                                    finishButton.setVisibility(View.VISIBLE);
                                                }
                                                hasText.setText(SkykSelPeopleActivity.this.getString(R.string.has_check_contacts, adapter.getCheckNum()));
                                                rightBtn.setText(getResources().getString(R.string.sel_noall));
                                            }
                                            doCaculate();
                                            adapter.notifyDataSetChanged();
                                        }
                                    });

                            // Index 0 places the newest avatar at the left of the strip.
                            linearImg.addView(icon_view, 0);

                            // The labels are refreshed after every advance tick, so the count text
                            // matches adapter.getCheckNum().
                            if (adapter.getCheckNum() == 0) {
                                finishButton.setVisibility(View.INVISIBLE);
                                hasText.setText(R.string.check_contacts);
                                rightBtn.setText(getResources().getString(R.string.sel_all));
                            } else {
                                if (finishButton.getVisibility() != View.VISIBLE) {
                                    finishButton.setVisibility(View.VISIBLE);
                                }
                                hasText.setText(SkykSelPeopleActivity.this.getString(R.string.has_check_contacts, adapter.getCheckNum()));
                                rightBtn.setText(getResources().getString(R.string.sel_noall));
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                // Sizes the strip once all avatars are in place.
                doCaculate();
                adapter.notifyDataSetChanged();
            }
        };
        queryTask.executeExpand();

    }

    /**
     * Caps the avatar strip's width once the avatars would crowd the bar. The screen width is
     * converted to dp, 160 dp is set aside and each avatar is counted as 35 dp. On a 360 dp screen
     * num is (360 - 160) / 35 = 5, so from 5 avatars on the scroll view is fixed at 200 dp by 44
     * dp and scrolls; below that it wraps its content.
     */
    private void doCaculate() {
        int count = linearImg.getChildCount();
        int width = Utils.convertPX2DIP(this, getWindow()
                .getWindowManager().getDefaultDisplay().getWidth());
        int num = (width - 80 * 2) / 35;
        if (count >= num) {
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(Utils.convertDIP2PX(this,
                    width
                            - 80
                            * 2),
                    Utils.convertDIP2PX(this, 44));
            horizontalScrollView.setLayoutParams(params3);

        } else {
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            horizontalScrollView.setLayoutParams(params3);

        }

    }

    /**
     * 创建群聊修改群聊名称对话框
     */
    public Dialog modifyNameDialog(Context context, String title,
                                   String name, DialogInterface.OnClickListener listener) {
        // The cancel button only hides the keyboard for inputView, and the dialog closes itself.
        // The caller must show the returned dialog.
        TwDialogBuilder builder = new TwDialogBuilder(context)
                .setTitle(title)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(
                                        inputView.getWindowToken(), 0);
                            }
                        }).setPositiveButton(R.string.create, listener);
        // setEditView supplies the edit box. Storing it in inputView lets the positive listener
        // read the typed name.
        inputView = builder.setEditView("");

        inputView.setSelection(inputView.getText().length());
        Dialog dialog = builder.create();
        return dialog;
    }

    // 逐条转发时按消息 id 排序
    class SortByTime implements Comparator {
        /**
         * Both arguments are cast to SimpleMsgItem, so sorting a list that holds anything else
         * throws ClassCastException. Ids are compared as Long values in ascending order.
         */
        public int compare(Object o1, Object o2) {
            SimpleMsgItem s0 = (SimpleMsgItem) o1;
            SimpleMsgItem s1 = (SimpleMsgItem) o2;
            Long id1 = s0.getId();
            Long id2 = s1.getId();
            return id1.compareTo(id2);
        }
    }

    /**
     * Unregisters from EventBus so no event handler runs on a destroyed screen. It also removes
     * pending timeouts so that no retry dialog is built for this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timeOut != null || addtimeOut != null || deletetimeOut != null
                || requestmembertimeOut != null) {
            mHandler.removeCallbacks(timeOut);
            mHandler.removeCallbacks(addtimeOut);
            mHandler.removeCallbacks(deletetimeOut);
            mHandler.removeCallbacks(requestmembertimeOut);
        }
    }

    /**
     * Clears the cached persons and contacts, then opens LoginActivity with the shared path in
     * "imgPath" so the share can resume after login. On API 16 and later, finishAffinity closes
     * this task's activities. Older versions use the NEW_TASK and CLEAR_TASK flags and finish only
     * this activity.
     */
    private void goToLogin() {
        IMCache.getInstance().clearPersons();
        IMCache.getInstance().clearContactsCache();
        IMCache.getInstance().clearAll();
        final Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
        }
        intent.putExtra("imgPath", imagePath);
        startActivity(intent);
    }

    /**
     * Setup runs in this order: resolve any shared file, check login, choose the model, read
     * extras, build the mode-specific finish action, then load the list. Several exits call
     * finish() and return before later views are looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_skyk_peoplelist);
        linearImg = (LinearLayout) findViewById(R.id.linearImg);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horLinear);
        Intent intent = getIntent();
        // The handler must exist before request(), further down, posts its timeout.
        mHandler = new Handler();
        // Target row for request(); its pid names the group whose members are fetched.
        target = (TalkerRow)getIntent().getSerializableExtra("user");
        // A file shared from another app arrives as ACTION_SEND or ACTION_VIEW.
        if (intent != null && intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_SEND) || intent.getAction().equals(Intent.ACTION_VIEW))) {
            /** 有文件传过来, 需存储文件路径 */
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null) {
                    if (uri.toString().startsWith("content://")) {
                        imagePath = DateUtil.getPath(this, uri);
                    } else {
                        imagePath = uri.toString().replaceFirst("file:///", "");
                    }
                }
            }
            // When EXTRA_STREAM gave no path, the intent's data URI is used with the same prefix
            // removal.
            if (TextUtils.isEmpty(imagePath)) {
                if (null != intent.getData()) {
                    imagePath = intent.getData().toString().replaceFirst("file:///", "");
                }
            }
            // A share with no usable path closes the screen after a toast.
            if (TextUtils.isEmpty(imagePath)) {
                Toast.makeText(this, getResources().getString(R.string.wzdgzywj), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // A non-empty "imgPath" extra replaces any path found above.
        if (!TextUtils.isEmpty(intent.getStringExtra("imgPath"))) {
            imagePath = intent.getStringExtra("imgPath");
        }
        // Paths inside the app's own data directory are refused. isAppPrivateFile also reports
        // paths it cannot resolve as private, so those are refused as well.
        if (!TextUtils.isEmpty(imagePath) && isAppPrivateFile(imagePath)) {
            Toast.makeText(this, getResources().getString(R.string.wzdgzywj), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // With a file to send, a logged-out user is sent to login. If the stored "isKick" flag is
        // set, the saved login keys are removed, the flag is cleared and a non-cancelable dialog
        // leads to goToLogin. Otherwise LoginActivity is opened with the path. Both cases return
        // before any view setup.
        if (!TextUtils.isEmpty(imagePath)) {
            SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE",
                    Context.MODE_PRIVATE);
            if (MyApp.getInstance().isLoginOut()) {
                if (loginshare.getBoolean("isKick", false)) {
                    final SharedPreferences.Editor editor = loginshare.edit();
                    editor.remove("uid");
                    editor.remove("urealname");
                    editor.remove("csid");
                    editor.remove("version_id");
                    editor.putBoolean("isKick", false);
                    editor.commit();
                    //退出状态改为未登录状态
                    MyApp.getInstance().setLoginOut(true);
                    new TwDialogBuilder(SkykSelPeopleActivity.this)
                            .setTitle(R.string.attention).setMessage(R.string.kicked).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            goToLogin();
                        }
                    }).setCancelable(false).create().show();
                    return;
                } else {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    intent1.putExtra("imgPath", imagePath);
                    startActivity(intent1);
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    return;
                }
            } else {
                if (TextUtils.isEmpty(getIntent().getStringExtra("imgPath"))) {
                    Log.e("lihua", "1111");
                }
            }
        }

        // Any file share forces forward mode; otherwise the caller's "model" extra decides the
        // mode.
        if (!TextUtils.isEmpty(imagePath)) {
            model = "forward";
        } else {
            model = getIntent().getStringExtra("model");
        }

        // Without network the screen finishes here, and the rest of setup, including the search
        // box, is skipped.
        if (!UtilsHelper.haveInternet()) {
            ToastUtil
                    .showMessage(this, R.string.network_not_available);
            finish();
        } else {

            // "ids" lists the current group members. A non-empty "pid" alongside it turns on add
            // mode.
            String[] ids = getIntent().getStringArrayExtra("ids");
            if (ids != null) {
                groupId = getIntent().getStringExtra("pid");
                if (!TextUtils.isEmpty(groupId)) {
                    isAddModel = true;
                }

                for (int i = 0; i < ids.length; i++) {
                    idsMap.put(ids[i], true);
                }
            } else if ("atperson".equals(model) && ids == null) {
                request();
            }

            httpClient = new AsyncHttpClient();
            httpClient.setTimeout(30000);

            listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
            listSideBar
                    .setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());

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
            rightBtn = (Button) findViewById(R.id.btn_right);
            // The select-all button starts hidden; showByPinyin shows it in ticking mode.
            rightBtn.setVisibility(View.GONE);

            // Forward mode takes its payload from extras: a "messages" list for multi-forward,
            // "messagesid" plus "messages" for merged forward, or a single "msg".
            if ("forward".equals(model)) {
                if (isMultiForward) {
                    msgItems = (ArrayList<SimpleMsgItem>) getIntent()
                            .getSerializableExtra("messages");
                } else if (mergeForward) {
                    mergeMsgIds = (ArrayList<String>) getIntent()
                            .getSerializableExtra("messagesid");
                    msgItems = (ArrayList<SimpleMsgItem>) getIntent()
                            .getSerializableExtra("messages");
                } else {
                    Serializable msg = getIntent().getSerializableExtra("msg");
                    if (msg != null) {
                        // The single "msg" may be a SimpleMsgItem or a NoticeMsg. Any other
                        // Serializable fails the cast to NoticeMsg with ClassCastException.
                        if (msg instanceof SimpleMsgItem) {
                            msgItem = (SimpleMsgItem) msg;
                        } else {
                            msgItem = notice2Simple((NoticeMsg) msg);
                        }
                    }

                }

                // The contact frame is hidden; the recent-conversation pager is shown further down
                // instead.
                findViewById(R.id.frame).setVisibility(View.GONE);
                finishButton = (Button) findViewById(R.id.btn_1);
                finishButton.setVisibility(View.INVISIBLE);

            } else if ("notice".equals(model)) {
                // Notice mode hides search, and its finish button returns the ticked targets as a
                // NoticeList.
                findViewById(R.id.rela_search).setVisibility(View.GONE);
                msgItem = (SimpleMsgItem) getIntent().getSerializableExtra(
                        "msg");
                finishButton = (Button) findViewById(R.id.btn_1);
                finishButton.setVisibility(View.INVISIBLE);
                finishButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Ids are read from the ticks in sourcePojo. Each id is written to a JSON
                        // array by index, and the names come from nameMaps.
                        Method.StrList targets = getIdList();
                        NoticeList noticeList = new NoticeList();

                        mintent = new Intent();
                        String names = "";
                        JSONArray jsonArray = new JSONArray();
                        try {
                            for (int i = 0; i < targets.size(); i++) {
                                jsonArray.put(i, targets.get(i));
                                // Up to four names are joined with commas, and "..." is added when
                                // there are more than four targets, e.g. 5 targets give
                                // "a,b,c,d...". Names come from nameMaps, which loadPerson fills.
                                if (i < 4) {
                                    if (names.length() == 0) {
                                        names = nameMaps.get(targets.get(i));
                                    } else {
                                        names = names + ","
                                                + nameMaps.get(targets.get(i));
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
                        // tids holds the JSON array text, for example ["12","40"] for two ticked
                        // ids.
                        noticeList.setTids(jsonArray.toString());
                        noticeList.setPid(MyApp.getInstance().getAccount()
                                .getUserid());
                        noticeList.setPersonNames(names);
                        mintent.putExtra("tid", noticeList);
                        // An empty names string is treated as no selection, and only a toast is
                        // shown.
                        if (names.length() < 1) {
                            ToastUtil.showMessage(SkykSelPeopleActivity.this,
                                    "请选择联系人");
                        } else {
                            // The negative button returns result 9996 with "hasBq" false right
                            // away. The positive button opens BiaoQianActivity for a result, and
                            // onActivityResult completes the NoticeList result there.
                            new TwDialogBuilder(SkykSelPeopleActivity.this)
                                    .setTitle(R.string.attention)
                                    .setMessage("保存为标签,下次可直接选用")
                                    .setNegativeButton(R.string.hl, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mintent.putExtra("hasBq", false);
                                    setResult(9996, mintent);
                                    finish();
                                }
                            }).setPositiveButton(R.string.cwbq, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    Intent intent4 = new Intent(SkykSelPeopleActivity.this, BiaoQianActivity.class);
                                    startActivityForResult(intent4, 9988);
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }
                            }).create().show();
                        }
                    }
                });
            } else {
                // The remaining modes share one finish button whose action depends on model and
                // isAddModel.
                findViewById(R.id.rela_search).setVisibility(View.GONE);
                // A detached EditText, so inputView is non-null before modifyNameDialog replaces
                // it.
                inputView = new EditText(this);
                finishButton = (Button) findViewById(R.id.btn_1);
                finishButton.setVisibility(View.INVISIBLE);
                finishButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deletion asks for confirmation first, then deleteMumbers sends the
                        // request.
                        if ("delete".equals(model)) {

                            new TwDialogBuilder(SkykSelPeopleActivity.this)
                                    .setTitle(R.string.attention)
                                    .setMessage(
                                            getResources().getString(
                                                    R.string.delete_confirm))
                                    .setNegativeButton(R.string.cancel, null)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface arg0,
                                                        int arg1) {
                                                    deleteMumbers();
                                                }
                                            }).create().show();

                        } else if ("pick".equals(model)) {
                            // "pick" returns the ticked pids as integers under "ids" with result
                            // code 1. A pid that is not a decimal number makes Integer.parseInt
                            // throw.
                            ArrayList<Integer> persons = findCheckedPersons();

                            Intent intnet = new Intent();
                            intnet.putIntegerArrayListExtra("ids", persons);

                            setResult(1, intnet);

                            finish();
                        } else if ("atperson".equals(model)) {
                            // "atperson" returns ids and names as parallel lists. Both come from
                            // the same pass order over sourcePojo, so index i in each list refers
                            // to the same person.
                            ArrayList<String> personsid = getPersonsList();
                            ArrayList<String> names = findCheckPersonsName();
                            Intent intnet = new Intent();
                            intnet.putStringArrayListExtra("personids", personsid);
                            intnet.putStringArrayListExtra("names", names);
                            setResult(1, intnet);
                            finish();

                        } else if (isAddModel) {
                            // Add mode is tested after the named modes, so a "delete" screen
                            // opened with "pid" still deletes.
                            addMembers();
                        } else if ("createGroup".equals(model)) {
                            // Group creation first asks for a name. The dialog is built by
                            // modifyNameDialog and shown here.
                            modifyNameDialog(
                                    SkykSelPeopleActivity.this,
                                    getResources().getString(
                                            R.string.enter_group_name), "",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            // Whitespace-only names are refused. The length limit
                                            // applies to the untrimmed text, so " abc " counts as
                                            // 5 characters and an 11-character name is refused.
                                            if (TextUtils.isEmpty(inputView
                                                    .getText().toString().trim())) {
                                                Toast.makeText(
                                                        SkykSelPeopleActivity.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.enter_group_single_name),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            } else {
                                                if (inputView
                                                        .getText()
                                                        .toString()
                                                        .length() > 10) {
                                                    Toast.makeText(
                                                            SkykSelPeopleActivity.this,
                                                            getResources().getString(R.string.groupname_maxlen),
                                                            Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // With network, a wait dialog appears, the creator's
                                                    // id is added to the ticked ids, the 15 s timeout is
                                                    // posted and the request is sent.
                                                    // CreateGroupSuccessEvent or CreateGroupFailedEvent
                                                    // ends the wait.
                                                    if (!UtilsHelper.haveInternet()) {
                                                        ToastUtil
                                                                .showMessage(
                                                                        SkykSelPeopleActivity.this,
                                                                        R.string.network_not_available);
                                                    } else {
                                                        waitCreateDialog = new TwDialogBuilder(
                                                                SkykSelPeopleActivity.this)
                                                                .setTitle(
                                                                        R.string.attention)
                                                                .setMessage(
                                                                        getResources()
                                                                                .getString(
                                                                                        R.string.uploading))
                                                                .setRotate()
                                                                .create();
                                                        waitCreateDialog.show();
                                                        Method.StrList persons = getIdList();
                                                        persons.add(MyApp
                                                                .getInstance()
                                                                .getAccount()
                                                                .getUserid());
                                                        /*
                                                         * 客户端设置超时
														 */
                                                        mHandler.postDelayed(
                                                                timeOut, 15000);
                                                        // Integer.parseInt on the account cid throws
                                                        // NumberFormatException if the cid is not numeric.
                                                        byte[] groupBytes = SendRequest
                                                                .CreateGroup(
                                                                        MyApp.getInstance()
                                                                                .getAccount()
                                                                                .getUserid(),
                                                                        inputView
                                                                                .getText()
                                                                                .toString(),
                                                                        persons,
                                                                        Integer.parseInt(MyApp.getInstance().getAccount().getCid()));
                                                        PushSDK.getInstance()
                                                                .sendData(
                                                                        SkykSelPeopleActivity.this
                                                                                .getApplication(),
                                                                        groupBytes);
                                                    }
                                                }
                                            }
                                        }
                                    }).show();
                        } else {
                            // Any other mode returns the ticked pids as strings under "ids" with
                            // result code 1.
                            Intent intent = new Intent();
                            ArrayList<String> persons = getPersonsList();
                            intent.putStringArrayListExtra("ids", persons);
                            setResult(1, intent);
                            finish();
                        }
                    }
                });
            }

            // Non-forward modes load contacts in the background. Forward mode shows recent
            // conversations built on the main thread.
            if (!"forward".equals(model)) {
                if (check) {
                    findViewById(R.id.rela_search).setVisibility(View.VISIBLE);
                }
                loadPerson();
            } else {

                findViewById(R.id.main).setVisibility(View.GONE);
                ListView lv = (ListView) findViewById(R.id.listview);
                findViewById(R.id.pager).setVisibility(View.VISIBLE);
                // button3 opens ChoosePersonActivity with ticking on; its result is handled in
                // onActivityResult.
                findViewById(R.id.button3).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        SkykSelPeopleActivity.this,
                                        ChoosePersonActivity.class);
                                intent.putExtra("checked", true);
                                startActivityForResult(intent, 3039);
                            }
                        });
                // initPerson fills sourcePojo on the main thread, so the search box can filter all
                // contacts and not only recent ones.
                initPerson();
                final List<PersonPojo> rows = ConversationPojo
                        .queryLastChatMsg(String.valueOf(MyApp.getInstance().getAccount().getUserid()));
                // Rows whose pid is the user's own are dropped. A single R.string.mycomputer row
                // with that pid is added on top instead, and toForward sends to it as a device
                // message.
                for (int i = rows.size() - 1; i >= 0; i--) {
                    if (rows.get(i).getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                        rows.remove(i);
                    }
                }
                //我的设备
                PersonPojo MydevicepersonPojo = new PersonPojo();
                MydevicepersonPojo.setFirstLatter(getResources().getString(R.string.mydevice));
                MydevicepersonPojo.setAllLatter(UtilsHelper.getFullSpell(getResources().getString(R.string.mycomputer)));
                MydevicepersonPojo.setName(getResources().getString(R.string.mycomputer));
                MydevicepersonPojo.setChannel(false);
                MydevicepersonPojo.setOnlineFlag(true);
                MydevicepersonPojo.setPid(MyApp.getInstance().getAccount().getUserid());
                rows.add(0,MydevicepersonPojo);
                // Kept so that clearing the search restores exactly these rows.
                recentPojo = (rows);
                recentAdapter = new RecentAdapter(this);
                recentAdapter.addAll(rows);
                lv.setAdapter(recentAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // A shared file goes straight to toForward, which shows
                        // showSendFileDialog. Otherwise a confirmation built by getMessageContent
                        // is shown first.
                        PersonPojo pojo = (PersonPojo) parent
                                .getItemAtPosition(position);
                        if (!TextUtils.isEmpty(imagePath)) {
                            toForward(pojo.getPid(), true, pojo.isChannel(), pojo.getName());
                        } else {
                            new TwDialogBuilder(SkykSelPeopleActivity.this)
                                    .setTitle(
                                            getResources().getString(
                                                    R.string.forward))
                                    .setMessage(getMessageContent(pojo))
                                    .setPositiveButton(R.string.forward,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Multi-forward sorts by id in ascending order and
                                                    // sends each message through toForward. toForward
                                                    // calls toSend, which calls finish(); finish() only
                                                    // schedules closing, so the loop still sends the
                                                    // remaining messages.
                                                    if (isMultiForward) {
                                                        if (msgItems != null
                                                                && msgItems
                                                                .size() > 0) {
                                                            Collections
                                                                    .sort(msgItems,
                                                                            new SortByTime());
                                                            for (int i = 0; i < msgItems
                                                                    .size(); i++) {
                                                                msgItem = msgItems
                                                                        .get(i);

                                                                toForward(pojo.getPid(),
                                                                        true,
                                                                        pojo.isChannel(), pojo.getName());
                                                            }
                                                            if (isMultiForward) {
                                                                Toast.makeText(
                                                                        SkykSelPeopleActivity.this,
                                                                        getResources()
                                                                                .getString(
                                                                                        R.string.forward_success),
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            }
                                                        }
                                                    } else if (mergeForward) {
                                                        // Merged forward builds one MergeMsgItem whose text
                                                        // is a title, "||", mergedtype, "||" and the message
                                                        // ids joined by ";".
                                                        if (msgItems != null
                                                                && msgItems
                                                                .size() > 0) {
                                                            Collections
                                                                    .sort(msgItems,
                                                                            new SortByTime());
                                                            String msgcontent = null;
                                                            String msgids = null;
                                                            // For mergedtype 0 the title is the first message's
                                                            // speaker name, R.string.and, its recipient name and
                                                            // R.string.chat_history. Names missing from the
                                                            // person cache become empty strings.
                                                            if (mergedtype == 0) {
                                                                if (msgItems != null
                                                                        && msgItems
                                                                        .size() > 0) {
                                                                    String name0 = "";
                                                                    String name1 = "";
                                                                    if (IMCache
                                                                            .getInstance()
                                                                            .getPersonsCache()
                                                                            .containsKey(
                                                                                    msgItems.get(
                                                                                            0)
                                                                                            .getSpeckId())) {
                                                                        name0 = IMCache
                                                                                .getInstance()
                                                                                .getPersonsCache()
                                                                                .get(msgItems
                                                                                        .get(0)
                                                                                        .getSpeckId())
                                                                                .getName();
                                                                    }
                                                                    if (IMCache
                                                                            .getInstance()
                                                                            .getPersonsCache()
                                                                            .containsKey(
                                                                                    msgItems.get(
                                                                                            0)
                                                                                            .getSendTo())) {
                                                                        name1 = IMCache
                                                                                .getInstance()
                                                                                .getPersonsCache()
                                                                                .get(msgItems
                                                                                        .get(0)
                                                                                        .getSendTo())
                                                                                .getName();
                                                                    }

                                                                    msgcontent = name0
                                                                            + getResources()
                                                                            .getString(
                                                                                    R.string.and)
                                                                            + name1
                                                                            + getResources()
                                                                            .getString(
                                                                                    R.string.chat_history)
                                                                            + "||"
                                                                            + mergedtype
                                                                            + "||";
                                                                }
                                                            }
                                                            // 群聊会话
                                                            else {
                                                                // For other types the title is mergedtitle, or
                                                                // R.string.unknown, in square brackets, followed by
                                                                // R.string.chat_history.
                                                                if (mergedtitle != null) {
                                                                    msgcontent = "["
                                                                            + mergedtitle
                                                                            + "]"
                                                                            + getResources()
                                                                            .getString(
                                                                                    R.string.chat_history)
                                                                            + "||"
                                                                            + mergedtype
                                                                            + "||";
                                                                } else {
                                                                    msgcontent = "["
                                                                            + getResources()
                                                                            .getString(
                                                                                    R.string.unknown)
                                                                            + "]"
                                                                            + getResources()
                                                                            .getString(
                                                                                    R.string.chat_history)
                                                                            + "||"
                                                                            + mergedtype
                                                                            + "||";
                                                                }

                                                            }
                                                            // Ids are joined with ";", so ["7","9"] gives "7;9".
                                                            // With group title T and type 1 the full text is
                                                            // "[T]" + R.string.chat_history + "||1||7;9".
                                                            if (mergeMsgIds != null
                                                                    && mergeMsgIds
                                                                    .size() > 0) {
                                                                for (int i = 0; i < mergeMsgIds
                                                                        .size(); i++) {
                                                                    if (i == 0) {
                                                                        msgids = mergeMsgIds
                                                                                .get(
                                                                                        0)
                                                                                .toString();
                                                                    } else {
                                                                        msgids = msgids
                                                                                + ";"
                                                                                + mergeMsgIds
                                                                                .get(i)
                                                                                .toString();
                                                                    }
                                                                }
                                                            }
                                                            msgcontent = msgcontent
                                                                    + msgids;

                                                            // Type 11 makes toForward take its
                                                            // MessageType_Merger branch.
                                                            MergeMsgItem mergeMsgItem = new MergeMsgItem();
                                                            mergeMsgItem.setType(11);
                                                            mergeMsgItem.setMsg(msgcontent);
                                                            msgItem = mergeMsgItem;

                                                            toForward(pojo.getPid(),
                                                                    true,
                                                                    pojo.isChannel(), pojo.getName());
                                                            if (isMultiForward) {
                                                                Toast.makeText(
                                                                        SkykSelPeopleActivity.this,
                                                                        getResources()
                                                                                .getString(
                                                                                        R.string.forward_success),
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            }
                                                        }
                                                    } else {
                                                        // A single message is sent as it is.
                                                        toForward(pojo.getPid(),
                                                                true,
                                                                pojo.isChannel(), pojo.getName());
                                                    }
                                                }
                                            })
                                    .setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {

                                                // Cancel closes the whole screen, not only the
                                                // dialog.
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    finish();
                                                }
                                            }).create().show();
                        }

                    }
                });
            }

            // The search box filters contacts: in forward mode over sourcePojo into recentAdapter,
            // and in ticking mode over sourcePojo into adapter. Emptying the box restores the
            // unfiltered rows. Modes that neither forward nor tick ignore it.
            searchText = (EditText) findViewById(R.id.cit_search);
            searchText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    if ("forward".equals(model)) {
                        if (!TextUtils.isEmpty(searchText.getText())) {
                            searchPerson(searchText.getText().toString());
                            iv_clear.setVisibility(View.VISIBLE);
                        } else {
                            iv_clear.setVisibility(View.GONE);
                            recentAdapter.addAll(recentPojo);
                            recentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (check) {
                            if (!TextUtils.isEmpty(searchText.getText())) {
                                // sourcePojo is null until loadPerson's background task finishes,
                                // so typing before then does nothing.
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
            // Clearing the text triggers afterTextChanged, which restores the full list. Hiding
            // the keyboard can throw when nothing has focus, and that exception is ignored.
            iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
            iv_clear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    searchText.setText("");
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                }
            });
            iv_clear.setVisibility(View.GONE);
        }

    }

    /**
     * Decides whether a path lies in the app's data directory. The path is URL-decoded and both
     * paths are made canonical, which resolves ".." and symbolic links, so encoded "%2e%2e"
     * segments are resolved before the comparison. A match requires equality or the data directory
     * followed by a separator, so a sibling named like the data directory plus "x" does not match.
     * A path that cannot be resolved, or one with an invalid escape, counts as private, so
     * onCreate refuses it.
     */
    private boolean isAppPrivateFile(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(URLDecoder.decode(path)).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    /**
     * Forward-mode search. A row matches when its name contains the query, case-sensitive, or its
     * full spelling starts with the query, ignoring case: "zh" matches the spelling "zhangsan".
     * Results replace the recent rows in recentAdapter. Channels and the R.string.mycomputer row
     * are not in sourcePojo, so they cannot appear in the results.
     */
    private void searchPerson(final String name) {
        ExpandAsyncTask<Object, Void, List> queryTask = new ExpandAsyncTask<Object, Void, List>(
        ) {
            @Override
            protected List<PersonPojo> doInBackground(Object... params) {
                List<PersonPojo> persons = new ArrayList<PersonPojo>();
                for (PersonPojo pojo : sourcePojo) {
                    if (pojo.getName().contains(name)) {
                        persons.add(pojo);
                    } else if (pojo.getAllLatter()
                            .toLowerCase()
                            .startsWith(name.toLowerCase())) {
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
     * Same matching as searchPerson, run over the loadPerson list and feeding adapter. Ticks
     * survive filtering because the rows are the same objects.
     */
    private void searchCheckPerson(final String name) {
        ExpandAsyncTask<Object, Void, List> queryTask = new ExpandAsyncTask<Object, Void, List>(
        ) {
            @Override
            protected List<PersonPojo> doInBackground(Object... params) {
                List<PersonPojo> persons = new ArrayList<PersonPojo>();
                for (PersonPojo pojo : sourcePojo) {
                    if (pojo.getName().contains(name)) {
                        persons.add(pojo);
                    } else if (pojo.getAllLatter().toLowerCase()
                            .startsWith(name.toLowerCase())) {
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
     * Loads every contact in the account's cid and vid except the user, on the calling thread. It
     * sets only the full spelling, which searchPerson matches against.
     */
    private void initPerson() {
        sourcePojo = new Select()
                .from(PersonPojo.class)
                .where("(pid!=?) and cid=? and vid=?",
                        MyApp.getInstance().getAccount().getUserid(),
                        MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid()).orderBy("nick_name")
                .execute(); // 查询所有联系人，不包括自己

        for (PersonPojo pojo : sourcePojo) {
            pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
        }
    }

    /**
     * Rebuilds a SimpleMsgItem from a NoticeMsg by type. Types 1 and 99 become ImageMsgItem with
     * the big image path, 2 becomes RecordMsgItem with a record path, 5 VideoMsgItem and 3
     * FileMsgItem with a file URI. Any other type becomes a RecordMsgItem carrying only text, time
     * and type. The time is the create time as a string.
     */
    private SimpleMsgItem notice2Simple(NoticeMsg noticeMsg) {
        SimpleMsgItem item ;
        if (noticeMsg.getMsgType() == 1
                || noticeMsg.getMsgType() == 99) {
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
     * Asks whether to send the shared file, naming it by the last segment of the decoded path, so
     * "a%20b.pdf" shows as "a b.pdf". On OK it fills a TalkerRow from the channel table or the
     * person cache, posts ActionUserEvent with the path, then finishes.
     */
    private void showSendFileDialog(final boolean channel, final String pid) {
        String format = getResources().getString(R.string.confirm_send)
                + "【%s】?";
        File file = new File(URLDecoder.decode(imagePath));
        new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage(String.format(format, file.getName()))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        String name = "";
                        String icon = "";
                        TalkerRow row = new TalkerRow();
                        if (channel) {
                            // A channel whose getClosed() is 0 is reported with R.string.closed,
                            // and the screen finishes without posting anything.
                            ChannelPojo thisChannel = new Select().from(ChannelPojo.class).where("cid=?", pid).executeSingle();
                            if (thisChannel != null && thisChannel.getClosed() == 0) {
                                Toast.makeText(SkykSelPeopleActivity.this, "【" + thisChannel.getChannelName() + "】" + getResources().getString(R.string.closed), Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }
                            if (thisChannel != null) {
                                name = thisChannel.getChannelName();
                                icon = thisChannel.getIcon();
                            }
                        } else {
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
                        // rowType 1 marks a channel and 0 marks a person.
                        row.setRowType(channel ? 1 : 0);
                        EventBus.getDefault().post(new ActionUserEvent(row, imagePath));
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Text for the forward confirmation. A shared file yields null, because that path goes to
     * toForward without this dialog. A target whose pid is the user's own shows
     * R.string.mycomputer instead of a name. For example, three messages give R.string.sfzf +
     * "【3】" + R.string.txxg + " " + name + "?".
     */
    private String getMessageContent(PersonPojo pojo) {
        String message = "";
        if (!TextUtils.isEmpty(imagePath)) {
            message = null;
        } else {
            if (isMultiForward) {
                if (msgItems != null && msgItems.size() > 0) {
                    if (pojo.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
                        message = String.format(
                                getResources().getString(R.string.sfzf)
                                        + "【%d】"
                                        + getResources().getString(
                                        R.string.txxg)
                                        + " %s?", msgItems.size(),
                                getResources().getString(R.string.mycomputer));
                    else message = String.format(
                                getResources().getString(R.string.sfzf)
                                        + "【%d】"
                                        + getResources().getString(
                                        R.string.txxg)
                                        + " %s?", msgItems.size(),
                                pojo.getName());
                }
            } else if (mergeForward) {
                if (msgItems != null && msgItems.size() > 0) {
                    if (pojo.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
                        message = String.format(
                                getResources().getString(R.string.txxg)
                                        + "【" + getResources().getString(R.string.hbxx) + "】"
                                        + getResources().getString(R.string.to)
                                        + "%s?", getResources().getString(R.string.mycomputer));
                    else message = String.format(
                                getResources().getString(R.string.txxg)
                                        + "【" + getResources().getString(R.string.hbxx) + "】"
                                        + getResources().getString(R.string.to)
                                        + "%s?", pojo.getName());
                }
            } else {
                // A single message is summarised by type: its text for 0 and 8, R.string.audio for
                // 2, the file name for 3 and 9, R.string.mlocationinfo for 4, R.string.mvideo for
                // 5, and R.string.mimage for any other type.
                String lastMsg;
                if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                    lastMsg = msgItem.getMsg();
                } else if (msgItem.getType() == 2) {
                    lastMsg = getResources().getString(R.string.audio);
                } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                    FileMsgItem sendMsg = (FileMsgItem) msgItem;
                    lastMsg = sendMsg.getFileName();
                } else {
                    if (msgItem.getType() == 4) {
                        lastMsg = getResources().getString(R.string.mlocationinfo);
                    } else if (msgItem.getType() == 5) {
                        lastMsg = getResources().getString(R.string.mvideo);
                    } else {
                        lastMsg = getResources().getString(R.string.mimage);
                    }
                }
                if (pojo.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
                    message = String.format(
                            getResources().getString(R.string.sfzfxx)
                                    + "："
                                    + "【%s】" + getResources().getString(R.string.to) + "%s?",
                            lastMsg, getResources().getString(R.string.mycomputer));
                else message = String.format(
                            getResources().getString(R.string.sfzfxx)
                                    + "："
                                    + "【%s】" + getResources().getString(R.string.to) + "%s?",
                            lastMsg, pojo.getName());
            }
        }
        return message;
    }

    /**
     * Same summary as getMessageContent but without the target. onActivityResult appends the
     * chosen names or the group name.
     */
    private String getMessagenotarget() {
        String message;
        message = "";
        if (!TextUtils.isEmpty(imagePath)) {
            message = null;
        } else {
            if (isMultiForward) {
                if (msgItems != null && msgItems.size() > 0) {
                    message = String
                            .format(getResources().getString(R.string.sfzf)
                                    + "%d"
                                    + getResources().getString(R.string.txxg),
                                    msgItems.size());
                }
            } else if (mergeForward) {
                if (msgItems != null && msgItems.size() > 0) {
                    message = getResources().getString(R.string.sfzf)
                            + "【"
                            + getResources().getString(
                            R.string.hbxx) + "】"
                            + getResources().getString(
                            R.string.to);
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
                } else {
                    if (msgItem.getType() == 4) {
                        lastMsg = getResources().getString(
                                R.string.mlocationinfo);
                    } else if (msgItem.getType() == 5) {
                        lastMsg = getResources().getString(R.string.mvideo);
                    } else {
                        lastMsg = getResources().getString(R.string.mimage);
                    }
                }
                message = String
                        .format(getResources().getString(R.string.sfzfxx)
                                + "："
                                + "【%s】"
                                + getResources()
                                .getString(R.string.to),
                                lastMsg);
            }
        }
        return message;
    }

    /**
     * Sends msgItem to one person or channel. It maps the item's type to a body string, a
     * MessageType and a bracketed preview, saves a local MessagePojo with a new server id, and
     * sends the bytes through PushSDK on the app executor. It then saves the conversation preview
     * and calls toSend, which finishes the screen. groupname is used only for channel sends.
     */
    private void toForward(final String targetID, final boolean isForward, final boolean ischannel, final String groupname) {
        // A shared file skips all of this and asks for confirmation in showSendFileDialog.
        if (!TextUtils.isEmpty(imagePath)) {
            showSendFileDialog(ischannel, targetID);
        } else {
            // One-element array holding the body; each branch writes slot 0.
            String[] sendBody = {""};
            final MessagePojo messagePojo = new MessagePojo();
            messagePojo.setIssend(1);
            messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
            messagePojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
            messagePojo.setMsgType(msgItem.getType());

            Method.MessageType messageType;
            String lastMsg;
            // Types 0 and 8 are sent as text and stored as type 0.
            if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                messagePojo.setContent(msgItem.getMsg());
                sendBody[0] = msgItem.getMsg();
                messageType = Method.MessageType.MessageType_Text;
                lastMsg = sendBody[0];
                messagePojo.setMsgType(0);
            } else if (msgItem.getType() == 2) {
                RecordMsgItem sendMsg = (RecordMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath(sendMsg.getRecordFilePath());
                // For voice the body is "path||msg". When msg contains two single quotes, the text
                // is cut before them, so "12''" gives "path||12".
                if (sendMsg.getMsg() != null && sendMsg.getMsg().contains("''")) {
                    sendBody[0] = sendMsg.getRecordFilePath() + "||" + sendMsg.getMsg().substring(0, sendMsg.getMsg().indexOf("''"));
                } else {
                    sendBody[0] = sendMsg.getRecordFilePath() + "||" + sendMsg.getMsg();
                }


                messageType = Method.MessageType.MessageType_Sound;
                lastMsg = getResources().getString(
                        R.string.maudioinfo);

            } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                // A "filetype" extra means the file must be uploaded first. FileManagerLoad does
                // the upload and the send, so this call returns here.
                if (getIntent().getStringExtra("filetype") != null) {
                    FileManagerLoad(targetID, isForward, ischannel, groupname);
                    return;
                } else {
                    FileMsgItem sendMsg = (FileMsgItem) msgItem;
                    // The file URI has the base URL plus "postdata/" removed, so base +
                    // "postdata/abc" becomes "abc" and the body is "abc||name||size".
                    sendBody[0] =
                            sendMsg.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "") + "||" + sendMsg.getMsg() + "||" + sendMsg.getFileSize();

                    messagePojo.setFilePath(sendMsg.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
                    messagePojo.setContent(sendMsg.getMsg() + "||" + sendMsg.getFileSize());

                    // Channel targets get MessageType_NoticeFile, stored as type 9; people get
                    // MessageType_File, stored as type 3.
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
                // A location is sent as an image message whose path is the literal "map", with the
                // body "msg||map".
                MapMsgItem sendMsg = (MapMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath("map");
                sendBody[0] = sendMsg.getMsg() + "||" + messagePojo.getFilePath();
                messageType = Method.MessageType.MessageType_Image;
                lastMsg = getResources().getString(
                        R.string.mlocationinfo);
            } else if (msgItem.getType() == 99) {
                // Type 99 goes out as MessageType_Face with the body "msg||bigImg".
                ImageMsgItem sendMsg = (ImageMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath(sendMsg.getBigImg());
                sendBody[0] = sendMsg.getMsg() + "||" + sendMsg.getBigImg();
                messageType = Method.MessageType.MessageType_Face;
                lastMsg = "表情信息";
            } else if (msgItem.getType() == 5) {
                VideoMsgItem sendMsg = (VideoMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath(sendMsg.getVideoUrl());
                sendBody[0] = sendMsg.getMsg() + "||" + messagePojo.getFilePath();
                messageType = Method.MessageType.MessageType_MicroVideo;
                lastMsg = getResources().getString(
                        R.string.mvideo);

            } else if (msgItem.getType() == 11) {
                // Type 11 carries the merged text built by the caller as both body and content.
                MergeMsgItem sendMsg = (MergeMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                sendBody[0] = msgItem.getMsg();
                messageType = Method.MessageType.MessageType_Merger;
                lastMsg = getResources().getString(
                        R.string.hbxx);

            } else {
                // Every other type, including 1, is sent as an image. msgItem must be an
                // ImageMsgItem here, or the cast throws.
                ImageMsgItem sendMsg = (ImageMsgItem) msgItem;
                messagePojo.setContent(sendMsg.getMsg());
                messagePojo.setFilePath(sendMsg.getBigImg());
                sendBody[0] = sendMsg.getMsg() + "||" + sendMsg.getBigImg();

                messageType = Method.MessageType.MessageType_Image;
                lastMsg = getResources()
                        .getString(R.string.image_info);
            }

            // Previews for non-zero types are wrapped in brackets, so a voice message shows "[" +
            // R.string.maudioinfo + "]". Type 8 text is bracketed as well, so "hi" becomes "[hi]".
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
            messagePojo.setCid(MyApp.getInstance().getAccount().getCid());
            // The generated server id is stored before save and passed into the send request,
            // which ties the local record to the sent message.
            messagePojo.setServerId(TimeBasedUUIDGenerator.generateId().toString()); //保存serverId
            messagePojo.save();
            // For person targets, the user's own pid sends UserDeviceMessage from the Android
            // terminal to the PC terminal, and any other pid sends UserMessage2.
            if (!ischannel) {
                if (mergeForward && mergeMsgIds != null
                        && mergeMsgIds.size() > 0) {
                    final byte[] msg;
                    if (targetID.equals(account.getUserid())) {
                        msg = SendRequest.UserDeviceMessage(MyApp.getInstance().getAccount().getUserid(),
                                Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                                account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId());
                    } else {
                        msg = SendRequest.UserMessage2(targetID, MyApp.getInstance().getAccount().getUserid(),
                                account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId());
                    }
                    // sendData runs on the app executor, off the main thread.
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {

                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), msg);

                        }
                    });
                } else {
                    final byte[] msg;
                    if (targetID.equals(account.getUserid())) {
                        msg = SendRequest.UserDeviceMessage(MyApp.getInstance().getAccount().getUserid(),
                                Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                                account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId());
                    } else {
                        msg = SendRequest.UserMessage2(targetID, MyApp.getInstance().getAccount().getUserid(),
                                account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId());
                    }
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {

                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), msg);

                        }
                    });
                }
                // Person conversations are saved with the plain preview and flag 0. Channel
                // conversations below use "name:" + preview and flag 1.
                ConversationPojo
                        .saveBatch(
                                String.valueOf(MyApp.getInstance().getAccount().getUserid()),
                                targetID, msgItem
                                        .getType(), lastMsg, 0);
                toSend(isForward, targetID);
            } else {
                // Channel targets are checked against the local channel table first. A getClosed()
                // value of 0 shows a toast and finishes without sending.
                ChannelPojo thisChannel = new Select().from(ChannelPojo.class).where("cid=?", targetID).executeSingle();
                if (thisChannel != null && thisChannel.getClosed() == 0) {
                    Toast.makeText(SkykSelPeopleActivity.this, "【" + thisChannel.getChannelName() + "】" + "已被关闭",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    if (messageType == Method.MessageType.MessageType_NoticeFile) {
                        // Shared files must be registered with uploadGroup before the group
                        // message goes out. filename and filesize come from content split on "||",
                        // so "a.pdf||2048" gives "a.pdf" and "2048".
                        String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
                        RequestParams param = new RequestParams();
                        param.put("groupid", targetID);
                        param.put("filename", messagePojo.getContent().split("\\|\\|")[0]);
                        param.put("userid", MyApp.getInstance().getAccount().getUserid());
                        param.put("attachment", messagePojo.getFilePath());
                        param.put("filesize", messagePojo.getContent().split("\\|\\|")[1]);
                        param.put("create_time", DateUtil.formatTimes(cn.com.quarelor.ldbook.util.Utils.getTrueTime(messagePojo.getCreateTime())));
                        // Copied into final variables so the response handler can use them.
                        final Method.MessageType mType = messageType;
                        final String mSendBody = sendBody[0];
                        final String mLastMsg = lastMsg;
                        // The group message, the conversation update and toSend happen only on
                        // success. On failure a toast is shown and the screen stays open.
                        httpClient.post(SkykSelPeopleActivity.this, url, param, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                                final byte[] msg = SendRequest.GroupMessage3(targetID, groupname, MyApp.getInstance().getAccount().getUserid(),
                                        account.getName(), mType, mSendBody, fontInfo, messagePojo.getServerId(), userIds);
                                MyApp.getInstance().getExcutorService().submit(new Runnable() {

                                    @Override
                                    public void run() {
                                        PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), msg);

                                    }
                                });
                                ConversationPojo
                                        .saveBatch(
                                                String.valueOf(MyApp.getInstance().getAccount().getUserid()),
                                                targetID, msgItem
                                                        .getType(), account.getName() + ":" + mLastMsg, 1);
                                toSend(isForward, targetID);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                Toast.makeText(SkykSelPeopleActivity.this, getResources().getString(R.string.zfqzsb), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (messageType == Method.MessageType.MessageType_Merger) {
                        // Sent only in merged-forward mode with a non-empty mergeMsgIds.
                        if (mergeForward && mergeMsgIds != null
                                && mergeMsgIds.size() > 0) {
                            final byte[] msg = SendRequest.GroupMessage3(targetID, groupname, MyApp.getInstance().getAccount().getUserid(),
                                    account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId(), userIds);
                            MyApp.getInstance().getExcutorService().submit(new Runnable() {

                                @Override
                                public void run() {
                                    PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), msg);

                                }
                            });
                            ConversationPojo
                                    .saveBatch(
                                            String.valueOf(MyApp.getInstance().getAccount().getUserid()),
                                            targetID, msgItem
                                                    .getType(), account.getName() + ":" + lastMsg, 1);
                            toSend(isForward, targetID);

                        }
                    } else {
                        // Any other channel message goes out through GroupMessage3, using
                        // groupname and userIds.
                        final byte[] msg = SendRequest.GroupMessage3(targetID, groupname, MyApp.getInstance().getAccount().getUserid(),
                                account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId(), userIds);
                        MyApp.getInstance().getExcutorService().submit(new Runnable() {

                            @Override
                            public void run() {
                                PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), msg);

                            }
                        });
                        ConversationPojo
                                .saveBatch(
                                        String.valueOf(MyApp.getInstance().getAccount().getUserid()),
                                        targetID, msgItem
                                                .getType(), account.getName() + ":" + lastMsg, 1);
                        toSend(isForward, targetID);
                    }

                }
            }
        }

    }

    /**
     * Finishes a send. It broadcasts "zwtx_action_load" when isForward is set, and broadcasts
     * "zwtx_action_refersh_current_msg" when the target is the open conversation. It then finishes
     * and shows R.string.zfcg unless multi-forwarding.
     */
    private void toSend(final boolean isForward, String targetID) {
        if (isForward) {
            sendBroadcast(new Intent(
                    "zwtx_action_load"));
        }

        // Any exception while reading the current conversation id is swallowed, so finishing still
        // happens.
        try {
            String currentConversationId = MyApp.getInstance()
                    .getCurrentConversationId();
            if (targetID.equals(currentConversationId)) {
                Intent intent = new Intent(
                        "zwtx_action_refersh_current_msg");
                sendBroadcast(intent);
            }
        } catch (Exception e) {
        }


        finish();
        if (!isMultiForward) {
            Toast.makeText(SkykSelPeopleActivity.this,
                    getResources().getString(R.string.zfcg),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pending Ion upload started by FileManagerLoad. Its callback treats CancellationException as
     * a cancel rather than a failure.
     */
    Future<String> uploading = null;

    /**
     * Uploads a forwarded file to postdata, then sends it the way toForward's file branch does,
     * using the server's reply as the body.
     */
    private void FileManagerLoad(final String targetID, final boolean isForward, final boolean ischannel, final String groupname) {
        // Local copy of msgItem. The callback runs later, and by then multi-forward may have
        // reassigned the field.
        final SimpleMsgItem msgItem = this.msgItem;
        String[] sendBody = {""};
        FileMsgItem sendMsg = (FileMsgItem) msgItem;
        final MessagePojo messagePojo = new MessagePojo();
        messagePojo.setIssend(1);
        messagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
        messagePojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
        messagePojo.setMsgType(msgItem.getType());

        String[] lastMsg = {""};
        // The file URI is used directly as a local file path for the multipart upload.
        File file = new File(sendMsg.getFileUri());
        final String[] result = {null};
        // other carries the URL-encoded "name||size", so a.pdf with size 10 becomes
        // other=a.pdf%7C%7C10.
        String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file", URLEncoder.encode(sendMsg.getFileName() + "||" + sendMsg.getFileSize()));
        uploading = Ion.with(SkykSelPeopleActivity.this).load(url)
                .uploadProgressBar(null)
                .setMultipartFile("attachment", file)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String response) {
                        if (e == null) {
                            // The reply text becomes the body, and the part before its first "||"
                            // becomes the stored file path.
                            result[0] = response;
                            sendBody[0] = result[0];
                            messagePojo.setFilePath(sendBody[0].split("\\|\\|")[0]);
                            messagePojo.setContent(sendMsg.getMsg() + "||" + sendMsg.getFileSize());
                            Method.MessageType messageType;
                            if (ischannel) {
                                lastMsg[0] = getResources().getString(R.string.sharefile);
                                messageType = Method.MessageType.MessageType_NoticeFile;
                                messagePojo.setMsgType(9);
                            } else {
                                lastMsg[0] = getResources().getString(R.string.file_info);
                                messageType = Method.MessageType.MessageType_File;
                                messagePojo.setMsgType(3);
                            }
                            // msgItem here is type 3 or 9, so the preview is always bracketed.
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
                            messagePojo.setCid(MyApp.getInstance().getAccount().getCid());
                            messagePojo.setServerId(TimeBasedUUIDGenerator.generateId().toString()); //保存serverId
                            messagePojo.save();
                            if (!ischannel) {
                                if (mergeForward && mergeMsgIds != null
                                        && mergeMsgIds.size() > 0) {
                                    final byte[] msg;
                                    if (targetID.equals(account.getUserid())) {
                                        msg = SendRequest.UserDeviceMessage(MyApp.getInstance().getAccount().getUserid(),
                                                Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                                                account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId());
                                    } else {
                                        msg = SendRequest.UserMessage2(targetID, MyApp.getInstance().getAccount().getUserid(),
                                                account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId());
                                    }

                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {

                                        @Override
                                        public void run() {
                                            PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), msg);

                                        }
                                    });
                                    ConversationPojo
                                            .saveBatch(
                                                    String.valueOf(MyApp.getInstance().getAccount().getUserid()),
                                                    targetID, msgItem
                                                            .getType(), lastMsg[0], 0);
                                    toSend(isForward, targetID);

                                } else {
                                    final byte[] msg;
                                    if (targetID.equals(account.getUserid())) {
                                        msg = SendRequest.UserDeviceMessage(MyApp.getInstance().getAccount().getUserid(),
                                                Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                                                account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId());
                                    } else {
                                        msg = SendRequest.UserMessage2(targetID, MyApp.getInstance().getAccount().getUserid(),
                                                account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId());
                                    }

                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {

                                        @Override
                                        public void run() {
                                            PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), msg);

                                        }
                                    });
                                }
                                ConversationPojo
                                        .saveBatch(
                                                String.valueOf(MyApp.getInstance().getAccount().getUserid()),
                                                targetID, msgItem
                                                        .getType(), lastMsg[0], 0);
                                toSend(isForward, targetID);
                            } else {
                                ChannelPojo thisChannel = new Select().from(ChannelPojo.class).where("cid=?", targetID).executeSingle();
                                if (thisChannel != null && thisChannel.getClosed() == 0) {
                                    Toast.makeText(SkykSelPeopleActivity.this, "【" + thisChannel.getChannelName() + "】" + getResources().getString(R.string.closed),
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    if (messageType == Method.MessageType.MessageType_NoticeFile) {
                                        String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
                                        RequestParams param = new RequestParams();
                                        param.put("groupid", targetID);
                                        param.put("filename", messagePojo.getContent().split("\\|\\|")[0]);
                                        param.put("userid", MyApp.getInstance().getAccount().getUserid());
                                        param.put("attachment", messagePojo.getFilePath());
                                        param.put("filesize", messagePojo.getContent().split("\\|\\|")[1]);
                                        param.put("create_time", DateUtil.formatTimes(cn.com.quarelor.ldbook.util.Utils.getTrueTime(messagePojo.getCreateTime())));
                                        final Method.MessageType mType = messageType;
                                        final String mSendBody = sendBody[0];
                                        final String mLastMsg = lastMsg[0];
                                        httpClient.post(SkykSelPeopleActivity.this, url, param, new JsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                                                final byte[] msg = SendRequest.GroupMessage3(targetID, groupname, MyApp.getInstance().getAccount().getUserid(),
                                                        account.getName(), mType, mSendBody, fontInfo, messagePojo.getServerId(), userIds);
                                                MyApp.getInstance().getExcutorService().submit(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), msg);

                                                    }
                                                });
                                                ConversationPojo
                                                        .saveBatch(
                                                                String.valueOf(MyApp.getInstance().getAccount().getUserid()),
                                                                targetID, msgItem
                                                                        .getType(), account.getName() + ":" + mLastMsg, 1);
                                                toSend(isForward, targetID);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                super.onFailure(statusCode, headers, responseString, throwable);
                                                Toast.makeText(SkykSelPeopleActivity.this, getResources().getString(R.string.zfqzsb), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else if (messageType == Method.MessageType.MessageType_Merger) {
                                        if (mergeForward && mergeMsgIds != null
                                                && mergeMsgIds.size() > 0) {
                                            final byte[] msg = SendRequest.GroupMessage3(targetID, groupname, MyApp.getInstance().getAccount().getUserid(),
                                                    account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId(), userIds);
                                            MyApp.getInstance().getExcutorService().submit(new Runnable() {

                                                @Override
                                                public void run() {
                                                    PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), msg);

                                                }
                                            });
                                            ConversationPojo
                                                    .saveBatch(
                                                            String.valueOf(MyApp.getInstance().getAccount().getUserid()),
                                                            targetID, msgItem
                                                                    .getType(), account.getName() + ":" + lastMsg[0], 1);
                                            toSend(isForward, targetID);

                                        }
                                    } else {
                                        final byte[] msg = SendRequest.GroupMessage3(targetID, groupname, MyApp.getInstance().getAccount().getUserid(),
                                                account.getName(), messageType, sendBody[0], fontInfo, messagePojo.getServerId(), userIds);
                                        MyApp.getInstance().getExcutorService().submit(new Runnable() {

                                            @Override
                                            public void run() {
                                                PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), msg);

                                            }
                                        });
                                        ConversationPojo
                                                .saveBatch(
                                                        String.valueOf(MyApp.getInstance().getAccount().getUserid()),
                                                        targetID, msgItem
                                                                .getType(), account.getName() + ":" + lastMsg[0], 1);
                                        toSend(isForward, targetID);
                                    }


                                }
                            }

                        } else if (e instanceof CancellationException) {
                            // A cancelled upload gets its own toast. Other errors are logged and
                            // reported as R.string.upload_fail. The screen stays open in both
                            // cases.
                            Toast.makeText(SkykSelPeopleActivity.this, getResources().getString(R.string.uploadcancel), Toast.LENGTH_SHORT).show();
                        } else {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                            Toast.makeText(SkykSelPeopleActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Tap handler for the contact list; items that are not PersonPojo are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        if (adapterView.getItemAtPosition(position) instanceof PersonPojo) {
            final PersonPojo row = (PersonPojo) adapterView
                    .getItemAtPosition(position);

            // Ticking mode toggles the row's tick together with the adapter count and the avatar
            // strip.
            if (check) {
                if (row.isChecked()) {
                    row.setChecked(false);
                    adapter.reduceCheckNum();
                    // The avatar added for this row was tagged with the row itself, so
                    // findViewWithTag finds it. The strip is hidden once no tick remains.
                    linearImg.removeView(linearImg.findViewWithTag(row));
                    if ((adapter.getCheckNum()) < 1) {
                        linearImg.setVisibility(View.GONE);
                    }
                } else {

                    linearImg.setVisibility(View.VISIBLE);
                    // Ticking builds a 30 dp avatar tagged with the row, so that both the untick
                    // path above and the avatar's own listener can find it.
                    final ImageView icon_view = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.convertDIP2PX(
                            SkykSelPeopleActivity.this, 30), Utils.convertDIP2PX(SkykSelPeopleActivity.this, 30));
                    params.rightMargin = Utils.convertDIP2PX(
                            SkykSelPeopleActivity.this, 3);
                    icon_view.setLayoutParams(params);
                    ImageLoader.getInstance().displayImage(
                            row.getIcon(), icon_view,
                            AvatarUtil.getAvatarImageOptions(R.drawable.people_icon,
                                    5));
                    icon_view.setTag(row);

                    icon_view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PersonPojo row = (PersonPojo) v.getTag();
                            if (row.isChecked()) {
                                row.setChecked(false);
                                adapter.reduceCheckNum();
                                linearImg.removeView(v);
                                if ((adapter.getCheckNum()) < 1) {
                                    linearImg.setVisibility(View.GONE);
                                }
                            } else {
                                adapter.addCheckNum();
                                row.setChecked(true);
                            }
                            if (adapter.getCheckNum() == 0) {
                                finishButton.setVisibility(View.INVISIBLE);
                                hasText.setText(R.string.check_contacts);
                                rightBtn.setText(getResources().getString(R.string.sel_all));
                            } else {
                                if (finishButton.getVisibility() != View.VISIBLE) {
                                    finishButton.setVisibility(View.VISIBLE);
                                }
                                hasText.setText(SkykSelPeopleActivity.this.getString(R.string.has_check_contacts, adapter.getCheckNum()));
                                rightBtn.setText(getResources().getString(R.string.sel_noall));
                            }
                            doCaculate();
                            adapter.notifyDataSetChanged();

                        }
                    });

                    linearImg.addView(icon_view, 0);

                    // The count is raised after the avatar is placed, so the labels below see the
                    // new total.
                    adapter.addCheckNum();
                    row.setChecked(true);
                }

                // With zero ticks the finish button is hidden and the labels reset. Otherwise the
                // count is shown and the right button offers R.string.sel_noall.
                if (adapter.getCheckNum() == 0) {
                    finishButton.setVisibility(View.INVISIBLE);
                    hasText.setText(R.string.check_contacts);
                    rightBtn.setText(getResources().getString(R.string.sel_all));
                } else {
                    if (finishButton.getVisibility() != View.VISIBLE) {
                        finishButton.setVisibility(View.VISIBLE);
                    }
                    hasText.setText(SkykSelPeopleActivity.this.getString(R.string.has_check_contacts, adapter.getCheckNum()));
                    rightBtn.setText(getResources().getString(R.string.sel_noall));
                }
                doCaculate();
                adapter.notifyDataSetChanged();
            } else {
                // In non-ticking forward mode a tap asks for confirmation, checks the network and
                // forwards to the tapped row as a person or a channel.
                if ("forward".equals(model)) {
                    String msg = getResources().getString(R.string.sfzf)
                            + "？";
                    // For a file message the prompt shows the message text and the target name, or
                    // R.string.mycomputer when the pid is the user's own.
                    if (msgItem.getType() == 3) {
                        if (row.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
                            msg = String.format(
                                    getResources().getString(R.string.sfzfxx)
                                            + "：" + "【%s】"
                                            + "给%s?", msgItem.getMsg(), getResources().getString(R.string.mycomputer));
                        else msg = String.format(
                                    getResources().getString(R.string.sfzfxx)
                                            + "：" + "【%s】"
                                            + "给%s?", msgItem.getMsg(), row.getName());
                    }
                    final String myMsg = msg;
                    new TwDialogBuilder(this)
                            .setTitle(R.string.attention)
                            .setMessage(myMsg)
                            .setPositiveButton(R.string.forward,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            if (!UtilsHelper.haveInternet()) {
                                                ToastUtil
                                                        .showMessage(
                                                                SkykSelPeopleActivity.this,
                                                                R.string.network_not_available);
                                            } else {
                                                toForward(row.getPid(), true, row.isChannel(), row.getName());
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    null).create().show();

                }
            }
        }
    }

    /**
     * Shows a wait dialog, sends AddGroupMember2 for groupId with the ticked ids and arms the 15 s
     * addtimeOut. AddGroupMumberSuccessEvent for the same group ends the wait.
     */
    private void addMembers() {
        waitDialog = new TwDialogBuilder(SkykSelPeopleActivity.this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.uploading))
                .setRotate().create();
        waitDialog.show();
        Method.StrList persons = getIdList();
        byte[] bodyMsg = SendRequest.AddGroupMember2(MyApp.getInstance()
                .getAccount().getUserid(), groupId, persons);
        PushSDK.getInstance().sendData(
                SkykSelPeopleActivity.this.getApplication(), bodyMsg);
        mHandler.postDelayed(addtimeOut, 15000);
    }

    /**
     * Same flow as addMembers, using DelGroupMember and deletetimeOut. DelGroupMumberSuccessEvent
     * ends the wait.
     */
    private void deleteMumbers() {
        waitDialog = new TwDialogBuilder(SkykSelPeopleActivity.this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.uploading))
                .setRotate().create();
        waitDialog.show();
        Method.StrList persons = getIdList();
        byte[] bodyMsg = SendRequest.DelGroupMember(MyApp.getInstance()
                .getAccount().getUserid(), groupId, persons);
        PushSDK.getInstance().sendData(
                SkykSelPeopleActivity.this.getApplication(), bodyMsg);
        mHandler.postDelayed(deletetimeOut, 15000);
    }

    /**
     * Joins up to four ticked names from nameMaps with commas and adds "..." when more than four
     * are ticked, so six ticks give "a,b,c,d..." and four give "a,b,c,d". The result is used in
     * the tip text after members are added or deleted.
     */
    private String getPersonName() {
        Method.StrList targets = getIdList();
        String names = "";
        for (int i = 0; i < targets.size(); i++) {
            if (i < 4) {
                if (names.length() == 0) {
                    names = nameMaps.get(targets.get(i));
                } else {
                    names = names + "," + nameMaps.get(targets.get(i));
                }
            }

            if (i > 4) {
                break;
            }

        }

        if (targets.size() > 4) {
            names = names + "...";
        }

        return names;
    }

    /**
     * Resets the list for a fresh pinyin view. It shows the select-all button only in ticking
     * mode, clears all ticks and labels, and shows the main list. adapter must already exist.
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
     * Collects the ticked pids from sourcePojo in list order; an empty list means nothing is
     * ticked.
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

    private ArrayList<String> getPersonsList() {
        ArrayList<String> persons = new ArrayList<String>();
        for (PersonPojo pojo : sourcePojo) {
            if (pojo.isChecked()) {
                persons.add(pojo.getPid());
            }
        }
        return persons;
    }

    /**
     * Parses each ticked pid as an int; a pid that is not numeric throws NumberFormatException.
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
     * Names of the ticked rows, in the same order as getPersonsList.
     */
    private ArrayList<String> findCheckPersonsName() {
        ArrayList<String> list = new ArrayList<String>();
        for (PersonPojo person : sourcePojo) {
            if (person.isChecked()) {
                list.add(person.getName());
            }
        }
        return list;
    }

    /**
     * The ticked PersonPojo objects themselves, in sourcePojo order.
     */
    private ArrayList<PersonPojo> findCheckedPersonsObj() {
        ArrayList<PersonPojo> list = new ArrayList<PersonPojo>();
        for (PersonPojo person : sourcePojo) {
            if (person.isChecked()) {
                list.add(person);
            }
        }
        return list;
    }

    /**
     * Fetches the member list of target's group. Progress is shown on the UI thread, the 15 s
     * requestmembertimeOut is armed, and UserGetGroupMemberInfo2 is sent on the app executor.
     * GetGroupInfoSuccessEvent handles the reply.
     */
    public void request() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_groupmember_tip);
            }
        });

        mHandler.postDelayed(requestmembertimeOut, 15000);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {

            @Override
            public void run() {
                byte[] msgBytes = SendRequest
                        .UserGetGroupMemberInfo2(MyApp.getInstance().getAccount().getUserid(),
                                target.getPid());
                PushSDK.getInstance().sendData(
                        SkykSelPeopleActivity.this, msgBytes);
            }
        });
    }

    /**
     * Handles results from BiaoQianActivity and ChoosePersonActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker was cancelled. There is no data to read.
        if (resultCode == RESULT_CANCELED){
            return;
        }
        // A 9988 result code completes the notice-mode result: "hasBq" true and the "biaoqian"
        // string, returned as 9996. mintent must already have been set by the notice finish
        // button.
        if (resultCode == 9988){//标签选择
            mintent.putExtra("hasBq",true);
            mintent.putExtra("biaoqian",data.getStringExtra("biaoqian"));
            setResult(9996, mintent);
            finish();
            return;
        }
        // Otherwise the data comes from ChoosePersonActivity: a group flag, "pids" and an optional
        // "groupname".
        boolean isgroup = data.getBooleanExtra("group", false);
        final ArrayList<String> ids = data.getStringArrayListExtra("pids");
        final String groupname = data.getStringExtra("groupname");
        String messagebody = "";
        String names = "";
        // The prompt names the group, the single person, or up to four people followed by
        // R.string.wait, the count, R.string.wei and "?". Six ids give "a,b,c,d" + R.string.wait +
        // "6" + R.string.wei + "?". Names missing from the person cache appear as empty strings.
        if(isgroup && groupname!=null){
            messagebody = getMessagenotarget() + "【" + groupname + "】" ;
        }else if(ids.size() == 1){
            String name;
            if(IMCache.getInstance().getPersonsCache().containsKey(ids.get(0))){
                name = IMCache.getInstance().getPersonsCache().get(ids.get(0)).getName();
            }else {
                name = "";
            }
            messagebody = getMessagenotarget() + name;
        }else if (ids.size() > 1 && ids != null){
            for (int i = 0; i < ids.size(); i++) {
                if (i >= 4) {
                    names = names + getResources().getString(R.string.wait) + ids.size() + getResources().getString(R.string.wei) + "?";
                    break;
                }
                String name;
                if(IMCache.getInstance().getPersonsCache().containsKey(ids.get(i))){
                    name = IMCache.getInstance().getPersonsCache().get(ids.get(i)).getName();
                }else {
                    name = "";
                }
                if (names.length() == 0) {
                    names = name;
                } else {
                    names = names + "," + name;
                }
            }
            messagebody = getMessagenotarget() + names;
        }
        // A shared file skips the prompt and goes straight to goToForward.
        if (!TextUtils.isEmpty(imagePath)) {
            goToForward(data.getBooleanExtra("group", false), data.getStringArrayListExtra("pids"), data.getStringExtra("groupname"));
        } else {
            new TwDialogBuilder(this)
                    .setTitle(R.string.forward)
                    .setMessage(messagebody)
                    .setPositiveButton(R.string.forward,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // Multi-forward sorts by id and calls goToForward for each
                                    // message. Merged forward builds one type 11 item as in the
                                    // recent-list handler, with R.string.ltjl as the label.
                                    if (isMultiForward) {
                                        if (msgItems != null
                                                && msgItems
                                                .size() > 0) {
                                            Collections
                                                    .sort(msgItems,
                                                            new SortByTime());
                                            for (int i = 0; i < msgItems
                                                    .size(); i++) {
                                                msgItem = msgItems
                                                        .get(i);
                                                goToForward(isgroup, ids, groupname);

                                            }
                                            if (isMultiForward) {
                                                Toast.makeText(
                                                        SkykSelPeopleActivity.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.forward_success),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    } else if (mergeForward) {
                                        if (msgItems != null
                                                && msgItems
                                                .size() > 0) {
                                            Collections
                                                    .sort(msgItems,
                                                            new SortByTime());
                                            String msgcontent = null;
                                            String msgids = null;
                                            if (mergedtype == 0) {
                                                if (msgItems != null
                                                        && msgItems
                                                        .size() > 0) {
                                                    String name0 = "";
                                                    String name1 = "";
                                                    if (IMCache
                                                            .getInstance()
                                                            .getPersonsCache()
                                                            .containsKey(
                                                                    msgItems
                                                                            .get(
                                                                                    0)
                                                                            .getSpeckId())) {
                                                        name0 = IMCache
                                                                .getInstance()
                                                                .getPersonsCache()
                                                                .get(msgItems
                                                                        .get(
                                                                                0)
                                                                        .getSpeckId())
                                                                .getName();
                                                    }
                                                    if (IMCache
                                                            .getInstance()
                                                            .getPersonsCache()
                                                            .containsKey(
                                                                    msgItems
                                                                            .get(
                                                                                    0)
                                                                            .getSendTo())) {
                                                        name1 = IMCache
                                                                .getInstance()
                                                                .getPersonsCache()
                                                                .get(msgItems
                                                                        .get(
                                                                                0)
                                                                        .getSendTo())
                                                                .getName();
                                                    }

                                                    msgcontent = name0
                                                            + getResources()
                                                            .getString(
                                                                    R.string.and)
                                                            + name1
                                                            + getResources()
                                                            .getString(
                                                                    R.string.ltjl)
                                                            + "||"
                                                            + mergedtype
                                                            + "||";
                                                }
                                            }
                                            // 群聊会话
                                            else {
                                                if (mergedtitle != null) {
                                                    msgcontent = "["
                                                            + mergedtitle
                                                            + "]"
                                                            + getResources()
                                                            .getString(
                                                                    R.string.ltjl)
                                                            + "||"
                                                            + mergedtype
                                                            + "||";
                                                } else {
                                                    msgcontent = "["
                                                            + getResources()
                                                            .getString(
                                                                    R.string.uknown)
                                                            + "]"
                                                            + getResources()
                                                            .getString(
                                                                    R.string.ltjl)
                                                            + "||"
                                                            + mergedtype
                                                            + "||";
                                                }

                                            }
                                            if (mergeMsgIds != null
                                                    && mergeMsgIds
                                                    .size() > 0) {
                                                for (int i = 0; i < mergeMsgIds
                                                        .size(); i++) {
                                                    if (i == 0) {
                                                        msgids = mergeMsgIds
                                                                .get(
                                                                        0)
                                                                .toString();
                                                    } else {
                                                        msgids = msgids
                                                                + ";"
                                                                + mergeMsgIds
                                                                .get(i)
                                                                .toString();
                                                    }
                                                }
                                            }
                                            msgcontent = msgcontent
                                                    + msgids;

                                            MergeMsgItem mergeMsgItem = new MergeMsgItem();
                                            mergeMsgItem.setType(11);
                                            mergeMsgItem.setMsg(msgcontent);
                                            msgItem = mergeMsgItem;
                                            goToForward(isgroup, ids, groupname);
                                            if (isMultiForward) {
                                                Toast.makeText(
                                                        SkykSelPeopleActivity.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.forward_success),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    } else {
                                        goToForward(isgroup, ids, groupname);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // Cancel closes the screen.
                                    finish();
                                }
                            }).create().show();
        }
    }

    /**
     * Sends to the targets chosen in ChoosePersonActivity. A group goes to toForward as a channel
     * using the first id, and a single id goes as a person. Several ids become a NoticeList: with
     * a shared file it is handed to PublicNoticeActivity; otherwise a NoticeMsg is built by type
     * and saved, and one MultipleUsersMessage2 request goes to all the ids.
     */
    private void goToForward(final boolean group ,final ArrayList<String> ids,final String groupname){
        if (group) {//选择的是群聊
            toForward(ids.get(0), true, true, groupname);
        } else if (ids.size() == 1) {//选择的是个人
            toForward(ids.get(0), true, false, groupname);
        } else {//选择的多个人，群发
            NoticeList noticeList = new NoticeList();

            String names = "";
            JSONArray jsonArray = new JSONArray();
            try {
                // Each id goes into the JSON array by index. Only the first four contribute names,
                // taken from the person cache or left empty.
                for (int i = 0; i < ids.size(); i++) {
                    jsonArray.put(i, ids.get(i));
                    if (i < 4) {
                        String name;
                        if (IMCache.getInstance().getPersonsCache().containsKey(ids.get(i))) {
                            name = IMCache.getInstance().getPersonsCache().get(ids.get(i)).getName();
                        } else {
                            name = "";
                        }
                        if (names.length() == 0) {
                            names = name;
                        } else {
                            names = names + "," + name;
                        }
                    }

                }

                // "..." is added once there are more than four ids, while up to four names are
                // listed. With 5 ids the result is "a,b,c,d...", with 4 it is "a,b,c,d".
                if (ids.size() > 4) {
                    names = names + "...";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
            noticeList.setTids(jsonArray.toString());
            noticeList.setPid(MyApp.getInstance().getAccount().getUserid());
            noticeList.setPersonNames(names);
            if (!TextUtils.isEmpty(imagePath)) {
                Intent intent = new Intent(this, PublicNoticeActivity.class);
                intent.putExtra("imgPath", imagePath);
                intent.putExtra("tid", noticeList);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                // Text path: the defaults assume a text message whose body and preview are the
                // message itself.
                noticeList.setCreateTime(DateUtil.msgCurrentTime());

                Method.FontInfo fontInfo = new Method.FontInfo();
                fontInfo.fontColor = 0;
                fontInfo.szFontType = "";
                Method.MessageType msgType = Method.MessageType.MessageType_Text;
                String sendBody = msgItem.getMsg();
                String lastMsg = sendBody;
                NoticeMsg noticeMsg = new NoticeMsg();

                if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                    msgType = Method.MessageType.MessageType_File;
                    FileMsgItem sendMsg = (FileMsgItem) msgItem;
                    sendBody = sendMsg.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "") + "||" + sendMsg.getMsg() + "||" + sendMsg.getFileSize();
                    lastMsg = getResources().getString(R.string.file_info);
                    noticeMsg.setContent(sendMsg.getMsg() + "||" + sendMsg.getFileSize());
                    noticeMsg.setLocalPath(sendMsg.getLocalFile());
                    noticeMsg.setFilePath(sendMsg.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
                    // Type 9 is rewritten to 3 on the shared msgItem, so the type stored on
                    // noticeMsg below is 3.
                    msgItem.setType(3);
                } else if (msgItem.getType() == 4) {
                    msgType = Method.MessageType.MessageType_Image;
                    MapMsgItem sendMsg = (MapMsgItem) msgItem;
                    sendBody = sendMsg.getMsg() + "||map";
                    lastMsg = getResources().getString(R.string.mlocationinfo);
                    noticeMsg.setContent(sendMsg.getMsg());
                    noticeMsg.setFilePath("map");
                } else if (msgItem.getType() == 1
                        || msgItem.getType() == 99) {
                    msgType = Method.MessageType.MessageType_Image;
                    ImageMsgItem sendMsg = (ImageMsgItem) msgItem;
                    sendBody = sendMsg.getMsg() + "||" + sendMsg.getBigImg();
                    lastMsg = getResources().getString(R.string.image_info);
                    noticeMsg.setContent(sendMsg.getMsg());
                    noticeMsg.setFilePath(sendMsg.getBigImg());
                } else if (msgItem.getType() == 2) {
                    msgType = Method.MessageType.MessageType_Sound;
                    RecordMsgItem sendMsg = (RecordMsgItem) msgItem;
                    // Every "''" is removed from the voice text in place before the body is built,
                    // so "12''" becomes "12".
                    sendMsg.setMsg(msgItem.getMsg().replace("''", ""));
                    sendBody = sendMsg.getRecordFilePath() + "||" + sendMsg.getMsg();
                    lastMsg = getResources().getString(R.string.audio_info);
                    noticeMsg.setContent(sendMsg.getMsg());
                    noticeMsg.setFilePath(sendMsg.getRecordFilePath());
                } else if (msgItem.getType() == 5) {
                    msgType = Method.MessageType.MessageType_MicroVideo;
                    VideoMsgItem sendMsg = (VideoMsgItem) msgItem;
                    sendBody = sendMsg.getMsg() + "||" + sendMsg.getVideoUrl();
                    lastMsg = getResources().getString(R.string.mvideo);
                    noticeMsg.setContent(sendMsg.getMsg());
                    noticeMsg.setFilePath(sendMsg.getVideoUrl());
                } else if (msgItem.getType() == 11) {
                    MergeMsgItem sendMsg = (MergeMsgItem) msgItem;
                    noticeMsg.setContent(sendMsg.getMsg());
                    sendBody = msgItem.getMsg();
                    msgType = Method.MessageType.MessageType_Merger;
                    lastMsg = getResources().getString(
                            R.string.hbxx);

                } else {
                    noticeMsg.setContent(sendBody);
                }

                if (msgItem.getType() != 0) {
                    lastMsg = "[" + lastMsg + "]";
                }
                noticeList.setLastMsg(lastMsg);
                // noticeList is saved first, so its mId exists when noticeMsg is linked to it.
                noticeList.save();
                noticeMsg.setNid(noticeList.mId);
                noticeMsg.setCreateTime(cn.com.quarelor.ldbook.util.Utils.getTrueTime(MyApp.getInstance().getCurrentTime()));
                noticeMsg.setSendBody(sendBody);
                noticeMsg.setMsgType(msgItem.getType());
                noticeMsg.setSendBody(sendBody);
                noticeMsg.setSuccess(true);
                noticeMsg.save();
                Method.StrList targets = new Method.StrList();
                for (String id : ids) {
                    targets.add(id);
                }

                final PersonModel account = MyApp.getInstance().getAccount();

                // One request carries all the targets, with a fresh id from
                // TimeBasedUUIDGenerator.
                final byte[] msg = SendRequest.MultipleUsersMessage2(
                        MyApp.getInstance().getAccount().getUserid(),
                        account.getName(),
                        msgType,
                        sendBody,
                        fontInfo,
                        targets,
                        TimeBasedUUIDGenerator.generateId().toString());

                MyApp.getInstance().getExcutorService().submit(new Runnable() {

                    @Override
                    public void run() {
                        PushSDK.getInstance().sendData(
                                SkykSelPeopleActivity.this.getApplication(),
                                msg);

                    }
                });
                // finish() does not stop this method, so the broadcasts and conversation saves
                // below still run.
                finish();
                if (!isMultiForward) {
                    Toast.makeText(SkykSelPeopleActivity.this, getResources().getString(R.string.zfcg),
                            Toast.LENGTH_SHORT).show();
                }

                Intent intent = new Intent(
                        "im_notice_msg");
                sendBroadcast(intent);
                // saveBatch2 records the preview for every target id, using the server time.
                ConversationPojo.saveBatch2(targets, lastMsg, cn.com.quarelor.ldbook.util.Utils.getServerTime(System.currentTimeMillis()));
                sendBroadcast(new Intent(
                        "zwtx_action_load"));
            }
        }
    }
    /**
     * Runs on a background thread when the server confirms a new group. It sends a tip message
     * into the group made of the user's name and R.string.yqdjjrqz, saves it locally, updates the
     * conversation and broadcasts "im_receive_msg" with the saved id. UI work is posted to the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(CreateGroupSuccessEvent event){
        final ChannelPojo cpojo = event.getmChannelPojo();
        final Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = getResources().getString(R.string.song_typeface);
        fontInfo.fontSize = 9;
        fontInfo.fontColor = 7237230;
        final String msgID = TimeBasedUUIDGenerator.generateId();
        final String sendMsg = MyApp.getInstance().getAccount().getName() + getResources().getString(R.string.yqdjjrqz);
        byte[] byteData = SendRequest.GroupMessage3(cpojo.getChannelId(), cpojo.getChannelName(),MyApp.getInstance().getAccount().getUserid(),
                MyApp.getInstance().getAccount().getName(),Method.MessageType.MessageType_Tip,sendMsg,fontInfo,msgID,userIds);
        PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), byteData);
        final long messageID;
        messageID = MessagePojo.saveTipMessage(sendMsg,cpojo.getChannelId(),msgID);
        ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid(), cpojo.getChannelId(), 0, MyApp.getInstance().getAccount().getName() + ":" + sendMsg, 1);
        // 通知消息 会话中的消息
        Intent intent = new Intent("im_receive_msg");
        intent.putExtra("messageid",messageID);
        sendBroadcast(intent);
        // On the main thread the wait dialog and timeout are cleared. When inputView exists, the
        // screen returns the new ChannelPojo under "channel" with result code 1 and finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitCreateDialog != null) {
                    waitCreateDialog.dismiss();
                    mHandler.removeCallbacks(timeOut);
                }

                if (SkykSelPeopleActivity.this != null&&inputView!=null) {
                    Toast.makeText(
                            SkykSelPeopleActivity.this,
                            getResources().getString(
                                    R.string.cjq)
                                    + cpojo
                                    .getChannelName()
                                    + getResources()
                                    .getString(
                                            R.string.success),
                            Toast.LENGTH_SHORT).show();
                    Intent intent = getIntent();
                    intent.putExtra("channel", cpojo);
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Runs on the main thread. It clears the wait dialog and timeout and shows R.string.cjqzsb;
     * the screen stays open so the user can try again.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CreateGroupFailedEvent event){
        if (waitCreateDialog != null) {
            waitCreateDialog.dismiss();
            mHandler.removeCallbacks(timeOut);
        }
        if (this != null) {
            Toast.makeText(
                    this,
                    getResources().getString(
                            R.string.cjqzsb),
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs on a background thread when members have been added. Only a reply for this screen's
     * groupId is handled. The tip text is getPersonName() plus R.string.jrqz, so it names the
     * ticked people.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(AddGroupMumberSuccessEvent event){
        if (event.getSzGroupID().equals(
                groupId)) {
            final Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.szFontType = getResources().getString(R.string.song_typeface);
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 7237230;

            ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", groupId).executeSingle();
            String groupName = "";
            if (channelPojo != null) {
                groupName = channelPojo.getChannelName();
            }
            final String msgID = TimeBasedUUIDGenerator.generateId();
            final String sendMsg = getPersonName() + " " + getResources().getString(R.string.jrqz);
            byte[] byteData = SendRequest.GroupMessage3(groupId, groupName,MyApp.getInstance().getAccount().getUserid(),
                    MyApp.getInstance().getAccount().getName(),Method.MessageType.MessageType_Tip,sendMsg,fontInfo,msgID,userIds);
            PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), byteData);

            final long messageID;
            messageID = MessagePojo.saveTipMessage(sendMsg,groupId,msgID);
            // 通知消息 会话中的消息
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageID);
            sendBroadcast(intent);

            // Only when the user created the group is the stored conversation's last message
            // updated and "zwtx_action_refersh_conversation" broadcast.
            if (channelPojo != null && channelPojo.getCreateId().equals(MyApp.getInstance().getAccount().getUserid())) {

                ConversationPojo convers = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), channelPojo.getChannelId(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                if (convers != null) {
                    convers.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + sendMsg);
                    convers.save();
                    convers.update(true, convers.getTid());
                    Intent intent2 = new Intent("zwtx_action_refersh_conversation");
                    sendBroadcast(intent2);
                }
            }

            // The main thread clears the wait dialog and timeout, shows R.string.tjqcycg and
            // finishes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(addtimeOut);
                    }

                    if (SkykSelPeopleActivity.this != null) {
                        Toast.makeText(
                                SkykSelPeopleActivity.this,
                                getResources().getString(
                                        R.string.tjqcycg),
                                Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            });
        }
    }
    /**
     * Main-thread reply to request(). It cancels the timeout, hides progress, replaces idsMap with
     * the returned members, derives add mode from "pid", and loads the list again so that
     * "atperson" shows only members.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetGroupInfoSuccessEvent event){
        Method.GroupInfo2 groupInfo = event.getGroupInfo();

        if (requestmembertimeOut != null) {
            mHandler.removeCallbacks(requestmembertimeOut);
        }
        dismissProgressDialog();
        final int length = groupInfo.szGroupUserList
                .size();
        idsMap.clear();
        groupId = getIntent().getStringExtra("pid");
        if (!TextUtils.isEmpty(groupId)) {
            isAddModel = true;
        }

        for (int i = 0; i < length; i++) {
            idsMap.put(groupInfo.szGroupUserList
                    .get(i), true);
        }
        loadPerson();
    }
    /**
     * Background reply to a member deletion for this groupId. The tip text is getPersonName() plus
     * R.string.exist_group, and the flow mirrors the add handler, ending with R.string.scqcycg and
     * finish.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(DelGroupMumberSuccessEvent event){
        if (event.getSzGroupID().equals(
                groupId)) {
            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.szFontType = getResources().getString(R.string.song_typeface);
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 7237230;
            ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", groupId).executeSingle();
            String groupName = "";
            if (channelPojo != null) {
                groupName = channelPojo.getChannelName();
            }
            final String msgID = TimeBasedUUIDGenerator.generateId();
            final String sendMsg = getPersonName() + " " + getResources().getString(R.string.exist_group);
            byte[] byteData = SendRequest.GroupMessage3(groupId, groupName,MyApp.getInstance().getAccount().getUserid(),
                    MyApp.getInstance().getAccount().getName(),Method.MessageType.MessageType_Tip,sendMsg,fontInfo,msgID,userIds);
            PushSDK.getInstance().sendData(SkykSelPeopleActivity.this.getApplication(), byteData);

            final long messageID;
            messageID = MessagePojo.saveTipMessage(sendMsg,groupId,msgID);
            // 通知消息 会话中的消息
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid",messageID);
            sendBroadcast(intent);
            if (channelPojo != null && channelPojo.getCreateId().equals(MyApp.getInstance().getAccount().getUserid())) {

                ConversationPojo convers = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), channelPojo.getChannelId(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                if (convers != null) {
                    convers.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + sendMsg);
                    convers.save();
                    convers.update(true, convers.getTid());
                    Intent intent2 = new Intent("zwtx_action_refersh_conversation");
                    sendBroadcast(intent2);
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(deletetimeOut);
                    }

                    if (SkykSelPeopleActivity.this != null) {
                        Toast.makeText(
                                SkykSelPeopleActivity.this,
                                getResources().getString(
                                        R.string.scqcycg),
                                Toast.LENGTH_SHORT).show();
                    }

                    finish();
                }
            });
        }
    }
    /**
     * Side-bar listener. While a letter is touched, it shows the letter bubble and scrolls to the
     * first row the adapter reports for that letter; a negative index from scrollToString leaves
     * the list where it is. Releasing the bar hides the bubble.
     */
    public class OnTouchingLetterChangedListenerImpl implements
            ListSideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (adapter != null) {
                fastPosition.setText(s);
                fastPosition.setVisibility(View.VISIBLE);
                int index = adapter.scrollToString(s);
                if (index >= 0) {
                    listView.setSelectionFromTop(index, 0);
                }
            }
        }

        @Override
        public void onTouchOver() {
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }

    }
}
