/*
 * Keeps in-memory lookup tables for contacts, groups, meetings and departments. Most of them are
 * filled from the local SQLite database through ActiveAndroid and limited to the current account's
 * cid and vid. The single instance's constructor creates every static map and fills the person,
 * group and meeting tables through initCache. Most getters reload their table when it is empty.
 * Department totals are built by calDeptCount and ChoosecalDeptCount, and the static helpers
 * findSubDeparts, findMainSubDeparts and ChoosefindSubDeparts then read those maps. Keywords come
 * from server JSON or a local file and are written back to that file.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.CountUserCompleteEvent;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.DeptCount;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.web.Method;

import com.activeandroid.Cache;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All maps are static but are only created in the private constructor, so the static helpers below
 * need getInstance to have run at least once.
 */
public class IMCache {

	private static final String TAG = "IMCache";

	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static IMCache instance;

	/**
	 * Person records keyed by pid, filled by initPersonCache.
	 */
	private static Map<String, PersonPojo> personsCache;

	/**
	 * Group records keyed by group id, filled only through addGroupCache; initGroupCache does not
	 * touch it.
	 */
	private static Map<String, ChannelPojo> channelCache;

	/**
	 * Stays null until getContactsCache loads it; clearContactsCache sets it back to null so the
	 * next call reloads.
	 */
	private static Map<String, String> contactsCache;

	/**
	 * Holds icons keyed by person uname and also by channel id, because initGroupCache writes into
	 * the same map.
	 */
	private static Map<String, String> iconCache;

	/**
	 * Maps uname to pid.
	 */
	private static Map<String, String> unameMap;

	/**
	 * Display names keyed by pid, channel id or meeting id in one shared map, so an id used by two
	 * kinds keeps whichever was written last.
	 */
	private static Map<String, String> nickNameMap;

	/**
	 * Backing store for getIcon, holding uname to icon entries written by initPersonCache.
	 */
	private static SharedPreferences icon_preference;

	/**
	 * Only key presence matters; the value is always true.
	 */
	private static Map<String, Boolean> officialMap;

	/**
	 * Attached file lists keyed by meeting id.
	 */
	private static Map<String, Method.AttachFileList> meetingDetailMap;

	/**
	 * Per-department DeptCount keyed by department id, built once by calDeptCount.
	 */
	private static Map<String, DeptCount> deptMap;
	private static Map<String, Integer> deptMapCount;

	/**
	 * Same shape as deptMap, built by ChoosecalDeptCount from employees with ifchoose = 0 only.
	 */
	private static Map<String, DeptCount> choosedeptMap;

	/**
	 * Both key presence (isdeptCheck) and the stored boolean (ifdepttrueOrfalse) are read, so an
	 * entry with false is still "present".
	 */
	private static Map<String, Boolean> choosedept;

	/**
	 * Used as a set; every value stored is true.
	 */
	private static Map<String, Boolean> choosesecond;

	/**
	 * Maps an id to the group id it was added for.
	 */
	private static Map<String, String> addMembermodel;

	/**
	 * Keyword key to value, from parseKeyword or the keyword file.
	 */
	private static Map<String, String> keywordMap;

	/**
	 * Phone number to employee name, built once by getPhoneMap.
	 */
	private static Map<String, String> phoneMap;

	/**
	 * Used as a set of ids; values are always true.
	 */
	private static Map<String, Boolean> chatCache;

	/**
	 * Zero means "not yet counted", so getTotalcount queries again whenever the stored count is 0,
	 * including when the real count is 0.
	 */
	private static int totalcount = 0;

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static synchronized IMCache getInstance() {
		// Being synchronized keeps two threads from each building an instance. The constructor
		// needs MyApp.getContext to already be available.
		if (instance == null) {
			instance = new IMCache();
		}

		return instance;
	}

	/**
	 * 初始化缓存
	 */
	private IMCache() {
		// 初始化群组缓存
		channelCache = new HashMap<String, ChannelPojo>();
		personsCache = new HashMap<String, PersonPojo>();
		iconCache = new HashMap<String, String>();
		unameMap = new HashMap<String, String>();
		nickNameMap = new HashMap<String, String>();
		// Same preferences file that getIcon lazily reopens if this reference is ever null.
		icon_preference = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		officialMap = new HashMap<String, Boolean>();
		meetingDetailMap = new HashMap<String, Method.AttachFileList>();
		chatCache = new HashMap<String, Boolean>();
		deptMap = new HashMap<String, DeptCount>();
		deptMapCount = new HashMap<String, Integer>();
		choosedeptMap = new HashMap<String, DeptCount>();
		choosedept = new HashMap<String, Boolean>();
		choosesecond = new HashMap<String, Boolean>();
		addMembermodel = new HashMap<String, String>();
		keywordMap = new HashMap<String, String>();
		phoneMap = new HashMap<String, String>();
		totalcount = 0;
		// Runs the person, group and meeting queries on the thread that first calls getInstance.
		initCache();
	}

	/**
	 * An existing entry under the same id is replaced.
	 */
	public void addGroupCache(String groupId, ChannelPojo group) {
		channelCache.put(groupId, group);
	}

	/**
	 * Clears five of the maps. Meeting, department, selection, keyword, phone and chat maps and
	 * contactsCache are left as they are. The icon, nickname and uname getters refill themselves
	 * on the next call.
	 */
	public void clearAll() {
		clearChannels();
		clearPersons();
		clearIcons();
		clearUname();
		clearNickName();
	}

	/**
	 * 清除群组
	 */
	public void clearChannels() {
		// The null check only matters before the constructor has run, since the maps are static.
		if (channelCache != null) {
			channelCache.clear();
		}
	}

	/**
	 * 清除人员
	 */
	public void clearPersons() {
		if (personsCache != null) {
			personsCache.clear();
		}
	}

	/**
	 * 清除部门人员数量
	 */
	public void cleardeptMapCount() {
		if (deptMapCount != null) {
			deptMapCount.clear();
		}
	}

	/**
	 * 清除头像缓存
	 */
	public void clearIcons() {
		if (iconCache != null) {
			iconCache.clear();
		}
	}

	/**
	 * 清除用户名
	 */
	public void clearUname() {
		if (unameMap != null) {
			unameMap.clear();
		}
	}

	/**
	 * 清除昵称
	 */
	public void clearNickName() {
		if (nickNameMap != null) {
			nickNameMap.clear();
		}
	}

	public void removeMeetingCache(String id) {
		meetingDetailMap.remove(id);
	}

	/**
	 * Checks channelCache only, the map filled by addGroupCache.
	 */
	public boolean containsByKey(String groupId) {
		return channelCache.containsKey(groupId);
	}

	public boolean containsBychatKey(String groupId) {
		return chatCache.containsKey(groupId);
	}

	public ChannelPojo getByKey(String groupId) {
		return channelCache.get(groupId);
	}

	/**
	 * 获取通讯录Map
	 * 
	 * @return
	 */
	public Map<String, String> getContactsCache() {
		// Loads only for version types 4 and 5; for any other type this returns null until
		// something else sets the field.
		if (contactsCache == null && (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5)) {
			contactsCache = ContactModel.findEmployeeMap();
		}
		return contactsCache;

	}

	public void clearContactsCache() {
		contactsCache = null;
	}

	public Map<String, String> getIconCache() {
		// initCache also reruns the person load, so personsCache, unameMap and nickNameMap are
		// refilled as well.
		if (iconCache.isEmpty())
			initCache();
		return iconCache;
	}

	/**
	 * 加载头像
	 * 
	 * @param uname
	 * @return
	 */
	public String getIcon(String uname) {
		// Reads from preferences rather than iconCache, so icons survive clearIcons. It returns an
		// empty string for an unknown uname.
		if (icon_preference == null)
			icon_preference = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
		return icon_preference.getString(uname, "");
	}

	/**
	 * 获取昵称列表
	 * 
	 * @return
	 */
	public Map<String, String> getNickNameCache() {
		// An empty map triggers the full initCache reload.
		if (nickNameMap.isEmpty())
			initCache();
		return nickNameMap;
	}

	/**
	 * Does not reload; returns null for an unknown id or after clearNickName.
	 */
	public String getNickName(String id) {
		return nickNameMap.get(id);
	}

	/***
	 * 初始化员工缓存
	 */
	private void initPersonCache() {
		Log.e("YYL", "------> initPersonCache() ");

		Cursor cursor = null;
		// Icons are staged in one editor and committed once after the whole cursor is read.
		SharedPreferences.Editor editor = icon_preference.edit();
		String sql = "SELECT * FROM person WHERE cid = ? and vid=? ";
		try {
			SQLiteDatabase db = Cache.openReadableDatabase();
			// Restricts rows to the logged-in account's cid and vid, bound as query arguments.
			cursor = db.rawQuery(sql, new String[] { MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid() });
			while (cursor.moveToNext()) {
				PersonPojo person = new PersonPojo();
				String icon = cursor.getString(cursor.getColumnIndex("icon"));
				String uname = cursor.getString(cursor.getColumnIndex("uname"));
				String nick_name = cursor.getString(cursor.getColumnIndex("nick_name"));
				String pid = cursor.getString(cursor.getColumnIndex("pid"));

				person.setId(cursor.getLong(cursor.getColumnIndex("Id")));
				person.setName(nick_name);
				person.setIcon(icon);
				person.setCid(cursor.getString(cursor.getColumnIndex("cid")));
				person.setCsid(cursor.getString(cursor.getColumnIndex("csid")));
				person.setPid(pid);
				person.setUname(uname);

				// Keyed by pid, so a later row with the same pid replaces the earlier one.
				personsCache.put(person.getPid(), person);
				unameMap.put(uname, person.getPid());
				iconCache.put(uname, icon);
				editor.putString(uname, icon);
				nickNameMap.put(pid, nick_name);
			}
			// If a row throws midway, this commit is skipped. The in-memory maps keep the rows
			// read so far, but the preferences get none of them.
			editor.commit();
			cursor.close();
		} catch (Exception e) {
			// Closes the cursor on failure so the readable database handle is not left holding it.
			if (cursor != null) {
				cursor.close();
			}
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	/***
	 * 初始化群组缓存
	 */
	private void initGroupCache() {
		Log.e("YYL", "------> initGroupCache() ");
		// Reads every stored channel with no cid or vid filter. Names and icons go into
		// nickNameMap and iconCache keyed by channel id.
		List<ChannelPojo> channelList = new Select().from(ChannelPojo.class).execute();
		for (ChannelPojo channel : channelList) {

			nickNameMap.put(channel.getChannelId(), channel.getChannelName());
			iconCache.put(channel.getChannelId(), channel.getIcon());
		}

	}

	/***
	 * 初始化会议的名称
	 */
	private void initMeetingCache() {
		Log.e("YYL", "------> initMeetingCache() ");
		// Only meeting names are cached here; attached files live in meetingDetailMap and are
		// added separately.
		List<MeetingPojo> meetingList = new Select().from(MeetingPojo.class).execute();
		for (MeetingPojo mp : meetingList) {
			nickNameMap.put(mp.getMeetId(), mp.getMeetingName());
		}

	}

	/**
	 * 初始化
	 */
	private void initCache() {
		// The order matters for nickNameMap and iconCache: group entries overwrite person entries
		// with the same key, and meetings overwrite both in nickNameMap.
		initPersonCache();

		initGroupCache();

		initMeetingCache();
	}

	/**
	 * 获取所有联系人
	 * 
	 * @return
	 */
	public synchronized Map<String, PersonPojo> getPersonsCache() {

		// Reloads only the person query, not groups or meetings.
		if (personsCache.isEmpty()) {
			initPersonCache();
		}

		return personsCache;
	}

	public boolean containsMeeting(String groupId) {
		return meetingDetailMap.containsKey(groupId);
	}

	public Method.AttachFileList getFileByMeetingId(String groupId) {
		return meetingDetailMap.get(groupId);
	}

	public void addMeetingDetail(String groupId, Method.AttachFileList map) {
		meetingDetailMap.put(groupId, map);
	}

	public void addMeetingDetail(String groupId, Method.AttachFile detail) {
		// Appends to the existing list for the meeting, or creates a one-item list when the
		// meeting has none yet.
		if (containsMeeting(groupId)) {
			meetingDetailMap.get(groupId).add(detail);
		} else {
			Method.AttachFileList map = new Method.AttachFileList();
			map.add(detail);
			addMeetingDetail(groupId, map);
		}
	}

	public void removeFileById(String exID, String szFileID) {
		if (meetingDetailMap.containsKey(exID)) {
			Method.AttachFileList items = meetingDetailMap.get(exID);

			// Scans from the end and removes only the first match found, i.e. the last file with
			// that id. szFileID must be non-null because equals is called on it.
			for (int i = items.size() - 1; i >= 0; i--) {
				Method.AttachFile item = items.get(i);
				if (szFileID.equals(item.szFileID)) {
					items.remove(i);
					return;
				}
			}

		}
	}

	public boolean isdeptCheck(String dpid) {
		return choosedept.containsKey(dpid);
	}

	public boolean ischooseSecond(String dpid) {
		return choosesecond.containsKey(dpid);
	}

	public boolean ifdepttrueOrfalse(String dpid) {
		// The Boolean is unboxed, so a dpid that was never put throws NullPointerException; check
		// isdeptCheck first.
		return choosedept.get(dpid);
	}

	public void putdeptCheck(String dpid, boolean chooes) {
		choosedept.put(dpid, chooes);
	}

	public void putdeptSecond(String dpid) {
		choosesecond.put(dpid, true);
	}

	public void removedeptCheckCache(String dpid) {
		choosedept.remove(dpid);
	}

	public void removedeptSecond(String dpid) {
		choosesecond.remove(dpid);
	}

	public boolean ifAddmenberModel(String id) {
		return addMembermodel.containsKey(id);
	}

	public void putAddmemberModel(String id, String groupId) {
		addMembermodel.put(id, groupId);
	}

	public String getAddmemberGroupId(String id) {
		return addMembermodel.get(id);
	}

	public void clearAddmenberModel() {
		addMembermodel.clear();
	}

	public void clearCheckRequest() {
		choosedept.clear();
	}

	public void clearSecondRequest() {
		choosesecond.clear();
	}

	public void ClearchoosedeptMap() {
		choosedeptMap.clear();
	}

	public boolean hadChatRequest(String id) {
		return chatCache.containsKey(id);
	}

	public void setChatRequest(String id) {
		chatCache.put(id, true);
	}

	public void clearRequest() {
		chatCache.clear();
	}

	public void putOfficial(String id) {
		officialMap.put(id, true);
	}

	public boolean isOfficial(String id) {
		return officialMap.containsKey(id);
	}

	public Map<String, String> getUNameMap() {
		// Refills through initPersonCache alone, which also refills the person, icon and nickname
		// entries for persons.
		if (unameMap.isEmpty())
			initPersonCache();
		return unameMap;
	}

	/**
	 * Runs on a new thread. For each department it builds an SQL list of its own id plus the ids
	 * returned by DepartPojo.findSubDeparts and counts employees whose did is in that list. It
	 * adds others-based counts and stores the total in the "data_dept" preferences under the
	 * department id.
	 */
	public void countUsers() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferences dids = MyApp.getContext().getSharedPreferences("data_dept", Context.MODE_PRIVATE);
					SharedPreferences.Editor num_Dept = dids.edit();
					int count;
					int num;
					String cid = MyApp.getInstance().getAccount().getCid();
					String vid = MyApp.getInstance().getAccount().getVid();

					List<DepartPojo> all = new Select().from(DepartPojo.class).where("cid=? and vid=?", cid, vid).execute();
					for (int i = 0; i < all.size(); i++) {
						String id = all.get(i).getDepartId();

						List<DepartPojo> departList = new ArrayList<DepartPojo>();
						// Each id is quoted with sqlEscapeString before being concatenated,
						// because countUsers pastes this list straight into its SQL.
						StringBuffer buffer = new StringBuffer();
						buffer.append("(");
						buffer.append(DatabaseUtils.sqlEscapeString(id));

						DepartPojo.findSubDeparts(id, departList);
						num = 0;
						// A department is skipped and gets no stored count when its collected
						// sub-list has at least all.size() - 1 entries. For example, with 10
						// departments, one whose list holds 9 is skipped.
						if (departList.size() < all.size() - 1) {
							for (int j = 0; j < departList.size(); j++) {
								buffer.append(",");
								buffer.append(DatabaseUtils.sqlEscapeString(departList.get(j).getDepartId()));
								// The others-based count is added for each sub-department. The
								// department's own id is only counted this way when it has no
								// sub-departments.
								num = num + countUsers_jianzhi(departList.get(j).getDepartId());
							}
							buffer.append(")");

							if (departList.size() == 0) {
								num = num + countUsers_jianzhi(id);
							}
							count = countUsers(buffer.toString());
							// Committed per department, so counts written before a failure are
							// kept.
							num_Dept.putInt(id, count + num);
							num_Dept.commit();
						}
					}
					// Posted on success and in the catch below, so listeners are notified either
					// way, from this worker thread.
					EventBus.getDefault().post(new CountUserCompleteEvent());
				} catch (Exception e) {
					EventBus.getDefault().post(new CountUserCompleteEvent());
				}
			}
		}).start();
	}
	
	/**
	 * ids must be a complete parenthesised SQL list such as ('a','b'), since it is appended to the
	 * query text rather than bound. Any exception, including an empty cursor, yields 0.
	 */
	public static int countUsers(String ids) {
		int count = 0;
		try {
			SQLiteDatabase db = Cache.openReadableDatabase();
			String cid = MyApp.getInstance().getAccount().getCid();
			String vid = MyApp.getInstance().getAccount().getVid();

			String sql = "SELECT COUNT(*) as total FROM t_employee where cid=? and vid=? and did in "+ids;
			Cursor c = db.rawQuery(sql, new String[] { cid, vid });
			c.moveToNext();
			count = c.getInt(c.getColumnIndex("total"));
			c.close();
		} catch (Exception e) {
			count = 0;
		}
		return count;
	}
	
	/**
	 * Counts employees whose others column contains the given id anywhere as a substring, via LIKE
	 * '%id%'; for example id 12 also matches others text containing 123. Any failure returns 0.
	 */
	public static int countUsers_jianzhi(String ids) {
		int count = 0;
		try {
			SQLiteDatabase db = Cache.openReadableDatabase();
			String cid = MyApp.getInstance().getAccount().getCid();
			String vid = MyApp.getInstance().getAccount().getVid();

			String sql = "SELECT COUNT(*) as total FROM t_employee where cid=? and vid=? and others like ?";
			Cursor c = db.rawQuery(sql, new String[] { cid, vid, "%" + ids + "%" });
			c.moveToNext();
			count = c.getInt(c.getColumnIndex("total"));
			c.close();
		} catch (Exception e) {
			count = 0;
		}
		return count;
	}

	public Map<String, DeptCount> calDeptCount() {
		// Built only when deptMap is empty and the version type is 4 or 5; otherwise the existing
		// map, possibly empty, is returned unchanged.
		if (deptMap.isEmpty() && (MyApp.getInstance().getVersionType() == 5 || MyApp.getInstance().getVersionType() == 4)) {
			String cid = MyApp.getInstance().getAccount().getCid();
			String vid = MyApp.getInstance().getAccount().getVid();

			SQLiteDatabase db = Cache.openReadableDatabase();
			String sql = "select count(Id),did from t_employee  where cid=? and vid=? GROUP BY did";

			Cursor cursor = db.rawQuery(sql, new String[] { cid, vid });
			while (cursor.moveToNext()) {
				// Starts from the number of employees whose did is this department, before adding
				// others-based matches.
				int count = cursor.getInt(0);
				String did = cursor.getString(1);
				List<EmployeePojo> emps;
				// For did "1" the LIKE pattern has no wildcards, so it matches others equal to "1"
				// rather than containing it.
				if (did.equals("1")) {
					emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and others like ?", cid, vid, did).execute();
				} else {
					emps = new Select().from(EmployeePojo.class).where("cid=? and vid=? and others like ?", cid, vid, "%" + did + "%").execute();
				}
				if (emps != null) {
					// For example, 3 employees with did 7 plus 2 employees whose others contains 7
					// gives a stored count of 5.
					count = count + emps.size();
				}
				DeptCount deptCount = new DeptCount();
				deptCount.setCount(count);
				deptMap.put(did, deptCount);
			}
			cursor.close();

			// get depart
			sql = "select dpid,did from t_depart where cid=? and vid=?";

			// Second pass over the department tree: each row links the DeptCount of department did
			// into the entry of its dpid.
			cursor = db.rawQuery(sql, new String[] { cid, vid });
			while (cursor.moveToNext()) {
				String dpid = cursor.getString(0);
				String did = cursor.getString(1);

				DeptCount deptCount;
				if (!deptMap.containsKey(dpid)) {
					deptCount = new DeptCount();
					deptMap.put(dpid, deptCount);
				} else {
					deptCount = deptMap.get(dpid);
				}

				DeptCount subDeptCount;
				// A department with no employee entry gets a fresh DeptCount that is added but
				// never stored in deptMap.
				if (!deptMap.containsKey(did)) {
					subDeptCount = new DeptCount();
				} else {
					subDeptCount = deptMap.get(did);
				}

				deptCount.addDeptCount(subDeptCount);

			}
			cursor.close();
		}

		return deptMap;
	}

	/**
	 * Adds findSubDeparts for each direct child department (those whose dpid is id) that has a
	 * deptMap entry, then adds employees whose did is id. deptMap must already be filled by
	 * calDeptCount.
	 */
	public static int findMainSubDeparts(String id) {
		List<DepartPojo> departs = new Select().from(DepartPojo.class).where("cid = ? and vid = ? and dpid = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), id).execute();

		int cout = 0;
		if (departs != null && departs.size() > 0) {
			for (int i = 0, size = departs.size(); i < size; i++) {
				if (deptMap.get(departs.get(i).getDepartId()) != null) {
					cout += findSubDeparts(departs.get(i).getDepartId());
				}
			}
		}
		List<EmployeePojo> emps = new Select().from(EmployeePojo.class).where("did=? and cid=? and vid=?", id, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).execute();
		if (emps != null) {
			for (int i = 0, size = emps.size(); i < size; i++) {
				// The loop adds one per row, the same as adding emps.size().
				cout++;
			}
		}
		return cout;
	}

	/**
	 * Sums the stored DeptCount of each direct child present in deptMap and adds the employees
	 * whose did equals id. Children missing from deptMap add nothing.
	 */
	public static int findSubDeparts(String id) {
		List<DepartPojo> departs = new Select().from(DepartPojo.class).where("cid = ? and vid = ? and dpid = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), id).execute();

		int cout = 0;
		if (departs != null && departs.size() > 0) {
			for (int i = 0, size = departs.size(); i < size; i++) {
				if (deptMap.get(departs.get(i).getDepartId()) != null) {
					cout += deptMap.get(departs.get(i).getDepartId()).count();
				}
			}
		}
		List<EmployeePojo> emps = new Select().from(EmployeePojo.class).where("did=? and cid=? and vid=?", id, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).execute();
		if (emps != null) {
			for (int i = 0, size = emps.size(); i < size; i++) {
				cout++;
			}
		}

		return cout;
	}

	public Map<String, DeptCount> ChoosecalDeptCount() {

		// Same two passes as calDeptCount, but counting only employees with ifchoose = 0 and
		// excluding rows whose did equals the account's user id. No others-based matches are
		// added.
		if (choosedeptMap.isEmpty() && (MyApp.getInstance().getVersionType() == 5 || MyApp.getInstance().getVersionType() == 4)) {
			String cid = MyApp.getInstance().getAccount().getCid();
			String vid = MyApp.getInstance().getAccount().getVid();
			String dids = MyApp.getInstance().getAccount().getUserid();
			SQLiteDatabase db = Cache.openReadableDatabase();
			String sql = "select count(Id),did from t_employee  where cid=? and vid=? and ifchoose= 0 and did !=? GROUP BY did";

			Cursor cursor = db.rawQuery(sql, new String[] { cid, vid, String.valueOf(dids) });
			while (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				String did = cursor.getString(1);

				DeptCount deptCount = new DeptCount();
				deptCount.setCount(count);
				choosedeptMap.put(did, deptCount);
			}
			cursor.close();

			// get depart
			sql = "select dpid,did from t_depart where cid=? and vid=?";

			cursor = db.rawQuery(sql, new String[] { cid, vid });
			while (cursor.moveToNext()) {
				String dpid = cursor.getString(0);
				String did = cursor.getString(1);

				DeptCount deptCount;
				if (!choosedeptMap.containsKey(dpid)) {
					deptCount = new DeptCount();
					choosedeptMap.put(dpid, deptCount);
				} else {
					deptCount = choosedeptMap.get(dpid);
				}

				DeptCount subDeptCount;
				if (!choosedeptMap.containsKey(did)) {
					subDeptCount = new DeptCount();
				} else {
					subDeptCount = choosedeptMap.get(did);
				}

				deptCount.addDeptCount(subDeptCount);

			}
			cursor.close();
		}
		return choosedeptMap;
	}

	/**
	 * Like findSubDeparts but over choosedeptMap and ifchoose = 0 employees.
	 */
	public static int ChoosefindSubDeparts(String id) {
		List<DepartPojo> departs = new Select().from(DepartPojo.class).where("cid = ? and vid = ? and dpid = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), id).execute();

		int cout = 0;
		if (departs != null && departs.size() > 0) {
			for (int i = 0, size = departs.size(); i < size; i++) {
				if (choosedeptMap.get(departs.get(i).getDepartId()) != null) {
					cout += choosedeptMap.get(departs.get(i).getDepartId()).count();
				}
			}
		}
		List<EmployeePojo> emps = new Select().from(EmployeePojo.class).where("did=? and cid=? and vid=? and ifchoose= 0", id, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).execute();
		if (emps != null) {
			for (int i = 0, size = emps.size(); i < size; i++) {
				cout++;
			}
		}
		if (cout == 0) {
			// When the sum is 0 it falls back to the id's own stored count, which throws
			// NullPointerException if choosedeptMap has no entry for id.
			cout = choosedeptMap.get(id).count();
		}

		return cout;
	}

	/**
	 * Caches the account's total employee count in the static field; the arguments are passed as
	 * vid, then cid to match the placeholders.
	 */
	public int getTotalcount() {
		if (totalcount == 0) {
			int count = 0;
			PersonModel user = MyApp.getInstance().getAccount();
			SQLiteDatabase db = Cache.openReadableDatabase();
			String sql = "SELECT COUNT(Id) as num FROM t_employee where vid = ? and cid = ?";
			Cursor cursor = db.rawQuery(sql, new String[] { user.getVid(), user.getCid() });
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			totalcount = count;
		}
		return totalcount;
	}

	/**
	 * 加载本地关键词文件
	 */
	private void loadKeyword() {
		File keywordFile = FileUtil.keywordPath();
		// Nothing is loaded when FileUtil.keywordPath returns null.
		if (keywordFile != null) {
			InputStreamReader isr = null;
			BufferedReader br = null;
			String strLine;
			try {
				isr = new InputStreamReader(new FileInputStream(keywordFile));
				br = new BufferedReader(isr);
				while ((strLine = br.readLine()) != null) {
					// Each line is split on a single space into key and value, the format
					// parseKeyword writes. A line without a space throws, which ends loading and
					// keeps the lines already read.
					String[] keys = strLine.split(" ");
					keywordMap.put(keys[0], keys[1]);
				}
				br.close();
				isr.close();
			} catch (Exception e) {
				try {
					if (br != null)
						br.close();
					if (isr != null)
						isr.close();
				} catch (Exception ne) {

				}
			}
		}
	}

	/**
	 * 解析关键词
	 * 
	 * @param jsonObj
	 */
	public void parseKeyword(SharedPreferences prefer, JSONObject jsonObj) {
		// Clears the map, then fills it from the "data" array of {k, v} objects. A parse error
		// stops there but keeps the entries already read, and an empty result falls back to the
		// keyword file.
		JSONArray items;
		JSONObject item;
		try {
			keywordMap.clear();
			if (jsonObj != null) {
				try {
					items = jsonObj.getJSONArray("data");
					for (int i = 0, len = items.length(); i < len; i++) {
						item = items.getJSONObject(i);
						String key = item.getString("k");
						String value = item.getString("v");
						keywordMap.put(key, value);
					}
				} catch (Exception e) {

				}

				if (keywordMap.isEmpty()) {
					loadKeyword();
				}
			}

			File keywordFile = FileUtil.keywordPath();
			if (keywordFile != null) {
				FileWriter fw = null;
				try {
					// The file is overwritten, not appended, with one "key value" line per entry
					// so loadKeyword can read it back.
					fw = new FileWriter(keywordFile, false);
					for (Map.Entry<String, String> entry : keywordMap.entrySet()) {
						fw.write(entry.getKey() + " " + entry.getValue() + "\n");
					}
					fw.flush();
					fw.close();
					// keyword_time is saved only after the file is written. When jsonObj is null,
					// the map stays empty, the file is emptied, and getLong throws into the catch,
					// leaving keyword_time unchanged.
					prefer.edit().putLong("keyword_time", jsonObj.getLong("time")).commit();
				} catch (Exception e) {
					if (fw != null)
						fw.close();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	public Map<String, String> getKeywordMap() {
		// Loads from the file on first use or after an empty parse.
		if (keywordMap.isEmpty()) {
			loadKeyword();
		}
		return keywordMap;
	}

	public Map<String, String> getPhoneMap() {
		// Built once from all employees of the current account; nothing in this class clears it
		// afterwards.
		if (phoneMap.isEmpty()) {
			List<EmployeePojo> persons = new Select().from(EmployeePojo.class).where("cid=? and vid=?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).execute();
			for (EmployeePojo person : persons) { // 电话列表
				if (!TextUtils.isEmpty(person.getHomePhone())) { // 家庭电话号码
					// A number shared by several employees ends up mapped to the name of the last
					// one processed.
					phoneMap.put(person.getHomePhone(), person.getName());
				}
				if (!TextUtils.isEmpty(person.getOffficePhone())) { // 办公电话号码
					phoneMap.put(person.getOffficePhone(), person.getName());
				}
				if (!TextUtils.isEmpty(person.getHomePhone())) { // 家庭电话号码
					phoneMap.put(person.getHomePhone(), person.getName());
				}
				if (!TextUtils.isEmpty(person.getMobile1())) { // 移动电话号码1
					phoneMap.put(person.getMobile1(), person.getName());
				}
				if (!TextUtils.isEmpty(person.getMobile2())) { // 移动电话号码2
					phoneMap.put(person.getMobile2(), person.getName());
				}
				if (!TextUtils.isEmpty(person.getMobile3())) { // 移动电话号码3
					phoneMap.put(person.getMobile3(), person.getName());
				}
				if (!TextUtils.isEmpty(person.getS_mobile1())) {
					phoneMap.put(person.getS_mobile1(), person.getName());
				}
				if (!TextUtils.isEmpty(person.getS_mobile2())) {
					phoneMap.put(person.getS_mobile2(), person.getName());
				}
				if (!TextUtils.isEmpty(person.getS_mobile3())) {
					phoneMap.put(person.getS_mobile3(), person.getName());
				}
			}
		}
		return phoneMap;
	}

}
