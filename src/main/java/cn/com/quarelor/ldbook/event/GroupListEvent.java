package cn.com.quarelor.ldbook.event;

/**
 * 群组列表有变化，重新从本地数据库加载
 */
public class GroupListEvent extends BaseEvent {
}
