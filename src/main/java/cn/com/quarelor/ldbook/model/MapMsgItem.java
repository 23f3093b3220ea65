/*
 * A map chat message item that adds nothing to the plain message item beyond its two constructors.
 */
package cn.com.quarelor.ldbook.model;

public class MapMsgItem extends SimpleMsgItem{

	
	public MapMsgItem(String msg, String sendTo, int isSend,
			int type) {
		super(msg, sendTo, isSend, type);
	}

	private static final long serialVersionUID = -863590309451115326L;

	public MapMsgItem(){
		
	}
	

}
