/*
 * Maps a contact to the person table and parses contacts from a JSON array. parse fills the
 * persisted fields from the matching JSON keys and stamps each item with the current account's vid
 * and a delFlag of "0". updateIcon later rewrites the icon of stored rows found by pid, vid and
 * cid. Fields without @Column, such as the two letter fields and the online, checked and admin
 * flags, are held only in memory. The letter fields back the BaseListModel getters.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "person")
public class PersonPojo extends Model implements BaseListModel{

	public PersonPojo() {
	}

	//用户名
	@Column(name = "nick_name")
	private String name;
	/**
	 * parse fills pid from the JSON key uid, not pid, and it never sets sipname, so parsed items
	 * keep sipname null.
	 */
	@Column(name = "pid")
	private String pid;
	@Column(name = "sipname")
	private String sipname;
	@Column(name = "cid")
	private String cid;
	@Column(name = "csid")
	private String csid;
	@Column(name = "icon")
	private String icon;
	@Column(name = "del")
	private String delFlag;
	@Column(name = "vid")
	private String vid;
	@Column(name = "uname")
	private String uname;
	/**
	 * parse fills this from the JSON key g.
	 */
	@Column(name = "specialg")
	private String specialg;//分组成员标注
	/**
	 * 首字母
	 */
	private String firstLatter;
	/**
	 * 全拼
	 */
	private String allLatter;
	
	/**
	 * These four have no column, so they start at false or 0 whenever a row is loaded or parsed.
	 */
	private boolean isChannel;
	private boolean onlineFlag;
	private boolean checked;
	private int admin;
	
	 
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getVid() {
		return vid;
	}
	public void setVid(String vid) {
		this.vid = vid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getSipname() {
		return sipname;
	}
	public void setSipname(String sipname) {
		this.sipname = sipname;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getCsid() {
		return csid;
	}
	public void setCsid(String csid) {
		this.csid = csid;
	}
    @Override
	public String getFirstLatter() {
		return firstLatter;
	}
	public void setFirstLatter(String firstLatter) {
		this.firstLatter = firstLatter;
	}
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean isChecked) {
		this.checked = isChecked;
	}
	public String getDelFlag() {
		return delFlag;
	}
	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}
	public boolean isChannel() {
		return isChannel;
	}
	public void setChannel(boolean isChannel) {
		this.isChannel = isChannel;
	}
	public boolean isOnlineFlag() {
		return onlineFlag;
	}
	public void setOnlineFlag(boolean onlineFlag) {
		this.onlineFlag = onlineFlag;
	}
	
	public int getAdmin() {
		return admin;
	}
	public void setAdmin(int admin) {
		this.admin = admin;
	}
	@Override
	public String getAllLatter() {
		return allLatter;
	}
	public void setAllLatter(String allLatter) {
		this.allLatter = allLatter;
	}
	
	public String getSpecialg() {
		return specialg;
	}
	public void setSpecialg(String specialg) {
		this.specialg = specialg;
	}
	
	
	
	/**
	 * Builds one item per array element, in array order, and an empty array gives an empty list. A
	 * key missing from an element leaves that field null. A JSONException stops the loop but keeps
	 * the items already built. For example, in an array of three whose second element is not an
	 * object, only the first item is returned.
	 */
	public static List<PersonPojo> parse(JSONArray json) {
		List<PersonPojo> items = new ArrayList<PersonPojo>();
		try {
			PersonPojo item;
			JSONObject obj;
			int size = json.length();
			for (int i = 0; i < size; i++) {
				obj = json.getJSONObject(i);
				item = new PersonPojo();
				if (obj.has("uid")) {
				    item.setPid(obj.getString("uid"));
			    }
				if (obj.has("icon")) {
				    item.setIcon(obj.getString("icon"));
				}
				if (obj.has("urealname")) {
					item.setName(obj.getString("urealname"));
				}
                if(obj.has("csid")){
                    item.setCsid(obj.getString("csid"));
                }
                if(obj.has("cid")) {
                    item.setCid(obj.getString("cid"));
                }
                // Each parsed item takes the current account's vid rather than a value from the
                // JSON, so every row from one parse shares one vid.
                item.setVid(MyApp.getInstance().getAccount().getVid()); 
                if(obj.has("uname")){
                    item.setUname(obj.getString("uname"));
                }
                
                if(obj.has("g")){
                    item.setSpecialg(obj.getString("g"));
                }
                // Items from parse always start with delFlag "0".
                item.delFlag = "0";
				items.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		return items;
	}
	/**
	 * Sets icon on every person row whose pid, vid and cid all equal the arguments. Other columns
	 * are left as they are, and no row is created when none match.
	 */
	public static void updateIcon(String pid, String vid, String cid,
			String icon) {
		SQLiteDatabase db = Cache.openReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("icon", icon);
		db.update("person", values, "pid=? and vid=? and cid=?", new String[]{pid,vid,cid});
	}
	/**
	 * specialg is not included in this output.
	 */
	@Override
	public String toString() {
		return "PersonPojo{" +
				"name='" + name + '\'' +
				", pid='" + pid + '\'' +
				", sipname='" + sipname + '\'' +
				", cid='" + cid + '\'' +
				", csid='" + csid + '\'' +
				", icon='" + icon + '\'' +
				", delFlag='" + delFlag + '\'' +
				", vid='" + vid + '\'' +
				", uname='" + uname + '\'' +
				", firstLatter='" + firstLatter + '\'' +
				", allLatter='" + allLatter + '\'' +
				", isChannel=" + isChannel +
				", onlineFlag=" + onlineFlag +
				", checked=" + checked +
				", admin=" + admin +
				'}';
	}
}
