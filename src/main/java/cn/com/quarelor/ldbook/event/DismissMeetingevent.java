package cn.com.quarelor.ldbook.event;

/**
 * 会议已解散
 */
public class DismissMeetingevent extends BaseEvent {
}
