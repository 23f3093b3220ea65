/*
 * Serializable value returned by the file picker: the outer object has no path or name of its own
 * and lists each chosen file as a child FileObj that holds its path and name.
 */
package cn.com.quarelor.oa.file;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理器选中的文件：单个文件的路径和名称，或作为返回结果时携带全部选中的文件
 */
public class FileObj implements Serializable {

	private static final long serialVersionUID = 1L;
	private String filePath;
	private String fileName;
	private List<FileObj> selectedFileList = new ArrayList<FileObj>();

	public FileObj() {
	}

	public FileObj(String filePath, String fileName) {
		this.filePath = filePath;
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public List<FileObj> getSelectedFileList() {
		return selectedFileList;
	}
}
