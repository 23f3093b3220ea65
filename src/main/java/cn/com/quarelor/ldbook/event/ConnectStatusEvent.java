/*
 * Pairs a connection state from the nested ConnectStatus enum with a free-text message. Under the
 * no-argument constructor both start null, and toString prints them as "null".
 */
package cn.com.quarelor.ldbook.event;

public class ConnectStatusEvent extends BaseEvent {

	private ConnectStatus mConnectStatus;

	private String msg;

	public ConnectStatusEvent(ConnectStatus mConnectStatus, String msg) {
		this.mConnectStatus = mConnectStatus;
		this.msg = msg;
	}

	public ConnectStatusEvent() {

	}

	public ConnectStatus getmConnectStatus() {
		return mConnectStatus;
	}

	public void setmConnectStatus(ConnectStatus mConnectStatus) {
		this.mConnectStatus = mConnectStatus;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "ConnectStatusEvent{" + "mConnectStatus=" + mConnectStatus
				+ ", msg='" + msg + '\'' + '}';
	}

	/**
	 * Declaration order fixes each constant's ordinal(), so inserting or reordering constants
	 * changes the ordinals that any stored or compared value relies on.
	 */
	public static enum ConnectStatus {

		/**
		 * 正常
		 */
		NOMAL,

		/**
		 * 断网
		 */
		NET_ERROR,

		/**
		 * 重新连接
		 */
		RETRYING,

		/**
		 * 无网络
		 */
		NO_NETWORK,

		/** 正在接收数据 */
		RECEIVING,

		/** 正在连接 */
		CONNECTING,

	}
}
