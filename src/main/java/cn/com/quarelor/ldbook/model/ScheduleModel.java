/*
 * Stores a calendar schedule in the t_schedule table and works out when its reminder should next
 * fire. getNextAlarm reads remindTime and cycle, rolls a past repeating reminder forward and saves
 * the result. Asking for the next alarm can therefore also write the row.
 */
package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Calendar;

@Table(name = "t_schedule")
public class ScheduleModel extends Model implements Serializable{

	//日程名称
	@Column(name = "title")
	private String title;
	
	//日程开始时间
	@Column(name = "time")
	private long time;
	
	//提醒时间
	@Column(name = "remindTime")
	private long remindTime;
	
	//提醒状态
	@Column(name = "state")
	private int state;
	
	//日程内容
	@Column(name = "text")
	private String text;
	
	//重要级别
	@Column(name = "level")
	private int level;
	
	//重复周期
	@Column(name = "cycle")
	private int cycle;
	
	//myId
	@Column(name = "myId")
	private String myId;
	
	//服务器ID
	@Column(name = "serverId")
	private String serverId;
	
	
	public ScheduleModel() {
	}
	
	/**
	 * Leaves remindTime at 0, so getNextAlarm returns -1 until a reminder time is set.
	 */
	public ScheduleModel(String title, long time) {
		this.title = title;
		this.time = time;
	}
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public long getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(long remindTime) {
		this.remindTime = remindTime;
	}
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		// A level of 4 is stored as 3; every other value, in range or not, is stored unchanged.
		this.level = level == 4 ? 3 : level;
	}
	
	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}
	
	public String getMyId() {
		return myId;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}
	
	/**
	 * Returns the next reminder time, or -1 when there is none. A reminder still in the future is
	 * returned unchanged. A past one is moved forward in steps depending on cycle until it lies
	 * ahead: 1 adds 7 days, 2 adds 10, 3 adds 1, 4 adds 3, 5 adds 6 and 6 adds 12 days. Because
	 * DAY_OF_MONTH also counts days, cycles 3 to 6 step by days, not months. Cycle 0 in the past,
	 * a schedule without a reminder (remindTime 0 or less), or any other cycle value, returns -1.
	 */
	public long getNextAlarm(){
		// -1 is the result for no upcoming reminder and is never saved.
		long the_remind_time = -1;
		if(this.remindTime <= 0){
			return the_remind_time;
		}
		 if(cycle == 0){
			 //不重复
			if(System.currentTimeMillis() < this.remindTime){
				the_remind_time = this.remindTime;
			}
		}else if(cycle == 1){
			Calendar cal = Calendar.getInstance();
			
			if(System.currentTimeMillis() < this.remindTime){
				the_remind_time = this.remindTime;
			}else{
				cal.setTimeInMillis(this.remindTime);
				// The do-while always advances at least once and stops at the first time strictly
				// after now. For a weekly reminder set 15 days ago, it moves to 8 days ago, then 1
				// day ago, then 6 days ahead, which is returned. Calendar.add keeps the local time
				// of day across daylight saving changes.
				do{
					cal.add(Calendar.DAY_OF_YEAR, 7);
				}while(cal.getTimeInMillis() <= System.currentTimeMillis());
				the_remind_time = cal.getTimeInMillis();
			}
		 }else if(cycle == 2){
			 if(System.currentTimeMillis() < this.remindTime){
				the_remind_time = this.remindTime;
			 }else{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(this.remindTime);
					do{
						cal.add(Calendar.DAY_OF_YEAR, 10);
					}while(cal.getTimeInMillis() <= System.currentTimeMillis());
				the_remind_time = cal.getTimeInMillis();
			 }
		 }else if(cycle == 3){
			if(System.currentTimeMillis() < this.remindTime){
				the_remind_time = this.remindTime;
			}else{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(this.remindTime);
				do{
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}while(cal.getTimeInMillis() <= System.currentTimeMillis());
				the_remind_time = cal.getTimeInMillis();
			}
		 }else if(cycle == 4){
			 if(System.currentTimeMillis() < this.remindTime){
				 the_remind_time = this.remindTime;
			 }else{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(this.remindTime);
				do{
					cal.add(Calendar.DAY_OF_MONTH, 3);
				}while(cal.getTimeInMillis() <= System.currentTimeMillis());
				the_remind_time = cal.getTimeInMillis();
			  }
		 }else if(cycle == 5){
			 if(System.currentTimeMillis() < this.remindTime){
				 the_remind_time = this.remindTime;
			 }else{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(this.remindTime);
				do{
					cal.add(Calendar.DAY_OF_MONTH, 6);
				}while(cal.getTimeInMillis() <= System.currentTimeMillis());
				the_remind_time = cal.getTimeInMillis();
			  }
		 }else if(cycle == 6){
			 if(System.currentTimeMillis() < this.remindTime){
				 the_remind_time = this.remindTime;
			 }else{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(this.remindTime);
				do{
					cal.add(Calendar.DAY_OF_MONTH, 12);
				}while(cal.getTimeInMillis() <= System.currentTimeMillis());
				the_remind_time = cal.getTimeInMillis();
			  }
		 }
		 // A found time overwrites remindTime and is saved.
		 if(the_remind_time != -1){
			 this.remindTime = the_remind_time;
			 // save() runs even when the reminder was already in the future and unchanged, so each
			 // call that finds a time writes the row; a -1 result writes nothing.
			 save();
			 //更新到数据库
		 }
		return the_remind_time;
		
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public String getServerId() {
		return serverId;
	}

}
