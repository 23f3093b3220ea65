/*
 * Compares a server-supplied version map with the installed version code, prompts the user,
 * downloads the new APK on a background thread and starts the installer. checkUpdate calls
 * isUpdate, which fills appurl, saveName, msg and isMandatory from the map. showNoticeDialog then
 * shows a dialog whose button opens the progress dialog and starts downloadApkThread. The thread
 * writes fields shared with the UI thread and reports through mHandler. On finish mHandler clears
 * stored ContactModel rows and installs; on failure it shows an error dialog. Dismissing the
 * progress dialog sets cancelUpdate, which ends the download loop.
 */
package cn.com.quarelor.oa.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ContactModel;

import com.activeandroid.query.Delete;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class UpdateManager {
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/* 下载失败*/  
	private static final int DOWNLOAD_ERROR = 3;
	
	HashMap<String, String> mHashMap;
	/* 下载进度对话框 */
	private ProgressDialog m_pDialog;
	/* 下载保存路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	//下载存放的名称
	private String saveName = "oa.apk";

	private String msg = "";

	private int isMandatory = 0;
	
	private Context mContext;
	
	private String appurl;
	
	/**
	 * Handler() binds to the Looper of the thread that builds this object, so messages from the
	 * download thread are handled there. The constructor must therefore run on a thread that has a
	 * Looper, such as the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// 设置进度条
				m_pDialog.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				//清空联系人列表，使其重新下载
				new Delete().from(ContactModel.class).execute();
				//安装APK
				installApk();
				
				break;
			case DOWNLOAD_ERROR:
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.oa_attention)
				.setMessage(R.string.oa_no_sdcard)
				.show();
				break;
			default:
				break;
			}
		};
	};

	
	/**
	 * Map form: isUpdate reads the keys version, url, name, msg and mandatory.
	 */
	public UpdateManager(Context context, HashMap<String, String> hashmap) {
		this.mContext = context;
		this.mHashMap = hashmap;
	}

	/**
	 * URL form: with no version map, isUpdate returns false, so checkUpdate only shows the
	 * up-to-date toast, and only when needInfo is true.
	 */
	public UpdateManager(Context context, String appurl) {
		this.mContext = context;
		this.appurl = appurl;
	}

	public void checkUpdate(boolean needInfo) {
		// 当时最新的时候再判断是否有更新信息
		if (isUpdate()) {
			// 显示提示对话框
			showNoticeDialog();
		} else {
			if(needInfo){
				Toast.makeText(mContext, R.string.oa_recent_version, Toast.LENGTH_SHORT).show();
			}
			
		}
	}

	/**
	 * 检查软件是否有更新版本
	 * 
	 * @return
	 */
	private boolean isUpdate() {
		//获取当前版本号
		int versionCode = getVersionCode(mContext);
		if(mHashMap != null){
			
			//获取服务器版本号
			int serviceCode = Integer.valueOf(mHashMap.get("version"));
			
			//版本判断
			if(serviceCode > versionCode){
				appurl = mHashMap.get("url");
				if(mHashMap.containsKey("name")){
					// Only the last path segment of name is kept: a name of a/b/oa gives oa.apk.
					saveName = new File(mHashMap.get("name")).getName()+".apk";
				}
				// Prefixes the server version: serviceCode 12 with the default name gives
				// 12_oa.apk.
				saveName = serviceCode+"_"+saveName;
				if(mHashMap.containsKey("msg")){
					msg = mHashMap.get("msg");
				}
				if(mHashMap.containsKey("mandatory")){
					if(!TextUtils.isEmpty(mHashMap.get("mandatory"))){
						// Only a value of 1 makes showNoticeDialog non-cancelable; an empty value
						// leaves the earlier setting.
						isMandatory = Integer.parseInt(mHashMap.get("mandatory"));
					}
				}
				return true;
			}
		}
		//默认没有新版本
		return false;
	}

	// 获取软件版本号
	private int getVersionCode(Context context) {
		// Stays 0 when the package lookup fails, so any positive server version then counts as
		// newer.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 显示软件更新对话框
	 */
	public void showNoticeDialog() {
		try{
				// The two branches differ only in setCancelable, so a mandatory update cannot be
				// dismissed with back or an outside touch.
				if(isMandatory == 1){
					// 构造对话框
					new AlertDialog.Builder(mContext)
					.setTitle(R.string.oa_update_app)
					.setMessage(mContext.getString(R.string.oa_update_now)+"\n"+msg)
					.setCancelable(false)
					.setPositiveButton(R.string.oa_update,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 显示下载对话框
									downApkDialog();
									// 下载apk
									new downloadApkThread().start();

								}
							}).show();
				}else{
					new AlertDialog.Builder(mContext)
					.setTitle(R.string.oa_update_app)
					.setMessage(mContext.getString(R.string.oa_update_now)+"\n"+msg)
					.setCancelable(true)
					.setPositiveButton(R.string.oa_update,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 显示下载对话框
									downApkDialog();
									// 下载apk
									new downloadApkThread().start();

								}
							}).show();
				}
		} catch (WindowManager.BadTokenException e) {
			// Thrown when the context's window is no longer valid; the dialog is then not shown
			// and no download starts.
			e.printStackTrace();
		}
	}

	/**
	 * 更新安装APK
	 * 
	 */
	private void installApk() {
		// mSavePath is set only by the download thread, so this runs after a download has stored
		// the file.
		File apkfile = new File(mSavePath, saveName);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// 设置intent的data和Type属性。
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
		"application/vnd.android.package-archive");
		// 启动ACTION_VIEW的intent实现安装.
		mContext.startActivity(i);

	}

	/**
	 * 显示下载框
	 */
	private void downApkDialog() {
		m_pDialog = new ProgressDialog(mContext);
		// The maximum is left at the ProgressDialog default of 100, which matches the percentage
		// computed by the download thread.
		m_pDialog.setProgressStyle(m_pDialog.STYLE_HORIZONTAL);
		m_pDialog.setTitle(R.string.oa_attention);
		m_pDialog.setMessage(mContext.getString(R.string.oa_update_ing));
		m_pDialog.setProgress(100);
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCanceledOnTouchOutside(false);
		m_pDialog.show();
		// Any dismissal sets cancelUpdate, including the one the download thread makes when it
		// ends.
		m_pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				cancelUpdate = true;
			}
		});

	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 下载文件线程
	 * 
	 */
	private class downloadApkThread extends Thread {
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			RandomAccessFile randomFile = null;
			try {
				// 获得存储路径
				mSavePath = FileUtil.getBasePath().getAbsolutePath();
				// 创建连接
				URL url = new URL(appurl);
				conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// 获得文件大小
				int length = conn.getContentLength();
				// 创建输入流
				is = conn.getInputStream();
				File file = new File(mSavePath);
				// 判断文件目录是否存在
				if (!file.exists()) {
					file.mkdir();
				}
				File apkFile = new File(mSavePath, saveName);
				// startP is 0 in every case, because any existing file is deleted first, so each
				// download starts from an empty file.
				long startP = 0;
				if (apkFile.exists()) {
					apkFile.delete();
					startP = 0;
				}
				apkFile.createNewFile();
				randomFile = new RandomAccessFile(apkFile, "rw");
				randomFile.seek(startP);
				int count = 0;
				// 缓存
				byte buf[] = new byte[1024];
				// 写入到文件中
				do {
					int numread = is.read(buf);
					// At end of stream read returns -1, so count drops by one just before the loop
					// breaks.
					count += numread;
					// 计算进度条位置
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					mHandler.sendEmptyMessage(DOWNLOAD);
					// A read of -1 marks the end: the finish message is posted and the loop exits
					// before any write.
					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						break;
					}
					// 写入文件
					randomFile.write(buf, 0, numread);
				} while (!cancelUpdate);// 点击取消就停止下载.
				randomFile.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Only IOException posts the error dialog; a malformed URL is only logged.
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			} finally {
				closeQuietly(randomFile);
				closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
			// 取消下载对话框显示
			if (m_pDialog != null && m_pDialog.isShowing()) {
				m_pDialog.dismiss();
			}
		}
	};

}
