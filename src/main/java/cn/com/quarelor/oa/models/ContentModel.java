/*
 * Serializable pair of a name and a hasContent flag; the flag is false until set and is read
 * through isHasContent.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

public class ContentModel implements Serializable {
	private String name;
	private boolean hasContent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isHasContent() {
		return hasContent;
	}

	public void setHasContent(boolean hasContent) {
		this.hasContent = hasContent;
	}
}
