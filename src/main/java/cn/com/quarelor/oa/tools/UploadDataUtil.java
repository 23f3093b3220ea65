/*
 * Builds custom binary POST bodies, sends them with the OkHttp client from OkHttpUtils and reports
 * to an UploadListener. uploadMedia runs on the app executor and streams processId, a JSON
 * description of every media file held by ToolBox, then the file bytes. uploadData runs in an
 * AsyncTask whose body writer first prepares new attachments in the shape cache for hashId by
 * resolving paths, recompressing JPEGs and setting size, type and user. It then writes URL-encoded
 * form JSON from TrueManager and the attachment data in list order. Both report the response text
 * on success and an empty string on failure.
 */
package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.TrueManager;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 数据上传工具类
 * 
 */
public class UploadDataUtil {

	/**
	 * The listener is called without a null check and on the executor thread, so callbacks that
	 * touch views must post back to the UI thread.
	 */
	public static void uploadMedia(final Context context,final String postUrl,
			final String processId,final UploadListener listener) {
		
		MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				

				// 1.开始上传
				listener.uploadBegin();
				
				OkHttpClient client =OkHttpUtils.getInstance().getOkHttpClient();
				
				// OkHttp calls writeTo during execute. contentLength is not overridden, so the
				// body is sent without a known length.
				RequestBody requestBody = new RequestBody() {
					
					@Override
					public MediaType contentType() {
						return MediaType
								.parse("application/json;charset=utf-8");
					}
					
					@Override
					public void writeTo(BufferedSink sink)
							throws IOException {
						try {
							
							// 请求体：processId长度及内容，媒体描述JSON（id、len、type）长度及内容，随后依次为各媒体文件数据
							
							sink.write(Utils.int2Byte(processId.getBytes("utf-8").length));
							sink.write(processId.getBytes("utf-8"));
							
							Map<String, FileObject> map = ToolBox
									.getInstance().getMedias();
							
							JSONArray array = new JSONArray();
							// The same map is walked twice, and the file bytes must follow in the
							// same order as the JSON entries, which holds while the map is
							// unchanged between the loops.
							for(Map.Entry<String, FileObject> item:map.entrySet()){
								JSONObject obj = new JSONObject();
								obj.put("id", item.getKey());
								obj.put("len", item.getValue().getFile().length());
								
								String end = item.getValue().getFile().getName();
								// Type is the text after the last dot: clip.amr gives amr. With no
								// dot, lastIndexOf is -1 and the whole name is used.
								obj.put("type", end.substring(end.lastIndexOf(".")+1, end.length()));
								array.put(obj);
							}
							// The prefix holds the UTF-8 byte count, not the character count, so
							// non-ASCII IDs are measured correctly.
							sink.write(Utils.int2Byte(array.toString().getBytes("utf-8").length));
							sink.write(array.toString().getBytes("utf-8"));

							for(Map.Entry<String, FileObject> item:map.entrySet()){
								System.out.println("media: len: " + item.getValue().getFile().length());
								InputStream in = new FileInputStream(item.getValue().getFile());
								try {
									FileUtil.uploadFile(in, sink);
								} finally {
									in.close();
								}
							}

						} catch (JSONException e) {
						}
					}
				};
				
				Request request = new Request.Builder().url(postUrl)
						.post(requestBody).build();
				
				try {
					Response response = client.newCall(request).execute();
					// On failure the response is closed to free the connection; on success
					// string() reads and closes the body.
					if (response.isSuccessful()) {
						String s = response.body().string();
						// 2.成功时返回服务端的信息
						listener.uploadFinish(s);
					} else {
						response.close();
						// 3.失败时返回空字符串
						listener.uploadFinish("");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 3.失败时返回空字符串
					listener.uploadFinish("");
				}
			
				
			}
			
		});
		
		
	}

	/**
	 * listener may be null here. uploadBegin runs on the calling thread, while uploadFinish runs
	 * on the main thread through onPostExecute.
	 */
	public static void uploadData(final Context context,final String postUrl, final FileObject fileObj,
			final boolean needStamp, final JSONObject otherJson,
			final UploadListener listener, JSONObject trueJson, String trueform,
			final String hashId, final String callHashId, final boolean trueFormFlag) {
		if (listener != null) {
			// 1.开始上传
			listener.uploadBegin();
		}
		
		final AsyncTask<String, Void, String> uploadtask = new AsyncTask<String, Void, String>() {
			
			@Override
			protected String doInBackground(String... params) {
				String postUrl = params[0];
				OkHttpClient client = OkHttpUtils.getInstance()
						.getOkHttpClient();
				RequestBody requestBody = new RequestBody() {
					
					@Override
					public MediaType contentType() {
						return MediaType
								.parse("application/json;charset=utf-8");
					}
					
					@Override
					public void writeTo(BufferedSink sink)
							throws IOException {
						
						
						// Holds recompressed JPEG bytes keyed by attachment index, so the second
						// pass sends these instead of the original file.
						Map<Integer,ByteArrayOutputStream> hashmap = new HashMap<Integer, ByteArrayOutputStream>();

						//预处理新增附件：解析路径、压缩图片并记录大小与类型
						for(int i=0;i<ToolBox
						.getInstance().getShapeCache(hashId).getAttachs().size();i++){
							
							AttachObject attach = ToolBox
							.getInstance().getShapeCache(hashId).getAttachs().get(i);
							// Only attachments flagged newfile "true" are prepared; the others are
							// sent from their fileurl later, when they have an id.
							if("true".equals(attach.getNewfile())){
								String filepath = attach.getFilepath();
								if(filepath.startsWith("file:")){
									filepath = filepath.replace("file://", "");
								}else if(filepath.startsWith("content:")){
									filepath = cn.com.quarelor.word.util.FileUtil.getAbsoluteImagePath(context, Uri.parse(filepath));
								}
								attach.setFilepath(filepath);
								// The match is case-sensitive: names ending in jpg or JPEG are
								// recompressed, while .JPG or .jpeg go the raw-file path.
								if(filepath.endsWith("jpg")||filepath.endsWith("JPEG")){
									Bitmap bitmap = cn.com.quarelor.word.util.FileUtil.getSmallBitmap(filepath);
									
									if (bitmap == null) {
										// An undecodable image aborts writeTo with an IOException,
										// which fails the call and gives an empty result.
										throw new IOException("cannot decode " + filepath);
									}
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									
									bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
											baos);
									baos.flush();
									
									// The recorded size is that of the re-encoded bytes, which are
									// exactly what the second pass sends.
									attach.setFilesize(baos.size()+"");
									hashmap.put(i, baos);
								}else{
									// 2.二进制上传数据
									InputStream in = new FileInputStream(
											filepath);
									try {
										// The value returned by the word-util uploadFile is stored
										// as the file size.
										attach.setFilesize(cn.com.quarelor.word.util.FileUtil.uploadFile(in)+"");
									} finally {
										in.close();
									}
								}
								
								attach.setUserid(MyOAApp.getInstance().getAccount().getUserId());
								// The file type is the lowercased extension: /x/Scan.PDF gives
								// pdf.
								attach.setFiletype(filepath.substring(filepath.lastIndexOf(".")+1,filepath.length()).toLowerCase());
							}
						}
						
						try {
							
							// 1.获取表单名称 交换id
							JSONObject trueJsonObj = new TrueManager(context)
									.getTrueInfo(fileObj.getFileId(), true,
											needStamp, trueJson, trueform,
											hashId, callHashId,
											trueFormFlag);

							// 2.添加定制型其他字段数据
							if (otherJson != null) {
								otherJson.put(
										"isChanged",
										MyApplication.isChanged() ? "1"
												: "0");
								trueJsonObj.put("other", otherJson);
							}
							
							// isFlexibleForm is "1" or "0" from trueFormFlag, and isChanged in
							// other is built from MyApplication.isChanged() the same way.
							trueJsonObj.put("isFlexibleForm", trueFormFlag?"1":"0");
							
							// URL-encoding makes the text ASCII, so getBytes without a charset
							// gives the same bytes under any default charset.
							byte[] trueJsonBytes = URLEncoder.encode(
									trueJsonObj.toString(), "utf-8")
									.getBytes();
							
							// 3.上传表单数据
							sink.write(Utils.int2Byte(trueJsonBytes.length));
							sink.write(trueJsonBytes);
							
							if (!ToolBox.getInstance().getShapeCache(hashId)
									.getAttachs().isEmpty()) {
								for(int i=0;i<ToolBox
								.getInstance().getShapeCache(hashId).getAttachs().size();i++){
									AttachObject attach = ToolBox
									.getInstance().getShapeCache(hashId).getAttachs().get(i);
									
									if("true".equals(attach.getNewfile())){
										
										// Recompressed JPEGs are written from memory and their
										// buffers released; other new files are streamed from the
										// path set in the first pass.
										if(hashmap.containsKey(i)){
											sink.write(hashmap.get(i).toByteArray());
											hashmap.get(i).close();
											hashmap.remove(i);
										}else{
											InputStream in = new FileInputStream(
													attach.getFilepath());
											try {
												FileUtil.uploadFile(in, sink);
											} finally {
												in.close();
											}
										}
										
										
									}else if(!TextUtils.isEmpty(attach.getId())){
										// Existing attachments with an id are streamed from
										// fileurl as a local path; attachments with neither a new
										// flag nor an id add no bytes.
										InputStream in = new FileInputStream(attach.getFileurl());
										try {
											FileUtil.uploadFile(in, sink);
										} finally {
											in.close();
										}
									}
									
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				
				Request request = new Request.Builder().url(postUrl)
						.post(requestBody).build();
				String s = "";
				try {
					Response response = client.newCall(request).execute();
					if (response.isSuccessful()) {
						s = response.body().string();
						// 4.成功时返回服务端的信息
						return s;
					} else {
						response.close();
						// 5.失败时返回空字符串
						return "";
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 5.失败时返回空字符串
					return "";
				}
				
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (listener != null) {
					listener.uploadFinish(result);
				}
			}
			
		};
		
		// Uses the thread pool executor, so several uploads can run in parallel instead of queuing
		// on the serial default.
		uploadtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUrl);
	}

	/**
	 * uploadFinish receives the server's response text, or an empty string after any HTTP or I/O
	 * failure.
	 */
	public interface UploadListener {
		void uploadBegin();

		void uploadFinish(String result);
	}

}
