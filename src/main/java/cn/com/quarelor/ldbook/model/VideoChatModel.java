/*
 * Serializable call descriptor: the requesting party, the channel, and whether the call carries
 * video, audio or both. MediaChatManager looks the caller up by requestID and attaches the whole
 * object to its call-screen intent.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

public class VideoChatModel implements Serializable {

	private static final long serialVersionUID = -3888101250558272931L;

	// requestID userID
	private String requestID;
	private String channelID;
	// flag audio/video/mix
	private Media flag;

	public enum Media {
		VIDEO, AUDIO, MIX;
	}

	public VideoChatModel() {
		super();
	}

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public Media getMediaFlag() {
		return flag;
	}

	public void setMediaFlag(Media flag) {
		this.flag = flag;
	}
}
