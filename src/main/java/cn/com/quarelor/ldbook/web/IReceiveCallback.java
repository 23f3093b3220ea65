/*
 * Declares one callback interface whose methods each receive the fields of one kind of event or
 * reply as typed arguments: login and online state, groups and meetings, user and group messages,
 * roaming history, notices, audio and video signalling, push projects and red packets. Every
 * method returns void and none has a default body or a throws clause, so an implementing class
 * must define all of them and can act on an event only through its own state or side effects. Many
 * events come as Success and Failed pairs, and in numbered or _PC variants whose signatures differ
 * only in list type or in the counters they carry. The payload types come from the wildcard import
 * of Method.
 */
package cn.com.quarelor.ldbook.web;

import cn.com.quarelor.ldbook.web.Method.*;

/**
 * Every member is implicitly public and abstract, so adding a method here stops every implementing
 * class from compiling until it defines that method too.
 */
public interface IReceiveCallback {


        // 用户登录状态
        void OnUserOnlineNotify(String serverId, TerminalType type);
        /**
         * This is a separately named method, not an overload of the one above, so an
         * implementation must define both; it adds a deviceId to the same server id and terminal
         * type.
         */
        void OnUserOnlineNotify1(String serverId, TerminalType type, String deviceId);
        // 用户登出通知
        void OnUserOfflineNotify(String serverId);
        // 用户登录成功
        void OnUserLoginSuccess(boolean is_first_login);

        /**
         * The three online-list callbacks take the same position in the protocol but differ only
         * in list type (UserLogInfoList, UserLogInfo2List, UserLogInfo3List), and each must be
         * defined even if only one format is handled.
         */
        void OnUserOnlineList(UserLogInfoList list);
        void OnUserOnlineList2(UserLogInfo2List list);
        void OnUserOnlineList3(UserLogInfo3List list);

        void OnSetUserState(String serverId, UserState state);

        /**
         * The payload arrives as an unparsed String, so any structure inside content is left to
         * the implementation.
         */
        void OnUserNotify(String serverId, String content);

        void OnHeartBeat(String serverId, String content);

        /**
         * rejectFlag is a plain int with no enum, so this interface fixes no set of values for it.
         */
        void OnSetSystemNoticeHasOpen(String serverId, int rejectFlag, String custUUID);

        void OnUserExitForIosSuccess(String serverId);

        /**
         * The failure variant adds a reason string to the serverId that OnUserExitForIosSuccess
         * receives.
         */
        void OnUserExitForIosFailed(String serverId, String reason);

        //获取用户最后登录时间(PC端首次登录显示未读消息)
        void OnUserLastLoginTimeSuccess(String serverId, long lastLoginTime, long lastLogoutTime, long nowTime);

        /**
         * Unlike the success callback, which gets three long times, this one gets nowTime as a
         * String and identifies the user by userId rather than serverId, so the two cannot share
         * one time-handling path without a conversion.
         */
        void OnUserLastLoginTimeFailed(String userId, String nowTime);

        //服务器踢人通知
        void OnUserKickNotify();

        /**
         * group_id, group_name and the member ids are separate arguments here, whereas
         * OnAddGroupMemberSuccess receives a whole GroupInfo.
         */
        void OnCreateGroupSuccess(String serverId, String group_id, String group_name, StrList userlist);

        /**
         * The group management failure callbacks take only two identifiers and no reason text, so
         * no cause can be passed through them.
         */
        void OnCreateGroupFailed(String userId, String groupId);

        void OnDismissGroupSuccess(String serverId, String groupId);

        void OnDismissGroupFailed(String serverId, String groupId);

        /**
         * The parameter named MemberList is a GroupInfo, not a list type; OnAddGroupMemberSuccess2
         * further down takes a GroupInfo2 for the same event.
         */
        void OnAddGroupMemberSuccess(String serverId, GroupInfo MemberList);

        void OnAddGroupMemberFailed(String userId, String groupId);

        /**
         * Receives a StrList together with group_id rather than a refreshed group object.
         */
        void OnDelGroupMemberSuccess(String serverId, String group_id, StrList userlist);

        void OnDelGroupMemberFailed(String userId, String groupId);

        void OnSetGroupNameSuccess(String serverId, String group_id, String group_name);

        void OnSetGroupNameFailed(String userId, String groupId);

        // 查询群用户信息
        void OnGroupInfoWithMobileSuccess(GroupInfo info);

        /**
         * The matching success callback receives only a GroupInfo and no serverId; a second
         * success form, OnGroupInfoWithMobileSuccess2, takes a GroupInfo2.
         */
        void OnGroupInfoWithMobileFailed(String serverId, String groupId);

        // 获取群列表
        void OnGroupDataList(GroupInfoList group_list);

        //获取群列表
        void OnGroupDataList2(GroupInfoList2 group_list);

        /**
         * Like the two group-list callbacks above, it receives only the list, with no server or
         * user id.
         */
        void OnGroupDataList3(GroupInfoList3 group_list);

        /**
         * This first version passes record then total; the 3, 4 and 5 variants insert
         * current_count between them, so in those the third int is current_count, not total.
         */
        void OnGroupRoamMessageSuccess(String serverId, String group_id, int record, int total, GroupMsgInfoList message_list);

        void OnGroupRoamMessage3Success(String serverId, String group_id, int record, int current_count, int total, GroupMsgInfoList2 message_list);

        void OnGroupRoamMessage4Success(String serverId, String group_id, int record, int current_count, int total, GroupMsgInfoList4 message_list);

        void OnGroupRoamMessage5Success(String serverId, String group_id, int record, int current_count, int total, GroupMsgInfoList5 message_list);

        /**
         * The PC variant goes back to the two-counter form (record, total) while using the list
         * type of the 5 variant.
         */
        void OnGroupRoamMessage_PCSuccess(String serverId, String group_id, int record, int total, GroupMsgInfoList5 message_list);

        /**
         * Failure callbacks are declared for the base and 3 versions, each taking only serverId
         * and groupId.
         */
        void OnGroupRoamMessageFailed(String serverId, String groupId);
        void OnGroupRoamMessage3Failed(String serverId, String groupId);
        // 用户之间相互发信息
        void OnUserMessage(String from_id, String application_id, MessageType type, long timestamp, String content, FontInfo info, String token);

        // 服务器收到用户信息
        void OnUserMessageFailed(String user_id, String from_id);

        // 群消息
        void OnGroupMessage(String from_id, String group_id, MessageType type, long timestamp, String content, FontInfo info, String token);
        /**
         * Same arguments as OnGroupMessage with a need_push flag appended at the end.
         */
        void OnGroupMessage3(String from_id, String group_id, MessageType type, long timestamp, String content, FontInfo info, String token, boolean need_push);

        void OnGroupMessageFailed(String from_id, String group_id);

        /**
         * Has exactly the parameter list of OnGroupMessage.
         */
        void OnMeetMessage(String from_id, String group_id, MessageType type, long timestamp, String content, FontInfo info, String token);

        /**
         * Named OnMeetMsgFailed rather than OnMeetMessageFailed; its arguments match
         * OnGroupMessageFailed.
         */
        void OnMeetMsgFailed(String from_id, String group_id);

        void OnUserChatWave(String from_id, String group_id);



        //获取历史消息
        void OnGetUserMsgDataListSuccess(String user_id, String msg_id, int record, int total, StrList message_list);

        /**
         * Unlike most failure callbacks here, this one echoes the same four values as the success
         * call and adds a reason string.
         */
        void OnGetUserMsgDataListFailed(String user_id, String msg_id, int record, int total, String reason);

        void OnGetGroupMsgDataListSuccess(String user_id, String msg_id, int record, int total, StrList msg_list);

        void OnGetGroupMsgDataListFailed(String user_id, String msg_id, int record, int total, String reason);

        /**
         * Position is given by from_offset and offset_Total here instead of record and total.
         */
        void OnGetNoticeMessageByGroupIDSuccess(String from_id, String group_id, int from_offset, int offset_Total, NoticeMsgInfoList notice_msg_list);

        void OnGetNoticeMessageByGroupIDFailed(String from_id, String group_id);

        // 支持群内和私聊所有的转发
        void OnThirdForwardSuccess(String serverId, String msgId);

        //用户接收的历史离线消息
        void OnUserOffFileMsgSuccess(String serverId, UserMsgInfoList2 message_list);

        //服务器的应答音频请求
        void OnUserOffRequestAVResult(String from_id, String group_id, String application_id, String action, int code);

        // 数据同步
        void OnUserFileMsgFailed(String user_id, String msg_id);

        /**
         * Three ints precede the list in the order record, total_count, offset_Total;
         * OnUserRoamMessage2Success uses offset, total_count, offset_Total for the same slots.
         */
        void OnUserFileMsgSuccess(String peer_id, String peer_user_id, int record, int total_count, int offset_Total, UserMsgInfoList2 msg_list);

        /**
         * Receives only the list, with no owning user id.
         */
        void OnGroupOffLineMessage(GroupOffLineMsgInfoList list);

        void OnUserOffLineMessage(UserOffLineMsgInfoList list);

        /**
         * The three recent-chat callbacks share the userId first argument and differ only in list
         * type.
         */
        void OnGetRecentChatMsgSuccess(String userId, UserRecentChatInfoList list);
        void OnGetRecentChatMsgSuccess2(String userId, UserRecentChatInfoList2 list);
        void  OnGetRecentChatMsgSuccess3(String userId, UserRecentChatInfoList3 list);
        /**
         * Separate from OnAddGroupMemberSuccess above because it takes GroupInfo2; an
         * implementation has to handle both.
         */
        void OnAddGroupMemberSuccess2(String serverId, GroupInfo2 MemberList);

        //搜索记录响应
        void OnSearchUserMsgSuccess(String user_id, String msg_id, String search_keyword, UserMsgInfoList3 msg_list);

        /**
         * offset and count precede the list; each _PC variant has the same parameter list as its
         * non-PC partner, so only the name tells them apart.
         */
        void OnGetSystemNotifyMsgSuccess(String serverId, int offset,int count,SystemNotifyMsgList message_list);
        void OnGetSystemNotifyMsgSuccess_PC(String serverId, int offset,int count,SystemNotifyMsgList message_list);
        void OnGetSystemNotifyMsgSuccess2(String serverId, int offset,int count,SystemNotifyMsgList2 message_list);
        void OnGetSystemNotifyMsgSuccess2_PC(String serverId, int offset,int count,SystemNotifyMsgList2 message_list);

        /**
         * timestamp is a long here, while OnNoticeMessageSuccess and OnNewNoticeMessageSuccess
         * receive timeStamp as a String.
         */
        void OnSystemNotifyMsg(String serverId, String msgId, String msg_op_name, String msgKey, long timestamp, String msgval);
        /**
         * group_id comes before from_id here, but OnThirdUserFileMessage puts from_id first, so
         * the two leading Strings are easy to swap.
         */
        void OnThirdGroupFileMessage(String group_id, String from_id, long timestamp, String path, FontInfo info, String token);

        /**
         * Order group_id, from_id, token, path differs from OnThirdGroupFileMessage, where path
         * comes before info and token.
         */
        void OnThirdGroupFileMsgSuccess(String group_id, String from_id, String token, String path);

        void OnThirdFileMsgSuccess(String userId, String msgToken);

        void OnThirdUserFileMessage(String from_id, String application_id, long timestamp, String path, FontInfo info, String token);

        void OnThirdChat(String application_id, String from_id, String token);

        void OnThirdExit(String from_id, String group_id);

        void OnThirdGroupDataList(String serverId, GroupInfoList2 group_list);

        void OnThirdSendDeleteDocumentSuccess(String serverId,String path,String from_id);
        // 自定义消息
        void OnICEProcessMsgSuccess(String from_id, String source_id, ICEState state);

        void OnICEProcessMsgFailed(String peer_user_id, String roomId);

        /**
         * sub_manager is passed as a raw int.
         */
        void OnRequestAVSuccess(String peer_id, String room_id, int sub_manager);

        void OnRequestAVFailed(String peer_id, String room_id);

        /**
         * A refusal still carries an sdp string.
         */
        void OnRefuseVideoSuccess(String peer_id, String room_id, String sdp);

        void OnRefuseVideoFailed(String peer_id, String room_id);

        void OnSendLocalSdpToRemoteSuccess(String peer_id, String room_id, String sdp);

        void OnSendLocalSdpToRemoteFailed(String peer_id, String room_id);

        /**
         * state is a raw int here, while OnICEProcessMsgSuccess receives an ICEState.
         */
        void OnRecvAVConnectState(String user_id, String source_id, int state, int sub_manager);

        /**
         * enabled is an int, not a boolean.
         */
        void OnWorkingCyclePushDataMsg(String peer_id, int enabled);

        //删除聊天记录
        void OnDeleteUserMsgSuccess(String applicationId, String msgId, StrList strlist, ChatType type, boolean isAll, String peerId, String fromId, String groupId, long time);

        void OnRemoveRecentChatMsgSuccess(String fromId, String toId);

        void OnRemoveRecentChatMsgFailed(String fromID, String toId);

        /**
         * Takes twelve arguments, with two times in different types (time as int, timeValue as
         * long) and several adjacent Strings whose order the compiler cannot check.
         */
        void OnRevoCationUserMsgSuccess(String fromId, String toId, String userId, ChatType chatType, int time, String nickName, String fileType, MessageType messageType, boolean isGroup, boolean isFileType, String fileNetAdd, long timeValue);




        /**
         * These four methods lack the On prefix that all other methods here carry.
         */
        void AddPushProjectSuccess(String appId, String projectCode, String pushToken);
        void SetPushProjectStateSuccess(String appId, String projectCode,int state,TerminalType type);
        void DelPushProjectSuccess(String appId, String projectCode);
        /**
         * Despite its getter-like name it returns void and receives the list as an argument.
         */
        void GetPushProjectList( String appId,PushProjectInfoList projectInfoList);

        //设备实体接口--
        void OnSendVideoGroupIDSuccess(String userId, String server_user_id, String roomId, int videoType);
        void OnSendVideoGroupIDFailed(String user_id, String room_id);

        /**
         * timestamp and RoomId are ints here, unlike the long timestamps of the message callbacks;
         * the failure variant receives the same three values.
         */
        void OnSendRedPacketSuccess(String from_id, int timestamp, int RoomId);

        void OnSendRedPacketFailed(String from_id, int timestamp, int RoomId);

        /**
         * The success form starts with roomId, while OnSetGroupAdminFailed starts with serverId.
         */
        void OnSetGroupAdminSuccess(String roomId, String opetate, String groupAdminId);

        void OnSetGroupAdminFailed(String serverId, String roomId);

        void OnRemoveGroupAdminSuccess(String roomId, String opetate, String groupAdminId);

        void OnRemoveGroupAdminFailed(String serverId, String roomId);

        void OnH264EncodeNeedResetSuccess(String fromID, String toId);

        /**
         * ownerId is an int while the other ids are Strings.
         */
        void OnSetAndoridDeviceTypeSuccess(String  serverId, String groupId, int ownerId);
        void OnUserEnableSuccess(String deviceType, String userId, boolean status);
        void OnSetClientUserChatStateSuccess(String serverId, String userId, int state);


        /**
         * Ten arguments: four Strings, then five ints, then the detail list; the five ints share
         * one type, so their order must match exactly.
         */
        void OnGetPacketDetailInfoSuccess(String serverId, String red_packet_serial_id, String receive_user_id, String receive_user_name, int red_packet_price_total, int red_packet_count, int red_packet_type, int red_packet_state,
                                          int sort_number,PacketDetailList packetDetailInfoList);

        void OnGetUserPacketSuccess(String serverId, int receivePrice);
        void OnSetOfficialGroupStateSuccess(String userId, String serverId, int fgs);

        void OnSetOfficialGroupStateFailed(String serverId, String groupId);

        void OnCleanSystemNotifyMsgSuccess(String userId);

        void OnGetAllOfficialGroupDateList(int roanType, int offset, int count, GroupInfoList groupInfoList);

        void OnChangeUserNameSuccess(String userId, String nickName);

        void OnDeleteOfficialGroupSuccess(String userId,String applicationId);

        void OnDeleteOfficialGroupFailed(String userId,String applicationId);

        void OnDeleteSystemNotifyMsgSuccess(String userId,String msgId);
        void OnPublishNoticeSuccess(String userId, int rType, String groupId, String msgId, String noticeInfo);
        /**
         * timeStamp arrives as a String; this and OnNewNoticeMessageSuccess match up to msgKey,
         * then differ in the next slot (title here, msgval there) and in the last one.
         */
        void OnNoticeMessageSuccess(String userId,String groupId,MessageType messageType,String timeStamp,String msgKey,String title,FontInfo fontInfo,String msgValue);
        void OnDelNoticeMessageByNoticeIDSuccess(String userId, String msgId);
        void OnNewNoticeMessageSuccess(String userId,String groupId,MessageType messageType,String timeStamp,String msgKey,String msgval,FontInfo fontInfo,String msgBody);
        /**
         * The three acknowledgements below share one shape, an id pair and a long timestamp, as
         * does OnServHasRecvDeviceMsg; only the method name says which kind of send was received.
         */
        void OnServHasRecvMsg(String serverId, String toId, long timestamp);
        void OnServHasRecvGroupMsg(String serverId, String groupId, long timestamp);
        void OnServHasRecvMultiMsg(String serverId, String toId, long timestamp);

        /**
         * printKey and noticeID are ints while the other ids are Strings; both failures carry a
         * commandType string.
         */
        void OnNoticeMessageFailed(String userId, String clientId, int printKey, String commandType);
        void OnDelNoticeMessageByNoticeIDFailed(String userId, String clientId, int noticeID, String commandType);

        void OnServerDeleteUserSuccess(String serverId, String username);
        void OnGetServTimeSuccess(String serverId, long timestamp);
        void OnSetGroupDisturbStateSuccess(String serverId,String groupId,int status);
        /**
         * Three ints in the order record, msg_count, total_count precede the list.
         */
        void OnUserDeviceFileMsgSuccess(String serverId, int record, int msg_count, int total_count, UserDeviceMsgList userDeviceMsgList);
        void OnUserDeviceFileMsgFailed(String user_id, String msg_id);

        void OnUserRoamDeviceMessageSuccess(String serverId, int record, int msg_count, int total_count, UserDeviceMsgList userDeviceMsgList);
        /**
         * Drops msg_count, so the second int here is total_count, but it is msg_count in
         * OnUserRoamDeviceMessageSuccess.
         */
        void OnUserRoamDeviceMessageSuccess2(String serverId, int record, int total_count, UserDeviceMsgList userDeviceMsgList);
        void OnUserRoamDeviceMessageFailed(String user_id, String msg_id);
        void OnUserRoamDeviceMessageFailed2(String serverId, String msgId);
        void OnServHasRecvDeviceMsg(String user, String toId, long timestamp);

        void OnGetMergerTransMsgFailed(String serverId, String userId);
        /**
         * Receives both a user message list and a group message list along with a ChatType.
         */
        void OnGetMergerTransMsgSuccess(String serverId, String userId, ChatType type, UserMsgInfoList2 msg_list, GroupMsgInfoList4 group_msg_list);
        void OnRefuseRecvFileSuccess(String serverId, String from_id, String msg_id);
        void OnRefuseRecvFileFailed(String userId, String resultMsg);

        /**
         * Same leading arguments as OnCreateGroupSuccess plus a long time and a content string.
         */
        void OnCreateMeetingSuccess(String serverId, String group_id, String group_name, StrList userlist, long time, String content);
        void OnCreateMeetingFailed(String userId, String groupId);
        void OnDismissMeetingSuccess(String serverId, String token);
        /**
         * time is passed as a String here.
         */
        void OnDismissMeetingFailed(String token, String time);
        /**
         * customerEntId is a StrList while the other five values are Strings.
         */
        void OnCreateOfficialGroupSuccess(String customerId, String applicationId, String customerSpid, String customerUserId, String customerAdminId, StrList customerEntId);
        void OnCreateOfficialGroupFailed(String serverId, String applicationId);
        /**
         * Receives a MeetingInfo and also a separate StrList of users.
         */
        void OnAddMeetingMemberSuccess(String serverId, MeetingInfo MemberList, StrList userlist);
        void OnAddMeetingMemberFailed(String userId, String clientId);
        void OnDelMeetingMemberSuccess(String serverId, String roomId, StrList userlist);
        void OnDelMeetingMemberFailed(String userId, String clientId);
        void OnMeetingDataList(MeetingInfoList meetingInfoList);



        void OnMobileGetRoleInGroupSuccess(String customerUserId, String customerGroupId, GroupRole groupRole);

        void OnMobileGetRoleInGroupFailed(String customerUserId, String customerGroupId);

        void OnGroupInfoWithMobileSuccess2(GroupInfo2 groupInfo2);

        /**
         * The five third-count callbacks share the signature (fromLoginId, customType, token), so
         * only the name distinguishes login, incoming message and send results.
         */
        void OnThirdCountLoginSuccess(String fromLoginId, int customType, String token);

        void OnThirdCountLoginFailed(String fromLoginId, int customType, String token);

        void OnThirdCountMsg(String fromLoginId, int customType, String token);

        void OnThirdCountSendMsgSuccess(String fromLoginId, int customType, String token);

        void OnThirdCountSendMsgFailed(String fromLoginId, int customType, String token);

        /**
         * Counters are offset, total_count and offset_Total, in that order.
         */
        void OnUserRoamMessage2Success(String userId, String device, int offset, int total_count, int offset_Total, UserMsgInfoList2 msg_list);

        void OnUserRoamMessage2Failed(String userId, String token);

        void OnUserRoamMessage3Success(String userId, String applicationId, int offset, int count, int offset_Total, UserMsgInfoList3 msg_list);
        /**
         * This base version has only offset and count; the 3 variant adds offset_Total and the PC
         * variant names its second int count_total.
         */
        void OnUserRoamMessageSuccess(String userId, String applicationId, int offset, int count, UserMsgInfoList msg_list);
        void OnUserRoamMessage_PCSuccess(String userId, String applicationId, int offset, int count_total, UserMsgInfoList3 msg_list);
        void OnUserRoamMessageFailed(String clientId, String token);


        /**
         * isPC is a String, not a boolean.
         */
        void OnSearchGroupOrMeetingMsgSuccess(String clientId, String isPC, String keyWords, GroupMsgInfoList5 message_list);

        void OnSendAllUserOnlineTime(UserOnlineTimeInfoList message_list);

        void OnEndMeetingSuccess(String serverId, String groupId, String groupName, long endTime);
        void OnEndMeetingFailed(String groupId, String groupName);

        /**
         * transfer_id is a long while sendId is a String.
         */
        void OnSendFileInfoBeforeTransferSuccess(String userId, String deviceId, long transfer_id,String sendId);
        void OnSendFileInfoBeforeTransferFailed(String userId, String resultMsg);
        void OnGetUserSignedMsgSuccess(String from_id, String application_id, GroupMsgInfoList5 msg_list);

        /**
         * All six values, regDate included, arrive as Strings.
         */
        void OnGetLicenseInfoSuccess(String active, String licenseKey, String regDate, String creator, String tempMsg, String errorMsg);

        void OnDelFileInMeetSuccess(String applicationId, String fileId, String clientId);
        void OnDelFileInMeetFailed(String applicationId, String fileId);
        void OnUpFileFinishInMeetSuccess(String applicationId, AttachFile attachFile);
        void OnUpFileFinishInMeetFailed(String userId, String isLoadType);
        /**
         * startTime and crateTime are adjacent longs, so their order must be kept exactly.
         */
        void OnGetMeetingDetailInfo(String applicationId, String groupId,AttachFileList fileList, MeetingState meetingState, long startTime, long crateTime, String ownerId, String configInfo);
        void OnGetMeetingDetailInfoFailed(String applicationId, String customerId);

        /**
         * Same as OnUserMessage without the type and token arguments.
         */
        void OnThirdUserMsg(String from_id, String application_id, long timestamp, String content, FontInfo info);


}
