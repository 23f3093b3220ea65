package cn.com.quarelor.ldbook.event;

/** 获取首页信息 */
public class HomeGetEvent extends BaseEvent {}
