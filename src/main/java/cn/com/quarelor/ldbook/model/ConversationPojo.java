/*
 * Models rows of the "conversation" table, one per pid/tid pair, holding the latest message, an
 * unread count, a time and sort flags. Instances save themselves after update, updateCancel or
 * updateTime has chosen a time, while the static helpers work on the table directly.
 * syncRecentMsg3 rebuilds the account's rows from the server list and keeps pinned top_time
 * values. The saveBatch family refreshes or upserts last messages. queryLastChatMsg turns rows
 * into PersonPojo entries for the chat list by joining person rows and channel rows.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table(name = "conversation")
public class ConversationPojo extends Model implements Serializable{

	private static final long serialVersionUID = -426561475944959389L;
	@Column(name = "pid")
	private String pid;
	@Column(name = "tid")
	private String tid;
	/**
	 * Holds a count, not a flag: syncRecentMsg3 stores the server's message count here and
	 * saveBatch resets it to 0.
	 */
	@Column(name = "is_read")
	private int isRead;
	/**
	 * 1 when the server reports a call message in the conversation, otherwise 0.
	 */
	@Column(name = "is_atmsg")
	private int isatmsg;
	@Column(name = "msg_type")
	private int type;
	@Column(name = "msg")
	private String lastMsg;
	@Column(name = "update_time")
	private long createTime;
	/**
	 * syncRecentMsg3 writes 1 for group, 2 for meeting and 3 for system-notify chats and 0
	 * otherwise; queryLastChatMsg treats 1 as a channel.
	 */
	@Column(name = "conversation_type")
	private int cType;
	@Column(name = "cid")
	private String cid;
	/**
	 * Sync writes 0, or -1 when the source and target ids are equal; the account's own self
	 * conversation is created with -2.
	 */
	@Column(name = "special_sort")
	private long specialSort = 0;
	/**
	 * A non-zero value marks a pinned conversation; syncRecentMsg3 keeps these values across its
	 * delete and reinsert.
	 */
	@Column(name = "top_time")
	private long topTime = 0;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsatmsg() {
		return isatmsg;
	}

	public void setIsatmsg(int isatmsg) {
		this.isatmsg = isatmsg;
	}

	

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getType() {
		return type;
	}

	public long getSpecialSort() {
		return specialSort;
	}

	public void setSpecialSort(long specialSort) {
		this.specialSort = specialSort;
	}

	public long getTopTime() {
		return topTime;
	}

	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}


	/**
	 * With isServer, the time comes from QueryTools.queryByTidConversation when that value exceeds
	 * ConversationFragment.COMPARE_LONG, and from the server-adjusted clock otherwise. Without
	 * isServer, createTime is kept. The row is saved in both cases.
	 */
	public void update(boolean isServer, String tid) {
		if(isServer) {
			long curMil = System.currentTimeMillis();
			long cmid = QueryTools.queryByTidConversation(tid);
			if(cmid > ConversationFragment.COMPARE_LONG){
				createTime = cmid;
			}else{
				createTime = Utils.getServerTime(curMil);
			}
		}
		super.save();
	}
	
	/**
	 * Chooses the time the same way as update before saving.
	 */
	public void updateCancel(boolean isServer, String tid){
		if(isServer) {
			long curMil = System.currentTimeMillis();
			long cmid = QueryTools.queryByTidConversation(tid);
			if(cmid > ConversationFragment.COMPARE_LONG){
				createTime = cmid;
			}else{
				createTime = Utils.getServerTime(curMil);
			}

		}
		new Select().from(PersonPojo.class).where("pid=?", getPid()).executeSingle();
		super.save();
		
	}
	
	/**
	 * Unlike update, the caller supplies the server time; without isServer the server-adjusted
	 * current clock is used.
	 */
	public void updateTime(boolean isServer, String tid,long sendServerTime) {
		long curMil = System.currentTimeMillis();
		if(isServer) {
			createTime = sendServerTime;
		}else{
			createTime = Utils.getServerTime(curMil);
		}
		super.save();
	}

	public int getcType() {
		return cType;
	}

	public void setcType(int cType) {
		this.cType = cType;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * Upserts one conversation: it updates the pid/tid row and inserts only when no row matched.
	 * For example, the first message to a new target gives updateCount 0 and then one insert.
	 * is_read goes back to 0 and cid comes from the account.
	 */
	public static void saveBatch(String pid, String tid, int msgType, String lastMsg, int conversationType) {
		SQLiteDatabase db = Cache.openDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("tid", tid);
		values.put("is_read", 0); // 0没读消息
		values.put("is_atmsg", 0);
		values.put("msg_type", msgType);
		values.put("msg", lastMsg);
		values.put("update_time", Utils.getServerTime(System.currentTimeMillis()));
		values.put("conversation_type", conversationType);
		values.put("cid", MyApp.getInstance().getAccount().getCid());
		int updateCount = db.update("conversation", values, "pid=? and tid=?", new String[]{pid,tid});
		if(updateCount < 1){
			db.insert("conversation", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Sets the last message on the account's conversation_type 0 rows whose tid appears in
	 * intList; ids without a row are skipped and no rows are created.
	 */
	public static void saveBatch(Method.StrList intList, String lastMsg) {
		List<ConversationPojo> list = new Select().from(ConversationPojo.class).where("pid=? and conversation_type = 0",MyApp.getInstance().getAccount().getUserid()).execute();
		Map<String,ConversationPojo> map = new HashMap<String,ConversationPojo>();
		for (ConversationPojo pojo : list) {
			// If two rows share a tid, the later one in the query result replaces the earlier one
			// in the map, and only it is updated.
			map.put(pojo.getTid(), pojo);
		}
		for (int i= 0 ;i<intList.size();i++) {
			String pid = intList.get(i);
			if(map.containsKey(pid)){
				ConversationPojo pojo = map.get(pid);
 				pojo.setLastMsg(lastMsg);
 				pojo.save();
			}
		}
		map.clear();
	}

	/**
	 * Same as saveBatch, but matches rows of every conversation type.
	 */
	public static void saveScrap(Method.StrList intList, String lastMsg) {
		List<ConversationPojo> list = new Select().from(ConversationPojo.class).where("pid=?",MyApp.getInstance().getAccount().getUserid()).execute();
		Map<String,ConversationPojo> map = new HashMap<String,ConversationPojo>();
		for (ConversationPojo pojo : list) {
			map.put(pojo.getTid(), pojo);
		}
		for (int i= 0 ;i<intList.size();i++) {
			String pid = intList.get(i);
			if(map.containsKey(pid)){
				ConversationPojo pojo = map.get(pid);
 				pojo.setLastMsg(lastMsg);
 				pojo.save();
			}
		}
		map.clear();
		
	}
	/**
	 * Same as saveBatch, but also stamps createTime with lastTime, which is the update_time that
	 * queryLastChatMsg orders by.
	 */
	public static void saveBatch2(Method.StrList intList, String lastMsg,long lastTime) {
		List<ConversationPojo> list = new Select().from(ConversationPojo.class).where("pid=? and conversation_type = 0",MyApp.getInstance().getAccount().getUserid()).execute();
		Map<String,ConversationPojo> map = new HashMap<String,ConversationPojo>();
		for (ConversationPojo pojo : list) {
			map.put(pojo.getTid(), pojo);
		}
		for (int i= 0 ;i<intList.size();i++) {
			String pid = intList.get(i);
			if(map.containsKey(pid)){
				ConversationPojo pojo = map.get(pid);
				pojo.setLastMsg(lastMsg);
				pojo.setCreateTime(lastTime);
				pojo.save();
			}
		}
		map.clear();
	}
	
	//同步消息
	public static boolean syncRecentMsg3(Method.UserRecentChatInfoList3 vUserRecentChatInfoList) {
		// Always returns true; nothing here catches exceptions, so failures reach the caller.
		PersonModel account = MyApp.getInstance().getAccount();
		int size = vUserRecentChatInfoList.size();
		Map<String,ConversationPojo> tops = null;
		// 此处保留top_time数据
		List<ConversationPojo> list = new Select().from(ConversationPojo.class).where("top_time !=  ?", 0).execute();
		if (list != null && list.size() != 0) {
			tops = new HashMap<String,ConversationPojo>();
			for (ConversationPojo conversationPojo : list) {
				tops.put(conversationPojo.getTid(), conversationPojo);
			}
		}

		// Clears the account's rows by cid. When the server list is empty nothing after this runs,
		// so pinned rows are not restored and no self conversation is created.
		new Delete().from(ConversationPojo.class).where("cid = ?",account.getCid()).execute();
		
		if (size != 0) {
			SQLiteDatabase db = Cache.openDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			for (int i = 0; i < size; i++) {
				Method.UserRecentChatInfo3 info = vUserRecentChatInfoList.get(i);
				//此处保留top_time数据
				if (tops != null && tops.containsKey(info.szDstUserID)) {
					values.put("top_time", tops.get(info.szDstUserID).getTopTime());
					tops.remove(info.szDstUserID);
				}else {
					values.put("top_time", 0);
				}
				values.put("special_sort", 0);
				// A chat whose source and target ids match sorts with -1.
				if (info.szSrcUserID.equals(info.szDstUserID)) {
					values.put("special_sort", -1);
				}
				values.put("is_read", info.iMsgCount);
				values.put("cid", account.getCid());
				values.put("msg", info.szChatMsg);
				if(info.bHasCallMsg){
					values.put("is_atmsg", 1);
				}else{
					values.put("is_atmsg", 0);
				}
				// Maps the chat type to conversation_type: Group 1, Meet 2, SystemNotify 3,
				// anything else 0.
				int type = 0;
				if(info.eChatType == Method.ChatType.Group_Chat){
					type = 1;
				}else if(info.eChatType == Method.ChatType.Meet_Chat){
					type = 2;
				} else if(info.eChatType == Method.ChatType.SystemNotify_Chat){
					type = 3;
				}
				values.put("pid", info.szSrcUserID);
				values.put("tid", info.szDstUserID);
				values.put("conversation_type", type);
				// The server's chat time is stored as is, without the server-time adjustment used
				// in other methods.
				values.put("update_time", info.ulChatTime);
				db.insert("conversation", null, values);
				values.clear();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		// 把不存在的添加item也存起来
			if (tops != null && !tops.isEmpty()) {
				// These rows were removed by the delete above. Each is copied into a new row
				// before save, so it is written back with its old top_time.
				for (ConversationPojo conversationPojo : tops.values()) {
					ConversationPojo copy = new ConversationPojo();
					copy.pid = conversationPojo.pid;
					copy.tid = conversationPojo.tid;
					copy.isRead = conversationPojo.isRead;
					copy.isatmsg = conversationPojo.isatmsg;
					copy.type = conversationPojo.type;
					copy.lastMsg = conversationPojo.lastMsg;
					copy.createTime = conversationPojo.createTime;
					copy.cType = conversationPojo.cType;
					copy.cid = conversationPojo.cid;
					copy.specialSort = conversationPojo.specialSort;
					copy.topTime = conversationPojo.topTime;
					copy.save();
				}
			}
			// Makes sure the self conversation (pid and tid both the user id) exists, with
			// special_sort -2 and no message; an existing one is left untouched.
			ConversationPojo conversationPojo = (ConversationPojo) new Select().from(ConversationPojo.class).where(" tid = ? and pid = ?", account.getUserid(),account.getUserid()).executeSingle();
			if(conversationPojo == null){
				conversationPojo = new ConversationPojo();
				conversationPojo.setCid(account.getCid());
				conversationPojo.setSpecialSort(-2);
				conversationPojo.setPid(account.getUserid());
				conversationPojo.setTid(account.getUserid());
				conversationPojo.setcType(0);
				conversationPojo.setIsRead(0);
				conversationPojo.save();
			}
		}
		return true;	
	}
	
	/**
	 * Builds display entries for myId's conversations as PersonPojo objects, newest first by
	 * update_time.
	 */
	public static List<PersonPojo> queryLastChatMsg(String myId){
	        String sql = "SELECT p.nick_name,t.tid,p.sipname,p.icon,t.update_time,t.msg,t.msg_type,t.is_read,t.conversation_type,p.uname FROM conversation t LEFT JOIN person p ON t.tid=p.pid and p.cid = ? WHERE t.pid=?"
				+ "GROUP BY t.tid order by t.update_time desc";
		
		// Channels owned by myId, keyed by channel id, supply the names and icons for group rows.
		List<ChannelPojo> channels = new Select().from(ChannelPojo.class).where("mid=?", myId).execute();
		Map<String,ChannelPojo> cMap = new HashMap<String, ChannelPojo>();
		for (ChannelPojo cpojo : channels) {
			cMap.put(cpojo.getChannelId(), cpojo);
		}
		SQLiteDatabase database = Cache.openReadableDatabase();
		String cid = MyApp.getInstance().getAccount().getCid();
		// Person columns are joined only when the contact belongs to the current account's cid;
		// otherwise the LEFT JOIN returns them as null.
		Cursor cursor = database.rawQuery(sql, new String[]{cid,myId});
		List<PersonPojo> messages = new ArrayList<PersonPojo>();
		PersonPojo pojo = null;
		while (cursor.moveToNext()) {
			pojo = new PersonPojo();
			pojo.setPid(cursor.getString(cursor.getColumnIndex("tid")));
			int cType = cursor.getInt(cursor.getColumnIndex("conversation_type"));
			// Group rows take their name and icon from the channel map and are flagged as
			// channels; every other type reads the joined person columns.
			if(cType == 1){
				if(cMap.containsKey(pojo.getPid())){
					pojo.setName(cMap.get(pojo.getPid()).getChannelName());
					pojo.setIcon(cMap.get(pojo.getPid()).getIcon());
					pojo.setChannel(true);
				}
			}else{
				pojo.setName(cursor.getString(cursor.getColumnIndex("nick_name")));
				pojo.setSipname(cursor.getString(cursor.getColumnIndex("sipname")));
				pojo.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
			}
			// Entries without a name are dropped, for example a group missing from the channel
			// table or a contact with no person row.
			if(TextUtils.isEmpty(pojo.getName())){
				continue;
			}
			pojo.setPid(cursor.getString(cursor.getColumnIndex("tid")));
			pojo.setUname(cursor.getString(cursor.getColumnIndex("uname")));
			messages.add(pojo);
		}
		cursor.close();
		return messages;
	}

	/**
	 * Sets is_read on every row with this msg_type, across all conversations and accounts.
	 */
	public static void updateIsReadContent(int type, int isRead){
		SQLiteDatabase sqLiteDatabase = Cache.openReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_read", isRead);
		
		sqLiteDatabase.update("conversation", values, "msg_type=?",
				new String[]{String.valueOf(type)});
	}
}
