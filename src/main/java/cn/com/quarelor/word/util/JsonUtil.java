/*
 * Turns workflow JSON from the server into NodeInfoObj and ChildNodeInfoObj objects. Missing
 * fields become empty strings; the list methods throw on malformed JSON, while getNodeObj gives
 * null instead.
 */
package cn.com.quarelor.word.util;

import android.text.TextUtils;

import cn.com.quarelor.word.model.ChildNodeInfoObj;
import cn.com.quarelor.word.model.NodeInfoObj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 流程节点数据的解析
 */
public class JsonUtil {

	/** 节点列表; 空串为没有节点 */
	public static List<NodeInfoObj> getListNode(String json) throws Exception {
		List<NodeInfoObj> list = new ArrayList<NodeInfoObj>();
		// Null or empty text gives an empty list rather than a parse error.
		if (!TextUtils.isEmpty(json)) {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws if an element isn't an object, which fails the whole list.
				list.add(toNode(array.getJSONObject(i)));
			}
		}
		return list;
	}

	/** 子流程列表; 空串为没有子流程 */
	public static List<ChildNodeInfoObj> getListChildNode(String json) throws Exception {
		List<ChildNodeInfoObj> list = new ArrayList<ChildNodeInfoObj>();
		if (!TextUtils.isEmpty(json)) {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ChildNodeInfoObj child = new ChildNodeInfoObj();
				// optString keeps a missing key from throwing and yields "" for it.
				child.setWfc_cid(obj.optString("wfc_cid"));
				child.setWfc_cname(obj.optString("wfc_cname"));
				child.setWfc_relation(obj.optString("wfc_relation"));
				list.add(child);
			}
		}
		return list;
	}

	/** 一个节点; 不能解析时为 null */
	public static NodeInfoObj getNodeObj(String json) {
		try {
			return toNode(new JSONObject(json));
		} catch (Exception e) {
			// Any exception while parsing gives null, so callers must check for it.
			return null;
		}
	}

	private static NodeInfoObj toNode(JSONObject obj) {
		NodeInfoObj node = new NodeInfoObj();
		node.setNodeId(obj.optString("nodeId"));
		node.setNodeName(obj.optString("nodeName"));
		node.setRouteType(obj.optString("routeType"));
		node.setOperate(obj.optString("operate"));
		node.setFormId(obj.optString("formId"));
		return node;
	}
}
