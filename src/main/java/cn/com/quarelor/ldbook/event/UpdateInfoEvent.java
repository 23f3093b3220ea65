/*
 * Declares no fields or methods and, unlike most classes here, does not extend BaseEvent.
 */
package cn.com.quarelor.ldbook.event;

public class UpdateInfoEvent {
}
