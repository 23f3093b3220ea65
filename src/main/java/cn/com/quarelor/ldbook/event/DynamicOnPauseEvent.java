/*
 * Carries no data, so only its type means anything; it does not extend BaseEvent.
 */
package cn.com.quarelor.ldbook.event;

public class DynamicOnPauseEvent {// 发布动态失败onpause

}
