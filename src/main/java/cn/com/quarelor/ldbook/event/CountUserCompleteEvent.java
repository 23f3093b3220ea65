package cn.com.quarelor.ldbook.event;

/**
 * 通讯录各部门人数统计完毕
 */
public class CountUserCompleteEvent {
}
