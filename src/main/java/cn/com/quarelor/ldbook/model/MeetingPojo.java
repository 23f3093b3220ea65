/*
 * ActiveAndroid table of meetings, one row per meeting and signed-in user, holding the title,
 * creator, start time, a running status and comma-joined member id lists. groupUpdateBatch
 * replaces the current user's rows with a fresh list. It empties the online meeting cache and
 * deletes the user's rows. It then inserts each meeting with raw SQLite inside a single
 * transaction, putting running meetings back into the cache. The column names written there by
 * hand must match the @Column names on the fields.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.Method;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

import java.io.Serializable;

@Table(name = "meeting")
public class MeetingPojo extends Model implements Serializable {

	private static final long serialVersionUID = 6187842689701244871L;

	/**
	 * These accessors read and write the meetingId field declared further down; only the method
	 * names differ.
	 */
	public String getMeetId() {
		return meetingId;
	}

	public void setMeetId(String meetId) {
		this.meetingId = meetId;
	}

	/**
	 * 会议名称
	 */
	@Column(name = "mName")
	private String meetingName;
	public String getMeetingName() {
		return meetingName;
	}

	public void setMeetingName(String meetingName) {
		this.meetingName = meetingName;
	}

	/**
	 * 会议id
	 */
	@Column(name = "meetingId")
	private String meetingId;

	/**
	 * 创建者id
	 */
	@Column(name = "createrId")
	private String createrId;

	/**
	 * 会议开始时间
	 */
	@Column(name = "startTime")
	private long startTime;

	/**
	 * 会议状态
	 */
	@Column(name = "status")
	private int status;

	/**
	 * 会议删除标记
	 */
	@Column(name = "del")
	private String delFlag;

	/**
	 * 所属用户id
	 */
	@Column(name = "mId")
	private String mId;

	/**
	 * 与会人id
	 */
	@Column(name = "employee_id")
	private String employeeIDs;

	/**
	 * 与会人id
	 */
	@Column(name = "contact_id")
	private String contactsIDs;

	/**
	 * 本地会议人员
	 */
	@Column(name = "local_id")
	private String localIDs;

	/**
	 * 会议备注
	 */
	@Column(name = "comment")
	private String comment;

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getCreaterId() {
		return createrId;
	}

	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getEmployeeIDs() {
		return employeeIDs;
	}

	public void setEmployeeIDs(String employeeIDs) {
		this.employeeIDs = employeeIDs;
	}

	public String getContactsIDs() {
		return contactsIDs;
	}

	public void setContactsIDs(String contactsIDs) {
		this.contactsIDs = contactsIDs;
	}

	public String getLocalIDs() {
		return localIDs;
	}

	public void setLocalIDs(String localIDs) {
		this.localIDs = localIDs;
	}

	public static void groupUpdateBatch(
			Method.MeetingInfoList vMeetingInfoList) {
		SQLiteDatabase db = null;
		try {
			// The cache is cleared first, so afterwards it holds only the meetings this list marks
			// as running. An empty list leaves it empty.
			OnlineCache.getInstance().clearMeeting();
			PersonModel currentUser = MyApp.getInstance().getAccount();
			int size = vMeetingInfoList.size();
			// 按当前用户删除表数据
			new Delete().from(MeetingPojo.class)
					.where("mId=?", currentUser.getUserid()).execute();
			// An empty list leaves the user's rows deleted and opens no transaction, so db stays
			// null and the finally block does nothing.
			if (size > 0) {
				db = Cache.openDatabase();
				db.beginTransaction();
				// One ContentValues is reused for every row and cleared after each insert, so no
				// value from one meeting carries into the next.
				ContentValues values = new ContentValues();
				for (int i = 0; i < size; i++) {
					Method.MeetingInfo MeetingInfo = vMeetingInfoList
							.get(i);
					values.put("meetingId", MeetingInfo.szMeetingID);
					values.put("mName", MeetingInfo.szMeetingTitle);
					values.put("createrId", MeetingInfo.szCreaterID);
					values.put("startTime", MeetingInfo.ulStartTime);
					values.put("mId", currentUser.getUserid());
					Method.StrList StrList = MeetingInfo.szMemberList;
					// Ids starting with '#' go to contact_id and all others to employee_id, each
					// followed by a comma. For members A1, #C2, B3 this gives employee_id "A1,B3,"
					// and contact_id "#C2,". A null or empty member list stores empty strings in
					// both.
					String member_id = "";
					String contact_id = "";
					if (StrList != null && StrList.size() > 0) {
						int len = StrList.size();
						for (int j = 0; j < len; j++) {
							String meetingId = StrList.get(j);
							if(meetingId.startsWith("#")){
								contact_id = contact_id + meetingId + ",";
							}else{
								member_id = member_id + meetingId + ",";
							}
						}
					}
					values.put("employee_id", member_id);
					values.put("contact_id", contact_id);
					// Only Meeting_Doing counts as running: it stores status 1 and adds the id to
					// the cache. Every other state stores 0 and removes the id from the cache.
					if(Method.MeetingState.Meeting_Doing == MeetingInfo.eState){
						values.put("status", 1);
						OnlineCache.getInstance().putMeeting(MeetingInfo.szMeetingID);
					}else{
						values.put("status", 0);
						OnlineCache.getInstance().removeMeeting(MeetingInfo.szMeetingID);
					}
					db.insert("meeting", null, values);
					values.clear();
				}
				// Without this call, endTransaction below rolls back every insert, which is what
				// happens when any row throws.
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			// Errors are printed and logged, not rethrown. The delete ran before the transaction
			// began, so a rollback does not undo it.
			e.printStackTrace();
			Logger.e(e.getMessage());
		} finally {
			// inTransaction covers the case where opening the database or beginning the
			// transaction failed, so endTransaction only runs on a transaction that was begun.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
