package cn.com.quarelor.ldbook.event;

/**
 * 创建群组失败
 */
public class CreateGroupFailedEvent {
}
