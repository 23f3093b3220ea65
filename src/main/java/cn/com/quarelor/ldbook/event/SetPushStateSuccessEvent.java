/*
 * Has no fields or methods; only its type reaches subscribers.
 */
package cn.com.quarelor.ldbook.event;

public class SetPushStateSuccessEvent extends BaseEvent {
}
