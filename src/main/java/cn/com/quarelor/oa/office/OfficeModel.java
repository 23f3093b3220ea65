/*
 * Turns a JSON array of attachment descriptions into AttachObject entries, mapping each element's
 * fields one by one. The list starts empty and parse appends to it, so repeated calls accumulate
 * entries.
 */
package cn.com.quarelor.oa.office;

import cn.com.quarelor.word.shapes.AttachObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficeModel {

	private boolean readOnly = true;
	private List<AttachObject> files = new ArrayList<AttachObject>();

	public List<AttachObject> getFiles() {
		return files;
	}

	public void setFiles(List<AttachObject> files) {
		this.files = files;
	}

	/**
	 * Throws JSONException if an element isn't an object or lacks any of the five keys read below;
	 * entries added before the failing element stay in the list.
	 */
	public void parse(JSONArray arr) throws JSONException {
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			AttachObject model = new AttachObject();
			model.setFilepath(
							obj.getString("fileLoaction")
			);
			model.setFilename(obj.getString("name"));
			model.setId(obj.getString("attId"));
			model.setGuid(obj.getString("docguid"));
			model.setFiletype(obj.getString("attType"));
			files.add(model);
		}
	}
}
