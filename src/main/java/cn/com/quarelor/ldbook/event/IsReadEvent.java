package cn.com.quarelor.ldbook.event;

/** 更新未读数量 */
public class IsReadEvent extends BaseEvent{


}
