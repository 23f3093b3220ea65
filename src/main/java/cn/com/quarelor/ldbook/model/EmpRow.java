/*
 * Holds one row of an employee list as a plain Serializable bean. A row carries a name and
 * subtitle, up to three mobile and three short numbers, other contact fields, letter strings, ids
 * and a selection flag. The only constructor takes an int type, so every instance starts with a
 * type, which setType can change later. Nothing here checks or derives values: each getter returns
 * what its setter stored. The letter fields start as empty strings, and the other reference fields
 * start as null.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

public class EmpRow  implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps the serialized version of this class stable across builds.
	 */
	private static final long serialVersionUID = -4856781985483545734L;
	private String name;
	private String subtitle;
	private String mobile1;
	private String mobile2;
	private String mobile3;
	private String mobileshort1;
	private String mobileshort2;
	private String mobileshort3;
	private String uname;
	private String mail;
	private String officephone;
	private String homephone;
	private String fax;
	/**
	 * firstLetter and allLetter start as empty strings, so reading them before any setter returns
	 * "" rather than null.
	 */
	private String firstLetter = "";
	private String allLetter = "" ;
	/**
	 * Selection state, read with isCheckd and set with setCheckd.
	 */
	private boolean isCheckd;
	private int userIndex;
	private int flag;
	private int level;
	/**
	 * Other department ids, held as one String; nothing here parses it.
	 */
	private String otherDeptIds;
	private String siteid;
	public String getSiteid() {
		return siteid;
	}
	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}
	private String uuId;
	private String second_choose;
	private String groupId;
	
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getSecond_choose() {
		return second_choose;
	}
	public void setSecond_choose(String second_choose) {
		this.second_choose = second_choose;
	}
	public String getUuId() {
		return uuId;
	}
	public void setUuId(String uuId) {
		this.uuId = uuId;
	}
	/**
	 * There is no no-arg constructor, so any code that builds an EmpRow must pass a type.
	 */
	public EmpRow(int type) {
		this.type = type;
	}
	
	private int type;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDepartId() {
		return departId;
	}
	public void setDepartId(String departId) {
		this.departId = departId;
	}
	private String departId;

	/**
	 * A boxed Long, so it stays null until setmId is called.
	 */
	private Long mId;
	
	public Long getmId() {
		return mId;
	}
	public void setmId(Long mId) {
		this.mId = mId;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getMobile1() {
		return mobile1;
	}
	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}
	public String getMobile2() {
		return mobile2;
	}
	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}
	public String getMobileshort1() {
		return mobileshort1;
	}
	public void setMobileshort1(String mobileshort1) {
		this.mobileshort1 = mobileshort1;
	}
	public String getMobileshort2() {
		return mobileshort2;
	}
	public void setMobileshort2(String mobileshort2) {
		this.mobileshort2 = mobileshort2;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getOfficephone() {
		return officephone;
	}
	public void setOfficephone(String officephone) {
		this.officephone = officephone;
	}
	public String getHomephone() {
		return homephone;
	}
	public void setHomephone(String homephone) {
		this.homephone = homephone;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getFirstLetter() {
		return firstLetter;
	}
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}
	public boolean isCheckd() {
		return isCheckd;
	}
	public void setCheckd(boolean isCheckd) {
		this.isCheckd = isCheckd;
	}
	public String getMobile3() {
		return mobile3;
	}
	public void setMobile3(String mobile3) {
		this.mobile3 = mobile3;
	}
	public String getMobileshort3() {
		return mobileshort3;
	}
	public void setMobileshort3(String mobileshort3) {
		this.mobileshort3 = mobileshort3;
	}
	public int getUserIndex() {
		return userIndex;
	}
	public void setUserIndex(int userIndex) {
		this.userIndex = userIndex;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	/**
	 * Returns allLetter under the name getAllLatter; the matching setter is setAllLetter.
	 */
	public String getAllLatter() {
		return allLetter;
	}
	public void setAllLetter(String allLetter) {
		this.allLetter = allLetter;
	}
	public String getOtherDeptIds() {
		return otherDeptIds;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getLevel() {
		return level;
	}
	public void setOtherDeptIds(String otherDeptIds) {
		this.otherDeptIds = otherDeptIds;
	}
	
}
