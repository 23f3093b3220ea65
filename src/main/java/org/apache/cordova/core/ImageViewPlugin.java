/*
 * Cordova plugin with two actions: viewpic opens ShowImageActivity with the whole argument array
 * as JSON text, and download saves an image URL through ImageLoader and returns the saved path.
 */
package org.apache.cordova.core;

import android.content.Intent;

import cn.com.quarelor.oa.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ImageViewPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {

        boolean flag = true;

        if ("viewpic".equals(action)) {
			Intent intent = new Intent(cordova.getActivity(), ShowImageActivity.class);
			// The activity receives all of args, not just one element.
			intent.putExtra("json", args.toString());
			cordova.getActivity().startActivity(intent);
		} else if("download".equals(action)) {
            if(args.length() > 0) {
                String url = args.getJSONObject(0).getString("imgUrl");
                // Downloads on the calling thread, and sends success or error before returning.
                String filePath = ImageLoader.downloadImageWithUrl(url);
                if (filePath != null) {
                    callbackContext.success(filePath);
                } else {
                    callbackContext.error(cordova.getActivity().getString(R.string.oa_download_err));
                }
            } else {
                callbackContext.error(cordova.getActivity().getString(R.string.oa_no_url));
            }
        }else {
            // Returning false lets Cordova report an unknown action.
            flag = false;
		}
		return flag ;
	}
}
