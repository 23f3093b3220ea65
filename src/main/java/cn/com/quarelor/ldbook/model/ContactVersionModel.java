package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 *  聊天和联系人更新时间记录表
 */
@Table(name = "version_table")
public class ContactVersionModel extends Model{
	
	 /**
	  * ActiveAndroid needs the no-argument constructor to build rows read from a query.
	  */
	 public ContactVersionModel() {
	}
	 /**
	  * The argument order (vnumber, vid, vdataexist, vdatause, vutimes, vcid) is not the field
	  * order, so check positions when calling. vtype is not set here and stays 0.
	  */
	 public ContactVersionModel(String vnumber, int vid, int vdataexist, int vdatause, int vutimes, int vcid) {
		 this.vnumber = vnumber;
		 this.vdataexist = vdataexist;
		 this.vdatause = vdatause;
		 this.vid = vid;
		 this.vutimes = vutimes;
		 this.vcid = vcid;
		 
	}
	@Column(name = "vid")
	private int vid;
	public int getVid() {
		return vid;
	}
	public void setVid(int vid) {
		this.vid = vid;
	}
	@Column(name = "vnumber")
	private String vnumber;
	
	public String getVnumber() {
		return vnumber;
	}
	public void setVnumber(String vnumber) {
		this.vnumber = vnumber;
	}
	@Column(name = "vdataexist")
	private int vdataexist;
	
	 public int getVdataexist() {
		return vdataexist;
	}

	public void setVdataexist(int vdataexist) {
		this.vdataexist = vdataexist;
	}

	@Column(name = "vdatause")
	private int vdatause;
	 

	/**
	 * @return the vdatause
	 */
	public int getVdatause() {
		return vdatause;
	}

	/**
	 * @param vdatause the vdatause to set
	 */
	public void setVdatause(int vdatause) {
		this.vdatause = vdatause;
	}

	@Column(name = "vcid")
	private int vcid;
	
	@Column(name = "vutimes")
	private int vutimes;
	

	/**
	 * @return the vutimes
	 */
	public int getVutimes() {
		return vutimes;
	}

	/**
	 * @param vutimes the vutimes to set
	 */
	public void setVutimes(int vutimes) {
		this.vutimes = vutimes;
	}

	/**
	 * @return the vcid
	 */
	public int getVcid() {
		return vcid;
	}

	/**
	 * @param vcid the vcid to set
	 */
	public void setVcid(int vcid) {
		this.vcid = vcid;
	}

	/**
	 * vtype can only be set through setVtype.
	 */
	@Column(name = "vtype")
	private int vtype;
	
	/**
	 * @return the vtype
	 */
	public int getVtype() {
		return vtype;
	}

	/**
	 * @param vtype the vtype to set
	 */
	public void setVtype(int vtype) {
		this.vtype = vtype;
	}
	
}
