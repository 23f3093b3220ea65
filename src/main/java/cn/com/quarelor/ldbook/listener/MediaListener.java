/*
 * Callbacks for a received SDP string, an H.264 reset and a rejected chat.
 */
package cn.com.quarelor.ldbook.listener;

public interface MediaListener {
	public void recSdp(String sdp);

	public void h264Reset();

	public void rejectChat(String userId);

}
