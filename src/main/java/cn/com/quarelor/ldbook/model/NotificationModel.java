package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * One notice sent to me (ls_getNoticeList.do, parsed with Gson): its type, text, time and sender.
 * isRead "0" means not read yet.
 */
public class NotificationModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String noticeType;
    private String content;
    private String sendTime;
    private String senderName;
    private String isRead;

    public String getNoticeType() {
        return noticeType;
    }

    public String getContent() {
        return content;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getIsRead() {
        return isRead;
    }
}
