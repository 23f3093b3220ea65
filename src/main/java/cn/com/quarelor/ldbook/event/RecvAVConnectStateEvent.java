/*
 * Carries an audio or video connection state from a source user to a destination user as two int
 * codes. Named constants for the values 0 and 1 are declared alongside.
 */
package cn.com.quarelor.ldbook.event;

public class RecvAVConnectStateEvent extends BaseEvent {

    /**
     * Both constant pairs reuse 0 and 1, so CMD_REQUEST_AUDIO equals STATE_OF_CONNECTED. An int
     * alone does not say which pair it belongs to; only the field it sits in does.
     */
    public static final int CMD_REQUEST_VIDEO = 0;    //请求视频
    public static final int CMD_REQUEST_AUDIO = 1;    //请求语音
    public static final int STATE_OF_CONNECTED = 1;    //连接状态
    public static final int STATE_OF_DISCONNECTED = 0;    //未连接状态

    private String szSrcUserID;
    private String szDstUserID;
    private int avFlag;    //音频/视频标志
    private int avConnectState;    //STATE_OF_DISCONNECTED/STATE_OF_CONNECTED

    /**
     * avFlag and avConnectState are stored as given, with no check that either is 0 or 1.
     */
    public RecvAVConnectStateEvent(String szSrcUserID, String szDstUserID, int avFlag, int avConnectState) {
        this.szSrcUserID = szSrcUserID;
        this.szDstUserID = szDstUserID;
        this.avFlag = avFlag;
        this.avConnectState = avConnectState;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public void setSzSrcUserID(String szSrcUserID) {
        this.szSrcUserID = szSrcUserID;
    }

    public String getSzDstUserID() {
        return szDstUserID;
    }

    public void setSzDstUserID(String szDstUserID) {
        this.szDstUserID = szDstUserID;
    }

    public int getAvFlag() {
        return avFlag;
    }

    public void setAvFlag(int avFlag) {
        this.avFlag = avFlag;
    }

    public int getAvConnectState() {
        return avConnectState;
    }

    public void setAvConnectState(int avConnectState) {
        this.avConnectState = avConnectState;
    }

    @Override
    public String toString() {
        // Prints both codes as raw numbers, so a reader must map 0 and 1 back to the constants by
        // field.
        return "RecvAVConnectStateEvent{" +
                "szSrcUserID='" + szSrcUserID + '\'' +
                ", szDstUserID='" + szDstUserID + '\'' +
                ", avFlag=" + avFlag +
                ", avConnectState=" + avConnectState +
                '}';
    }
}
