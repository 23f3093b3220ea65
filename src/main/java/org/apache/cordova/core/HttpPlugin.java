/*
 * Runs HTTP GET and POST calls for the JavaScript side of a Cordova app, and uploads a form
 * together with its attached files. execute picks the work from the action name. Each request
 * action first sends a kept NO_RESULT, then runs on Cordova's thread pool through
 * sendHttpGetRequest or sendHttpPostRequest, and returns the status code and parsed body as JSON
 * text with code and content keys. upload_attachment posts the form through OkHttpUtils; when
 * attachments exist, it passes the server's item_id to an uploadTask, which sends all files in one
 * POST and lists their lengths in a header. A wait dialog held in the shared dialog field is shown
 * when a request starts and dismissed when it ends.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.WordTool;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**   
 * 类名称：HttpPlugin.java
 * 功能描述：http请求 （get或者post）
 */
public class HttpPlugin extends CordovaPlugin {
    /** 上下文  */
    private Context mContext;
    /** JS回调  */
    private CallbackContext callbackContext;
    /** 是否有附件  */
    private boolean isHaveFj = false;
    /** 附件信息  */
    private JSONArray attachmentArray;
    /** item_id  */
    private String item_id;
    /** 等待蒙层  */
	private Dialog dialog;
	
	/**
	 * Posts to the UI thread because a Dialog must be created there. Any dialog already in the
	 * field is dismissed first, so the field holds only the newest one, which dismiss later
	 * closes.
	 */
	private void shwoDialog() {
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null)
					dialog.dismiss();
				dialog = new ProcessDBuilder(cordova.getActivity())
				.setNormalRotate().create();
				dialog.show();
			}
		});
	}
	/**
	 * Also posts to the UI thread, so worker threads may call it. Does nothing if no dialog exists
	 * or it is already hidden.
	 */
	private void dismiss() {
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}
	/**
     * 写
     * 
     * @throws IOException
     */
    private void uploadFile(InputStream in, OutputStream out) throws IOException {
        // Copies the stream to its end in 2048-byte chunks. The caller closes in; out stays open
        // so several files can be appended to one request body.
        byte buffer[] = new byte[2048];
        int read;
        while ((read = in.read(buffer)) != -1) {
        	out.write(buffer, 0, read);
        }
    }
    /**
     * 读
     * 
     * @throws IOException
     */
    private long uploadFile(InputStream in) throws IOException {
    	// Reads the stream to its end only to count its bytes, which become a file's len in the
    	// files header. For example, a 2500-byte file gives reads of 1024, 1024 and 452, for a
    	// total of 2500.
    	long total = 0;
        byte buffer[] = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
        	total += read;
        }
        return total;
    }
    /**
     * JSON text with each non-ASCII char written as a JSON unicode escape, which reads back the same: an HTTP header takes only ASCII
     */
    private static String asciiJson(String json) {
    	StringBuilder sb = new StringBuilder();
    	for (char c : json.toCharArray()) {
    		sb.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
    	}
    	return sb.toString();
    }
	
    @Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
    	boolean flag = false;
    	// mContext is read later by background work such as WordTool and uploadTask, and every
    	// call replaces it.
    	this.mContext = cordova.getActivity();
    	this.callbackContext = callbackContext;
    	// For the request actions, index 0 holds the URL. The upload actions read index 0 again,
    	// as an object.
    	final String url = args.getString(0);
    	if (action.equals("get")) {// http的get请求 
    		// A kept NO_RESULT tells Cordova the answer comes later, so the callback stays open
    		// until the worker thread sends success or error.
    		PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
			// Network work cannot run on the calling thread, so Cordova's pool runs it instead.
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						shwoDialog();
						HttpResponse response = sendHttpGetRequest(url);
						JSONObject obj = new JSONObject();
						obj.put("code", response.getResponseCode());
						try{
							// The body is tried first as an object, then as an array. A non-200
							// response has empty content, so content is left out and only code is
							// returned. A body that is neither an object nor an array makes the
							// array parse throw, which is reported through error.
							obj.put("content", new JSONObject(response.getResponseContent()));
						}catch(JSONException e ) {
							if(!TextUtils.isEmpty(response.getResponseContent())) {
								obj.put("content", new JSONArray(response.getResponseContent()));
							}
						}
						// success is given a String, so JS receives JSON text, not an object.
						callbackContext.success(obj.toString());
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						callbackContext.error(e.getMessage());
						dismiss();
					}
				}
			});
			flag = true;
		}else if(action.equals("getAndGotoHandwriten") ){
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
			// Index 1 is the file name handed to WordTool.
			final String fileName = args.getString(1);
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						shwoDialog();
						HttpResponse response = sendHttpGetRequest(url);
						// The body must be a JSON object holding a flowInfo object. Both go to
						// WordTool.turntoWorkPard. This path sends no success, only error on
						// failure.
						String result = new JSONObject(response.getResponseContent()).toString();
						JSONObject flowInfo = new JSONObject(result).getJSONObject("flowInfo");
						WordTool.turntoWorkPard(mContext, fileName,flowInfo,result,"");
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						callbackContext.error(e.getMessage());
						dismiss();
					}
				}
			});
			flag = true;
		}else if(action.equals("mr_get")) {
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
			cordova.getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						shwoDialog();
						
						HttpResponse response = sendHttpGetRequest(url);
						JSONObject obj = new JSONObject();
						obj.put("code", response.getResponseCode());
						// Unlike get, mr_get requires an array body. The empty content of a
						// non-200 status fails this parse and is reported through error.
						obj.put("content", new JSONArray(response.getResponseContent()));
						callbackContext.success(obj.toString());
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						callbackContext.error(e.getMessage());
						dismiss();
					}
				}
			});
			flag = true;
		}else if(action.equals("post")) {// http的post请求
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
			// Index 1 is the request body text, sent as bytes in the platform default charset.
			final String params = args.getString(1);
			cordova.getThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					try {
						shwoDialog();
						HttpResponse response = sendHttpPostRequest(url, params.getBytes());
						JSONObject obj = new JSONObject();
						obj.put("code", response.getResponseCode());
						// Requires an object body, so a non-200 status with empty content ends in
						// error after the dialog is dismissed.
						obj.put("content", new JSONObject(response.getResponseContent()));
						callbackContext.success(obj.toString());
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						dismiss();
						callbackContext.error(e.getMessage());
					}
				}
			});
			flag = true;
		}else if(action.equals("post_array")){// post请求，返回数组包装在data中
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
			final String params = args.getString(1);
			cordova.getThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						shwoDialog();
						HttpResponse response = sendHttpPostRequest(url, params.getBytes());
						JSONObject obj = new JSONObject();
						obj.put("code", response.getResponseCode());
						JSONObject obj1= new JSONObject();
						// The array body is wrapped under data. For example, a body of [1,2] gives
						// code 200 and content {"data":[1,2]}.
						obj1.put("data", new JSONArray(response.getResponseContent()));
						obj.put("content", obj1);
						callbackContext.success(obj.toString());
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						dismiss();
						callbackContext.error(e.getMessage());
					}
				}
			});
			flag = true;
		}
    	else if(action.equals("upload_attachment")){// 单个附件上传
    		PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
    		pluginResult.setKeepCallback(true);
    		callbackContext.sendPluginResult(pluginResult);
    		cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					shwoDialog();
				}
			});
    		// Index 0 is an object holding actionurl, an attachment array, and formjson, which is
    		// the form as text.
    		String postUrl = args.getJSONObject(0).getString("actionurl");
    		attachmentArray = args.getJSONObject(0).getJSONArray("attachment");
    		final JSONArray attachments = attachmentArray;
    		// Reset on each call and set only when the attachment array is non-empty. onSuccess
    		// reads it to decide whether files follow the form.
    		isHaveFj = false;
    		if(attachmentArray.length() > 0){
    			isHaveFj = true;
    		}
    		Map<String, String> params = new HashMap<String, String>();
			try {
				// formjson is URL-encoded as UTF-8 and then sent as a form field by the
				// OkHttpUtils post.
				params.put("formjson", URLEncoder.encode(args.getJSONObject(0).getString("formjson"), "UTF-8"));
				OkHttpUtils.getInstance().post().url(postUrl).params(params).build().execute(new MyAsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String arg1) {
						super.onSuccess(arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							String success = jsonObject.getString("success");
							// The server accepts the form by returning success equal to the string
							// "1". Its item_id ties the following file upload to the saved form.
							if("1".equals(success)){
								if(isHaveFj){
									item_id = jsonObject.getString("item_id");
									// Uses the captured attachments rather than the field, which a
									// later execute call may replace.
									uploadTask task = new uploadTask(callbackContext, attachments, jsonObject.getString("item_id"));
									// THREAD_POOL_EXECUTOR lets uploads run in parallel, instead
									// of the serial default of execute.
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
								}
								else{
									dialog.dismiss();
									JSONObject obj = new JSONObject();
									obj.put("content", new JSONObject(arg1));
									obj.put("code", 200);
									callbackContext.success(obj.toString());
								}
							}else{
								// A success other than "1" still reports code 200 with the
								// server's object as content, but through error.
								dialog.dismiss();
								JSONObject obj = new JSONObject();
								obj.put("content", new JSONObject(arg1));
								obj.put("code", 200);
								callbackContext.error(obj.toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
							try {
							JSONObject obj = new JSONObject();
							// Lands here when the body is not JSON or lacks success or item_id.
							// The parse message becomes content.
							obj.put("content", e.getMessage());
							obj.put("code", 200);
							callbackContext.error(obj.toString());
							} catch(Exception e1) {
								e1.printStackTrace();
							}
						}
					}
					
					@Override
					public void onFailure(Throwable arg0) {
						// A network failure reports code 200 and an empty content object through
						// error, so JS can tell a failure only by which callback fires.
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject();
							obj.put("content", new JSONObject());
							obj.put("code", 200);
							callbackContext.error(obj.toString());
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
    		flag = true;
    	} else if(action.equals("upload_attachments")){ // 多附件上传
    		cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					shwoDialog();
				}
			});
    		// The multi-file path skips the form post. Its item_id is null, and JSONObject.put
    		// with a null value leaves item_id out of the formjson header.
    		uploadTask task = new uploadTask(callbackContext, args.getJSONObject(0).getJSONArray("attachment"), null);
    		item_id = null;
    		attachmentArray = args.getJSONObject(0).getJSONArray("attachment");
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    		flag = true;
    	}
		// Returns false for any unknown action, which Cordova reports as an invalid action.
		return flag;
	}
    
    // http的post请求
    private HttpResponse sendHttpPostRequest(String urlpath, byte[] bytes)
			throws Exception {
		HttpResponse postResponse = new HttpResponse();
		URL url = new URL(urlpath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);

		// The body is sent raw, labeled text/html.
		conn.setRequestProperty("content-type", "text/html");
		conn.setConnectTimeout(30000);
		// A null or empty body skips opening the output stream, so getResponseCode sends the
		// request with no body.
		if (null != bytes && bytes.length > 0) {
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(bytes);
			outputStream.flush();
			outputStream.close();
		}
		// Only status 200 reads the body. Any other status returns empty content with the real
		// code, which callers pass on as code.
		if (conn.getResponseCode() == 200) {
			InputStream inStream = conn.getInputStream();
			byte[] data = FileUtil.readStream(inStream);
			// The body is decoded in the platform default charset, while the GET path uses UTF-8.
			postResponse.setResponseContent(new String(data));
			postResponse.setResponseCode(200);
			inStream.close();
		} else {
			postResponse.setResponseContent("");
			postResponse.setResponseCode(conn.getResponseCode());
			Log.d("getResponseCode=", "" + conn.getResponseCode());
		}
		return postResponse;
	}
    
    // http的get请求 
 	private static HttpResponse sendHttpGetRequest(String urlpath)
 			throws Exception {
 		// Being static lets the static goToHandWrite call it.
 		HttpResponse getResponse = new HttpResponse();
 		URL url = new URL(urlpath);
 		HttpURLConnection conn = (HttpURLConnection) url
 				.openConnection();
 		conn.setRequestMethod("GET");
 		conn.setConnectTimeout(30000);
 		// getResponseCode sends the request. A 200 body is decoded as UTF-8; other codes give
 		// empty content and are logged.
 		if (conn.getResponseCode() == 200) {
 			InputStream inStream = conn.getInputStream();
 			byte[] data =FileUtil.readStream(inStream);
 			getResponse.setResponseContent(new String(data, "utf-8"));
 			getResponse.setResponseCode(200);
 		} else {
 			getResponse.setResponseContent("");
 			getResponse.setResponseCode(conn.getResponseCode());
 			Log.d("getResponseCode=", "" + conn.getResponseCode());
 		}
 		return getResponse;
 	}


 	
 	/**
 	 * Holds a status code and body text. After either request method, content is the body for 200
 	 * and empty otherwise, never null.
 	 */
 	public static class HttpResponse {
 		private int responseCode;

 		private String responseContent;

 		public HttpResponse() {

 		}

 		public int getResponseCode() {
 			return responseCode;
 		}

 		public void setResponseCode(int responseCode) {
 			this.responseCode = responseCode;
 		}

 		public String getResponseContent() {
 			return responseContent;
 		}

 		public void setResponseContent(String responseContent) {
 			this.responseContent = responseContent;
 		}

 	}
 	
/**
 * Sends every file in one raw request body, one after another in array order. Headers carry the
 * form, and each file's type, name and byte length, so the server can split the body.
 * doInBackground builds and sends the request off the UI thread, and onPostExecute reports the
 * result on the UI thread. As an inner class it uses the outer mContext, dialog and uploadFile.
 */
class uploadTask extends AsyncTask<JSONArray, Void, BackMessage> {
 		private final CallbackContext callbackContext;
 		private final JSONArray attachmentArray;
 		/**
 		 * Null when started by upload_attachments.
 		 */
 		private final String item_id;

 		uploadTask(CallbackContext callbackContext, JSONArray attachmentArray, String item_id) {
 			this.callbackContext = callbackContext;
 			this.attachmentArray = attachmentArray;
 			this.item_id = item_id;
 		}
 		
 		@Override
 		protected BackMessage doInBackground(JSONArray... params) {
 			JSONArray args = params[0];
 			BackMessage message = new BackMessage();
 			InputStream in;
 			byte[] data;
 			long total;
 			try {
 				// formjson must itself be JSON text holding fjurl, the upload endpoint, and type.
 				JSONObject object = new JSONObject(args.getJSONObject(0).getString("formjson"));
 				String postFjUrl = object.getString("fjurl");
 				String item_type = object.getString("type");
 				JSONObject jsonObject = new JSONObject();
 				jsonObject.put("item_id", item_id);
 				jsonObject.put("type", item_type);
 				
 				URL url = new URL(postFjUrl);
 				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
 				conn.setRequestMethod("POST");
 				conn.setDoInput(true);
 				conn.setDoOutput(true);
 				conn.setUseCaches(false);  
 				//Set the request header to indicate the desired content type for the encoding form data
 				conn.setRequestProperty("Accept-Charset", "utf-8");
 				conn.setRequestProperty("content-type", "mutipart/form-data");
 				// The whole form goes URL-encoded in the form header. item_id and type go in the
 				// formjson header.
 				conn.setRequestProperty("form", URLEncoder.encode(args.getJSONObject(0).getString("formjson"),"utf-8"));
 				conn.setRequestProperty("formjson",jsonObject.toString());
 				conn.setConnectTimeout(60*1000);
 				
 				// With no attachments, no body is written, and the request goes out bare when the
 				// code is read below.
 				if(attachmentArray != null && attachmentArray.length() > 0){
 					String totals = "";
 					String point = "";

 					// 获取附件文件长度
 					Map<Integer, ByteArrayOutputStream> hashmap = new HashMap<Integer, ByteArrayOutputStream>();
 					for(int i = 0; i < attachmentArray.length(); i++){
 						if(i == 0){
 							point = "";
 						}else{
 							point = ",";
 						}

 						String filepath = attachmentArray.getJSONObject(i).getString("path");
 						String type = attachmentArray.getJSONObject(i).getString("type");
 						// Only checks that name exists; a missing name throws and fails the
 						// upload. The name actually sent is the last path segment.
 						attachmentArray.getJSONObject(i).getString("name");
 						
 						String newname = filepath.substring(filepath.lastIndexOf("/") + 1);
 						if (filepath.startsWith("file:")) {
 							filepath = filepath.replace("file://", "");
 						}
 						// 如果是图片，压缩后计算其长度
 						if (filepath.endsWith("jpg") || filepath.endsWith("JPEG")) {
 							Bitmap bitmap = BitmapFactory.decodeFile(filepath);
 							if(bitmap == null){
 								message.flag = false;
 								message.msg = mContext.getString(R.string.oa_image_load_fail);
 								return message;
 							}
 							ByteArrayOutputStream baos = new ByteArrayOutputStream();
 							// Re-encoding at quality 100 changes the byte count. The length is
 							// therefore taken from the buffer, which is kept in hashmap so those
 							// same bytes are sent later.
 							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
 							baos.flush();
 							// Each entry is a JSON object with len as a string, and quote escapes
 							// the name; for example, {"type":"t","name":"a.jpg","len":"2500"}.
 							totals = totals + point + "{\"type\":\"" + type + "\",\"name\":" + JSONObject.quote(newname) + ",\"len\":\"" + baos.size() + "\"}";
 							hashmap.put(i, baos);
 						}else{
 							in = new FileInputStream(filepath);
 							try {
 								// Non-image files are read twice: once here to count bytes, and
 								// once below when written.
 								total = uploadFile(in);
 								totals = totals + point + "{\"type\":\"" + type + "\",\"name\":" + JSONObject.quote(newname) + ",\"len\":\"" + total + "\"}";
 							} finally {
 								in.close();
 							}
 						}
 					}
 					// 将附件文件长度保存到Http头中
 					conn.addRequestProperty("files", asciiJson("[" + totals + "]"));
 					OutputStream outputStream = conn.getOutputStream();
 					for(int i = 0; i < attachmentArray.length(); i++){
 						String filepath = attachmentArray.getJSONObject(i).getString("path");
 						if (filepath.startsWith("file:")) {
 							filepath = filepath.replace("file://", "");
 						}
 						// Index keys match the first loop, so buffered images are written from
 						// memory and then released.
 						if(hashmap.containsKey(i)){
 							outputStream.write(hashmap.get(i).toByteArray());
 							hashmap.get(i).close();
 							hashmap.remove(i);
 						}
 						else{
 							in = new FileInputStream(filepath);
 							try {
 								uploadFile(in, outputStream);
 							} finally {
 								in.close();
 							}
 						}
 					}
 					outputStream.flush();
 					outputStream.close();
 				}
 				
 				// 根据响应码判断请求是否成功
 				if (conn.getResponseCode() == 200) {
 					// Turns off HTTP keep-alive process-wide for connections opened later.
 					System.setProperty("http.keepAlive", "false");
 					data = FileUtil.readStream(conn.getInputStream());
 					message.flag = true;
 					message.code = 200;
 					message.msg = new String(data);
 				} else {
 					message.flag = false;
 					// On a non-200 status, msg is the code as text, such as "500", and code stays
 					// 0.
 					message.msg = "" + conn.getResponseCode();
 				}
 			}catch(Exception e){
 				e.printStackTrace();
 				message.flag = false;
 				message.msg = e.getMessage();
 			}
 			return message;
 		}
 		
 		@Override
 		protected void onPostExecute(BackMessage result) {
 			super.onPostExecute(result);
 			// Runs on the UI thread, so the dialog can be dismissed directly before reporting.
 			dialog.dismiss();
 			try{
 				if(result.flag){
 					JSONObject obj = new JSONObject();
					// A 200 body that is not a JSON object falls to the catch, which reports the
					// parse message and code 200 through error.
					obj.put("content", new JSONObject(result.msg));
					obj.put("code", result.code);
 					callbackContext.success(obj.toString());
 				}
 				else{
 					callbackContext.error(result.msg);
 				}
 			}catch(JSONException e){
 				try{
 					JSONObject obj = new JSONObject();
					obj.put("content", e.getMessage());
					obj.put("code", result.code);
 					callbackContext.error(obj.toString());
				} catch(Exception e1) {
					e1.printStackTrace();
				}
 			}
 		}
 		
 	}

/**
 * A static form of getAndGotoHandwriten for native callers. It shows its own local dialog at once,
 * so the caller should be on the UI thread. The fetch runs on the app's executor, and the dialog
 * is dismissed through runOnUiThread on both success and failure. Errors are swallowed, not
 * reported.
 */
public static void goToHandWrite(Activity mContext,final String url,
			final String fileName) {
		final Dialog dialog = new ProcessDBuilder(mContext)
		.setNormalRotate().create();
		dialog.show();
		MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpResponse response = sendHttpGetRequest(url);
					String result = new JSONObject(response.getResponseContent()).toString();
					JSONObject flowInfo = new JSONObject(result).getJSONObject("flowInfo");
					WordTool.turntoWorkPard(mContext, fileName,flowInfo,
							result,"");
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				} catch (Exception e) {
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});
				}
			}
		});
	}

/**
 * The result of doInBackground. flag marks success, msg holds body text or error text, and code is
 * 200 only on success and 0 otherwise.
 */
private class BackMessage{
	public boolean flag;
	public String msg;
	public int code;
}
	
}
