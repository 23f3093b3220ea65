/*
 * ActiveAndroid table of a per-user note tree. Rows are folders or notes, linked by pid to their
 * parent's row id, with mIndex giving the order among siblings. A flag of 1 marks a note whose
 * HTML file is named after the row id under the note folder of the base path; deletion treats any
 * other flag as a folder. Static helpers list children in order, add a row after its siblings,
 * rename, count notes, and delete checked rows, removing folder contents recursively.
 */
package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.FileUtil;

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
public class NoteFilePojo extends Model implements Serializable {

	@Column(name = "name")
	private String fileNmae;
	
	@Column(name = "pid")
	private int pid;
	
	@Column(name = "mIndex")
	private int mIndex;
	
	@Column(name = "flag")
	private int flag;
	
	@Column(name = "path")
	private String filePath;
	
	@Column(name = "userId")
	private String userId;
	
	/**
	 * Not a column, so the checked state lives only in memory and is lost when rows are reloaded.
	 */
	private boolean checkFlag;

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
	
	/**
	 * The order-by clause is appended inside the where string, so rows come back sorted by mIndex
	 * ascending, limited to the current user.
	 */
	public static List<NoteFilePojo> findList(int pid) {
		List<NoteFilePojo> fileList = new Select().from(NoteFilePojo.class)
				.where("pid=? and userId=? order by mIndex", pid, MyApp.getInstance().getAccount().getUserid())
				.execute();
		return fileList;
	}
	
	public static void deleteCheck(List<Object> list) {
		// Walks the list from the end so that removing an item does not shift the indexes still to
		// visit. Every element must be a NoteFilePojo, or the cast throws.
		for (int i = list.size() - 1; i >= 0; i--) {
            NoteFilePojo object = (NoteFilePojo) list.get(i);
            if (object.isCheckFlag()) {
            	list.remove(object);
				// The row is removed from the database first. Its id is still used below to find
				// the note file or the child rows.
				object.delete();
				//删除文件
				if (object.getFlag() == 1) {
					File file = new File(FileUtil.getBasePath().getAbsolutePath() + File.separator + "note" + File.separator + object.mId + "_note.html");
					if (file.exists()) {
						file.delete();
					}
				} else {
					//删除文件夹
					deleteSub(object.mId, MyApp.getInstance().getAccount().getUserid());
				}
            }
        }
	}
	
	/**
	 * Depth-first removal of every row under a folder id for one user. It deletes each note's HTML
	 * file and recurses into sub-folders; an empty folder does nothing.
	 */
	private static void deleteSub(long id, String userId) {
		List<NoteFilePojo> sublist = new Select().from(NoteFilePojo.class)
				.where("pid=? and userId=?",id, userId)
				.execute();
		if (sublist.size() != 0) {
			for (NoteFilePojo subTemp : sublist) {
				subTemp.delete();
				if (subTemp.getFlag() == 1) {
					File file = new File(FileUtil.getBasePath().getAbsolutePath() + File.separator + "note" + File.separator + subTemp.mId + "_note.html");
					if (file.exists()) {
						file.delete();
					}
				} else {
					deleteSub(subTemp.mId, userId);
				}
			}
		}
	}

	public static void reName(NoteFilePojo item, String name) {
		item.setFileNmae(name);
		item.save();
	}

	public static NoteFilePojo createFile(String name, int flag, int pid, String path) {
		NoteFilePojo file = new NoteFilePojo();
		file.setFileNmae(name);
		file.setFlag(flag);
		// The index is the count of existing rows under this pid, so a folder with 3 children
		// gives the new row mIndex 3, placing it last. Unlike findList, this count is not filtered
		// by user.
		int index = new From(NoteFilePojo.class, new Sqlable() {

			@Override
			public String toSql() {
				return "select count(Id) ";
			}
		}).where("pid=?", pid).countTable();
		file.setmIndex(index);
		file.setPid(pid);
		file.setUserId(MyApp.getInstance().getAccount().getUserid());
		file.save();
        return file;
	}

	/**
	 * Counts only notes (flag 1) of the given user, across all folders.
	 */
	public static int getsize(String userId){
		List<NoteFilePojo> list = new Select().from(NoteFilePojo.class).where("flag=? and userId=?",1,userId).execute();
		int number = list.size();
		return number;
	}
}
