/*
 * Single success callback carrying the source and target user ids, the chat type, and both a user
 * message list and a group message list.
 */
package cn.com.quarelor.ldbook.listener;

import cn.com.quarelor.ldbook.web.Method;

/**
 * 合并转发消息的内容已取回（GetMergerTransMsg 的应答）
 */
public interface MergedMsgListener {

	void getMergedMsgSuccess(String szSrcUserID, String szDstUserID, Method.ChatType eChatType,
			Method.UserMsgInfoList2 vUserMsgInfoList, Method.GroupMsgInfoList4 vGroupMsgInfoList4);
}
