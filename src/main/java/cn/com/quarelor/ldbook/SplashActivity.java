/*
 * Shows a splash layout and checks that camera, audio and fine-location permissions are held on
 * Android 6.0 and up. After a delay it opens LoginActivity and closes itself. The activity is its
 * own Runnable: each path that goes on posts this to the handler, and onDestroy removes any
 * pending post.
 */
package cn.com.quarelor.ldbook;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.spbook.R;

/**
 * Description: 启动页
 *
 */
public class SplashActivity extends Activity implements Runnable {

	private int num = 0;

	private final Handler handler = new Handler();

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android 6.0及以上
			String[] p = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};
			for (String per : p) {
				// One missing permission is enough to request all three and skip scheduling; the
				// start then waits for the result callback.
				if (checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(p, 1001);
					return;
				}
			}
			handler.postDelayed(this, 3000);
		}else {
			handler.postDelayed(this, 3000);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result, the camera entry, decides, and the request code is not checked.
		// If it is refused, a toast shows and nothing further is scheduled.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			handler.postDelayed(this, 2000);
		}else {
			ToastUtil.showMessage(this, "权限申请失败");
		}

	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(this);
		super.onDestroy();
	}

	private void gotoLogin() {

		Intent intnet = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intnet);
		// Finishing removes the splash from the back stack, so Back from login does not return to
		// it.
		finish();

	}

	@Override
	public void run() {

		gotoLogin();

	}

}
