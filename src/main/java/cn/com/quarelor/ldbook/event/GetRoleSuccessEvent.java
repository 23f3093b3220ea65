/*
 * Event carrying the user's role in a group, as a Method.GroupRole, once it has been fetched.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * 获取到自己在群中的角色
 */
public class GetRoleSuccessEvent extends BaseEvent {

	private Method.GroupRole eRole;

	public GetRoleSuccessEvent(Method.GroupRole eRole) {
		this.eRole = eRole;
	}

	public Method.GroupRole geteRole() {
		return eRole;
	}
}
