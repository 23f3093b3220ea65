/*
 * Keeps notification summaries in the notify table. insert adds a row from raw strings, and getAll
 * loads every row through ActiveAndroid. updateLastnotifyId overwrites the latest-message fields
 * of existing rows, found by cid, uid and userid together. It only matches those three columns and
 * never changes them.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * 消息通知
 */

@Table(name = "notify")
public class NotifyPojo extends Model{
	
	/**
	 * Column names differ from field names, so the raw SQL in insert and updateLastnotifyId must
	 * use names such as cid and imageurl, not the Java fields.
	 */
	@Column(name = "cid")
	private String channelId;
	@Column(name = "cname")
	private String channelName;
	@Column(name = "uid")
	private String createId;
	@Column(name = "title")
	private String title;
	@Column(name = "content")
	private String content;
	@Column(name = "imageurl")
	private String szImgUrl;
	@Column(name = "msgtime")
	private String szMsgTime;
	@Column(name = "userid")
	private String userID;
	@Column(name = "name")
	private String name;
	@Column(name = "noticeid")
	private String noticeId;
	
	
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	public String getChannelName() {
		return channelName;
	}
	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	public String getCreateId() {
		return createId;
	}
	public void setCreateId(String createId) {
		this.createId = createId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public String getSzImgUrl() {
		return szImgUrl;
	}
	public void setSzImgUrl(String szImgUrl) {
		this.szImgUrl = szImgUrl;
	}

	public String getSzMsgTime() {
		return szMsgTime;
	}
	public void setSzMsgTime(String szMsgTime) {
		this.szMsgTime = szMsgTime;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getNoticeId() {
		return noticeId;
	}
	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}
	
	
	/**
	 * Writes a new row without checking for an existing one. Two calls with the same cid, uid and
	 * userid leave two rows, and a later updateLastnotifyId changes both. Values are put by column
	 * name, so the parameter order need not follow any column order.
	 */
	public static void insert(String content,String cid,String uid,String name,String noticeid,String imageurl,String msgtime,String title,String userid){
		SQLiteDatabase db = Cache.openDatabase();
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("cid", cid);
		values.put("uid", uid);
		values.put("name", name);
		values.put("noticeid", noticeid);
		values.put("imageurl",imageurl);
		values.put("msgtime", msgtime);
		values.put("title", title);
		values.put("userid", userid);
		db.insert("notify", null, values);
		values.clear();
	}
	
	/**
	 * Returns every stored row with no filter or ORDER BY, so the list comes back in whatever
	 * order SQLite yields.
	 */
	public static List<NotifyPojo> getAll() {
		return new Select().from(NotifyPojo.class).execute();
	}
	
	/**
	 * Changes title, content, imageurl, msgtime, name and noticeid on every row whose cid, uid and
	 * userid all match. If none match, nothing is written and no row is added.
	 */
	public static void updateLastnotifyId(String cid, String uid, String userid, String title,String content, String szImgUrl,String szMsgTime,String name,String noticeid){
		SQLiteDatabase db = Cache.openReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("content", content);
		values.put("imageurl", szImgUrl);
		values.put("msgtime", szMsgTime);
		values.put("name", name);
		values.put("noticeid", noticeid);
		db.update("notify", values, "cid = ? and uid=? and userid=?", new String[]{cid,uid,userid});
	}
	
}
