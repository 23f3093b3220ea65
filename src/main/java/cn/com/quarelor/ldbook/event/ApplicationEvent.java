package cn.com.quarelor.ldbook.event;

/** 应用列表有变化，应用页重新加载 */
public class ApplicationEvent extends BaseEvent {}
