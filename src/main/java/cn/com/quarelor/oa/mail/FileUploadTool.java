package cn.com.quarelor.oa.mail;

import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;

import java.io.File;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a local attachment for the server to turn into PDF (attachment_upload.do); the reply
 * names the temporary file to poll for. Runs on the calling thread.
 */
public class FileUploadTool {

	private Call call;

	/** The server's JSON reply, or null when the upload failed or was cancelled. */
	public JSONObject uploadMailFile(File file) {
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", file.getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), file))
				.build();
		Request request = new Request.Builder().url(MailConstants.OFFICE_TO_PDF()).post(body).build();
		try {
			call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
			Response response = call.execute();
			if (!response.isSuccessful()) {
				response.close();
				return null;
			}
			return new JSONObject(response.body().string());
		} catch (Exception e) {
			return null;
		}
	}

	public void cancelUpload() {
		if (call != null) {
			call.cancel();
		}
	}
}
