package cn.com.quarelor.ldbook.event;

/**
 * Desc 消息数量的更新
 */

public class MsgCountEvent {
}
