/*
 * Another data-free type outside BaseEvent; instances differ only by their class.
 */
package cn.com.quarelor.ldbook.event;

public class DynamicSuccessEvent {// 发布动态成功

}
