/*
 * Plain Serializable holder for one mail, with three nested value types. User is one address entry
 * and fills the from, to, cc and bcc lists. Attachment describes a file of the mail with its size
 * as text and a localPath for a copy on the device. AttachFile carries a local path, a server path
 * and a numeric size. No field is initialised, so every list getter returns null until it is set.
 */
package cn.com.quarelor.oa.mail;

import java.io.Serializable;
import java.util.List;

/**
 * One mail as the server's mail4m_getContentOfMail.do gives it (read by Gson) or as a stored
 * draft/outbox row rebuilds it: recipients, body, attachments.
 */
public class MailContent implements Serializable {
	/**
	 * 0 when never set.
	 */
	private long dbId;
	private String subject;
	private String msgContent;
	/**
	 * A list, like the recipient fields, rather than a single sender.
	 */
	private List<User> from;
	private List<User> to;
	private List<User> cc;
	private List<User> bcc;
	private List<Attachment> attachments;


	/**
	 * One address entry: an id and a display name.
	 */
	public static class User implements Serializable {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}


	/**
	 * A file of the mail: name, size text, url, optional local copy and a folder flag.
	 */
	public static class Attachment implements Serializable {
		private String name;
		/**
		 * Kept as text, unlike AttachFile.fileSize, which is a long.
		 */
		private String size;
		private String url;
		private String localPath;
		private boolean isFolder;

		public boolean isFolder() {
			return isFolder;
		}

		/**
		 * The setter is setIsFolder; isFolder defaults to false.
		 */
		public void setIsFolder(boolean isFolder) {
			this.isFolder = isFolder;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getLocalPath() {
			return localPath;
		}

		public void setLocalPath(String localPath) {
			this.localPath = localPath;
		}
	}


	/**
	 * A file being attached: name, local path, path on the server and size in bytes.
	 */
	public static class AttachFile implements Serializable {
		private String name;
		private String path;
		private String serverPath;
		private long fileSize;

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

		public String getServerPath() {
			return serverPath;
		}

		public void setServerPath(String serverPath) {
			this.serverPath = serverPath;
		}

		public long getFileSize() {
			return fileSize;
		}

		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}
	}

	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public List<User> getFrom() {
		return from;
	}

	public void setFrom(List<User> from) {
		this.from = from;
	}

	public List<User> getTo() {
		return to;
	}

	public void setTo(List<User> to) {
		this.to = to;
	}

	public List<User> getCc() {
		return cc;
	}

	public void setCc(List<User> cc) {
		this.cc = cc;
	}

	public List<User> getBcc() {
		return bcc;
	}

	public void setBcc(List<User> bcc) {
		this.bcc = bcc;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
}
