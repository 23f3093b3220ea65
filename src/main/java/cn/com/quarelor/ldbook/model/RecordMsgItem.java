/*
 * Adds a recording's file path and duration to a SimpleMsgItem, turning a numeric message into
 * recordTime and a formatted display text.
 */
package cn.com.quarelor.ldbook.model;

import cn.com.quarelor.ldbook.util.DateUtil;

public class RecordMsgItem extends SimpleMsgItem {

	private static final long serialVersionUID = 3597857367742764781L;
	private String recordFilePath;
	private int recordTime;

	public RecordMsgItem() {
	}

	/**
	 * When msg parses as an int, recordTime takes that value and the message is replaced by
	 * DateUtil.formatTimeByS of it, so "015" gives recordTime 15. If msg is not numeric, the
	 * exception is swallowed, recordTime stays 0 and the message keeps what the superclass
	 * constructor set.
	 */
	public RecordMsgItem(String msg, String sendTo, int isSend, int type,
			String recordFilePath) {
		super(msg, sendTo, isSend, type);
		try {
			recordTime = Integer.valueOf(msg);
			super.setMsg(String.valueOf(recordTime));
			setMsg(DateUtil.formatTimeByS(Integer.parseInt(msg)));
		} catch (Exception e) {
		}
		// This assignment sits outside the try, so the path is kept even when msg fails to parse.
		this.recordFilePath = recordFilePath;
	}

	public String getRecordFilePath() {
		return recordFilePath;
	}

	public void setRecordFilePath(String recordFilePath) {
		this.recordFilePath = recordFilePath;
	}

	public int getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(int recordTime) {
		this.recordTime = recordTime;
	}

}
