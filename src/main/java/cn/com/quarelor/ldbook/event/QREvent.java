/*
 * Event carrying the customer code that was read from a scanned QR code.
 */
package cn.com.quarelor.ldbook.event;

/**
 * 扫码得到的客户码
 */
public class QREvent extends BaseEvent {

    private final String code;

    public QREvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
