/*
 * Wraps one Method.GroupInfo2 result, and the no-argument constructor leaves it null. toString
 * uses GroupInfo2's own string form and prints "null" when the result is unset.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class GetGroupInfoSuccessEvent extends BaseEvent {

	private Method.GroupInfo2 groupInfo;

	public GetGroupInfoSuccessEvent() {

	}

	public GetGroupInfoSuccessEvent(Method.GroupInfo2 groupInfo) {
		this.groupInfo = groupInfo;
	}

	public Method.GroupInfo2 getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(Method.GroupInfo2 groupInfo) {
		this.groupInfo = groupInfo;
	}

	@Override
	public String toString() {
		return "GetGroupInfoSuccessEvent{" + "groupInfo=" + groupInfo + '}';
	}
}
