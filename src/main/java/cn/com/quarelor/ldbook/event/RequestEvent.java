package cn.com.quarelor.ldbook.event;

/**
 * 群成员有变化（管理员设置/取消、成员被删除），需要重新请求群成员
 */
public class RequestEvent extends BaseEvent {
}
