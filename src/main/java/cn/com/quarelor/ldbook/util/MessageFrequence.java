/*
 * Rate limiter singleton. btnClick records each timestamp, drops those more than three seconds
 * older than the new one, and allows the action only while fewer than five remain.
 */
package cn.com.quarelor.ldbook.util;

import java.util.ArrayList;
import java.util.List;

public class MessageFrequence {
	private static MessageFrequence instance;

	public static MessageFrequence getInstance() {
		if (instance == null) {
			instance = new MessageFrequence();
		}
		return instance;
	}

	private MessageFrequence() {;
	}
	
	/** 限制在规定时间内最多收多少条消息*/
	private static final int FREQUENCE = 5;
	private List<Long> msgList = new ArrayList<Long>();
	
	public boolean btnClick(long nowTime){
		msgList.add(nowTime);
		
		return calculate(nowTime);
	}

	private boolean calculate(long nowTime){
		for(int i=msgList.size()-1;i>=0;i--){
			// Only strictly older than 3000 ms is dropped. For example, clicks at 0, 500, 1000 and
			// 1500 ms and a fifth at 2000 leave five stamps, so the fifth returns false. Rejected
			// clicks stay recorded, so rapid clicking keeps the limit in force.
			if(nowTime - msgList.get(i)>3*1000){
				msgList.remove(i);
			}
		}
		return msgList.size() < FREQUENCE ? true: false;
	}
	
	public void clearQueue(){
		// Forgets all recorded times, so the next click is allowed.
		msgList.clear();
	}
}
