/*
 * Overrides only the scan handler: every decoded text, whatever its content, goes as the result
 * extra to NewAppQRcodeResultActivity.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;

/**
 * 会议签到扫码：识别出的会议信息（JSON）交给签到页 NewAppQRcodeResultActivity
 */
public class NewAppQRcodeActivity extends QRcodeActivity {

	@Override
	protected void onScanned(String text) {
		Intent intent = new Intent(this, NewAppQRcodeResultActivity.class);
		intent.putExtra("result", text);
		startActivity(intent);
	}
}
