/*
 * Loads one conversation's stored messages on a background task, shows them in a checkable list
 * with the message given by the "checkid" extra already checked, and lets the user either forward
 * the checked messages or delete them. onCreate must call initresource before initdata, because
 * the query task fills the adapter and list view that initresource creates and reads pid,
 * ischannel and querycount from the intent. Tapping a row in onItemClick and the load in
 * onPostExecute both keep the selection lists in step: deleteitems, deleteitemsC, mergeMsgId and
 * deleteMsgIds. On delete, the selection goes back to the caller through setResult, and a delete
 * request is sent over PushSDK.
 */
package cn.com.quarelor.ldbook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.BaseChatAdapter;
import cn.com.quarelor.ldbook.adapter.ChooseMoreAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.web.Method.ChatType;
import cn.com.quarelor.ldbook.web.Method.StrList;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.word.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.widget.WaterMarkWidget;
import cn.com.quarelor.word.R;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ChooseMoreActivity extends BaseActivity implements ConfigureTitleBar,AdapterView.OnItemClickListener, OnClickListener
{
	private ListView listView;
	private String title;
	private String pid;
	private Boolean ischannel;
	/**
	 * Read from the "querycount" extra; -1 when it is absent. It is passed unchanged to both
	 * queries and to the adapter.
	 */
	private long querycount = -1;// 加载聊天记录的条数
	/**
	 * Local id of the message that starts out checked; it is cast to int before the adapter turns
	 * it into a list position.
	 */
	private long checkid = 0;
	private BaseChatAdapter adapter;
	private ImageButton moretoforward, moredelete;
	private RelativeLayout moredelete_panel;
	private Dialog mLoadDialog;
	private HashMap<Boolean, Object> data = new HashMap<Boolean, Object>();
	/**
	 * Set from adapter.getTopTime() once loading ends, and returned to the caller with the delete
	 * result.
	 */
	private long toptime = 0;
	/**
	 * Checked messages as list rows. Forwarding and deleting both use this list, so the same
	 * selection drives both actions.
	 */
	private ArrayList<SimpleMsgItem> deleteitems = new ArrayList<SimpleMsgItem>();
	/**
	 * Server ids of the checked messages. The contains checks before each add keep every id in it
	 * only once.
	 */
	private ArrayList<String> mergeMsgId = new ArrayList<String>();
	private PopupWindow popupWindow;
	private View popupWindowView;

	private int mChatType;
	private ChatType eChatType;
	/**
	 * Server ids sent in the delete request. Checked rows that have no stored MessagePojo add
	 * nothing here.
	 */
	private StrList deleteMsgIds = new StrList();
	private boolean mLastMsg = false;
	/**
	 * Server id of the last row in the loaded list, used to work out mLastMsg when deleting.
	 */
	private String mLastMsgID = null;
	
	protected static final int VIEW_HEADER = 0;
	protected static final int VIEW_ROW = 1;
	protected static final int VIEW_RECORD = 2;
	protected static final int VIEW_IMAGE = 3;
	protected static final int VIEW_MAP = 4;
	protected static final int VIEW_VIDEO = 5;
	protected static final int VIEW_FILE = 6;
	protected static final int VIEW_TIP = 7;
	/**
	 * Local ids of the checked rows. After every toggle the whole list is assigned to
	 * adapter.deleteitems.
	 */
	List<Long>deleteitemsC = new ArrayList<Long>();
	// 控制标题栏
	@Override
	public BarItem getLeft()
	{
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		item.listener = new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onBackClick();
			}
		};
		return item;
	}

	private void onBackClick()
	{
		finish();
	}

	@Override
	public String getBarTitle()
	{
		// A pid equal to the user's own id means the conversation is with the user's own computer.
		// Otherwise the "moretitle" extra is used, falling back to the unknown string. The result
		// is kept in title so that merged forwarding can pass it on.
		if (pid.equals(MyApp.getInstance().getAccount().getUserid()))
			title = getResources().getString(cn.com.quarelor.spbook.R.string.mycomputer);
		else
			title = getIntent().getStringExtra("moretitle") == null ? getResources().getString(cn.com.quarelor.spbook.R.string.unknown) : getIntent().getStringExtra("moretitle");
		return title;
	}

	@Override
	public BarItem getRight()
	{
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(cn.com.quarelor.spbook.R.layout.choosemore);

		initresource();
		initdata();
		setlistener();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// The adapter is released before super.onDestroy runs.
		adapter.onDestory();
		super.onDestroy();
	}

	public void initresource()
	{
		ischannel = getIntent().getBooleanExtra("ischannel", false);
		mChatType = getIntent().getIntExtra("chattype", -1);
		pid = getIntent().getStringExtra("pid");
		querycount = getIntent().getIntExtra("querycount", -1);
		checkid = getIntent().getLongExtra("checkid", 0);

		mLastMsg = false;
		mLastMsgID = null;
		// Chat type codes 0, 1 and 2 map to user, group and meeting chat. Any other value,
		// including the -1 default, leaves eChatType null, and that null is passed to
		// DeleteUserMsg.
		if(mChatType == 0)
		{
			eChatType = ChatType.User_Chat;
		}
		else if(mChatType==1)
		{
			eChatType = ChatType.Group_Chat;
		}
		else if(mChatType == 2)
		{
			eChatType = ChatType.Meet_Chat;
		}
		else
		{
			eChatType = null;
		}
		
		WaterMarkWidget markWidget = (WaterMarkWidget) findViewById(cn.com.quarelor.spbook.R.id.mark);
		// The watermark shows the username only when the mark type is 1; otherwise it keeps its
		// layout visibility.
		if (MyApp.getInstance().getMarkType() == 1)
		{
			markWidget.setVisibility(View.VISIBLE);
			markWidget.setMark(MyApp.getInstance().getAccount().getUsername());
		}
		listView = (ListView) findViewById(android.R.id.list);
		moretoforward = (ImageButton) findViewById(cn.com.quarelor.spbook.R.id.moreforward);
		moredelete = (ImageButton) findViewById(cn.com.quarelor.spbook.R.id.moredelete);

		moretoforward.setClickable(true);
		moredelete.setClickable(true);
		moredelete_panel = (RelativeLayout) findViewById(cn.com.quarelor.spbook.R.id.moredelete_panel);
		// Deleting is hidden for the user's own-computer conversation.
		if (pid.equals(MyApp.getInstance().getAccount().getUserid()))
		{

			moredelete_panel.setVisibility(View.GONE);
		}
		else
		{
			moredelete_panel.setVisibility(View.VISIBLE);
		}
		moretoforward.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// A new popup is inflated on every tap, and popupWindow points to the latest one.
				// onClick dismisses that one.
				LayoutInflater inflater = LayoutInflater.from(ChooseMoreActivity.this);
				// 引入窗口配置文件
				popupWindowView = inflater.inflate(cn.com.quarelor.spbook.R.layout.pick_window, null);
				// 创建PopupWindow对象
				popupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
				// 需要设置一下此参数，点击外边可消失
				popupWindow.setBackgroundDrawable(new BitmapDrawable());

				// 设置窗口动画特效
				popupWindow.setAnimationStyle(cn.com.quarelor.spbook.R.style.popupAnimation);
				Button button1 = (Button) popupWindowView.findViewById(com.dalong.recordlib.R.id.button1);
				button1.setText(cn.com.quarelor.spbook.R.string.ztzf);
				Button button2 = (Button) popupWindowView.findViewById(com.dalong.recordlib.R.id.button2);
				button2.setText(cn.com.quarelor.spbook.R.string.hbzf);
				// 隐藏合并转发按钮
				button2.setEnabled(false);
				button2.setVisibility(View.GONE);
				Button button3 = (Button) popupWindowView.findViewById(com.dalong.recordlib.R.id.button3);
				button3.setText(cn.com.quarelor.spbook.R.string.cancel);

				button1.setOnClickListener(ChooseMoreActivity.this);
				button2.setOnClickListener(ChooseMoreActivity.this);
				button3.setOnClickListener(ChooseMoreActivity.this);

				// The popup fills the whole window and is centred on screen.
				popupWindow.showAtLocation((View) popupWindowView.findViewById(com.dalong.recordlib.R.id.button1), Gravity.CENTER, 0, 0);
			}
		});
		moredelete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Deleting needs at least one checked row; with none, a toast asks the user to
				// select some.
				if (deleteitems != null && deleteitems.size() > 0)
					showDeleteDialog(ChooseMoreActivity.this, getResources().getString(cn.com.quarelor.spbook.R.string.del_confirm));
				else
					Toast.makeText(ChooseMoreActivity.this, getResources().getString(cn.com.quarelor.spbook.R.string.sel_del), Toast.LENGTH_SHORT).show();
			}
		});
		// The adapter starts empty and is filled when the query task finishes.
		adapter = new ChooseMoreAdapter(this, new ArrayList<MessagePojo>(), pid, checkid, ischannel,querycount);
		listView.setOnItemClickListener(this);
	}

	public void showDeleteDialog(Context context, String msg)
	{
		new TwDialogBuilder(this).setTitle(cn.com.quarelor.spbook.R.string.attention).setMessage(getResources().getString(cn.com.quarelor.spbook.R.string.del_confirm)).setPositiveButton(cn.com.quarelor.oa.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// The result code 1 with deleteitems and toptime lets the caller remove the rows
				// locally.
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("deleteitems", deleteitems);
				data.putExtra("toptime", toptime);
				data.putExtras(bundle);
				setResult(1, data);

				// finish only schedules the activity to close, so the request below is still sent.
				finish();

				// The request is sent only when there are both checked rows and server ids. For
				// example, if the only checked row has no MessagePojo, nothing is sent to the
				// server.
				if(deleteitems != null && deleteMsgIds!=null && deleteitems.size()>0 && deleteMsgIds.size()>0)
				{
					// True only when the last loaded message is among those deleted. A null
					// mLastMsgID always gives false.
					mLastMsg = !(mLastMsgID==null || !deleteMsgIds.contains(mLastMsgID));
					
					// A failure to build or send the request is only logged; the result has
					// already been set.
					try
					{
						byte[] d = SendRequest.DeleteUserMsg(MyApp.getInstance().getAccount().getUserid(), pid, deleteMsgIds, eChatType, mLastMsg);
						PushSDK.getInstance().sendData(ChooseMoreActivity.this, d);
					} catch (Exception e)
					{
						e.printStackTrace();
						Logger.e(e.getMessage());
					}
				}
			}
		}).setNegativeButton(cn.com.quarelor.spbook.R.string.soft_update_cancel, null).create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View itemLayout, int position, long id)
	{
		// Only rows whose holder has a checkview and whose item is a SimpleMsgItem can be toggled;
		// other rows are ignored.
		ChooseMoreAdapter.MsgHolder holder = (ChooseMoreAdapter.MsgHolder) itemLayout.getTag();
		SimpleMsgItem sendMsg = null;
		ItemRow itemrow = (ItemRow) listView.getItemAtPosition(position);
		if(itemrow instanceof  SimpleMsgItem)
			sendMsg = (SimpleMsgItem) itemrow;
		if (holder != null && holder.checkview != null && sendMsg != null)
		{
			holder.checkview.toggle();
			// The stored record is looked up by local id to get its server id; it may be null.
			MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();

			// The static check map is keyed by list position, so the adapter can draw the checkbox
			// state.
			ChooseMoreAdapter.isCheckMap.put(position, holder.checkview.isChecked());
			// The state read here is the one just after the toggle, so checked means the row was
			// just selected.
			if (holder.checkview.isChecked()){
				deleteitems.add(sendMsg);	
				
				deleteitemsC.add(Long.valueOf(sendMsg.getId()));
				adapter.deleteitems=deleteitemsC;
				if(mPojo!=null && !mergeMsgId.contains(mPojo.getServerId()))
					mergeMsgId.add(mPojo.getServerId());
				
				if(mPojo!=null && !deleteMsgIds.contains(mPojo.getServerId()))
					deleteMsgIds.add(mPojo.getServerId());
				
				
			} else
			{
				// The removal runs only if the row was in the selection, so unchecking a row that
				// was never added changes nothing.
				if (deleteitems != null && deleteitems.size() > 0 && deleteitems.contains(sendMsg))
				{
					deleteitemsC.remove(Long.valueOf(sendMsg.getId()));
					adapter.deleteitems=deleteitemsC;
					deleteitems.remove(sendMsg);
					if (mPojo != null && mergeMsgId.contains(mPojo.getServerId()))
						mergeMsgId.remove(mPojo.getServerId());
					
					if (mPojo != null && deleteMsgIds.contains(mPojo.getServerId()))
						deleteMsgIds.remove(mPojo.getServerId());
				}
			}
		}
			
	}

	public void initdata()
	{
		// A loading dialog blocks the screen until onPostExecute dismisses it.
		mLoadDialog = new TwDialogBuilder(this).setRotate().setTitle(cn.com.quarelor.spbook.R.string.attention).setMessage(getResources().getString(cn.com.quarelor.spbook.R.string.loading_data)).create();
		mLoadDialog.show();
		ExpandAsyncTask<Object, Void, List<MessagePojo>> queryTask = new ExpandAsyncTask<Object, Void, List<MessagePojo>>()
		{
			@Override
			protected List<MessagePojo> doInBackground(Object... params)
			{
				// Channels and chats use different queries. The chat query also takes the user's
				// own id; both get 0, -1 and querycount as given.
				List<MessagePojo> list =ischannel?QueryTools.queryChannelMsg3(pid, 0, -1,querycount):QueryTools.queryChatMsg2(String.valueOf(MyApp.getInstance().getAccount().getUserid()), pid, 0, -1,querycount);
				return list;
			}

			@Override
			protected void onPostExecute(List<MessagePojo> result)
			{
				// Runs on the UI thread, so the adapter and list view can be changed here.
				mLoadDialog.dismiss();
				adapter.clear();
				adapter.addLoadContents(result);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Scrolls to the preselected message and marks it checked in the adapter's map.
				listView.setSelection(adapter.getSelectPosition((int) checkid));
				adapter.configCheckMap(adapter.getSelectPosition((int) checkid), true);
				// Adds the preselected row to the selection so that it agrees with the check
				// shown.
				SimpleMsgItem sendMsg = (SimpleMsgItem) listView.getItemAtPosition(adapter.getSelectPosition((int) checkid));
				if (sendMsg != null){
					deleteitems.add(sendMsg);
					MessagePojo mPojo = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
					if(mPojo!=null) {
                        mergeMsgId.add(mPojo.getServerId());
                        deleteMsgIds.add(mPojo.getServerId());
                    }
				}
				toptime = adapter.getTopTime();
				
				// The last row of the list is treated as the newest message. Its server id is kept
				// so that a delete can report whether it was removed.
				ItemRow itemrow = adapter.getCount() > 0 ? adapter.getItem(adapter.getCount()-1) : null;
				sendMsg = itemrow instanceof SimpleMsgItem ? (SimpleMsgItem) itemrow : null;
				MessagePojo mLsatPojo = sendMsg == null ? null : new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
				if(mLsatPojo!=null) {
                    mLastMsgID = mLsatPojo.getServerId();
                }
			}

		};
		queryTask.executeExpand();
	}

	public void setlistener()
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Cancel only closes the popup.
		case com.dalong.recordlib.R.id.button3:
			popupWindow.dismiss();
			break;
		case com.dalong.recordlib.R.id.button1:// 逐条转发
			// Forwarding one by one needs at least one checked row. The activity then hands the
			// selection to ForwardActivity, sets result code 0 and closes.
			if (deleteitems != null && deleteitems.size() > 0){
				Intent intent = new Intent(this, ForwardActivity.class);
				intent.putExtra("model", "forward");
				intent.putExtra("multiforward", true);
				intent.putExtra("checked", false);
				intent.putExtra("messages", deleteitems);
				startActivity(intent);
				setResult(0, intent);
				popupWindow.dismiss();
				finish();
			}
			else
				Toast.makeText(this, getResources().getString(cn.com.quarelor.spbook.R.string.forward_cannot_empty), Toast.LENGTH_SHORT).show();
			break;

		case com.dalong.recordlib.R.id.button2:// 合并转发
			// Merged forwarding needs at least three checked rows. For example, with two checked
			// the popup closes and a toast shows the minimum.
			if (deleteitems !=null && deleteitems.size()>=3){
				Intent intent2 = new Intent(this, ForwardActivity.class);
				intent2.putExtra("model", "forward");
				intent2.putExtra("mergeforward", true);
				intent2.putExtra("checked", false);
				intent2.putExtra("messages", deleteitems);
				intent2.putExtra("messagesid", mergeMsgId);
				intent2.putExtra("messagessender",MyApp.getInstance().getAccount().getUserid());
				intent2.putExtra("messagestalker", pid);
				intent2.putExtra("messagechattype", mChatType);
				intent2.putExtra("messagetitle", title);
				startActivity(intent2);
				setResult(0, null);
				finish();
			}else{
				popupWindow.dismiss();
				Toast.makeText(this, getResources().getString(cn.com.quarelor.spbook.R.string.forward_min_nums), Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}

}
