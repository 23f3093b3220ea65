/*
 * Serializable holder for an open document's mode, type, ids, temp file, title, file and
 * handwritten pages, passed around as one object.
 */
package cn.com.quarelor.word.model;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 打开的文档: 打开方式(mode)、存放目录、临时文件、标题和手写页
 */
public class FileObject implements Serializable {
	private int mode;
	private int type;
	/**
	 * Also served by getFileId, so setting the folder id sets the file id too.
	 */
	private String folderId;
	private String allId;
	private String tempFile;
	private String fileTitle;
	/**
	 * java.io.File is serializable, so this field travels with the object.
	 */
	private File file;
	/**
	 * Null until setPages; serializing the object needs the list implementation itself to be
	 * serializable, such as ArrayList.
	 */
	private List<ContentPage> pages;

	/** 手写文档的一页, filename 为该页的文件名 */
	public static class ContentPage implements Serializable {
		private String filename;

		public ContentPage() {
		}

		public ContentPage(String filename) {
			this.filename = filename;
		}

		public String getFilename() {
			return filename;
		}

		public void setFilename(String filename) {
			this.filename = filename;
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	/** 文档编号, 即存放目录名 */
	public String getFileId() {
		// Same value as getFolderId; there is no separate field behind it.
		return folderId;
	}

	public String getAllId() {
		return allId;
	}

	public void setAllId(String allId) {
		this.allId = allId;
	}

	public String getTempFile() {
		return tempFile;
	}

	public void setTempFile(String tempFile) {
		this.tempFile = tempFile;
	}

	public String getFileTitle() {
		return fileTitle;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public List<ContentPage> getPages() {
		return pages;
	}

	public void setPages(List<ContentPage> pages) {
		this.pages = pages;
	}
}
