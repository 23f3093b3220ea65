package cn.com.quarelor.ldbook.event;

/**
 * A system notice arrived (posted by the socket service after storing it).
 */
public class NotifyEvent extends BaseEvent {
}
