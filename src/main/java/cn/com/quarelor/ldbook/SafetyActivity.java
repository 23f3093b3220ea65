/*
 * Shows the safety layout for three seconds, then opens LoginActivity and closes itself. The
 * activity is its own delayed Runnable.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.com.quarelor.spbook.R;

public class SafetyActivity extends Activity implements Runnable {
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safety);
		handler = new Handler();
        // Posts this activity's run(), which calls gotoLogin, after 3000 ms.
        handler.postDelayed(this, 3000);
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Leaving the screen early cancels the pending jump to login.
			handler.removeCallbacks(this);
		}
		super.onDestroy();
	}

	private void gotoLogin(){
		Intent intnet = new Intent(this, LoginActivity.class);
		startActivity(intnet);
		// Finishing removes this screen, so pressing back from login does not return here.
		finish();
	}

	@Override
	public void run() {
		gotoLogin();
	}
}
