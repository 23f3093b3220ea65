/*
 * Mutable record of one group announcement, plus two flags used by the list that shows it. The
 * announcement fields are plain strings set one by one through setters and stay null until set;
 * delChecked and showAllcontent start false and are separate from the announcement data.
 */
package cn.com.quarelor.ldbook.model;

/**
 * One group announcement (GetNoticeMessageByGroupID): title, text, picture urls ("small||big"),
 * time text, sender and notice id; plus the list's own state (may be deleted, text unfolded).
 */
public class NotifyItem {

    private String title;
    private String content;
    /**
     * Both picture urls share one string; splitting on "||" gives the small one first, so "s||b"
     * yields "s" and then "b".
     */
    private String szImgUrl;
    private String szMsgTime;
    /**
     * Kept as a string; its accessors are named getiSrcUserID and setiSrcUserID.
     */
    private String iSrcUserID;
    private String noticeId;
    private String name;
    /**
     * True while the item is ticked for deletion; false for every new item.
     */
    private boolean delChecked;
    /**
     * False means the text starts folded; setting it true shows the full content.
     */
    private boolean showAllcontent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSzImgUrl() {
        return szImgUrl;
    }

    public void setSzImgUrl(String szImgUrl) {
        this.szImgUrl = szImgUrl;
    }

    public String getSzMsgTime() {
        return szMsgTime;
    }

    public void setSzMsgTime(String szMsgTime) {
        this.szMsgTime = szMsgTime;
    }

    public String getiSrcUserID() {
        return iSrcUserID;
    }

    public void setiSrcUserID(String iSrcUserID) {
        this.iSrcUserID = iSrcUserID;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDelChecked() {
        return delChecked;
    }

    public void setDelChecked(boolean delChecked) {
        this.delChecked = delChecked;
    }

    public boolean isShowAllcontent() {
        return showAllcontent;
    }

    public void setShowAllcontent(boolean showAllcontent) {
        this.showAllcontent = showAllcontent;
    }
}
