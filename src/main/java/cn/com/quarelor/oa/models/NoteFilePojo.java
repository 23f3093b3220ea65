/*
 * Stores a per-user tree of folders and notes in the ActiveAndroid table note_file. Each row
 * points to its parent through pid and keeps its place among siblings in mIndex. Static helpers
 * read one level of the tree for the current account, append new children, rename entries and
 * count a user's notes. They also delete checked rows together with their descendants and the
 * files that note rows point to.
 */
package cn.com.quarelor.oa.models;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.FileUtil;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Sqlable;

import java.io.File;
import java.io.Serializable;
import java.util.List;

@Table(name = "note_file")
public class NoteFilePojo extends Model implements Serializable{
	/**
	 * 名称
	 */
	@Column(name = "name")
	private String fileNmae;
	
	/**
	 * 是否是文件夹0文件夹,1笔记
	 */
	@Column(name = "flag")
	private int flag;
	
	/**
	 * 父id
	 */
	@Column(name = "pid")
	private int pid;
	
	/**
	 * 顺序
	 */
	@Column(name = "mIndex")
	private int mIndex;
	
	/**
	 * Path relative to FileUtil.getTurePath(). The delete helpers join the two with File.separator
	 * to find the file on disk.
	 */
	@Column(name = "path")
	private String filePath;
	
	/**
	 * 选中，不做存储
	 */
	private boolean checkFlag;
	
	@Column(name = "userId")
	private String userId;
	
	public String getFileNmae() {
		return fileNmae;
	}
	public void setFileNmae(String fileNmae) {
		this.fileNmae = fileNmae;
	}
	
	
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public int getmIndex() {
		return mIndex;
	}
	public void setmIndex(int mIndex) {
		this.mIndex = mIndex;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public boolean isCheckFlag() {
		return checkFlag;
	}
	public void setCheckFlag(boolean checkFlag) {
		this.checkFlag = checkFlag;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public static List<NoteFilePojo> findList(int mPid) {
		// The order by clause rides inside the where string after the two bound parameters, and
		// only rows of the current account are returned.
		List<NoteFilePojo> mList = new Select().from(NoteFilePojo.class).where("pid=? and userId=? order by mIndex", mPid,MyOAApp.getInstance().getAccount().getUserId()).execute();
		return mList;
	}
	
	/**
	 * Walks the list from the end, so removing a checked entry does not shift entries not yet
	 * visited; every element must be a NoteFilePojo or the cast throws. Rows with flag 1 lose
	 * their file if it exists, and other rows have their descendants removed through deleteSub.
	 */
	public static void deleteCheck(List<Object> mMobleList) {
		for (int i = mMobleList.size()-1; i >= 0; i--) {
			NoteFilePojo mPojo = (NoteFilePojo) mMobleList.get(i);
			if(!mPojo.isCheckFlag()){
				continue;
			}
			mMobleList.remove(mPojo);
			mPojo.delete();
			if(mPojo.getFlag()==1){
				File mFolder = new File(FileUtil.getTurePath().getAbsolutePath()+File.separator+mPojo.getFilePath());
				if(mFolder.exists()){
					mFolder.delete();
				}
			}else{
				deleteSub(mPojo.getId(),MyOAApp.getInstance().getAccount().getUserId());
			}
			
		}
	}
	
	/**
	 * 迭代删除子文件和文件夹
	 * @param mId
	 * @param userId
	 */
	private static void deleteSub(long mId,String userId){
		// The recursion ends at a row with no children, so its depth follows the depth of the
		// folder tree.
		List<NoteFilePojo> mList = new Select().from(NoteFilePojo.class).where("pid=? and userId=?", mId,userId).execute();
		if(mList.size()==0){
			return;
		}
		for (NoteFilePojo mPojo : mList) {
			mPojo.delete();
			if(mPojo.getFlag()==1){
				File mFolder = new File(FileUtil.getTurePath().getAbsolutePath()+File.separator+mPojo.getFilePath());
				if(mFolder.exists()){
					mFolder.delete();
				}
			}else{
				deleteSub(mPojo.getId(),userId);
			}
		}
	}
	
	
	public static void reName(NoteFilePojo mPojo,String mName) {
		mPojo.setFileNmae(mName);
		mPojo.save();
	}

	public static NoteFilePojo createFile(String mName,int flag,int pid,String mPath) {
		NoteFilePojo mPojo = new NoteFilePojo();
		mPojo.setFileNmae(mName);
		mPojo.setFlag(flag);
		// mIndex is the number of rows already under pid, so the new row goes last: with three
		// siblings it gets 3. The count filters on pid alone, not on userId.
		int size = new From(NoteFilePojo.class, new Sqlable() {
			
			@Override
			public String toSql() {
				return "select count(Id) ";
			}
		}).where("pid=?", pid).countTable();
		mPojo.setmIndex(size);
		mPojo.setPid(pid);
		mPojo.setFilePath(mPath);
		mPojo.setUserId(MyOAApp.getInstance().getAccount().getUserId());
		mPojo.save();
		return mPojo;
	}
	
	/**
	 * 得到该用户笔记个数
	 * @param mId
	 */
	public static int getsize(String mId) {
		// Loads every matching row only to take the size of the list.
		List<NoteFilePojo> mList = new Select().from(NoteFilePojo.class).where("flag=? and userId=?", 1,mId).execute();
		int size = mList.size();
		return size;
	}
}
