/*
 * Shows a group's notices page by page and lets group admins and creators post or delete them.
 * onCreate reads the "user" TalkerRow, asks for the user's group role and requests page 0. Both
 * replies come back as EventBus events: NotifyMsgEvent fills the list and GetRoleSuccessEvent
 * reveals the right title-bar button. Requests go out through PushSDK, and a 15-second timeout
 * runnable clears the spinner and the load-more state. pageNum and totalPageNum, shared by
 * loadDataList, onUserEvent and onLoadMore, drive paging, while the adapter's checked mode,
 * entered and left from the popup menu or Back, drives deletion.
 */
package cn.com.quarelor.ldbook;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.NotifyAdapter;
import cn.com.quarelor.ldbook.event.GetRoleSuccessEvent;
import cn.com.quarelor.ldbook.event.NotifyMsgEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.NotifyItem;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.R;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyActivity extends BaseActivity implements ConfigureTitleBar,
        DownLoadMoreListView.DownOnLoadMoreListener, View.OnClickListener {
    private DownLoadMoreListView listView;
    private TextView emptyView;
    private ProgressBar processBar;
    private NotifyAdapter mAdapter;
    /**
     * Zero-based page index sent with each notice request; onLoadMore advances it and a successful
     * send resets it to 0.
     */
    private int pageNum = 0;
    /**
     * Items built from the latest NotifyMsgEvent, cleared and refilled per event, then appended to
     * the adapter by showData's posted runnable.
     */
    private List<NotifyItem> dataList = new ArrayList<>();
    private Handler handler;
    private TalkerRow target;
    /**
     * Group id taken from the target's pid and used to request notices; an empty value skips the
     * request.
     */
    private String groupID;
    /**
     * Group id from the latest notice reply, used for delete requests; it stays null until the
     * first reply arrives.
     */
    private String groupId;
    private boolean iffirst = true;
    /**
     * Page count derived from the reply's total at 15 notices per page; 0 until the first reply.
     */
    private int totalPageNum;
    /**
     * Null until GetRoleSuccessEvent arrives; Admin and Creater are the roles that unlock the post
     * and delete menu.
     */
    private Method.GroupRole role;//角色

    private PopupWindow popupWindow;
    private View popupWindowView;
    /**
     * Set just before a partial page triggers onLoadMore, and reset by showData when data arrives.
     */
    private boolean bottomFlag;

    /**
     * Request code matched in onActivityResult to reload the list after SendNotifyActivity
     * returns.
     */
    private static int SEND_NOTIFY_CODE = 4001;

    @Override
    public BarItem getLeft() {
        BarItem left = new BarItem();
        left.drawable = cn.com.quarelor.word.R.drawable.back;
        return left;
    }

    @Override
    public String getBarTitle() {
        return getString(cn.com.quarelor.spbook.R.string.notifys);
    }

    @Override
    public BarItem getRight() {
        BarItem right = new BarItem();
        right.drawable = cn.com.quarelor.spbook.R.drawable.btn_more;
        // The menu is reachable only after onResume or the role event has made this button
        // visible.
        right.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopMenu();
            }
        };
        return right;
    }

    /**
     * Shown when there is no network at start; its OK button closes the screen rather than
     * retrying.
     */
    private void showHasnoNetwork() {
        new TwDialogBuilder(this)
                .setTitle(cn.com.quarelor.spbook.R.string.notice)
                .setMessage(getString(cn.com.quarelor.spbook.R.string.nonet))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).create().show();

    }

    /**
     * OK shows the spinner and re-requests the current pageNum; Cancel closes the screen.
     */
    private void showloadfaileddialog() {
        new TwDialogBuilder(this)
                .setTitle(cn.com.quarelor.spbook.R.string.notice)
                .setMessage(getString(cn.com.quarelor.spbook.R.string.request_fail_retry))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        processBar.setVisibility(View.VISIBLE);
                        loadDataList();
                    }
                }).setNegativeButton(cn.com.quarelor.spbook.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(cn.com.quarelor.spbook.R.layout.layout_notify);
        EventBus.getDefault().register(this);
        processBar = (ProgressBar) findViewById(cn.com.quarelor.spbook.R.id.btn_refersh);
        // The caller must pass a TalkerRow under "user"; its pid is the group id used for both the
        // role check and the notice requests.
        target = (TalkerRow) getIntent().getSerializableExtra("user");
        // The role request is sent on the app executor, and the reply arrives later as
        // GetRoleSuccessEvent, handled because registration happened above.
        checkRole();
        handler = new Handler();
        listView = (DownLoadMoreListView) findViewById(android.R.id.list);
        listView.setOnLoadMoreListener(this);
        emptyView = (TextView) findViewById(cn.com.quarelor.spbook.R.id.imageView1);
        mAdapter = new NotifyAdapter(this);
        listView.setAdapter(mAdapter);
        // Delete taps on rows reach delListener, which expects the tapped view's tag to hold its
        // NotifyItem.
        mAdapter.setDelListener(delListener);

        groupID = target.getPid();
        if (!NetworkUtil.isNetworkConnected(this)) {
            showHasnoNetwork();
        } else {
            loadDataList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The right button stays hidden until the role is known; for roles other than Admin and
        // Creater its visibility is left as it was.
        if (role == null) {
            findViewById(cn.com.quarelor.word.R.id.btn_right).setVisibility(View.INVISIBLE);
        } else {
            if (role == Method.GroupRole.Admin || role == Method.GroupRole.Creater) {
                findViewById(cn.com.quarelor.word.R.id.btn_right).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * <p>Function: loadDataList</p>
     * <p>Description: 获取通知列表</p>
     */
    private void loadDataList() {
        // Cancelling first leaves only the newest request's timeout pending; the timeout is posted
        // even when groupID is empty, so the spinner still clears.
        handler.removeCallbacks(timeOutRunable);
        if (!TextUtils.isEmpty(groupID)) {
            byte[] requestData = null;
            requestData = SendRequest.GetNoticeMessageByGroupID(MyApp
                    .getInstance().getAccount().getUserid(), groupID, pageNum);
            PushSDK.getInstance().sendData(this, requestData);
        }
        handler.postDelayed(timeOutRunable, 15 * 1000);
    }

    //接收消息
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(NotifyMsgEvent event) {
        int mNum = event.getmNum();
        int totalNum = event.getTotalNum();
        final String groupId = event.getGroupId();
        final Method.NoticeMsgInfoList infoList = event.getInfoList();
        this.groupId = groupId;
        // Fewer than 15 notices fit on one page, and the adapter is cleared so this page replaces
        // old rows. Otherwise the count rounds up: 31 notices give 31/15 = 2 plus 1 for the
        // remainder, 3 pages, while 30 give exactly 2.
        if (totalNum < 15) {
            totalPageNum = 1;
            mAdapter.clear();
        } else {
            if (totalNum % 15 == 0) {
                totalPageNum = totalNum / 15;
            } else {
                totalPageNum = totalNum / 15 + 1;
            }
        }
        // Size of this page, or 0 when the list is null; read below to decide whether to call
        // onLoadMore.
        final int i;//是否要继续加载更多
        if (infoList == null) {
            i = 0;
        } else {
            i = infoList.size();
        }
        if (infoList == null || infoList.size() == 0) {
            showData(false);
        } else {
            // Caches sender names for this reply only, so each sender id queries the local
            // PersonPojo table once. Ids with no matching row get no name and are queried again on
            // their next notice.
            Map<String, String> names = new HashMap<>();
            dataList.clear();
            System.out.println("infoList.size=======" + infoList.size());
            for (int i1 = 0; i1 < infoList.size(); i1++) {
                Method.NoticeMsgInfo info = infoList.get(i1);
                NotifyItem item = new NotifyItem();
                item.setContent(info.szText);
                item.setTitle(info.szTitle);
                item.setSzImgUrl(info.szImgUrl);
                // The server time string is parsed and shifted by the app's stored time difference
                // before it is formatted.
                long time = Utils.getDateTime(info.szMsgTime);
                String timeInfo = Utils.getFormatDateTime(time + MyApp.getInstance().getTimeDiff());
                item.setSzMsgTime(timeInfo);//时间差
                item.setiSrcUserID(info.szSrcUserID);
                item.setNoticeId(info.szNoticeID);
                if (!names.containsKey(info.szSrcUserID)) {
                    PersonPojo person = new Select()
                            .from(PersonPojo.class)
                            .where("pid = ? and cid = ? and vid =?",
                                    info.szSrcUserID,
                                    MyApp.getInstance().getAccount().getCid(),
                                    MyApp.getInstance().getAccount().getVid())
                            .executeSingle();
                    if (person != null)
                        names.put(info.szSrcUserID, person.getName());
                }
                if (names.containsKey(info.szSrcUserID))
                    item.setName(names.get(info.szSrcUserID));
                dataList.add(item);
            }
            showData(true);
        }
        // The event is delivered on the main thread, so this block runs at once, before showData's
        // posted runnable adds the new rows.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (processBar.getVisibility() == View.VISIBLE) {
                    processBar.setVisibility(View.GONE);
                }
                listView.onLoadMoreComplete();
                //判断是否要继续加载更多

                if (i == 0 || i == 15) {

                } else {
                    bottomFlag = true;
                    onLoadMore();
                }
            }
        });
    }

    /**
     * <p>Function: showData</p>
     * <p>Description: 填充数据</p>
     *
     * @param hasData 是否有数据
     */
    private void showData(final boolean hasData) {
        // Posted to the handler so the adapter update runs after the current event handling has
        // finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hasData) {
                    if (bottomFlag) {
                        bottomFlag = false;
                    }
                    // addAllMsg appends, so earlier pages stay above the new ones unless the
                    // adapter was cleared first.
                    mAdapter.addAllMsg(dataList);
                    mAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    Toast.makeText(NotifyActivity.this, getString(cn.com.quarelor.spbook.R.string.nodata), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //发布通知
    private void showPopMenu() {
        // A new popup is inflated on every tap, and its three buttons are routed to onClick.
        popupWindowView = LayoutInflater.from(this).inflate(cn.com.quarelor.spbook.R.layout.pick_window_notify, null);
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(cn.com.quarelor.spbook.R.style.popupAnimation);
        popupWindowView.findViewById(com.dalong.recordlib.R.id.button1).setOnClickListener(this);
        popupWindowView.findViewById(com.dalong.recordlib.R.id.button2).setOnClickListener(this);
        popupWindowView.findViewById(com.dalong.recordlib.R.id.button3).setOnClickListener(this);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves delete mode first so the list is not left checked behind the send screen; the
            // target is forwarded to SendNotifyActivity under "user".
            case com.dalong.recordlib.R.id.button1://发布通知
                if (mAdapter.isChecked()) {
                    mAdapter.setChecked(false);
                    mAdapter.setDelType(false, "");
                }
                popupWindow.dismiss();
                Intent intent = new Intent(NotifyActivity.this, SendNotifyActivity.class);
                intent.putExtra("user", target);
                startActivityForResult(intent, SEND_NOTIFY_CODE);
                break;
            case com.dalong.recordlib.R.id.button2://删除通知
                popupWindow.dismiss();
                mAdapter.setChecked(true);
                // Creater gets "-1" and Admin gets its own user id as the delete type value; any
                // other role enters checked mode with the delete type unchanged.
                if (role == Method.GroupRole.Creater) {
                    mAdapter.setDelType(true, "-1");
                } else if (role == Method.GroupRole.Admin) {
                    mAdapter.setDelType(true, "" + MyApp.getInstance().getAccount().getUserid());
                }
                break;
            // The third button only leaves delete mode.
            case com.dalong.recordlib.R.id.button3:
                popupWindow.dismiss();
                if (mAdapter.isChecked()) {
                    mAdapter.setChecked(false);
                    mAdapter.setDelType(false, "");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful send reloads the list from its first page.
        if (SEND_NOTIFY_CODE == requestCode && resultCode == RESULT_OK) {
            processBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Clearing the adapter and resetting to page 0 makes the reload replace the list
            // instead of appending to it.
            mAdapter.clear();
            pageNum = 0;
            loadDataList();
        }
    }

    private void checkRole() {
        // The request body is built on the calling thread; only the send runs on the app executor.
        final byte[] dataBody = SendRequest.MobileGetRoleInGroup(MyApp.getInstance().getAccount().getUserid(),
                target.getPid());
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                PushSDK.getInstance().sendData(NotifyActivity.this,
                        dataBody);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Stops at the last zero-based page, for example pageNum 2 when there are 3 pages, and
        // ends the loading state after 500 ms. Before any reply totalPageNum is 0, so the test
        // never matches and the next page is requested.
        if (pageNum == totalPageNum - 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onLoadMoreComplete();
                }
            }, 500);
        } else {
            pageNum++;
            loadDataList();
        }
        System.out.println("this is call the onloadmore");
    }

    //接收角色结果信息
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetRoleSuccessEvent event) {
        // The role is stored for onResume and the delete menu; this handler only ever shows the
        // button.
        Method.GroupRole eRole = event.geteRole();
        role = eRole;
        if (Method.GroupRole.Admin.equals(eRole)
                || Method.GroupRole.Creater.equals(eRole)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    findViewById(cn.com.quarelor.word.R.id.btn_right).setVisibility(View.VISIBLE);//显示右按钮
                }
            });

        }
    }


    /**
     * <p>Function: delNotifyItem</p>
     * <p>Description: 删除通知</p>
     *
     * @param item
     */
    private void delNotifyItem(NotifyItem item) {
        // Uses groupId from the latest notice reply, not groupID from the target.
        final byte[] dataBody = SendRequest.DelNoticeMessageByNoticeID(MyApp.getInstance().getAccount().getUserid(), groupId, item.getNoticeId());
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                PushSDK.getInstance().sendData(NotifyActivity.this, dataBody);
            }
        });
    }

    private View.OnClickListener delListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            new TwDialogBuilder(NotifyActivity.this)
                    .setTitle(cn.com.quarelor.spbook.R.string.attention)
                    .setMessage(getString(cn.com.quarelor.spbook.R.string.qdyscggg))
                    .setNegativeButton(cn.com.quarelor.spbook.R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The item comes from the tapped view's tag; a null tag makes the
                            // confirmation do nothing.
                            NotifyItem item = (NotifyItem) v.getTag();
                            if (item != null) {
                                mAdapter.setChecked(false);
                                mAdapter.setDelType(false, "");
                                // The row is removed locally right after the request is queued,
                                // without waiting for a server reply.
                                delNotifyItem(item);
                                mAdapter.delItem(item);
                                mAdapter.notifyDataSetChanged();
                                // When the last row is gone, the empty view is shown the same way
                                // showData(false) shows it.
                                if (mAdapter.getCount() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }).create().show();
        }
    };

    /**
     * Fires 15 s after loadDataList, which cancels any pending run before posting a new one.
     */
    private Runnable timeOutRunable = new Runnable() {
        @Override
        public void run() {
            listView.onLoadMoreComplete();
            if (processBar.getVisibility() == View.VISIBLE) {
                processBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back while in delete mode only leaves that mode and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && mAdapter.isChecked()) {
            mAdapter.setChecked(false);
            mAdapter.setDelType(false, "");
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
