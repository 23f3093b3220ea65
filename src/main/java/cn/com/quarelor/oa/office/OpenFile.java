/*
 * Opens documents in an external office app, either by launching an activity built by
 * Util.getOpenIntent or by binding to that app's office service. The service handle comes from the
 * two-argument constructor or, after bindOfficeService, from the connection callback, which sets
 * it once connected and clears it on disconnect. On a successful launch, openOtherFile also
 * records through MyApplication.setIsWPS that the external app was opened.
 */
package cn.com.quarelor.oa.office;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import cn.com.quarelor.word.activity.MyApplication;
import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.pdf.PDFReader;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.spreadsheet.Workbook;

/**
 * 公共业务类
 */

public class OpenFile {
	private static Document mDoc = null;
	private static PDFReader mPdfReader = null;
	private static Presentation mPresentation = null;
	private static Workbook mWorkbook = null;
	private static SettingPreference settingPreference;

	private final String LOG_TAG = ListActivity.class.getSimpleName();

	private OfficeService mService;
	private Context mContext;

	public OpenFile(OfficeService service, Context context) {
		mService = service;
		mContext = context;
	}

	public OpenFile(Context context) {
		mContext = context;
	}

	/**
	 * Returns true only when an intent was built and started without ActivityNotFoundException; a
	 * null intent or a missing handler gives false.
	 */
	public boolean openOtherFile(String filePath, String userName, String mode) {
		boolean isOpenSuccess = false;
		Intent i = null;
		i = Util.getOpenIntent(mContext, filePath, false, userName, mode);
		try {
			if (null != i) {
				mContext.startActivity(i);
				MyApplication.setIsWPS(true);
				isOpenSuccess = true;
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return isOpenSuccess;
	}

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = OfficeService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	private boolean bindOfficeService() {
		boolean isBindService = false;
		Intent bindService = new Intent("cn.wps.moffice.service.ProOfficeService");
		bindService.setPackage("com.kingsoft.moffice_pro");
		bindService.putExtra("DisplayView", true);

		try {
			// Binding is asynchronous: true here only means the request was accepted, and mService
			// stays unset until onServiceConnected runs.
			isBindService = mContext.bindService(bindService, connection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(LOG_TAG, "绑定服务失败，请确认你安装的是企业版本！");
			// The exception is logged and then rethrown, so callers get the SecurityException
			// instead of a false result.
			throw e;
		}

		// On a refused bind the connection is unbound so it is not left registered with the
		// context.
		if (!isBindService) {
			mContext.unbindService(connection);
		}

		return isBindService;
	}

}
