/*
 * ActiveAndroid model for the message table plus static helpers that write and read it. Incoming
 * messages go through save, roamed history through the three roam batch methods and the private
 * roam, and this account's own messages through saveTipMessage, saveNotifyMessage and
 * savePacketMessage. The save and roam paths convert the protocol type with localType and split
 * bodies with setBody; those paths and saveNotifyMessage check byServerId on server id, talker and
 * the account's cid before storing. Most helpers read the current account from MyApp, so they
 * depend on it having an account.
 */
package cn.com.quarelor.ldbook.model;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.web.Method;

/**
 * 一条聊天消息（表 message）。单聊中 sender 为本账号、talker 为对方；群聊与会议中 sender 为发言人、
 * talker 为群或会议 id。issend 为 1 表示自己发出。server_id 为消息 id（收到回执、漫游去重都按它）。
 * msg_type 为本地消息类型：0 文字，1 图片，2 语音，3 文件，4 位置，5 视频，6 图文混排，7 提示，
 * 8 通知文字，9 通知文件，10 红包（通知图文同），11 合并转发，12 第三方文字，59 签到位置。
 * mid 默认 "0"（所有人可见），查询按 mid=0 或本人 id。success 默认 true：消息只在 MessageTracker 超时后标为失败。
 */
@Table(name = "message")
public class MessagePojo extends Model {
    @Column(name = "msg_type")
    private int msgType;
    @Column(name = "content")
    private String content;
    @Column(name = "sender")
    private String sender;
    @Column(name = "talker")
    private String talker;
    @Column(name = "file_path")
    private String filePath;
    @Column(name = "create_time")
    private long createTime;
    @Column(name = "issend")
    private int issend;
    @Column(name = "send_body")
    private String sendBody;
    @Column(name = "local_path")
    private String localPath;
    /**
     * Starts true, so a row counts as sent unless updateSuccessValue later writes false for its
     * server id.
     */
    @Column(name = "success")
    private boolean success = true;
    /**
     * Every helper here that stores a row sets this to true.
     */
    @Column(name = "uploadflag")
    private boolean uploadflag;
    /**
     * Key for both duplicate checks (with talker and cid) and success updates, which match on this
     * column alone.
     */
    @Column(name = "server_id")
    private String serverId;
    @Column(name = "atmessage")
    private int atmessage;
    @Column(name = "sender_name")
    private String senderName;
    @Column(name = "cid")
    private String cid;
    @Column(name = "vid")
    private String vid;
    @Column(name = "mid")
    private String mid = "0";
    private long serverTime;
    private String icon;
    private String name;
    private String msg;

    /**
     * ActiveAndroid needs this public no-argument constructor to create instances when it loads
     * rows.
     */
    public MessagePojo() {
        super();
    }

    /** 本地 id（查询得到的行） */
    public void setId(long id) {
        setModelId(id);
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTalker() {
        return talker;
    }

    public void setTalker(String talker) {
        this.talker = talker;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getIssend() {
        return issend;
    }

    public void setIssend(int issend) {
        this.issend = issend;
    }

    public String getSendBody() {
        return sendBody;
    }

    public void setSendBody(String sendBody) {
        this.sendBody = sendBody;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isUploadflag() {
        return uploadflag;
    }

    public void setUploadflag(boolean uploadflag) {
        this.uploadflag = uploadflag;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getatmessage() {
        return atmessage;
    }

    public void setatmessage(int atmessage) {
        this.atmessage = atmessage;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** 协议消息类型 -> 本地消息类型 */
    public static int localType(Method.MessageType type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case MessageType_Image:
                return 1;
            case MessageType_Sound:
                return 2;
            case MessageType_File:
                return 3;
            case MessageType_Signed:
                return 59;
            case MessageType_MicroVideo:
            case MessageType_Video:
                return 5;
            case MessageType_Mixed:
                return 6;
            case MessageType_Tip:
            case MessageType_PacketTip:
                return 7;
            case MessageType_NoticeText:
                return 8;
            case MessageType_NoticeFile:
                return 9;
            case MessageType_NoticeMixed:
                return 10;
            case MessageType_Merger:
                return 11;
            case MessageType_ThirdText:
                return 12;
            case MessageType_Packet:
                return 10;
            default:
                return 0;
        }
    }

    /**
     * Current account's user id, read again on each call rather than cached.
     */
    private static String myId() {
        return MyApp.getInstance().getAccount().getUserid();
    }

    /**
     * Finds a stored row by server id within one conversation and the current account's cid;
     * executeSingle gives null when nothing matches, which the callers treat as not stored yet.
     */
    private static MessagePojo byServerId(String serverId, String talker) {
        return new Select().from(MessagePojo.class).where("server_id=? and talker=? and cid=?", serverId, talker,
                MyApp.getInstance().getAccount().getCid()).executeSingle();
    }

    /**
     * 收到的消息体按类型拆开（同 MergedDetailsActivity）：文件与通知文件“路径||名称||大小”、语音“路径||时长”
     * 的路径存 file_path、其余存 content；视频“缩略图||视频地址”的缩略图存 content、地址存 file_path
     */
    private static void setBody(MessagePojo pojo, String text) {
        int type = pojo.getMsgType();
        // Only voice (2), file (3), video (5) and notice file (9) bodies are split, and only when
        // they contain "||"; any other type, or a body without the separator, goes whole into
        // content. Only the first separator splits: a file body "p||n||s" gives file_path "p" and
        // content "n||s".
        int at = type == 2 || type == 3 || type == 5 || type == 9 ? text.indexOf("||") : -1;
        if (at < 0) {
            pojo.setContent(text);
        } else if (type == 5) {
            pojo.setContent(text.substring(0, at));
            pojo.setFilePath(text.substring(at + 2));
        } else {
            pojo.setFilePath(text.substring(0, at));
            pojo.setContent(text.substring(at + 2));
        }
    }

    /**
     * 保存收到的消息。单聊时 sender 为本账号、talker 为对方；群聊时 sender 为发言人、talker 为群。
     * 已存过的同一消息 id 不再重复保存，返回已有的那条。
     */
    public static MessagePojo save(String text, Method.MessageType type, String sender, String talker, String cid,
                                   String vid, long msgTime, boolean isGroup, String msgID) {
        // If this message id is already stored for this talker, the existing row is returned
        // untouched and nothing is written, so a repeated delivery adds no second row. The check
        // uses the account's cid, not the cid argument.
        MessagePojo pojo = byServerId(msgID, talker);
        if (pojo != null) {
            return pojo;
        }
        pojo = new MessagePojo();
        pojo.setMsgType(localType(type));
        setBody(pojo, text);
        pojo.setSender(sender);
        pojo.setTalker(talker);
        pojo.setCid(cid);
        pojo.setVid(vid);
        pojo.setCreateTime(msgTime);
        pojo.setServerId(msgID);
        // In a one-to-one chat issend is always 0 here, whatever the sender; in a group it is 1
        // only when the sender is this account.
        pojo.setIssend(isGroup && myId().equals(sender) ? 1 : 0);
        pojo.setSuccess(true);
        pojo.setUploadflag(true);
        pojo.save();
        return pojo;
    }

    /** 保存自己发出的提示消息（群中），返回其本地 id */
    public static long saveTipMessage(String text, String talker, String msgID) {
        // No duplicate check: each call inserts a new row, even for a message id already stored.
        MessagePojo pojo = new MessagePojo();
        pojo.setContent(text);
        // 7 is the same local tip type that localType gives for tip and packet-tip messages.
        pojo.setMsgType(7);
        pojo.setSender(myId());
        pojo.setTalker(talker);
        pojo.setCid(MyApp.getInstance().getAccount().getCid());
        pojo.setVid(MyApp.getInstance().getAccount().getVid());
        // The time comes from MyApp.getCurrentTime, not from a server timestamp.
        pojo.setCreateTime(MyApp.getInstance().getCurrentTime());
        pojo.setServerId(msgID);
        pojo.setIssend(1);
        pojo.setSuccess(true);
        pojo.setUploadflag(true);
        // ActiveAndroid's save returns the new row id, which becomes the result.
        return pojo.save();
    }

    /** 保存群通知消息（8 通知文字，9 通知文件），发出者为本账号 */
    public static MessagePojo saveNotifyMessage(String text, String talker, String msgID, int msgType,
                                                String localPath, long createTime) {
        // Unlike save, an existing row with this id is reused and overwritten field by field, so a
        // second call with the same id updates that row instead of adding one.
        MessagePojo pojo = byServerId(msgID, talker);
        if (pojo == null) {
            pojo = new MessagePojo();
        }
        pojo.setContent(text);
        pojo.setMsgType(msgType);
        pojo.setSender(myId());
        pojo.setTalker(talker);
        pojo.setCid(MyApp.getInstance().getAccount().getCid());
        pojo.setVid(MyApp.getInstance().getAccount().getVid());
        // Of the helpers shown, only this path (and savePacketMessage through it) sets local_path.
        pojo.setLocalPath(localPath);
        pojo.setCreateTime(createTime);
        pojo.setServerId(msgID);
        pojo.setIssend(1);
        pojo.setSuccess(true);
        pojo.setUploadflag(true);
        pojo.save();
        return pojo;
    }

    /** 自己发出的红包消息，与其他自己发出的消息一样保存 */
    public static MessagePojo savePacketMessage(String text, String talker, String msgID, int msgType,
                                                String localPath, long createTime) {
        // Packets take the same storage path, with the caller's msgType, so the same
        // update-or-insert on message id applies.
        return saveNotifyMessage(text, talker, msgID, msgType, localPath, createTime);
    }

    /** 会话中最后一条消息的内容，没有消息时为空串（isChannel 为 1 表示群） */
    public static String queryLastMsg22(String talker, int isChannel) {
        // Only 1 counts as a group; any other value is queried as a one-to-one chat with this
        // account as sender.
        return queryLastMsg(talker, myId(), isChannel == 1);
    }

    /** 会话中最后一条消息的内容，没有消息时为空串；单聊按 sender 与 talker，群按 talker */
    public static String queryLastMsg(String talker, String sender, boolean isChannel) {
        String cid = MyApp.getInstance().getAccount().getCid();
        // Group lookups match talker only, while one-to-one lookups also need sender, which for
        // rows stored by save is this account. Both are limited to the account's cid and take the
        // newest row by create_time.
        String sql = isChannel
                ? "SELECT content FROM message WHERE cid = ? and talker = ? ORDER BY create_time desc LIMIT 1"
                : "SELECT content FROM message WHERE cid = ? and sender = ? and talker = ? ORDER BY create_time desc LIMIT 1";
        String[] args = isChannel ? new String[]{cid, talker} : new String[]{cid, sender, talker};
        Cursor cursor = Cache.openReadableDatabase().rawQuery(sql, args);
        try {
            // An empty result or a null content both give "", so the result is never null.
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } finally {
            // Runs on every path, including when getString throws, so the cursor is always closed.
            cursor.close();
        }
    }

    /** 把消息 id 为 messageID 的消息标记为发送成功或失败 */
    public static void updateSuccessValue(String messageID, boolean success) {
        // A direct SQL update, so no objects are loaded; any MessagePojo already in memory keeps
        // its old success value. The where clause has only server_id, so every row with that id
        // changes, across talkers and accounts.
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("success", success ? 1 : 0);
        Cache.openDatabase().update("message", values, "server_id=?", new String[]{messageID});
    }

    /**
     * Shared insert for roamed history: skips a message id already stored for this talker,
     * otherwise builds a row like save does, but with the sender name and the account's cid and
     * vid. issend compares the original author srcUserID with this account, so roamed messages
     * this account wrote count as its own in any kind of conversation.
     */
    private static void roam(String talker, String sender, String srcUserID, String srcUserName,
                             Method.MessageType type, String text, String msgID, long msgTime) {
        if (byServerId(msgID, talker) != null) {
            return;
        }
        MessagePojo pojo = new MessagePojo();
        pojo.setMsgType(localType(type));
        setBody(pojo, text);
        pojo.setSender(sender);
        pojo.setTalker(talker);
        pojo.setSenderName(srcUserName);
        pojo.setCid(MyApp.getInstance().getAccount().getCid());
        pojo.setVid(MyApp.getInstance().getAccount().getVid());
        pojo.setCreateTime(msgTime);
        pojo.setServerId(msgID);
        pojo.setIssend(myId().equals(srcUserID) ? 1 : 0);
        pojo.setSuccess(true);
        pojo.setUploadflag(true);
        pojo.save();
    }

    /** 保存漫游得到的单聊消息（已有的消息 id 跳过） */
    public static void roamMessageBatch2(List<? extends Method.UserMsgInfo> list, int total, String chatedUserID) {
        // Every one-to-one row gets this account as sender and the other user as talker, the same
        // layout save uses for single chats; authorship is kept only in issend and senderName.
        for (Method.UserMsgInfo info : list) {
            roam(chatedUserID, myId(), info.szSrcUserID, info.szSrcUserName, info.typeMsg, info.szText,
                    info.szMsgID, info.ulMsgTime);
        }
    }

    /** 保存漫游得到的群消息（已有的消息 id 跳过） */
    public static void roamMessageGroupBatch5(List<? extends Method.GroupMsgInfo> list, int total, String groupID) {
        // Group rows keep the real author as sender and the group id as talker.
        for (Method.GroupMsgInfo info : list) {
            roam(groupID, info.szSrcUserID, info.szSrcUserID, info.szSrcUserName, info.typeMsg, info.szText,
                    info.szMsgID, info.ulMsgTime);
        }
    }

    /** 保存漫游得到的本账号设备间消息（“我的电脑”会话） */
    public static void roamDeviceMessageBatch(List<? extends Method.UserMsgInfo> list, int total) {
        // This account is both sender and talker, so all device messages form one conversation
        // keyed by the account's own id.
        for (Method.UserMsgInfo info : list) {
            roam(myId(), myId(), info.szSrcUserID, info.szSrcUserName, info.typeMsg, info.szText,
                    info.szMsgID, info.ulMsgTime);
        }
    }
}
