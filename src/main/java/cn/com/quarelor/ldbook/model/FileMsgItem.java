/*
 * Describes a file sent or received in a chat message, extending SimpleMsgItem with file name,
 * size, download URI, local path and transfer state. The main constructor parses name and size
 * from the message text, builds the download URI and checks whether a complete local copy already
 * exists.
 */
package cn.com.quarelor.ldbook.model;

import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.web.Method;

import java.io.File;

/**
 * 文件消息对象
 * 
 * 
 */
public class FileMsgItem extends SimpleMsgItem {

    private static final long serialVersionUID = -5353237510715738984L;
    private String fileName;
    private String fileUri;
    private long fileSize;
    /**
     * Local path of the file; the constructor fills in a default under the download base directory
     * when none is given.
     */
    private String localFile;
    // 1 下载中, 2 已下载
    private int isDownload;
    private boolean uploadFlag;
    private long createTime;

    private boolean isNeedTip;
    private Method.StrList targets;
    private String fileId;
    private String time;

    public FileMsgItem() {
    }

    /**
     * msg has the form name||size and is split at the last "||": "report.pdf||2048" gives name
     * report.pdf and size 2048, while "a||b" fails to parse and keeps the whole text with size 0.
     */
    public FileMsgItem(String msg, String sendTo, int isSend, int type, String recordFilePath, boolean isUpload,
            String localFile, long createTime) {

        super("", sendTo, isSend, type);
        int flag = msg.lastIndexOf("||");
        if (flag != -1) {
            setMsg(msg.substring(0, flag));
            try {
                fileSize = Long.parseLong(msg.substring(flag + "||".length()));
            } catch (Exception ex) {
                setMsg(msg);
                fileSize = 0;
            }
        } else {
            setMsg(msg);
            fileSize = 0;
        }
        // A path without a leading "||" is relative to the server and gets the base URL plus
        // postdata/ in front; one starting with "||" is kept as it is.
        if (!recordFilePath.startsWith("||")) {
            fileUri = MyApp.getInstance().getFileBaseUrl(0)
                    + String.format("postdata/%s", recordFilePath);
        } else {
            fileUri = recordFilePath;
        }
        fileName = getMsg();
        uploadFlag = isUpload;
        // Only a generated path is checked, so a caller-supplied localFile leaves isDownload at 0.
        // A file counts as downloaded only when its length equals the parsed size.
        if (TextUtils.isEmpty(localFile)) {
            localFile = FileDownloadManager.getInstance().getBaseFile() + "/" + localFileName(fileName);
            File file = new File(localFile);
            if (file.exists() && file.length() == fileSize) {
                isDownload = 2;
            }
        }
        this.localFile = localFile;
        this.createTime = createTime;

    }

    /**
     * Keeps only the last path segment and turns a bare "." or ".." into underscores, so "../x"
     * gives "x" and ".." gives "__", which keeps the joined path directly inside the base
     * directory.
     */
    private static String localFileName(String name) {
        String base = new File(name).getName();
        if (".".equals(base) || "..".equals(base)) {
            return base.replace('.', '_');
        }
        return base;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    /**
     * True only for state 2; state 1 is reported by isDownloading instead.
     */
    public boolean isDownload() {
        return isDownload == 2;
    }

    public void setDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isDownloading() {
        return isDownload == 1;
    }

    public int getIsDownload(){
    	return isDownload;
    }
    
    public void setIsDownload(int s){
    	isDownload = s;
    }
    
    public boolean isUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

	public boolean isNeedTip() {
		return isNeedTip;
	}

	public void setNeedTip(boolean isNeedTip) {
		this.isNeedTip = isNeedTip;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	/**
	 * The time is kept in this class's own field, separate from anything the parent stores.
	 */
	@Override
	public String getTime() {
		return time;
	}

	@Override
	public void setTime(String time) {
		this.time = time;
	}

	public Method.StrList getTargets() {
		return targets;
	}

	public void setTargets(Method.StrList targets) {
		this.targets = targets;
	}
	
	
}
