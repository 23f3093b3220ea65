/*
 * Shows one group chat's detail screen. It has a member grid with an online count, the group name
 * and announcement, a mute switch, and actions to add or remove members, rename the group, change
 * its avatar, appoint admins, and leave or dissolve the group. Most server operations are built by
 * SendRequest and sent as bytes through PushSDK. The replies come back later as EventBus events,
 * handled by the onUserEvent overloads. Each outgoing request posts a 15-second timeout Runnable
 * on mHandler, which the matching reply removes. Member ids from the GetGroupInfoSuccessEvent
 * reply are resolved through personMap, loaded in onCreate, to fill the adapter and sourcePojo,
 * which toSearch later filters.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.GridMumberAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.DeleteGroupHeadEvent;
import cn.com.quarelor.ldbook.event.DeleteSelfGroupEvent;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.event.GroupNotifyEvent;
import cn.com.quarelor.ldbook.event.ManagerGroupEvent;
import cn.com.quarelor.ldbook.event.RenameGroupEvent;
import cn.com.quarelor.ldbook.event.RequestEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.AvatarUtilwx;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.NoScrollGridView;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * The activity is its own title-bar config, grid click and long-click listener, and view click
 * listener. One onClick switch therefore handles layout views and both management popup buttons by
 * view id.
 */
public class ChannelMemberActivity extends BaseActivity implements ConfigureTitleBar, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Holds whichever popup was opened last, either the avatar picker or the management menu.
     * Button handlers dismiss whatever this currently points to.
     */
    private PopupWindow popupWindow;
    private View popupWindowView;
    /**
     * Holds the list the grid actually shows. This may be a search-filtered subset of sourcePojo
     * and may include the two placeholder tiles.
     */
    private GridMumberAdapter adapter;
    /**
     * The group row passed in the intent extra "user". Its pid is the group id used in every
     * server request and local query here, and its name is updated in memory after a rename.
     */
    private TalkerRow target;
    /**
     * The local ChannelPojo whose cid equals the group pid. When none is stored, onCreate skips
     * grid setup and never sends the member request.
     */
    private ChannelPojo thisChannel;
    /**
     * Passed unchanged as the last argument of both GroupMessage3 calls. Nothing in this class
     * adds to it.
     */
    private Method.StrList userIds = new Method.StrList();
    private TextView nameTV, subTV, group_name, group_gg_text;
    private TextView mumber_num_name;
    private ImageView logoView, iv_clear;
    /**
     * Maps pid to PersonPojo for every person of the current account's cid and vid. Member ids
     * from the server that have no entry here are left out of the grid, the counts and the admin
     * list.
     */
    private Map<String, PersonPojo> personMap = new HashMap<>();
    /**
     * True when the current user created the group. It decides dissolve versus quit, who may
     * long-press to set admins, and which ids findAllPersons receives.
     */
    private boolean isMainGroup;
    /**
     * Holds the full ordered member list: creator, then admins, then other members, then the two
     * placeholder tiles for creators and admins. Search always filters from this list, never from
     * the adapter.
     */
    private List<PersonPojo> sourcePojo;
    /**
     * Static, so it is built once when the class loads, from the app context's resources. The two
     * %s slots take the online count and the member count, e.g. 3 and 12 give the prefix text
     * followed by " (3/12)".
     */
    private static final String SUBTITLE_FORMAT = MyApp.getContext().getResources().getString(R.string.qcy) + " (%s/%s)";
    private Dialog logoDialog;
    private String imagePath;
    /**
     * Set by a long press that ended in the admin-limit toast. The next onItemClick then skips
     * opening a profile once and resets it to false.
     */
    private boolean onContextMenu = false;
    private EditText searchEditText;
    private Handler mHandler;
    private CheckBox btswitch;
    private LinearLayout mumber_gg, mumber_gx, mumber_editname;
    private Button mumber_delete;
    /**
     * Counts server member ids found in personMap, creator included. adminCount counts only ids in
     * the admin list that personMap resolves.
     */
    private int memberCount;
    private int adminCount;
    /**
     * Refreshes the online count whenever an "im_online_msg" broadcast arrives. It is registered
     * in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver OnlineCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setInfo();
        }
    };

    /**
     * Supplies only the back drawable and no listener. Back handling itself goes through onKeyDown
     * and backClick.
     */
    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = cn.com.quarelor.word.R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return "";
    }

    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.btn_more;
        item.listener = this;
        return null;
    }

    /**
     * The back key cancels every pending timeout before the activity finishes, then still passes
     * the key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes all four timeout Runnables. Otherwise one could fire after finish() and show a
     * dialog or toast for a closing screen.
     */
    private void backClick() {
        mHandler.removeCallbacks(timeOut);
        mHandler.removeCallbacks(leavegrouptimeOut);
        mHandler.removeCallbacks(renamegrouptimeOut);
        mHandler.removeCallbacks(setadmingrouptimeOut);
        this.finish();
    }

    /**
     * Used wherever an action needs the network. Its only button closes the whole screen, not just
     * the dialog.
     */
    private void showHasnoNetwork() {
        new TwDialogBuilder(this).setTitle(R.string.notice).setMessage(getResources().getString(R.string.nonet))
                .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * Posted by request() with a 15-second delay and removed when GetGroupInfoSuccessEvent
     * arrives. If it fires first, the user gets a retry-or-close dialog.
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            showloadfaileddialog();
        }
    };

    /**
     * Posted by leaveGroup() and removed either by a DeleteSelfGroupEvent that confirms removal or
     * by request(). On firing it offers to retry the leave.
     */
    private Runnable leavegrouptimeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            showleavegrouploadfaileddialog();
        }
    };
    /**
     * Posted only by the rename dialog's confirm path. RenameGroupEvent removes it, whether the
     * rename succeeded or failed.
     */
    private Runnable renamegrouptimeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Posted by adminDo(). It is removed in ManagerGroupEvent, which does so only when the event's
     * creator id is the current user.
     */
    private Runnable setadmingrouptimeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * OK calls request() again, which shows a new progress dialog and re-posts timeOut. Cancel
     * finishes the activity.
     */
    private void showloadfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.notice)
                .setMessage(getResources().getString(R.string.request_fail))
                .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Same retry pattern as the load dialog, but OK repeats leaveGroup(), so a new tip message and
     * a new removal request go out again.
     */
    private void showleavegrouploadfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.notice)
                .setMessage(getResources().getString(R.string.request_fail))
                .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaveGroup();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * The order matters. The EventBus and the broadcast receiver are registered and mHandler
     * exists before request() can be sent, so the reply events and timeout posts have somewhere to
     * land.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mumber_grid);
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("im_online_msg");
        registerReceiver(OnlineCast, filter);
        mHandler = new Handler();
        //获取用户数据
        target = (TalkerRow) getIntent().getSerializableExtra("user");
        // Loads every person of the current cid and vid in one query. The nick_name ordering is
        // lost once they go into the HashMap, so the grid order comes from the sorting in
        // onUserEvent instead.
        List<PersonPojo> persons = new Select().from(PersonPojo.class)
                .where("cid=? and vid=?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
                .orderBy("nick_name")
                .execute();

        // When two rows share a pid, the later one overwrites the earlier.
        for (PersonPojo pojo : persons) {
            personMap.put(pojo.getPid(), pojo);
        }

        sourcePojo = new ArrayList<>();
        adapter = new GridMumberAdapter(this);
        iv_clear = (ImageView) findViewById(cn.com.quarelor.oa.R.id.cit_search_delete);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.GONE);
        searchEditText = (EditText) (findViewById(cn.com.quarelor.oa.R.id.cit_search));
        subTV = (TextView) findViewById(R.id.text_info);
        nameTV = (TextView) findViewById(cn.com.quarelor.word.R.id.name);
        logoView = (ImageView) findViewById(cn.com.quarelor.word.R.id.image);
        group_name = (TextView) findViewById(R.id.group_name);
        nameTV.setText(target.getName());
        group_name.setText(target.getName());

        // A checked switch means the group is not muted, matching the mapping in onUserEvent where
        // disturb state 1 shows unchecked. Turning it off needs confirmation, while turning it on
        // sends state 0 at once.
        btswitch = (CheckBox) findViewById(R.id.switch_btn);
        btswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.switch_btn) {
                    // The CheckBox has already toggled by the time onClick runs, so unchecked here
                    // means the user just switched notifications off.
                    if (!btswitch.isChecked()) {//关闭状态
                        TwDialogBuilder builder = new TwDialogBuilder(ChannelMemberActivity.this);
                        // In this dialog the positive button carries the cancel label and
                        // re-checks the switch. The negative button carries OK and sends disturb
                        // state 1 to the server.
                        builder.setTitle(R.string.notice).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                btswitch.setChecked(true);
                            }
                        }).setNegativeButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    byte[] msgBytes = SendRequest.SetGroupDisturbState(MyApp.getInstance().getAccount().getUserid(), target.getPid(), 1);
                                    PushSDK.getInstance().sendData(ChannelMemberActivity.this, msgBytes);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.e(e.getMessage());
                                }
                            }
                        }).setMessage(getResources().getString(R.string.pbqxx));
                        builder.create().show();
                    } else {//打开状态
                        try {
                            byte[] msgBytes = SendRequest.SetGroupDisturbState(MyApp.getInstance().getAccount().getUserid(), target.getPid(), 0);
                            PushSDK.getInstance().sendData(ChannelMemberActivity.this, msgBytes);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }
                    }
                }
            }
        });


        // The search key runs the filter explicitly. The TextWatcher below also filters after
        // every edit, so typing alone is enough.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    toSearch();
                    handled = true;
                }
                return handled;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while there is text. Tapping it sets empty text,
                // which hides the icon again through this watcher.
                if (!TextUtils.isEmpty(searchEditText.getText())) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
                toSearch();
            }
        });

        // The channel table stores the group id in its cid column, so target's pid selects it.
        thisChannel = new Select().from(ChannelPojo.class).where("cid=?", target.getPid()).executeSingle();

        if (thisChannel != null) {
            // Loads the group's composite avatar from a file named after the group pid with a
            // ".png" suffix.
            AvatarUtilwx.displayGroup9Avatar(target.getPid() + ".png", logoView);
            PersonModel me = MyApp.getInstance().getAccount();
            // Compares the logged-in user id with the channel's creator id. All creator-only
            // behaviour in this screen depends on the result.
            isMainGroup = me.getUserid().equals(thisChannel.getCreateId());
            NoScrollGridView gridView = (NoScrollGridView) findViewById(R.id.menu_gridView);
            gridView.setOnItemLongClickListener(this);
            gridView.setOnItemClickListener(this);
            gridView.setAdapter(adapter);

            // Without a network connection the member request is never sent. The grid stays empty
            // behind the dialog, whose OK button closes the screen.
            if (!NetworkUtil.isNetworkConnected(this)) {
                showHasnoNetwork();
            } else {
                request();
            }

            //设置群公告，群共享，编辑群名字，退群监听
            mumber_gg = (LinearLayout) findViewById(R.id.mumber_gg);
            mumber_gg.setOnClickListener(this);
            mumber_gx = (LinearLayout) findViewById(R.id.mumber_gx);
            mumber_gx.setOnClickListener(this);
            mumber_num_name = (TextView) findViewById(R.id.mumber_num_name);
            mumber_delete = (Button) findViewById(R.id.mumber_delete);
            mumber_delete.setOnClickListener(this);
            mumber_editname = (LinearLayout) findViewById(R.id.mumber_editname);
            mumber_editname.setOnClickListener(this);

            group_gg_text = (TextView) findViewById(R.id.group_gg_text);

            //查询公告信息
            loadDataList(target.getPid());
        }


    }

    /**
     * Asks the server for the group's notice messages, with 0 as the last argument. An empty group
     * id sends nothing.
     */
    private void loadDataList(String gid) {
        if (!TextUtils.isEmpty(gid)) {
            byte[] msgBytes = SendRequest.GetNoticeMessageByGroupID(MyApp.getInstance().getAccount().getUserid(), gid, 0);
            PushSDK.getInstance().sendData(this, msgBytes);
        }
    }

    /**
     * Toggles admin rights for one member. A member with admin 1 gets a RemoveGroupAdmin request
     * and anyone else gets SetGroupAdmin, both sent under the creator's id. The packet is built
     * and sent on the app executor, while the progress dialog and the 15-second timeout are set up
     * first.
     */
    private void adminDo(final PersonPojo pojo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_request_tip);
            }
        });
        mHandler.postDelayed(setadmingrouptimeOut, 1000 * 15);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                String pid = pojo.getPid();
                byte[] bytes;
                if (pojo.getAdmin() == 1) {
                    bytes = SendRequest.RemoveGroupAdmin(thisChannel.getCreateId(), thisChannel.getChannelId(), pid);
                } else {
                    bytes = SendRequest.SetGroupAdmin(thisChannel.getCreateId(), thisChannel.getChannelId(), pid);
                }
                PushSDK.getInstance().sendData(ChannelMemberActivity.this, bytes);
            }
        });
    }

    /**
     * Tells the tiles apart by their fields. A checked tile with an empty name is the add tile, a
     * checked tile with a name (the one named "delete") is the remove tile, and any unchecked tile
     * is a real member whose profile opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PersonPojo pojo = (PersonPojo) parent.getItemAtPosition(position);
        if (pojo.isChecked() && TextUtils.isEmpty(pojo.getName())) {
            //添加成员
            Intent intent = new Intent(this, ChoosePostActivity.class);
            intent.putExtra("checked", true);
            // Passes the current member ids computed by findAllPersons with true, plus the group
            // pid, to the picker. The remove path below passes false instead.
            intent.putExtra("ids", adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), true));
            intent.putExtra("pid", target.getPid());
            startActivity(intent);
            // Marks the listed members and the current user with choose "1" in EmployeePojo right
            // after the picker starts. onResume writes "0" back when the user returns here.
            UpdateMember("1");
        } else if (pojo.isChecked() && !TextUtils.isEmpty(pojo.getName())) {
            //删除成员
            if (!NetworkUtil.isNetworkConnected(this)) {
                showHasnoNetwork();
            } else {
                Intent intent = new Intent(this, ForwardActivity.class);
                intent.putExtra("checked", true);
                intent.putExtra("ids", adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), false));
                intent.putExtra("pid", target.getPid());
                intent.putExtra("model", "delete");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        } else {
            //查看联系人资料
            if (!onContextMenu) {
                PersonPojo personPojo = (PersonPojo) parent.getItemAtPosition(position);

                // Looks up the member's employee record by uname and copies its name, post,
                // department and phone fields into a ContactModel for the detail screen.
                EmpRow rowItem = DepartPojo.findEmployeeRow(personPojo.getUname());
                ContactModel contactModel = new ContactModel();
                contactModel.setPname(rowItem.getName());
                contactModel.setPpost(rowItem.getSubtitle());
                contactModel.setEmployeehomephone(rowItem.getHomephone());
                contactModel.setUname(rowItem.getUname());

                //设定电话号
                contactModel.setPofficenumber(rowItem.getOfficephone());
                contactModel.setPphonenumber_1(rowItem.getMobile1());
                contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                contactModel.setLiantong(rowItem.getMobile2());
                contactModel.setLiantongshort(rowItem.getMobileshort2());
                contactModel.setEmployeetelecomphone(rowItem.getMobile3());
                contactModel.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                contactModel.setPsecgroupname(rowItem.getDepartId());

                Intent intent = new Intent(this, ContactDetailActivity.class);
                intent.putExtra("obj", contactModel);
                intent.putExtra("pid", personPojo.getPid());
                intent.putExtra("showChatBotton", true);
                startActivity(intent);
            } else {
                onContextMenu = false;
            }
        }
    }

    /**
     * Writes the choose flag for every id findAllPersons returns and then for the current user.
     * Without a local channel it returns before touching anything.
     */
    public void UpdateMember(String choose) {
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();

        if (thisChannel == null) {
            return;
        }
        String[] pid_all = adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), true);
        for (int i = 0; i < pid_all.length; i++) {
            EmployeePojo.updateEmployeePojoChoose(cid, vid, choose, pid_all[i]);
        }
        EmployeePojo.updateEmployeePojoChoose(cid, vid, choose, MyApp.getInstance().getAccount().getUserid());
    }

    /**
     * Does nothing for the current user. For anyone else it posts an ActionUserEvent carrying a
     * TalkerRow of type 0 and sets result code 1 with "model" true, without finishing the screen.
     */
    private void toChat(PersonPojo personPojo) {
        //跳转到聊天界面
        if (!personPojo.getPid().equals("" + MyApp.getInstance().getAccount().getUserid())) {
            TalkerRow row = new TalkerRow();
            row.setName(personPojo.getName());
            row.setUname(personPojo.getUname());
            row.setIcon(personPojo.getIcon());
            row.setPid(personPojo.getPid());
            row.setRowType(0);
            EventBus.getDefault().post(new ActionUserEvent(row, ""));
            Intent intent = new Intent();
            intent.putExtra("model", true);
            setResult(1, intent);
        }
    }

    /**
     * Runs on every return to this screen, including coming back from the member picker. It clears
     * IMCache selection state and resets the choose flags set by UpdateMember("1").
     */
    @Override
    protected void onResume() {
        super.onResume();
        clearIMCache();
        UpdateMember("0");
    }

    public void clearIMCache() {
        IMCache.getInstance().clearCheckRequest();
        IMCache.getInstance().clearSecondRequest();
        IMCache.getInstance().clearAddmenberModel();
        IMCache.getInstance().ClearchoosedeptMap();
    }

    /**
     * An empty query restores sourcePojo into the adapter, placeholder tiles included. Otherwise
     * the adapter is cleared and only unchecked members are kept: those whose name contains the
     * query case-sensitively, or whose stored spelling starts with it ignoring case. Example: with
     * spelling "zhangsan", "ZHA" matches but "san" does not unless the name itself contains "san".
     */
    private void toSearch() {
        if (TextUtils.isEmpty(searchEditText.getText())) {
            adapter.addAll(sourcePojo);
        } else {
            adapter.clear();
            String name = searchEditText.getText().toString();
            for (PersonPojo pojo : sourcePojo) {
                if (!pojo.isChecked()) {
                    if (pojo.getName().contains(name)) {
                        adapter.addItem(pojo);
                    } else if (pojo.getFirstLatter().toLowerCase().startsWith(name.toLowerCase())) {
                        adapter.addItem(pojo);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar tap is wired only for creators and admins of non-official groups, in
            // onUserEvent. Its popup buttons go to ButtonOnClickListener, not to this switch, and
            // button4 is hidden.
            case cn.com.quarelor.word.R.id.image:
                popupWindowView = LayoutInflater.from(ChannelMemberActivity.this).inflate(R.layout.pick_window, null);
                popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());//这是必须要设置的背景，否则触摸弹框外和按后退键是不会消失的，无论这个背景是空还是有图案的
                popupWindow.setAnimationStyle(R.style.popupAnimation);
                popupWindowView.findViewById(com.dalong.recordlib.R.id.button1).setOnClickListener(buttonOnClickListener);
                popupWindowView.findViewById(com.dalong.recordlib.R.id.button2).setOnClickListener(buttonOnClickListener);
                popupWindowView.findViewById(com.dalong.recordlib.R.id.button3).setOnClickListener(buttonOnClickListener);
                popupWindowView.findViewById(cn.com.quarelor.word.R.id.button4).setVisibility(View.GONE);
                //设置弹出视图的位置
                popupWindow.showAtLocation(((View) popupWindowView.findViewById(com.dalong.recordlib.R.id.button1)), Gravity.CENTER, 0, 0);
                break;
            // Builds the management popup. Creators and admins get add, remove and rename, plus
            // button3 as dissolve for the creator or quit for an admin. Everyone else sees only
            // button1, relabelled as quit.
            case cn.com.quarelor.word.R.id.btn_right://编辑群昵称
                //退出软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                //设置弹出视图
                popupWindowView = LayoutInflater.from(ChannelMemberActivity.this).inflate(R.layout.group_edit_window, null);
                popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());//这是必须要设置的背景，否则触摸弹框外和按后退键是不会消失的，无论这个背景是空还是有图案的
                popupWindow.setAnimationStyle(R.style.popupAnimation);
                if (isMainGroup || adapter.isAdmin(MyApp.getInstance().getAccount().getUserid(), sourcePojo)) {
                    popupWindowView.findViewById(com.dalong.recordlib.R.id.button1).setOnClickListener(this);
                    popupWindowView.findViewById(com.dalong.recordlib.R.id.button2).setOnClickListener(this);
                    popupWindowView.findViewById(cn.com.quarelor.word.R.id.button4).setVisibility(View.VISIBLE);
                    popupWindowView.findViewById(cn.com.quarelor.word.R.id.button4).setOnClickListener(this);
                    if (isMainGroup) {
                        popupWindowView.findViewById(com.dalong.recordlib.R.id.button3).setOnClickListener(this);
                    } else {
                        Button button = (Button) popupWindowView.findViewById(com.dalong.recordlib.R.id.button3);
                        button.setText(R.string.exist_group);
                        button.setOnClickListener(this);
                    }
                    popupWindowView.findViewById(cn.com.quarelor.word.R.id.back).setOnClickListener(this);
                } else {
                    Button button = (Button) popupWindowView.findViewById(com.dalong.recordlib.R.id.button1);
                    button.setText(R.string.exist_group);
                    popupWindowView.findViewById(com.dalong.recordlib.R.id.button2).setVisibility(View.GONE);
                    popupWindowView.findViewById(com.dalong.recordlib.R.id.button3).setVisibility(View.GONE);
                    button.setOnClickListener(this);
                }
                popupWindowView.findViewById(cn.com.quarelor.word.R.id.back).setOnClickListener(this);
                //设置弹出视图的位置
                popupWindow.showAtLocation(((View) popupWindowView.findViewById(com.dalong.recordlib.R.id.button1)), Gravity.CENTER, 0, 0);
                break;
            // The role is checked again here because button1 means add members for creators and
            // admins but quit for everyone else. The popup is dismissed only when the network is
            // up.
            case com.dalong.recordlib.R.id.button1:
                if (!NetworkUtil.isNetworkConnected(ChannelMemberActivity.this)) {
                    showHasnoNetwork();
                } else {
                    if (isMainGroup || adapter.isAdmin(MyApp.getInstance().getAccount().getUserid(), sourcePojo)) {
                        Intent intent = new Intent(this, ForwardActivity.class);
                        intent.putExtra("checked", true);
                        intent.putExtra("ids", adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), true));
                        intent.putExtra("pid", target.getPid());
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        showConfirmDialog();
                    }
                    popupWindow.dismiss();
                }
                break;
            // Opens the member picker in "delete" mode with the ids from findAllPersons with
            // false. This is the same launch as the remove tile in onItemClick.
            case com.dalong.recordlib.R.id.button2:
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showHasnoNetwork();
                } else {
                    Intent intent = new Intent(this, ForwardActivity.class);
                    intent.putExtra("checked", true);
                    intent.putExtra("ids", adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), false));
                    intent.putExtra("pid", target.getPid());
                    intent.putExtra("model", "delete");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    popupWindow.dismiss();
                }
                break;
            // Asks for confirmation before dissolving or quitting. leaveGroup picks the actual
            // request from isMainGroup.
            case com.dalong.recordlib.R.id.button3:
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showHasnoNetwork();
                } else {
                    showConfirmDialog();
                    popupWindow.dismiss();
                }
                break;
            // Opens the rename dialog and closes the management popup.
            case cn.com.quarelor.word.R.id.button4:
                if (!NetworkUtil.isNetworkConnected(this)) {
                    showHasnoNetwork();
                }
                showEditGroupName();
                popupWindow.dismiss();
                break;
            case cn.com.quarelor.word.R.id.back:
                popupWindow.dismiss();
                break;
            case cn.com.quarelor.oa.R.id.cit_search_delete://清除搜索框
                searchEditText.setText("");
                break;
            // Only the creator or an admin can rename from the layout row. For anyone else the tap
            // does nothing.
            case R.id.mumber_editname://编辑群名称
                if (isMainGroup || adapter.isAdmin(MyApp.getInstance().getAccount().getUserid(), sourcePojo)) {
                    if (!NetworkUtil.isNetworkConnected(ChannelMemberActivity.this)) {
                        showHasnoNetwork();
                    }
                    showEditGroupName();
                }
                break;
            // Both the announcement and the shared-file screens receive the same group row as
            // "user".
            case R.id.mumber_gg://进入群公告界面
                Intent intent = new Intent(this, NotifyActivity.class);
                intent.putExtra("user", target);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.mumber_gx://进入群共享界面
                Intent intent1 = new Intent(this, GroupFileActivity.class);
                intent1.putExtra("user", target);
                startActivity(intent1);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // This layout button leads to the same confirmation as button3, so the creator
            // dissolves the group and others quit it.
            case R.id.mumber_delete:
                if (!NetworkUtil.isNetworkConnected(ChannelMemberActivity.this)) {
                    showHasnoNetwork();
                } else {
                    showConfirmDialog();
                }
                break;
        }

    }

    /**
     * The confirm button is labelled dissolve for the creator and quit for everyone else. The
     * message resource is the same in both cases. The cancel button has a null listener, so it
     * only closes the dialog.
     */
    private void showConfirmDialog() {
        String msg = getResources().getString(R.string.sfqdjsqz);
        int ok = R.string.dissolve_group;

        if (!isMainGroup) {
            msg = getResources().getString(R.string.sfqdjsqz);
            ok = R.string.quit;
        }
        new TwDialogBuilder(this).setTitle(R.string.notice).setMessage(msg)
                .setPositiveButton(R.string.cancel, null)
                .setNegativeButton(ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaveGroup();
                    }
                }).create().show();
    }

    /**
     * Validation order: a name that is empty after trimming shows the empty tip, or the too-long
     * tip when the raw text is over 10 characters. A non-empty name over 10 characters shows the
     * max-length toast. Anything else is sent. Examples: "Team A" is sent, 11 letters get the
     * max-length toast, and 12 spaces get the too-long tip.
     */
    private void showEditGroupName() {
        final TwDialogBuilder builder = new TwDialogBuilder(ChannelMemberActivity.this);
        final EditText rename = builder.setEditView(getResources().getString(R.string.enter_group_name));
        builder.setTitle(R.string.notice).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rename.getWindowToken(), 0);
            }
        }).setNegativeButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rename.getWindowToken(), 0);
                String name = rename.getText().toString();
                if (!TextUtils.isEmpty(name.trim())) {
                    if (name.length() > 10) {
                        Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.groupname_maxlen), Toast.LENGTH_SHORT).show();
                    } else {
                        // The name is sent untrimmed, with an empty head-picture argument, and the
                        // 15-second rename timeout starts. The reply arrives as RenameGroupEvent.
                        byte[] msgBytes = SendRequest.SetGroupName(MyApp.getInstance().getAccount().getUserid(), target.getPid(), name, "");
                        PushSDK.getInstance().sendData(ChannelMemberActivity.this, msgBytes);
                        showProgressDialog(R.string.geting_request_tip);
                        mHandler.postDelayed(renamegrouptimeOut, 1000 * 15);
                    }
                } else if (rename.getText().toString().length() > 10) {
                    ToastUtil.showMessage(ChannelMemberActivity.this, R.string.group_name_to_long);
                } else {
                    ToastUtil.showMessage(ChannelMemberActivity.this, R.string.group_name_empty_tip);
                }
            }
        });
        builder.create().show();
    }

    /**
     * The creator sends a single DismissGroup request. A regular member first sends a tip message
     * announcing the exit, stores it locally, broadcasts it, and then sends DelGroupMember with
     * only their own id. In both cases the server's answer is expected as DeleteSelfGroupEvent
     * before the 15-second timeout.
     */
    private void leaveGroup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_request_tip);
            }
        });
        mHandler.postDelayed(leavegrouptimeOut, 1000 * 15);
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                byte[] bodyMsg;
                if (isMainGroup) {
                    bodyMsg = SendRequest.DismissGroup(thisChannel.getCreateId(), thisChannel.getChannelId());
                } else {
                    Method.FontInfo fontInfo = new Method.FontInfo();
                    fontInfo.szFontType = getResources().getString(R.string.song_typeface);
                    fontInfo.fontSize = 9;
                    fontInfo.fontColor = 0x006E6E6E;

                    // The same generated id goes into the sent packet and the locally saved tip,
                    // so both copies of the message share one id.
                    String msgID = TimeBasedUUIDGenerator.generateId();

                    String sendMsg = MyApp.getInstance().getAccount().getName() + getResources().getString(R.string.exist_group);

                    byte[] byteData = SendRequest.GroupMessage3(thisChannel.getChannelId(),
                            thisChannel.getChannelName(),
                            MyApp.getInstance().getAccount().getUserid(),
                            MyApp.getInstance().getAccount().getName(),
                            Method.MessageType.MessageType_Tip, sendMsg,
                            fontInfo, msgID, userIds);
                    long messageID = MessagePojo.saveTipMessage(sendMsg, thisChannel.getChannelId(), msgID);
                    // The "im_receive_msg" broadcast carries the local row id of the saved tip, so
                    // listeners can load the new message.
                    Intent intent = new Intent("im_receive_msg");
                    intent.putExtra("messageid", messageID);
                    sendBroadcast(intent);
                    // The tip packet is sent before the removal request built just below, so the
                    // two go out in that order from the same executor task.
                    PushSDK.getInstance().sendData(getApplication(), byteData);
                    Method.StrList strList = new Method.StrList();
                    strList.add(MyApp.getInstance().getAccount().getUserid());
                    bodyMsg = SendRequest.DelGroupMember(MyApp.getInstance().getAccount().getUserid(), thisChannel.getChannelId(), strList);

                }
                PushSDK.getInstance().sendData(ChannelMemberActivity.this, bodyMsg);
            }
        });

    }

    /**
     * Called once the server confirms the user is out of the group. It deletes the local
     * conversation, the channel row and every message whose talker is the group, returns result
     * code 1 with the group pid, and finishes.
     */
    public void deleteChannelMsg() {
        final ConversationPojo con = new Select().from(ConversationPojo.class)
                .where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid()
                        , target.getPid(), MyApp.getInstance().getAccount().getCid())
                .executeSingle();
        final ChannelPojo channels = new Select().from(ChannelPojo.class).where("cid=?", target.getPid()).executeSingle();
        if (con != null)
            con.delete();
        if (channels != null)
            channels.delete();
        new Delete().from(MessagePojo.class).where("talker = ? ", target.getPid()).execute();
        Intent intent = new Intent();
        intent.putExtra("pid", target.getPid());
        setResult(1, intent);
        finish();
    }

    /**
     * Reloads the member list. It first cancels any pending leave timeout, so the member reload
     * that follows a failed leave does not also pop the leave-failed dialog. It is safe to call
     * from background threads because UI work goes through runOnUiThread and Handler posts cross
     * threads.
     */
    public void request() {
        if (leavegrouptimeOut != null) {
            mHandler.removeCallbacks(leavegrouptimeOut);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_groupmember_tip);
            }
        });
        mHandler.postDelayed(timeOut, 1000 * 15);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                // The reply to this request arrives as GetGroupInfoSuccessEvent, which removes
                // timeOut.
                byte[] msgBytes = SendRequest.UserGetGroupMemberInfo2(MyApp.getInstance().getAccount().getUserid(), target.getPid());
                PushSDK.getInstance().sendData(ChannelMemberActivity.this, msgBytes);
            }
        });
    }

    /**
     * Unregisters both listeners and drops every pending timeout, so no Runnable outlives the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (OnlineCast != null) {
            unregisterReceiver(OnlineCast);
        }

        if (timeOut != null || leavegrouptimeOut != null || renamegrouptimeOut != null || setadmingrouptimeOut != null) {
            mHandler.removeCallbacks(timeOut);
            mHandler.removeCallbacks(leavegrouptimeOut);
            mHandler.removeCallbacks(renamegrouptimeOut);
            mHandler.removeCallbacks(setadmingrouptimeOut);
        }
    }

    /**
     * Holds the server's member id list from the latest GetGroupInfoSuccessEvent, as the same list
     * object the event carried. DeleteGroupHeadEvent removes ids from it in place and needs it to
     * be set first.
     */
    private Method.StrList pojoList;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetGroupInfoSuccessEvent event) {
        // Rebuilds the grid from the server's lists. Each member id found in personMap is counted,
        // reset to admin 0 and given a spelling for search. The creator is held aside with admin
        // 2, and the rest go into the adapter. Ids in the admin list are then marked 1, moved out
        // of the adapter into adminPojos and counted.
        Logger.i("==GetGroupInfoSuccessEvent==" + event.getGroupInfo());

        final Method.GroupInfo2 groupInfo = event.getGroupInfo();
        pojoList = groupInfo.szGroupUserList;
        adminCount = 0;
        memberCount = 0;
        int length;
        groupMainPerson = null;
        length = groupInfo.szGroupUserList.size();
        adapter.clear();
        sourcePojo.clear();
        final List<PersonPojo> adminPojos = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            String pid = groupInfo.szGroupUserList.get(i);
            PersonPojo pojo = personMap.get(pid);
            if (pojo != null) {
                memberCount++;
                pojo.setAdmin(0);
                pojo.setFirstLatter(UtilsHelper.getFullSpell(pojo.getName()));
                if (pojo.getPid().equals(thisChannel.getCreateId())) {
                    groupMainPerson = pojo;
                    groupMainPerson.setAdmin(2);
                } else {
                    adapter.addItem(pojo);
                }
            }
        }

        length = groupInfo.szAdminList.size();
        for (int i = 0; i < length; i++) {
            String pid = groupInfo.szAdminList.get(i);
            PersonPojo pojo = personMap.get(pid);
            if (pojo != null) {
                pojo.setAdmin(1);
                adapter.remove(pojo);
                adminPojos.add(pojo);
                adminCount++;
            }
        }

        // This subscriber already runs on the main thread, so runOnUiThread executes the block
        // immediately and in order.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                if (btswitch != null) {
                    // Disturb state 1 means muted, so only that value leaves the switch unchecked.
                    btswitch.setChecked(groupInfo.iGroupDisturbState != 1);
                }
                mHandler.removeCallbacks(timeOut);
                // sourcePojo is filled only when the creator was found in personMap. Otherwise the
                // adapter keeps the unsorted regular members while sourcePojo stays without them.
                if (groupMainPerson != null) {
                    adapter.sort();
                    Collections.sort(adminPojos, new Comparator<PersonPojo>() {
                        @Override
                        public int compare(PersonPojo lhs, PersonPojo rhs) {
                            // The negated collator result sorts admins in descending name order.
                            // Pushing each one to the front then reverses that order: descending
                            // C, B, A added first one by one gives A, B, C, and the creator goes
                            // in front of them all.
                            return -Collator.getInstance(Locale.CHINA).compare(lhs.getName(), rhs.getName());
                        }
                    });

                    for (PersonPojo pojo : adminPojos) {
                        adapter.addFirstItem(pojo);
                    }

                    adapter.addFirstItem(groupMainPerson);
                    sourcePojo.addAll(adapter.getAll());
                }
                // Creators and admins get two placeholder tiles at the end: the add tile with an
                // empty name and the remove tile named "delete". Both are checked with an empty
                // pid, which is how onItemClick and toSearch recognise them. The camera badge and
                // avatar tap are added only for non-official groups.
                if (isMainGroup || adapter.isAdmin(MyApp.getInstance().getAccount().getUserid(), sourcePojo)) {
                    if (!IMCache.getInstance().isOfficial(thisChannel.getChannelId())) {
                        findViewById(R.id.camera).setVisibility(View.VISIBLE);
                        logoView.setOnClickListener(ChannelMemberActivity.this);
                    }
                    PersonPojo pojo = new PersonPojo();
                    pojo.setChecked(true);
                    pojo.setPid("");
                    pojo.setName("");
                    adapter.addItem(pojo);
                    sourcePojo.add(pojo);
                    PersonPojo pojos = new PersonPojo();
                    pojos.setChecked(true);
                    pojos.setPid("");
                    pojos.setName("delete");
                    adapter.addItem(pojos);
                    sourcePojo.add(pojos);
                }
                // setInfo runs after sourcePojo is rebuilt because the online count is taken over
                // that list.
                setInfo();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(DeleteSelfGroupEvent event) {
        // Delivered on a background thread. A confirmed removal clears local data and closes the
        // screen; otherwise the member list is requested again, which also cancels the leave
        // timeout.
        boolean deleteSelf = event.isDeleteSelf();
        if (deleteSelf) {
            dismissProgressDialog();
            mHandler.removeCallbacks(leavegrouptimeOut);
            deleteChannelMsg();
        } else {
            request();
        }
    }

    //重命名群后返回的通知
    @Subscribe(threadMode = ThreadMode.Async)
    public void onUserEvent(RenameGroupEvent event) {
        // Delivered on an async thread. On success it acts only when the event's group id is this
        // group, updating target and thisChannel in memory and the two name views on the UI
        // thread. On failure it cancels the timeout and shows the failure tip for any group id.
        boolean success = event.isSuccess();
        String groupId = event.getSzGroupID();
        if (success) {
            String groupName = event.getSzNewGroupName();
            String groupicon = event.getSzNewGroupHeadPic();
            if (target.getPid().equals(groupId)) {
                target.setName(groupName);
                thisChannel.setIcon(groupicon);
                thisChannel.setChannelName(groupName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nameTV.setText(target.getName());
                        mumber_num_name.setText(target.getName());//群成员数量，群名称
                    }
                });
                dismissProgressDialog();
                mHandler.removeCallbacks(renamegrouptimeOut);
            }
        } else {
            dismissProgressDialog();
            mHandler.removeCallbacks(renamegrouptimeOut);
            ToastUtil.showMessage(this, R.string.rename_failed_tip);
        }
    }

    /**
     * Any RequestEvent triggers a full member reload, with its own progress dialog and timeout.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RequestEvent event) {
        request();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ManagerGroupEvent event) {
        // Acts only when the event's creator is the current user. The admin's name must then
        // resolve through personMap to build the "made admin" or "removed as admin" tip text.
        String createID = event.getSzCreaterID();
        String adminId = event.getSzAdminUserID();
        String groupId = event.getSzGroupID();
        boolean setFlag = event.isSetFlag();
        if (createID.equals(MyApp.getInstance().getAccount().getUserid())) {
            String textMsg;
            if (setFlag) {
                textMsg = personMap.get(adminId).getName() + getResources().getString(R.string.make_manager);
            } else {
                textMsg = personMap.get(adminId).getName() + " " + getResources().getString(R.string.cancel_mananger);
            }
            //发送消息和广播通知
            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.szFontType = getResources().getString(R.string.song_typeface);
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 0x006E6E6E;

            // The admin timeout is removed here, so the progress dialog shown by adminDo is left
            // as it is.
            mHandler.removeCallbacks(setadmingrouptimeOut);

            String msgID = TimeBasedUUIDGenerator.generateId();
            String sendMsg = textMsg;
            byte[] byteData = SendRequest.GroupMessage3(thisChannel.getChannelId(),
                    thisChannel.getChannelName(),
                    MyApp.getInstance().getAccount().getUserid(),
                    MyApp.getInstance().getAccount().getName(),
                    Method.MessageType.MessageType_Tip, textMsg,
                    fontInfo, msgID, userIds);

            // The tip is sent to the group, saved locally under the same message id, and broadcast
            // as "im_receive_msg" so chat views pick it up.
            PushSDK.getInstance().sendData(getApplication(), byteData);

            long messageID = MessagePojo.saveTipMessage(sendMsg, thisChannel.getChannelId(), msgID);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageID);
            sendBroadcast(intent);

            if (createID.equals(MyApp.getInstance().getAccount().getUserid())) {
                // Updates the group conversation's last message to "sender:tip" and broadcasts a
                // conversation refresh. Without a local conversation nothing is updated.
                ConversationPojo conversation = new Select().from(ConversationPojo.class)
                        .where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid()
                                , groupId, MyApp.getInstance().getAccount().getCid())
                        .executeSingle();
                if (conversation != null) {
                    conversation.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + sendMsg);
                    conversation.save();
                    conversation.update(true, conversation.getTid());
                    Intent intent2 = new Intent("zwtx_action_refersh_conversation");
                    sendBroadcast(intent2);
                }
            }
        }
    }

    //根据Uri查询文件路径
    public String getPath(Uri uri) {
        // Reads the MediaStore DATA column from the first row the resolver returns. When the
        // resolver gives no cursor, a RuntimeException naming the URI is thrown.
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            String ret = cursor.getString(0);
            cursor.close();
            return ret;
        }
        throw new RuntimeException(String.format("Could not resolve file name for url: %s", uri.toString()));
    }

    /**
     * Shows a rotating progress dialog, then decodes the image twice. The first pass reads only
     * its size, which DisplayUtil turns into a sample size; the second pass decodes the scaled
     * bitmap. The bitmap is re-encoded as PNG and posted as the raw request body to the file
     * server's postdata endpoint with type "notify_img". imgResponseHandler handles the reply.
     */
    private void uploadImg() {
        logoDialog = new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.upload_headimg))
                .setRotate().create();
        logoDialog.show();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only the image dimensions in options and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int sampleSize = DisplayUtil.computeSampleSize(options, -1, DisplayUtil.getMaxNumOfPixels(this));
        options.inSampleSize = sampleSize;
        Bitmap picBitmap = BitmapFactory.decodeFile(imagePath, options);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s", "notify_img");

        try {
            HttpEntity entity = new ByteArrayEntity(out.toByteArray());
            MyApp.getInstance().getHttpClient().post(this, url, entity, null, imgResponseHandler);
            // imagePath is cleared once the post has been handed to the HTTP client.
            imagePath = null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Expects a reply of exactly two parts separated by the literal "||". The first part is sent
     * as the group's new head picture, with the current name, through SetGroupName. For example
     * "abc||def" sends "abc", while a reply with no separator gives one part and shows the failure
     * toast.
     */
    private AsyncHttpResponseHandler imgResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (logoDialog != null && logoDialog.isShowing()) {
                logoDialog.dismiss();
            }
            String[] id = responseString.split("\\|\\|");
            if (id.length == 2) {
                byte[] msgBytes = SendRequest.SetGroupName(MyApp.getInstance().getAccount().getUserid(), target.getPid(), target.getName(), id[0]);
                PushSDK.getInstance().sendData(ChannelMemberActivity.this, msgBytes);
            } else {
                Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.upladimage_fail), Toast.LENGTH_SHORT).show();
            }
        }

        // Same cleanup as the other failure callback: it closes the progress dialog if it is
        // showing and shows the upload failure toast.
        public void onFailure(Throwable throwable, String errorResponse) {
            if (logoDialog != null && logoDialog.isShowing()) {
                logoDialog.dismiss();
            }
            Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.upladimage_fail), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (logoDialog != null && logoDialog.isShowing()) {
                logoDialog.dismiss();
            }
            Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.upladimage_fail), Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Posts the cropped file as a multipart form with change 1, the icon file, the group id and
     * the file type to the group icon service. A success reply whose "success" flag is false shows
     * the server's "message" text, and an HTTP failure shows the upload-failed toast.
     */
    public void upload9image() {
        logoDialog = new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.upload_headimg))
                .setRotate().create();
        logoDialog.show();
        RequestParams param = new RequestParams();
        try {
            param.put("change", 1);
            param.put("iconfile", new File(imagePath));
            param.put("gid", target.getPid());//群id
            param.put("icontype", FileUtil.getFileType(imagePath));
            MyApp.getInstance().getHttpClient().post(this, "http://groupicon.example:10001/api/groupIcon", param, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        logoDialog.dismiss();
                        if (!response.getBoolean("success")) {
                            Toast.makeText(ChannelMemberActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable error) {
                    super.onFailure(statusCode, headers, string, error);
                    if (logoDialog != null) {
                        logoDialog.dismiss();
                    }
                    Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    //摄像头回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_CANCELED is handled. Requests 3021 (gallery pick) and 3023
        // (camera) both resolve a local image path and hand it to ImageCropActivity. Request 3026
        // receives the cropped file, shows it and uploads it.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_CANCELED) {
            imagePath = null;
            switch (requestCode) {
                case 3021:
                case 3023:
                    if (data != null) {// finish select

                        Uri uri = data.getData();
                        // With the "drawFlag" extra set, the whole URI string is used as the path
                        // without conversion.
                        if (data.getBooleanExtra("drawFlag", false)) {
                            imagePath = uri.toString();
                        } else {
                            // 对于相册图片
                            String start = "file:///";
                            if (uri != null) {
                                if (uri.toString().startsWith(start)) {
                                    imagePath = uri.toString().substring(
                                            start.length() - 1);
                                } else {
                                    imagePath = getPath(uri);
                                }
                            }
                        }
                    } else {// camera
                        // With no data, the photo is read from tempImgPath, the file handed to the
                        // camera as EXTRA_OUTPUT. It is decoded and written back over the same
                        // file as JPEG at quality 100.
                        OutputStream os = null;
                        try {
                            imagePath = tempImgPath;
                            Bitmap bitmap = DisplayUtil.decodeFile(imagePath);
                            os = new FileOutputStream(imagePath);
                            // A false return from compress is turned into an IOException, so the
                            // catch clears imagePath and the crop step is skipped.
                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                                throw new IOException("compress failed");
                            }
                            os.flush();
                        } catch (Exception e) {
                            imagePath = null;
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        } finally {
                            if (os != null) {
                                try {
                                    os.close();
                                } catch (IOException e) {
                                    Logger.e(e.getMessage());
                                }
                            }
                        }
                    }
                    // The crop screen is started only when some path was resolved. Its result
                    // comes back here under request 3026.
                    if (imagePath != null) {
                        Intent intent = new Intent(this, ImageCropActivity.class);
                        intent.putExtra("file", imagePath);
                        intent.putExtra("model", true);
                        startActivityForResult(intent, 3026);
                    }

                    break;
                case 3026://裁剪头像之后回调
                    // The crop screen returns the cropped file path in "file". It is shown at once
                    // and then uploaded.
                    String filepath = data.getStringExtra("file");
                    logoView.setImageBitmap(BitmapFactory.decodeFile(filepath));
                    imagePath = filepath;
                    upload9image();
                    break;
            }
        }
    }

    /**
     * Counts sourcePojo entries whose pid has an OnlineCache entry and writes the count against
     * memberCount. Example: 3 cached out of 12 resolved members gives "(3/12)". The name view is
     * updated only once onCreate has bound it.
     */
    private void setInfo() {
        int count = 0;
        for (PersonPojo pojo : sourcePojo) {
            if (OnlineCache.getInstance().getCache(pojo.getPid()) != null) {
                count++;
            }
        }
        subTV.setText(String.format(SUBTITLE_FORMAT, count, memberCount));
        if (mumber_num_name != null) {
            mumber_num_name.setText(target.getName());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        //设置或取消群管理员
        if (isMainGroup) {
            // Only the creator can change admins. Placeholder tiles and the creator's own tile are
            // ignored, and the long press is consumed in every case.
            final PersonPojo pojo = adapter.getItem(position);
            if (pojo.isChecked() || pojo.getPid().equals(thisChannel.getCreateId())) {
                return true;
            } else if (adminCount == 2 && pojo.getAdmin() == 0) {
                onContextMenu = true;
                Toast.makeText(this, getResources().getString(R.string.qzglyrsydsx), Toast.LENGTH_SHORT).show();
                return true;
            } else {
                // The confirmation text offers to grant admin rights, or to remove them when the
                // member's admin level is 1. OK passes the member to adminDo.
                String msg = getResources().getString(R.string.sfsz) + "【" + pojo.getName() + "】" + getResources().getString(R.string.wqzgly);
                if (pojo.getAdmin() == 1) {
                    msg = getResources().getString(R.string.sfqx) + "【" + pojo.getName() + "】" + getResources().getString(R.string.qzglyzg);
                }
                new TwDialogBuilder(this)
                        .setTitle(R.string.attention)
                        .setMessage(msg)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                adminDo(pojo);
                            }
                        }).create().show();
            }
        }
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Holds the creator's PersonPojo from the latest member reply, with admin level 2. It is null
     * when personMap has no entry for the creator.
     */
    private PersonPojo groupMainPerson = null;
    /**
     * Set to a fresh temp path when the camera is launched, and read back in onActivityResult when
     * the camera returns no data.
     */
    private String tempImgPath;
    /**
     * The avatar popup needs its own listener because its buttons share the ids button1 to button3
     * with the management popup. The activity's onClick already treats those ids as add, remove
     * and quit.
     */
    private ButtonOnClickListener buttonOnClickListener = new ButtonOnClickListener();

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final DeleteGroupHeadEvent event) {
        // Removes every deleted id from pojoList and then posts the remaining members' icon file
        // names so the group's composite avatar is rebuilt. Each name is the part after "icon/",
        // comma-joined: ".../icon/a.png" and ".../icon/b.png" give "a.png,b.png". size is the
        // remaining member count capped at 9.
        final Method.StrList persons = event.getList();
        for (int i = 0; i < persons.size(); i++) {
            for (int j = 0; j < pojoList.size(); j++) {
                if (pojoList.get(j).equals(persons.get(i))) {
                    pojoList.remove(j);
                }
            }
        }
        String imagepath = "";
        int size;
        size = pojoList.size();
        for (int i = 0; i < pojoList.size(); i++) {
            // Each remaining id is looked up in the database one query at a time. Members without
            // an icon add nothing to imagepath but still count toward size.
            PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid = ?", pojoList.get(i)).executeSingle();
            if (!TextUtils.isEmpty(personPojo.getIcon())) {
                String[] path = personPojo.getIcon().split("icon/");
                imagepath += path[1] + ",";
            }
        }
        if (pojoList.size() > 9) {
            size = 9;
        }
        if (!TextUtils.isEmpty(imagepath)) {
            // Drops the trailing comma left by the loop above.
            imagepath = imagepath.substring(0, imagepath.length() - 1);
        }
        String url = "http://groupicon.example:10001/api/groupIcon";
        RequestParams params = new RequestParams();
        params.put("imagepath", imagepath);
        params.put("gid", event.getArgetFile());
        params.put("size", String.valueOf(size));
        MyApp.getInstance().getHttpClient().post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // Either success callback only refreshes the grid. Failures are logged and nothing
                // else changes on screen.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final GroupNotifyEvent event) {
        // The event title becomes the announcement text. The null check matters because
        // group_gg_text is bound only when the channel exists locally.
        String content = event.getTitle();
        if (group_gg_text != null) {
            group_gg_text.setText(content);
        }
    }

    //Popup的监听
    private class ButtonOnClickListener implements View.OnClickListener {

        /**
         * Handles the avatar popup. button1 creates an empty temp file and launches the camera
         * with that file as output under request 3023. button2 opens the gallery picker under
         * 3021. button3 only closes the popup.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case com.dalong.recordlib.R.id.button3:
                    popupWindow.dismiss();
                    break;
                case com.dalong.recordlib.R.id.button1:
                    Intent picIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    tempImgPath = FileUtil.tempPicPath();
                    File photo = new File(tempImgPath);
                    try {
                        // If the file cannot be created the error is only logged, and the camera
                        // is still launched with that path.
                        photo.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                    startActivityForResult(picIntent, 3023);
                    popupWindow.dismiss();
                    break;
                case com.dalong.recordlib.R.id.button2:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 3021);
                    popupWindow.dismiss();
                    break;
            }
        }
    }
}
