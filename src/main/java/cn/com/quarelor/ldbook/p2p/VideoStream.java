/*
 * Thread built like AudioStream for H.264 buffers queued by putH264: run takes buffers off the
 * queue but does nothing with non-empty ones. close clears running and enqueues an empty array,
 * and exceptions end the loop after being logged.
 */
package cn.com.quarelor.ldbook.p2p;

import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.Queue;

public class VideoStream extends Thread {
	private Queue _outQueue = null;
	boolean running = false;
	boolean isStart = false;
	private P2PClient p2pClient;

	public VideoStream(P2PClient p2pClient) {
		_outQueue = new Queue();
		this.p2pClient = p2pClient;
	}

	public void close() {
		running = false;
		_outQueue.add(new byte[0]);
		interrupt();
	}
	
	public void putH264(byte[] data) {
		_outQueue.add(data);
	}

	@Override
	public void run() {
		try {
			running = true;
			while (running) {
				byte[] buff = (byte[]) _outQueue.next();
				// an empty buffer ends the loop
				if (buff == null || buff.length <= 0) {
					running = false;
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
	 * Writes only isStart; run checks running, not this flag.
	 */
	public void setRunning(boolean isRun) {
		this.isStart = isRun;
	}

}
