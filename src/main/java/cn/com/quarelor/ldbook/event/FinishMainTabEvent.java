/*
 * Data-free BaseEvent subclass, so a receiver can react only to its type.
 */
package cn.com.quarelor.ldbook.event;

public class FinishMainTabEvent extends BaseEvent {

}
