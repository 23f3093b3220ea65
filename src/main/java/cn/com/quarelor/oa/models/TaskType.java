/*
 * Serializable pair of an item id and item name, both given to the constructor and replaceable by
 * setters; equality stays Object's identity, as no equals is defined.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

public class TaskType implements Serializable {
	private String itemId;
	private String itemName;

	public TaskType(String itemId, String itemName) {
		this.itemId = itemId;
		this.itemName = itemName;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
