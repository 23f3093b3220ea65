/*
 * Keeps unsent message drafts in the "draft" table. Deletes and content updates both match on pid
 * and userid together. Insert adds a row without checking for an existing one, so the caller must
 * choose between insert and updateDraftPojoContent.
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

@Table(name = "draft")
public class DraftPojo extends Model {
	@Column(name = "pid")
	private String pid;
	@Column(name = "content")
	private String content;
	@Column(name = "time")
	private long time;
	@Column(name = "userid")
	private String userId;
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * Returns drafts for every user, since no userid filter is applied.
	 */
	public static List<DraftPojo> getAll(){
		return new Select().from(DraftPojo.class).execute();
	}
	
	/**
	 * Removes every row matching both ids, so duplicate inserts are all deleted.
	 */
	public static void delete(String pid,String userId){
		SQLiteDatabase sqLiteDatabase = Cache.openReadableDatabase();
		sqLiteDatabase.delete("draft", "pid = ? and userid = ? "
		,new String[] {pid,userId});
	}
	
	public static void insert(String pid,String content,long time,String userId){
		SQLiteDatabase db = Cache.openDatabase();
		// 参数依次是：表名，需要插入数据的列名，一个包含将要存入数据库的字段值的ContentVales对象
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("content", content);
		values.put("time", time);
		values.put("userid", userId);
		db.insert("draft", null, values);
		values.clear();
	}
	/**
	 * Only the content changes; the time column keeps its earlier value, and nothing is inserted
	 * when no row matches.
	 */
	public static void updateDraftPojoContent(String pid,String content,String userId)
	{
		SQLiteDatabase sqLiteDatabase = Cache.openReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("content", content);

		sqLiteDatabase.update("draft", values, "pid = ? and userid=?",
				new String[]{pid,userId});
	}
}
