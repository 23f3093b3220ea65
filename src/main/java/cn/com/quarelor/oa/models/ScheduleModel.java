/*
 * Persists a schedule entry in the ActiveAndroid table t_schedule and works out its next reminder.
 * getNextAlarm reads remindTime and cycle, steps a repeating reminder forward past the current
 * time and writes the result back with save(), so a call can change the stored row. scheduleType
 * and is_public are plain fields with no column, so they are lost when a row is reloaded.
 */
package cn.com.quarelor.oa.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Calendar;

@Table(name = "t_schedule")
public class ScheduleModel extends Model implements Serializable {

	/** 标题 **/
	@Column(name = "title")
	private String title;

	/**
	 * Stored as a long. getNextAlarm never reads it and uses only remindTime.
	 */
	@Column(name = "time")
	private long time;

	/**
	 * 提醒时间
	 */
	@Column(name = "remindTime")
	private long remindTime;

	/**
	 * 服务器器的id
	 */
	@Column(name = "serverId")
	private String serverId;

	/**
	 * 标识日程是否完成
	 */
	@Column(name = "state")
	private int state;

	/**
	 * 备注
	 */
	@Column(name = "text")
	private String text;

	/**
	 * 优先级
	 */
	@Column(name = "level")
	private int level;

	/**
	 * 重复模式
	 */
	@Column(name = "cycle")
	private int cycle;

	private String scheduleType; // 日程类型

	private String is_public; // 是否公开

	public ScheduleModel() {
	}

	public ScheduleModel(String title, long time) {
		super();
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

	/**
	 * Shifts the stored level down by one and maps anything below 1 to 3: stored 1 gives 0, 3
	 * gives 2, and 0 or a negative gives 3. setLevel stores its argument unchanged, so get and set
	 * are not inverses.
	 */
	public int getLevel() {
		int temp = level - 1;
		if (temp < 0) {
			temp = 3;
		}
		return temp;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	/**
	 * 按重复模式计算下次提醒时间并保存，无下次提醒时返回-1
	 */
	public long getNextAlarm() {
		long remain = -1;
		// A schedule without a reminder (remindTime 0, or the -1 marker) has no next alarm.
		if (remindTime <= 0) {
			return remain;
		}
		// Cycle 0 is one-shot: a reminder still in the future is returned, while a past one yields
		// -1 and nothing is saved. Cycles 1 to 6 step by 7, 10, 1, 3, 6 and 12 days, and any other
		// cycle value also yields -1.
		if (cycle == 0) {
			if (System.currentTimeMillis() < remindTime) {
				remain = remindTime;
			}
		} else if (cycle == 1) {
			Calendar calendar = Calendar.getInstance();
			if (System.currentTimeMillis() < remindTime) {
				remain = remindTime;
			} else {
				calendar.setTimeInMillis(remindTime);
				// Adds whole steps until the time is strictly after now, so the result keeps the
				// original time of day. Example with cycle 3: for a reminder on Monday 09:00 and
				// now Wednesday 10:00, the steps give Tuesday 09:00, then Wednesday 09:00 (not
				// after now), then Thursday 09:00.
				do {
					calendar.add(Calendar.DAY_OF_YEAR, 7);
				} while (calendar.getTimeInMillis() <= System.currentTimeMillis());
				remain = calendar.getTimeInMillis();
			}
		} else if (cycle == 2) {
			if (System.currentTimeMillis() < remindTime) {
				remain = remindTime;
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(remindTime);
				do {
					calendar.add(Calendar.DAY_OF_YEAR, 10);
				} while (calendar.getTimeInMillis() <= System.currentTimeMillis());
				remain = calendar.getTimeInMillis();
			}
		} else if (cycle == 3) {
			if (System.currentTimeMillis() < remindTime) {
				remain = remindTime;
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(remindTime);
				do {
					calendar.add(Calendar.DATE, 1);
				} while (calendar.getTimeInMillis() <= System.currentTimeMillis());
				remain = calendar.getTimeInMillis();
			}
		} else if (cycle == 4) {
			if (System.currentTimeMillis() < remindTime) {
				remain = remindTime;
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(remindTime);
				do {
					calendar.add(Calendar.DATE, 3);
				} while (calendar.getTimeInMillis() <= System.currentTimeMillis());
				remain = calendar.getTimeInMillis();
			}
		} else if (cycle == 5) {
			if (System.currentTimeMillis() < remindTime) {
				remain = remindTime;
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(remindTime);
				do {
					calendar.add(Calendar.DATE, 6);
				} while (calendar.getTimeInMillis() <= System.currentTimeMillis());
				remain = calendar.getTimeInMillis();
			}
		} else if (cycle == 6) {
			if (System.currentTimeMillis() < remindTime) {
				remain = remindTime;
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(remindTime);
				do {
					calendar.add(Calendar.DATE, 12);
				} while (calendar.getTimeInMillis() <= System.currentTimeMillis());
				remain = calendar.getTimeInMillis();
			}
		}

		// Writing the new time back means the next call steps from it rather than from the
		// original reminder.
		if (remain != -1) {
			remindTime = remain;
			save();
		}
		return remain;
	}

	/**
	 * 设置服务器的id
	 */
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	/**
	 * 获取服务id
	 */
	public String getServerId() {
		return serverId;
	}

	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public String getIs_public() {
		return is_public;
	}

	public void setIs_public(String is_public) {
		this.is_public = is_public;
	}
}
