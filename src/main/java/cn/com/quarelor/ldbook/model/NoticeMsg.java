/*
 * Persists the messages of a notice in the notice_msg table through ActiveAndroid and reads them
 * back a page at a time. queryNoticeMsg builds each object from a raw cursor row, copying the
 * columns one by one. updateNoticeSuccessValue rewrites only the success column of one row,
 * located by its Id. The fields without @Column, such as uploadFlag, noticeId, targets and
 * localThumb, live only in memory and come back at their defaults from every query.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.web.Method;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 表示通知消息
 */
@Table(name = "notice_msg")
public class NoticeMsg extends Model implements Serializable{

	// 通知ID
	@Column(name = "nid")
	private long nid;

	// 消息类型
	@Column(name = "msg_type")
	private int msgType;

	// 消息内容
	@Column(name = "content")
	private String content;

	// 文件路径
	@Column(name = "file_path")
	private String filePath;

	// localPath
	@Column(name = "localPath")
	private String localPath;
	
	// 消息发送时间
	@Column(name = "create_time")
	private long createTime;
	
	//消息发送内容体
	@Column(name = "send_body")
	private String sendBody;
	
	//是否发送成功
	@Column(name = "success")
	private boolean success = true;
	
	
	/**
	 * 标记 是否 当前 要上传 文件
	 */
	private boolean uploadFlag;
	/**
	 * These fields have no column, so save() does not store them and queryNoticeMsg never sets
	 * them; on loaded rows they stay null.
	 */
	private Long noticeId;
	private Method.StrList targets;
	private ImageLoaderPro.LocalThumb localThumb;
	
	
	public long getNid() {
		return nid;
	}

	public void setNid(long nid) {
		this.nid = nid;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getSendBody() {
		return sendBody;
	}

	public void setSendBody(String sendBody) {
		this.sendBody = sendBody;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * Loads one page of at most 8 messages for a notice, after skipping the offset newest rows:
	 * offset 8 returns the 9th to 16th newest rows. An unknown nid gives an empty list.
	 */
	public static List<NoticeMsg> queryNoticeMsg(String nid,int offset) {
		SQLiteDatabase db = Cache.openReadableDatabase();
		// The inner query takes the page in newest-first order and the outer one re-sorts those
		// rows oldest first. A page therefore reads top to bottom in time order, while the offset
		// still counts back from the newest message.
		String sql = "SELECT t.* FROM (SELECT * FROM notice_msg WHERE nid=? ORDER BY create_time desc LIMIT ?,?) t ORDER BY t.create_time";
		// The arguments bind in order to nid, the offset and the page size of 8; LIMIT ?,? reads
		// the first number as rows to skip and the second as rows to return.
		Cursor resultCursor = db.rawQuery(sql, new String[] { nid, String.valueOf(offset), String.valueOf(8) });
		List<NoticeMsg> list = new ArrayList<NoticeMsg>();
		NoticeMsg pojo;
		while (resultCursor.moveToNext()) {
			int index = -1;
			pojo = new NoticeMsg();
			pojo.setNid(resultCursor.getLong(resultCursor.getColumnIndex("nid")));
			pojo.setMsgType(resultCursor.getInt(resultCursor.getColumnIndex("msg_type")));
			pojo.setContent(resultCursor.getString(resultCursor.getColumnIndex("content")));
			pojo.setFilePath(resultCursor.getString(resultCursor.getColumnIndex("file_path")));
			index = resultCursor.getColumnIndex("create_time");
			pojo.setCreateTime(resultCursor.getLong(index));
			// Id is the key column that updateNoticeSuccessValue matches on.
			pojo.setId(resultCursor.getLong(resultCursor.getColumnIndex("Id")));
			pojo.setSendBody(resultCursor.getString(resultCursor.getColumnIndex("send_body")));
			pojo.setLocalPath(resultCursor.getString(resultCursor.getColumnIndex("localPath")));
			// success comes back as an integer, and only 0 clears the default true, so any other
			// stored value reads as sent.
			int isSuccess = resultCursor.getInt(resultCursor.getColumnIndex("success"));
			if(isSuccess == 0) {
				pojo.setSuccess(false);
			}
			list.add(pojo);
		}
		resultCursor.close();
		return list;
	}
	
	/**
	 * Sets success on the row whose Id equals id, and an id with no row changes nothing. SQLite
	 * stores the boolean as 1 or 0, which is the form queryNoticeMsg tests against 0.
	 */
	public static void updateNoticeSuccessValue(long id, boolean success) {
		SQLiteDatabase db = Cache.openDatabase();
		ContentValues values = new ContentValues();
		values.put("success", success);
		String where = "Id=" + id;
		db.update("notice_msg", values, where, null);
	}

	public boolean isUploadFlag() {
		return uploadFlag;
	}

	public void setUploadFlag(boolean uploadFlag) {
		this.uploadFlag = uploadFlag;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public Long getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(Long noticeId) {
		this.noticeId = noticeId;
	}

	public Method.StrList getTargets() {
		return targets;
	}

	public void setTargets(Method.StrList targets) {
		this.targets = targets;
	}

	public ImageLoaderPro.LocalThumb getLocalThumb() {
		return localThumb;
	}

	public void setLocalThumb(ImageLoaderPro.LocalThumb localThumb) {
		this.localThumb = localThumb;
	}
}
