/*
 * Serializable description of one file. path is the remote address that FileDownloadTool opens and
 * takes the file name from. filePath receives the local result. size is held as text and read
 * through getFileSize. The int fields default to 0, and fileType chooses the download folder.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

public class FileItem implements Serializable {
	private String id;
	private String title;
	private String name;
	private String path;
	/**
	 * FileDownloadTool sets this to the absolute local path just before reporting success.
	 */
	private String filePath;
	private String size;
	/**
	 * Read by FileDownloadTool to choose the target folder; type is a separate field.
	 */
	private int fileType;
	private int type;
	private int icon;
	private int num;
	private int index;
	private String uploader;
	private String uploadTime;

	/** Size in bytes (0 when the server gave none). */
	public long getFileSize() {
		try {
			// "2048" gives 2048, while null or "2 KB" make parseLong throw, so the result is 0.
			return Long.parseLong(size);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
}
