/*
 * Lists the network meetings whose mid is the logged-in user, in two sections: those the user
 * created and those created by others, each under a header row. Loading needs the stored login
 * flags, runs the database queries on a background task, and arms a 15-second timer that offers
 * retry or exit if the list is not shown in time. A "refersh_meeting" broadcast or the retry
 * button reloads the list. Tapping a meeting posts it on the EventBus as a talker row, and the
 * title bar's right button opens MeetingDetailActivity in create mode.
 */
package cn.com.quarelor.ldbook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.MeetingListAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.oa.R;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NetMeetingListActivity extends BaseActivity implements AdapterView.OnItemClickListener,ConfigureTitleBar {

	private ListView listView;
	private MeetingListAdapter adapter;
	private List<MeetingPojo> list1=new ArrayList<MeetingPojo>();
	private List<MeetingPojo> list2=new ArrayList<MeetingPojo>();
	private List<MeetingPojo> meetingList=new ArrayList<MeetingPojo>();
	private SharedPreferences loginshare;
	
	/**
	 * Registered in onCreate before any early return, so the unregister in onDestroy always has a
	 * matching registration.
	 */
	private BroadcastReceiver refershReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			loadMeetingList();			
		}
	};
	
	/**
	 * Posted 15000 ms ahead by each load and removed when results are shown or on back, otherwise
	 * it shows the retry dialog.
	 */
	private Runnable timeOut=new Runnable() {
		
		@Override
		public void run() {
			showloadfaileddialog();				
		}
	};
	
	private Handler mHandler1;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refershReceiver);
	}

	private void showHasnoNetwork() {
		new TwDialogBuilder(this)
		.setTitle(cn.com.quarelor.spbook.R.string.notice)
		.setMessage(getString(cn.com.quarelor.spbook.R.string.nonet))
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.create().show();
	}
	
	private void showloadfaileddialog() {
		new TwDialogBuilder(this)
		.setTitle(cn.com.quarelor.spbook.R.string.notice)
		.setMessage(getString(cn.com.quarelor.spbook.R.string.request_fail_retry))
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry goes through the same login check and arms a fresh timeout.
				loadMeetingList();
			}
		})
		.setNegativeButton(cn.com.quarelor.spbook.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels the timeout, sets result code 1 and finishes. The event is still passed to
		// super.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backClick();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void backClick() {
		mHandler1.removeCallbacks(timeOut);
		setResult(1);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(cn.com.quarelor.spbook.R.layout.activity_meeting_list);
		IntentFilter filter=new IntentFilter();
		filter.addAction("refersh_meeting");
		registerReceiver(refershReceiver, filter);
		
		// The handler must exist before loadMeetingList or backClick use it. loginshare must also
		// be set before the first load reads it.
		mHandler1=new Handler();
		initView();
		loginshare=getSharedPreferences("LOGIN_PREFERENCE",MODE_PRIVATE);
		if(!NetworkUtil.isNetworkConnected(this)) {
			showHasnoNetwork();
			return;
		}
		loadMeetingList();
		list1=new ArrayList<MeetingPojo>();
		list2=new ArrayList<MeetingPojo>();
	}

	private void initView() {
		listView=(ListView) findViewById(cn.com.quarelor.spbook.R.id.list);
		listView.setOnItemClickListener(this);
	}

	private void loadMeetingList() {
		// Without the isonline flag and a non-empty uid, nothing loads and no timeout is armed, so
		// the list stays empty.
		if(!loginshare.getBoolean("isonline", false)||TextUtils.isEmpty(loginshare.getString("uid", ""))){
			return;
		}
		mHandler1.postDelayed(timeOut,15000);
		ExpandAsyncTask<Object, Void, Void> queryTask=new ExpandAsyncTask<Object, Void, Void>() {
			private final List<MeetingPojo> rows=new ArrayList<MeetingPojo>();
			@Override
			@SuppressLint("DefaultLocale")
			protected Void doInBackground(Object... params) {
				List<MeetingPojo> list1 = new Select().from(MeetingPojo.class).where("mid = ? and createrId = ? ",MyApp.getInstance().getAccount().getUserid(),MyApp.getInstance().getAccount().getUserid()).orderBy("startTime").execute();
				List<MeetingPojo> list2 = new Select().from(MeetingPojo.class).where("mid = ? and createrId != ? ",MyApp.getInstance().getAccount().getUserid(),MyApp.getInstance().getAccount().getUserid()).orderBy("startTime").execute();
				// Each header's id is set to the count of meetings in its section, for example 3
				// when the user created three.
				MeetingPojo meeting1 = new MeetingPojo();
				meeting1.setMeetingName(getString(cn.com.quarelor.spbook.R.string.wcjd));
				meeting1.setId(list1.size());
				MeetingPojo meeting2 = new MeetingPojo();
				meeting2.setMeetingName(getString(cn.com.quarelor.spbook.R.string.wcyd));
				meeting2.setId(list2.size());
				
				// Final order: own-meetings header, own meetings, others header, others' meetings.
				// Positions in this list match adapter positions for onItemClick.
				rows.add(meeting1);
				sort(list1);
				rows.addAll(list1);
				rows.add(meeting2);
				sort(list2);
				rows.addAll(list2);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				mHandler1.removeCallbacks(timeOut);
				// The list is swapped and a new adapter built only on the UI thread, after the
				// background task finishes.
				meetingList = rows;
				adapter = new MeetingListAdapter(NetMeetingListActivity.this,meetingList);
				listView.setAdapter(adapter);
			};
		};
		queryTask.executeExpand();
	}
	
	public void sort(List<MeetingPojo> items) {
    	Comparator<MeetingPojo> personComparator = new Comparator<MeetingPojo>() {
			@Override
			public int compare(MeetingPojo lhs, MeetingPojo rhs) {
				// Higher status first. Equal statuses fall back to start time ascending, so status
				// 2 precedes status 1, and between two status-1 meetings the earlier start comes
				// first.
				int flag= rhs.getStatus() - lhs.getStatus();
				if (flag == 0) {
					flag = Long.valueOf(lhs.getStartTime()).compareTo(rhs.getStartTime());
				}
				return flag;
			}
		};
		Collections.sort(items, personComparator);
    }

	/**
	 * Handles the left title button, which getLeft supplies without a listener.
	 */
	public void onViewClick(View v){
		switch (v.getId()) {
		case cn.com.quarelor.word.R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		MeetingPojo meetingPojo = meetingList.get(position);
		// Rows whose meet id is null, such as the section headers, post nothing.
		if (meetingPojo.getMeetId() == null) {
			return;
		}
		TalkerRow talkerRow = new TalkerRow();
		talkerRow.setPid(meetingPojo.getMeetId());
		talkerRow.setName(meetingPojo.getMeetingName());
		// Row type 2 marks the posted talker row as a meeting. The empty string is the event's
		// second argument.
		talkerRow.setRowType(2);
		EventBus.getDefault().post(new ActionUserEvent(talkerRow, ""));
	}

	@Override
	public BarItem getLeft() {
		BarItem item=new BarItem();
		item.drawable=cn.com.quarelor.word.R.drawable.back;
		return item;
	}

	@Override
	public String getBarTitle() {
		return getString(cn.com.quarelor.spbook.R.string.internet_meet);
	}

	@Override
	public BarItem getRight() {
		BarItem item=new BarItem();
		item.drawable=cn.com.quarelor.spbook.R.drawable.oa_ic_add_local_contact;
		item.listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(NetMeetingListActivity.this, MeetingDetailActivity.class);
				// Opens the detail screen in create mode rather than for an existing meeting.
				intent.putExtra("isCreate", true);
				startActivity(intent);
			}
		};
		return item;
	}
}
