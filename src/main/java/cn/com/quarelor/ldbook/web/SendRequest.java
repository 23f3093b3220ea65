/*
 * Turns each client request into a byte array ready to send. Every static method creates its own
 * InStream, writes a fixed int method id first, then writes its arguments one after another, and
 * returns GetByteStream(). Plain values go through the InStream.Write overload that Java picks
 * from the argument's static type (int, long, String or boolean). Enums, lists, font and
 * attachment values are written by the matching Method.*_Write helper into that same stream, so
 * their bytes sit inline at that point. The class has no fields, so calls share no state and can
 * come in any order; the write order inside each method is the byte layout, and moving or retyping
 * one write changes the payload.
 */
package cn.com.quarelor.ldbook.web;

// Each request is serialized as its method id followed by the arguments in order.
public class SendRequest 
{
    /**
     * The user id comes before the terminal type. The terminal type is written by
     * Method.TerminalType_Write rather than by an InStream overload, so its bytes are whatever
     * that helper emits for the enum.
     */
    static public byte []UserOnlineList(String szUserID, Method.TerminalType terminalType)
    {
        InStream ins = new InStream();
        ins.Write(376404209);
        ins.Write(szUserID);
        Method.TerminalType_Write(ins, terminalType);
        
        return ins.GetByteStream();
    }
    
    /**
     * The payload is the id plus one string. GroupDataList2 and GroupDataList3 write the same
     * single string after their own ids.
     */
    static public byte []GroupDataList(String szUserID)
    {
        InStream ins = new InStream();
        ins.Write(1486874418);
        ins.Write(szUserID);
        
        return ins.GetByteStream();
    }
    
    /**
     * Same layout as GroupDataList, so the leading int id is the only difference between the two
     * payloads.
     */
    static public byte []GroupDataList2(String szUserID)
    {
        InStream ins = new InStream();
        ins.Write(-1151533248);
        ins.Write(szUserID);
        
        return ins.GetByteStream();
    }
    
    /**
     * Its id is one greater than GroupDataList2's (-1151533247 against -1151533248), and the bytes
     * after the id are built the same way, so only the id separates the two requests.
     */
    static public byte []GroupDataList3(String szUserID)
    {
        InStream ins = new InStream();
        ins.Write(-1151533247);
        ins.Write(szUserID);
        
        return ins.GetByteStream();
    }

    /**
     * One string after the id, the same shape as the group list requests above.
     */
    static public byte []MeetingDataList(String szUserID)
    {
        InStream ins = new InStream();
        ins.Write(1061249070);
        ins.Write(szUserID);
        
        return ins.GetByteStream();
    }

    /**
     * Single-string payload; GroupOffLineMessage below has the same layout under its own id.
     */
    static public byte []UserOffLineMessage(String szUserID)
    {
        InStream ins = new InStream();
        ins.Write(605596644);
        ins.Write(szUserID);
        
        return ins.GetByteStream();
    }

    /**
     * Only the user id follows the method id.
     */
    static public byte []GroupOffLineMessage(String szUserID)
    {
        InStream ins = new InStream();
        ins.Write(2073269454);
        ins.Write(szUserID);
        
        return ins.GetByteStream();
    }

    /**
     * The user id comes first, then the message id. Both are strings, so swapping the two
     * arguments at the call site still yields a well-formed payload, just with the fields in the
     * wrong slots.
     */
    static public byte []MsgHasRecved(String szUserID, String szMsgID)
    {
        InStream ins = new InStream();
        ins.Write(1324188723);
        ins.Write(szUserID);
        ins.Write(szMsgID);
        
        return ins.GetByteStream();
    }
    
    /**
     * Source id, then destination id, then avFlag. avFlag is an int, so Java picks the int
     * overload of Write.
     */
    static public byte []RequestAV(String szSrcUserID, String szDstUserID, int avFlag)
    {
        InStream ins = new InStream();
        ins.Write(617589935);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        ins.Write(avFlag);
        
        return ins.GetByteStream();
    }
    
	/**
	 * Follows the RequestAV layout with the source user name inserted between the source and
	 * destination ids, under its own id. The order is source id, source name, destination id,
	 * flag.
	 */
	static public byte []UserOffRequestAV(String szSrcUserID, String szSrcUserName, String szDstUserID, int avFlag)
    {
        InStream ins = new InStream();
        ins.Write(-1626383947);
        ins.Write(szSrcUserID);
        ins.Write(szSrcUserName);
        ins.Write(szDstUserID);
        ins.Write(avFlag);

        return ins.GetByteStream();
    }
    
    /**
     * Two ints follow the two ids, avFlag first and avConnectState second. Both use the same int
     * overload, so their position is the only thing that tells them apart in the bytes.
     */
    static public byte []SendAVConnectState(String szSrcUserID, String szDstUserID, int avFlag, int avConnectState)
    {
        InStream ins = new InStream();
        ins.Write(-1434211623);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        ins.Write(avFlag);
        ins.Write(avConnectState);

        return ins.GetByteStream();
    }
    
    /**
     * The ICE state enum is written last by Method.ICEState_Write, after the two user ids.
     */
    static public byte []ICEProcessMsg(String szSrcUserID, String szDstUserID, Method.ICEState eIceState)
    {
        InStream ins = new InStream();
        ins.Write(-58454104);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        Method.ICEState_Write(ins, eIceState);
        
        return ins.GetByteStream();
    }
    
	/**
	 * The SDP text goes out as one string in a single Write(String) call after the two ids,
	 * however long it is.
	 */
	static public byte []SendLocalSdpToRemote(String szSrcUserID, String szDstUserID, String szSdp)
    {
        InStream ins = new InStream();
        ins.Write(594322610);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        ins.Write(szSdp);
        
        return ins.GetByteStream();
    }
    
	/**
	 * iStartPos is a long, so the long overload of Write is used. Narrowing it to an int before
	 * the call would select the int overload and change the payload. The p2p group id follows it.
	 */
	static public byte []SendFileInfoBeforeTransfer(String szSrcUserID, String szDstUserID, long iStartPos, String p2pGroupID)
    {
        InStream ins = new InStream();
        ins.Write(-1366599983);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        ins.Write(iStartPos);
        ins.Write(p2pGroupID);

        return ins.GetByteStream();
    }
    
	/**
	 * Three strings: source id, destination id, then the p2p group id. Unlike
	 * SendFileInfoBeforeTransfer, there is no start position between them.
	 */
	static public byte []RefuseRecvFile(String szSrcUserID, String szDstUserID, String p2pGroupID)
    {
        InStream ins = new InStream();
        ins.Write(-576222741);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        ins.Write(p2pGroupID);

        return ins.GetByteStream();
    }
    
	/**
	 * User id, then device id. IosSetDeviceID writes the same two strings in the same order under
	 * a different id.
	 */
	static public byte []AndroidSetDeviceID(String szUserID, String szDeviceID)
    {
        InStream ins = new InStream();
        ins.Write(-1268677319);
        ins.Write(szUserID);
        ins.Write(szDeviceID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * Same layout as AndroidSetDeviceID; the leading id is the only difference.
	 */
	static public byte []IosSetDeviceID(String szUserID, String szDeviceID)
    {
        InStream ins = new InStream();
        ins.Write(-1592838309);
        ins.Write(szUserID);
        ins.Write(szDeviceID);
 
        return ins.GetByteStream();
    }
    
	/**
	 * Only the user id follows the method id.
	 */
	static public byte []MobileClosePush(String szUserID)
    {
        InStream ins = new InStream();
        ins.Write(1585797147);
        ins.Write(szUserID);
        
        return ins.GetByteStream();
    }
    
    /**
     * Login layout in order: user id, terminal type via its helper, device id, the department list
     * via Method.IntList_Write, then bAutoLogin through the boolean overload.
     */
    static public byte []UserLogin3(String szUserID, Method.TerminalType terminalType, String szDeviceID, Method.IntList departmentID, boolean bAutoLogin)
    {
        InStream ins = new InStream();
        ins.Write(-979849910);
        ins.Write(szUserID);
        Method.TerminalType_Write(ins, terminalType);
        ins.Write(szDeviceID);
		Method.IntList_Write(ins, departmentID);
		ins.Write(bAutoLogin);
        
        return ins.GetByteStream();
    }
    
    /**
     * Same fields and order as UserLogin3, with szMacAddr appended at the end. Its id is one lower
     * than UserLogin3's (-979849911 against -979849910), so the id and the trailing string are the
     * only differences.
     */
    static public byte []UserLogin2(String szUserID, Method.TerminalType terminalType, String szDeviceID, Method.IntList departmentID, boolean bAutoLogin, String szMacAddr)
    {
        InStream ins = new InStream();
        ins.Write(-979849911);
        ins.Write(szUserID);
        Method.TerminalType_Write(ins, terminalType);
        ins.Write(szDeviceID);
		Method.IntList_Write(ins, departmentID);
		ins.Write(bAutoLogin);
		ins.Write(szMacAddr);

        return ins.GetByteStream();
    }
    
	/**
	 * The department list comes before the state enum, and both are written by Method helpers
	 * rather than by InStream overloads.
	 */
	static public byte []SetUserState(String szUserID, Method.IntList departmentID, Method.UserState eUserState)
    {
        InStream ins = new InStream();
        ins.Write(-424885319);
        ins.Write(szUserID);
		Method.IntList_Write(ins, departmentID);
        Method.UserState_Write(ins, eUserState);
        
        return ins.GetByteStream();
    }
    
    /**
     * Unlike the other requests in this class, the object id here is an int written through the
     * int overload. UserExitForIos takes the id as a String and adds a terminal type.
     */
    static public byte []UserExit(int iObjID)
    {
        InStream ins = new InStream();
        ins.Write(2085929086);
        ins.Write(iObjID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * The string id is followed by the terminal type, written through its Method helper.
	 */
	static public byte []UserExitForIos(String szObjID, Method.TerminalType terminalType)
    {
        InStream ins = new InStream();
        ins.Write(551176354);
        ins.Write(szObjID);
        Method.TerminalType_Write(ins, terminalType);
        
        return ins.GetByteStream();
    }
    
	/**
	 * User id, then group id. UserGetGroupMemberInfo2 writes the same two strings in the same
	 * order, so only the id differs.
	 */
	static public byte []UserGetGroupMemberInfo(String szUserID, String szGroupID)
    {
        InStream ins = new InStream();
        ins.Write(1676474225);
        ins.Write(szUserID);
        ins.Write(szGroupID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * Same payload shape as UserGetGroupMemberInfo under its own id.
	 */
	static public byte []UserGetGroupMemberInfo2(String szUserID, String szGroupID)
    {
        InStream ins = new InStream();
        ins.Write(431093473);
        ins.Write(szUserID);
        ins.Write(szGroupID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * Besides the user id, the payload carries szHeartMsg as a second string, passed through
	 * unchanged.
	 */
	static public byte []HeartBeat(String szUserID, String szHeartMsg)
    {
        InStream ins = new InStream();
        ins.Write(123600583);
        ins.Write(szUserID);
        ins.Write(szHeartMsg);
        
        return ins.GetByteStream();
    }
    
	/**
	 * Creator id, group id, admin id. RemoveGroupAdmin uses exactly this layout, so the two
	 * payloads differ only in their leading id.
	 */
	static public byte []SetGroupAdmin(String szCreaterID, String szGroupID, String szAdminUserID)
    {
        InStream ins = new InStream();
        ins.Write(-623860163);
        ins.Write(szCreaterID);
        ins.Write(szGroupID);
        ins.Write(szAdminUserID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * Same three strings in the same order as SetGroupAdmin.
	 */
	static public byte []RemoveGroupAdmin(String szCreaterID, String szGroupID, String szAdminUserID)
    {
        InStream ins = new InStream();
        ins.Write(-1234299991);
        ins.Write(szCreaterID);
        ins.Write(szGroupID);
        ins.Write(szAdminUserID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * The added user list is written last by Method.StrList_Write, so whatever that helper emits
	 * ends the payload.
	 */
	static public byte []AddGroupMember(String szSrcUserID, String szGroupID, Method.StrList szAddedUserList)
    {
        InStream ins = new InStream();
        ins.Write(1217838029);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);
        Method.StrList_Write(ins, szAddedUserList);
        
        return ins.GetByteStream();
    }
    
    /**
     * Same layout as AddGroupMember: two strings, then the list, under a different id.
     */
    static public byte []AddGroupMember2(String szSrcUserID, String szGroupID, Method.StrList szAddedUserList)
    {
        InStream ins = new InStream();
        ins.Write(-901726715);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);
        Method.StrList_Write(ins, szAddedUserList);

        return ins.GetByteStream();
    }
    
	/**
	 * Same shape as AddGroupMember, with the removed users as the trailing list.
	 */
	static public byte []DelGroupMember(String szSrcUserID, String szGroupID, Method.StrList szDeltedUserList)
    {
        InStream ins = new InStream();
        ins.Write(440420899);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);
        Method.StrList_Write(ins, szDeltedUserList);

        return ins.GetByteStream();
    }
    
	/**
	 * The destination id comes first, ahead of the source id and name. The message type and font
	 * info are written by Method helpers between the plain strings, and szMsgID closes the
	 * payload.
	 */
	static public byte []UserMessage2(String szDstUserID, String szSrcUserID, String szSrcUserName, Method.MessageType typeMsg, String szText, Method.FontInfo fontInfo, String szMsgID)
    {
        InStream ins = new InStream();
        ins.Write(772233323);
        ins.Write(szDstUserID);
        ins.Write(szSrcUserID);
        ins.Write(szSrcUserName);
        Method.MessageType_Write(ins, typeMsg);
        ins.Write(szText);
        Method.FontInfo_Write(ins, fontInfo);
		ins.Write(szMsgID);

        return ins.GetByteStream();
    }

    /**
     * Same three leading strings as UserMessage2 but no message type or font info. The text is
     * followed by the push project id.
     */
    static public byte []PushUserMessage(String szDstUserID, String szSrcUserID, String szSrcUserName, String szText, String szPushProjectID)
    {
        InStream ins = new InStream();
        ins.Write(-2072038483);
        ins.Write(szDstUserID);
        ins.Write(szSrcUserID);
        ins.Write(szSrcUserName);
        ins.Write(szText);
        ins.Write(szPushProjectID);

        return ins.GetByteStream();
    }
    
	/**
	 * Two terminal types are written back to back, the from-device before the to-device. Because
	 * both use the same helper, their order is the only thing that distinguishes them in the
	 * bytes.
	 */
	static public byte []UserDeviceMessage(String szSrcUserID, Method.TerminalType eFormDevice, Method.TerminalType eToDevice, String szSrcUserName, Method.MessageType typeMsg, String szText, Method.FontInfo fontInfo, String szMsgID)
    {
        InStream ins = new InStream();
        ins.Write(-245558927);
        ins.Write(szSrcUserID);
        Method.TerminalType_Write(ins, eFormDevice);
        Method.TerminalType_Write(ins, eToDevice);
        ins.Write(szSrcUserName);
        Method.MessageType_Write(ins, typeMsg);
        ins.Write(szText);
        Method.FontInfo_Write(ins, fontInfo);
        ins.Write(szMsgID);

        return ins.GetByteStream();
    }
    
	/**
	 * Paged history request: two user ids, the page number as an int, then szCheckDate as a plain
	 * string. UserRoamMessage_PC writes the identical layout under another id.
	 */
	static public byte []UserRoamMessage(String szSrcUserID, String szChatedUserID, int iPageNum, String szCheckDate)
    {
        InStream ins = new InStream();
        ins.Write(-611887810);
        ins.Write(szSrcUserID);
        ins.Write(szChatedUserID);
        ins.Write(iPageNum);
        ins.Write(szCheckDate);

        return ins.GetByteStream();
    }
    
    /**
     * Byte layout identical to UserRoamMessage; only the id differs.
     */
    static public byte []UserRoamMessage_PC(String szSrcUserID, String szChatedUserID, int iPageNum, String szCheckDate)
    {
        InStream ins = new InStream();
        ins.Write(-908449644);
        ins.Write(szSrcUserID);
        ins.Write(szChatedUserID);
        ins.Write(iPageNum);
        ins.Write(szCheckDate);

        return ins.GetByteStream();
    }

    /**
     * Time-anchored variant: ulMsgTime goes through the long overload, then iMsgNum and
     * iBeforeOrAfter as ints. UserRoamMessage3 has the same layout and an id one higher.
     */
    static public byte []UserRoamMessage2(String szSrcUserID, String szChatedUserID, long ulMsgTime, int iMsgNum, int iBeforeOrAfter)
    {
        InStream ins = new InStream();
        ins.Write(-1788652876);
        ins.Write(szSrcUserID);
        ins.Write(szChatedUserID);
        ins.Write(ulMsgTime);
        ins.Write(iMsgNum);
        ins.Write(iBeforeOrAfter);

        return ins.GetByteStream();
    }

    /**
     * Same fields as UserRoamMessage2, with id -1788652875 against that method's -1788652876.
     */
    static public byte []UserRoamMessage3(String szSrcUserID, String szChatedUserID, long ulMsgTime, int iMsgNum, int iBeforeOrAfter)
    {
        InStream ins = new InStream();
        ins.Write(-1788652875);
        ins.Write(szSrcUserID);
        ins.Write(szChatedUserID);
        ins.Write(ulMsgTime);
        ins.Write(iMsgNum);
        ins.Write(iBeforeOrAfter);

        return ins.GetByteStream();
    }

    /**
     * Like UserRoamMessage2, but with a single user id before the time, count and direction
     * fields.
     */
    static public byte []UserRoamDeviceMessage(String szUserID, long ulMsgTime, int iMsgNum, int iBeforeOrAfter)
    {
        InStream ins = new InStream();
        ins.Write(50273480);
        ins.Write(szUserID);
        ins.Write(ulMsgTime);
        ins.Write(iMsgNum);
        ins.Write(iBeforeOrAfter);

        return ins.GetByteStream();
    }
    
    /**
     * Paged form with one user id: the page number as an int, then the check date string.
     */
    static public byte []UserRoamDeviceMessage2(String szSrcUserID, int iPageNum, String szCheckDate)
    {
        InStream ins = new InStream();
        ins.Write(1558477930);
        ins.Write(szSrcUserID);
        ins.Write(iPageNum);
        ins.Write(szCheckDate);

        return ins.GetByteStream();
    }
    
	/**
	 * Recipients are sent as a string list after the font info instead of as one destination id at
	 * the front. The message id comes after that list.
	 */
	static public byte []MultipleUsersMessage2(String szSrcUserID, String szSrcUserName, Method.MessageType msgType, String szText, Method.FontInfo fontInfo, Method.StrList szChatedUserList, String szMsgID)
    {
        InStream ins = new InStream();
        ins.Write(252133422);
        ins.Write(szSrcUserID);
        ins.Write(szSrcUserName);
        Method.MessageType_Write(ins, msgType);
        ins.Write(szText);
        Method.FontInfo_Write(ins, fontInfo);
        Method.StrList_Write(ins, szChatedUserList);
		ins.Write(szMsgID);

        return ins.GetByteStream();
    }

	/**
	 * Carries a title, a body text and an image URL string, all written between the message type
	 * and the font info. Unlike the chat message requests, it writes no message id.
	 */
	static public byte []NoticeMessage(String szDstGroupID, String szDstGroupName, String szSrcUserID, String szSrcUserName, Method.MessageType typeMsg, String szTitle, String szText, String szImgUrl, Method.FontInfo fontInfo)
    {
        InStream ins = new InStream();
        ins.Write(-567449030);
        ins.Write(szDstGroupID);
        ins.Write(szDstGroupName);
        ins.Write(szSrcUserID);
        ins.Write(szSrcUserName);
        Method.MessageType_Write(ins, typeMsg);
        ins.Write(szTitle);
        ins.Write(szText);
        ins.Write(szImgUrl);
        Method.FontInfo_Write(ins, fontInfo);

        return ins.GetByteStream();
    }

	/**
	 * The source user comes before the group id, then the page number as an int.
	 */
	static public byte []GetNoticeMessageByGroupID(String szSrcUserID, String szDstGroupID, int iPageNum)
    {
        InStream ins = new InStream();
        ins.Write(-438704939);
        ins.Write(szSrcUserID);
        ins.Write(szDstGroupID);
        ins.Write(iPageNum);

        return ins.GetByteStream();
    }
    
	/**
	 * Three strings: source user, group, then the notice id to delete.
	 */
	static public byte []DelNoticeMessageByNoticeID(String szSrcUserID, String szDstGroupID, String szNoticeMsgID)
    {
        InStream ins = new InStream();
        ins.Write(806973443);
        ins.Write(szSrcUserID);
        ins.Write(szDstGroupID);
        ins.Write(szNoticeMsgID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * The group id and name lead, then the sender's id and name, then type, text, font info and
	 * message id.
	 */
	static public byte []GroupMessage2(String szDstGroupID, String szDstGroupName, String szSrcUserID, String szSrcUserName, Method.MessageType typeMsg, String szText, Method.FontInfo fontInfo, String szMsgID)
    {
        InStream ins = new InStream();
        ins.Write(-764036907);
        ins.Write(szDstGroupID);
        ins.Write(szDstGroupName);
        ins.Write(szSrcUserID);
        ins.Write(szSrcUserName);
        Method.MessageType_Write(ins, typeMsg);
        ins.Write(szText);
        Method.FontInfo_Write(ins, fontInfo);
		ins.Write(szMsgID);

        return ins.GetByteStream();
    }

    /**
     * Same fields and order as GroupMessage2, with vecCallUseList appended after the message id.
     * Its id is one higher (-764036906 against -764036907).
     */
    static public byte []GroupMessage3(String szDstGroupID, String szDstGroupName, String szSrcUserID, String szSrcUserName, Method.MessageType typeMsg, String szText, Method.FontInfo fontInfo, String szMsgID, Method.StrList vecCallUseList)
    {
        InStream ins = new InStream();
        ins.Write(-764036906);
        ins.Write(szDstGroupID);
        ins.Write(szDstGroupName);
        ins.Write(szSrcUserID);
        ins.Write(szSrcUserName);
        Method.MessageType_Write(ins, typeMsg);
        ins.Write(szText);
        Method.FontInfo_Write(ins, fontInfo);
		ins.Write(szMsgID);
		Method.StrList_Write(ins, vecCallUseList);

        return ins.GetByteStream();
    }

	/**
	 * Same layout as GroupMessage2, with the meeting id and title in place of the group id and
	 * name.
	 */
	static public byte []MeetMessage(String szDstMeetID, String szDstMeetTitle, String szSrcUserID, String szSrcUserName, Method.MessageType typeMsg, String szText, Method.FontInfo fontInfo, String szMsgID)
    {
        InStream ins = new InStream();
        ins.Write(-560410453);
        ins.Write(szDstMeetID);
        ins.Write(szDstMeetTitle);
        ins.Write(szSrcUserID);
        ins.Write(szSrcUserName);
        Method.MessageType_Write(ins, typeMsg);
        ins.Write(szText);
        Method.FontInfo_Write(ins, fontInfo);
		ins.Write(szMsgID);

        return ins.GetByteStream();
    }
    
	/**
	 * The page number and msgType are both ints, written back to back before the check date
	 * string, so swapping the two arguments still produces a well-formed payload.
	 */
	static public byte []GroupRoamMessage2(String szSrcUserID, String szGroupID, int iPageNum, int msgType, String szCheckDate)
    {
        InStream ins = new InStream();
        ins.Write(-1586008546);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);
        ins.Write(iPageNum);
		ins.Write(msgType);
        ins.Write(szCheckDate);

        return ins.GetByteStream();
    }

    /**
     * GroupRoamMessage3, 4 and 5 share this layout, a long time followed by two ints, and their
     * ids run consecutively from -1586008545 to -1586008543. GroupRoamMessage2 holds the id just
     * below, -1586008546, but uses the paged layout.
     */
    static public byte []GroupRoamMessage3(String szSrcUserID, String szGroupID, long ulMsgTime, int iMsgNum, int iBeforeOrAfter)
    {
        InStream ins = new InStream();
        ins.Write(-1586008545);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);
        ins.Write(ulMsgTime);
        ins.Write(iMsgNum);
        ins.Write(iBeforeOrAfter);

        return ins.GetByteStream();
    }

    /**
     * Same bytes as GroupRoamMessage3 apart from the id.
     */
    static public byte []GroupRoamMessage4(String szSrcUserID, String szGroupID, long ulMsgTime, int iMsgNum, int iBeforeOrAfter)
    {
        InStream ins = new InStream();
        ins.Write(-1586008544);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);
        ins.Write(ulMsgTime);
        ins.Write(iMsgNum);
        ins.Write(iBeforeOrAfter);

        return ins.GetByteStream();
    }

    /**
     * Same paged layout as GroupRoamMessage2: page number, msgType, then check date. Only the id
     * differs.
     */
    static public byte []GroupRoamMessage_PC(String szSrcUserID, String szGroupID, int iPageNum, int msgType, String szCheckDate)
    {
        InStream ins = new InStream();
        ins.Write(559223166);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);
        ins.Write(iPageNum);
		ins.Write(msgType);
        ins.Write(szCheckDate);

        return ins.GetByteStream();
    }

    /**
     * Same bytes as GroupRoamMessage3 apart from the id.
     */
    static public byte []GroupRoamMessage5(String szSrcUserID, String szGroupID, long ulMsgTime, int iMsgNum, int iBeforeOrAfter)
    {
        InStream ins = new InStream();
        ins.Write(-1586008543);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);
        ins.Write(ulMsgTime);
        ins.Write(iMsgNum);
        ins.Write(iBeforeOrAfter);

        return ins.GetByteStream();
    }
    
	/**
	 * The member list sits between the group name and iCreaterCid, so the int comes right after
	 * whatever StrList_Write emits.
	 */
	static public byte []CreateGroup(String szCreaterID, String szGroupName, Method.StrList szMemberList, int iCreaterCid)
    {
        InStream ins = new InStream();
        ins.Write(-866845234);
		ins.Write(szCreaterID);
        ins.Write(szGroupName);
        Method.StrList_Write(ins, szMemberList);
		ins.Write(iCreaterCid);

        return ins.GetByteStream();
    }
    
    /**
     * The head picture string follows the group name, so the name and the picture are sent
     * together in one request.
     */
    static public byte []SetGroupName(String szSrcUserID, String szGroupID, String szGroupName, String szGroupHeadPic)
    {
        InStream ins = new InStream();
        ins.Write(2058469853);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);
        ins.Write(szGroupName);
     	ins.Write(szGroupHeadPic);
        
        return ins.GetByteStream();
    }

	/**
	 * Creator id, then group id.
	 */
	static public byte []DismissGroup(String szCreaterID, String szGroupID)
    {
        InStream ins = new InStream();
        ins.Write(-1882301302);
        ins.Write(szCreaterID);
        ins.Write(szGroupID);

        return ins.GetByteStream();
    }
    
	/**
	 * flag is written as an int after the p2p group id string.
	 */
	static public byte []SendVideoGroupID(String szSrcUserID, String szDstUserID, String p2pGroupID, int flag)
    {
        InStream ins = new InStream();
        ins.Write(1091421820);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        ins.Write(p2pGroupID);
		ins.Write(flag);

        return ins.GetByteStream();
    }
    
	/**
	 * strReserved fills the third string slot, whatever value it holds.
	 */
	static public byte []RefuseVideo(String szSrcUserID, String szDstUserID, String strReserved)
    {
        InStream ins = new InStream();
        ins.Write(-1681552462);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        ins.Write(strReserved);

        return ins.GetByteStream();
	}
    
	/**
	 * Source user id, then group id.
	 */
	static public byte []MobileGetRoleInGroup(String szSrcUserID, String szGroupID)
    {
        InStream ins = new InStream();
        ins.Write(-522138491);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);

        return ins.GetByteStream();
	}
    
	/**
	 * Unlike CreateGroup, the field after the member list is the start time as a string, not an
	 * int.
	 */
	static public byte []CreateMeeting(String szCreaterID, String szMeetingTitle, Method.StrList szMemberList, String szMeetintStartTime)
    {
        InStream ins = new InStream();
        ins.Write(833993162);
        ins.Write(szCreaterID);
        ins.Write(szMeetingTitle);
        Method.StrList_Write(ins, szMemberList);
		ins.Write(szMeetintStartTime);

        return ins.GetByteStream();
	}
    
	/**
	 * Source user id, then meeting id.
	 */
	static public byte []GetMeetingDetailInfo(String szSrcUserID, String szMeetingID)
    {
        InStream ins = new InStream();
        ins.Write(-1530888711);
        ins.Write(szSrcUserID);
        ins.Write(szMeetingID);

        return ins.GetByteStream();
	}
    
	/**
	 * Two strings, then the added users as a list written by its helper.
	 */
	static public byte []AddMeetingMember(String szSrcUserID, String szMeetingID, Method.StrList szAddedUserList)
    {
        InStream ins = new InStream();
        ins.Write(1966222729);
        ins.Write(szSrcUserID);
        ins.Write(szMeetingID);
        Method.StrList_Write(ins, szAddedUserList);

        return ins.GetByteStream();
    }
    
	/**
	 * Same shape as AddMeetingMember, with the removed users as the trailing list.
	 */
	static public byte []DelMeetingMember(String szSrcUserID, String szMettingID, Method.StrList szDeltedUserList)
    {
        InStream ins = new InStream();
        ins.Write(-2102296993);
        ins.Write(szSrcUserID);
        ins.Write(szMettingID);
        Method.StrList_Write(ins, szDeltedUserList);

        return ins.GetByteStream();
    }
    
	/**
	 * Adds the conclusion text as a third string; DismissMeeting writes only the first two.
	 */
	static public byte []EndMeeting(String szCreaterID, String szMeetingID, String szConclusion)
    {
        InStream ins = new InStream();
        ins.Write(-1197090667);
        ins.Write(szCreaterID);
        ins.Write(szMeetingID);	
        ins.Write(szConclusion);	

        return ins.GetByteStream();
    }
    
	/**
	 * Creator id, then meeting id.
	 */
	static public byte []DismissMeeting(String szCreaterID, String szMeetingID)
    {
        InStream ins = new InStream();
        ins.Write(-61711994);
        ins.Write(szCreaterID);
        ins.Write(szMeetingID);	

        return ins.GetByteStream();
    }
    
	/**
	 * The attachment record is written last by Method.AttachFile_Write, after the user and meeting
	 * ids.
	 */
	static public byte []UpFileFinishInMeet(String szSrcUserID, String szMeetingID, Method.AttachFile stAttachFile)
    {
        InStream ins = new InStream();
        ins.Write(983383179);
        ins.Write(szSrcUserID);
        ins.Write(szMeetingID);
		Method.AttachFile_Write(ins, stAttachFile);

        return ins.GetByteStream();
    }
    
	/**
	 * The file is identified only by its id string, after the user and meeting ids.
	 */
	static public byte []DelFileInMeet(String szSrcUserID, String szMeetingID, String szFileID)
    {
        InStream ins = new InStream();
        ins.Write(1227336254);
        ins.Write(szSrcUserID);
        ins.Write(szMeetingID);
        ins.Write(szFileID);

        return ins.GetByteStream();
    }
    
	/**
	 * The department list follows the user id and is written by Method.IntList_Write.
	 */
	static public byte []UserGetOtherOnlineTime(String szSrcUserID, Method.IntList departmentID)
    {
        InStream ins = new InStream();
        ins.Write(1470911514);
        ins.Write(szSrcUserID);
		Method.IntList_Write(ins, departmentID);

        return ins.GetByteStream();
    }
    
	/**
	 * The time goes through the long overload, then the file count before the page, both ints.
	 * Swapping count and page still yields a well-formed payload.
	 */
	static public byte []UserFileMsg(String szSrcUserID, String szDstUserID, long ulMsgTime, int iFileCount, int iFilePage)
    {
        InStream ins = new InStream();
        ins.Write(-1507937019);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        ins.Write(ulMsgTime);
 		ins.Write(iFileCount);
		ins.Write(iFilePage);

       return ins.GetByteStream();
    }
    
	/**
	 * Carries only the two user ids.
	 */
	static public byte []H264EncodeNeedReset(String szSrcUserID, String szDstUserID)
    {
        InStream ins = new InStream();
        ins.Write(845589158);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);

        return ins.GetByteStream();
    }
    
	/**
	 * Only the source user id follows the method id.
	 */
	static public byte []GetServTime(String szSrcUserID)
    {
        InStream ins = new InStream();
        ins.Write(-1189530524);
        ins.Write(szSrcUserID);

        return ins.GetByteStream();
    }
    
	/**
	 * Source id, then destination id.
	 */
	static public byte []RemoveRecentChatMsg(String szSrcUserID, String szDstUserID)
    {
        InStream ins = new InStream();
        ins.Write(-557928459);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);

        return ins.GetByteStream();
    }
    
	/**
	 * GetRecentChatMsg, GetRecentChatMsg2 and GetRecentChatMsg3 each send a single user id. The
	 * last two have consecutive ids, 1712328549 and 1712328550.
	 */
	static public byte []GetRecentChatMsg(String szSrcUserID)
    {
        InStream ins = new InStream();
        ins.Write(1994899053);
        ins.Write(szSrcUserID);

        return ins.GetByteStream();
    }

	static public byte []GetRecentChatMsg2(String szSrcUserID)
    {
        InStream ins = new InStream();
        ins.Write(1712328549);
        ins.Write(szSrcUserID);

        return ins.GetByteStream();
    }

	static public byte []GetRecentChatMsg3(String szSrcUserID)
    {
        InStream ins = new InStream();
        ins.Write(1712328550);
        ins.Write(szSrcUserID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * The state is an int written after the two user ids.
	 */
	static public byte []SetClientUserChatState(String szSrcUserID, String szDstUserID, int iState)
    {
        InStream ins = new InStream();
        ins.Write(700296950);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        ins.Write(iState);

        return ins.GetByteStream();
    }
    
	/**
	 * The disturb state is an int written after the user and group ids.
	 */
	static public byte []SetGroupDisturbState(String szSrcUserID, String szGroupID, int iDisturbState)
    {
        InStream ins = new InStream();
        ins.Write(1222083364);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);
        ins.Write(iDisturbState);

        return ins.GetByteStream();
    }
    
	/**
	 * The chat type is written last, after the message id, by Method.ChatType_Write.
	 */
	static public byte []RevoCationUserMsg(String szSrcUserID, String szDstUserID, String szMsgID, Method.ChatType eChatType)
    {
        InStream ins = new InStream();
        ins.Write(481982659);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
		ins.Write(szMsgID);	
		Method.ChatType_Write(ins, eChatType);

        return ins.GetByteStream();
    }
    
	/**
	 * The message ids go as a string list, then the chat type, then bLastMsg through the boolean
	 * overload.
	 */
	static public byte []DeleteUserMsg(String szUserID, String szChatID, Method.StrList szMsgIDList, Method.ChatType eChatType, boolean bLastMsg)
    {
        InStream ins = new InStream();
        ins.Write(1588487094);
        ins.Write(szUserID);
		ins.Write(szChatID);
        Method.StrList_Write(ins, szMsgIDList);
        Method.ChatType_Write(ins, eChatType);
		ins.Write(bLastMsg);

        return ins.GetByteStream();
    }
    
	/**
	 * The message id list comes before the chat type, which closes the payload.
	 */
	static public byte []GetMergerTransMsg(String szSrcUserID, String szDstUserID, Method.StrList vecMsgIDList, Method.ChatType eChatType)
    {
        InStream ins = new InStream();
        ins.Write(-780282700);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        Method.StrList_Write(ins, vecMsgIDList);
		Method.ChatType_Write(ins, eChatType);

        return ins.GetByteStream();
    }
    
	/**
	 * Year and month are written as two separate ints, year first; the month is sent as its own
	 * value, not combined with the year.
	 */
	static public byte []GetUserMsgDataList(String szSrcUserID, String szDstUserID, int iYear, int iMonth)
    {
        InStream ins = new InStream();
        ins.Write(501846461);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        ins.Write(iYear);
		ins.Write(iMonth);

        return ins.GetByteStream();
    }
    
	/**
	 * Same layout as GetUserMsgDataList, with a group id in the destination slot.
	 */
	static public byte []GetGroupMsgDataList(String szSrcUserID, String szDstGroupID, int iYear, int iMonth)
    {
        InStream ins = new InStream();
        ins.Write(-1447572117);
        ins.Write(szSrcUserID);
        ins.Write(szDstGroupID);
        ins.Write(iYear);
		ins.Write(iMonth);

        return ins.GetByteStream();
    }
    
	/**
	 * One user id, then the time as a long, then count and page as ints in that order.
	 */
	static public byte []UserDeviceFileMsg(String szUserID, long ulMsgTime, int iFileCount, int iFilePage)
    {
        InStream ins = new InStream();
        ins.Write(-2055501361);
        ins.Write(szUserID);
        ins.Write(ulMsgTime);
		ins.Write(iFileCount);
 		ins.Write(iFilePage);

        return ins.GetByteStream();
    }
    
	/**
	 * Only the user id follows the method id.
	 */
	static public byte []UserLastLoginTime(String szUserID)
    {
        InStream ins = new InStream();
        ins.Write(699348096);
        ins.Write(szUserID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * Source id, then destination id.
	 */
	static public byte []UserChatWave(String szSrcUserID, String szDstUserID)
    {
        InStream ins = new InStream();
        ins.Write(-1623161391);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * User id, then the new name.
	 */
	static public byte []ChangeUserName(String szUserID, String szUserName)
    {
        InStream ins = new InStream();
        ins.Write(-529072645);
        ins.Write(szUserID);
        ins.Write(szUserName);

        return ins.GetByteStream();
    }
    
	/**
	 * Only the user id follows the method id.
	 */
	static public byte []GetUserPacket(String szUserID)
    {
        InStream ins = new InStream();
        ins.Write(-1164057516);
        ins.Write(szUserID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * Three strings: user id, packet id, packet text.
	 */
	static public byte []GetPacketDetailInfo(String szUserID, String szPacketID, String szPacketText)
    {
        InStream ins = new InStream();
        ins.Write(2030053032);
		ins.Write(szUserID);
		ins.Write(szPacketID);
		ins.Write(szPacketText);

        return ins.GetByteStream();
    }
    
	/**
	 * The only request in this class that writes an enum right after the method id: the chat type
	 * comes before any string. The money and user count go as ints after the names, followed by
	 * the text.
	 */
	static public byte []SendRedPacket(Method.ChatType eChatType, String szUserID, String szGroupID, String szGroupName, String szSrcUserName, int iPacketMoney, int iPacketUserCount, String szPacketText)
    {
        InStream ins = new InStream();
        ins.Write(-1169549828);
        Method.ChatType_Write(ins, eChatType);
        ins.Write(szUserID);
        ins.Write(szGroupID);
        ins.Write(szGroupName);
        ins.Write(szSrcUserName);
        ins.Write(iPacketMoney);
		ins.Write(iPacketUserCount);
		ins.Write(szPacketText);

        return ins.GetByteStream();
    }
    
	/**
	 * Five strings in order: user id, user name, group id, group name, packet id.
	 */
	static public byte []RobRedPacket(String szUserID, String szUserName, String szGroupID, String szGroupName, String szPacketID)
    {
        InStream ins = new InStream();
        ins.Write(-1451944279);
		ins.Write(szUserID);	
		ins.Write(szUserName);
		ins.Write(szGroupID);
		ins.Write(szGroupName);
		ins.Write(szPacketID);

        return ins.GetByteStream();
    }
    
	/**
	 * Source id, destination id, then the search text.
	 */
	static public byte []SearchUserMsg(String szSrcUserID, String szDstUserID, String szSearchText)
    {
        InStream ins = new InStream();
        ins.Write(-1185219303);
        ins.Write(szSrcUserID);
        ins.Write(szDstUserID);
        ins.Write(szSearchText);

        return ins.GetByteStream();
    }
    
	/**
	 * Same three-string shape as SearchUserMsg, with a group or meeting id in the middle slot.
	 */
	static public byte []SearchGroupOrMeetingMsg(String szUserID, String szGroupOrMeetingID, String szSearchText)
    {
        InStream ins = new InStream();
        ins.Write(1351964491);
        ins.Write(szUserID);
        ins.Write(szGroupOrMeetingID);
		ins.Write(szSearchText);

        return ins.GetByteStream();
    }
    
	/**
	 * Takes the project name; DelPushProject takes the project id instead.
	 */
	static public byte []AddPushProject(String szUserID, String szPushProjectName)
    {
        InStream ins = new InStream();
        ins.Write(252136563);
        ins.Write(szUserID);
        ins.Write(szPushProjectName);

        return ins.GetByteStream();
    }
    
	/**
	 * User id, then project id.
	 */
	static public byte []DelPushProject(String szUserID, String szPushProjectID)
    {
        InStream ins = new InStream();
        ins.Write(-525280567);
        ins.Write(szUserID);
        ins.Write(szPushProjectID);

        return ins.GetByteStream();
    }
    
	/**
	 * The user id is followed by the terminal type, written by its helper.
	 */
	static public byte []GetPushProject(String szUserID, Method.TerminalType eTerminalType)
    {
        InStream ins = new InStream();
        ins.Write(-1009294690);
		ins.Write(szUserID);
		Method.TerminalType_Write(ins, eTerminalType);

        return ins.GetByteStream();
    }
    
	/**
	 * The push state int precedes the terminal type, which ends the payload.
	 */
	static public byte []SetPushProjectState(String szUserID, String szPushProjectID, int iPushState, Method.TerminalType eTerminalType)
    {
        InStream ins = new InStream();
        ins.Write(-69731937);
        ins.Write(szUserID);
        ins.Write(szPushProjectID);
        ins.Write(iPushState);
        Method.TerminalType_Write(ins, eTerminalType);

        return ins.GetByteStream();
    }
    
	/**
	 * GetSystemNotifyMsg and GetSystemNotifyMsg2 share the layout of user id, long time, then int
	 * count. The _PC variants send a page number instead.
	 */
	static public byte []GetSystemNotifyMsg(String szUserID, long ulMsgTime, int iMsgNum)
    {
        InStream ins = new InStream();
        ins.Write(-562396536);
        ins.Write(szUserID);
        ins.Write(ulMsgTime);
        ins.Write(iMsgNum);

        return ins.GetByteStream();
    }
    
    /**
     * Same layout as GetSystemNotifyMsg under a different id.
     */
    static public byte []GetSystemNotifyMsg2(String szUserID, long ulMsgTime, int iMsgNum)
    {
        InStream ins = new InStream();
        ins.Write(-254423382);
        ins.Write(szUserID);
        ins.Write(ulMsgTime);
        ins.Write(iMsgNum);
        
        return ins.GetByteStream();
    }

	/**
	 * User id, then the page number as an int.
	 */
	static public byte []GetSystemNotifyMsg_PC(String szUserID, int iPageNum)
    {
        InStream ins = new InStream();
        ins.Write(312311562);
        ins.Write(szUserID);
        ins.Write(iPageNum);
        
        return ins.GetByteStream();
    }
    
    /**
     * Same layout as GetSystemNotifyMsg_PC; only the id differs.
     */
    static public byte []GetSystemNotifyMsg2_PC(String szUserID, int iPageNum)
    {
        InStream ins = new InStream();
        ins.Write(1090398120);
        ins.Write(szUserID);
        ins.Write(iPageNum);
        
        return ins.GetByteStream();
    }
    
    
	/**
	 * User id, then the message id.
	 */
	static public byte []DeleteSystemNotifyMsg(String szUserID, String szMsgID)
    {
        InStream ins = new InStream();
        ins.Write(-548613623);
        ins.Write(szUserID);
        ins.Write(szMsgID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * Only the user id follows the method id.
	 */
	static public byte []CleanSystemNotifyMsg(String szUserID)
    {
        InStream ins = new InStream();
        ins.Write(2100321781);
        ins.Write(szUserID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * Only the user id follows the method id.
	 */
	static public byte []SetSystemNotifyMsgHasRead(String szUserID)
    {
        InStream ins = new InStream();
        ins.Write(196398004);
        ins.Write(szUserID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * Three strings: user id, group id, then szData.
	 */
	static public byte []GetUserSignedMsg(String szUserID, String szGroupID, String szData)
    {
        InStream ins = new InStream();
        ins.Write(-1600790663);
        ins.Write(szUserID);
        ins.Write(szGroupID);
        ins.Write(szData);

        return ins.GetByteStream();
    }
    
	/**
	 * The Android type is an int written after the user and device ids.
	 */
	static public byte []SetAndoridDeviceType(String szUserID, String szDeviceID, int iAndroidType)
    {
        InStream ins = new InStream();
        ins.Write(-853597608);
        ins.Write(szUserID);
		ins.Write(szDeviceID);
        ins.Write(iAndroidType);
        
        return ins.GetByteStream();
    }
    
	/**
	 * szUnReadCount is declared as an int, so the int overload of Write is used, not the string
	 * one.
	 */
	static public byte []SetUserUnReadCount(String szUserID, int szUnReadCount)
    {
        InStream ins = new InStream();
        ins.Write(1409024936);
        ins.Write(szUserID);
        ins.Write(szUnReadCount);
        
        return ins.GetByteStream();
    }
    
	/**
	 * type is an int written between the two strings.
	 */
	static public byte []ThirdCountLogin(String szUserID, int type, String strReserved)
    {
        InStream ins = new InStream();
        ins.Write(1183578572);
		ins.Write(szUserID);
		ins.Write(type);
        ins.Write(strReserved);

        return ins.GetByteStream();
    }
    
	/**
	 * The destination list is followed by the type int and then the message text.
	 */
	static public byte []ThirdCountSendMsg(String szLoginID, String szSrcID, Method.StrList szDstIDList, int type, String szMsg)
    {
        InStream ins = new InStream();
        ins.Write(890228860);
		ins.Write(szLoginID);
		ins.Write(szSrcID);
		Method.StrList_Write(ins, szDstIDList);
		ins.Write(type);
        ins.Write(szMsg);

        return ins.GetByteStream();
    }
    
	/**
	 * Three strings: login id, source id, process id.
	 */
	static public byte []ThirdSendDeleteDocument(String szLoginID, String szSrcID, String szProcessID)
    {
        InStream ins = new InStream();
        ins.Write(-414820928);
		ins.Write(szLoginID);
		ins.Write(szSrcID);
        ins.Write(szProcessID);

        return ins.GetByteStream();
    }
    
	/**
	 * Three strings: log id, source id, destination id.
	 */
	static public byte []ThirdChat(String szLogID, String szSrcID, String szDstID)
    {
        InStream ins = new InStream();
        ins.Write(-662201590);
		ins.Write(szLogID);
		ins.Write(szSrcID);
        ins.Write(szDstID);

        return ins.GetByteStream();
    }
    
	/**
	 * Log id, then source id.
	 */
	static public byte []ThirdExit(String szLogID, String szSrcID)
    {
        InStream ins = new InStream();
        ins.Write(-662126384);
		ins.Write(szLogID);
        ins.Write(szSrcID);

        return ins.GetByteStream();
    }
    
	/**
	 * Follows MultipleUsersMessage2 with its recipient list and trailing message id, but leads
	 * with szLogID and carries no message type or font info.
	 */
	static public byte []OnThirdFileMsg(String szLogID, String szSrcUserID, String szSrcUserName, String szText, Method.StrList szChatedUserList, String szMsgID)
    {
        InStream ins = new InStream();
        ins.Write(1826340274);
		ins.Write(szLogID);
        ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
        ins.Write(szText);
		Method.StrList_Write(ins, szChatedUserList);
		ins.Write(szMsgID);

        return ins.GetByteStream();
    }
    
	/**
	 * Log id, then user id.
	 */
	static public byte []ThirdGroupDataList2(String szLogID, String szUserID)
    {
        InStream ins = new InStream();
        ins.Write(2130466621);
		ins.Write(szLogID);
        ins.Write(szUserID);

        return ins.GetByteStream();
    }
    
	/**
	 * Seven strings in order, starting with the log id and ending with the message id; no type or
	 * font helpers are used.
	 */
	static public byte []ThirdGroupFileMsg(String szLogID, String szDstGroupID, String szDstGroupName, String szSrcUserID, String szSrcUserName, String szText, String szMsgID)
    {
        InStream ins = new InStream();
        ins.Write(506253976);
		ins.Write(szLogID);
		ins.Write(szDstGroupID);
		ins.Write(szDstGroupName);
        ins.Write(szSrcUserID);
		ins.Write(szSrcUserName);
        ins.Write(szText);
		ins.Write(szMsgID);

        return ins.GetByteStream();
    }
    
	/**
	 * User id, then the content string.
	 */
	static public byte []ThirdForward(String szUserID, String szContent)
    {
        InStream ins = new InStream();
        ins.Write(2016024019);
        ins.Write(szUserID);
        ins.Write(szContent);

        return ins.GetByteStream();
    }
    
    /**
     * Extends the CreateGroup shape with a leading source user id and a version string before the
     * member list. iCreaterCid still comes last.
     */
    static public byte []CreateOfficialGroup(String szSrcUserID, String szCreaterID, String szGroupName, String szGroupVersion, Method.StrList szMemberList, int iCreaterCid)
    {
        InStream ins = new InStream();
        ins.Write(1827262115);
        ins.Write(szSrcUserID);
        ins.Write(szCreaterID);
        ins.Write(szGroupName);
        ins.Write(szGroupVersion);
        Method.StrList_Write(ins, szMemberList);
        ins.Write(iCreaterCid);
        
        return ins.GetByteStream();
    }

	/**
	 * The group state is an int after the user and group ids.
	 */
	static public byte []SetOfficialGroupState(String szSrcUserID, String szGroupID, int iGroupState)
    {
        InStream ins = new InStream();
        ins.Write(-224987190);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);
        ins.Write(iGroupState);

        return ins.GetByteStream();
    }
    
	/**
	 * Three ints follow the user id in this order: the user's cid, the current page, the page
	 * count.
	 */
	static public byte []GetAllOfficialGroup(String szSrcUserID, int iSrcUserCid, int iCurPage, int iPageCount)
    {
        InStream ins = new InStream();
        ins.Write(-1911008876);
        ins.Write(szSrcUserID);
        ins.Write(iSrcUserCid);
        ins.Write(iCurPage);
        ins.Write(iPageCount);

        return ins.GetByteStream();
    }
    
	/**
	 * Source user id, then group id.
	 */
	static public byte []DeleteOfficialGroup(String szSrcUserID, String szGroupID)
    {
        InStream ins = new InStream();
        ins.Write(-99074476);
        ins.Write(szSrcUserID);
        ins.Write(szGroupID);

        return ins.GetByteStream();
    }
    
	/**
	 * Only the source user id follows the method id.
	 */
	static public byte []GetLicenseInfo(String szSrcUserID)
    {
        InStream ins = new InStream();
        ins.Write(-1258498930);
        ins.Write(szSrcUserID);
        
        return ins.GetByteStream();
    }
    
	/**
	 * The flag goes through the boolean overload after the two user ids.
	 */
	static public byte []UserEnable(String szSrcUserID, String szDescUserID, boolean bDisable)
    {
        InStream ins = new InStream();
        ins.Write(-1181362973);
        ins.Write(szSrcUserID);
        ins.Write(szDescUserID);
        ins.Write(bDisable);
        
        return ins.GetByteStream();
    }
    
	/**
	 * The recipient list comes third, right after the two leading strings and before the notice
	 * type int and the three notice strings.
	 */
	static public byte []PublishNotice(String szLogID, String szSrcUserID, Method.StrList vecDstUserID, int iNoticeType, String szNoticeTitle, String szNoticeTime, String szNoticeSummery)
    {
        InStream ins = new InStream();
        ins.Write(-488561422);
        ins.Write(szLogID);
        ins.Write(szSrcUserID);
        Method.StrList_Write(ins, vecDstUserID);
        ins.Write(iNoticeType);
        ins.Write(szNoticeTitle);
		ins.Write(szNoticeTime);
		ins.Write(szNoticeSummery);

        return ins.GetByteStream();
    }
    
	/**
	 * The log id is followed by the list of users, written by StrList_Write.
	 */
	static public byte []ServerDeleteUser(String szLogID, Method.StrList szDelUserList)
    {
        InStream ins = new InStream();
        ins.Write(-1306137682);
        ins.Write(szLogID);
		Method.StrList_Write(ins, szDelUserList);

        return ins.GetByteStream();
    }

	/**
	 * iShareType comes before iType, both ints, and the user list ends the payload.
	 */
	static public byte []WorkingCyclePushData(String szLogID, String szContent, int iShareType, int iType, Method.StrList szUserList)
    {
        InStream ins = new InStream();
        ins.Write(-1522342226);
        ins.Write(szLogID);
        ins.Write(szContent);
        ins.Write(iShareType); 
		ins.Write(iType); 
        Method.StrList_Write(ins, szUserList);

        return ins.GetByteStream();
    }

	/**
	 * Three strings, then the type as an int.
	 */
	static public byte []SetSystemNoticeHasOpen(String szLogID, String szUserID, String szSystemNoticeID, int iType)
    {
        InStream ins = new InStream();
        ins.Write(-1906425712);
        ins.Write(szLogID);
        ins.Write(szUserID);
		ins.Write(szSystemNoticeID);
		ins.Write(iType);

        return ins.GetByteStream();
    }
}
