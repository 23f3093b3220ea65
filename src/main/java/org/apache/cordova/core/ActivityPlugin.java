/*
 * Routes JavaScript calls from Cordova to native screens: it closes the host activity, or opens a
 * handwriting or signing view using values read from the first argument object. For the two
 * handwriting actions it first sends a kept-open NO_RESULT, so the same callback can still be
 * answered after execute returns. It then hands the activity to a helper; for gotoHandwritenView
 * it also hands over the callback context.
 */
package org.apache.cordova.core;

import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.tools.WordTool;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivityPlugin extends CordovaPlugin{

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Stays true for every recognised action, including "title", which does nothing; an
		// unknown action returns false so Cordova treats it as invalid.
		boolean msg = true;
		if("finish".equals(action)){
			cordova.getActivity().finish();
		} else if("title".equals(action)){
			
		} else if("gotoHandwritenView".equals(action)) {
			String json = "";
			if(args.length() > 0) {
				// Only the "json" key of the first element is read; getString throws JSONException
				// when that key is absent.
				json = args.getJSONObject(0).getString("json");
			}
			
			// NO_RESULT with keepCallback leaves the JavaScript callback registered, so
			// WebActivity can later deliver the real result through the same callbackContext.
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
		    pluginResult.setKeepCallback(true);
		    callbackContext.sendPluginResult(pluginResult);
			
			WebActivity.callHand(json, callbackContext, cordova.getActivity());
		} else if("gotoWriteHand".equals(action)) {
			String formInstanceId = "";
			String mode = "";
			String formTypeID = "";
			if(args.length() > 0) {
				formInstanceId = args.getJSONObject(0).getString("json");
				// isNull is true for both a missing key and a JSON null, so either becomes an
				// empty string instead of throwing.
				if(args.getJSONObject(0).isNull("type")) {
					mode = "";
				} else {
					mode = args.getJSONObject(0).getString("type");
				}
				if(args.getJSONObject(0).isNull("id")) {
					formTypeID = "";
				} else {
					formTypeID = args.getJSONObject(0).getString("id");
				}

			}
			
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
		    pluginResult.setKeepCallback(true);
		    callbackContext.sendPluginResult(pluginResult);
			// No callback context is passed here, so the kept-open callback gets no later result
			// from this call.
			WordTool.callHand(formInstanceId, mode, formTypeID, true, cordova.getActivity());
			
		} else{
			msg = false;
		}
		return msg;
	}

}
