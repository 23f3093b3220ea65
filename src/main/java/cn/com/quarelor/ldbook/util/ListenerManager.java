/*
 * Process-wide registry that passes each broadcast event to every registered IListener in
 * registration order. Each listener is held at most once.
 */
package cn.com.quarelor.ldbook.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerManager {
	public static ListenerManager instance;
	
	public static ListenerManager getInstance() {
		if (instance == null) {
			instance = new ListenerManager();
		}
		return instance;
	}
	
	/**
	 * A copy-on-write list lets a listener register or unregister during sendBroadCast; the loop
	 * keeps iterating the snapshot taken when it started.
	 */
	private List<IListener> iListenerList = new CopyOnWriteArrayList<IListener>();
	
	public void registerListener(IListener iListener) {
		// contains uses equals, so an equal listener is never added twice.
		if (!iListenerList.contains(iListener)) {
			iListenerList.add(iListener);
		}
	}
	
	public void unRegisterListener(IListener iListener) {
		if (iListenerList.contains(iListener)) {
			iListenerList.remove(iListener);
		}
	}
	
	public void sendBroadCast(String event,Object object) {
		for(IListener iListener:iListenerList) {
			iListener.notifyEvent(event, object);
		}
	}
	
}
