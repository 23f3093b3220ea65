/*
 * Opens FileManagerActivity at a path given by the first JavaScript argument, or at external
 * storage when no argument is given, and answers the saved callback with the files the user
 * picked. Both supported actions start the same screen with request code FILEMANAGER.
 * onActivityResult turns the returned selection into a JSON array of path, name and extension, or
 * reports an error when the screen ends without RESULT_OK.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import cn.com.quarelor.oa.file.FileManagerActivity;
import cn.com.quarelor.oa.file.FileObj;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerPlugin extends CordovaPlugin {

	private Context context;
	/**
	 * Overwritten on each execute, so only the latest call receives the file selection.
	 */
	private CallbackContext callbackContext;
	private List<FileObj> selectFiles = new ArrayList<FileObj>();
	
	private static final int FILEMANAGER = 0;
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean msg = true;
		context = cordova.getActivity();
		this.callbackContext = callbackContext;
		String filePath;
		// The path is resolved before the action is matched, so even an unknown action reads args.
		if(args == null || "".equals(args) || args.length() == 0){//如果不传入要打开的路径，默认打开sd卡
			filePath = Environment.getExternalStorageDirectory().toString();
		}else{
			filePath = args.getString(0);
		}
		if("fileManager".equals(action)) {
			Intent intent = new Intent(context, FileManagerActivity.class);
			
			intent.putExtra("filePath", filePath);
			// Passing this plugin makes the host route the result back to its onActivityResult.
			cordova.startActivityForResult(this, intent, FILEMANAGER);
		} else if("fileManager_photo".equals(action)) {
			Intent intent = new Intent(context, FileManagerActivity.class);
			intent.putExtra("filePath", filePath);
			cordova.startActivityForResult(this, intent, FILEMANAGER);
		} else{
			msg = false;
		}
		return msg;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case FILEMANAGER:
				Bundle b=intent.getExtras();
				FileObj fileObj=(FileObj) b.getSerializable("obj");
				selectFiles = fileObj.getSelectedFileList();
				if(selectFiles.size()>0){
					JSONArray filejson = new JSONArray();
					for(int i=0;i<selectFiles.size();i++){
						FileObj file = selectFiles.get(i);
						try {
							JSONObject object = new JSONObject();
							object.put("filePath", file.getFilePath());
							object.put("fileName", file.getFileName());
							// The extension is the text after the last dot, so "a.tar.gz" gives
							// "gz"; with no dot lastIndexOf returns -1 and the whole name is used.
							object.put("type", file.getFileName().substring(file.getFileName().lastIndexOf(".")+1));
							filejson.put(i, object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					callbackContext.success(filejson.toString());
				} else {
					// An empty selection still succeeds, with "[]".
					callbackContext.success(new JSONArray().toString());
				}
				break;
			}
		} else if(requestCode == FILEMANAGER) {
			callbackContext.error("No file selected");
		}
	}

}
