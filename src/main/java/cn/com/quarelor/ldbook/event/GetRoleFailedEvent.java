package cn.com.quarelor.ldbook.event;

/**
 * 获取自己在群中的角色失败
 */
public class GetRoleFailedEvent extends BaseEvent {
}
