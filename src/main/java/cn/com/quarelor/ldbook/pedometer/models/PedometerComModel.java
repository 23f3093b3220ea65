/*
 * Carries one user's step history and ranking: total, day and week step counts, a rank position
 * and a team name, keyed by a user ID string. The six-argument constructor is the only one, so
 * each instance starts with all values supplied, though every setter can change a field
 * afterwards.
 */
package cn.com.quarelor.ldbook.pedometer.models;

/**
 * 个人的历史和排名数据
 */
public class PedometerComModel {

	private String userId;// 用户id
	private int all_step;// 总步数
	/**
	 * Holds the rank, not a step count, despite sharing the _step suffix with the count fields.
	 */
	private int top_step;// 排名
	private int day_step;// 日步数
	private int week_step;// 周步数
	private String depart_name;// 班组名字

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAll_step(int all_step) {
		this.all_step = all_step;
	}

	public void setTop_step(int top_step) {
		this.top_step = top_step;
	}

	public void setDay_step(int day_step) {
		this.day_step = day_step;
	}

	public void setWeek_step(int week_step) {
		this.week_step = week_step;
	}

	public void setDepart_name(String depart_name) {
		this.depart_name = depart_name;
	}

	public String getUserId() {
		return userId;
	}

	public int getAll_step() {
		return all_step;
	}

	public int getTop_step() {
		return top_step;
	}

	public int getDay_step() {
		return day_step;
	}

	public int getWeek_step() {
		return week_step;
	}

	public String getDepart_name() {
		return depart_name;
	}

	public PedometerComModel(String userId, int all_step, int top_step,
			int day_step, int week_step, String depart_name) {
		super();
		this.userId = userId;
		this.all_step = all_step;
		this.top_step = top_step;
		this.day_step = day_step;
		this.week_step = week_step;
		this.depart_name = depart_name;
	}

}
