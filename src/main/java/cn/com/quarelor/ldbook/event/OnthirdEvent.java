package cn.com.quarelor.ldbook.event;

/**
 * The IM server answered a third-party forward; carries its content for the web page.
 */
public class OnthirdEvent extends BaseEvent {

    private final String data;

    public OnthirdEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
