/*
 * Gives an Android Service a default body for the IReceiveCallback callbacks it carries, so a
 * concrete subclass overrides only the events it needs to act on. The class has no fields or
 * shared state. Each method either does nothing or makes one Logger.w call with a string built as
 * "response==", a tag naming the callback, "==", and then space-separated name:value pairs for
 * some of its arguments. Whatever drives the interface calls these methods directly and in arrival
 * order; none returns a value or calls another method here. Because Service.onBind is abstract and
 * not declared here, a concrete subclass must still supply it.
 */
package cn.com.quarelor.ldbook.push;

import android.app.Service;

import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.IReceiveCallback;
import cn.com.quarelor.ldbook.web.Method;

/**
 * Abstract, so it cannot be started as it is; the concrete service subclass chooses which events
 * do real work. Since it implements IReceiveCallback, any method the interface gains must get a
 * body here or in every concrete subclass.
 */
public abstract class AbstractCallBackServer extends Service implements IReceiveCallback {
    /**
     * Only the flag is written out; no login state is recorded, so code that must react to a login
     * result has to override this.
     */
    public void OnUserLoginSuccess(boolean bSuccess) {
        Logger.w("response==OnUserLoginSuccess== bSuccess:"	+ bSuccess);
    }

    /**
     * Logs the tag alone and never concatenates the list, so its toString is not called.
     * OnGroupDataList, OnGroupDataList2, OnMeetingDataList and OnGetRecentChatMsgSuccess3 follow
     * the same tag-only pattern.
     */
    public void OnUserOnlineList(Method.UserLogInfoList UserIDList) {
        Logger.w("response==OnUserOnlineList==");
    }

    /**
     * Empty, so online notices are dropped unless a subclass overrides this or
     * OnUserOnlineNotify1, the variant that also passes szMacAddr.
     */
    public void OnUserOnlineNotify(String szUserID, Method.TerminalType terminalType) {
    }

    public void OnUserOnlineNotify1(String szUserID, Method.TerminalType terminalType, String szMacAddr) {
    }

    /**
     * Empty: a user going offline leaves no trace in the log unless a subclass overrides this
     * method.
     */
    public void OnUserOfflineNotify(String szUserID) {

    }

    /**
     * Takes no arguments, so the log line is the tag alone and carries no record of which session
     * was affected.
     */
    public void OnUserKickNotify() {
        Logger.w("response==OnUserKickNotify==");
    }

    /**
     * szText is accepted but left out of the log line; the other six arguments are written.
     * Concatenation goes through String.valueOf, so a null ID prints as "null" and the Method
     * types print through their own toString.
     */
    public void OnUserMessage(
            String szDstUserID,
            String szSrcUserID,
            Method.MessageType typeMsg,
            long ulMsgTime,
            String szText,
            Method.FontInfo fontInfo,
            String szMsgID ) {
        Logger.w("response==OnUserMessage==" +
                " szDstUserID:" + szDstUserID +
                " szSrcUserID:" + szSrcUserID +
                " typeMsg:" + typeMsg +
                " ulMsgTime:" + ulMsgTime +
                " fontInfo:" + fontInfo +
                " szMsgID:" + szMsgID );
    }

    /**
     * Failure counterpart of the user message path. It writes only the sender ID and the error
     * text, so the failed message's ID is not in the line.
     */
    public void OnUserMessageFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnUserMessageFailed==" +
                " szSrcUserID:" + szSrcUserID +
                " szErrMsg:" + szErrMsg );
    }

    /**
     * Same layout as OnUserMessage, with szDstGroupID in place of a destination user; szText is
     * again not logged.
     */
    public void OnGroupMessage(
            String szDstGroupID,
            String szSrcUserID,
            Method.MessageType typeMsg,
            long ulMsgTime,
            String szText,
            Method.FontInfo fontInfo,
            String szMsgID ) {
        Logger.w("response==OnGroupMessage==" +
                        " szDstGroupID" + szDstGroupID +
                        " szSrcUserID:" + szSrcUserID +
                        " typeMsg:" + typeMsg +
                        " ulMsgTime:" + ulMsgTime +
                        " fontInfo:" + fontInfo +
                        " szMsgID:" + szMsgID
                                                    );
    }
    /**
     * Group message variant with an extra bCallMsg flag, appended last. szText is accepted but not
     * logged.
     */
    public void OnGroupMessage3(
            String szDstGroupID,
            String szSrcUserID,
            Method.MessageType typeMsg,
            long ulMsgTime,
            String szText,
            Method.FontInfo fontInfo,
            String szMsgID,
            boolean bCallMsg ) {
        Logger.w("response==OnGroupMessage3==" +
                        " szDstGroupID:" + szDstGroupID +
                        " szSrcUserID:" + szSrcUserID +
                        " typeMsg:" + typeMsg +
                        " ulMsgTime:" + ulMsgTime +
                        " fontInfo:" + fontInfo +
                        " szMsgID:" + szMsgID +
                        " bCallMsg:" + bCallMsg
        );
    }
    /**
     * Writes the source user and the error text for a group send that did not go through.
     */
    public void OnGroupMessageFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnGroupMessageFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }

    /**
     * Unlike the chat message callbacks, this one logs szText, szTitle and szImgUrl in full.
     * OnNewNoticeMessageSuccess takes the same parameters and uses the same layout, so only the
     * tag tells the two apart in the log.
     */
    public void OnNoticeMessageSuccess(
            String szDstGroupID,
            String szSrcUserID,
            Method.MessageType typeMsg,
            String szTitle,
            String szText,
            String szImgUrl,
            Method.FontInfo fontInfo,
            String szNoticeID
                                      ) {
        Logger.w("response==OnNoticeMessageSuccess==" +
                        " szDstGroupID:" + szDstGroupID +
                        " szSrcUserID:" + szSrcUserID +
                        " typeMsg:" + typeMsg +
                        " szTitle:" + szTitle +
                        " szText:" + szText +
                        " szImgUrl:" + szImgUrl +
                        " fontInfo:" + fontInfo +
                        " szNoticeID:" + szNoticeID
        );
    }
    /**
     * errCode is an int and is printed in decimal exactly as received; nothing here maps it to a
     * meaning.
     */
    public void OnNoticeMessageFailed(String szSrcUserID, String szGroupID, int errCode, String szErrMsg) {
        Logger.w("response==OnNoticeMessageFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szGroupID:" + szGroupID +
                        " errCode:" + errCode +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * Logs the group and the removed notice ID. Nothing local is deleted, so a subclass that
     * caches notices must override this to stay in step.
     */
    public void OnDelNoticeMessageByNoticeIDSuccess(String szDstGroupID, String szNoticeMsgID) {
        Logger.w("response==OnDelNoticeMessageByNoticeIDSuccess==" +
                        " szDstGroupID:" + szDstGroupID +
                        " szNoticeMsgID:" + szNoticeMsgID
        );
    }
    /**
     * Same four-field failure layout as OnNoticeMessageFailed, under its own tag.
     */
    public void OnDelNoticeMessageByNoticeIDFailed(String szSrcUserID, String szGroupID, int errCode, String szErrMsg) {
        Logger.w("response==OnDelNoticeMessageByNoticeIDFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szGroupID:" + szGroupID +
                        " errCode:" + errCode +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * Empty, so heartbeats are neither logged nor tracked. Any liveness timeout needs a subclass
     * override.
     */
    public void OnHeartBeat(String szUserID, String szHeartMsg) {

    }
    /**
     * The GroupInfo version is empty while the GroupInfo2 version below logs. A subclass that
     * receives the older structure gets no trace by default.
     */
    public void OnGroupInfoWithMobileSuccess(Method.GroupInfo groupInfo) {
    }
    /**
     * groupInfo2 is printed through its toString, so the detail in the line depends on how
     * Method.GroupInfo2 formats itself.
     */
    public void OnGroupInfoWithMobileSuccess2(Method.GroupInfo2 groupInfo2) {
        Logger.w("response==OnGroupInfoWithMobileSuccess2==" +
                        " groupInfo2:" + groupInfo2
        );
    }

    /**
     * Failure side of the mobile group info request: it logs the requester and the error text.
     */
    public void OnGroupInfoWithMobileFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnGroupInfoWithMobileFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }

    /**
     * The paging values iTotalMsgNum, iFilePage and iRequestMsgNum are logged as received. No
     * range check is made, so a page past the end shows up only as whatever the list holds.
     */
    public void OnUserFileMsgSuccess(String szSrcUserID, String szDstUserID, int iTotalMsgNum, int iFilePage, int iRequestMsgNum, Method.UserMsgInfoList2 vUserMsgInfoList) {
        Logger.w("response==OnUserFileMsgSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szDstUserID:" + szDstUserID +
                        " iTotalMsgNum:" + iTotalMsgNum +
                        " iFilePage:" + iFilePage +
                        " iRequestMsgNum:" + iRequestMsgNum +
                        " vUserMsgInfoList:" + vUserMsgInfoList
        );
    }
    /**
     * Failure partner of OnUserFileMsgSuccess; it writes only the sender and the error text.
     */
    public void OnUserFileMsgFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnUserFileMsgFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }

    /**
     * iPageNum and iTotalMsgNum are logged raw, with no derived page count. A subclass has to work
     * out the paging from them.
     */
    public void OnGetNoticeMessageByGroupIDSuccess(String szSrcUserID, String szGroupID,
                                                   int iPageNum, int iTotalMsgNum,
                                                   Method.NoticeMsgInfoList vNoticeMsgInfoList) {
        Logger.w("response==OnGetNoticeMessageByGroupIDSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szGroupID:" + szGroupID +
                        " iPageNum:" + iPageNum +
                        " iTotalMsgNum:" + iTotalMsgNum +
                        " vNoticeMsgInfoList:" + vNoticeMsgInfoList
        );
    }

    /**
     * Logs the failed notice fetch without the group ID, because this signature does not carry
     * one.
     */
    public void OnGetNoticeMessageByGroupIDFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnGetNoticeMessageByGroupIDFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }


    /**
     * Logs the creator, the group and the promoted user. No role table is updated here.
     */
    public void OnSetGroupAdminSuccess(String szCreaterID, String szGroupID, String szAdminUserID ) {
        Logger.w("response==OnSetGroupAdminSuccess==" +
                        " szCreaterID:" + szCreaterID +
                        " szGroupID:" + szGroupID +
                        " szAdminUserID:" + szAdminUserID
        );
    }


    /**
     * Admin assignment failure: it writes the creator and the error text.
     */
    public void OnSetGroupAdminFailed(String szCreaterID, String szErrMsg ) {
        Logger.w("response==OnSetGroupAdminFailed==" +
                        " szCreaterID:" + szCreaterID +
                        " szErrMsg:" + szErrMsg
        );
    }

    /**
     * Mirrors OnSetGroupAdminSuccess for removing an admin, with the same three fields.
     */
    public void OnRemoveGroupAdminSuccess(String szCreaterID, String szGroupID, String szAdminUserID ) {
        Logger.w("response==OnRemoveGroupAdminSuccess==" +
                        " szCreaterID:" + szCreaterID +
                        " szGroupID:" + szGroupID +
                        " szAdminUserID:" + szAdminUserID
        );
    }
    /**
     * Failure counterpart for admin removal, with the same two-field layout.
     */
    public void OnRemoveGroupAdminFailed(String szCreaterID, String szErrMsg ) {
        Logger.w("response==OnRemoveGroupAdminFailed==" +
                        " szCreaterID:" + szCreaterID +
                        " szErrMsg:" + szErrMsg
        );
    }

    /**
     * Empty, while the GroupInfo2 variant below logs. Only that variant leaves a record by
     * default.
     */
    public void OnAddGroupMemberSuccess(String szSrcUserID, Method.GroupInfo groupInfo ) {
    }
    /**
     * Logs the acting user and the updated group object through its toString.
     */
    public void OnAddGroupMemberSuccess2(String szSrcUserID, Method.GroupInfo2 groupInfo2 ) {
        Logger.w("response==OnAddGroupMemberSuccess2==" +
                        " szSrcUserID:" + szSrcUserID +
                        " groupInfo2:" + groupInfo2
        );
    }
    /**
     * Writes the source user and the error text for a failed member addition.
     */
    public void OnAddGroupMemberFailed(String szSrcUserID, String szErrMsg ) {
        Logger.w("response==OnAddGroupMemberFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }

    /**
     * szDeltedUserList is a Method.StrList and is printed through its toString, not element by
     * element.
     */
    public void OnDelGroupMemberSuccess(String szSrcUserID, String szGroupID, Method.StrList szDeltedUserList ) {
        Logger.w("response==OnDelGroupMemberSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szGroupID:" + szGroupID +
                        " szDeltedUserList:" + szDeltedUserList
        );
    }
    /**
     * Failure partner of member deletion, with the two-field layout.
     */
    public void OnDelGroupMemberFailed(String szSrcUserID, String szErrMsg ) {
        Logger.w("response==OnDelGroupMemberFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * Empty: search hits on user messages are discarded unless overridden.
     */
    public void OnSearchUserMsgSuccess(String szSrcUserID, String szDstUserID, String szSearchText, Method.UserMsgInfoList3 vUserMsgInfoList3) {
    }
    /**
     * Empty counterpart for group or meeting message search. Only a subclass can display these
     * results.
     */
    public void OnSearchGroupOrMeetingMsgSuccess(String szUserID, String szGroupOrMeetingID, String szSearchText, Method.GroupMsgInfoList5 vGroupMsgInfoList5) {
    }

    public void OnGroupDataList(Method.GroupInfoList vGroupInfoList ) {
        Logger.w("response==OnGroupDataList==");
    }
    public void OnGroupDataList2(Method.GroupInfoList2 vGroupInfoList2 ) {
        Logger.w("response==OnGroupDataList2==");
    }
    /**
     * Logs every argument, including the member list through its toString.
     */
    public void OnCreateGroupSuccess(String szCreaterID, String szGroupID, String szGroupName, Method.StrList szMemberList ) {
        Logger.w("response==OnCreateGroupSuccess==" +
                        " szCreaterID:" + szCreaterID +
                        " szGroupID:" + szGroupID +
                        " szGroupName:" + szGroupName +
                        " szMemberList:" + szMemberList
        );
    }
    /**
     * Logs the creator and the error text for a failed group creation.
     */
    public void OnCreateGroupFailed(String szCreaterID, String szErrMsg ) {
        Logger.w("response==OnCreateGroupFailed==" +
                        " szCreaterID:" + szCreaterID +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * Group dismissal success: it logs the creator and the group ID and clears no local group
     * data.
     */
    public void OnDismissGroupSuccess(String szCreaterID, String szGroupID ) {
        Logger.w("response==OnDismissGroupSuccess==" +
                        " szCreaterID:" + szCreaterID +
                        " szGroupID:" + szGroupID
        );
    }
    /**
     * Failure side of dismissal, with the same two-field layout.
     */
    public void OnDismissGroupFailed(String szCreaterID, String szErrMsg ) {
        Logger.w("response==OnDismissGroupFailed==" +
                        " szCreaterID:" + szCreaterID +
                        " szErrMsg:" + szErrMsg
        );
    }

    /**
     * Logs only the user ID for a successful iOS-style exit.
     */
    public void OnUserExitForIosSuccess(String szSrcUserID ) {
        Logger.w("response==OnUserExitForIosSuccess==" +
                        " szSrcUserID:" + szSrcUserID
        );
    }
    /**
     * The first argument is named szCreaterID here, not szSrcUserID as in the success call, and it
     * is logged under that name.
     */
    public void OnUserExitForIosFailed(String szCreaterID, String szErrMsg ) {
        Logger.w("response==OnUserExitForIosFailed==" +
                        " szCreaterID:" + szCreaterID +
                        " szErrMsg:" + szErrMsg
        );
    }

    /**
     * OnServHasRecvMsg and the three acknowledgement callbacks after it share one layout. Only the
     * tag separates direct, device, group and multi acknowledgements in the log, and ulMsgTime is
     * printed as a raw long.
     */
    public void OnServHasRecvMsg(String szSrcUserID, String szMsgID, long ulMsgTime ) {
        Logger.w("response==OnServHasRecvMsg==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szMsgID:" + szMsgID +
                        " ulMsgTime:" + ulMsgTime
        );
    }
    /**
     * Device message acknowledgement, with the same fields as OnServHasRecvMsg.
     */
    public void OnServHasRecvDeviceMsg(String szSrcUserID, String szMsgID, long ulMsgTime ) {
        Logger.w("response==OnServHasRecvDeviceMsg==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szMsgID:" + szMsgID +
                        " ulMsgTime:" + ulMsgTime
        );
    }
    /**
     * Group message acknowledgement; the same szSrcUserID, szMsgID and ulMsgTime layout applies.
     */
    public void OnServHasRecvGroupMsg(String szSrcUserID, String szMsgID, long ulMsgTime ) {
        Logger.w("response==OnServHasRecvGroupMsg==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szMsgID:" + szMsgID +
                        " ulMsgTime:" + ulMsgTime
        );
    }
    /**
     * Multi-target acknowledgement, the last of the four same-shaped receipt callbacks.
     */
    public void OnServHasRecvMultiMsg(String szSrcUserID, String szMsgID, long ulMsgTime ) {
        Logger.w("response==OnServHasRecvMultiMsg==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szMsgID:" + szMsgID +
                        " ulMsgTime:" + ulMsgTime
        );
    }


    /**
     * Logs the new name and the head picture value together, since one callback reports both.
     */
    public void OnSetGroupNameSuccess(String szGroupID, String szNewGroupName, String szNewGroupHeadPic) {
        Logger.w("response==OnSetGroupNameSuccess==" +
                        " szGroupID:" + szGroupID +
                        " szNewGroupName:" + szNewGroupName +
                        " szNewGroupHeadPic:" + szNewGroupHeadPic
        );
    }
    /**
     * Logs the group ID and the error text for a rename that failed.
     */
    public void OnSetGroupNameFailed(String szGroupID, String szErrMsg) {
        Logger.w("response==OnSetGroupNameFailed==" +
                        " szGroupID:" + szGroupID +
                        " szErrMsg:" + szErrMsg
        );
    }


    /**
     * strReserved is logged verbatim; nothing here interprets it.
     */
    public void OnRefuseVideoSuccess(String szSrcUserID, String szDstUserID, String strReserved) {

        Logger.w("response==OnRefuseVideoSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szDstUserID:" + szDstUserID +
                        " strReserved:" + strReserved
        );
    }
    /**
     * Failure side of refusing a video call: it logs the source and the error text.
     */
    public void OnRefuseVideoFailed(String szSrcUserID, String szErrMsg) {

        Logger.w("response==OnRefuseVideoFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }

    /**
     * eRole is printed through its toString; no permission state is stored locally.
     */
    public void OnMobileGetRoleInGroupSuccess(String szSrcUserID, String szGroupID, Method.GroupRole eRole) {
        Logger.w("response==OnMobileGetRoleInGroupSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szGroupID:" + szGroupID +
                        " eRole:" + eRole
        );
    }
    /**
     * Logs the requester and the error text when the role lookup fails.
     */
    public void OnMobileGetRoleInGroupFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnMobileGetRoleInGroupFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }



    /**
     * Both the numeric ulStartTime and the string szMeetintStartTime are logged side by side, and
     * nothing checks that they agree.
     */
    public void OnCreateMeetingSuccess(String szCreaterID, String szMeetingID, String szMeetingTitle, Method.StrList szMemberList, long ulStartTime, String szMeetintStartTime) {
        Logger.w("response==OnCreateMeetingSuccess==" +
                        " szCreaterID:" + szCreaterID +
                        " szMeetingID:" + szMeetingID +
                        " szMeetingTitle:" + szMeetingTitle +
                        " szMemberList:" + szMemberList +
                        " ulStartTime:" + ulStartTime +
                        " szMeetintStartTime:" + szMeetintStartTime
        );
    }
    /**
     * Meeting creation failure, logged with the user ID and the error text.
     */
    public void OnCreateMeetingFailed(String szUserID, String szErrMsg) {
        Logger.w("response==OnCreateMeetingFailed==" +
                        " szUserID:" + szUserID +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * Logs the meeting object and the added user list through their toString.
     */
    public void OnAddMeetingMemberSuccess(String szSrcUserID, Method.MeetingInfo meetingInfo, Method.StrList szAddedUserList) {
        Logger.w("response==OnAddMeetingMemberSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " meetingInfo:" + meetingInfo +
                        " szAddedUserList:" + szAddedUserList
        );
    }
    /**
     * Failure side of adding meeting members.
     */
    public void OnAddMeetingMemberFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnAddMeetingMemberFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * Same shape as OnDelGroupMemberSuccess, with a meeting ID in place of a group ID.
     */
    public void OnDelMeetingMemberSuccess(String szSrcUserID, String szMeetingID, Method.StrList szDeltedUserList) {
        Logger.w("response==OnDelMeetingMemberSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szMeetingID:" + szMeetingID +
                        " szDeltedUserList:" + szDeltedUserList
        );
    }
    /**
     * Failure side of removing meeting members.
     */
    public void OnDelMeetingMemberFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnDelMeetingMemberFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * ulEndTime is printed raw, with no conversion to a readable date.
     */
    public void OnEndMeetingSuccess(String szCreaterID, String szMeetingID, String szConclusion, long ulEndTime) {
        Logger.w("response==OnEndMeetingSuccess==" +
                        " szCreaterID:" + szCreaterID +
                        " szMeetingID:" + szMeetingID +
                        " szConclusion:" + szConclusion +
                        " ulEndTime:" + ulEndTime
        );
    }
    /**
     * Logs the creator and the error text when ending the meeting fails.
     */
    public void OnEndMeetingFailed(String szCreaterID, String szErrMsg) {
        Logger.w("response==OnEndMeetingFailed==" +
                        " szCreaterID:" + szCreaterID +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * Dismissal success for a meeting; it logs the creator and the meeting ID.
     */
    public void OnDismissMeetingSuccess(String szCreaterID, String szMeetingID) {
        Logger.w("response==OnDismissMeetingSuccess==" +
                        " szCreaterID:" + szCreaterID +
                        " szMeetingID:" + szMeetingID
        );
    }
    /**
     * Failure side of meeting dismissal.
     */
    public void OnDismissMeetingFailed(String szCreaterID, String szErrMsg) {
        Logger.w("response==OnDismissMeetingFailed==" +
                        " szCreaterID:" + szCreaterID +
                        " szErrMsg:" + szErrMsg
        );
    }
    public void OnMeetingDataList(Method.MeetingInfoList vMeetingInfoList) {
        Logger.w("response==OnMeetingDataList==");
    }
    /**
     * All eight arguments are logged, including the file list and state through their toString and
     * both raw long timestamps.
     */
    public void OnGetMeetingDetailInfo(String szSrcUserID, String szMeetingID, Method.AttachFileList szFileList, Method.MeetingState szState, long ulStartTime, long ulEndTime, String szMeetingTitle, String szConclusion) {
        Logger.w("response==OnGetMeetingDetailInfo==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szMeetingID:" + szMeetingID +
                        " szFileList:" + szFileList +
                        " szState:" + szState +
                        " ulStartTime:" + ulStartTime +
                        " ulEndTime:" + ulEndTime +
                        " szMeetingTitle:" + szMeetingTitle +
                        " szConclusion:" + szConclusion
        );
    }
    /**
     * Failure side of the meeting detail request.
     */
    public void OnGetMeetingDetailInfoFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnGetMeetingDetailInfoFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * Logs the meeting ID and the uploaded attachment object.
     */
    public void OnUpFileFinishInMeetSuccess(String szMeetingID, Method.AttachFile stAttachFile) {
        Logger.w("response==OnUpFileFinishInMeetSuccess==" +
                        " szMeetingID:" + szMeetingID +
                        " stAttachFile:" + stAttachFile
        );
    }
    /**
     * Logs the source and the error text when a meeting file upload fails.
     */
    public void OnUpFileFinishInMeetFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnUpFileFinishInMeetFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * Same parameters and layout as OnNoticeMessageSuccess, including szText, under a different
     * tag.
     */
    public void OnNewNoticeMessageSuccess(String szDstGroupID, String szSrcUserID, Method.MessageType typeMsg, String szTitle, String szText, String szImgUrl, Method.FontInfo fontInfo, String szNoticeID) {
        Logger.w("response==OnNewNoticeMessageSuccess==" +
                        " szDstGroupID:" + szDstGroupID +
                        " szSrcUserID:" + szSrcUserID +
                        " typeMsg:" + typeMsg +
                        " szTitle:" + szTitle +
                        " szText:" + szText +
                        " szImgUrl:" + szImgUrl +
                        " fontInfo:" + fontInfo +
                        " szNoticeID:" + szNoticeID
        );
    }
    /**
     * Meeting chat message; as with the user and group message callbacks, szText is not in the log
     * line.
     */
    public void OnMeetMessage(String szDstMeetID, String szSrcUserID, Method.MessageType typeMsg, long ulMsgTime, String szText, Method.FontInfo fontInfo, String szMsgID) {
        Logger.w("response==OnMeetMessage==" +
                        " szDstMeetID:" + szDstMeetID +
                        " szSrcUserID:" + szSrcUserID +
                        " typeMsg:" + typeMsg +
                        " ulMsgTime:" + ulMsgTime +
                        " fontInfo:" + fontInfo +
                        " szMsgID:" + szMsgID
        );
    }
    /**
     * Failure side of sending a meeting message.
     */
    public void OnMeetMsgFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnMeetMsgFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * Logs who removed which file from which meeting.
     */
    public void OnDelFileInMeetSuccess(String szSrcUserID, String szMeetingID, String szFileID) {
        Logger.w("response==OnDelFileInMeetSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szMeetingID:" + szMeetingID +
                        " szFileID:" + szFileID
        );
    }
    /**
     * Failure side of deleting a meeting file.
     */
    public void OnDelFileInMeetFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnDelFileInMeetFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }


    /**
     * avFlag is logged as a raw int and is not decoded here.
     */
    public void OnRequestAVSuccess(String szSrcUserID, String szDstUserID, int avFlag) {
        Logger.w("response==OnRequestAVSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szDstUserID:" + szDstUserID +
                        " avFlag:" + avFlag
        );
    }
    /**
     * Failure side of the audio/video request.
     */
    public void OnRequestAVFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnRequestAVFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * The whole szSdp string goes into one log line, however long it is.
     */
    public void OnSendLocalSdpToRemoteSuccess(String szSrcUserID, String szDstUserID, String szSdp) {
        Logger.w("response==OnSendLocalSdpToRemoteSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szDstUserID:" + szDstUserID +
                        " szSdp:" + szSdp
        );
    }
    /**
     * Failure side of the SDP send.
     */
    public void OnSendLocalSdpToRemoteFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnSendLocalSdpToRemoteFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }

    /**
     * Server time is only logged and is not stored, so no clock offset is kept in this class.
     */
    public void OnGetServTimeSuccess(String szSrcUserID, long ulCurSysTime) {
        Logger.w("response==OnGetServTimeSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " ulCurSysTime:" + ulCurSysTime
        );
    }


    /**
     * iBeforeOrAfter and the counts are logged as received; this class does not interpret their
     * direction or range.
     */
    public void OnUserRoamMessage2Success(String szSrcUserID, String szChatedUserID, int iTotalMsgNum, int iRequestMsgNum, int iBeforeOrAfter, Method.UserMsgInfoList2 vUserMsgInfoList) {
        Logger.w("response==OnUserRoamMessage2Success==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szChatedUserID:" + szChatedUserID +
                        " iTotalMsgNum:" + iTotalMsgNum +
                        " iRequestMsgNum:" + iRequestMsgNum +
                        " iBeforeOrAfter:" + iBeforeOrAfter +
                        " vUserMsgInfoList:" + vUserMsgInfoList
        );
    }
    /**
     * Failure side of the second roaming message fetch.
     */
    public void OnUserRoamMessage2Failed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnUserRoamMessage2Failed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }

    /**
     * Device roaming result, with the same paging fields as OnUserRoamMessage2Success but no peer
     * ID.
     */
    public void OnUserRoamDeviceMessageSuccess(String szUserID, int iTotalMsgNum, int iRequestMsgNum, int iBeforeOrAfter, Method.UserDeviceMsgList vUserMsgList) {
        Logger.w("response==OnUserRoamDeviceMessageSuccess==" +
                        " szUserID:" + szUserID +
                        " iTotalMsgNum:" + iTotalMsgNum +
                        " iRequestMsgNum:" + iRequestMsgNum +
                        " iBeforeOrAfter:" + iBeforeOrAfter +
                        " vUserMsgList:" + vUserMsgList
        );
    }
    /**
     * Failure side of the device roaming fetch.
     */
    public void OnUserRoamDeviceMessageFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnUserRoamDeviceMessageFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }


    /**
     * Logs the pair whose recent chat entry was removed.
     */
    public void OnRemoveRecentChatMsgSuccess(String szSrcUserID, String szDstUserID) {
        Logger.w("response==OnRemoveRecentChatMsgSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szDstUserID:" + szDstUserID
        );
    }
    /**
     * Failure side of removing a recent chat entry.
     */
    public void OnRemoveRecentChatMsgFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnRemoveRecentChatMsgFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }
    /**
     * This and the List2 variant below are empty; only the List3 variant leaves a tag in the log.
     */
    public void OnGetRecentChatMsgSuccess(String szSrcUserID, Method.UserRecentChatInfoList vUserRecentChatInfoList) {
    }
    public void OnGetRecentChatMsgSuccess2(String szSrcUserID, Method.UserRecentChatInfoList2 vUserRecentChatInfoList) {
    }
    public void OnGetRecentChatMsgSuccess3(String szSrcUserID, Method.UserRecentChatInfoList3 vUserRecentChatInfoList3) {
        Logger.w("response==OnGetRecentChatMsgSuccess3==");
    }
    /**
     * iState is logged as a raw int, and its values are not interpreted here.
     */
    public void OnSetClientUserChatStateSuccess(String szSrcUserID, String szDstUserID, int iState) {
        Logger.w("response==OnSetClientUserChatStateSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szDstUserID:" + szDstUserID +
                        " iState:" + iState
        );
    }

    /**
     * iDisturbState is logged as received; no per-group setting is kept.
     */
    public void OnSetGroupDisturbStateSuccess(String szSrcUserID, String szGroupID, int iDisturbState) {
        Logger.w("response==OnSetGroupDisturbStateSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szGroupID:" + szGroupID +
                        " iDisturbState:" + iDisturbState
        );
    }
    //撤回消息
    public void OnRevoCationUserMsgSuccess(String szSrcUserID, String szDstUserID, String szMsgID, Method.ChatType eChatType, int iMsgCount, String szLastMsg, String szLastMsgUserID, Method.MessageType szLastMsgType, boolean bHasCallMsg, boolean bLastMessage,  String szLastMsgID, long szLastMsgTime) {
        // Writes the arguments from szSrcUserID through szLastMsgID in parameter order; the
        // trailing szLastMsgTime is accepted but not part of the line.
        Logger.w("response==OnRevoCationUserMsgSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szDstUserID:" + szDstUserID +
                        " szMsgID:" + szMsgID +
                        " eChatType:" + eChatType +
                        " iMsgCount:" + iMsgCount +
                        " szLastMsg:" + szLastMsg +
                        " szLastMsgUserID:" + szLastMsgUserID +
                        " szLastMsgType:" + szLastMsgType +
                        " bHasCallMsg:" + bHasCallMsg +
                        " bLastMessage:" + bLastMessage +
                        " szLastMsgID:" + szLastMsgID
        );
    }

    //删除消息
    public void OnDeleteUserMsgSuccess(String szUserID, String szChatID, Method.StrList szMsgIDList, Method.ChatType eChatType, boolean bLastMsg, String szLastMsgText, String szLastMsgID, String szLastMsgUserID, long szLastMsgTime) {
        // szMsgIDList is printed through its toString. As with the revocation callback, the final
        // szLastMsgTime is not written.
        Logger.w("response==OnDeleteUserMsgSuccess==" +
                        " szUserID:" + szUserID +
                        " szChatID:" + szChatID +
                        " szMsgIDList:" + szMsgIDList +
                        " eChatType:" + eChatType +
                        " bLastMsg:" + bLastMsg +
                        " szLastMsgText:" + szLastMsgText +
                        " szLastMsgID:" + szLastMsgID +
                        " szLastMsgUserID:" + szLastMsgUserID
        );
    }
    //获取合并转发消息
    public void OnGetMergerTransMsgSuccess(String szSrcUserID, String szDstUserID, Method.ChatType eChatType, Method.UserMsgInfoList2 vUserMsgInfoList, Method.GroupMsgInfoList4 vGroupMsgInfoList4 ) {
        // Both the user list and the group list are logged whatever eChatType says; nothing here
        // branches on the chat type.
        Logger.w("response==OnGetMergerTransMsgSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szDstUserID:" + szDstUserID +
                        " eChatType:" + eChatType +
                        " vUserMsgInfoList:" + vUserMsgInfoList +
                        " vGroupMsgInfoList4:" + vGroupMsgInfoList4
        );
    }

    /**
     * The error parameter is named szErrorMsg here and is logged under that name.
     */
    public void OnGetMergerTransMsgFailed(String szSrcUserID, String szErrorMsg ) {
        Logger.w("response==OnGetMergerTransMsgFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrorMsg:" + szErrorMsg
        );
    }

    /**
     * Device file message page, logged with its paging counts as received.
     */
    public void OnUserDeviceFileMsgSuccess(String szUserID, int iTotalMsgNum, int iFilePage, int iRequestMsgNum, Method.UserDeviceMsgList vUserDeivceMsgInfoList) {
        Logger.w("response==OnUserDeviceFileMsgSuccess==" +
                        " szUserID:" + szUserID +
                        " iTotalMsgNum:" + iTotalMsgNum +
                        " iFilePage:" + iFilePage +
                        " iRequestMsgNum:" + iRequestMsgNum +
                        " vUserDeivceMsgInfoList:" + vUserDeivceMsgInfoList
        );
    }

    /**
     * Failure side of the device file message fetch.
     */
    public void OnUserDeviceFileMsgFailed(String szSrcUserID, String szErrMsg) {
        Logger.w("response==OnUserDeviceFileMsgFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szErrMsg:" + szErrMsg
        );
    }

    //获取用户在三个平台的最后登陆时间
    public void OnUserLastLoginTimeSuccess(String szUserID, long ulAndroidTime, long ulIOSTime, long ulPCTime) {
        // The three per-platform timestamps are logged as raw longs with no conversion.
        Logger.w("response==OnUserLastLoginTimeSuccess==" +
                        " szUserID:" + szUserID +
                        " ulAndroidTime:" + ulAndroidTime +
                        " ulIOSTime:" + ulIOSTime +
                        " ulPCTime:" + ulPCTime
        );
    }
    /**
     * Logs the user and the error text when the last-login query fails.
     */
    public void OnUserLastLoginTimeFailed(String szUserID, String szError) {
        Logger.w("response==OnUserLastLoginTimeFailed==" +
                        " szUserID:" + szUserID +
                        " szError:" + szError
        );
    }

    /**
     * Generic user notification: both strings are logged verbatim.
     */
    public void OnUserNotify(String szUserID, String szMsg ) {
        Logger.w("response==OnUserNotify==" +
                        " szUserID:" + szUserID +
                        " szMsg:" + szMsg
        );
    }

    //创建官方群组
    public void OnCreateOfficialGroupSuccess(String szSrcUserID, String szCreaterID, String szGroupID, String szGroupName, String szGroupVersion, Method.StrList szMemberList ) {
    }


    //删除官方群组
    public void OnDeleteOfficialGroupSuccess(String szSrcUserID, String szGroupID ) {
        // Logs the acting user and the removed official group.
        Logger.w("response==OnDeleteOfficialGroupSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szGroupID:" + szGroupID
        );
    }
    /**
     * Takes a group ID in the second position and no error text, so the failure line carries no
     * reason.
     */
    public void OnDeleteOfficialGroupFailed(String szSrcUserID, String szGroupID ) {
        Logger.w("response==OnDeleteOfficialGroupFailed==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szGroupID:" + szGroupID
        );
    }
    //发布官方群公告
    public void OnPublishNoticeSuccess(String szSrcUserID, int iNoticeType, String szNoticeTitle, String szNoticeTime, String szNoticeSummery) {
        // szNoticeTime arrives as a string and is logged as given, with no parsing.
        Logger.w("response==OnPublishNoticeSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " iNoticeType:" + iNoticeType +
                        " szNoticeTitle:" + szNoticeTitle +
                        " szNoticeTime:" + szNoticeTime +
                        " szNoticeSummery:" + szNoticeSummery
        );
    }

    /**
     * bDisable is logged as passed; this method does not invert or interpret it.
     */
    public void OnUserEnableSuccess(String szSrcUserID, String szDescUserID, boolean bDisable) {
        Logger.w("response==OnUserEnableSuccess==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szDescUserID:" + szDescUserID +
                        " bDisable:" + bDisable
        );
    }

    /**
     * Logs the log ID and the deleted user's ID.
     */
    public void OnServerDeleteUserSuccess(String szLogID, String szDelUserID) {
        Logger.w("response==OnServerDeleteUserSuccess==" +
                        " szLogID:" + szLogID +
                        " szDelUserID:" + szDelUserID
        );
    }


    @Override
    public void OnUserChatWave(String szSrcUserID, String szDstUserID) {

    }

    /**
     * Empty: the packet value is ignored unless a subclass overrides this.
     */
    @Override
    public void OnGetUserPacketSuccess(String szUserID, int iPacketData) {
    }

    /**
     * Empty, so none of the packet detail fields or the detail list is recorded by default.
     */
    @Override
    public void OnGetPacketDetailInfoSuccess(String szUserID, String szSendID, String szPacketID, String szPacketText, int iPacketMenoy, int iPacketCount, int iPacketType, int iUserPacketMenoy, int iCurPacketMenoy, Method.PacketDetailList vPacketDetailList) {
    }

    /**
     * Logs the user ID and the new name; no cached display name is updated here.
     */
    @Override
    public void OnChangeUserNameSuccess(String szUserID, String szUserName) {
        Logger.w("response==OnChangeUserNameSuccess==" +
                        " szUserID:" + szUserID +
                        " szUserName:" + szUserName
        );
    }


    /**
     * avFlag is accepted but only the two IDs and avConnectState are written.
     */
    public void OnRecvAVConnectState(String szSrcUserID, String szDstUserID, int avFlag, int avConnectState) {
        Logger.w("response==OnRecvAVConnectState==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szDstUserID:" + szDstUserID +
                        " avConnectState:" + avConnectState
        );
    }


    public void OnSendFileInfoBeforeTransferSuccess(String szSrcUserID, String szDstUserID, long iStartPos, String p2pGroupID) {
    }

    /**
     * Empty failure handler for the pre-transfer file info exchange.
     */
    public void OnSendFileInfoBeforeTransferFailed(String szSrcUserID, String szErrMsg) {
    }


    /**
     * Empty: refusals to receive a file are not reported by default.
     */
    public void OnRefuseRecvFileSuccess(String szSrcUserID, String szDstUserID, String p2pGroupID) {
    }

    /**
     * Empty failure side of the file refusal.
     */
    public void OnRefuseRecvFileFailed(String szSrcUserID, String szErrMsg) {
    }

    /**
     * Empty; flag and p2pGroupID are dropped unless overridden.
     */
    public void OnSendVideoGroupIDSuccess(String szSrcUserID, String szDstUserID, String p2pGroupID, int flag) {
    }

    /**
     * Empty failure side of sending the video group ID.
     */
    public void OnSendVideoGroupIDFailed(String szSrcUserID, String szErrMsg) {
    }

    /**
     * Empty, so ICE state changes are not logged here.
     */
    public void OnICEProcessMsgSuccess(String szSrcUserID, String szDstUserID, Method.ICEState eIceState) {
    }

    /**
     * Empty failure side of ICE processing.
     */
    public void OnICEProcessMsgFailed(String szSrcUserID, String szErrMsg) {
    }

    /**
     * Empty, so a reset request reaches nothing unless a subclass overrides this.
     */
    public void OnH264EncodeNeedResetSuccess(String szSrcUserID, String szDH264ResetstUserID) {
    }

    /**
     * Empty: offline user messages delivered here are discarded unless a subclass overrides this.
     */
    @Override
    public void OnUserOffLineMessage(Method.UserOffLineMsgInfoList userOffLineMsgList) {
    }

    /**
     * Empty group counterpart; offline group messages are also dropped by default.
     */
    @Override
    public void OnGroupOffLineMessage(Method.GroupOffLineMsgInfoList groupOffLineMsgList) {
    }

    /**
     * Empty, so offline file messages are not recorded.
     */
    @Override
    public void OnUserOffFileMsgSuccess(String szSrcUserID, Method.UserMsgInfoList2 vUserMsgInfoList) {
    }

    /**
     * Empty: user state changes are ignored by default.
     */
    @Override
    public void OnSetUserState(String szUserID, Method.UserState eUserState) {
    }

    /**
     * Empty; none of the license fields is logged or kept.
     */
    @Override
    public void OnGetLicenseInfoSuccess(
            String szVersion,
            String szProductName,
            String szType,
            String szNumber,
            String szValidity,
            String szCustomer) {
    }

    /**
     * Logs all six arguments under this tag; the list goes through its toString.
     */
    @Override
    public void OnGroupRoamMessage5Success(String szSrcUserID, String szGroupID, int iTotalMsgNum, int iRequestMsgNum, int iBeforeOrAfter, Method.GroupMsgInfoList5 vGroupMsgInfoList) {
               Logger.w("response==OnGroupRoamMessage5Success==" +
                        " szSrcUserID:" + szSrcUserID +
                        " szGroupID:" + szGroupID +
                        " iTotalMsgNum:" + iTotalMsgNum +
                        " iRequestMsgNum:" + iRequestMsgNum +
                        " iBeforeOrAfter:" + iBeforeOrAfter +
                        " vGroupMsgInfoList4:" + vGroupMsgInfoList
        );
    }

    /**
     * Empty, unlike the List5 variant above, so results of this type leave no log line.
     */
    @Override
    public void OnGroupRoamMessage4Success(String szSrcUserID, String szGroupID, int iTotalMsgNum, int iRequestMsgNum, int iBeforeOrAfter, Method.GroupMsgInfoList4 vGroupMsgInfoList4) {

    }
    /**
     * Empty, like the List4 variant.
     */
    @Override
    public void OnGroupRoamMessage3Success(String szSrcUserID, String szGroupID, int iTotalMsgNum, int iRequestMsgNum, int iBeforeOrAfter, Method.GroupMsgInfoList2 vGroupMsgInfoList) {

    }

    /**
     * Empty failure handler shared by the roaming group fetches that report through it.
     */
    @Override
    public void OnGroupRoamMessage3Failed(String szSrcUserID, String szErrMsg) {
    }


    /**
     * Empty PC-variant handler for system notifications.
     */
    @Override
    public void OnGetSystemNotifyMsgSuccess_PC(String szUserID, int iPageNum, int iTotalMsgNum, Method.SystemNotifyMsgList vSystemNotifyMsgInfoList) {
    }

    /**
     * Empty; the system notification page is discarded unless overridden.
     */
    @Override
    public void OnGetSystemNotifyMsgSuccess(String szUserID,
                                            int iRequestMsgNum,
                                            int iTotalMsgNum,
                                            Method.SystemNotifyMsgList vSystemNotifyMsgInfoList) {

    }
    /**
     * Empty first-generation user roaming result handler.
     */
    @Override
    public void OnUserRoamMessageSuccess(
            String szSrcUserID,
            String szChatedUserID,
            int iPageNum,
            int iTotalMsgNum,
            Method.UserMsgInfoList vUserMsgInfoList) {
    }

    /**
     * Empty failure side of the user roaming fetch.
     */
    @Override
    public void OnUserRoamMessageFailed(String szSrcUserID, String szErrMsg) {
    }

    /**
     * Empty first-generation group roaming result handler.
     */
    @Override
    public void OnGroupRoamMessageSuccess(
            String szSrcUserID,
            String szGroupID,
            int iPageNum,
            int iTotalMsgNum,
            Method.GroupMsgInfoList vGroupMsgInfoList) {

    }

    /**
     * Empty failure side of the group roaming fetch.
     */
    @Override
    public void OnGroupRoamMessageFailed(String szSrcUserID, String szErrMsg) {

    }

    /**
     * Empty: incoming system notify messages leave no trace by default.
     */
    @Override
    public void OnSystemNotifyMsg(String szSrcUserID, String szSrcUserName, String szDstUserID, String szText, long ulMsgTime, String szMsgID) {
    }

    /**
     * Empty, unlike OnUserOnlineList, which at least logs its tag.
     */
    @Override
    public void OnUserOnlineList2(Method.UserLogInfo2List UserIDList) {
    }

    /**
     * Empty; the online-time list is ignored.
     */
    @Override
    public void OnSendAllUserOnlineTime(Method.UserOnlineTimeInfoList vUserOnlineTimeList) {
    }


    /**
     * Empty failure handler for the monthly user message date query; iYear and iMonth go unused.
     */
    @Override
    public void OnGetUserMsgDataListFailed(String szSrcUserID, String szDstUserID, int iYear, int iMonth, String szErrorMsg) {

    }

    /**
     * Empty; vecDatas for the requested group month is dropped.
     */
    @Override
    public void OnGetGroupMsgDataListSuccess(String szSrcUserID, String szDstGroupID, int iYear, int iMonth, Method.StrList vecDatas) {

    }

    /**
     * Empty failure side of the group date query.
     */
    @Override
    public void OnGetGroupMsgDataListFailed(String szSrcUserID, String szDstGroupID, int iYear, int iMonth, String szErrorMsg) {

    }

    /**
     * Empty second device roaming variant, which uses page numbers instead of before/after paging.
     */
    @Override
    public void OnUserRoamDeviceMessageSuccess2(String szSrcUserID, int iPageNum, int iTotalMsgNum, Method.UserDeviceMsgList vUserDeviceMsgInfoList) {


    }

    /**
     * Empty failure side of the second device roaming variant.
     */
    @Override
    public void OnUserRoamDeviceMessageFailed2(String szSrcUserID, String szErrMsg) {
    }

    /**
     * Empty success side of the monthly user message date query.
     */
    @Override
    public void OnGetUserMsgDataListSuccess(String szSrcUserID, String szDstUserID, int iYear, int iMonth, Method.StrList vecDatas) {
    }

    /**
     * Empty PC-variant user roaming result.
     */
    @Override
    public void OnUserRoamMessage_PCSuccess(String szSrcUserID, String szChatedUserID, int iPageNum, int iTotalMsgNum, Method.UserMsgInfoList3 vUserMsgInfoList) {
    }

    /**
     * Empty PC-variant group roaming result.
     */
    @Override
    public void OnGroupRoamMessage_PCSuccess(String szSrcUserID, String szGroupID, int iPageNum, int iTotalMsgNum, Method.GroupMsgInfoList5 vGroupMsgInfoList) {
    }

    /**
     * Empty, while the older GroupInfoList and GroupInfoList2 handlers log a tag.
     */
    @Override
    public void OnGroupDataList3(Method.GroupInfoList3 vGroupInfoList3) {
    }

    /**
     * Empty third-generation user roaming result with before/after paging.
     */
    @Override
    public void OnUserRoamMessage3Success(
            String szSrcUserID,
            String szChatedUserID,
            int iTotalMsgNum,
            int iRequestMsgNum,
            int iBeforeOrAfter,
            Method.UserMsgInfoList3 vUserMsgInfoList) {
    }

    /**
     * Empty third online-list variant.
     */
    @Override
    public void OnUserOnlineList3(Method.UserLogInfo3List UserIDList) {
    }

    /**
     * This and the Third-prefixed callbacks below are all empty, so third-party login, messaging
     * and group events need a subclass override to have any effect.
     */
    @Override
    public void OnThirdCountLoginSuccess(String szUserID, int type, String strReserved) {
    }

    /**
     * Empty; errCode and strErrMsg are not logged.
     */
    @Override
    public void OnThirdCountLoginFailed(String szUserID, int errCode, String strErrMsg) {
    }

    /**
     * Empty success side of the Third send.
     */
    @Override
    public void OnThirdCountSendMsgSuccess(String szSrcID, int type, String strReserved) {
    }

    /**
     * Empty failure side of the Third send.
     */
    @Override
    public void OnThirdCountSendMsgFailed(String szSrcID, int errCode, String strErrMsg) {
    }

    /**
     * Empty; msg and type are ignored.
     */
    @Override
    public void OnThirdCountMsg(String szSrcID, int type, String msg) {
    }

    /**
     * Empty chat-open event for the Third path.
     */
    @Override
    public void OnThirdChat(String szLogID, String szSrcID, String szDstID) {
    }

    /**
     * Empty; szProcessID is not used.
     */
    @Override
    public void OnThirdSendDeleteDocumentSuccess(String szLoginID, String szSrcID, String szProcessID) {
    }

    /**
     * Empty, so Third user messages are not logged, unlike OnUserMessage.
     */
    @Override
    public void OnThirdUserMsg(String szSrcUserID, String szDstUserID, long ulMsgTime, String szText, Method.FontInfo fontInfo) {
    }

    /**
     * Empty exit notification for the Third path.
     */
    @Override
    public void OnThirdExit(String szLogID, String szSrcID) {
    }

    /**
     * Empty file message acknowledgement.
     */
    @Override
    public void OnThirdFileMsgSuccess(String szLogID, String szMsgID) {
    }

    /**
     * Empty group file message acknowledgement.
     */
    @Override
    public void OnThirdGroupFileMsgSuccess(String szLogID, String szUserID, String szGroupID, String szMsgID) {
    }

    /**
     * Empty; the group list for the given user is dropped.
     */
    @Override
    public void OnThirdGroupDataList(String szUserID, Method.GroupInfoList2 vGroupInfoList2) {
    }

    /**
     * Empty, although the delete counterpart above does log.
     */
    @Override
    public void OnCreateOfficialGroupFailed(String szSrcUserID, String szErrMsg) {
    }

    /**
     * Empty; iGroupState is not recorded.
     */
    @Override
    public void OnSetOfficialGroupStateSuccess(String szSrcUserID, String szGroupID, int iGroupState) {
    }

    /**
     * Empty failure side of the official group state change.
     */
    @Override
    public void OnSetOfficialGroupStateFailed(String szGroupID, String szErrMsg) {

    }

    /**
     * Empty; the paging fields and the group list are ignored.
     */
    @Override
    public void OnGetAllOfficialGroupDateList(int iCurPage, int iPageCount, int iTotalCount, Method.GroupInfoList vGroupInfoList) {
    }

    /**
     * Empty; both money amounts are dropped.
     */
    @Override
    public void OnSendRedPacketSuccess(String szUserID, int iPacketMoney, int iPacketTotalMoney ) {
    }


    /**
     * Empty failure handler with the same money arguments as the success call.
     */
    @Override
    public void OnSendRedPacketFailed(String szUserID, int iPacketMoney, int iPacketTotalMoney) {
    }

    /**
     * Logs the user and the project list through its toString.
     */
    @Override
    public void GetPushProjectList(String szUserID, Method.PushProjectInfoList vPushProjectInfoList) {
        Logger.w("response==GetPushProjectList==" +
                        " szUserID:" + szUserID +
                        " vPushProjectInfoList:" + vPushProjectInfoList
        );
    }

    /**
     * Logs the project ID, iPushState as a raw int, and eTerminalType.
     */
    @Override
    public void SetPushProjectStateSuccess(String szUserID, String szPushProjectID, int iPushState, Method.TerminalType eTerminalType) {
        Logger.w("response==SetPushProjectStateSuccess==" +
                        " szUserID:" + szUserID +
                        " szPushProjectID:" + szPushProjectID +
                        " iPushState:" + iPushState +
                        " eTerminalType:" + eTerminalType
        );
    }

    /**
     * Empty, unlike the list and state push callbacks above, which log.
     */
    @Override
    public void DelPushProjectSuccess(String szUserID, String szPushProjectID) {
    }

    /**
     * Empty: an added push project is not logged or recorded by default.
     */
    @Override
    public void AddPushProjectSuccess(String szUserID, String szPushProjectName, String szPushProjectID) {
    }

}
