/*
 * Carries no data, and unlike most sibling events it does not extend BaseEvent.
 */
package cn.com.quarelor.ldbook.event;

public class AddPictureEvent {

}
