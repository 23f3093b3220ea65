/*
 * Tracks sent messages and marks them failed when no removal arrives in time. trackMsg adds an
 * entry to a shared list and starts a worker on the app executor if none is running. removeTrack
 * drops the entry when the message is confirmed. The worker waits while the list is empty, then
 * wakes every 10 seconds, marks entries older than 15 seconds as unsuccessful in storage, and
 * broadcasts a refresh. All list access goes through mLock.
 */
package cn.com.quarelor.ldbook.tools;

import android.content.Intent;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.TrackMsg;

import java.util.ArrayList;

public class MessageTracker {

	private static MessageTracker tracker;
	/**
	 * Guards messageList and is also the monitor the worker waits on while the list is empty.
	 */
	private Object mLock = new Object();

	private static final long TIME_OUT = 15000;// 超时时间
	private static final long TIME_INTERVAL = 10000;// 检测时间间隔
	private MsgTrackThread taskThread;

	private ArrayList<TrackMsg> messageList = new ArrayList<TrackMsg>();

	private MessageTracker() {
	}

	public static MessageTracker getInstance() {
		if (tracker == null) {
			tracker = new MessageTracker();
		}
		return tracker;
	}

	public void trackMsg(String msgID, long createTime, int type) {
		// The tracked time is the moment of this call, which the timeout is measured from.
		TrackMsg msg = new TrackMsg(msgID, System.currentTimeMillis());
		msg.setType(type);
		synchronized (mLock) {
			messageList.add(msg);
			// A worker that was closed reports not running and is replaced by a new one, so
			// tracking resumes after destoryTrack.
			if(taskThread == null || !taskThread.isRunning()){
				if(taskThread != null){
					taskThread = null;
				}
				taskThread = new MsgTrackThread();
				MyApp myapp = MyApp.getInstance();
				myapp.getExcutorService().execute(taskThread);
			}
			// Wakes a worker blocked in wait because the list was empty.
			mLock.notifyAll();
		}
	}

	public void removeTrack(String messageID) {
		TrackMsg msg = new TrackMsg(messageID);
		synchronized (mLock) {
			messageList.remove(msg);
		}
	}

	/**
	 * Needs a prior trackMsg call to have created a worker; the notify wakes a waiting worker so
	 * it sees run as false and ends its loop.
	 */
	public void destoryTrack() {

		taskThread.close();
		synchronized (mLock) {
			mLock.notifyAll();
		}
		taskThread = null;
	}

	private class MsgTrackThread implements Runnable {

		/**
		 * Written by close on another thread and read in the loop without synchronization.
		 */
		private boolean run;

		public MsgTrackThread() {
			run = true;
		}

		public boolean isRunning() {
			return run;
		}

		@Override
		public void run() {

			while (run) {

				// 如果客户端没有在发送消息了，则进入wait状态
				synchronized (mLock) {
					// The emptiness check happens once under the lock; after waking, the worker
					// sleeps and sweeps without checking the list again.
					if (messageList.size() == 0) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							Logger.e(e.getMessage());
						}
					}
				}

				try {
					// Sweeps happen at 10-second steps. A message tracked just before one sweep is
					// about 10 seconds old there, under the 15-second limit, so it is usually
					// caught on the next sweep, near 20 seconds.
					Thread.sleep(TIME_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
				long currentTime = System.currentTimeMillis();
				boolean needSendBroadCase = false;
				synchronized (mLock) {
					for (int i = 0; i < messageList.size(); i++) {
						TrackMsg trackMsg = messageList.get(i);
						if (currentTime - trackMsg.getMessageTime() > TIME_OUT) {
							// 更新数据库 标记为发送失败
							MessagePojo.updateSuccessValue(
									trackMsg.getMessageID(), false);
							messageList.remove(i);
							// Stepping the index back after removal keeps the element that moved
							// into slot i from being skipped.
							i--;
							needSendBroadCase = true;
						}
					}

					if (needSendBroadCase) {
						// At most one broadcast goes out per sweep, however many messages timed
						// out in it.
						Intent intent = new Intent("zwtx_action_refersh_current_msg");
						MyApp.getInstance().getApplicationContext()
								.sendBroadcast(intent);
					}
				}
			}
		}

		public void close() {
			run = false;
		}
	}
}
