package cn.com.quarelor.ldbook.event;

/**
 * A request for the IM server; the socket service sends its bytes.
 */
public class SendDataEvent extends BaseEvent {

    private final byte[] data;

    public SendDataEvent(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
