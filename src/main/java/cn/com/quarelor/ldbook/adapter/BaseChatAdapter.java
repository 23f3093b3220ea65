/*
 * Backs a chat message list by keeping the raw messages in source and the display rows in
 * dataList, which DateUtil.convertChatRow builds from them as header rows (plain ItemRow) mixed
 * with SimpleMsgItem message rows. getItemViewType maps each message's type code to one of
 * thirteen view types for the concrete subclass. The delete methods remove a message from the
 * ActiveAndroid database, from both lists and, where one is left with no message under it, its
 * header row. Most of them then refresh the conversation's stored last message and broadcast a
 * refresh. toForword builds a long-press popup whose buttons depend on the message type, and it
 * needs setListView to have been called first.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.quarelor.ldbook.ChatEmojiMangeActivity;
import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.VideoPlaybackActivity;
import cn.com.quarelor.ldbook.event.StartMoreActionActivityEvent;
import cn.com.quarelor.ldbook.loader.DestoryListeren;
import cn.com.quarelor.ldbook.loader.ImageLoader;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.EmojiEvent;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method.ChatType;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.spbook.R;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base that also acts as click, long-click and destroy listener; its own onClick,
 * onLongClick and onDestory do nothing, so subclasses override what they use.
 */
public abstract class BaseChatAdapter extends EnhancedAdapter<ItemRow>
		implements OnClickListener, OnLongClickListener, DestoryListeren {

	/**
	 * 对话类型
	 */

	protected int mChatType;

	/**
	 * View type ids returned by getItemViewType; together they cover 0 to 12, which matches the
	 * count of 13 from getViewTypeCount.
	 */
	protected static final int VIEW_HEADER = 0;

	protected static final int VIEW_ROW = 1;

	protected static final int VIEW_RECORD = 2;

	protected static final int VIEW_IMAGE = 3;

	protected static final int VIEW_MAP = 4;

	protected static final int VIEW_VIDEO = 5;

	protected static final int VIEW_FILE = 6;

	protected static final int VIEW_TIP = 7;

	protected static final int VIEW_MERGE = 8;

	protected static final int VIEW_PACKET = 9;

	protected static final int VIEW_PACKET_TIP = 10;

	protected static final int VIEW_FACE = 11;

	protected static final int VIEW_SIGN_LOCATION_TIP = 12;

	/**
	 * Raw messages in display order, kept in step with dataList by every add and delete method so
	 * that getCurrentCount and getTopTime reflect what is shown.
	 */
	protected List<MessagePojo> source;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the adapter;
	 * it is shared with both loaders.
	 */
	protected Handler mHandler;

	protected ImageLoader imageLoader;

	protected RecordLoader recorderLoader;

	protected ArrayList<String> bigUrl = new ArrayList<String>();

	protected String personId;
	private String OtherIcon;
	/**
	 * Public and left empty here; this class neither reads nor fills it.
	 */
	public List<Long> deleteitems = new ArrayList<Long>();

	/**
	 * Chooses channel behaviour: the last-message queries are given 1/true instead of 0/false, and
	 * the more-actions event takes the speaker id instead of the recipient as pid.
	 */
	protected boolean isChannel;
	/**
	 * Needed by toForword to place the popup; it stays null until setListView is called.
	 */
	public ListView mListView;

	public void setListView(ListView listView) {
		this.mListView = listView;
	}

	/**
	 * The rows list is kept by reference as source, so later adds and removes act on the caller's
	 * list as well; dataList is converted from it with no previous header row.
	 */
	public BaseChatAdapter(Context context, List<MessagePojo> rows,
			String personId) {
		super(context);

		source = rows;
		dataList = DateUtil.convertChatRow(rows, null);
		mHandler = new Handler();
		// The adapter passes itself as the loader's destroy listener.
		imageLoader = new ImageLoader(context, "image", mHandler, this);
		recorderLoader = new RecordLoader(mHandler);
		this.personId = personId;
	}
	public List<MessagePojo> getSource() {
		return source;
	}
	public List<ItemRow> getdatalist(){
		return dataList;
	}
	

	/**
	 * 获取指定消息的索引
	 * 
	 * @param mUserChatId
	 * @return
	 */
	public int getSelectPosition(int mUserChatId) {
		// Linear scan for the row whose id equals the given id; when nothing matches it returns
		// dataList.size(), one past the last index, so callers must check before calling getItem
		// with it. For example, with 5 rows and no match it returns 5.
		int selectPos = dataList.size();
		for (int i = 0; i < selectPos; i++) {
			if (mUserChatId == (dataList.get(i).getId())) {
				return i;
			}
		}
		return selectPos;
	}

	public void configCheckMap(int index, Boolean checked) {
	}

	public RecordLoader getRecorderLoader() {
		return recorderLoader;
	}

	/**
	 * Scans from the end for the last row whose runtime class is exactly ItemRow, since
	 * isAssignableFrom is only true for ItemRow itself here and never for subclasses such as
	 * SimpleMsgItem; returns null when there is no such row.
	 */
	private ItemRow getLastTimeRow() {
		ItemRow item = null;
		for (int i = dataList.size() - 1; i >= 0; i--) {
			item = getItem(i);
			if (item.getClass().isAssignableFrom(ItemRow.class)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Prepends a page of messages to both lists; the rows are converted with no previous row, so
	 * their headers are worked out from the new page alone.
	 */
	public void addLoadContents(List<MessagePojo> rows) {
		source.addAll(0, rows);
		List<ItemRow> temp = DateUtil.convertChatRow(rows, null);
		dataList.addAll(0, temp);
	}

	/**
	 * Appends newer messages and hands the current last header row to the conversion, so that it
	 * can take that existing header into account before adding new ones.
	 */
	public void addLastContents(List<MessagePojo> rows) {
		source.addAll(rows);
		ItemRow lastTimeRow = getLastTimeRow();

		List<ItemRow> temp = DateUtil.convertChatRow(rows, lastTimeRow);
		dataList.addAll(temp);
	}

	public abstract void addItem(ItemRow item, MessagePojo pojo);

	public abstract void addItem(ItemRow item, String time, MessagePojo pojo);

	public int getCurrentCount() {
		return source.size();
	}

	public long getTopTime() {
		// Server time of the first message in source, which is the top of the list after
		// addLoadContents prepends; 0 when the list is empty.
		return source.size() > 0 ? Utils.getServerTime(source.get(0).getCreateTime()): 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Only SimpleMsgItem rows are mapped by type code, and any other row is a header. Codes 3
		// and 9 both give VIEW_FILE. An unlisted code such as 0 or 8 falls through to VIEW_ROW.
		ItemRow item = getItem(position);
		if (item instanceof SimpleMsgItem) {
			if (item.getType() == 2) {
				return VIEW_RECORD;
			} else if (item.getType() == 1) {
				return VIEW_IMAGE;
			}else if (item.getType() == 99) { 
				return VIEW_FACE;
			} else if (item.getType() == 4) {
				return VIEW_MAP;
			} else if (item.getType() == 5) {
				return VIEW_VIDEO;
			} else if (item.getType() == 3 || item.getType() == 9) {
				return VIEW_FILE;
			} else if (item.getType() == 7) {
				return VIEW_TIP;
			} else if (item.getType() == 11) {
				return VIEW_MERGE;
			} else if (item.getType() == 10) {
				return VIEW_PACKET;
			} else if (item.getType() == 12) {
				return VIEW_PACKET_TIP;
			} else if(item.getType() == 59) {
				return VIEW_SIGN_LOCATION_TIP; 
			}else {
				return VIEW_ROW;
			}
		}

		return VIEW_HEADER;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay one more than the largest VIEW_ constant (12), or the list view can receive a
		// type it has no slot for.
		return 13;
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 删除item
	 * 
	 * @param sendMsg
	 */
	public void deleteItem2(final SimpleMsgItem sendMsg) {
		// The database row is deleted first; the in-memory lists are then adjusted to match.
		new Delete().from(MessagePojo.class).where("Id=?", sendMsg.getId())
				.execute();
		for (int i = dataList.size() - 1; i >= 0; i--) {
			// After the message at i is removed, index i holds the row that followed it. The
			// header just above (i - 1) is dropped only when it is now last or is followed by
			// another header, meaning no message remains under it. For example, with rows [H, M1,
			// H2, M2], deleting M2 makes i = 3, equal to the new size, so H2 is removed.
			if (sendMsg.getId() == dataList.get(i).getId()) {
				dataList.remove(i);
				// 如果time不被调用，删除时间
				if (i > 0) {
					ItemRow itemRow = dataList.get(i - 1);
					if (!(itemRow instanceof SimpleMsgItem)) {
						if (dataList.size() == i || !(dataList.get(i) instanceof SimpleMsgItem)) {
							dataList.remove(itemRow);
						}
					}
				}
				break;
			}
		}

		// Reads the newest remaining message text for this chat and compares it with what the
		// conversation row stores. Only when the two differ is the conversation updated and the
		// refresh broadcast sent.
		String lastMsgIndb = MessagePojo.queryLastMsg22(sendMsg.getSendTo(),
				isChannel ? 1 : 0);

		ConversationPojo c = (ConversationPojo) new Select()
				.from(ConversationPojo.class)
				.where("pid = ? and tid = ? and cid=?",
						MyApp.getInstance().getAccount().getUserid(),
						sendMsg.getSendTo(),
						MyApp.getInstance().getAccount().getCid())
				.executeSingle();

		if (c != null) {
			String lastMsgInConversation = c.getLastMsg();

			if (lastMsgInConversation != null && c != null
					&& !lastMsgInConversation.equals(lastMsgIndb)) {

				c.setLastMsg(lastMsgIndb);
				c.updateCancel(true, c.getTid());
				mContext.sendBroadcast(new Intent(
						"zwtx_action_refersh_conversation"));
			}
		}
		deleteSource(sendMsg.getId());
		this.notifyDataSetChanged();
	}

	/**
	 * Deletes each selected item through multideleteandsavetolocal, then updates the conversation
	 * once. That update uses the recipient of the last item in the list, so it assumes all items
	 * belong to the same chat. Nothing happens for a null or empty list, not even a notify.
	 */
	public void multideleteandsavetolocalforall(
			ArrayList<SimpleMsgItem> multiselectDeleteItems) {


		if (multiselectDeleteItems != null && multiselectDeleteItems.size() > 0) {
			for (int i = 0; i < multiselectDeleteItems.size(); i++) {
				multideleteandsavetolocal(multiselectDeleteItems.get(i));
			}
			String lastMsgIndb = MessagePojo.queryLastMsg22(
					multiselectDeleteItems
							.get(multiselectDeleteItems.size() - 1)
							.getSendTo(), isChannel ? 1 : 0);

			ConversationPojo c = (ConversationPojo) new Select()
					.from(ConversationPojo.class)
					.where("pid = ? and tid = ? and cid=?",
							MyApp.getInstance().getAccount().getUserid(),
							multiselectDeleteItems
									.get(multiselectDeleteItems.size() - 1)
									.getSendTo(),
							MyApp.getInstance().getAccount().getCid())
					.executeSingle();
			String lastMsgInConversation = c != null ? c.getLastMsg() : null;

			if (lastMsgInConversation != null && c != null
					&& !lastMsgInConversation.equals(lastMsgIndb)) {
				// A non-empty last-message string held by the app takes priority over the one read
				// from the database when the conversation is updated.
				if (MyApp.getInstance().getLastMsgTmpStr() != null
						&& !TextUtils.isEmpty(MyApp.getInstance()
								.getLastMsgTmpStr()))
					c.setLastMsg(MyApp.getInstance().getLastMsgTmpStr());
				else
					c.setLastMsg(lastMsgIndb);
				c.update(true, c.getTid());
				mContext.sendBroadcast(new Intent(
						"zwtx_action_refersh_conversation"));
			}

			notifyDataSetChanged();
		}

	}

	/**
	 * Deletes one message without updating the conversation or notifying; the caller is expected
	 * to do both, as multideleteandsavetolocalforall does.
	 */
	public void multideleteandsavetolocal(final SimpleMsgItem sendMsg) {

		MessagePojo mPojo = new Select().from(MessagePojo.class)
				.where("Id=?", sendMsg.getId()).executeSingle();
		// A message that has a server id is first recorded in the deletemessage table, inside a
		// transaction. Messages without a server id are only deleted locally.
		if (mPojo != null && mPojo.getServerId() != null) {
			try {
				SQLiteDatabase db = Cache.openDatabase();
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("server_id", mPojo.getServerId());
				db.insert("deletemessage", null, cv);
				cv.clear();
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		new Delete().from(MessagePojo.class).where("Id=?", sendMsg.getId())
				.execute();
		// The preceding non-message row, unless another message follows under it, is removed before
		// the message itself. deletedatalist below then finds the message by id, so the shifted
		// index does not matter.
		for (int i = dataList.size() - 1; i >= 0; i--) {
			// Unlike deleteItem2, the message is still in the list at this point, so the row after
			// it is at i + 1; i + 1 >= size means the message is the last row.
			if (sendMsg.getId() == dataList.get(i).getId()) {
				// 如果time不被调用，删除时间
				if (i > 0) {
					ItemRow itemRow = dataList.get(i - 1);
					if (!(itemRow instanceof SimpleMsgItem)) {
						if (i + 1 >= dataList.size() || !(dataList.get(i + 1) instanceof SimpleMsgItem)) {
							dataList.remove(itemRow);
						}
					}
				}

				break;
			}
		}

		// Removes the message row by id, after any header row above it has already been removed.
		deletedatalist(sendMsg.getId());
		deleteSource(sendMsg.getId());
	}

	/**
	 * Same local recording and list clean-up as multideleteandsavetolocal, but it also refreshes
	 * the conversation, broadcasts and notifies, so it suits a single delete.
	 */
	public void deleteandsavetolocal(final SimpleMsgItem sendMsg) {
		MessagePojo mPojo = new Select().from(MessagePojo.class)
				.where("Id=?", sendMsg.getId()).executeSingle();
		if (mPojo != null && mPojo.getServerId() != null) {
			try {
				SQLiteDatabase db = Cache.openDatabase();
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put("server_id", mPojo.getServerId());
				db.insert("deletemessage", null, cv);
				cv.clear();

				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		new Delete().from(MessagePojo.class).where("Id=?", sendMsg.getId())
				.execute();
		for (int i = dataList.size() - 1; i >= 0; i--) {
			if (sendMsg.getId() == dataList.get(i).getId()) {
				// 如果time不被调用，删除时间
				if (i > 0) {
					ItemRow itemRow = dataList.get(i - 1);
					if (!(itemRow instanceof SimpleMsgItem)) {
						if (i + 1 >= dataList.size() || !(dataList.get(i + 1) instanceof SimpleMsgItem)) {
							dataList.remove(itemRow);
						}
					}
				}

				break;
			}
		}
		// After the header clean-up the message is removed again, this time by object through
		// List.remove.
		dataList.remove(sendMsg);

		// Unlike deleteItem2, this lookup also passes the speaker id and the isChannel flag.
		String lastMsgIndb = MessagePojo.queryLastMsg(sendMsg.getSendTo(),
				sendMsg.getSpeckId(), isChannel);

		ConversationPojo c = (ConversationPojo) new Select()
				.from(ConversationPojo.class)
				.where("pid = ? and tid = ? and cid=?",
						MyApp.getInstance().getAccount().getUserid(),
						sendMsg.getSendTo(),
						MyApp.getInstance().getAccount().getCid())
				.executeSingle();

		String lastMsgInConversation = c != null ? c.getLastMsg() : null;

		if (lastMsgInConversation != null && c != null
				&& !lastMsgInConversation.equals(lastMsgIndb)) {
			c.setLastMsg(lastMsgIndb);
			c.update(true, c.getTid());
			mContext.sendBroadcast(new Intent(
					"zwtx_action_refersh_conversation"));
		}

		deleteSource(sendMsg.getId());
		this.notifyDataSetChanged();
	}

	public void deleteSource(long id) {
		// Removes only the first message with the given id and stops; the size captured at the
		// start is safe because the loop breaks straight after the removal.
		for (int i = 0, size = source.size(); i < size; i++) {
			if (id == source.get(i).getId()) {
				source.remove(i);
				break;
			}
		}
	}

	public void deletedatalist(long id) {
		// Removes only the first row whose id matches, so a header row that shares the id would be
		// removed instead of the message.
		for (int i = 0, size = dataList.size(); i < size; i++) {
			if (id == dataList.get(i).getId()) {
				dataList.remove(i);
				break;
			}
		}
	}

	@Override
	public void clear() {
		// Clears both dataList (through the parent) and source, keeping the two lists in step.
		super.clear();
		source.clear();
	}

	/**
	 * 去导航地图
	 * 
	 * @param item
	 */
	public void toNavicateActivity(MapMsgItem item) {
	}

	public abstract void removeItem(ItemRow vid);

	public String getOtherIcon() {
		return OtherIcon;
	}

	public void setOtherIcon(String otherIcon) {
		this.OtherIcon = otherIcon;
	}

	protected void playActivity(VideoMsgItem item) {
		// A video whose URL contains "||" is not opened at all.
		if (item.getVideoUrl().contains("||")) {
			return;
		}
		Intent intent = new Intent(mContext, VideoPlaybackActivity.class);
		intent.putExtra("video_msg", item);
		mContext.startActivity(intent);
	}

	private String groupname;

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	@Override
	public void onDestory() {
	}

	protected void toForword(View v) {
		// The view's tag must hold the row position as an Integer; the cast fails on any other
		// tag.
		final int position = (Integer) v.getTag();
		final SimpleMsgItem sendMsg = (SimpleMsgItem) getItem(position);
		if(sendMsg == null){
			return;
		}

		LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
		View popupWindowView = mLayoutInflater.inflate(R.layout.menu_window,
				null);
		final PopupWindow popupWindow = new PopupWindow(popupWindowView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation);

		// The popup is placed 5dp below the view when the row is the first visible one, which
		// leaves no room above it. Otherwise it is moved up by the view height plus 35dp so that
		// it shows above the row. For example, with a 120px view and 35dp equal to 70px, the y
		// offset is -190.
		int firstPosition = mListView.getFirstVisiblePosition();
		int yPosition =0;
		if (firstPosition == position) {
			yPosition = DisplayUtil.convertDIP2PX(5);
		} else {
			yPosition = -(v.getHeight()) - DisplayUtil.convertDIP2PX(35);
		}

		Button button5 = (Button) popupWindowView.findViewById(R.id.button5);
		// The delete button and its container are hidden, so the listener set on it is never
		// reached through this popup.
		button5.setVisibility(View.GONE);
		LinearLayout l5 = (LinearLayout) popupWindowView.findViewById(R.id.l5);
		l5.setVisibility(View.GONE);
		button5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteandsavetolocal(sendMsg);
				popupWindow.dismiss();
			}
		});

		Button button6 = (Button) popupWindowView.findViewById(R.id.button6);
		button6.setVisibility(View.VISIBLE);
		button6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// For a channel the speaker id is used as pid; otherwise the recipient is used.
				String pid = "";
				if (isChannel) {
					pid = sendMsg.getSpeckId();
				} else {
					pid = sendMsg.getSendTo();
				}

				EventBus.getDefault().post(
						new StartMoreActionActivityEvent(isChannel,
								mChatType, pid, sendMsg.getId(),
								getCurrentCount()));

				popupWindow.dismiss();
			}
		});

		// Voice (2) and file (3, 9) messages get forward, open-with and, for recent own messages,
		// recall. Any type not handled by one of the three branches shows no popup.
		if (sendMsg.getType() == 2
				|| sendMsg.getType() == 3
				|| sendMsg.getType() == 9) {
			Button button1 = (Button) popupWindowView
					.findViewById(R.id.button1);
			button1.setVisibility(View.VISIBLE);
			LinearLayout l1 = (LinearLayout) popupWindowView
					.findViewById(R.id.l1);
			l1.setVisibility(View.VISIBLE);
			button1.setText(R.string.forward_str);
			button1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					popupWindow.dismiss();
					Intent intent = new Intent(mContext,
							ForwardActivity.class);
					intent.putExtra("model", "forward");
					intent.putExtra("checked", false);
					intent.putExtra("msg", sendMsg);
					mContext.startActivity(intent);
				}
			});

			Button button2 = (Button) popupWindowView
					.findViewById(R.id.button2);
			button2.setVisibility(View.VISIBLE);
			LinearLayout l2 = (LinearLayout) popupWindowView
					.findViewById(R.id.l2);
			l2.setVisibility(View.VISIBLE);
			button2.setText(R.string.open_otherapp);
			button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
					// Relies on types 3 and 9 being FileMsgItem, which the cast needs; type 2
					// never reaches this because the button is hidden for it.
					FileMsgItem item = (FileMsgItem) sendMsg;
					File f = new File(item.getLocalFile());
					if (!f.exists()) {
						Toast.makeText(
								mContext,
								mContext.getResources().getString(
										R.string.download_first),
								Toast.LENGTH_SHORT).show();
					} else {
						// 调用系统应用：一个列表的第一个意图作为选择器的基础，其余作为初始意图，每个都带上文件
						List<Intent> targetintents = gettargetintent();
						// Each target intent carries the same file Uri. The first target becomes
						// the base of the chooser and the rest are passed as initial intents, so a
						// single matching app still gives a chooser.
						Uri url = Uri.fromFile(new File(item.getLocalFile()));
						for (Intent target : targetintents) {
							target.putExtra(Intent.EXTRA_STREAM, url);
						}
						Intent chooserintent = targetintents.isEmpty() ? null : Intent
								.createChooser(
										targetintents.remove(0),
										mContext.getResources().getString(
												R.string.sel_useapp));
						if (chooserintent == null) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.app_notfind),
									Toast.LENGTH_SHORT).show();
							return;
						}

						chooserintent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
								targetintents.toArray(
										new Parcelable[] {}));

						try {
							mContext.startActivity(chooserintent);
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.app_notfind),
									Toast.LENGTH_SHORT).show();
						}
					}

				}
			});
			if (sendMsg.getType() == 2) {
				button2.setVisibility(View.GONE);
				l2.setVisibility(View.GONE);
			}

			// Recall is offered only for messages this user sent, and only while
			// DateUtil.getIntervalTime from the send time to now is below 5.
			if (sendMsg.getIsSend()
					&& DateUtil.getIntervalTime(sendMsg.getTime(),
							DateUtil.currentTime()) < 5 * 1) {
				Button button4 = (Button) popupWindowView
						.findViewById(R.id.button4);
				button4.setVisibility(View.VISIBLE);
				LinearLayout l4 = (LinearLayout) popupWindowView
						.findViewById(R.id.l4);
				l4.setVisibility(View.VISIBLE);
				button4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MessagePojo mPojo = new Select()
								.from(MessagePojo.class)
								.where("Id=?", sendMsg.getId())
								.executeSingle();

						ConversationPojo c = (ConversationPojo) new Select()
								.from(ConversationPojo.class)
								.where("pid = ? and tid = ? and cid=?",
										MyApp.getInstance().getAccount()
												.getUserid(),
										sendMsg.getSendTo(),
										MyApp.getInstance().getAccount()
												.getCid()).executeSingle();

						ChatType msgtype = ChatType.User_Chat;
						// A missing conversation or cType 0 means a user chat, 1 a group chat and
						// 2 a meeting chat. Any other value keeps the User_Chat default.
						if (c == null || c.getcType() == 0) {
							msgtype = ChatType.User_Chat;
						} else if (c.getcType() == 1) {
							msgtype = ChatType.Group_Chat;
						} else if (c.getcType() == 2) {
							msgtype = ChatType.Meet_Chat;
						}

						// The recall request is built and pushed only when the message has both a
						// recipient and a server id; the local message is not changed here.
						if (sendMsg.getSendTo() != null
								&& mPojo.getServerId() != null) {
							byte[] msgBody = SendRequest.RevoCationUserMsg(
									MyApp.getInstance().getAccount().getUserid(),
									sendMsg.getSendTo(), mPojo.getServerId(),
									msgtype);
							
							PushSDK.getInstance().sendData(mContext, msgBody);
						}
						popupWindow.dismiss();
					}
				});
			}

			popupWindow.showAsDropDown(v,0, yPosition);

		} else if (sendMsg.getType() == 1
				|| sendMsg.getType() == 4
				|| sendMsg.getType() == 5
				|| sendMsg.getType() == 99) {
			Button button2 = (Button) popupWindowView
					.findViewById(R.id.button2);
			button2.setVisibility(View.VISIBLE);
			LinearLayout l2 = (LinearLayout) popupWindowView
					.findViewById(R.id.l2);
			l2.setVisibility(View.VISIBLE);
			button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();
					Intent intent = new Intent(mContext,
							ForwardActivity.class);
					intent.putExtra("model", "forward");
					intent.putExtra("checked", false);
					intent.putExtra("msg", sendMsg);
					mContext.startActivity(intent);
				}
			});
			if (sendMsg.getType() == 99
					|| sendMsg.getType() == 1) {
				Button button7 = (Button) popupWindowView
						.findViewById(R.id.button7);
				button7.setVisibility(View.VISIBLE);
				LinearLayout l7 = (LinearLayout) popupWindowView
						.findViewById(R.id.l7);
				l7.setVisibility(View.VISIBLE);
				button7.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
						// Only ImageMsgItem rows are handled, so a type-99 row of another class
						// closes the popup and does nothing else.
						if (sendMsg instanceof ImageMsgItem) {
							String fileName;
							final ImageMsgItem imgItem = (ImageMsgItem) sendMsg;
							// With a local file, the favorite is a copy at FileUtil.favIamgePath.
							// It is rejected when a saved favorite has exactly that path, and
							// otherwise saved at once with a thumbnail from createThumbImage.
							if (imgItem.getLocalPath() != null) {
								String imagePath = imgItem.getLocalPath();

								ImageLoaderPro.LocalThumb localThumb = ImageLoaderPro
										.createThumbImage(imagePath);
								fileName = FileUtil.favIamgePath(imagePath);
								List<EmojiFavPojo> emojiDatas = new Select()
										.from(EmojiFavPojo.class)
										.where("userid=?",
												MyApp.getInstance()
														.getAccount()
														.getUserid()).execute();
								for (EmojiFavPojo ef : emojiDatas) {
									if (ef.getPath().equals(fileName)) {
										ToastUtil.showMessage(mContext, "表情已经存在");
										return;
									}
								}

								ChatEmojiMangeActivity.copyFile(imagePath,
										fileName);
								EmojiFavPojo efp = new EmojiFavPojo();
								efp.setUserid(MyApp.getInstance().getAccount()
										.getUserid());
								efp.setKey("fav##fav");
								efp.setMid(MyApp.getInstance().getAccount()
										.getCid());
								efp.setPath(fileName);
								efp.setThumbwidth(localThumb.w);
								efp.setThumbheight(localThumb.h);
								efp.setThumbPath(localThumb.thumbPath);
								// The current time in milliseconds, as text, is used as the
								// favorite's id.
								efp.setOneid(System.currentTimeMillis() + "");
								efp.setIsGif(imgItem.getLocalPath().contains(
										"pl/droidsonroids/gif"));
								efp.save();
								Smilies.updateImojiList();
								EventBus.getDefault().post(
										new EmojiEvent("gridview"));
								return;
							} else {
								// Without a local file, the name is taken from the big-image path
								// after its first "/". For example, "a/b.png" gives "b.png" and
								// "a/b/c.png" gives "b/c.png". Paths with the marker get a fixed
								// suffix appended.
								fileName = imgItem.getBigImg().substring(
										imgItem.getBigImg().indexOf("/") + 1);
								if (imgItem.getBigImg().contains(
										"pl/droidsonroids/gif")) {
									fileName = imgItem.getBigImg().substring(
											imgItem.getBigImg().indexOf("/") + 1)
											+ ".pl.droidsonroids.gif";
								}

								List<EmojiFavPojo> emojiDatas = new Select()
										.from(EmojiFavPojo.class)
										.where("userid=?",
												MyApp.getInstance()
														.getAccount()
														.getUserid()).execute();
								// This duplicate check matches any saved path that contains the
								// name, which is looser than the exact match used for local files.
								for (EmojiFavPojo ef : emojiDatas) {
									if (ef.getPath().contains(fileName)) {
										ToastUtil.showMessage(mContext, "表情已经存在");
										return;
									}
								}

								final File f = new File(FileUtil.getBasePath2(),
										fileName);
								// Canonical paths are compared so that a name with ".." parts that
								// resolves outside the base directory is dropped before any
								// download.
								if (!isWithinDir(new File(FileUtil.getBasePath2(), "."), f)) {
									return;
								}
								ExpandAsyncTask<Object, Void, File> loadTask = new ExpandAsyncTask<Object, Void, File>() {

									@Override
									protected File doInBackground(
											Object... params) {
										// A file already on disk is reused without a new download.
										if (f.exists())
											return f;
										try {
											// The image is fetched from the app's file base URL
											// with the big-image path filled in. It uses 30-second
											// connect and read timeouts and follows redirects.
											URL imageUrl = new URL(
													String.format(
															MyApp.getInstance()
																	.getFileBaseUrl(
																			0)
																	+ "postdata/%s",
															imgItem.getBigImg()));
											HttpURLConnection conn = (HttpURLConnection) imageUrl
													.openConnection();
											conn.setConnectTimeout(30 * 1000);
											conn.setReadTimeout(30 * 1000);
											conn.setInstanceFollowRedirects(true);
											// The nested finally blocks close the output, then the
											// input, then disconnect, even when copying fails.
											try {
												final InputStream is = conn
														.getInputStream();
												try {
													final OutputStream os = new FileOutputStream(
															f);
													try {
														FileUtil.CopyStream(is, os);
													} finally {
														os.close();
													}
												} finally {
													is.close();
												}
											} finally {
												conn.disconnect();
											}

										} catch (Exception e) {
											e.printStackTrace();
											Logger.e(e.getMessage());
											// Any failure deletes the partial file and returns
											// null, which onPostExecute shows as a download-failed
											// toast.
											f.delete();
											return null;
										}
										return f;
									}

									@Override
									protected void onPostExecute(File result) {
										super.onPostExecute(result);
										if (result == null) {
											ToastUtil.showMessage(mContext,
													R.string.download_file_failed);
										} else {
											// Runs after the download and builds the same favorite
											// record as the local-file path, but with the
											// downloaded file's absolute path. Any exception here
											// is swallowed, so no favorite is saved and no message
											// is shown.
											try {
												ImageLoaderPro.LocalThumb localThumb = ImageLoaderPro
														.createThumbImage(f.getAbsolutePath());
												EmojiFavPojo efp = new EmojiFavPojo();
												efp.setUserid(MyApp
														.getInstance()
														.getAccount()
														.getUserid());
												efp.setKey("fav##fav");
												efp.setMid(MyApp.getInstance()
														.getAccount().getCid());

												efp.setPath(f.getAbsolutePath());
												efp.setThumbwidth(localThumb.w);
												efp.setThumbheight(localThumb.h);
												efp.setThumbPath(localThumb.thumbPath);
												efp.setOneid(System
														.currentTimeMillis()
														+ "");
												efp.setIsGif(imgItem.getBigImg()
														.contains(
																"pl/droidsonroids/gif"));
												efp.save();
												Smilies.updateImojiList();
												EventBus.getDefault().post(
														new EmojiEvent(
																"gridview"));
											} catch (Exception e) {
											}
										}
									}
								};
								loadTask.executeExpand();
							}
						}

					}
				});
			}

			if (sendMsg.getIsSend()
					&& DateUtil.getIntervalTime(sendMsg.getTime(),
							DateUtil.currentTime()) < 5 * 1) {
				Button button4 = (Button) popupWindowView
						.findViewById(R.id.button4);
				button4.setVisibility(View.VISIBLE);
				LinearLayout l4 = (LinearLayout) popupWindowView
						.findViewById(R.id.l4);
				l4.setVisibility(View.VISIBLE);
				button4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MessagePojo mPojo = new Select()
								.from(MessagePojo.class)
								.where("Id=?", sendMsg.getId())
								.executeSingle();

						ConversationPojo c = (ConversationPojo) new Select()
								.from(ConversationPojo.class)
								.where("pid = ? and tid = ? and cid=?",
										MyApp.getInstance().getAccount()
												.getUserid(),
										sendMsg.getSendTo(),
										MyApp.getInstance().getAccount()
												.getCid()).executeSingle();

						ChatType msgtype = ChatType.User_Chat;
						// Unlike the first recall handler, this one does not treat a missing
						// conversation as a user chat.
						if (c.getcType() == 0) {
							msgtype = ChatType.User_Chat;
						} else if (c.getcType() == 1) {
							msgtype = ChatType.Group_Chat;
						} else if (c.getcType() == 2) {
							msgtype = ChatType.Meet_Chat;
						}

						if (sendMsg.getSendTo() != null
								&& mPojo.getServerId() != null) {
							byte[] msgBody = SendRequest.RevoCationUserMsg(
									MyApp.getInstance().getAccount().getUserid(),
									sendMsg.getSendTo(), mPojo.getServerId(),
									msgtype);

							PushSDK.getInstance().sendData(mContext, msgBody);
						}
						popupWindow.dismiss();
					}
				});
			}
			popupWindow.showAsDropDown(v,0, yPosition);
		} else if (sendMsg.getType() == 0
				|| sendMsg.getType() == 8) {
			Button button1 = (Button) popupWindowView
					.findViewById(R.id.button1);
			button1.setVisibility(View.VISIBLE);
			LinearLayout l1 = (LinearLayout) popupWindowView
					.findViewById(R.id.l1);
			l1.setVisibility(View.VISIBLE);
			Button button2 = (Button) popupWindowView
					.findViewById(R.id.button2);
			button2.setVisibility(View.VISIBLE);

			LinearLayout l2 = (LinearLayout) popupWindowView
					.findViewById(R.id.l2);
			l2.setVisibility(View.VISIBLE);
			if (sendMsg.getIsSend()
					&& DateUtil.getIntervalTime(sendMsg.getTime(),
							DateUtil.currentTime()) < 5 * 1) {
				Button button4 = (Button) popupWindowView
						.findViewById(R.id.button4);
				button4.setVisibility(View.VISIBLE);
				LinearLayout l4 = (LinearLayout) popupWindowView
						.findViewById(R.id.l4);
				l4.setVisibility(View.VISIBLE);
				button4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MessagePojo mPojo = new Select()
								.from(MessagePojo.class)
								.where("Id=?", sendMsg.getId())
								.executeSingle();

						ConversationPojo c = (ConversationPojo) new Select()
								.from(ConversationPojo.class)
								.where("pid = ? and tid = ? and cid=?",
										MyApp.getInstance().getAccount()
												.getUserid(),
										sendMsg.getSendTo(),
										MyApp.getInstance().getAccount()
												.getCid()).executeSingle();

						ChatType msgtype = ChatType.User_Chat;
						if (c.getcType() == 0) {
							msgtype = ChatType.User_Chat;
						} else if (c.getcType() == 1) {
							msgtype = ChatType.Group_Chat;
						} else if (c.getcType() == 2) {
							msgtype = ChatType.Meet_Chat;
						}

						if (sendMsg.getSendTo() != null
								&& mPojo.getServerId() != null) {
							byte[] msgBody = SendRequest.RevoCationUserMsg(
									MyApp.getInstance().getAccount().getUserid(),
									sendMsg.getSendTo(), mPojo.getServerId(),
									msgtype);
							PushSDK.getInstance().sendData(mContext, msgBody);
						}
						popupWindow.dismiss();
					}
				});
			}

			button1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 复制消息文本
					ClipboardManager clipboard = (ClipboardManager) mContext
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the message text to the clipboard through the older text
					// ClipboardManager.
					clipboard.setText(sendMsg.getMsg());
					popupWindow.dismiss();
				}
			});

			button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					popupWindow.dismiss();

					Intent intent = new Intent(mContext,
							ForwardActivity.class);
					intent.putExtra("model", "forward");
					intent.putExtra("checked", false);
					intent.putExtra("msg", sendMsg);
					mContext.startActivity(intent);
				}
			});
			popupWindow.showAsDropDown(v,0, yPosition);
		}
	}

	/**
	 * True only when the file's canonical path starts with the directory's canonical path plus a
	 * separator. Adding the separator stops "/data/app2/x" from counting as inside "/data/app".
	 * Any IOException while resolving either path counts as outside.
	 */
	private static boolean isWithinDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns one explicit ACTION_SEND intent for each installed activity that accepts any MIME
	 * type by default, and an empty list when there is none.
	 */
	public List<Intent> gettargetintent() {

		/**
		 * 调用系统应用
		 */
		Intent tempIntent = new Intent(Intent.ACTION_SEND);
		tempIntent.setType("*/*");
		List<ResolveInfo> resinfo = mContext.getPackageManager()
				.queryIntentActivities(tempIntent,
						PackageManager.MATCH_DEFAULT_ONLY);
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		if (targetedShareIntents != null && targetedShareIntents.size() > 0)
			targetedShareIntents.clear();
		if (!resinfo.isEmpty()) {
			for (ResolveInfo info : resinfo) {
				Intent targeted = new Intent(Intent.ACTION_SEND);
				targeted.setType("*/*");

				ActivityInfo activityInfo = info.activityInfo;
				// Activities whose package name contains the package prefix of this app's R class
				// are skipped, so the app does not offer itself as a target.
				if (activityInfo != null
						&& (activityInfo.packageName
								.contains("cn.com.quarelor.spbook"))) {
					continue;
				} else {
					// Package and class name pin each intent to a single activity, so the chooser
					// shows exactly the resolved targets.
					targeted.setPackage(activityInfo.packageName);
					targeted.setClassName(activityInfo.packageName,
							activityInfo.name);
					targetedShareIntents.add(targeted);
				}

			}
		}
		return targetedShareIntents;
	}
}
