/*
 * Java side of a native peer-to-peer media library: it loads the wels and p2p native libraries,
 * declares their entry points and relays call events to the ITransfer host. Received audio goes
 * from recvAudio to the AudioStream queue, then to decodeAudio, which Speex-decodes each buffer
 * and writes it to an AudioTrack. readyVideo and readyAudio do nothing until onAccept has set
 * acceptP2P. initAudio must run before the first decodeAudio, because it creates the codec.
 */
package cn.com.quarelor.ldbook.p2p;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.style.QuoteSpan;
import android.util.Log;
import android.view.Surface;

import cn.com.quarelor.ldbook.speex.Speex;

public class P2PClient {

	private static final String TAG = "p2p";
	static {
		try {
			System.loadLibrary("wels");
			System.loadLibrary("p2p");
		} catch (Throwable e) {
			Log.e(TAG, "Failed to load p2p" + e.getMessage());
		}
	}

	private boolean acceptP2P;
	
	private AudioStream audioStream;

	private ITransfer transfer;
	private static final int FREQUENCY = 8000; // 音频频率
	private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT; // 音频录制编码
	

	public P2PClient(ITransfer transfer) {
		super();
		this.transfer = transfer;
		audioStream = new AudioStream(this);
	}

	/**
	 * Leaves transfer and audioStream null, so any method that uses them throws
	 * NullPointerException on such an instance.
	 */
	public P2PClient() {
		super();
	}

	/**
	 * 接受
	 */
	public void onAccept() {
		this.acceptP2P = true;
		transfer.chatInit();
	}

	public void recvVideo(byte[] data) {
	}

	public void recvAudio(byte[] data) {
		audioStream.putAudio(data);
	}

	public void readyVideo() {
		if (acceptP2P) {
			transfer.setReadyVideo();
			beginAudio();
		}
	}

	public void readyAudio() {
		if (acceptP2P) {
			beginAudio();
			transfer.openTimer();
			transfer.setReadyAudio();
		}
	}

	public void stopVideo() {

	}

	/**
	 * Closes the current AudioStream and swaps in a fresh, unstarted one, so a later beginAudio
	 * can start it. The track is released and set to null so decodeAudio stops writing; the codec
	 * object is closed but kept.
	 */
	public void stopAudio() {
		audioStream.close();
		audioStream = new AudioStream(this);
		if (track != null) {
			track.stop();
			track.release();
			track = null;
		}
		if (speexCodec != null) {
			speexCodec.closeSpeex();
			speexCodec.echocloseSpeex();
		}

	}

	public native void init(String id, int port, String channelId);

	public native void h264Init(int width, int height, int fps, int bitrate);

	public native void connect3();

	public native boolean createAudioRecorder();

	public native void startRecording();

	public native void createBufferQueueAudioPlayer();

	public native void continueRecording();

	public native void Destroy();

	public native void pauseRecording();

	public native void setSdp(String sdp);

	public native void acceptMedia(int mediaFlag);

	public native byte[] convertCameraData(byte[] data, int index, int width,
			int height, int mPhoneOrientation);

	// 进行编码
	public native void VideoEncoderBuffer(byte[] data, int width, int height,
			int len);

	// 编码音频
	public native byte[] AudioEncoderBuffer(byte[] data);

	public native void DestoryP2P();

	public native void setSurface(Surface surface, int height, int width);

	public native void createEngine();

	public native void H264Reset();

	private QuoteSpan queue;

	/**
	 * AudioTrack buffer size in bytes. At 8000 Hz, 16-bit mono is 16000 bytes per second, so 3200
	 * bytes hold 200 ms.
	 */
	protected int FRAME_SIZE = 3200;
	AudioTrack track = null;
	int min = 0;
	private Speex speexCodec;

	
	public void initAudio() {
		speexCodec = new Speex();
		speexCodec.init();
	}

	/**
	 * 开始音频
	 */
	public void beginAudio() {
		createEngine();
		createAudioRecorder();// 初始化录音机
		startRecording();
		// A Thread can be started only once, so a stream that has already been started is not
		// started again.
		if (audioStream.getState() == Thread.State.NEW) {
			audioStream.start();
		}

		// A track left from an earlier call is stopped and released before a new one replaces it.
		if (track != null) {
			track.stop();
			track.release();
		}
		track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, FREQUENCY,
				AudioFormat.CHANNEL_OUT_MONO, AUDIO_ENCODING, FRAME_SIZE,
				AudioTrack.MODE_STREAM);
		track.play();
		// The host's initVoice runs last, after recording has started and the track is playing.
		transfer.initVoice();
	}

	public void P2PClose() {
		transfer.p2pClose();
	}

	public void sendMessage(String content) {
		transfer.sendMessageToRemote(content);
	}

	public void sendResetMessage() {
		transfer.sendResetMessage();
	}

	public void OnConnectFalie() {
	}

	/**
	 * Runs on the AudioStream thread. Output is dropped while track is null, for example after
	 * stopAudio.
	 */
	public void decodeAudio(byte[] audioBuffer) {
		byte[] decodeResult = speexCodec.decodeSpeex1(audioBuffer);
		if (track != null) {
			track.write(decodeResult, 0, decodeResult.length);
		}
	}

	/**
	 * Returns null in every case.
	 */
	public VideoStream getVideoStream() {
		return null;
	}

}
