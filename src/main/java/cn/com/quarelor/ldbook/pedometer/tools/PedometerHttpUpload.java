/*
 * Reports the user's daily step count to the server. upLoadMyStep registers a Pedometer listener,
 * and each reading of the device's cumulative counter goes through getWalks. getWalks keeps a
 * per-day baseline in NameKeyStorage, and positive results are posted with user, department,
 * version and date through the shared AsyncHttpClient. upLoadJson is a separate synchronous POST
 * of a raw string whose response body goes to an InterfaceHttpUpload callback.
 */
package cn.com.quarelor.ldbook.pedometer.tools;

import android.content.Context;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.spbook.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 数据上传类
 */
public class PedometerHttpUpload {
	static Pedometer pedometer;
	/**
	 * Starts as application-based storage and is replaced by a Context-based one in each step
	 * callback, before getWalks reads it.
	 */
	static NameKeyStorage nks = new NameKeyStorage();
	static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Blocks on network I/O, so it must run off the main thread. Sends formjson unchanged as the
	 * POST body; on any status other than 200, or on an exception, the listener is never called.
	 */
	public static boolean upLoadJson(String uploadUrl, String formjson, InterfaceHttpUpload listener) {
		PrintWriter printWriter = null;
		OutputStream out = null;

		HttpURLConnection conn;
		URL mUrl;
		InputStream inStream = null;

		try {
			mUrl = new URL(uploadUrl);
			conn = (HttpURLConnection) mUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("content-type", "mutipart/form-data");
			// Only the connect phase is limited, to 60 000 ms; no read timeout is set here.
			conn.setConnectTimeout(1000 * 60);

			out = conn.getOutputStream();
			printWriter = new PrintWriter(out);

			printWriter.print(formjson);

			printWriter.flush();

			if (conn.getResponseCode() == 200) {

				inStream = conn.getInputStream();
				byte[] inData = readStream(inStream);
				String retStr = new String(inData);

				// 结果通过回调返回，返回值始终为false
				listener.getResult(retStr);
				return false;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
			return false;
		} finally {
			try {
				printWriter.close();
				out.close();
				inStream.close();
			} catch (Exception e) {
			}
		}
	}

	public interface InterfaceHttpUpload {
		void getResult(String callBack);
	}

	/**
	 * Copies the stream into memory 1 KB at a time until read returns -1, then closes both
	 * streams, so the caller's stream is closed on return.
	 */
	private static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	private static long uploadFile(InputStream in) throws IOException {
		byte[] b = new byte[1024];
		long uploadSize = 0;
		int n = -1;
		while ((n = in.read(b)) != -1) {
			uploadSize += n;
		}
		return uploadSize;
	}

	private static long uploadFile(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[1024];
		long uploadSize = 0;
		int n = -1;
		while ((n = in.read(b)) != -1) {
			uploadSize += n;
			out.write(b, 0, n);
		}
		return uploadSize;
	}

	/**
	 * 上传我的步数
	 */
	public static void upLoadMyStep(final Context context) {
		// Each call builds and registers a new Pedometer whose callback receives the device's
		// cumulative step total as a float.
		pedometer = new Pedometer(MyApp.getContext(), new Pedometer.InterfacePedometer() {
			@Override
			public void setStepCount(final float stepCount) {
				nks = new NameKeyStorage(context);
				// Truncates the float to int; getWalks returns -1 on first run and 0 on a new day,
				// so only later readings on the same day are uploaded.
				int walks = getWalks((int) stepCount);
				if (walks > 0) {
					try {
						PersonModel pm = MyApp.getInstance().getAccount();
                        Select s = new Select();
                        // Finds the local EmployeePojo row for the logged-in username to get the
                        // department ID; if dp is null, getDepartId throws and the catch below
                        // only logs it, so nothing is posted.
                        EmployeePojo dp = s.from(EmployeePojo.class).where("uname=?",MyApp.getInstance().getAccount().getUsername()).executeSingle();

						RequestParams params = new RequestParams();
						params.put("user_id", pm.getUserid());
						params.put("depart_id", dp.getDepartId());
						params.put("step", String.valueOf(walks));
						params.put("vid", pm.getVid());
						params.put("upload_date", getNowDateStrMH());
						// The post is asynchronous, and its outcome does not change the stored
						// baseline or carry values.
						PedometerHttpUpload.client.post(MyApp.getContext(), ConstantPedometerURL.STEP_UPLOAD_URL, params, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								try {
									if (response.getString("success").equals("true")) {

									}
								} catch (Exception e) {
									e.printStackTrace();
									Logger.e(e.getMessage());
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						Logger.e(e.getMessage());
					}
				}
			}

			@Override
			public void setStepUnsupport() {
				Toast.makeText(MyApp.getContext(), MyApp.getContext().getResources().getString(R.string.no_pedometer), Toast.LENGTH_SHORT).show();
			}
		});
		pedometer.register();
	}
	
	/**
	 * 根据设备累计步数计算当天步数，首次进入返回-1
	 * @param walkCount
	 * @return
	 */
	private static int getWalks(int walkCount){
		int walks = 0;
		// Because the flag defaults to false, a fresh install takes this branch: the current
		// device total becomes today's baseline and -1 is returned.
		boolean is_not_first = nks.getBoolean(NameKeyStorage.IS_NOT_FIRST_IN);
		if(!is_not_first){//第一次进入
			nks.putInt(NameKeyStorage.DEVICE_D24_STEPS, walkCount);
			nks.putString(NameKeyStorage.DEVIOCE_D24_DATE, nks.getNowDateStr());
			nks.putBoolean(NameKeyStorage.IS_NOT_FIRST_IN, true);
			nks.putBoolean(NameKeyStorage.TEMP_SAVE_BOOLEAN, false);
			nks.putInt(NameKeyStorage.TEMP_SAVE_INT, 0);
			walks = -1;
		}else{//不是第一次进入
			int hour0000Steps = nks.getInt(NameKeyStorage.DEVICE_D24_STEPS);
			// The baseline applies only while the stored yyyyMMdd day equals today.
			if(nks.getNowDateStr().equals(nks.getString(NameKeyStorage.DEVIOCE_D24_DATE))){
				// Normal case: today's steps are the device total minus the baseline, so baseline
				// 5000 with device 8200 gives 3200, and 8200 is saved as the last total.
				if(walkCount >= hour0000Steps){
					nks.putInt(NameKeyStorage.LAST_UPLOAD_STEPS, walkCount);
					walks = walkCount - hour0000Steps;
					// Adds steps carried over from a drop below the baseline. Continuing the
					// example: the baseline is now 0 and the device is at 5400, so walks = 5400 + 3200 = 8600.
					if(nks.getBoolean(NameKeyStorage.TEMP_SAVE_BOOLEAN)){
						if(nks.getInt(NameKeyStorage.TEMP_SAVE_INT) > 0){
							walks += nks.getInt(NameKeyStorage.TEMP_SAVE_INT);
						}
					}
				}else{
					// The device total has fallen below today's baseline. Example: baseline 5000,
					// last stored total 8200, device now 300. chaZhi is 5000 - 8200 = -3200, so
					// walks = 300 + 3200 = 3500. The 3200 is saved in TEMP_SAVE_INT and the baseline becomes 0.
					int lastUploadSteps = nks.getInt(NameKeyStorage.LAST_UPLOAD_STEPS);
					int chaZhi = hour0000Steps - lastUploadSteps;
					if(chaZhi < 0){
						walks = walkCount - chaZhi;
					}else{
						walks = walkCount;
					}
					nks.putBoolean(NameKeyStorage.TEMP_SAVE_BOOLEAN, true);
					// Stores the carried amount, which is -chaZhi or 0, so later same-day readings
					// add it back.
					nks.putInt(NameKeyStorage.TEMP_SAVE_INT, walks - walkCount);
					// A zero baseline makes later readings count from the device's new, lower
					// total.
					nks.putInt(NameKeyStorage.DEVICE_D24_STEPS, 0);
				}
			}else{
				//如果是新的一天，那么直接数据清零，并且记录新的日期和设备步数
				nks.putInt(NameKeyStorage.DEVICE_D24_STEPS, walkCount);
				nks.putString(NameKeyStorage.DEVIOCE_D24_DATE, nks.getNowDateStr());
				nks.putBoolean(NameKeyStorage.TEMP_SAVE_BOOLEAN, false);
				nks.putInt(NameKeyStorage.TEMP_SAVE_INT, 0);
				walks = 0;
			}
		}
		return walks;
	}
	
	/**
	 * 获取当前时间 yyyy-MM-dd
	 */
	public static String getNowDateStrMH(){
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}
}
