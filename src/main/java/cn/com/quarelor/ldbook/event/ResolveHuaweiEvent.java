package cn.com.quarelor.ldbook.event;

/**
 * The Huawei push client could not connect; carries the HMS error code for the screen to resolve.
 */
public class ResolveHuaweiEvent extends BaseEvent {

    private final int errorCode;

    public ResolveHuaweiEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
