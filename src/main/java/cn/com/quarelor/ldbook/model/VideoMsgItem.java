/*
 * Chat message item that adds a video address and an upload-in-progress flag to SimpleMsgItem. The
 * flag starts false and changes only through setUploading, and both constructors pass straight to
 * the parent.
 */
package cn.com.quarelor.ldbook.model;

public class VideoMsgItem extends SimpleMsgItem {

	private static final long serialVersionUID = -863590309451115326L;
	
	/**
	 * 视频地址
	 */
	private String videoUrl;
	/*
	 * 上传状态，默认不上传
	 */
	private boolean uploading = false;

	public VideoMsgItem(String msg, String jid, int direction, int msg_flag) {
		super(msg, jid, direction, msg_flag);
	}

	public VideoMsgItem() {
		super();
	}
	
	public boolean isUploading() {
		return uploading;
	}
	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

}
