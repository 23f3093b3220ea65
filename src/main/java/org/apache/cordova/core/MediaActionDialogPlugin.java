/*
 * Shows a native choice dialog for a media type requested from JavaScript and reports which button
 * closed it. execute stores the callback in a field and posts the dialog to the UI thread. The
 * dialog's dismiss listener later sends the dialog's callType through that stored callback.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.content.DialogInterface;

import cn.com.quarelor.oa.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class MediaActionDialogPlugin extends CordovaPlugin {
	private Activity context;
	private CallbackContext callback;

	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		callback = callbackContext;
		context = cordova.getActivity();
		if ("mediaDialg".equals(action)) {
			final String type = args.getString(0);
			if (type != null) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(type);
					}
				});
			} else {
				callback.error("");
			}
		}
		// true is returned for every action, so an unknown action gets no error and no callback.
		return true;
	}

	private void showDialog(String type) {
		final MediaDialog beginDialog = new MediaDialog(cordova.getActivity(), R.style.oa_IgDialog,
				type);
		beginDialog.show();

		beginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				callback.success(beginDialog.callType);
			}
		});

	}
}
