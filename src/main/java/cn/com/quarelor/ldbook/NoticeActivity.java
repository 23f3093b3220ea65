/*
 * Lists the current user's group-send notice records from the local database, newest first, and
 * reloads the list whenever either of two refresh broadcasts arrives. The receiver is registered
 * in onCreate and unregistered in onDestroy. Title bar items come from getLeft, getBarTitle and
 * getRight, and the right item starts ChoosePostActivity in "createGroup" mode. A tap opens
 * PublicNoticeActivity for that row. A confirmed long press removes the row from the adapter and
 * deletes its database record.
 */
package cn.com.quarelor.ldbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.NoticeListAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.word.R;

import com.activeandroid.query.Select;

import java.util.List;

/**
 *  群发消息列表
 */
public class NoticeActivity extends BaseActivity implements ConfigureTitleBar,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Both actions trigger the same reload; any other action is ignored.
	 */
	private BroadcastReceiver refershReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if ("zwtx_action_refersh_noticelist"
					.equals(action)) {
				dataInit();
			} else if ("im_notice_msg"
					.equals(action)) {
				dataInit();
			}
		}
	};

	@Override
	public BarItem getLeft() {
		BarItem barItem = new BarItem();
		// The left item sets only an icon and no listener.
		barItem.drawable = R.drawable.back;
		return barItem;
	}

	@Override
	public String getBarTitle() {
		return getString(cn.com.quarelor.spbook.R.string.group_send_list);
	}

	@Override
	public BarItem getRight() {
		BarItem bar = new BarItem();
		bar.drawable = cn.com.quarelor.spbook.R.drawable.ic_add_local_contact70x70;
		// Starts the same group-creation screen, with the same extras, as the empty-list prompt in
		// dataInit.
		bar.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(NoticeActivity.this,
						ChoosePostActivity.class);
				i.putExtra("checked", true);
				i.putExtra("model", "createGroup");
				startActivity(i);
			}
		};
		return bar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.com.quarelor.spbook.R.layout.notice_list);
		IntentFilter refershFilter = new IntentFilter();
		refershFilter.addAction("im_notice_msg");
		refershFilter
				.addAction("zwtx_action_refersh_noticelist");
		// Registered before the first load so later refresh broadcasts reach this screen;
		// onDestroy undoes it.
		registerReceiver(refershReceiver, refershFilter);
		adapter = new NoticeListAdapter(this);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		// Called only after the adapter is attached, because dataInit writes into the adapter.
		dataInit();
	}

	private NoticeListAdapter adapter;

	private ListView listView;

	/**
	 * Rows for the current user are loaded, newest first, and replace the adapter's rows. Because
	 * every refresh broadcast calls this, the empty-list prompt is shown again on each refresh
	 * while there are no rows.
	 */
	private void dataInit() {
		// Selects rows whose pid equals the logged-in account's user id, sorted by create_time
		// descending.
		List<NoticeList> noticeLists = new Select().from(NoticeList.class)
				.where("pid=?", MyApp.getInstance().getAccount().getUserid())
				.orderBy("create_time desc").execute();
		adapter.addAll(noticeLists);
		adapter.notifyDataSetChanged();
		// A null result is treated the same as an empty one.
		if (noticeLists == null || noticeLists.isEmpty()) {
			new TwDialogBuilder(this).setTitle(com.dalong.recordlib.R.string.word_reminder)
					.setMessage(cn.com.quarelor.spbook.R.string.to_send_groupmsg)
					.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(NoticeActivity.this,
									ChoosePostActivity.class);
							i.putExtra("checked", true);
							i.putExtra("model", "createGroup");
							startActivity(i);
						}
					}).setNegativeButton(cn.com.quarelor.spbook.R.string.cancel, null).create().show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so each screen instance removes its own
		// receiver.
		unregisterReceiver(refershReceiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The whole row is passed as "tid" and its mId as "nid".
		NoticeList noticeReply = ((NoticeList) parent
				.getItemAtPosition(position));
		Intent intent = new Intent(NoticeActivity.this,
				PublicNoticeActivity.class);
		intent.putExtra("tid", noticeReply);
		intent.putExtra("nid", noticeReply.mId);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			final int position, long id) {
		new TwDialogBuilder(this)
				.setTitle(cn.com.quarelor.spbook.R.string.attention)
				.setMessage(getString(cn.com.quarelor.spbook.R.string.remove_now_talk))
				.setNegativeButton(cn.com.quarelor.spbook.R.string.cancel, null)
				.setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 移除出列表，并删除数据库中对应的记录
						NoticeList noticeReply = ((NoticeList) parent
								.getItemAtPosition(position));
						// The row leaves the adapter first, then its record is looked up again by
						// database Id and deleted only if it still exists.
						adapter.remove(noticeReply);
						adapter.notifyDataSetChanged();
						NoticeList ChatConversation = new Select().from(NoticeList.class)
								.where("Id=?", noticeReply.getId()).executeSingle();
						// 实际删除操作 
						if (ChatConversation != null) {
							ChatConversation.delete();
						}
					}
				}).create().show();
		return true;
	}

}
