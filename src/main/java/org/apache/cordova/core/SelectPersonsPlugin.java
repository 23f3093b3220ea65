/*
 * Opens CDAActivity to pick people and returns its "data" string to the web caller. execute passes
 * url, title and flag from the first three arguments and starts the activity for result.
 * onActivityResult answers through the callback stored by the latest execute call.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SelectPersonsPlugin extends CordovaPlugin {
	private CallbackContext callbackContext;
	private Context context;
	private static final int SELECTPERSON = 0;

	@Override
	public boolean execute(String action, JSONArray array,
			CallbackContext callbackContext) throws JSONException {
		context = cordova.getActivity();
		this.callbackContext = callbackContext;
		if ("selectperson".equals(action)) {
			Intent intent = new Intent(context,
					CDAActivity.class);
			Bundle bundle = new Bundle();
			// A missing argument throws JSONException before the activity starts.
			bundle.putString("url" , array.getString(0));
			bundle.putString("title" , array.getString(1));
			bundle.putString("flag" , array.getString(2));
			intent.putExtras(bundle);
			cordova.startActivityForResult(this, intent,
					SELECTPERSON);
		}else {
			return false;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECTPERSON) {
				String value = intent.getStringExtra("data");
				// Two results go out in order: first an empty OK with keepCallback set, then
				// success with the value, which is the final result for this callback.
				PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
				mPlugin.setKeepCallback(true);
				callbackContext.sendPluginResult(mPlugin);
				callbackContext.success(value);
			}
		}
	}
	
}
