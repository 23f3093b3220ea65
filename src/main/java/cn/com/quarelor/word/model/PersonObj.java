/*
 * Candidate handler with an id and a name plus two flags, selected and main; both start false.
 */
package cn.com.quarelor.word.model;

/**
 * 可选的处理人; main 为主办, 否则为抄送
 */
public class PersonObj {
	private String userId;
	private String userName;
	private boolean selected;
	/**
	 * Independent of selected: a person can be marked main while not selected.
	 */
	private boolean main;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}
}
