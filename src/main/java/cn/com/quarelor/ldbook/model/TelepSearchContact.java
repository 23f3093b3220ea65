/*
 * A plain contact record for phone search: id, name, post and number, plus a spell string. It is
 * filled by the constructor or by the setters, which store values unchanged.
 */
package cn.com.quarelor.ldbook.model;

public class TelepSearchContact {
	//	id,name,post,number
	public String nidString;
	public String nnameString;
	public String npostString;
	public String nnumberString;
	/**
	 * Stored as given; nothing here derives it from nnameString.
	 */
	public String nspell;
	public TelepSearchContact(){}
	/**
	 * Arguments are assigned in the same order as the fields: id, name, post, number, spell.
	 */
	public TelepSearchContact(
			String nidString,
			String nnameString,
			String npostString,
			String nnumberString,
			String nspell){
		this.nidString=nidString;
		this.nnameString=nnameString;
		this.npostString=npostString;
		this.nnumberString=nnumberString;
		this.nspell=nspell;
	}
	public String getnspell() {
		return nspell;
	}
	public void setnspell(String nspell) {
		this.nspell = nspell;
	}
	public String getnidString() {
		return nidString;
	}
	public void setnidString(String nidString) {
		this.nidString = nidString;
	}
	public String getnnameString() {
		return nnameString;
	}
	public void setnnameString(String nnameString) {
		this.nnameString = nnameString;
	}
	public String getnpostString() {
		return npostString;
	}
	public void setnpostString(String npostString) {
		this.npostString = npostString;
	}
	public String getnnumberString() {
		return nnumberString;
	}
	public void setnnumberString(String nnumberString) {
		this.nnumberString = nnumberString;
	}


}
