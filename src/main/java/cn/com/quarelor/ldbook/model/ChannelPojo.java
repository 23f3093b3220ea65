/*
 * Mirrors the logged-in account's group list into the "channel" table. groupUpdateBatch2 replaces
 * all of the account's rows with one row per server group and registers official groups in IMCache
 * along the way. updateGroupName and updateGroupIcon each change a single column of the rows that
 * match a group id. Rows are tied to their owner through mid, so several accounts can share the
 * table.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.Method;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

import java.io.Serializable;

@Table(name = "channel")
public class ChannelPojo extends Model implements Serializable{

	private static final long serialVersionUID = 6187842689701244879L;
	@Column(name = "cname")
	private String channelName;
	@Column(name = "uid")
	private String createId;
	/**
	 * Owner's user id; the batch methods delete and reinsert rows by this column.
	 */
	@Column(name = "mid")
	private String mId;
	@Column(name = "del")
	private String delFlag;

	@Column(name = "icon")
	private String icon;
	/**
	 * Filled from the server's group state value.
	 */
	@Column(name = "closed")
	private int closed;
	
	@Column(name ="cid")
	private String channelId;
	
	/**
	 * Filled from the server's do-not-disturb state; only groupUpdateBatch2 writes it.
	 */
	@Column(name = "disturb")
	private int disturb; 
	public int getdisturb(){
		return disturb;
		}
		public void setdisturb(int disturb){
			this.disturb = disturb;
		}
	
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

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int closed) {
		this.closed = closed;
	}

	public static void groupUpdateBatch2(Method.GroupInfoList2 vGroupInfoList) {
		try {
			int size = vGroupInfoList.size();
			PersonModel account = MyApp.getInstance().getAccount();
			// Deletion runs before the size check, so an empty server list still clears every
			// channel row of this account.
			new Delete().from(ChannelPojo.class).where("mid=?", account.getUserid()).execute();
			if (size > 0) {
				SQLiteDatabase db = Cache.openDatabase();
				// All inserts share one transaction, so they commit together after the loop
				// instead of one write per row.
				db.beginTransaction();
				ContentValues values = new ContentValues();
				for (int i = 0; i < size; i++) {
					Method.GroupInfo2 groupInfo = vGroupInfoList.get(i);
					// A group whose official flag is 1 is registered by id in IMCache before its
					// row is inserted, whether or not that insert succeeds.
					if (groupInfo.iGroupOfficial == 1) {
						IMCache.getInstance().putOfficial(groupInfo.szGroupID);
					}
					// 参数依次是：表名，需要插入数据的列名，一个包含将要存入数据库的字段值的ContentVales对象
					values.put("cname", groupInfo.szGroupName);
					values.put("uid", groupInfo.szCreaterID);
					values.put("mid", account.getUserid());
					// Every reinserted row gets del = 1.
					values.put("del", 1);
					values.put("icon", groupInfo.szGroupHeadPic);
					values.put("closed", groupInfo.iGroupState);
					values.put("cid", groupInfo.szGroupID);
					values.put("disturb", groupInfo.iGroupDisturbState);
					db.insert("channel", null, values);
					// The one ContentValues is reused for each group, so it is cleared after each
					// insert to keep keys from carrying over.
					values.clear();
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}
	
	@Deprecated
	public static void groupUpdateBatch(Method.GroupInfoList vGroupInfoList) {
		try {
			int size = vGroupInfoList.size();
			PersonModel account = MyApp.getInstance().getAccount();
			new Delete().from(ChannelPojo.class).where("mid=?", account.getUserid()).execute();
			if (size > 0) {
				SQLiteDatabase db = Cache.openDatabase();
				db.beginTransaction();
				ContentValues values = new ContentValues();
				for (int i = 0; i < size; i++) {
					Method.GroupInfo groupInfo = vGroupInfoList.get(i);
					if (groupInfo.iGroupOfficial == 1) {
						IMCache.getInstance().putOfficial(groupInfo.szGroupID);
					}
					// 参数依次是：表名，需要插入数据的列名，一个包含将要存入数据库的字段值的ContentVales对象
					values.put("cname", groupInfo.szGroupName);
					values.put("uid", groupInfo.szCreaterID);
					values.put("mid", account.getUserid());
					values.put("del", 1);
					values.put("icon", groupInfo.szGroupHeadPic);
					values.put("closed", groupInfo.iGroupState);
					values.put("cid", groupInfo.szGroupID);
					db.insert("channel", null, values);
					values.clear();
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	/**
	 * Renames every row with this group id, whatever account owns it; no row changes if the id is
	 * absent.
	 */
	public static void updateGroupName(String gId, String gName) {
		SQLiteDatabase sqLiteDatabase = Cache.openReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("cname", gName);

		sqLiteDatabase.update("channel", values, "cid = ?",
				new String[]{gId});
	}
	
	/**
	 * Matches rows the same way as updateGroupName but replaces the icon.
	 */
	public static void updateGroupIcon(String gId, String gIcon) {
		SQLiteDatabase sqLiteDatabase = Cache.openReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("icon", gIcon);

		sqLiteDatabase.update("channel", values, "cid = ?",
				new String[]{gId});
	}
}
