/*
 * Plain data holder for values tied to a login: string ids, names, a token, an icon and level
 * strings, plus integer counters and flags. Every field is read and written only through its
 * getter and setter, with no checks, defaults or derived values. An unset string reads as null and
 * an unset int as 0.
 */
package cn.com.quarelor.ldbook.model;

public class LoginModel {

	private String uid;
	private int change;
	private String uname;
	private int csid;
	private int vtype;
	private int cid;
	private String urealname;
	private int pcbind;
	/**
	 * The integer level sits beside two string fields, levels and olevels, below. They are stored
	 * independently, and nothing here keeps the three in step.
	 */
	private int level;
	private String py;
	private String token;
	private int times;
	private int _a;
	private int bind;
	private int vid;
	private String icon;// 头像
	private String g;
	private String levels;
	private String olevels;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getChange() {
		return change;
	}

	public void setChange(int change) {
		this.change = change;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public int getCsid() {
		return csid;
	}

	public void setCsid(int csid) {
		this.csid = csid;
	}

	public int getVtype() {
		return vtype;
	}

	public void setVtype(int vtype) {
		this.vtype = vtype;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getUrealname() {
		return urealname;
	}

	public void setUrealname(String urealname) {
		this.urealname = urealname;
	}

	public int getPcbind() {
		return pcbind;
	}

	public void setPcbind(int pcbind) {
		this.pcbind = pcbind;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getLevels() {
		return levels;
	}

	public void setLevels(String levels) {
		this.levels = levels;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	/**
	 * Accessor names follow the field names as they stand, so get_a and getG read the fields _a
	 * and g.
	 */
	public int get_a() {
		return _a;
	}

	public void set_a(int _a) {
		this._a = _a;
	}

	public int getBind() {
		return bind;
	}

	public void setBind(int bind) {
		this.bind = bind;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}



	public String getOlevels() {
		return olevels;
	}

	public void setOlevels(String olevels) {
		this.olevels = olevels;
	}

	public String getG() {
		return g;
	}

	public void setG(String g) {
		this.g = g;
	}

}
