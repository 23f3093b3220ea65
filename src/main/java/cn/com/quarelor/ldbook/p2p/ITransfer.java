/*
 * Host-side actions that P2PClient calls into: chat setup, media readiness, timers, voice,
 * messaging, reset and close.
 */
package cn.com.quarelor.ldbook.p2p;

public interface ITransfer {
	void chatInit();
	void setReadyVideo();
	void setReadyAudio();
	void sendChannelID(String siid);
	void renderVideo(byte[] temp_remoteData);
	void playAudio(byte[] data);
	void openTimer();
	void initVoice();
	void sendMessageToRemote(String msg);
	void p2pClose();
	void sendResetMessage();
}
