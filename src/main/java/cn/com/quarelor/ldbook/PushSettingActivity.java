/*
 * Shows the signed-in user's push projects and lets each one be switched on or off. Each request
 * follows the same path: show a progress dialog, schedule a 15-second timeout on mHandler, then
 * build the request bytes and send them through PushSDK on the app's executor. Replies do not come
 * back as return values; they arrive as EventBus events on the main thread. GetPushListEvent fills
 * list and rebinds the ListView, and SetPushStateSuccessEvent closes the dialog; both cancel the
 * timeout. If no reply arrives in time, the timeout closes the dialog and shows a retry toast.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.PushSetAdapter;
import cn.com.quarelor.ldbook.event.GetPushListEvent;
import cn.com.quarelor.ldbook.event.SetPushEvent;
import cn.com.quarelor.ldbook.event.SetPushStateSuccessEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.PushInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.spbook.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class PushSettingActivity extends BaseActivity implements ConfigureTitleBar {

	/**
	 * Backs the adapter. It is filled by the GetPushListEvent handler, and SetPushEvent positions
	 * index into it.
	 */
	private List<PushInfo> list = new ArrayList<PushInfo>();

	private ListView pushset_listview;

	private PushSetAdapter pushSetAdapter;

	/**
	 * Created in onCreate on the main thread, so the timeout runnable it posts runs there.
	 */
	private Handler mHandler;
	
	String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pushset_layout);
		// Registered before the first request goes out so the reply event can reach this instance.
		// It is unregistered in onDestroy.
		EventBus.getDefault().register(this);
		title = this.getString(R.string.tssz);
		mHandler = new Handler();
		initView();
		// Runs after initView because the reply handler writes to pushset_listview.
		getPushList();
	}

	public void initView() {
		pushset_listview = (ListView) findViewById(R.id.pushset_listview);

		pushSetAdapter = new PushSetAdapter(this, list);
		pushset_listview.setAdapter(pushSetAdapter);
	}

	public BarItem getLeft() {
		BarItem bar = new BarItem();
		bar.drawable = cn.com.quarelor.word.R.drawable.back;
		return bar;
	}

	public String getBarTitle() {
		return title;
	}

	public BarItem getRight() {

		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Drops any pending timeout so it cannot dismiss a dialog or show a toast after the
		// activity is gone.
		mHandler.removeCallbacks(setadmingrouptimeOut);
	}

	public void getPushList() {
		// Wrapped in runOnUiThread so the dialog is shown on the UI thread whichever thread calls
		// this method.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressDialog(R.string.geting_request_tip);
			}
		});

		// Fires after 15000 ms unless a reply handler removes it first.
		mHandler.postDelayed(setadmingrouptimeOut, 15000);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. Its reply arrives later as a GetPushListEvent.
				byte[] data = SendRequest.GetPushProject(MyApp.getInstance()
						.getAccount().getUserid(),
						Method.TerminalType.TerminalType_Android);
				PushSDK.getInstance().sendData(PushSettingActivity.this, data);
			}
		});
	}

	/**
	 * Follows the same dialog, timeout and executor path as getPushList. Success is reported by
	 * SetPushStateSuccessEvent.
	 */
	public void setPushState(final String szPushProjectID, final int iPushState) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressDialog(R.string.geting_request_tip);
			}
		});
		mHandler.postDelayed(setadmingrouptimeOut, 15000);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {
			@Override
			public void run() {
				byte[] data = SendRequest.SetPushProjectState(MyApp
						.getInstance().getAccount().getUserid(),
						szPushProjectID, iPushState,
						Method.TerminalType.TerminalType_Android);
				PushSDK.getInstance().sendData(PushSettingActivity.this, data);
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SetPushEvent event) {
		// The event's position is a row index into list. It lines up with the ListView rows
		// because the adapter is built over this same list.
		String szPushProjectID = list.get(event.getPosition())
				.getSzPushProjectID();
		int state = event.getState();
		setPushState(szPushProjectID, state);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(GetPushListEvent event) {
		dismissProgressDialog();
		mHandler.removeCallbacks(setadmingrouptimeOut);

		Logger.i("==GetPushProjectList==" + event.getvPushProjectInfoList());
		event.getSzUserID();

		// Each response entry is copied into a new PushInfo and appended to list.
		for (int i = 0; i < event.getvPushProjectInfoList().size(); i++) {
			Method.PushProjectInfo push = event.getvPushProjectInfoList().get(i);
			PushInfo pushInfo = new PushInfo();
			pushInfo.setSzPushProjectID(push.szPushProjectID);
			pushInfo.setSzPushProjectName(push.szPushProjectName);
			pushInfo.setSzPushProjectState(push.szPushProjectState);
			list.add(pushInfo);
		}
		// Binds a new adapter over the filled list so the view shows the received rows.
		pushSetAdapter = new PushSetAdapter(this, list);
		pushset_listview.setAdapter(pushSetAdapter);
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SetPushStateSuccessEvent event) {
		dismissProgressDialog();
		mHandler.removeCallbacks(setadmingrouptimeOut);
	}

	/**
	 * Timeout for both request kinds; it is posted with a 15 s delay and removed by either reply
	 * handler or by onDestroy.
	 */
	private Runnable setadmingrouptimeOut = new Runnable() {

		@Override
		public void run() {
			dismissProgressDialog();
			Toast.makeText(PushSettingActivity.this,
					getString(R.string.request_fail_retrys), Toast.LENGTH_SHORT)
					.show();
		}
	};
}
