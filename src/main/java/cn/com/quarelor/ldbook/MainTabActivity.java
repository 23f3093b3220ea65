/*
 * Main screen with five bottom tabs whose pages are created lazily by
 * ChatTabFragment.newInstance(index) and kept in the fragment manager under the tag "tab" plus the
 * index. showTab is the single path for switching: it hides every other page, adds or shows the
 * chosen one and marks its tab button selected. The chosen index survives recreation through the
 * saved state. Other screens reach this activity through EventBus events (finish, open the last
 * tab, recreate on language change) and through the ACTION_USER broadcast, which is re-posted on
 * the bus; both registrations are made in onCreate and undone in onDestroy.
 */
package cn.com.quarelor.ldbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.fragment.ChatTabFragment;
import cn.com.quarelor.ldbook.common.ActionValues;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.FinishMainTabEvent;
import cn.com.quarelor.ldbook.event.LanguageEvent;
import cn.com.quarelor.ldbook.event.OpenDrawerLayoutEvent;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.KeyBoardOperation;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/**
 * 主界面：底部五个标签（消息、日程、应用、动态、我），页面由 ChatTabFragment.newInstance(0..4) 创建。
 * 切换标签时只隐藏/显示页面，页面保持注册的事件。
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {

    /** VideoRecordingActivity 录像中 */
    public static boolean ISRECORDING = false;
    /** PublicNoticeActivity 去拍照/选图前置位 */
    public static boolean KEEPFLAG = false;

    /** 拨号盘页面（MyContactsFragment）显示时设置 */
    public KeyBoardOperation operation;

    /**
     * The order fixes the tab index: position i here is page i of ChatTabFragment and the fragment
     * tag "tab"+i.
     */
    private static final int[] TAB_IDS = {R.id.tab_conversation, R.id.tab_schedule,
            R.id.tab_application, R.id.tab_dynamic, R.id.tab_me};

    /**
     * Filled from the fragment manager in onCreate so pages restored after recreation are reused
     * instead of added again; null entries are created on first show.
     */
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    /**
     * Set by every showTab; it is -1 only before the first one.
     */
    private int current = -1;
    private TextView unreadView;
    private ProgressBar processBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        EventBus.getDefault().register(this);
        registerReceiver(actionUserReceiver, new IntentFilter(ActionValues.ACTION_USER));
        unreadView = (TextView) findViewById(R.id.tab_unread);
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setOnClickListener(this);
            fragments[i] = fm.findFragmentByTag("tab" + i);
        }
        // Restores the last shown tab, or tab 0 on a fresh start.
        showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("tab", 0));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", current);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    /** 显示第 index 个标签页 */
    public void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != index && fragments[i] != null) {
                ft.hide(fragments[i]);
            }
        }
        // index must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
        if (fragments[index] == null) {
            fragments[index] = ChatTabFragment.newInstance(index);
            ft.add(R.id.main_tab_content, fragments[index], "tab" + index);
        } else {
            ft.show(fragments[index]);
        }
        // Allowing state loss lets event-driven switches commit even after onSaveInstanceState,
        // where a plain commit would throw; such a change can be lost if the activity is later
        // restored.
        ft.commitAllowingStateLoss();
        current = index;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    public AsyncHttpClient getHttpClient() {
        return MyApp.getInstance().getHttpClient();
    }

    /** 会话页的刷新进度条 */
    public void setProcessBar(ProgressBar processBar) {
        this.processBar = processBar;
    }

    public void showProcessBar(int visibility) {
        // Does nothing until a page has handed its bar in through setProcessBar.
        if (processBar != null) {
            processBar.setVisibility(visibility);
        }
    }

    /** 统计本账号会话的未读数，显示在“消息”标签上 */
    public void checkNotRead() {
        List<ConversationPojo> conversations = new Select().from(ConversationPojo.class)
                .where("pid = ?", MyApp.getInstance().getAccount().getUserid()).execute();
        // getIsRead holds each conversation's unread count, so the badge is their sum: 40, 50 and
        // 20 give 110, shown as "99+"; a sum of 0 hides the badge.
        int count = 0;
        for (ConversationPojo conversation : conversations) {
            count += conversation.getIsRead();
        }
        unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
        unreadView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** 登录前从别的应用分享来的文件（imgPath），登录后交给转发界面 */
    public void checkFilePath() {
        String imgPath = getIntent().getStringExtra("imgPath");
        if (!TextUtils.isEmpty(imgPath)) {
            // Removing the extra means a later call on the same intent does not open the forward
            // page again.
            getIntent().removeExtra("imgPath");
            Intent intent = new Intent(this, ForwardActivity.class);
            intent.putExtra("imgPath", imgPath);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(FinishMainTabEvent event) {
        finish();
    }

    /** 左侧“我的”页（fragment_left）即“我”标签 */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(OpenDrawerLayoutEvent event) {
        // The last index, 4, is the "我" page.
        showTab(TAB_IDS.length - 1);
    }

    /** 切换语言后按新的语言重建界面 */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(LanguageEvent event) {
        recreate();
    }

    /** 转发页发来的"打开与某人/某群的聊天"（可带要发送的文件）交给会话页打开聊天 */
    private final BroadcastReceiver actionUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "user" extra posts the event with a null TalkerRow.
            EventBus.getDefault().post(new ActionUserEvent((TalkerRow) intent.getSerializableExtra("user"),
                    intent.getStringExtra("imgPath")));
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registrations in onCreate; without it the bus and the receiver would keep
        // pointing at a destroyed activity.
        super.onDestroy();
        unregisterReceiver(actionUserReceiver);
        EventBus.getDefault().unregister(this);
    }
}
