/*
 * Holds a do-not-disturb state as a bare int and defines no allowed values. The no-argument
 * constructor leaves it at 0, which toString prints as mDisturbState=0.
 */
package cn.com.quarelor.ldbook.event;

public class GroupDisturbEvent extends BaseEvent {

	/** 是否免打扰 */
	private int mDisturbState;

	public GroupDisturbEvent(int mDisturbState) {
		this.mDisturbState = mDisturbState;
	}

	public GroupDisturbEvent() {

	}

	public int getmDisturbState() {
		return mDisturbState;
	}

	public void setmDisturbState(int mDisturbState) {
		this.mDisturbState = mDisturbState;
	}

	@Override
	public String toString() {
		return "GroupDisturbEvent{" + "mDisturbState=" + mDisturbState + '}';
	}
}
