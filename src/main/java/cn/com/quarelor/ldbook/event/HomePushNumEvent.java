/*
 * Carries one public keyJson string that callers read directly, with no getter; it is null by
 * default.
 */
package cn.com.quarelor.ldbook.event;

public class HomePushNumEvent extends BaseEvent{

    public String keyJson;

    public HomePushNumEvent() {
    }

    public HomePushNumEvent(String keyJson) {
        this.keyJson = keyJson;
    }

}
