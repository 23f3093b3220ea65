/*
 * Scans a QR code from a camera frame and routes the decoded text by its content; subclasses
 * change only the routing by overriding onScanned. Each resume reads one frame, decodes it with
 * ZXing and, on success, hands the text to onScanned and closes.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.quarelor.ldbook.event.QREvent;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.workgroup.ScanCodeLoginActivity;
import cn.com.quarelor.spbook.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import standin.CameraStandIn;

/**
 * 扫一扫：从摄像头取一帧识别二维码，再按内容处理：
 * 客户码校验（data_type=check）交回 CheckingActivity；网址用 WebViewActivity 打开；
 * 电脑端登录码（含 uuid 的 JSON）去 ScanCodeLoginActivity 确认
 */
public class QRcodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView hint = new TextView(this);
		hint.setText(R.string.qr_scan_hint);
		setContentView(hint);
	}

	@Override
	protected void onResume() {
		super.onResume();
		int[] frame = CameraStandIn.frame();
		// With no frame the hint stays up, and nothing is decoded until the next resume.
		if (frame == null) {
			return;
		}
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(CameraStandIn.width(), CameraStandIn.height(), frame)))).getText();
			onScanned(text);
			finish();
		} catch (ReaderException e) {
			ToastUtil.showMessage(this, R.string.qr_not_found);
		}
	}

	protected void onScanned(String text) {
		// The check request takes precedence over content: the text goes to the bus even when it
		// is a link.
		if ("check".equals(getIntent().getStringExtra("data_type"))) {
			EventBus.getDefault().post(new QREvent(text));
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", text);
			intent.putExtra("title", getString(R.string.qr_result));
			startActivity(intent);
		} else {
			try {
				JSONObject code = new JSONObject(text);
				Intent intent = new Intent(this, ScanCodeLoginActivity.class);
				// JSON without a uuid, or text that is not JSON, ends in the catch, which shows
				// the raw text; name is optional and empty when absent.
				intent.putExtra("uuid", code.getString("uuid"));
				intent.putExtra("name", code.optString("name"));
				startActivity(intent);
			} catch (JSONException e) {
				ToastUtil.showMessage(this, text);
			}
		}
	}
}
