/*
 * Exposes save and read of cached JSON text, keyed by request URL, to JavaScript through
 * OffLineDataUtil, answering with localized success or failure messages.
 */
package org.apache.cordova.core;

import android.content.Context;

import cn.com.quarelor.oa.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 离线数据插件
 */
public class OffLineDataPlugin extends CordovaPlugin{

	private Context context;

	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

		context = this.cordova.getActivity();
		boolean result = true;
		// Read before the action check, so every action needs at least one argument or a
		// JSONException is thrown.
		String requestURL = args.getString(0);
		if ("save".equals(action)) {
			
			String jsonData = args.getString(1);
			boolean flag = OffLineDataUtil.saveDate(requestURL, jsonData);
			if (flag) {
				callbackContext.success(context.getString(R.string.oa_file_save_success));
			} else {
				callbackContext.error(context.getString(R.string.oa_file_save_fail));
			}
		} else if ("read".equals(action)) {
			String data = OffLineDataUtil.readDate(context, requestURL);
			if (data != null) {
				callbackContext.success(data);
			} else {
				callbackContext.error(context.getString(R.string.oa_file_read_fail));
			}
		} else {
			// false lets Cordova report the action as unknown.
			result = false;
		}
		return result;
	}

	

}
