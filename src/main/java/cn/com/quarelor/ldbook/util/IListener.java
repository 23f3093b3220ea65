/*
 * Callback for ListenerManager broadcasts, receiving an event name and any payload.
 */
package cn.com.quarelor.ldbook.util;

public interface IListener {
	public void notifyEvent(String event,Object object);
}
