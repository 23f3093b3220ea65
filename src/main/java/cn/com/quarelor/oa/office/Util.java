package cn.com.quarelor.oa.office;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/** Opening office files in the WPS app. */
public class Util {

	public static final String WPS_PACKAGE = "com.kingsoft.moffice_pro";

	public static boolean checkPackage(Context context, String packageName) {
		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * View intent for WPS: the file, who edits it and how (mode "EditMode"/"ReadOnly"); revisions
	 * are kept under the user's name. Null when the file is missing.
	 */
	public static Intent getOpenIntent(Context context, String path, boolean isFromRoot, String userName, String mode) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setPackage(WPS_PACKAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("OpenMode", mode);
		bundle.putString("UserName", userName);
		bundle.putBoolean("SendCloseBroad", true);
		bundle.putBoolean("SendSaveBroad", true);
		bundle.putBoolean("IsClearTrace", true);
		bundle.putString("ThirdPackage", context.getPackageName());
		intent.putExtras(bundle);
		intent.setData(Uri.fromFile(file));
		return intent;
	}
}
