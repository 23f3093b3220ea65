/*
 * One failure callback with an error text, and two success callbacks, one for contact file lists
 * and one for device file lists, each with a total count.
 */
package cn.com.quarelor.ldbook.listener;

import cn.com.quarelor.ldbook.web.Method;

/**
 * 漫游文件（与联系人、我的设备之间的文件记录）请求的应答
 */
public interface FileRoamListener {

	void OnUserFileMsgFailed(String szErrMsg);

	void OnUserFileMsgSuccess(int total, Method.UserMsgInfoList2 vUserMsgInfoList);

	void OnUserDeviceFileMsgSuccess(int total, Method.UserDeviceMsgList vUserDeivceMsgInfoList);
}
