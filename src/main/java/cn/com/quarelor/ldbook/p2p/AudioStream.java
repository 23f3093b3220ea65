/*
 * Worker thread that passes buffers queued by putAudio to P2PClient.decodeAudio in arrival order.
 * close clears running and enqueues an empty array; a null or empty buffer ends the loop, and
 * exceptions end it after being logged.
 */
package cn.com.quarelor.ldbook.p2p;

import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.Queue;

public class AudioStream extends Thread {
	private Queue _outQueue = null;
	boolean running = false;
	boolean isStart = false;
	private P2PClient p2pClient;

	public AudioStream(P2PClient p2pClient) {
		_outQueue = new Queue();
		this.p2pClient = p2pClient;
	}

	public void close() {
		running = false;
		_outQueue.add(new byte[0]);
		interrupt();
	}
	
	public void putAudio(byte[] data) {
		_outQueue.add(data);
	}

	@Override
	public void run() {
		try {
			running = true;
			while (running) {
				byte[] buff = (byte[]) _outQueue.next();
				if (buff == null || buff.length <= 0) {
					running = false;
				} else {
					p2pClient.decodeAudio(buff);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Writes only isStart; run is governed by running, not by this flag.
	 */
	public void setRunning(boolean isRun) {
		this.isStart = isRun;
	}

}
