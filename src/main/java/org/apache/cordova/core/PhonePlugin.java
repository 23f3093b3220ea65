/*
 * Bridges web calls to phone features: execute dispatches on the action string to play media, open
 * the dialer or SMS composer, record audio or video, pick a file by MIME family, or open a file.
 * Actions that finish in another activity are started through cordova.startActivityForResult.
 * onActivityResult then turns the returned path or content URI into a one-element JSON array of
 * file descriptions built by createMediaFile. That result goes to whichever callback the most
 * recent execute call stored.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Uri2Path;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.FileHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhonePlugin extends CordovaPlugin {
	private CallbackContext callbackContext;
	private static final String VIDEO_3GPP = "video/3gpp";
	private static final String AUDIO_3GPP = "audio/3gpp";
	private static final String IMAGE_JPEG = "image/jpeg";
	/**
	 * Request code for the picker started by phoneFiles, kept apart from CAPTURE_VIDEO (1) and 0,
	 * which onActivityResult also handles.
	 */
	private static final int PHONE_MEDIA = 200;
	private Context context;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.context = cordova.getActivity();
		this.callbackContext = callbackContext;
		// 播放
		if (action.equals("media_play")) {
			int type = args.getInt(0);
			String path = args.getString(1);
			// Type 1 opens VideoActivity with the url only, and type 2 also passes video=true; any
			// other type starts nothing but still returns true.
			switch (type) {
			case 1:
				Intent it = new Intent(context, VideoActivity.class);
				it.putExtra("url", path);
				context.startActivity(it);
				break;
			case 2:
				Intent intent = new Intent(context, VideoActivity.class);
				intent.putExtra("url", path);
				intent.putExtra("video", true);
				context.startActivity(intent);
				break;
			}
			return true;
			// 调用电话
		} else if ("phonecall".equals(action)) {
			if (args.length() != 0) {
				// ACTION_DIAL opens the dialer with the number filled in, e.g. "tel:12345", and
				// leaves placing the call to the user.
				cordova.getActivity().startActivity(
						new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
								+ args.getString(0))));
			} else {
				callbackContext.error(context
						.getString(R.string.oa_phone_number_empty));
			}
			return true;
			// 发送短信
		} else if ("phonesms".equals(action)) {
			// ACTION_SENDTO with an smsto URI opens a message composer addressed to args[0], with
			// no text prefilled.
			Uri smsUri = Uri.parse("smsto://" + args.getString(0));
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
			cordova.getActivity().startActivity(smsIntent);
			return true;
		} else if ("show_dialog".equals(action)) {
			return false;
		} else if ("media_record".equals(action)) {
			int type = args.getInt(0);
			if (type == 1) {
				// Creating and showing the dialog is posted to the UI thread, as Android views
				// require; setCancelable(false) keeps back presses and outside touches from
				// closing it.
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AudioRecordDialog(cordova.getActivity(), PhonePlugin.this)
								.setCancelable(false).show();
					}
				});
				return true;

			} else if (type == 2) {
				Intent intent = new Intent(cordova.getActivity(),
						VideoRecordActivity.class);
				// Type 2 records through VideoRecordActivity, whose result comes back under
				// CAPTURE_VIDEO; types other than 1 and 2 fall through to return false.
				cordova.startActivityForResult(this, intent,
						CAPTURE_VIDEO);
				return true;
			}
			// 获取附件
		} else if("phoneFiles".equals(action))
		{
			String filetype = args.getString(0).trim();
			Intent intentl = new Intent(Intent.ACTION_GET_CONTENT);
			intentl.setType(filetype + "/*");
			cordova.startActivityForResult(this, intentl, PHONE_MEDIA);
			return true;
		}
		else if ("file_open".equals(action)) {
			Intent intent = OpenFiles.openFile(args.getJSONObject(0).getString("url"));
			cordova.getActivity().startActivity(intent);
			return true;
		}
		return false;
	}

	
	public JSONObject createMediaFile(String path) {
		File fp = new File(path);
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", fp.getName());
			obj.put("fullPath", "file://" + fp.getAbsolutePath());
			obj.put("type", FileHelper.getMimeType(fp.getAbsolutePath(),
					cordova));
			obj.put("lastModifiedDate", fp.lastModified());
			obj.put("size", fp.length());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/** Capture video activity */
	private static final int CAPTURE_VIDEO = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled activity sends nothing back.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAPTURE_VIDEO) {
				try {
					// The recorder returns its file path in the "filepath" extra; any exception
					// here, such as one from a null intent, is caught and nothing is sent.
					String path = data.getStringExtra("filepath");
					JSONArray results = new JSONArray();
					JSONObject result = createMediaFile(path);
					results.put(result);
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.OK, results));
				} catch (Exception e) {
				}

			} else if (requestCode == 0) {
				// Request code 0 is handled the same way as video capture, with the path read from
				// "filepath".
				try {
					String path = data.getStringExtra("filepath");
					JSONArray results = new JSONArray();
					JSONObject result = createMediaFile(path);
					results.put(result);
					callbackContext.sendPluginResult(new PluginResult(
							PluginResult.Status.OK, results));
				} catch (Exception e) {
				}

			}else if (requestCode == PHONE_MEDIA) {
				// The picker returns a content URI, which createMediaFile(Uri) resolves to a file
				// path through Uri2Path before describing it.
				Uri uri = data.getData();
				JSONArray results = new JSONArray();
				results.put(createMediaFile(uri));
				callbackContext.sendPluginResult(new PluginResult(
						PluginResult.Status.OK, results));
			}
		}
	}

	
	
	/**
	 * Creates a JSONObject that represents a File from the Uri
	 * 
	 * @param data
	 *            the Uri of the audio/image/video
	 * @return a JSONObject that represents a File
	 */
	private JSONObject createMediaFile(Uri data) {
		File fp = new File(Uri2Path.getImageAbsolutePath(cordova.getActivity(), data));
		JSONObject obj = new JSONObject();

		try {
			obj.put("name", fp.getName());
			obj.put("fullPath", "file://" + fp.getAbsolutePath());
			// A .3gp or .3gpp file can hold audio or video, so the URI text decides: one
			// containing "/audio/" gets audio/3gpp and any other gets video/3gpp, while all other
			// files take the type FileHelper derives from the path.
			if(fp.getAbsoluteFile().toString().endsWith(".3gp") || fp.getAbsoluteFile().toString().endsWith(".3gpp") ){
				if(data.toString().contains("/audio/")){
					obj.put("type",AUDIO_3GPP);
				}else 
					obj.put("type",VIDEO_3GPP);
			}else 
				obj.put("type",FileHelper.getMimeType(fp.getAbsolutePath(), cordova));
			obj.put("lastModifiedDate", fp.lastModified());
			obj.put("size", fp.length());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
