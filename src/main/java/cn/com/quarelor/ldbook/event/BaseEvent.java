package cn.com.quarelor.ldbook.event;

/**
 * Common parent of the EventBus events; subscribers choose by the event's own type.
 */
public class BaseEvent {
}
