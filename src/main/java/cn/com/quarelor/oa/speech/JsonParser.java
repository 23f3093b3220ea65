package cn.com.quarelor.oa.speech;

import org.json.JSONArray;
import org.json.JSONObject;

/** Text of a dictation result: the first candidate word of each slot, joined. */
public class JsonParser {

	public static String parseIatResult(String json) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				sb.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
