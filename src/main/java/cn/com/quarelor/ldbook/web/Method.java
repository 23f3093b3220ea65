/*
 * Defines the records, lists and enums of the IM protocol and a reflection-based codec that writes
 * and reads them through InStream. Write and Read walk a value by its class: strings, numbers and
 * booleans go straight to InStream, enums go as their ordinal, ArrayList subclasses go as a count
 * then their items, and anything else goes field by field with base-class fields first. Dispatch
 * reads an id from a received frame, looks up the IReceiveCallback method whose name hashes to it
 * in a table built once, decodes that method's parameters in order with Read and invokes it. The
 * typed _Write helpers only fix the class that Write uses.
 */
package cn.com.quarelor.ldbook.web;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The IM protocol's types and their encoding on top of InStream.
 * <p>
 * Enums go out as their ordinal (int). A list goes out as its size (int) then its items. A record
 * goes out as its fields in declaration order (a subclass after its base class's fields).
 * <p>
 * A server frame is the id of an IReceiveCallback method ({@code name.hashCode()}) followed by
 * that method's arguments in order, encoded the same way. {@link #Dispatch} turns a frame into the
 * call.
 */
public class Method {

    /**
     * The wire value is the ordinal, so reordering or inserting constants changes what every
     * number means: MessageType_Text goes out as 0 and MessageType_Video as 16.
     */
    public enum MessageType {
        MessageType_Text, MessageType_Image, MessageType_Face, MessageType_Sound, MessageType_File,
        MessageType_Tip, MessageType_Merger, MessageType_MicroVideo, MessageType_Signed,
        MessageType_NoticeText, MessageType_NoticeFile, MessageType_NoticeMixed, MessageType_Mixed,
        MessageType_ThirdText, MessageType_Packet, MessageType_PacketTip, MessageType_Video
    }

    public enum ChatType {
        User_Chat, Group_Chat, Meet_Chat, SystemNotify_Chat
    }

    public enum TerminalType {
        TerminalType_PC, TerminalType_Android, TerminalType_Iphone
    }

    public enum GroupRole {
        Creater, Admin, Member
    }

    public enum MeetingState {
        Meeting_NotStart, Meeting_Doing, Meeting_End
    }

    public enum UserState {
        UserState_Online, UserState_Leave, UserState_Busy, UserState_Offline
    }

    public enum ICEState {
        ICEState_New, ICEState_Checking, ICEState_Connected, ICEState_Failed, ICEState_Closed
    }

    /**
     * The item type of a list comes from a named subclass like this one through itemClass. StrList
     * ["a","bc"] encodes as count 2, then 4+1 and 4+2 bytes, 15 bytes in all.
     */
    public static class StrList extends ArrayList<String> {
    }

    public static class IntList extends ArrayList<Integer> {
    }

    /**
     * szFontType starts empty, so an unset FontInfo writes a zero-length string rather than the -1
     * null marker; the two ints write as 0.
     */
    public static class FontInfo {
        public String szFontType = "";
        public int fontSize;
        public int fontColor;
    }

    public static class AttachFile {
        public String szFileID;
        public String szFileName;
        public String szDownPath;
        public long ulFileSize;
        public String szUpUserID;
        public long ulUpTime;
    }

    public static class AttachFileList extends ArrayList<AttachFile> {
    }

    public static class UserLogInfo {
        public String szUserID;
        public TerminalType eTerminalType;
    }

    /**
     * On the wire this is szUserID, eTerminalType, then szMacAddr, because fields lists base
     * classes first; UserLogInfo3 then adds eUserState after those three.
     */
    public static class UserLogInfo2 extends UserLogInfo {
        public String szMacAddr;
    }

    public static class UserLogInfo3 extends UserLogInfo2 {
        public UserState eUserState;
    }

    public static class UserLogInfoList extends ArrayList<UserLogInfo> {
    }

    public static class UserLogInfo2List extends ArrayList<UserLogInfo2> {
    }

    public static class UserLogInfo3List extends ArrayList<UserLogInfo3> {
    }

    public static class GroupInfo {
        public String szGroupID;
        public String szGroupName;
        public String szCreaterID;
        public String szGroupHeadPic;
        public int iGroupState;
        public int iGroupOfficial;
        public int iGroupDisturbState;
        /**
         * A null list here is written as count 0 and read back as an empty StrList, so null and
         * empty come back the same.
         */
        public StrList szGroupUserList;
    }

    public static class GroupInfo2 extends GroupInfo {
        public StrList szAdminList;
    }

    public static class GroupInfo3 extends GroupInfo2 {
        public String szGroupVersion;
    }

    public static class GroupInfoList extends ArrayList<GroupInfo> {
    }

    public static class GroupInfoList2 extends ArrayList<GroupInfo2> {
    }

    public static class GroupInfoList3 extends ArrayList<GroupInfo3> {
    }

    public static class MeetingInfo {
        public String szMeetingID;
        public String szMeetingTitle;
        public String szCreaterID;
        public long ulStartTime;
        public StrList szMemberList;
        public MeetingState eState;
    }

    public static class MeetingInfoList extends ArrayList<MeetingInfo> {
    }

    public static class UserMsgInfo {
        public String szSrcUserID;
        public String szDstUserID;
        public String szSrcUserName;
        public MessageType typeMsg;
        public String szText;
        public FontInfo fontInfo;
        public String szMsgID;
        public long ulMsgTime;
    }

    /**
     * With no fields of its own, this encodes exactly like UserMsgInfo; the class only changes
     * which type Read builds for a callback parameter.
     */
    public static class UserMsgInfo2 extends UserMsgInfo {
    }

    public static class UserMsgInfo3 extends UserMsgInfo {
    }

    public static class UserMsgInfoList extends ArrayList<UserMsgInfo> {
    }

    public static class UserMsgInfoList2 extends ArrayList<UserMsgInfo2> {
    }

    public static class UserMsgInfoList3 extends ArrayList<UserMsgInfo3> {
    }

    public static class UserOffLineMsgInfoList extends ArrayList<UserMsgInfo> {
    }

    /**
     * The two device enums follow the eight UserMsgInfo fields on the wire, each as a 4-byte
     * ordinal.
     */
    public static class UserDeviceMsgInfo extends UserMsgInfo {
        public TerminalType eFormDevice;
        public TerminalType eToDevice;
    }

    public static class UserDeviceMsgList extends ArrayList<UserDeviceMsgInfo> {
    }

    public static class GroupMsgInfo {
        public String szDstGroupID;
        public String szSrcUserID;
        public String szSrcUserName;
        public MessageType typeMsg;
        public String szText;
        public FontInfo fontInfo;
        public String szMsgID;
        public long ulMsgTime;
    }

    public static class GroupMsgInfo2 extends GroupMsgInfo {
    }

    public static class GroupMsgInfo4 extends GroupMsgInfo {
    }

    public static class GroupMsgInfo5 extends GroupMsgInfo {
    }

    public static class GroupMsgInfoList extends ArrayList<GroupMsgInfo> {
    }

    public static class GroupMsgInfoList2 extends ArrayList<GroupMsgInfo2> {
    }

    public static class GroupMsgInfoList4 extends ArrayList<GroupMsgInfo4> {
    }

    public static class GroupMsgInfoList5 extends ArrayList<GroupMsgInfo5> {
    }

    public static class GroupOffLineMsgInfoList extends ArrayList<GroupMsgInfo> {
    }

    public static class UserRecentChatInfo {
        public String szSrcUserID;
        public String szDstUserID;
        public ChatType eChatType;
        public String szChatMsg;
        public long ulChatTime;
        public int iMsgCount;
    }

    public static class UserRecentChatInfo2 extends UserRecentChatInfo {
    }

    public static class UserRecentChatInfo3 extends UserRecentChatInfo {
        public boolean bHasCallMsg;
    }

    public static class UserRecentChatInfoList extends ArrayList<UserRecentChatInfo> {
    }

    public static class UserRecentChatInfoList2 extends ArrayList<UserRecentChatInfo2> {
    }

    public static class UserRecentChatInfoList3 extends ArrayList<UserRecentChatInfo3> {
    }

    public static class NoticeMsgInfo {
        public String szNoticeID;
        public String szSrcUserID;
        public String szTitle;
        public String szText;
        public String szImgUrl;
        public String szMsgTime;
    }

    public static class NoticeMsgInfoList extends ArrayList<NoticeMsgInfo> {
    }

    public static class SystemNotifyMsgInfo {
        public String szMsgID;
        public String szSrcUserID;
        public String szSrcUserName;
        public String szDstUserID;
        public String szMsgContent;
        public long ulTime;
    }

    public static class SystemNotifyMsgInfo2 extends SystemNotifyMsgInfo {
    }

    public static class SystemNotifyMsgList extends ArrayList<SystemNotifyMsgInfo> {
    }

    public static class SystemNotifyMsgList2 extends ArrayList<SystemNotifyMsgInfo2> {
    }

    public static class PushProjectInfo {
        public String szPushProjectID;
        public String szPushProjectName;
        public int szPushProjectState;
    }

    public static class PushProjectInfoList extends ArrayList<PushProjectInfo> {
    }

    public static class PacketDetailInfo {
        public String szUserID;
        public long szTime;
        public int iPacketMoney;
    }

    public static class PacketDetailList extends ArrayList<PacketDetailInfo> {
    }

    public static class UserOnlineTimeInfo {
        public String szUserID;
        public long ulOnlineTime;
    }

    public static class UserOnlineTimeInfoList extends ArrayList<UserOnlineTimeInfo> {
    }

    /**
     * Each helper passes the declared class rather than value.getClass(), so a null value still
     * encodes: as count 0 for a list, ordinal 0 for an enum, or all-empty fields for a record.
     */
    public static void StrList_Write(InStream ins, StrList value) {
        Write(ins, value, StrList.class);
    }

    public static void IntList_Write(InStream ins, IntList value) {
        Write(ins, value, IntList.class);
    }

    public static void FontInfo_Write(InStream ins, FontInfo value) {
        Write(ins, value, FontInfo.class);
    }

    public static void AttachFile_Write(InStream ins, AttachFile value) {
        Write(ins, value, AttachFile.class);
    }

    public static void MessageType_Write(InStream ins, MessageType value) {
        Write(ins, value, MessageType.class);
    }

    public static void ChatType_Write(InStream ins, ChatType value) {
        Write(ins, value, ChatType.class);
    }

    public static void TerminalType_Write(InStream ins, TerminalType value) {
        Write(ins, value, TerminalType.class);
    }

    public static void UserState_Write(InStream ins, UserState value) {
        Write(ins, value, UserState.class);
    }

    public static void ICEState_Write(InStream ins, ICEState value) {
        Write(ins, value, ICEState.class);
    }

    /** Callback methods by frame id. */
    private static Map<Integer, java.lang.reflect.Method> callbacks;

    /** The id a server frame for the IReceiveCallback method of this name starts with. */
    public static int CallbackId(String name) {
        // String.hashCode is fixed by the language, so both ends can compute the same id from a
        // method name alone.
        return name.hashCode();
    }

    private static synchronized Map<Integer, java.lang.reflect.Method> callbacks() {
        // The table is built once, under the class lock, on first use, so the reader thread sees a
        // complete table. It holds every method that getMethods reports for the interface.
        if (callbacks == null) {
            callbacks = new HashMap<>();
            for (java.lang.reflect.Method m : IReceiveCallback.class.getMethods()) {
                callbacks.put(CallbackId(m.getName()), m);
            }
        }
        return callbacks;
    }

    /**
     * Reads one server frame and makes the matching IReceiveCallback call. Returns false for a
     * frame whose id names no callback.
     */
    public static boolean Dispatch(byte[] frame, IReceiveCallback callback) throws Exception {
        InStream ins = new InStream(frame);
        // The first four bytes are the id. A frame shorter than that throws IllegalStateException
        // from InStream rather than returning false.
        java.lang.reflect.Method m = callbacks().get(ins.ReadInt());
        if (m == null) {
            return false;
        }
        Class<?>[] types = m.getParameterTypes();
        Type[] generic = m.getGenericParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Parameters must be read in declaration order, because each Read consumes bytes from
            // the same position in the stream.
            args[i] = Read(ins, types[i], generic[i]);
        }
        // Any exception thrown by the callback itself arrives wrapped in InvocationTargetException
        // from invoke.
        m.invoke(callback, args);
        return true;
    }

    /** Writes a value of a protocol type: String, int, long, boolean, enum, list or record. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void Write(InStream ins, Object value, Class<?> type) {
        try {
            if (type == String.class) {
                ins.Write((String) value);
            } else if (type == int.class || type == Integer.class) {
                // A null boxed number or boolean is written as 0 or false, and a null enum as
                // ordinal 0 in the next branch, so the reader cannot tell a null from the first
                // constant.
                ins.Write(value == null ? 0 : (Integer) value);
            } else if (type == long.class || type == Long.class) {
                ins.Write(value == null ? 0L : (Long) value);
            } else if (type == boolean.class || type == Boolean.class) {
                ins.Write(value != null && (Boolean) value);
            } else if (type.isEnum()) {
                ins.Write(value == null ? 0 : ((Enum) value).ordinal());
            } else if (ArrayList.class.isAssignableFrom(type)) {
                ArrayList list = (ArrayList) value;
                Class<?> item = itemClass(type);
                // For example, IntList [7, 9] writes 00 00 00 02, then 00 00 00 07, then 00 00 00
                // 09.
                ins.Write(list == null ? 0 : list.size());
                if (list != null) {
                    for (Object o : list) {
                        Write(ins, o, item);
                    }
                }
            } else {
                // A null record still writes every field in its null form, so the byte layout
                // keeps its shape; a String field then writes -1.
                for (Field f : fields(type)) {
                    Write(ins, value == null ? null : f.get(value), f.getType());
                }
            }
        } catch (IllegalAccessException e) {
            // Every record field shown is public. The checked exception is rethrown unchecked, so
            // Write needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Reads a value of a protocol type, the counterpart of {@link #Write}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object Read(InStream ins, Class<?> type, Type generic) throws Exception {
        if (type == String.class) {
            return ins.ReadString();
        } else if (type == int.class || type == Integer.class) {
            return ins.ReadInt();
        } else if (type == long.class || type == Long.class) {
            return ins.ReadLong();
        } else if (type == boolean.class || type == Boolean.class) {
            return ins.ReadBoolean();
        } else if (type.isEnum()) {
            Object[] values = type.getEnumConstants();
            int i = ins.ReadInt();
            // An ordinal outside the enum, such as 5 for TerminalType, reads as null instead of
            // failing.
            return i >= 0 && i < values.length ? values[i] : null;
        } else if (ArrayList.class.isAssignableFrom(type)) {
            // newInstance needs a public no-argument constructor, and every list and record class
            // here has one by default.
            ArrayList list = (ArrayList) type.newInstance();
            Class<?> item = itemClass(type);
            // A count of zero or below gives an empty list; an item that runs past the end of the
            // frame throws IllegalStateException from InStream.
            int n = ins.ReadInt();
            for (int i = 0; i < n; i++) {
                // The item class serves as both arguments, since Read picks its branch from the
                // raw class alone.
                list.add(Read(ins, item, item));
            }
            return list;
        }
        Object o = type.newInstance();
        for (Field f : fields(type)) {
            // Fields are assigned in the same order Write emits them, so both directions depend on
            // the same fields ordering.
            f.set(o, Read(ins, f.getType(), f.getGenericType()));
        }
        return o;
    }

    private static Class<?> itemClass(Class<?> listType) {
        Type t = listType.getGenericSuperclass();
        // Works only for a class that directly extends ArrayList with a concrete type argument;
        // for UserLogInfo2List it yields UserLogInfo2. A raw ArrayList here throws
        // ClassCastException.
        return (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
    }

    /** The record's instance fields, base class first, each in declaration order. */
    private static ArrayList<Field> fields(Class<?> type) {
        ArrayList<Field> out = new ArrayList<>();
        // Recursing into the superclass before adding this class's own fields gives base-first
        // order, and stopping at Object keeps its members out.
        if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
            out.addAll(fields(type.getSuperclass()));
        }
        for (Field f : type.getDeclaredFields()) {
            // Static constants and synthetic fields are left out of the wire format; everything
            // else is encoded in the order getDeclaredFields returns.
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                out.add(f);
            }
        }
        return out;
    }
}
