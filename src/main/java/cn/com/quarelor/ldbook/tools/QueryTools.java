/*
 * Reads and writes chat data in the local SQLite database that Cache opens, and turns rows into
 * MessagePojo or TalkerRow objects for the caller. Every query is scoped to the logged-in account,
 * through its cid for messages and its userid as pid for conversations and channel rows. Message
 * readers either page backwards from the newest rows or fetch from a known Id onward, and always
 * return rows oldest first. personUpdateBatch replaces the whole person table from a server JSON
 * array, and queryConversations builds the conversation list from IMCache's name, icon and person
 * maps.
 */
package cn.com.quarelor.ldbook.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.spbook.R;

import com.activeandroid.Cache;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 针对主表查询的一些逻辑
 */
public final class QueryTools {

	/**
	 * 查询聊天记录，Id小于0时从offset起分页查询8条，否则按Id查询
	 */
	public static List<MessagePojo> queryChatMsg(String tid, String pid, int offset, long Id) {
		List<MessagePojo> list = new ArrayList<MessagePojo>();
		// The account cid limits results to rows of the current company, so a message stored under
		// another cid never appears here.
		String cid = MyApp.getInstance().getAccount().getCid();
		SQLiteDatabase db = Cache.openReadableDatabase();
		Cursor cursor;
		// A negative Id selects paging mode; any Id of zero or more selects a lookup by that exact
		// Id, with no limit.
		if(Id < 0){
			// The inner query takes a window of the newest rows and the outer query flips it to
			// ascending time: offset 0 yields the newest 8 messages oldest first, and offset 8
			// yields the 8 before those.
			String sql = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? ORDER BY create_time desc LIMIT ?,?) t ORDER BY t.create_time";
			cursor = db.rawQuery(sql, new String[] { cid, tid, pid, String.valueOf(offset), String.valueOf(8) });
		}else{
			String sql = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? and Id = ? ORDER BY create_time desc) t ORDER BY t.create_time";
			cursor = db.rawQuery(sql, new String[] { cid, tid, pid, String.valueOf(Id) });
		}

		// Each row becomes one MessagePojo, so the list has the same size and order as the cursor.
		while (cursor.moveToNext()) {
			MessagePojo msgInfo = new MessagePojo();
			msgInfo.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
			msgInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
			msgInfo.setSender(cursor.getString(cursor.getColumnIndex("sender")));
			msgInfo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
			msgInfo.setTalker(cursor.getString(cursor.getColumnIndex("talker")));
			// The raw create_time is kept as the server time, and Utils.getTrueTime's result on
			// the same value becomes the create time.
			long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
			msgInfo.setCreateTime(cn.com.quarelor.ldbook.util.Utils.getTrueTime(createTime));
			msgInfo.setServerTime(createTime);
			msgInfo.setIssend(cursor.getInt(cursor.getColumnIndex("issend")));
			msgInfo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
			msgInfo.setSendBody(cursor.getString(cursor.getColumnIndex("send_body")));
			msgInfo.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
			// Any nonzero stored value counts as true, not just 1; uploadflag below follows the
			// same rule.
			int success = cursor.getInt(cursor.getColumnIndex("success"));
			if (success == 0) {
				msgInfo.setSuccess(false);
			} else {
				msgInfo.setSuccess(true);
			}
			int uploadflag = cursor.getInt(cursor.getColumnIndex("uploadflag"));
			if (uploadflag == 0) {
				msgInfo.setUploadflag(false);
			} else {
				msgInfo.setUploadflag(true);
			}
			msgInfo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));

			list.add(msgInfo);
		}

		cursor.close();
		return list;
	}

	/**
	 * 查询聊天记录，Id小于0时分页查询messagescount条，否则查询Id及之后的记录
	 */
	public static List<MessagePojo> queryChatMsg2(String tid, String pid, int offset, long Id, long messagescount) {
		List<MessagePojo> list = new ArrayList<MessagePojo>();
		String cid = MyApp.getInstance().getAccount().getCid();

		SQLiteDatabase db = Cache.openReadableDatabase();
		Cursor cursor;
		// In paging mode the page size comes from the caller instead of the fixed 8 used by
		// queryChatMsg.
		if(Id < 0){
			String sql = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? ORDER BY create_time desc LIMIT ?,?) t ORDER BY t.create_time";
			// For a count below 8 the offset moves back one row: offset 8 with count 5 runs LIMIT
			// 7,5, while count 10 runs LIMIT 8,10.
			if(messagescount < 8){
				cursor = db.rawQuery(sql, new String[] { cid, tid, pid, String.valueOf(offset-1), String.valueOf(messagescount) });
			}else{
				cursor = db.rawQuery(sql, new String[] { cid, tid, pid, String.valueOf(offset), String.valueOf(messagescount) });
			}
		}else{
			// Id>= returns the given message and every later Id in the same chat, with no upper
			// bound on the row count.
			String sql = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? and Id>=? ORDER BY create_time desc) t ORDER BY t.create_time";
			cursor = db.rawQuery(sql, new String[] { cid, tid, pid, String.valueOf(Id) });
		}

		while (cursor.moveToNext()) {
			MessagePojo msgInfo = new MessagePojo();
			msgInfo.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
			msgInfo.setContent(cursor.getString(cursor.getColumnIndex("content")));
			msgInfo.setSender(cursor.getString(cursor.getColumnIndex("sender")));
			msgInfo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
			msgInfo.setTalker(cursor.getString(cursor.getColumnIndex("talker")));
			long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
			msgInfo.setCreateTime(cn.com.quarelor.ldbook.util.Utils.getTrueTime(createTime));
			msgInfo.setServerTime(createTime);
			msgInfo.setIssend(cursor.getInt(cursor.getColumnIndex("issend")));
			msgInfo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
			msgInfo.setSendBody(cursor.getString(cursor.getColumnIndex("send_body")));
			msgInfo.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
			int success = cursor.getInt(cursor.getColumnIndex("success"));
			if (success == 0) {
				msgInfo.setSuccess(false);
			} else {
				msgInfo.setSuccess(true);
			}
			int uploadflag = cursor.getInt(cursor.getColumnIndex("uploadflag"));
			if (uploadflag == 0) {
				msgInfo.setUploadflag(false);
			} else {
				msgInfo.setUploadflag(true);
			}
			msgInfo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));

			list.add(msgInfo);
		}

		cursor.close();
		return list;
	}

	/**
	 * 更新会话的置顶时间
	 */
	public static void updateTopTimeConversation(String top_time, String tid) {
		// Changes only the conversation row that matches both tid and the current userid as pid;
		// if none matches, nothing changes.
		SQLiteDatabase db = Cache.openReadableDatabase();
		String sql = "UPDATE conversation SET top_time = ? WHERE tid = ? and pid = ?";
		db.execSQL(sql, new String[] { top_time, tid, String.valueOf(MyApp.getInstance().getAccount().getUserid()) });
	}

	/**
	 * 根据tid查询会话更新时间
	 * 
	 * @param tid
	 * @return 未找到时返回1
	 */
	public static long queryByTidConversation(String tid) {
		SQLiteDatabase db = Cache.openReadableDatabase();
		String sql = "select update_time from conversation where tid=? and pid = ?";
		Cursor query = db.rawQuery(sql, new String[] { tid, String.valueOf(MyApp.getInstance().getAccount().getUserid()) });
		// Only the first matching row is read, and the cursor is closed on both return paths.
		if (query.moveToNext()) {
			long update_time = query.getLong(query.getColumnIndex("update_time"));
			query.close();
			return update_time;
		}
		query.close();
		// A missing conversation gives 1 rather than 0, so callers can tell it apart from a stored
		// zero only if real update times are never 1.
		return 1L;
	}

	/**
	 * 更新person表
	 */
	public static void personUpdateBatch(JSONArray persons) {
		// An empty array returns at once, leaving both the table and the person cache as they
		// were.
		int size = persons.length();
		if (size == 0)
			return;

		// The person cache is cleared before the database write starts, so it stays empty even if
		// the write below fails and is rolled back.
		IMCache.getInstance().clearPersons();

		try {
			SQLiteDatabase db = Cache.openDatabase();
			// The delete and all inserts commit together; if any step throws,
			// setTransactionSuccessful is skipped and endTransaction rolls everything back,
			// keeping the old rows.
			db.beginTransaction();
			try {
			db.delete( "person", null, null );

			// One ContentValues is reused and cleared after each insert, so optional keys such as
			// specialg or uname from one person never leak into the next row.
			ContentValues cv = new ContentValues();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = persons.getJSONObject(i);
				// getString throws for a missing key, so one entry without uid, urealname, cid,
				// csid or icon aborts and rolls back the whole batch.
				cv.put("pid", jsonObject.getString("uid"));
				cv.put("nick_name", jsonObject.getString("urealname"));
				cv.put("cid", jsonObject.getString("cid"));
				cv.put("csid", jsonObject.getString("csid"));
				cv.put("icon", jsonObject.getString("icon"));

				if( jsonObject.has("g") )
					cv.put("specialg", jsonObject.getString("g"));

				if( jsonObject.has("uname") ){
					cv.put("uname", jsonObject.getString("uname"));
				}
				// Entries without their own vid take the vid of the logged-in account.
				if( jsonObject.has("vid") ){
					cv.put("vid", jsonObject.getString("vid"));
				}else{
					cv.put("vid", MyApp.getInstance().getAccount().getVid());
				}

				db.insert("person", null, cv);
				cv.clear();
			}

			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	/**
	 * 查询频道聊天记录，Id小于0时分页查询unreadmessage条，否则查询Id及之后的记录
	 */
	public static List<MessagePojo> queryChannelMsg2(String tid, int offset, long Id, int unreadmessage) {
		// Unlike the chat queries, rows are filtered by talker and mid rather than by sender, and
		// each one carries the sender's nick_name and icon.
		List<MessagePojo> messagePojos = new ArrayList<>();
		String cid = MyApp.getInstance().getAccount().getCid();
		// The user id as a string fills the mid=? placeholder, so only messages with mid 0 or mid
		// equal to this user are read.
		String pid = String.valueOf(MyApp.getInstance().getAccount().getUserid());

		String sql = "";
		Cursor cursor;

		SQLiteDatabase sdb = Cache.openReadableDatabase();
		if(Id < 0){
			// The cid checks sit in the LEFT JOIN's ON clause, so they only decide whether person
			// columns get filled; they do not drop any message row.
			sql = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ?  WHERE talker = ? and (m.mid=0 or m.mid=?) ORDER BY create_time desc LIMIT ?,?) b ORDER BY b.create_time";
			// Arguments follow placeholder order: cid for p.cid, cid for m.cid, then tid, pid,
			// offset and the page size.
			cursor = sdb.rawQuery(sql, new String[] { cid, cid, tid, pid, String.valueOf(offset), String.valueOf(unreadmessage) });
		}else{
			sql = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ? WHERE m.talker = ? and m.Id >=? and (m.mid=0 or m.mid=?) ORDER BY m.create_time desc) b ORDER BY b.create_time";
			// Here Id comes before pid because m.Id >=? precedes the mid=? placeholder in this
			// SQL.
			cursor = sdb.rawQuery(sql, new String[] { cid, cid, tid, String.valueOf(Id), pid });
		}
		while (cursor.moveToNext()) {

			MessagePojo messagePojo = new MessagePojo();
			messagePojo.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
			messagePojo.setContent(cursor.getString(cursor.getColumnIndex("content")));
			// Rows with null or empty content are skipped, so the list can hold fewer than
			// unreadmessage entries.
			if (TextUtils.isEmpty(messagePojo.getContent())) {
				continue;
			}

			messagePojo.setSender(cursor.getString(cursor.getColumnIndex("sender")));
			messagePojo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));

			messagePojo.setTalker(cursor.getString(cursor.getColumnIndex("talker")));

			long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
			messagePojo.setCreateTime(cn.com.quarelor.ldbook.util.Utils.getTrueTime(createTime));
			messagePojo.setServerTime(createTime);
			messagePojo.setIssend(cursor.getInt(cursor.getColumnIndex("issend")));
			messagePojo.setIcon(cursor.getString(cursor.getColumnIndex("icon")));

			//判断是否存在相应消息的人员名称$^$senderName$^$content
			if (messagePojo.getContent().startsWith("$^$")) {
				// The regex matches the literal "$^$", so "$^$nick$^$hi" splits into "", "nick"
				// and "hi", giving name "nick" and content "hi".
				String[] tmp = messagePojo.getContent().split("\\u0024\\u005E\\u0024");
				// If the split gives other than three parts, the content stays unchanged and no
				// name is set.
				if (tmp.length == 3) {
					messagePojo.setName(tmp[1]);
					messagePojo.setContent(tmp[2]);
				}
			} else {
				// nick_name comes from the join and is null when no person row matched the sender.
				messagePojo.setName(cursor.getString(cursor.getColumnIndex("nick_name")));
			}

			messagePojo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
			messagePojo.setSendBody(cursor.getString(cursor.getColumnIndex("send_body")));
			messagePojo.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
			int success = cursor.getInt(cursor.getColumnIndex("success"));
			if (success == 0) {
				messagePojo.setSuccess(false);
			} else {
				messagePojo.setSuccess(true);
			}
			int uploadflag = cursor.getInt(cursor.getColumnIndex("uploadflag"));
			if (uploadflag == 0) {
				messagePojo.setUploadflag(false);
			} else {
				messagePojo.setUploadflag(true);
			}
			// atmessage is copied as the raw integer, unlike success and uploadflag, which become
			// booleans.
			messagePojo.setatmessage(cursor.getInt(cursor.getColumnIndex("atmessage")));
			messagePojo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));
			messagePojo.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));

			messagePojos.add(messagePojo);
		}
		cursor.close();
		return messagePojos;
	}

	/**
	 * 查询频道聊天记录，Id小于0时分页查询messagecount条，否则查询Id及之后的记录
	 */
	public static List<MessagePojo> queryChannelMsg3(String tid, int offset, long Id, long messagecount) {
		// Same queries as queryChannelMsg2, but the mapping below sets neither server time nor
		// sender name.
		List<MessagePojo> messagePojos = new ArrayList<>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String pid = String.valueOf(MyApp.getInstance().getAccount().getUserid());

		String sql = "";
		Cursor cursor;

		SQLiteDatabase sdb = Cache.openReadableDatabase();
		if(Id < 0){
			sql = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ?  WHERE talker = ? and (m.mid=0 or m.mid=?) ORDER BY create_time desc LIMIT ?,?) b ORDER BY b.create_time";
			cursor = sdb.rawQuery(sql, new String[] { cid, cid, tid, pid, String.valueOf(offset), String.valueOf(messagecount) });
		}else{
			sql = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ? WHERE m.talker = ? and m.Id >=? and (m.mid=0 or m.mid=?) ORDER BY m.create_time desc) b ORDER BY b.create_time";
			cursor = sdb.rawQuery(sql, new String[] { cid, cid, tid, String.valueOf(Id), pid });
		}
		while (cursor.moveToNext()) {

			MessagePojo messagePojo = new MessagePojo();
			messagePojo.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
			messagePojo.setContent(cursor.getString(cursor.getColumnIndex("content")));
			if (TextUtils.isEmpty(messagePojo.getContent())) {
				continue;
			}

			messagePojo.setSender(cursor.getString(cursor.getColumnIndex("sender")));
			messagePojo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));

			messagePojo.setTalker(cursor.getString(cursor.getColumnIndex("talker")));

			long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
			// The raw create_time is only passed through Utils.getTrueTime here; no server time is
			// stored.
			messagePojo.setCreateTime(cn.com.quarelor.ldbook.util.Utils.getTrueTime(createTime));

			messagePojo.setIssend(cursor.getInt(cursor.getColumnIndex("issend")));
			messagePojo.setIcon(cursor.getString(cursor.getColumnIndex("icon")));

			//判断是否存在相应消息的人员名称$^$senderName$^$content
			if (messagePojo.getContent().startsWith("$^$")) {
				String[] tmp = messagePojo.getContent().split("\\u0024\\u005E\\u0024");
				if (tmp.length == 3) {
					messagePojo.setName(tmp[1]);
					messagePojo.setContent(tmp[2]);
				}
			} else {
				messagePojo.setName(cursor.getString(cursor.getColumnIndex("nick_name")));
			}

			messagePojo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
			messagePojo.setSendBody(cursor.getString(cursor.getColumnIndex("send_body")));
			messagePojo.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
			int success = cursor.getInt(cursor.getColumnIndex("success"));
			if (success == 0) {
				messagePojo.setSuccess(false);
			} else {
				messagePojo.setSuccess(true);
			}
			int uploadflag = cursor.getInt(cursor.getColumnIndex("uploadflag"));
			if (uploadflag == 0) {
				messagePojo.setUploadflag(false);
			} else {
				messagePojo.setUploadflag(true);
			}
			messagePojo.setatmessage(cursor.getInt(cursor.getColumnIndex("atmessage")));
			messagePojo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));

			messagePojos.add(messagePojo);
		}
		cursor.close();
		return messagePojos;
	}

	/**
	 * 查询频道聊天记录，Id小于0时分页查询8条，否则查询Id及之后的记录
	 */
	public static List<MessagePojo> queryChannelMsg(String tid, int offset, long Id) {
		// Paging mode uses the fixed page size 8, like queryChatMsg, and Id mode reads from Id
		// onward like the other channel queries.
		List<MessagePojo> messagePojos = new ArrayList<>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String pid = String.valueOf(MyApp.getInstance().getAccount().getUserid());

		String sql = "";
		Cursor cursor;

		SQLiteDatabase sdb = Cache.openReadableDatabase();
		if(Id < 0){
			sql = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ?  WHERE talker = ? and (m.mid=0 or m.mid=?) ORDER BY create_time desc LIMIT ?,?) b ORDER BY b.create_time";
			// With offset 16 this reads the third-newest block of 8 channel messages, in ascending
			// time order.
			cursor = sdb.rawQuery(sql, new String[] { cid, cid, tid, pid, String.valueOf(offset), String.valueOf(8) });
		}else{
			sql = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ? WHERE m.talker = ? and m.Id >=? and (m.mid=0 or m.mid=?) ORDER BY m.create_time desc) b ORDER BY b.create_time";
			cursor = sdb.rawQuery(sql, new String[] { cid, cid, tid, String.valueOf(Id), pid });
		}

		while (cursor.moveToNext()) {
			MessagePojo messagePojo = new MessagePojo();
			messagePojo.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
			messagePojo.setContent(cursor.getString(cursor.getColumnIndex("content")));
			// An empty message is dropped after the query, so a page may hold fewer than 8
			// entries.
			if (TextUtils.isEmpty(messagePojo.getContent())) {
				continue;
			}

			messagePojo.setSender(cursor.getString(cursor.getColumnIndex("sender")));
			messagePojo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));

			messagePojo.setTalker(cursor.getString(cursor.getColumnIndex("talker")));

			long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
			messagePojo.setCreateTime(cn.com.quarelor.ldbook.util.Utils.getTrueTime(createTime));

			messagePojo.setIssend(cursor.getInt(cursor.getColumnIndex("issend")));
			messagePojo.setIcon(cursor.getString(cursor.getColumnIndex("icon")));

			//判断是否存在相应消息的人员名称$^$senderName$^$content
			if (messagePojo.getContent().startsWith("$^$")) {
				String[] tmp = messagePojo.getContent().split("\\u0024\\u005E\\u0024");
				if (tmp.length == 3) {
					messagePojo.setName(tmp[1]);
					messagePojo.setContent(tmp[2]);
				}
			} else {
				messagePojo.setName(cursor.getString(cursor.getColumnIndex("nick_name")));
			}

			messagePojo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
			messagePojo.setSendBody(cursor.getString(cursor.getColumnIndex("send_body")));
			messagePojo.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
			int success = cursor.getInt(cursor.getColumnIndex("success"));
			if (success == 0) {
				messagePojo.setSuccess(false);
			} else {
				messagePojo.setSuccess(true);
			}
			int uploadflag = cursor.getInt(cursor.getColumnIndex("uploadflag"));
			if (uploadflag == 0) {
				messagePojo.setUploadflag(false);
			} else {
				messagePojo.setUploadflag(true);
			}
			messagePojo.setatmessage(cursor.getInt(cursor.getColumnIndex("atmessage")));
			messagePojo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));

			messagePojo.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
			messagePojos.add(messagePojo);
		}
		cursor.close();
		return messagePojos;
	}

	/**
	 * 查询所有会话
	 */
	public static synchronized List<TalkerRow> queryConversations(Map<String, TalkerRow> talkersContainer) {
		// The method is synchronized, so two callers never fill talkersContainer at the same time.
		List<TalkerRow> talkers = new ArrayList<TalkerRow>();

		// All three maps come from IMCache; names and icons are keyed by tid or uname, persons by
		// id.
		Map<String, String> map_icon = IMCache.getInstance().getIconCache();
		Map<String, String> map_name = IMCache.getInstance().getNickNameCache();
		Log.e("YYL", "------> queryConversations() : names size : " + map_name.size());
		Map<String, PersonPojo> map_person = IMCache.getInstance().getPersonsCache();

		List<ConversationPojo> conversations = new Select().from(ConversationPojo.class).execute();
		// An empty person cache returns an empty list even when conversations exist, and
		// talkersContainer is then left untouched.
		if (conversations == null || conversations.size() <= 0 || map_person.isEmpty())
			return talkers;

		for (ConversationPojo conversationPojo : conversations) {

			// The last message text is named item_sender and may hold the "$^$" prefix form split
			// further down.
			String item_sender = conversationPojo.getLastMsg();

			TalkerRow talker = new TalkerRow();
			talker.setPid(conversationPojo.getTid());
			// The cached name is set first, so channel rows and group rows missing from the
			// channel table still get a name.
			talker.setName(map_name.get(conversationPojo.getTid()) );	//初始化时 先加载名称

			//设置会话类型
			talker.setRowType(conversationPojo.getcType());

			/*
			 * 如果为通知，则不显示
			 */
			if (conversationPojo.getcType() != 3) {
				talker.setTime(String.valueOf(conversationPojo.getCreateTime()));
				talker.setIsRead(conversationPojo.getIsRead());
				talker.setIsAtmessage(conversationPojo.getIsatmsg());
				talker.setSpecialSort(conversationPojo.getSpecialSort());
				talker.setTopTime(conversationPojo.getTopTime());
				switch (conversationPojo.getcType()) {
					case 0://单聊
						talker.setType(conversationPojo.getType());

						PersonPojo oneToonePerson = map_person.get(conversationPojo.getTid());
						if( oneToonePerson != null ){
							talker.setUname( oneToonePerson.getUname() );
						}

						// A one-to-one chat whose pid equals its tid is the user's own chat and
						// gets the fixed mycomputer string as its name.
						if (conversationPojo.getPid().equals(conversationPojo.getTid())) {
							talker.setName(MyApp.getContext().getResources().getString(R.string.mycomputer));
						} else {

							// A one-to-one chat with no cached name is skipped entirely, so it is
							// missing from both the list and the container.
							if( TextUtils.isEmpty( map_name.get(conversationPojo.getTid()) ) ){
								continue;
							}else{
								talker.setName(map_name.get(conversationPojo.getTid()));
								// The icon is looked up by the person's uname, not by tid, and
								// stays null when no person was found.
								talker.setIcon(map_icon.get(talker.getUname()));
							}
						}

						talker.setLastMsg(conversationPojo.getLastMsg());
						break;
					case 1: //群聊

						if (item_sender != null) {
							// For "$^$p1$^$hi", tmp[1] is "p1" and is used as a key in the person
							// map, so the preview becomes that person's name plus ":" plus "hi".
							String tmp[] = item_sender.split("\\u0024\\u005E\\u0024");
							if (tmp.length == 3) {
								PersonPojo uknown_person = map_person.get(tmp[1]);
								String name_last = null;
								if ( uknown_person == null ) {
									// A sender missing from the person cache gets the uknown_ii
									// string in place of the name and colon.
									name_last = MyApp.getContext().getResources().getString(R.string.uknown_ii);
								} else {
									name_last = uknown_person.getName() + ":";
								}

								talker.setLastMsg(name_last + tmp[2]);
							} else {
								talker.setLastMsg(item_sender);
							}
						}

						// Groups not in the name cache fall back to one ChannelPojo query per
						// conversation, matching the tid against the channel cid.
						if (!map_name.containsKey(conversationPojo.getTid())) {
							ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=? ", conversationPojo.getTid()).executeSingle();
							if (channelPojo != null) {
								talker.setName(channelPojo.getChannelName());
								talker.setIcon(channelPojo.getIcon());
							}
						} else {
							talker.setIcon(map_icon.get(conversationPojo.getTid()));
							talker.setName(map_name.get(conversationPojo.getTid()));
						}

						break;
					case 2:	//频道
						if (item_sender != null) {
							String[] tmp = item_sender.split("\\u0024\\u005E\\u0024");
							if (tmp.length == 3) {
								PersonPojo uknown_person_channel = map_person.get(tmp[1]);

								String name_channel = null;
								if ( uknown_person_channel == null ) {
									name_channel = MyApp.getContext().getResources().getString(R.string.uknown_ii);
								} else {
									name_channel = uknown_person_channel.getName() + ":";
								}

								talker.setLastMsg(name_channel + tmp[2]);
							} else {
								talker.setLastMsg(item_sender);
							}
						}
						// Channel rows take their name only from the cache, so it may be null, and
						// no icon is set.
						talker.setName(map_name.get(conversationPojo.getTid()));
						break;
					default:
						break;
				}
				// The container is keyed by tid, so an earlier entry with the same tid is
				// replaced.
				talkers.add(talker);
				talkersContainer.put(talker.getPid(), talker);
			}
		}
		return talkers;
	}
}
