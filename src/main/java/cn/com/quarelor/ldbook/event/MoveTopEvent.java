package cn.com.quarelor.ldbook.event;

/**
 * Carries no data: the conversation list scrolls back to its first row.
 */
public class MoveTopEvent extends BaseEvent {
}
