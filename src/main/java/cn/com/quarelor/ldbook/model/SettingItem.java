/*
 * Maps one row of the settingItem table for a settings list through ActiveAndroid, and adds static
 * helpers that read and write those rows. insert writes rows with raw ContentValues and stamps
 * each row's uuid with the current account's user id. getAllData, getAllData_choose and select
 * filter on that same user id, so each user sees only their own rows. deleteAll clears the table
 * for every user, while delete removes rows for a pid and a uuid the caller supplies. The listener
 * and the arrow flag have no @Column, so they exist only in memory.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import cn.com.quarelor.ldbook.MyApp;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "settingItem")
public class SettingItem extends Model {
	@Column(name = "Pid")
	private String pid;

	@Column(name = "IconDrawable")
	private int iconDrawable;

	@Column(name = "Name")
	private String name;

	private View.OnClickListener swtichListener;

	@Column(name = "IsSwtich")
	private boolean isSwtich;

	@Column(name = "ShowRed")
	private boolean showRed;

	@Column(name = "SubName")
	private String subName;

	@Column(name = "Icon")
	private String icon;

	@Column(name = "Position")
	private int position;

	@Column(name = "Type")
	private int type;

	@Column(name = "uuid")
	private String uuid;

	private boolean showArrow = true;

	public SettingItem() {
	}

	public SettingItem(int iconDrawable, String name) {
		this.iconDrawable = iconDrawable;
		this.name = name;
	}

	public SettingItem(int iconDrawable, String name, String subName) {
		this.iconDrawable = iconDrawable;
		this.name = name;
		this.subName = subName;
	}

	public SettingItem(int iconDrawable, String name, boolean showArrow) {
		this.iconDrawable = iconDrawable;
		this.name = name;
		this.showArrow = showArrow;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public int getIconDrawable() {
		return iconDrawable;
	}

	public void setIconDrawable(int iconDrawable) {
		this.iconDrawable = iconDrawable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSwtich() {
		return isSwtich;
	}

	public void setSwtich(boolean swtich) {
		isSwtich = swtich;
	}

	public View.OnClickListener getSwtichListener() {
		return swtichListener;
	}

	public void setSwtichListener(View.OnClickListener swtichListener) {
		this.swtichListener = swtichListener;
	}

	public boolean isShowRed() {
		return showRed;
	}

	public void setShowRed(boolean showRed) {
		this.showRed = showRed;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isShowArrow() {
		return showArrow;
	}

	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}


	/**
	 * 将设置项存入数据库，归属当前用户
	 */
	public static void insert(List<SettingItem> settingItems) {
		// Opens the database on each pass. The keys are lower-case, but SQLite column names ignore
		// case, so "pid" fills the Pid column.
		for (int i = 0; i < settingItems.size(); i++) {
			SQLiteDatabase db = Cache.openDatabase();
			ContentValues values = new ContentValues();
			values.put("pid", settingItems.get(i).getPid());
			values.put("iconDrawable", settingItems.get(i).getIconDrawable());
			values.put("name", settingItems.get(i).getName());
			// ContentValues binds a Boolean as 1 or 0, which is the integer that getAllData_choose
			// compares with isSelect.
			values.put("isSwtich", settingItems.get(i).isSwtich());
			values.put("showRed", settingItems.get(i).isShowRed());
			values.put("subName", settingItems.get(i).getSubName());
			values.put("icon", settingItems.get(i).getIcon());
			values.put("position", settingItems.get(i).getPosition());
			values.put("type", settingItems.get(i).getType());
			// The uuid always comes from the logged-in account, not from the item's own uuid
			// field.
			values.put("uuid", MyApp.getInstance().getAccount().getUserid());
			db.insert("settingItem", null, values);
			values.clear();
		}

	}


	/**
	 * 返回当前用户指定类型的全部设置项
	 */
	public static List<SettingItem> getAllData(int type) {
		Select select = new Select();
		// Returns an empty list when the current user has no rows of this type.
		List<SettingItem> settingItems = select.from(SettingItem.class).where("Type = ? and uuid = ?", type, MyApp.getInstance().getAccount().getUserid()).execute();
		return settingItems;
	}

	/**
	 * 返回当前用户指定类型和开关状态的设置项，按位置排序
	 */
	public static List<SettingItem> getAllData_choose(int type,int isSelect) {
		Select select = new Select();
		// Rows are not unique per pid, because insert can add the same pid twice. "group by pid"
		// keeps one row per pid, and the rows then sort by Position, ascending. isSelect 1 returns
		// items whose switch is stored on, and 0 returns those stored off.
		List<SettingItem> settingItems = select.distinct().from(SettingItem.class).
				where("Type = ? and uuid = ? and IsSwtich = ? group by pid order by Position", type, MyApp.getInstance().getAccount().getUserid(),isSelect).execute();
		return settingItems;
	}

	/**
	 * 删除全部设置项
	 */
	public static void deleteAll() {
		// Deletes every row, whatever its uuid.
		new Delete().from(SettingItem.class).execute();
	}

	/**
	 * 查询
	 */
	public static SettingItem select(String id) {
		Select select = new Select();
		// executeSingle returns the first match, or null if this user has no row with that pid.
		SettingItem settingItems = select.distinct().from(SettingItem.class).where("Pid = ? and uuid = ?", id, MyApp.getInstance().getAccount().getUserid()).executeSingle();
		return settingItems;
	}

	/**
	 * 更新
	 */
	public static void update(SettingItem settingItems) {
		// Model.save writes every column field, uuid included, as the object holds it. An item
		// loaded from the table keeps its row id and is updated in place, and an item never saved
		// gets a new row.
		settingItems.save();
	}

	/**
	 * 删除
	 */
	public static void delete(String pid, String uuId) {
		SQLiteDatabase db = Cache.openReadableDatabase();
		// Unlike the readers, this filters on the uuId argument, not on the current account.
		db.delete("settingItem", "Pid = ? and uuid = ? ", new String[]{pid, uuId});
	}
}
